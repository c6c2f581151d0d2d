/*
 * Application entry that sets up process-wide services in a fixed order and tracks live
 * activities. onCreate first installs the exception handler and config, then the device id,
 * logging, HTTP, the database, and the core and notify managers. Process checks gate image
 * loading, analytics, push registration and crash-log upload. Security setup and crash library
 * loading run three seconds later on BackgroundThread. Activities register through the base
 * activity classes, and an empty list tells the crash reporter the app is exiting.
 */
package com.uc.tudoo.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.UCMobile.Apollo.Apollo;
import com.taobao.accs.utl.UtilityImpl;
import com.uc.base.push.agoo.AgooPushHelper;
import com.uc.tudoo.boot.ConfigManager;
import com.uc.tudoo.boot.CrashReporter;
import com.uc.tudoo.boot.DeviceIdHelper;
import com.uc.tudoo.boot.ExceptionHandler;
import com.uc.tudoo.boot.WirelessSecurity;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.NotifyManager;
import com.uc.tudoo.db.DbManager;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.util.AnalyticsTracker;
import com.uc.tudoo.util.AppInitializer;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.ImageLoaderHelper;
import com.uc.tudoo.util.NoOpInitializer;
import com.uc.tudoo.util.log.LogLevel;
import com.uc.tudoo.util.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseApplication extends Application {

	protected static BaseApplication instance;
	protected static Context appContext;
	protected List<Activity> activities = new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = this;

		AppGlobals.init(this, false);
		ExceptionHandler.getInstance().install();
		AppConfig.getInstance().init();
		ConfigManager.applyConfig();
		AppInitializer.init(this);
		DeviceIdHelper.initUtdid();
		Logger.getInstance(AppConfig.getConfig("gPathLog") + "vlog")
				.setMethodCount(2).setLogLevel(LogLevel.NONE).setShowThreadInfo(false);
		HttpClient.getInstance().init();
		initDb(this);
		CoreManager.init();
		NotifyManager.setContext(this);
		NoOpInitializer.init(this);
		CrashReporter.getInstance();
		// Main-process-only setup: Apollo's native library path, image loading, analytics, and a
		// crash-log upload three seconds later off the main thread.
		if (isMainProcess()) {
			Apollo.setLoadLibraryFromAppLibPath(true);
			Apollo.updateAppLibPath(this);
			ImageLoaderHelper.getInstance().init(this);
			AnalyticsTracker.getInstance().init(this);
			CrashReporter.getInstance().downloadEnabled = true;
			BackgroundThread.postDelayed(new Runnable() {
				public void run() {
					CrashReporter.getInstance().uploadLogs();
				}
			}, 3000L);
		}
		// For push, the main process registers and the ":channel" process binds instead; other
		// processes get neither, nor image loading from this block.
		if (isMainProcess()) {
			ImageLoaderHelper.getInstance().init(this);
			AgooPushHelper.registerAgoo(this);
		} else if (isChannelProcess(this)) {
			ImageLoaderHelper.getInstance().init(this);
			AgooPushHelper.bindAccsApp(this);
		}
		// Runs in every process, delayed so this work does not block startup.
		BackgroundThread.postDelayed(new Runnable() {
			@Override
			public void run() {
				WirelessSecurity.getInstance();
				CrashReporter.getInstance().loadCrashSo();
			}
		}, 3000L);
	}

	public static void initDb(Context context) {
		// Schema version 4 must match DbHelper.onUpgrade, which only reruns table creation when
		// the target version is 4.
		DbManager.getInstance().init(context, 4, "tudoo.db", "");
		DbManager.getInstance().getDatabase();
	}

	@Override
	public void onTerminate() {
		NotifyManager.clear();
		CoreManager.clear();
		Logger.shutdown();
		super.onTerminate();
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * True only when a running process has this pid and a name equal to the package name. An empty
	 * or null process list, or any exception, gives false.
	 */
	private boolean isMainProcess() {
		boolean flag = false;
		try {
			ActivityManager activitymanager = (ActivityManager) getSystemService("activity");
			int i = android.os.Process.myPid();
			String s = getPackageName();
			List<ActivityManager.RunningAppProcessInfo> list = activitymanager.getRunningAppProcesses();
			if (list == null || list.size() == 0)
				return flag;
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();
			do {
				if (!iterator.hasNext())
					break;
				ActivityManager.RunningAppProcessInfo runningappprocessinfo = iterator.next();
				if (runningappprocessinfo.pid != i || !s.equals(runningappprocessinfo.processName))
					continue;
				flag = true;
				break;
			} while (true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return flag;
	}


	/**
	 * Matches a process name ending in ":channel"; any throwable is logged and treated as false.
	 */
	private boolean isChannelProcess(Context context) {
		boolean b = false;
		try {
			String processName = UtilityImpl.getProcessName(context, android.os.Process.myPid());
			b = !EmptyUtils.isEmpty(processName) && processName.endsWith(":channel");
		} catch (Throwable t) {
			Log.e("BaseApplication", Log.getStackTraceString(t));
		}
		return b;
	}

	public void registerActivity(Activity act) {
		this.activities.add(act);
	}

	/**
	 * The exit hook runs whenever the list is empty after removal, even if act was never
	 * registered.
	 */
	public void unregisterActivity(Activity act) {
		if (this.activities.contains(act)) {
			this.activities.remove(act);
		}
		if (this.activities.isEmpty()) {
			CrashReporter.getInstance().onAppExit();
		}
	}

}
