package com.uc.tudoo.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A private directory for native libraries that the app loads by path (downloaded ones, or ones
 * copied out of the APK when the system did not load them).
 */
public class NativeLibUtils {

    public static String getLibDir(Context context) {
        return context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Copies lib/&lt;abi&gt;/soName out of the installed APK into getLibDir, trying the device's
     * ABIs in order of preference. Returns whether the file is now there.
     */
    public static boolean copyNativeLibrary(Context context, String soName) {
        ZipFile apk = null;
        try {
            apk = new ZipFile(context.getApplicationInfo().sourceDir);
            for (String abi : Build.SUPPORTED_ABIS) {
                ZipEntry entry = apk.getEntry("lib/" + abi + "/" + soName);
                if (entry == null) {
                    continue;
                }
                File target = new File(getLibDir(context), soName);
                InputStream in = apk.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                return target.length() == entry.getSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }
}
