/*
 * Static helpers read and write string and int values in one private SharedPreferences file,
 * opened through the application context on every call.
 */
package com.uc.tudoo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc.tudoo.common.BaseApplication;

/**
 * The app's one preferences file. getString reads the values that putString writes.
 */
public class PreferenceUtils {

    private static final String PREFS_NAME = "tudoo_prefs";

    private static SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory values at once, so a following getString already sees the
        // new value, while the disk write happens later.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
