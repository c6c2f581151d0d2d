/*
 * Wraps one WebView for a web player and routes its callbacks to two hooks. Page events (URL
 * overrides, load errors, request interception) go through a replaceable ClientCallback. The
 * page's full-screen requests go to a CustomViewListener. The WebView's custom-view callback is
 * kept until hideCustomView or onHideCustomView clears it, so the player can leave full screen
 * itself (for example on back). Subclasses report their core type and add any set-up.
 */
package com.uc.tudoo.mediaplayer.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uc.webview.export.WebResourceResponse;

/**
 * The web view a web player plays in: one WebView with page callbacks and full-screen (custom
 * view) callbacks passed on to the player. Subclasses set it up for their core.
 */
public abstract class PlayerWebView {

    public interface CustomViewHiddenCallback {
        void onHidden();
    }

    public interface CustomViewListener {
        /**
         * The page asks for full screen with view; callback leaves it.
         */
        void onShow(View view, CustomViewHiddenCallback callback);

        void onHide();
    }

    /**
     * Page events; the defaults let the WebView load as usual.
     */
    public static class ClientCallback {
        public boolean shouldOverrideUrlLoading(View view, String url) {
            return false;
        }

        public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
        }

        public WebResourceResponse shouldInterceptRequest(View view, String url) {
            return null;
        }
    }

    protected final WebView webView;
    /**
     * Starts as the no-op default, and setClientCallback never stores null, so the WebViewClient
     * below can call it without a null check.
     */
    private ClientCallback clientCallback = new ClientCallback();
    private CustomViewListener customViewListener;
    private WebChromeClient.CustomViewCallback customViewCallback;

    @SuppressLint("SetJavaScriptEnabled")
    protected PlayerWebView(Context context) {
        webView = new WebView(context);
        webView.setBackgroundColor(0xff000000);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return clientCallback.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                clientCallback.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return clientCallback.shouldInterceptRequest(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The WebView's callback is stored even when no listener is set, so hideCustomView
                // can still end the page's full screen.
                customViewCallback = callback;
                if (customViewListener != null) {
                    // The listener gets an exit hook that goes through hideCustomView, so the
                    // stored callback is cleared and used at most once.
                    customViewListener.onShow(view, new CustomViewHiddenCallback() {
                        @Override
                        public void onHidden() {
                            hideCustomView();
                        }
                    });
                }
            }

            @Override
            public void onHideCustomView() {
                // The page left full screen by itself, so the stored callback is dropped and a
                // later hideCustomView returns false.
                customViewCallback = null;
                if (customViewListener != null) {
                    customViewListener.onHide();
                }
            }
        });
    }

    /**
     * 2 is the system (Android) core.
     */
    public abstract int getCoreType();

    public View getView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void setClientCallback(ClientCallback callback) {
        // Passing null restores the defaults: URLs load as usual, errors are ignored and no
        // request is intercepted.
        this.clientCallback = callback != null ? callback : new ClientCallback();
    }

    public void setCustomViewListener(CustomViewListener listener) {
        this.customViewListener = listener;
    }

    /**
     * Leaves the page's full screen; false when it was not in full screen.
     */
    public boolean hideCustomView() {
        WebChromeClient.CustomViewCallback callback = customViewCallback;
        // The field is cleared before onCustomViewHidden runs. If that call leads back into
        // onHideCustomView or hideCustomView, the callback is already gone, so it runs only once.
        customViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
            return true;
        }
        return false;
    }

    public void onPause() {
        webView.onPause();
    }

    public void destroy() {
        // Only the WebView is destroyed; the listener and client callback stay set on this object.
        webView.destroy();
    }
}
