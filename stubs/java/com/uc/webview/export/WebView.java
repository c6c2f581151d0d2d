// Stand-in for the maker's WebView SDK view (com.uc.webview.export.WebView, its own browser core).
// That core is not here, so the core type always answers the system (Android) core, 2, and the app
// builds its system WebView.
package com.uc.webview.export;

public class WebView {

    public static int getCoreType() {
        return 2;
    }
}
