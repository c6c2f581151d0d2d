// Stand-in for the maker's push SDK registration (com.taobao.agoo.TaobaoRegister: registers the device
// with the push servers). No server is reached: register answers through the app's IRegister with a
// device token made once per install and kept in SharedPreferences, and setAlias keeps the alias
// beside it and answers through the app's ICallback. Answers come on the main thread, later, as from
// a network call.
package com.taobao.agoo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class TaobaoRegister {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void register(Context context, String appKey, String appSecret, String ttid,
                                final IRegister callback) {
        final boolean keyGiven = !TextUtils.isEmpty(appKey);
        final String token = keyGiven ? deviceToken(context) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (keyGiven) {
                    callback.onSuccess(token);
                } else {
                    callback.onFailure("NO_APP_KEY", "app key is empty");
                }
            }
        });
    }

    public static void setAlias(Context context, final String alias, final ICallback callback) {
        SharedPreferences prefs = prefs(context);
        final boolean registered = prefs.contains("device_token");
        final boolean aliasGiven = !TextUtils.isEmpty(alias);
        if (registered && aliasGiven) {
            prefs.edit().putString("alias", alias).apply();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!registered) {
                    callback.onFailure("NOT_REGISTERED", "register first");
                } else if (!aliasGiven) {
                    callback.onFailure("NO_ALIAS", "alias is empty");
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    private static synchronized String deviceToken(Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        return token;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("agoo_standin", Context.MODE_PRIVATE);
    }
}
