package com.uc.tudoo.mediaplayer.webview;

import android.content.Context;

import com.uc.webview.export.WebView;

/**
 * Sets up the UC WebView core at start. The core counts as loaded only when the SDK reports a core
 * of its own (any type but 2, the system core); until then the players use the system WebView.
 */
public class UCCoreInitializer {

    public static void initUCCore(Context context) {
        WebSettingsManager.getInstance().applyUcSettings();
        if (WebView.getCoreType() != 2 && !CoreLoadNotifier.getInstance().isUCCoreLoadFinished()) {
            CoreLoadNotifier.getInstance().onCoreLoaded();
        }
    }
}
