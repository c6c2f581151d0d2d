/*
 * Generates a device identifier once, caches it in AppConfig under "utdid", and builds a query
 * fragment from it. initUtdid runs generation in a background task only when nothing is cached.
 * getDeviceParams returns an empty string until that value exists.
 */
package com.uc.tudoo.boot;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.uc.M9Secure;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.util.AsyncTaskCompat;

/**
 * utdid 生成, 设备参数拼接
 */
public class DeviceIdHelper {

    public static void initUtdid() {
        if (TextUtils.isEmpty(AppConfig.getConfig("utdid"))) {
            // doInBackground runs off the main thread and onPostExecute back on it. A null or
            // empty result stores nothing, so a later initUtdid call tries again.
            AsyncTaskCompat.executeTask(new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return com.c.a.a_2.a(BaseApplication.getInstance());
                }

                @Override
                protected void onPostExecute(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        AppConfig.setConfig("utdid", result);
                        // "uc_ds" is derived from the same result and written in the same step, so
                        // both keys appear together.
                        AppConfig.setConfig("uc_ds", M9Secure.b(result));
                    }
                }
            }, new String[0]);
        }
    }


    /**
     * 获取设备相关参数 (ds、ei)
     */
    public static String getDeviceParams() {
        String params = "";
        String ds = AppConfig.getConfig("utdid");
        String ei = AppConfig.getConfig("imei");
        if (!TextUtils.isEmpty(ds)) {
            // Example: ds "abc" with imei unset gives "ds=abc&ei=" followed by whatever getConfig
            // returned; a null value is concatenated as the text null.
            params = "ds=" + ds + "&ei=" + ei;
        }
        return params;
    }


}
