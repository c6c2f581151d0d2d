/*
 * Drives registration in two stages. register() asks GCM for a registration id,
 * GCMIntentService.onRegistered passes that id to registerWithServer, and only a server reply
 * whose "suc" is "true" marks the device as registered on the server. The lazily created singleton
 * holds the application context used for every GCMRegistrar call. ensureRegistered restarts the
 * whole chain when either registration is missing.
 */
package com.uc.base.push.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.uc.M9Secure;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.log.Logger;

import org.json.JSONObject;

/**
 * Registers the device with GCM and with the push server.
 */
public class GcmRegistrationManager {

    private static GcmRegistrationManager instance = null;
    private Context context;

    public static GcmRegistrationManager getInstance() {
        if (instance == null) {
            instance = new GcmRegistrationManager();
        }
        return instance;
    }

    private GcmRegistrationManager() {
        context = BaseApplication.getAppContext();
        // 1000*60*60*24*2 = 172800000 ms (two days), still within int range; after this lifespan
        // GCMRegistrar no longer reports the server registration, so ensureRegistered will
        // register again.
        GCMRegistrar.setRegisterOnServerLifespan(context, 1000 * 60 * 60 * 24 * 2);
    }

    // ensure that the device is registered with both GCM and the server.
    public void ensureRegistered() {
        boolean needRegisterGcm = !GCMRegistrar.isRegistered(context);
        boolean needRegisterServer = !GCMRegistrar.isRegisteredOnServer(context);
        // Returns early only when both registrations are present; if either is missing, the full
        // chain reruns, even when just the server step is missing.
        if (!needRegisterGcm && !needRegisterServer) {
            return;
        }

        register();
    }

    public void register() {
        try {
            // The server flag is cleared first, so it stays false until the server confirms the
            // new id in registerWithServer.
            GCMRegistrar.setRegisteredOnServer(context, false);
            // checkDevice and checkManifest throw when the device or manifest lacks GCM support;
            // the catch below then skips register and only prints the trace.
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            GCMRegistrar.register(context, new String[]{"YOUR_GCM_SENDER_ID"});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void registerWithServer(final String token) {
        // Stays empty if building the JSON or calling M9Secure.a throws, and an empty string skips
        // the request below.
        String paramsstr = "";
        // token参数
        try {
            JSONObject json = new JSONObject();
            json.put("dn", "");
            json.put("ds", AppConfig.getConfig("utdid"));
            json.put("sn", "");
            json.put("ve", AppConfig.getConfig("appver"));
            json.put("sv", "beta");
            json.put("pf", "199");
            json.put("bi", "");
            json.put("ei", AppConfig.getConfig("imei"));
            json.put("la", "");
            json.put("md", "");
            json.put("pc", "gcm");
            json.put("tk", token);
            json.put("tm", String.valueOf(System.currentTimeMillis()));
            // The request body is the string M9Secure.a returns for the JSON text, not the JSON
            // text itself.
            paramsstr = M9Secure.a(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(paramsstr)) {
            RequestParams params = RequestParams.createRaw();
            params.setTextBody(paramsstr);
            // The token is posted once with no retry here; on error only a log is written, so the
            // server flag stays false until another registration runs.
            HttpClient.getInstance().postStringRequest(ApiUrls.gcmTokenUrl(ApiUrls.tokenRegisterPath),
                    params , new HttpClient.ResponseCallback() {
                @Override
                public void onError(HttpException e) {
                    Logger.logException(this,e, "registerGCMServer onFailure");
                }

                @Override
                public boolean onSuccess(String response) {
                    Logger.verbose(this,"registerGCMServer onResponse=" + response);
                    try {
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject json = new JSONObject(response);
                            String syncGCMRegisterResult = json.optString("suc");
                            // Any "suc" value other than the string "true", an empty response, or
                            // unparsable JSON leaves the server flag false.
                            if ("true".equals(syncGCMRegisterResult)) {
                                GCMRegistrar.setRegisteredOnServer(context, true);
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
}
