package com.uc.tudoo.mediaplayer.webview;

/**
 * Callbacks about the web view core.
 */
public class WebViewCallbacks {

    public interface OnReadyListener {
        /**
         * The UC core has finished loading.
         */
        void onResult();
    }
}
