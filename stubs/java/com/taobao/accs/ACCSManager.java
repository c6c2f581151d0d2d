// Stand-in for the maker's push channel SDK (com.taobao.accs.ACCSManager: keeps a connection to the
// push servers). No server is reached: it keeps the mode and the app it binds, and bindApp answers
// through the app's IAppReceiver.onBindApp on the main thread, with 200 (OK) when an app key is
// given and -1 when it is not.
package com.taobao.accs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ACCSManager {

    private static int mode;
    private static String boundAppKey;
    private static String boundTtid;
    private static IAppReceiver receiver;

    public static void setMode(Context context, int newMode) {
        mode = newMode;
    }

    public static void bindApp(Context context, String appKey, String appSecret, String ttid,
                               final IAppReceiver appReceiver) {
        final boolean keyGiven = !TextUtils.isEmpty(appKey);
        if (keyGiven) {
            boundAppKey = appKey;
            boundTtid = ttid;
            receiver = appReceiver;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                appReceiver.onBindApp(keyGiven ? 200 : -1);
            }
        });
    }
}
