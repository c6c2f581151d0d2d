/*
 * Sets up the inherited webView through the platform android.webkit settings, using the
 * device-built string from UserAgent as its user agent.
 */
package com.uc.tudoo.mediaplayer.webview;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The player page on the system WebView (android.webkit).
 */
public class SystemWebView extends PlayerWebView {

    public SystemWebView(Context context) {
        super(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setUserAgentString(UserAgent.getUserAgent());
    }

    @Override
    public int getCoreType() {
        // Fixed 2, the value UCCoreInitializer compares against to tell the system core from a UC
        // core.
        return 2;
    }
}
