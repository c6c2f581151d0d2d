package com.uc.tudoo.mediaplayer.webview;

import android.content.Context;

import com.uc.webview.export.WebSettings;
import com.uc.webview.export.WebView;

/**
 * The player page set up through the UC WebView SDK: its settings go through WebSettingsManager
 * and the SDK reports the core in use.
 */
public class UCWebView extends PlayerWebView {

    public UCWebView(Context context) {
        super(context);
        WebSettingsManager.getInstance().applyUcSettings();
        WebSettingsManager.getInstance().applySettings(new WebSettings(webView.getSettings()));
    }

    @Override
    public int getCoreType() {
        return WebView.getCoreType();
    }
}
