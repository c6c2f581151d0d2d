/*
 * Runs delayed tasks on a single, lazily started background HandlerThread shared across the app.
 */
package com.uc.tudoo.common;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread extends HandlerThread {


    private static volatile Handler handler;
    private static BackgroundThread instance;



    private BackgroundThread() {
        // Priority 10 is the platform's background thread priority.
        super("BackgroundThread", 10);
    }


    /**
     * Double-checked start: handler is volatile and assigned last, after getLooper has waited for
     * the looper, so a non-null handler is ready to use.
     */
    private static void ensureStarted() {
        if (handler == null) {
            synchronized (BackgroundThread.class) {
                if (handler == null) {
                    instance = new BackgroundThread();
                    instance.start();
                    handler = new Handler(instance.getLooper());
                }
            }
        }
    }


    public static void postDelayed(Runnable runnable, long delay) {
        ensureStarted();
        handler.postDelayed(runnable, delay);
    }


}
