/*
 * Starts an AsyncTask on the shared thread pool on API 11 and later, where plain execute queues
 * tasks serially, and falls back to execute on older versions. Any exception from starting, such
 * as IllegalStateException for a task already run, is printed and swallowed.
 */
package com.uc.tudoo.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public class AsyncTaskCompat {
	public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params){
		executeAsync(task, true, params);
	}
	
	private static <P> void executeAsync(AsyncTask<P, ?, ?> task, boolean shouldMultiThread, P... params){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			HoneycombExecutor.executeOnExecutor(task, shouldMultiThread, params);
		} else {
			try {
				task.execute(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	static class HoneycombExecutor{
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public static <P> void executeOnExecutor(AsyncTask<P, ?, ?> task, boolean shouldMultiThread, P... params){
			// executeTask always passes true, so only THREAD_POOL_EXECUTOR is reached from here.
			Executor executor = shouldMultiThread ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR;
			try {
				task.executeOnExecutor(executor, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
