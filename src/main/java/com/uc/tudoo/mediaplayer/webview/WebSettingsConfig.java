/*
 * Every getter returns a constant rather than a stored field, so the values cannot differ between
 * uses; changing a setting means editing that getter's return value.
 */
package com.uc.tudoo.mediaplayer.webview;

import com.uc.webview.export.WebSettings;

/**
 * Settings for the player pages' web views, read by WebSettingsManager. DEFAULT runs scripts and
 * page storage, loads images, plays media without a tap, and keeps zoom, plugins, extra windows
 * and location off.
 */
public final class WebSettingsConfig {

    public static final WebSettingsConfig DEFAULT = new WebSettingsConfig();

    /**
     * Private, so DEFAULT is the only instance and every caller shares it instead of building its
     * own.
     */
    private WebSettingsConfig() {
    }

    public boolean isDomStorageEnabled() {
        return true;
    }

    public boolean isDatabaseEnabled() {
        return true;
    }

    public boolean isAllowContentAccess() {
        return true;
    }

    public boolean isDisplayZoomControls() {
        return false;
    }

    /**
     * Together with overview mode below, the page is laid out at the width its viewport meta tag
     * asks for and then zoomed out to fit the screen.
     */
    public boolean isUseWideViewPort() {
        return true;
    }

    public boolean isLoadWithOverviewMode() {
        return true;
    }

    public boolean isSaveFormData() {
        return false;
    }

    public boolean isJavaScriptEnabled() {
        return true;
    }

    public boolean isLoadImages() {
        return true;
    }

    public boolean isAppCacheEnabled() {
        return true;
    }

    public boolean isSupportZoom() {
        return false;
    }

    public boolean isBuiltInZoomControls() {
        return false;
    }

    public boolean isPluginsEnabled() {
        return false;
    }

    public boolean isMediaPlaybackRequiresUserGesture() {
        return false;
    }

    public boolean isSupportMultipleWindows() {
        return false;
    }

    public boolean isGeolocationEnabled() {
        return false;
    }

    public boolean isNeedInitialFocus() {
        return false;
    }

    /**
     * The cache mode comes from the platform android.webkit constants, while the plugin and layout
     * enums below come from the UC SDK's WebSettings; LOAD_DEFAULT uses cached resources while
     * they are unexpired and otherwise fetches from the network.
     */
    public int getCacheMode() {
        return android.webkit.WebSettings.LOAD_DEFAULT;
    }

    public WebSettings.PluginState getPluginState() {
        return WebSettings.PluginState.OFF;
    }

    public WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        return WebSettings.LayoutAlgorithm.NORMAL;
    }
}
