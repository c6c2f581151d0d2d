/*
 * Starts PushService, tagged with source "system_on_broadcast", whenever a broadcast arrives and
 * that service is not found among the running services.
 */
package com.uc.base.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uc.tudoo.boot.Navigator;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Must equal PushService's fully qualified class name, or the check never matches and a start
     * is requested on every broadcast.
     */
    private final String serviceClassName = "com.uc.base.push.PushService";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for the whole list, so the match is not cut off by a limit.
            List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
            boolean isServiceRunning = false;

            for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
                if (serviceClassName.equals(serviceInfo.service.getClassName())) {
                    isServiceRunning = true;
                    break;
                }
            }

            if (!isServiceRunning) {
                Navigator.startPushService(context, "system_on_broadcast");
            }
        } catch (Exception e) {
            // Any failure is printed, and the broadcast is otherwise ignored.
            e.printStackTrace();
        }
    }
}
