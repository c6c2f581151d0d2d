/*
 * Small device and app checks shared across the app: the primary ABI, dp-to-pixel conversion,
 * package presence through PackageManager, a root probe by file paths, a status test on server
 * JSON replies, and reading an asset as text. The methods are static and keep no state.
 */
package com.uc.tudoo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class AppUtils {

    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /** The device's primary ABI, e.g. "arm64-v8a". */
    public static String getCpuAbi() {
        // SUPPORTED_ABIS lists ABIs by preference, so index 0 is the primary one; the checks guard
        // a null or empty array.
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        // Fallback to the older single-ABI field.
        return Build.CPU_ABI;
    }

    public static int dipToPx(float dipValue, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.0, so 5 rather than the truncated 4.
        return (int) (dipValue * density + 0.5f);
    }

    public static boolean isPackageExists(Context context, String packageName) {
        if (context == null || EmptyUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 asks for no extra package data; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Gives exactly the same answer as isPackageExists.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return isPackageExists(context, packageName);
    }

    public static boolean isGooglePlayInstalled(Activity activity) {
        return isPackageExists(activity, GOOGLE_PLAY_PACKAGE);
    }

    /** True when an "su" binary is found in one of the usual places. */
    public static boolean isDeviceRooted() {
        String[] dirs = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String dir : dirs) {
            // Only existence is checked, not whether the file can run.
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** True when the server reply is a JSON object whose "status" is 1. */
    public static boolean isStatusOk(String json) {
        if (EmptyUtils.isEmpty(json)) {
            return false;
        }
        try {
            // optInt falls back to 0 when "status" is missing or cannot be read as a number, so
            // only a value of 1 passes; text that is not a JSON object throws and ends in the
            // catch.
            return new JSONObject(json).optInt("status", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** The whole asset as UTF-8 text, or null when it can't be read. */
    public static String readAssetText(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once after all bytes are in keeps a multi-byte character that was split
            // across two 4096-byte reads intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Closing in finally releases the asset stream on success and on a read error alike; a
            // failure while closing does not change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
