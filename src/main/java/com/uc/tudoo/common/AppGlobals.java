/*
 * Static holder for the application context, a debug flag and one shared handler used by post.
 */
package com.uc.tudoo.common;

import android.content.Context;
import android.os.Handler;

public class AppGlobals {

	private static Context context = null;
	private static boolean debug;
	protected static Handler mainHandler;

	static {
		// Created when the class is first loaded, so it binds to that thread's looper, and post
		// runs runnables there.
		mainHandler = new NamedHandler("BaseApplicationHandler");
	}

	public static void init(Context context, boolean debugMode) {
		AppGlobals.context = context;
		debug = debugMode;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

}
