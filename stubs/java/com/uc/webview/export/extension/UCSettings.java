// Stand-in for the maker's WebView SDK core switches (com.uc.webview.export.extension.UCSettings).
// The maker's core is not here, so nothing reads them: it keeps the switches the app sets.
package com.uc.webview.export.extension;

public class UCSettings {

    private static boolean enableUCVideoViewFullscreen;
    private static boolean enableAdblock;
    private static boolean enableDispatcher;
    private static boolean globalEnableUCProxy;
    private static boolean enableMultiThreadParser;
    private static boolean enableCustomErrorPage;

    public static void setEnableUCVideoViewFullscreen(boolean enable) {
        enableUCVideoViewFullscreen = enable;
    }

    public static void setEnableAdblock(boolean enable) {
        enableAdblock = enable;
    }

    public static void setEnableDispatcher(boolean enable) {
        enableDispatcher = enable;
    }

    public static void setGlobalEnableUCProxy(boolean enable) {
        globalEnableUCProxy = enable;
    }

    public static void setEnableMultiThreadParser(boolean enable) {
        enableMultiThreadParser = enable;
    }

    public static void setEnableCustomErrorPage(boolean enable) {
        enableCustomErrorPage = enable;
    }
}
