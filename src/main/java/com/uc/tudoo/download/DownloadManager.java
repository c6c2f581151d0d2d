/*
 * Runs DownloadTasks on a cached thread pool, gives each one a priority number and routes their
 * state changes. A failed task is re-run after 3000 ms, up to three times. Every other result is
 * posted to the main thread for the task's listener. The singleton owns the task list, the
 * per-task retry counts and a main-looper Handler. enqueue, removeTask and dispatchResult are
 * synchronized on it because worker threads call dispatchResult.
 */
package com.uc.tudoo.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uc.tudoo.util.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static DownloadManager instance = null;
    private List<DownloadTask> tasks;
    private HashMap<DownloadTask, Integer> retryCounts;
    private ExecutorService executor;
    /**
     * Holds the highest priority assigned or seen so far.
     */
    private int taskCounter = 0;
    private Handler mainHandler;


    private DownloadManager() {
        init();
    }

    private void init() {
        executor = Executors.newCachedThreadPool();
        tasks = new ArrayList<DownloadTask>();
        mainHandler = new Handler(Looper.getMainLooper());
        retryCounts = new HashMap<DownloadTask, Integer>();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }

            }
        }
        return instance;
    }

    /**
     * A non-positive priority gets the next counter value: counter 4 and priority -1 gives 5. An
     * explicit 10 raises the counter to 10, so the next automatic value is 11. The cached pool
     * starts each task at once, so the number does not order execution.
     */
    public synchronized int enqueue(DownloadTask task) {
        if (task.getPriority() <= 0) {
            taskCounter++;
            task.setPriority(taskCounter);
        } else if (task.getPriority() > taskCounter) {
            taskCounter = task.getPriority();
        }
        tasks.add(task);
        executor.execute(task);
        return task.getPriority();
    }

    private synchronized void removeTask(DownloadTask task) {
        tasks.remove(task);
    }

    public synchronized void dispatchResult(Runnable runnable, final DownloadTask task) {
        Integer retryCount = retryCounts.get(task);
        if (retryCount == null) {
            retryCount = 0;
        }
        // Stored counts 0, 1 and 2 reschedule the task, so it runs at most four times. The failure
        // runnable is dropped while retrying, so the listener sees onFailure only after the last
        // attempt.
        if (task.isFailed() && retryCount < 3) {
            logInfo("download error, retry time:" + retryCount);
            TaskScheduler.getInstance().postDelayed(new Runnable() {

                @Override
                public void run() {
                    executor.execute(task);

                }
            }, 3000);
            retryCount++;
            retryCounts.put(task, retryCount);
        } else {
            // Progress results (state 2) keep the task in the list. Success or final failure
            // removes it before the listener runs.
            if (!task.isDownloading()) {
                removeTask(task);
            }
            mainHandler.post(runnable);
        }
    }

    public static void logInfo(String info) {
        Log.i("SimpleDownload", info);
    }
}
