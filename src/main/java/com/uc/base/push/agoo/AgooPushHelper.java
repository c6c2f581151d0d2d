/*
 * Sets up ACCS and Agoo push for the app. Both public entry points first run configureAccs, so its
 * logging, mode and security settings are in place before bindApp or register is called. Both pass
 * the same credentials and a version string built from the "appver" config value. A successful
 * registration then sets a device alias, and the results of binding and of setting the alias are
 * only logged.
 */
package com.uc.base.push.agoo;

import android.content.Context;
import android.util.Log;

import com.b.a.c.c;
import com.taobao.accs.ACCSManager;
import com.taobao.accs.IAppReceiver;
import com.taobao.accs.client.AccsConfig;
import com.taobao.accs.utl.ALog;
import com.taobao.agoo.ICallback;
import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;
import com.uc.tudoo.common.AppConfig;

import java.util.Map;

public class AgooPushHelper {
    /**
     * Turns off tlog output for both the ACCS and the network-channel ALog classes, sets the ACCS
     * mode to 0 and switches the security guard off. It runs again on every bind or register call.
     */
    private static void configureAccs(Context context) {

        ALog.setUseTlog(false);
        anet.channel.util.ALog.setUseTlog(false);
        ACCSManager.setMode(context, 0);
        AccsConfig.setSecurityGuardOff(AccsConfig.b_2.SECURITY_OFF);
    }

    /**
     * Channel reuse is turned off only on this path, not in registerAgoo. Of the receiver
     * callbacks, only onBindApp does anything: it logs the bind result code.
     */
    public static void bindAccsApp(Context context) {
        configureAccs(context);
        AccsConfig.setChannelReuse(false);
        ACCSManager.bindApp(context, "YOUR_APP_KEY", "YOUR_APP_SECRET", "tudoo@android@" + AppConfig.getConfig("appver"), new IAppReceiver() {
            @Override
            public void onBindApp(int code) {
                Log.d("AgooPushHelper", "onBindApp:" + code);

            }

            @Override
            public void onBindUser(String s, int i) {

            }

            @Override
            public void onUnbindApp(int i) {

            }

            @Override
            public void onUnbindUser(int i) {

            }

            @Override
            public void onSendData(String s, int i) {

            }

            @Override
            public String getService(String s) {
                return null;
            }

            @Override
            public void onData(String s, String s1, byte[] bytes) {

            }

            @Override
            public Map<String, String> getAllServices() {
                return null;
            }
        });
    }

    /**
     * The alias is set only after Agoo reports success, using the string returned by c.a(context).
     * The device token passed to onSuccess is not used. Registration and alias failures are only
     * logged and are not retried.
     */
    public static void registerAgoo(Context context) {
        configureAccs(context);
        TaobaoRegister.register(context, "YOUR_APP_KEY", "YOUR_APP_SECRET", "tudoo@android@" + AppConfig.getConfig("appver"), new IRegister() {
            @Override
            public void onSuccess(String deviceToken) {
                String appMetaId = c.a(context);

                TaobaoRegister.setAlias(context, appMetaId, new ICallback() {
                    @Override
                    public void onSuccess() {
                        Log.i("AgooPushHelper", "registerAccsForMain TaobaoRegister.register setAlias onSuccess");
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        Log.e("AgooPushHelper", "registerAccsForMain TaobaoRegister.register setAlias onFailure " + errorCode + ", " + errorMessage);
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.e("AgooPushHelper", "registerAccsForMain TaobaoRegister.register onFailure " + errorCode + ", " + errorMessage);
            }
        });
    }
}
