package com.uc.tudoo.util.log;

import android.util.Log;

/**
 * Records an uncaught exception: to logcat and to Logger's file, whatever the log level, so that
 * a crash is kept even when ordinary logging is off.
 */
public class ExceptionLogger {

    public static void log(Object tag, Throwable t, String msg) {
        String tagName = Logger.tagOf(tag);
        String text = msg + '\n' + Log.getStackTraceString(t);
        Log.e(tagName, text);
        Logger.get().write(tagName, text);
    }
}
