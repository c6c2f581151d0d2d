// Stand-in for the maker's crash SDK (com.uc.crashsdk.export.CrashApi: native and Java crash catcher
// with its own uploader). It keeps what the app gives it and catches Java crashes only: each one is
// written to a log in the app's private "crashsdk" folder, handed to ICrashClient.onLogGenerated,
// counted, and passed on to the handler that was installed before. It uploads nothing:
// uploadCrashLogs hands each kept log to ICrashClient.onBeforeUploadLog, and reportCrashStats hands
// the crash count to ICrashClient.onAddCrashStats, clearing it once the app takes it.
package com.uc.crashsdk.export;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashApi implements Thread.UncaughtExceptionHandler {

    private static final int STAT_JAVA_CRASH = 1;

    private final Context context;
    private final CustomInfo customInfo;
    private final VersionInfo versionInfo;
    private final ICrashClient client;
    private final String uploadUrl;
    private final boolean[] switches;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<Integer, String> threads = new LinkedHashMap<Integer, String>();
    private final File logDir;
    private final SharedPreferences stats;
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean foreground;
    private boolean mainProcess;
    private boolean newInstall;
    private boolean soLoaded;
    private boolean exited;

    private CrashApi(Context context, CustomInfo customInfo, VersionInfo versionInfo, ICrashClient client,
                     String uploadUrl, boolean[] switches) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.customInfo = customInfo;
        this.versionInfo = versionInfo;
        this.client = client;
        this.uploadUrl = uploadUrl;
        this.switches = switches;
        this.logDir = this.context.getDir("crashsdk", Context.MODE_PRIVATE);
        this.stats = this.context.getSharedPreferences("crashsdk_stats", Context.MODE_PRIVATE);
    }

    /**
     * The three switches are kept as given; the stand-in has no native part for them to steer.
     */
    public static CrashApi createInstance(Context context, CustomInfo customInfo, VersionInfo versionInfo,
                                          ICrashClient client, String uploadUrl, boolean switch1,
                                          boolean switch2, boolean switch3) {
        CrashApi api = new CrashApi(context, customInfo, versionInfo, client, uploadUrl,
                new boolean[]{switch1, switch2, switch3});
        api.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(api);
        return api;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setNewInstall() {
        newInstall = true;
    }

    public void setMainProcess() {
        mainProcess = true;
    }

    public void onExit() {
        exited = true;
    }

    public synchronized void registerThread(int id, String name) {
        threads.put(id, name);
    }

    public synchronized void addHeaderInfo(String key, String value) {
        headers.put(key, value);
    }

    public void crashSoLoaded() {
        soLoaded = true;
    }

    /**
     * Hands each kept log to the app before the upload that the stand-in never makes.
     */
    public void uploadCrashLogs() {
        File[] logs = logDir.listFiles();
        if (logs == null) {
            return;
        }
        Arrays.sort(logs);
        for (File log : logs) {
            client.onBeforeUploadLog(log);
        }
    }

    public void reportCrashStats(boolean onResume) {
        int count = stats.getInt("java_crash", 0);
        if (count > 0 && client.onAddCrashStats(processName(), STAT_JAVA_CRASH, count)) {
            stats.edit().putInt("java_crash", 0).commit();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File log = writeLog(thread, ex);
            stats.edit().putInt("java_crash", stats.getInt("java_crash", 0) + 1).commit();
            client.onLogGenerated(log, "java");
        } catch (Throwable t) {
            // a failed log must not hide the crash from the next handler
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private synchronized File writeLog(Thread thread, Throwable ex) throws IOException {
        String prefix = customInfo != null && customInfo.mCrashLogPrefix != null ? customInfo.mCrashLogPrefix : "crash";
        String version = versionInfo != null ? versionInfo.mVersion : null;
        File log = new File(logDir, prefix + "_" + version + "_" + System.currentTimeMillis() + "_java.log");
        PrintWriter writer = new PrintWriter(new FileWriter(log));
        try {
            if (versionInfo != null) {
                writer.println("version: " + versionInfo.mVersion + " " + versionInfo.mSubVersion + " " + versionInfo.mBuildSeq);
            }
            writer.println("process: " + processName() + (mainProcess ? " (main)" : "") + ", foreground: " + foreground
                    + ", new install: " + newInstall + ", exited: " + exited + ", native part loaded: " + soLoaded);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                writer.println(header.getKey() + ": " + header.getValue());
            }
            writer.println("thread: " + thread.getName() + (threads.isEmpty() ? "" : ", registered " + threads));
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
        return log;
    }

    private String processName() {
        return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : context.getPackageName();
    }
}
