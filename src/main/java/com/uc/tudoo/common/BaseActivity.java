/*
 * Base activity that connects each screen to app-wide services: the application's activity list,
 * locale, NotifyManager registration, a DialogManager and the crash reporter's foreground flag.
 */
package com.uc.tudoo.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import com.uc.tudoo.boot.CrashReporter;
import com.uc.tudoo.boot.DialogManager;
import com.uc.tudoo.boot.LocaleHelper;
import com.uc.tudoo.core.NotifyManager;

public class BaseActivity extends Activity {

	protected Resources resources;
	protected Handler handler;
	protected DialogManager tracker;
	protected boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		handler = new Handler();
		BaseApplication.getInstance().registerActivity(this);
		LocaleHelper.applyLanguage(this);
		NotifyManager.register(this);
		tracker = new DialogManager(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CrashReporter.getInstance().setForeground(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		CrashReporter.getInstance().setForeground(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// Pausing counts as background for the crash reporter; onStart and onResume set it back.
		CrashReporter.getInstance().setForeground(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message, so posted work does not run on
		// a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		// When this is the last registered activity, the application calls the crash reporter's
		// exit hook.
		BaseApplication.getInstance().unregisterActivity(this);
		NotifyManager.unregister(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the chosen language after a configuration change such as rotation.
		LocaleHelper.applyLanguage(this);
	}

	protected Handler getHandler() {
		return handler;
	}

}
