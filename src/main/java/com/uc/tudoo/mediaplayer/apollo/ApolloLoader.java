/*
 * Checks whether the native player libraries are present in the app's data directory and remembers
 * a positive result. checkApolloInit returns at once when the static initialized flag is set;
 * otherwise checkNativeLibs lists the library folder, sorts the names and binary-searches each
 * required library, setting the flag only when all four are found. Building the folder path also
 * stores it in Global.gApolloSoPath, so every check publishes that path as a side effect.
 * Exceptions are turned into a false result rather than reaching the caller.
 */
package com.uc.tudoo.mediaplayer.apollo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.UCMobile.Apollo.Global;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.util.DirectoryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ApolloLoader {
    /**
     * 日志标签
     */
    private static final String TAG = ApolloLoader.class.getSimpleName();

    private static boolean checking = false;

    public static int initState = 0;

    /**
     * 标记下native是否初始化了
     */
    public static boolean initialized = false;

    /**
     * 主线程  handler
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean checkApolloInit(Context context) {
        LogUtil.logInfo(TAG, "checkApolloInit");
        // Once a check has passed, later calls skip the filesystem; a failed check is repeated on
        // every call.
        if (initialized)
            return true;
        try {
            return checkNativeLibs(context);
        } catch (Throwable e) {
            LogUtil.logInfo(TAG, "checkApolloInit false");
            return false;
        }
    }

    private static boolean checkNativeLibs(Context context) {
        LogUtil.logInfo(TAG, "isInitialized");
        try {
            File apolloLibFolder = new File(getApolloSoPath(context));
            if (!apolloLibFolder.exists() || !apolloLibFolder.isDirectory()) {
                LogUtil.logInfo(TAG, "isInitialized false");
                return false;
            }

            // list() yields null when the directory cannot be read, which is treated like a
            // missing folder.
            String[] fileNames = apolloLibFolder.list();
            if (fileNames == null) {
                LogUtil.logInfo(TAG, "isInitialized false");
                return false;
            }

            // binarySearch needs the array in natural String order; unsorted, it could miss names
            // that are present.
            Arrays.sort(fileNames);

            List<String> requiredLibs = getRequiredLibs();
            for (String l : requiredLibs) {
                // A negative index means no exact match, so a file whose name differs in any way
                // does not count.
                if (Arrays.binarySearch(fileNames, l) < 0) {
                    LogUtil.logInfo(TAG, "isInitialized false, Native libs %s not exists! L = " + l);
                    return false;
                }
            }
            LogUtil.logInfo(TAG, "isInitialized true");
            // The only place the flag is set, so it is never cleared once true.
            initialized = true;
            return true;
        } catch (Exception e) {
            LogUtil.logInfo(TAG, "isInitialized false");
            return false;
        }
    }

    /**
     * Apollo so 库所有的的目录
     *
     * @param context
     */
    public static String getApolloSoPath(Context context) {
        // The returned path is the app data directory plus "apollolibs" and a trailing separator.
        Global.gApolloSoPath = DirectoryUtils.getAppDataDir(context) + "apollolibs" + File.separator;
        return Global.gApolloSoPath;
    }

    /**
     * Names must match file names exactly, including the .so suffix; a fresh list is built on each
     * call.
     */
    private static List<String> getRequiredLibs() {
        List<String> apolloLibs = new ArrayList<>();
        apolloLibs.add("libffmpeg.so");
        apolloLibs.add("libinitHelper.so");
        apolloLibs.add("librotate.so");
        apolloLibs.add("libu3player.so");
        return apolloLibs;
    }
}
