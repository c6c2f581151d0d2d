/*
 * Applies settings to player web views in two ways. Global UC settings are applied once per
 * process, and each WebSettings object is filled from a WebSettingsConfig. A single manager
 * instance is created lazily, with double-checked locking on the volatile instance field.
 */
package com.uc.tudoo.mediaplayer.webview;

import com.uc.webview.export.WebSettings;
import com.uc.webview.export.WebView;
import com.uc.webview.export.extension.UCSettings;

public final class WebSettingsManager {

    private static volatile WebSettingsManager instance;

    private static WebSettingsConfig defaultConfig = WebSettingsConfig.DEFAULT;

    private volatile boolean configured = false;

    private WebSettingsManager() {
    }

    public static WebSettingsManager getInstance() {
        if (instance == null) {
            synchronized (WebSettingsManager.class) {
                if (instance == null) {
                    instance = new WebSettingsManager();
                }
            }
        }
        return instance;
    }

    public void applyUcSettings() {
        // Skipped once configured is set, which happens only after all global settings are
        // applied. Core type 2 returns early without setting it, so the check repeats on every
        // call.
        if (configured || WebView.getCoreType() == 2) {
            return;
        }

        UCSettings.setEnableUCVideoViewFullscreen(true);
        UCSettings.setEnableAdblock(false);
        UCSettings.setEnableDispatcher(false);
        UCSettings.setGlobalEnableUCProxy(false);
        UCSettings.setEnableMultiThreadParser(false);
        UCSettings.setEnableCustomErrorPage(true);

        configured = true;
    }

    public void applySettings(WebSettings settings) {
        if (settings == null) {
            return;
        }
        // Uses the static DEFAULT config. A null settings object is ignored.
        applyConfig(defaultConfig, settings);
    }

    public void applyConfig(WebSettingsConfig config, WebSettings settings) {
        if (config == null || settings == null) {
            return;
        }

        // Core settings
        settings.setJavaScriptEnabled(config.isJavaScriptEnabled());
        // Automatic window opening follows the config's multiple-window flag.
        settings.setJavaScriptCanOpenWindowsAutomatically(config.isSupportMultipleWindows());
        settings.setCacheMode(config.getCacheMode());
        settings.setDomStorageEnabled(config.isDomStorageEnabled());
        // File access and file-URL access are forced off here, whatever the config says.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDatabaseEnabled(config.isDatabaseEnabled());
        settings.setSupportZoom(config.isSupportZoom());
        settings.setAppCacheEnabled(config.isAppCacheEnabled());
        // Inverted: images load from the network only when the config's loadImages flag is true.
        settings.setBlockNetworkImage(!config.isLoadImages());
        settings.setAllowContentAccess(config.isAllowContentAccess());
        // The user agent comes from UserAgent, not from the config.
        settings.setUserAgentString(UserAgent.getUserAgent());

        // Media & plugin
        settings.setPluginsEnabled(config.isPluginsEnabled());
        settings.setPluginState(config.getPluginState());

        settings.setLoadWithOverviewMode(config.isLoadWithOverviewMode());
        settings.setUseWideViewPort(config.isUseWideViewPort());
        settings.setLayoutAlgorithm(config.getLayoutAlgorithm());
        settings.setGeolocationEnabled(config.isGeolocationEnabled());
        settings.setMediaPlaybackRequiresUserGesture(config.isMediaPlaybackRequiresUserGesture());
    }
}
