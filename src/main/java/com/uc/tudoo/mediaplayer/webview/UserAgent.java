package com.uc.tudoo.mediaplayer.webview;

import android.os.Build;

/**
 * The user agent the player pages send: a mobile browser on this device.
 */
public class UserAgent {

    public static String getUserAgent() {
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                + ") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36";
    }
}
