/*
 * Gathers the label and package name of every installed package into one JSON array on a
 * background thread and logs it as a single "app_scan" analytics event. start hands a new
 * AppScanTask to AsyncTaskCompat. The task's doInBackground calls collectApps through runScan and
 * swallows any exception. The post-execute hook then receives null and does nothing.
 */
package com.uc.tudoo.boot;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.util.AsyncTaskCompat;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppScanner {
	/**
	 * The application context is taken at construction, so the scanner never holds an activity.
	 */
	private Context context;

	public AppScanner() {
		context = BaseApplication.getAppContext();
	}

	public void start() {
		AsyncTaskCompat.executeTask(new AppScanTask(), new String[0]);
	}

	private void collectApps() throws JSONException {
		JSONArray arr = new JSONArray();
		List<PackageInfo> pkgList = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			JSONObject appObj = new JSONObject();
			PackageInfo packageInfo = pkgList.get(i);
			CharSequence label = packageInfo.applicationInfo
					.loadLabel(context.getPackageManager());
			String appName = label.toString();
			String packageName = packageInfo.packageName;

			appObj.put("appName", appName);
			appObj.put("packageName", packageName);

			// The index i is the list position, so the array follows the order returned by
			// getInstalledPackages.
			arr.put(i, appObj);
		}
		Analytics.getInstance().log("app_scan", "data", arr.toString());
	}

	class AppScanTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return runScan(params);
		}

		protected String runScan(String... params) {

			try {
				collectApps();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null is returned whether or not the scan succeeded, so onScanResult cannot tell the
			// two cases apart.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			onScanResult(result);
		}

		protected void onScanResult(String result) {

		}
	}

}
