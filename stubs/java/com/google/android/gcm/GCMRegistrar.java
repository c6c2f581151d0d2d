// Stand-in for the GCM client library's registrar (com.google.android.gcm.GCMRegistrar). GCM
// itself is shut down, so no server is reached: register answers with a token made once per install,
// sent as a registration Intent to the app's GCMBaseIntentService, which hands it to onRegistered.
// The registration id, the registered-on-server flag and its lifespan are kept in SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {

    private static final long DEFAULT_ON_SERVER_LIFESPAN = 1000L * 60 * 60 * 24 * 7;

    public static void setRegisterOnServerLifespan(Context context, long lifespan) {
        prefs(context).edit().putLong("on_server_lifespan", lifespan).apply();
    }

    /** A registration id has been handed to the app's service. */
    public static boolean isRegistered(Context context) {
        return !TextUtils.isEmpty(prefs(context).getString("registration_id", null));
    }

    /** The app marked the id sent, and the mark's lifespan has not run out. */
    public static boolean isRegisteredOnServer(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("on_server", false)
                && System.currentTimeMillis() <= prefs.getLong("on_server_expiry", 0);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        SharedPreferences prefs = prefs(context);
        long lifespan = prefs.getLong("on_server_lifespan", DEFAULT_ON_SERVER_LIFESPAN);
        prefs.edit().putBoolean("on_server", flag)
                .putLong("on_server_expiry", System.currentTimeMillis() + lifespan).apply();
    }

    /** The stand-in needs no Google services on the device, so any device will do. */
    public static void checkDevice(Context context) {
    }

    /** The app must declare a subclass of GCMBaseIntentService. */
    public static void checkManifest(Context context) {
        if (serviceClass(context) == null) {
            throw new IllegalStateException("No GCMBaseIntentService declared in the manifest");
        }
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id given");
        }
        String service = serviceClass(context);
        if (service == null) {
            throw new IllegalStateException("No GCMBaseIntentService declared in the manifest");
        }
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context, service);
        intent.putExtra("registration_id", installToken(context));
        context.startService(intent);
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString("registration_id", registrationId).apply();
    }

    private static synchronized String installToken(Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("install_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("install_token", token).apply();
        }
        return token;
    }

    private static String serviceClass(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    try {
                        Class<?> type = Class.forName(service.name, false, context.getClassLoader());
                        if (GCMBaseIntentService.class.isAssignableFrom(type)) {
                            return service.name;
                        }
                    } catch (ClassNotFoundException e) {
                        // a declared service that is not in this build
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
    }
}
