/*
 * Reports an app start once per process. On the first start after install there is no
 * "appcreatever" config yet, so it records the current version, posts device details to the setup
 * endpoint and sends "setup" events. Later starts ask AppUpdater to report a check-in and send a
 * "signin" event. The static checkedIn flag turns any repeated checkIn call in the same process
 * into a no-op, whichever instance makes it. A successful setup response stores the server's
 * "isnew" value and then also triggers the AppUpdater check-in.
 */
package com.uc.tudoo.boot;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.AesUtils;
import com.uc.tudoo.util.AnalyticsTracker;
import com.uc.tudoo.util.ChannelUtils;
import com.uc.tudoo.util.SystemInfo;

import org.json.JSONObject;

public class CheckinManager {
    /**
     * This flag is static, so every instance shares it and it resets only when the process
     * restarts. It is set before any work, so a failing request is not retried in the same
     * process.
     */
    private static boolean checkedIn = false;
    private Activity activity;

    public CheckinManager(Activity context) {
        activity = context;
    }

    public void checkIn() {
        if (!checkedIn) {
            checkedIn = true;
            // "appcreatever" is written before the request is sent, so the setup branch runs only
            // once per install, even if the post fails.
            if (AppConfig.getConfig("appcreatever") == null) {
                AppConfig.setConfig("appcreatever", AppConfig.getConfig("appver"));
                sendSetupInfo();
                Analytics.getInstance().log("checkin", "type", "setup");
                AnalyticsTracker.getInstance().sendEvent("setup", AppConfig.getConfig("appid"), AppConfig.getConfig("appver"));
            } else {
                new AppUpdater(activity).reportCheckIn();
                AnalyticsTracker.getInstance().sendEvent("signin", AppConfig.getConfig("appid"), AppConfig.getConfig("appver"));
            }
        }
    }

    public void sendSetupInfo() {
        RequestParams req = RequestParams.createSigned();
        req.putExtra("imei", AesUtils.encryptAes(AppConfig.getConfig("imei")));
        req.putExtra("imsi", AesUtils.encryptAes(AppConfig.getConfig("imsi")));
        req.putExtra("mac_address", AesUtils.encryptAes(AppConfig.getConfig("mac_address")));
        req.putExtra("os_ver", String.valueOf(Build.VERSION.SDK_INT));
        int ww = AppConfig.getInt("screen_width");
        int wh = AppConfig.getInt("screen_height");
        req.putExtra("screen_width", String.valueOf(ww));
        req.putExtra("screen_height", String.valueOf(wh));
        req.putExtra("model_brand", Build.BRAND);
        req.putExtra("model", Build.MODEL);
        req.putExtra("cpu", SystemInfo.getCpuModel());
        // Integer division by 1000, for example 1800000 becomes "1800".
        req.putExtra("cpu_frequency", String.valueOf(SystemInfo.getMaxCpuFreq() / 1000));
        // Divided by 1024 and truncated to int, for example 2097152 becomes "2048".
        req.putExtra("ram", String.valueOf((int) (SystemInfo.getTotalMemory() / 1024)));

        String chl = ChannelUtils.getChannelFromApk(activity, "pub");
        // The "pub" channel is added only when the APK yields a non-empty value. Otherwise the key
        // is left out entirely.
        if (chl != null && !chl.equals("")) {
            req.putExtra("pub", chl);
        }
        HttpClient.getInstance().postRequest(ApiUrls.appUrl(ApiUrls.setupPath), req, new HttpClient.ResponseCallback() {
            @Override
            public void onError(HttpException e) {

            }

            @Override
            public boolean onSuccess(String content) {
                try {
                    JSONObject jobj = new JSONObject(content);
                    if (jobj.has("isnew")) {
                        // A malformed body or a non-integer "isnew" is ignored here, so the
                        // check-in report below still runs.
                        AppConfig.setInt("is_new", jobj.getInt("isnew"));
                    }
                } catch (Exception e) {
                }

                try {
                    Log.w("CheckinManager", "doSetup=" + content);
                    new AppUpdater(activity).reportCheckIn();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

        });
    }

}
