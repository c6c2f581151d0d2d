/*
 * Adds a home-screen shortcut to WelcomeActivity once, by broadcasting the launcher
 * INSTALL_SHORTCUT action with the app name, icon and launch intent. The "app_shortcut_mark"
 * timestamp is stored before the broadcast. That way an exception while building or sending it is
 * logged, but no retry happens on later calls.
 */
package com.uc.tudoo.boot;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.uc.tudoo.R;
import com.uc.tudoo.common.AppConfig;

public class ShortcutHelper {

    /**
     * 创建快捷方式
     */
    public static void createShortcut(Activity activity) {
        boolean installShortCut = TextUtils.isEmpty(AppConfig.getConfig("app_shortcut_mark"));
        if (installShortCut) {
            AppConfig.setConfig("app_shortcut_mark", String.valueOf(System.currentTimeMillis()));
            try {
                Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher);

                ComponentName com = new ComponentName(activity.getPackageName(), "com.uc.tudoo.WelcomeActivity");
                // An ACTION_MAIN intent with the LAUNCHER category makes the shortcut start the
                // app as the launcher icon would.
                Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(com);
                intent.addCategory("android.intent.category.LAUNCHER");

                // duplicate=false asks the launcher not to add a second copy if one already
                // exists.
                shortcut.putExtra("duplicate", false);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getResources().getString(R.string.app_name));
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

                activity.sendBroadcast(shortcut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
