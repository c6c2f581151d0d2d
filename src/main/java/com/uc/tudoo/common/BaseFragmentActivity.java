/*
 * FragmentActivity counterpart of BaseActivity, with the same application registration, locale,
 * NotifyManager and crash-reporter foreground tracking, but without a shared handler.
 */
package com.uc.tudoo.common;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.uc.tudoo.boot.CrashReporter;
import com.uc.tudoo.boot.DialogManager;
import com.uc.tudoo.boot.LocaleHelper;
import com.uc.tudoo.core.NotifyManager;

public class BaseFragmentActivity extends FragmentActivity {

	protected Resources resources;
	protected DialogManager tracker;
	protected boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		tracker = new DialogManager(this);
		// Pairs with unregisterActivity in onDestroy; the application treats an empty activity
		// list as app exit.
		BaseApplication.getInstance().registerActivity(this);
		LocaleHelper.applyLanguage(this);
		NotifyManager.register(this);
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
		// Foreground goes false on pause and becomes true again on start or resume.
		CrashReporter.getInstance().setForeground(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().unregisterActivity(this);
		NotifyManager.unregister(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the saved language after configuration changes.
		LocaleHelper.applyLanguage(this);
	}

}
