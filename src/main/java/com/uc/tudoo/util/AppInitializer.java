package com.uc.tudoo.util;

import android.app.Application;

/**
 * Start-up hook called by BaseApplication right after the app config is read. Nothing in the app
 * names work for it, so it does none.
 */
public class AppInitializer {

    public static void init(Application application) {
    }
}
