package com.uc.tudoo.util;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads a value that the distribution step wrote into the installed APK as an empty entry named
 * META-INF/&lt;key&gt;_&lt;value&gt; (e.g. META-INF/pub_store1, META-INF/share_video_123).
 */
public class ChannelUtils {

    /** The value written under key, or "" when the APK carries none. */
    public static String getChannelFromApk(Context context, String key) {
        String prefix = "META-INF/" + key + "_";
        ZipFile apk = null;
        try {
            apk = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(prefix) && name.length() > prefix.length()) {
                    return name.substring(prefix.length());
                }
            }
        } catch (Exception e) {
            // no readable APK: no channel
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (Exception ignored) {
                }
            }
        }
        return "";
    }
}
