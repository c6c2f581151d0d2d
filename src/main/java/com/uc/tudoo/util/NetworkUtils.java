package com.uc.tudoo.util;

import android.content.Context;

import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.mediaplayer.util.NetworkUtil;

/**
 * Network state for the app's own code; the work is done by mediaplayer.util.NetworkUtil.
 */
public class NetworkUtils {

    private final Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    /** "wifi", "2G", "3G", "4G" or "unknown". */
    public String getNetworkType() {
        return NetworkUtil.getNetworkTypeString(context);
    }

    /** True when a network is connected. */
    public static boolean isNetworkConnected() {
        return NetworkUtil.hasActiveNetwork();
    }

    /** True when the active network is available. */
    public static boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(BaseApplication.getAppContext());
    }
}
