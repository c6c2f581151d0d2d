/*
 * Decides on each call whether to show the rating dialog, keeping open and show counters in
 * AppConfig for each app version. When the stored rating_ver differs from appver, both counters
 * are reset to -1 (unset) and the new version is recorded, so every version starts over. The
 * dialog appears from the third counted open on, at most twice per version.
 */
package com.uc.tudoo.boot;

import android.app.Activity;
import android.os.Build;

import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.widgets.dialog.RatingGuideDialog;

public class RatingPrompter {
    /**
     * Runs only for an Activity that is not finishing. On API 17 and up it must also not be
     * destroyed, since isDestroyed is not available earlier.
     */
    public static void showRatingIfNeeded(Activity activity) {
        if (activity != null
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                    || !activity.isDestroyed()))
        {
            String appVer = AppConfig.getConfig("appver");
            int openCount;
            {
                String lastRatingAppVer = AppConfig.getConfig("rating_ver");
                if (lastRatingAppVer == null || !lastRatingAppVer.equals(appVer)) {
                    AppConfig.setInt("rating_open_count", -1);
                    AppConfig.setInt("rating_show_count", -1);
                    AppConfig.setConfig("rating_ver", appVer);
                }
                openCount = AppConfig.getInt("rating_open_count");
                openCount = openCount == -1 ? 1 : (openCount+1);
                AppConfig.setInt("rating_open_count", openCount);
            }
            // showCount -1 becomes 1 and 1 becomes 2, each with a dialog; at 2 the check fails,
            // and a stored 0 also blocks the dialog. Example: opens 1 and 2 show nothing, open 3
            // shows it (count 1), open 4 shows it again (count 2), and later opens show nothing.
            if (openCount >= 3) {
                int showCount = AppConfig.getInt("rating_show_count");
                if (showCount != 0 && showCount < 2) {
                    showCount = showCount == -1 ? 1 : (showCount+1);
                    AppConfig.setInt("rating_show_count", showCount);
                    Analytics.getInstance().log("rating");
                    new RatingGuideDialog(activity).show();
                }
            }
        }
    }
}
