/*
 * A process-wide uncaught exception handler. It logs the full stack trace, including each nested
 * cause, to Analytics and ExceptionLogger, then finishes the tracked activities and kills the
 * process. install must be called to replace the previous default handler. That previous handler
 * is kept and used only when handleCrash returns false, which happens only for a null throwable.
 */
package com.uc.tudoo.boot;

import android.app.Activity;
import android.os.Process;

import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.util.log.ExceptionLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private List<Activity> activities = new ArrayList<Activity>();
    private static ExceptionHandler instance;

    public static ExceptionHandler getInstance() {
        if (instance == null) {
            instance = new ExceptionHandler();
        }
        return instance;
    }

    public void install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean handleResult = handleCrash(ex);
        // handleCrash returns true for any non-null throwable, so the previous handler is reached
        // only for a null one. If no previous handler exists, even a null throwable takes the kill
        // branch.
        if (!handleResult && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Activities are finished before the process is killed. Null entries are skipped.
                for (Activity activity : activities) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                Process.killProcess(Process.myPid());
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean handleCrash(Throwable ex) {
        if (ex == null) {
            return false;
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        ex.printStackTrace(writer);
        Throwable cause = ex.getCause();
        // Each cause is printed in turn until getCause returns null, all into the same writer.
        while (cause != null) {
            cause.printStackTrace(writer);
            cause = cause.getCause();
        }
        writer.close();
        String msg = stringWriter.toString();
        Analytics.getInstance().log("crash", "StackTrace", msg);

        ExceptionLogger.log(this, ex, "crash");

        return true;
    }
}
