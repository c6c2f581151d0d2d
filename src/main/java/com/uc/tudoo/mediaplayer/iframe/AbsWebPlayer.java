/*
 * Wraps a PlayerWebView as a BasePlayer. The constructor creates the web view through
 * WebViewFactory and registers CustomViewBridge, which passes the page's custom-view show and hide
 * events on to the fullscreen listener. The callback handed over on show stays in a field until
 * hideCustomView, onHide or release clears it. Subclasses drive the page through the protected
 * webView field, which is null after release.
 */
package com.uc.tudoo.mediaplayer.iframe;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.uc.tudoo.mediaplayer.util.WebViewFactory;
import com.uc.tudoo.mediaplayer.webview.PlayerWebView;

public abstract class AbsWebPlayer extends BasePlayer {
    private static final String TAG = AbsWebPlayer.class.getSimpleName();

    protected PlayerWebView webView;

    /**
     * Core type read once at construction. onShow uses this cached value, while onHide and
     * hideCustomView ask getCoreType() afresh.
     */
    private int coreType;

    private PlayerWebView.CustomViewHiddenCallback customViewCallback;

    public AbsWebPlayer(Context context) {
        super(context);

        initWebView(context);
    }

    private void initWebView(Context context) {
        webView = WebViewFactory.createWebView(context);
        coreType = webView.getCoreType();

        webView.setCustomViewListener(new CustomViewBridge());
    }

    public View getView() {
        return webView != null ? webView.getView() : null;
    }

    /**
     * After release the webView is null and this reports 2.
     */
    public int getCoreType() {
        return webView != null ? webView.getCoreType() : 2;
    }

    @Override
    public void release() {
        // The base release runs first, while the web view still exists, so listeners are notified
        // before the page is blanked, paused and destroyed.
        super.release();
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.destroy();
            webView = null;
        }
        this.customViewCallback = null;
    }

    @Override
    public boolean hideCustomView() {
        Log.d("AbsWebPlayer", "hideCustomView");
        // With core type 2 the web view hides its own custom view. Otherwise the stored callback
        // fires once and is dropped, so a second call returns false.
        if (webView != null && getCoreType() == 2) {
            return webView.hideCustomView();
        } else if (customViewCallback != null) {
            customViewCallback.onHidden();
            customViewCallback = null;
            return true;
        }
        return false;
    }

    public class CustomViewBridge implements PlayerWebView.CustomViewListener {
        @Override
        public void onShow(View view, PlayerWebView.CustomViewHiddenCallback callback) {
            Log.d("AbsWebPlayer", "onShowCustomView");
            AbsWebPlayer.this.customViewCallback = callback;

            if (fullscreenListener != null) {
                if (coreType == 2) {
                    fullscreenListener.onShowFullscreen(view);
                } else {
                    fullscreenListener.onShowFullscreen(null);
                }
            }
        }

        @Override
        public void onHide() {
            Log.d("AbsWebPlayer", "onHideCustomView");
            if (customViewCallback != null && getCoreType() == 2) {
                customViewCallback.onHidden();
            }
            customViewCallback = null;

            if (fullscreenListener != null) {
                fullscreenListener.onHideFullscreen();
            }
        }
    }
}
