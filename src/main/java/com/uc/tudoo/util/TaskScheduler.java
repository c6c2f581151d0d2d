/*
 * Creates one background-priority HandlerThread on first use. post, postDelayed and
 * removeCallbacks forward to a Handler on that thread's looper, so tasks run one at a time, in
 * order of due time.
 */
package com.uc.tudoo.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * One background thread with a handler, shared by the callers that post work off the main thread.
 */
public class TaskScheduler {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TaskScheduler instance;

    private final Handler handler;

    private TaskScheduler() {
        HandlerThread thread = new HandlerThread("TaskScheduler", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper can hand back its looper.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }
}
