/*
 * Returns the app's data directory with a trailing slash, falling back to /data/data/<package>/
 * when ApplicationInfo has no dataDir.
 */
package com.uc.tudoo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DirectoryUtils {
	public static String getAppDataDir(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		if (info.dataDir != null) {
			return withTrailingSlash(info.dataDir);
		}
		return "/data/data/" + info.packageName + "/";
	}

	/**
	 * Trims, appends a slash, then drops it if that made a double slash: "abc" becomes "abc/" and
	 * "abc/" stays "abc/".
	 */
	public static String withTrailingSlash(String path) {
		if (path == null) {
			path = "/";
		} else {
			path = path.trim() + "/";
		}
		if (path.length() <= 2 || path.charAt(path.length() - 2) != '/') {
			return path;
		}
		return path.substring(0, path.length() - 1);
	}
}
