/*
 * Keeps a per-country server configuration cached in preferences and applies it to AppConfig.
 * fetchConfig posts the stored "config_last_update_time" to the config endpoint. A response with
 * status "1" is saved under configKeyPrefix plus the current country, and applyConfig then
 * re-reads that cached copy. applyConfig copies the update time, any non-empty domain overrides
 * and the preload value into AppConfig. It starts an AppScanner when "app_scan" differs from the
 * stored value. Both the save and the load read the "country" config at call time, so they must
 * see the same country.
 */
package com.uc.tudoo.boot;

import android.text.TextUtils;

import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.PreferenceUtils;

import org.json.JSONObject;

public class ConfigManager {

	/**
	 * The full preference key is this prefix followed by the country value, for example
	 * "key_config_data_" + "in".
	 */
	public static String configKeyPrefix = "key_config_data_";
	
	 public static void applyConfig() {

	        try {
	            // loadConfig returns an empty string when nothing is cached, so nothing is applied
	            // until a first successful fetch.
	            String json = loadConfig(AppConfig.getConfig("country"));

	            if (!TextUtils.isEmpty(json)) {
	                JSONObject data = new JSONObject(json);
	                if (data != null) {

	                    // The timestamp is stored so that the next fetchConfig sends it back as
	                    // "lastupdatetime".
	                    String lastupdatetime = data.optString("lastupdatetime");
	                    if (!TextUtils.isEmpty(lastupdatetime)) {
	                        AppConfig.setConfig("config_last_update_time", lastupdatetime);
	                    }

	                    JSONObject jobj = data.optJSONObject("data");
	                    if (jobj != null) {
	                        JSONObject domains = jobj.optJSONObject("domain");
	                        // applyDomains accepts null, so a response without a "domain" object
	                        // leaves the stored domains unchanged.
	                        applyDomains(domains);

	                        // The has check keeps the earlier value when the key is absent. optInt
	                        // gives 0 when the value is not a number.
	                        if (jobj.has("preload")) {
	                            AppConfig.setInt("config_preload", jobj.optInt("preload"));
	                        }

	                        if (jobj.has("app_scan")) {
	                            String appScan = jobj.optString("app_scan");
	                            applyAppScan(appScan);
	                        }
	                    }
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Each domain is overwritten only when its value is non-empty, so a partial "domain"
	     * object keeps the earlier values for the missing keys.
	     */
	    private static void applyDomains(JSONObject domains) {
	        if (domains != null) {
	            String app = domains.optString("app");
	            if (!TextUtils.isEmpty(app)) {
	                AppConfig.setConfig("config_domain_app", app);
	            }

	            String iflow = domains.optString("iflow");
	            if (!TextUtils.isEmpty(iflow)) {
	                AppConfig.setConfig("config_domain_iflow", iflow);
	            }

	            String iflowrec = domains.optString("iflow_rec");
	            if (!TextUtils.isEmpty(iflowrec)) {
	                AppConfig.setConfig("config_domain_iflow_rec", iflowrec);
	            }

	            String iflowlog = domains.optString("iflow_log");
	            if (!TextUtils.isEmpty(iflowlog)) {
	                AppConfig.setConfig("config_domain_iflow_log", iflowlog);
	            }

	            String share = domains.optString("share");
	            if (!TextUtils.isEmpty(share)) {
	                AppConfig.setConfig("config_domain_share", share);
	            }
	        }

	    }

	    private static void applyAppScan(String appScan) {

	        if (!TextUtils.isEmpty(appScan)) {
	            String appScan1 = AppConfig.getConfig("app_scan");
	            // A scan runs once per distinct value. For example, stored "1" and new "2" starts
	            // a scan, but receiving "2" again does not.
	            if (TextUtils.isEmpty(appScan1) || !appScan1.equals(appScan)) {
	                AppConfig.setConfig("app_scan", appScan);
	                (new AppScanner()).start();
	            }
	        }
	    }

	    private static void saveConfig(String country, String json) {
	        PreferenceUtils.putString(ConfigManager.configKeyPrefix + country, json);
	    }

	    private static String loadConfig(String country) {
	        return PreferenceUtils.getString(ConfigManager.configKeyPrefix + country, "");
	    }
	    
	    public void fetchConfig() {
	        RequestParams req = RequestParams.createSigned();

	        String lastUpdateTime = AppConfig.getConfig("config_last_update_time");

	        // An empty string is sent when no update time has been stored yet.
	        req.putExtra("lastupdatetime", TextUtils.isEmpty(lastUpdateTime) ? "" : lastUpdateTime);

	        HttpClient.getInstance().postRequest(ApiUrls.apiUrl(ApiUrls.configPath), req, new HttpClient.ResponseCallback() {
	            @Override
	            public void onError(HttpException e) {

	            }

	            @Override
	            public boolean onSuccess(String content) {
	                try {

	                    if (!TextUtils.isEmpty(content)) {
	                        JSONObject jobj = new JSONObject(content);
	                        if (jobj != null) {
	                            String status = jobj.optString("status");
	                            if ("1".equals(status)) {
	                                // The response is saved before applyConfig runs, because
	                                // applyConfig reads the cached preference and not this content
	                                // string.
	                                saveConfig(AppConfig.getConfig("country"), content);
	                                applyConfig();
	                            }
	                        }
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return false;
	            }
	        });
	    }


}
