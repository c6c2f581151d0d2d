// Stand-in for the maker's Apollo player SDK entry point (com.UCMobile.Apollo.Apollo, native libraries).
// It loads no library: it keeps the library setting and path the app gives it.
package com.UCMobile.Apollo;

import android.content.Context;

public class Apollo {

    private static boolean loadFromAppLibPath;
    private static String appLibPath;

    public static void setLoadLibraryFromAppLibPath(boolean fromAppLibPath) {
        loadFromAppLibPath = fromAppLibPath;
    }

    /**
     * Takes the app's native library folder when libraries are to be loaded from there.
     */
    public static void updateAppLibPath(Context context) {
        if (loadFromAppLibPath && context != null) {
            appLibPath = context.getApplicationInfo().nativeLibraryDir;
        }
    }
}
