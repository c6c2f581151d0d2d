/*
 * Each method ignores its tag and message and returns 0, so callers such as SystemUtil and
 * WebViewFactory log nothing.
 */
package com.uc.tudoo.mediaplayer.util;

/**
 * 日志输出工具类，当前不输出任何日志
 */
public final class LogUtil {

    public static int logInfo(String tag, String info) {
        return 0;
    }

    public static int logDebug(String tag, String info) {
        return 0;
    };

    public static int logWarning(String tag, String info) {
        return 0;
    };
}
