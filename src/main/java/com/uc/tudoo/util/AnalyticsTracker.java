package com.uc.tudoo.util;

import android.app.Application;

import com.uc.tudoo.util.log.Logger;

/**
 * Hook for an outside install/activation tracker. No such service is reachable here, so it only
 * keeps the application and logs each event it is given.
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private Application application;

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    /** Reports an activation event ("setup" on first run, "signin" later) for the app id and version. */
    public void sendEvent(String event, String appId, String appVer) {
        if (application == null) {
            return;
        }
        Logger.log(this, "sendEvent " + event + " appId=" + appId + " appVer=" + appVer);
    }
}
