// Stand-in for the maker's push channel SDK utilities (com.taobao.accs.utl.UtilityImpl): the name of
// a process of this app, read from the running processes.
package com.taobao.accs.utl;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class UtilityImpl {

    /**
     * The name of the running process with this pid, or "" if none is found.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }
}
