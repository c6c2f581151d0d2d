package com.uc.tudoo.util;

/**
 * The same checks as NetworkUtils, under the names some callers use.
 */
public class NetworkUtils2 {

    public static boolean isNetworkConnected() {
        return NetworkUtils.isNetworkConnected();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    public static boolean isAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }
}
