package com.uc.tudoo.util.log;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide logger. Every message goes to logcat and, once getInstance(path) has named a directory,
 * is appended to the file log.txt in it (a directory, so that Analytics, which clears every other
 * file out of the log directory at start, leaves it alone). The tag is a String or the calling
 * object (its class name is used).
 * A Throwable passed as the tag, before the message or among the arguments is printed with its
 * stack trace; the arguments before it fill the message's format specifiers.
 */
public class Logger {

    private static final Logger instance = new Logger();

    private String logPath;
    private BufferedWriter writer;
    private int methodCount = 0;
    private LogLevel logLevel = LogLevel.FULL;
    private boolean showThreadInfo = false;

    private Logger() {
    }

    /**
     * Sets the directory whose log.txt messages are appended to and returns the logger for further
     * settings.
     */
    public static Logger getInstance(String logPath) {
        synchronized (instance) {
            if (logPath != null && !logPath.equals(instance.logPath)) {
                instance.closeWriter();
                instance.logPath = logPath;
            }
        }
        return instance;
    }

    /** Number of caller stack frames appended to each message. */
    public Logger setMethodCount(int methodCount) {
        this.methodCount = methodCount;
        return this;
    }

    public Logger setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public Logger setShowThreadInfo(boolean showThreadInfo) {
        this.showThreadInfo = showThreadInfo;
        return this;
    }

    /** Flushes and closes the log file. */
    public static void shutdown() {
        synchronized (instance) {
            instance.closeWriter();
        }
    }

    public static void verbose(Object tag, String msg, Object... args) {
        print(Log.VERBOSE, tag, null, msg, args);
    }

    public static void debug(Object tag, String msg, Object... args) {
        print(Log.DEBUG, tag, null, msg, args);
    }

    public static void d(Object tag, String msg, Object... args) {
        print(Log.DEBUG, tag, null, msg, args);
    }

    public static void log(Object tag, String msg, Object... args) {
        print(Log.DEBUG, tag, null, msg, args);
    }

    public static void log(Object tag, Throwable t, String msg) {
        print(Log.ERROR, tag, t, msg, null);
    }

    public static void logDebug(Object tag, String msg, Object... args) {
        print(Log.DEBUG, tag, null, msg, args);
    }

    public static void i(Object tag, String msg, Object... args) {
        print(Log.INFO, tag, null, msg, args);
    }

    public static void logInfo(Object tag, String msg, Object... args) {
        print(Log.INFO, tag, null, msg, args);
    }

    public static void warn(Object tag, String msg, Object... args) {
        print(Log.WARN, tag, null, msg, args);
    }

    public static void error(Object tag, String msg, Object... args) {
        print(Log.ERROR, tag, null, msg, args);
    }

    public static void error(Object tag, Throwable t, String msg) {
        print(Log.ERROR, tag, t, msg, null);
    }

    public static void e(Object tag, String msg, Object... args) {
        print(Log.ERROR, tag, null, msg, args);
    }

    public static void e(Object tag, Throwable t, String msg) {
        print(Log.ERROR, tag, t, msg, null);
    }

    public static void logError(Object tag, String msg, Object... args) {
        print(Log.ERROR, tag, null, msg, args);
    }

    public static void logError(Object tag, Throwable t, String msg) {
        print(Log.ERROR, tag, t, msg, null);
    }

    public static void logException(Object tag, Throwable t, String msg) {
        print(Log.ERROR, tag, t, msg, null);
    }

    public static void logThrowable(Object tag, Throwable t, String msg) {
        print(Log.ERROR, tag, t, msg, null);
    }

    public static void exception(Object tag, Throwable t, String msg) {
        print(Log.ERROR, tag, t, msg, null);
    }

    static String tagOf(Object tag) {
        if (tag == null) {
            return "Logger";
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        return tag.getClass().getSimpleName();
    }

    private static void print(int priority, Object tag, Throwable t, String msg, Object[] args) {
        if (instance.logLevel == LogLevel.NONE) {
            return;
        }
        if (t == null && tag instanceof Throwable) {
            t = (Throwable) tag;
        }
        for (int i = 0; t == null && args != null && i < args.length; i++) {
            if (args[i] instanceof Throwable) {
                t = (Throwable) args[i];
                args = Arrays.copyOf(args, i);
            }
        }
        if (msg == null) {
            msg = "";
        }
        if (args != null && args.length > 0) {
            try {
                msg = String.format(Locale.US, msg, args);
            } catch (RuntimeException ex) {
                msg = msg + " " + Arrays.toString(args);
            }
        }
        StringBuilder text = new StringBuilder();
        if (instance.showThreadInfo) {
            text.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        text.append(msg);
        appendCallers(text, instance.methodCount);
        String line = text.toString();
        String tagName = tagOf(tag);
        if (t != null) {
            line = line + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tagName, line);
        instance.write(tagName, line);
    }

    /** Appends the first frames outside this class, innermost first. */
    private static void appendCallers(StringBuilder text, int count) {
        if (count <= 0) {
            return;
        }
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (StackTraceElement element : trace) {
            if (count == 0) {
                break;
            }
            if (element.getClassName().equals(Logger.class.getName())) {
                continue;
            }
            text.append("\n\tat ").append(element.toString());
            count--;
        }
    }

    /** Appends one line to the log file, if one was named; failures are only printed to logcat. */
    synchronized void write(String tag, String text) {
        if (logPath == null) {
            return;
        }
        try {
            if (writer == null) {
                File file = new File(logPath, "log.txt");
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                writer = new BufferedWriter(new FileWriter(file, true));
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + tag + ": " + text);
            writer.newLine();
            writer.flush();
        } catch (IOException ex) {
            Log.w("Logger", "write log file failed: " + ex);
            closeWriter();
        }
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    static Logger get() {
        return instance;
    }
}
