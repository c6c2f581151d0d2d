/*
 * Applies the language stored under the language config key to a Context's resources, building the
 * Locale directly from that stored string. A missing or empty value leaves the current locale in
 * place. Any failure while updating the configuration is printed and ignored.
 */
package com.uc.tudoo.boot;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.uc.tudoo.common.AppConfig;

import java.util.Locale;

public class LocaleHelper {

    public enum Language {
        in("indonesian"),
        en("english");
        private final String code;

        public String getCode() {
            return code;
        }

        Language(String code) {
            this.code = code;
        }
    }

    public static void applyLanguage(Context context) {
        if (context == null) {
            return;
        }
        try {
            String language = AppConfig.getConfig("language");
            if (language == null || language.equals("")) {
                return;
            }
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Sets the locale on the Resources' own Configuration and applies it together with the
            // current display metrics, so resources looked up afterwards use the new locale.
            configuration.locale = new Locale(language);
            resources.updateConfiguration(configuration, metrics);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
