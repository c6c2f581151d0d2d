/*
 * Wraps a crash-reporting SDK as a lazily created singleton and receives its callbacks. The
 * constructor builds the SDK instance with fixed custom and version info, then marks the main
 * process and attaches device headers through initProcess. The other public methods forward to the
 * SDK behind isDisabled checks, and most of them swallow exceptions. loadCrashSo loads the native
 * crash library from the app's lib directory. When the file is missing and downloadEnabled is set,
 * it queues a DownloadTask whose success callback calls loadCrashSo again. SDK stats callbacks are
 * also sent to Analytics as "crash_report" events.
 */
package com.uc.tudoo.boot;

import android.content.Context;

import com.uc.crashsdk.export.CrashApi;
import com.uc.crashsdk.export.CustomInfo;
import com.uc.crashsdk.export.ICrashClient;
import com.uc.crashsdk.export.VersionInfo;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.download.DownloadManager;
import com.uc.tudoo.download.DownloadTask;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.NativeLibUtils;
import com.uc.tudoo.util.NetworkUtils2;

import java.io.File;
import java.io.IOException;

public class CrashReporter implements ICrashClient, DownloadTask.DownloadListener {
    /**
     * This is false by default, so a missing library is downloaded only after a caller sets it.
     * onFailure clears it again.
     */
    public boolean downloadEnabled = false;
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * object.
     */
    private static volatile CrashReporter instance = null;
    /**
     * Static, but assigned only in the constructor. Because isDisabled returns false, every
     * guarded method dereferences it.
     */
    private static CrashApi crashApi = null;
    private static boolean foreground = false;
    private Context context;

    private CrashReporter() {
        context = BaseApplication.getAppContext();
        if (!isDisabled()) {
            crashApi = CrashApi.createInstance(context, buildCustomInfo(), buildVersionInfo(), this, "http://crashlog.example:8012/upload", true, true, true);
            // isNewInstall deletes or creates marker files, so it runs once here, per construction
            // of the singleton.
            initProcess(isNewInstall());
        }
    }

    public static CrashReporter getInstance() {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    public void setForeground(boolean f) {
        foreground = f;
        if (!isDisabled()) {
            crashApi.setForeground(f);
        }
    }

    /**
     * Reports a new install when a "NewInstall" marker exists in the data directory, and deletes
     * that marker. It also reports one when "HasStarted" does not exist yet, and creates it. So
     * the first call after a fresh install returns true and later calls return false. If
     * createNewFile fails, the next start is counted as new again.
     */
    private static boolean isNewInstall() {
        boolean newinstall = false;
        String strpath = BaseApplication.getAppContext().getApplicationInfo().dataDir + "/NewInstall";
        File newInstallFile = new File(strpath);
        if (newInstallFile.exists()) {
            newInstallFile.delete();
            newinstall = true;
        }

        strpath = BaseApplication.getAppContext().getApplicationInfo().dataDir + "/HasStarted";
        File newStartFile = new File(strpath);
        if (!newStartFile.exists()) {
            newinstall = true;
            try {
                newStartFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return newinstall;
    }

    public void setNewInstall() {
        if (!isDisabled()) {
            crashApi.setNewInstall();
        }
    }

    public void onAppExit() {
        try {
            if (!isDisabled()) {
                crashApi.onExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerThread(String processName) {
        try {
            if (!isDisabled()) {
                crashApi.registerThread(17, processName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadLogs() {
        try {
            if (!isDisabled()) {
                crashApi.uploadCrashLogs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportStats(boolean resume) {
        try {
            if (!isDisabled()) {
                crashApi.reportCrashStats(resume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constant false, so every isDisabled guard in this class lets its SDK call through.
     */
    private boolean isDisabled() {
        return false;
    }

    private CustomInfo buildCustomInfo() {
        CustomInfo customInfo = new CustomInfo();
        customInfo.mCrashLogPrefix = "Tudoo";
        customInfo.mUnexpOnlyAnr = true;
        customInfo.mUploadUcebuCrashLog = false;
        customInfo.mCopyCrashLogToSdcard = false;
        customInfo.mZipLog = true;
        customInfo.mOverrideLibcMalloc = false;
        customInfo.mDebugCrashSDK = true;
        return customInfo;
    }

    private VersionInfo buildVersionInfo() {
        VersionInfo versionInfo = new VersionInfo();
        // The version is "1." followed by the "appver" value, for example appver "2.3" gives
        // "1.2.3".
        versionInfo.mVersion = "1." + AppConfig.getInstance().get("appver");
        versionInfo.mSubVersion = "release";
        versionInfo.mBuildSeq = "170810120748";
        return versionInfo;
    }

    @Override
    public void onLogGenerated(File absolutePath, String exception_info) {
        Logger.log("CrashDataManager", "onLogGenerated");
    }

    @Override
    public File onBeforeUploadLog(File file) {
        Logger.log("CrashDataManager", "onBeforeUploadLog=" + file.getAbsolutePath());
        return file;
    }

    @Override
    public void onCrashRestarting(boolean b) {
        Logger.log("CrashDataManager", " isJava: " + b);
    }

    @Override
    public boolean onAddCrashStats(String processName, int key, int value) {
        Logger.log("CrashDataManager", "onAddCrashStats, processName: " + processName + ", key: " + key + ", count: " + value);
        // Key and count are passed through unchanged, so Analytics receives the same numbers that
        // the SDK reported.
        Analytics.getInstance().log("crash_report", "pn", processName, "key", key, "count", value);
        return true;
    }

    @Override
    public String onGetCallbackInfo(String key) {
        Logger.log("CrashDataManager", "onGetCallbackInfo");
        return null;
    }

    /**
     * The main flag only decides whether setNewInstall is called. setMainProcess runs on every
     * call, and crashApi must already be created.
     */
    public void initProcess(boolean main) {


        crashApi.setMainProcess();

        if (main) {
            crashApi.setNewInstall();
        }

        crashApi.addHeaderInfo("imei", AppConfig.getConfig("imei"));
        crashApi.addHeaderInfo("country", AppConfig.getConfig("country"));
        crashApi.addHeaderInfo("appid", AppConfig.getConfig("appid"));
        crashApi.addHeaderInfo("isRoot", String.valueOf(AppUtils.isDeviceRooted()));
    }

    public void loadCrashSo() {
        if (!isDisabled()) {
            String sdCrashSoFilePath = getSoPath();
            Logger.log("CrashDataManager", sdCrashSoFilePath);


            // crashSoLoaded and thread registration happen only after System.load has succeeded.
            if (loadSo(sdCrashSoFilePath)) {
                crashApi.crashSoLoaded();
                registerThread(null);
            }
        }
    }

    public String getSoPath() {
        return NativeLibUtils.getLibDir(BaseApplication.getAppContext()) + File.separator + getSoFileName();
    }

    public String getSoFileName() {
        return "libcrash_1.9.1.0.so";
    }

    /**
     * Returns true only when the file exists and System.load does not throw. Catching Throwable
     * also covers UnsatisfiedLinkError. When the file is missing, a download may be queued, but
     * this still returns false; the load is retried from onSuccess.
     */
    private boolean loadSo(String sdCrashSoFilePath) {
        boolean fileExist = new File(sdCrashSoFilePath).exists();
        if (fileExist) {
            Logger.log("CrashDataManager", "loadBreakpadSo=" + fileExist);
            try {
                System.load(sdCrashSoFilePath);
                return true;
            } catch (Throwable throwable) {
                //直接对 Throwable 捕获
                throwable.printStackTrace();
            }
        } else if (downloadEnabled) {
            // download the library; it is loaded once the download succeeds
            DownloadTask task = new DownloadTask("http://files.example/downloadso/libcrashsdk.so", getSoPath(), this);
            // The task writes to getSoPath, the same path loadSo checks, so the loadCrashSo call
            // after success finds the file.
            DownloadManager.getInstance().enqueue(task);
        }
        return false;
    }

    @Override
    public void onSuccess(String response) {
        Logger.log("CrashDataManager", "response=" + response);
        loadCrashSo();
    }

    @Override
    public void onFailure(String errorString) {
        Logger.log("CrashDataManager", "" + errorString);
        // downloadEnabled is cleared before loadCrashSo, so this retry only attempts System.load
        // and never queues another download. DownloadManager has already re-run the task before
        // reporting a failure.
        downloadEnabled = false;
        if (NetworkUtils2.isAvailable()) {
            loadCrashSo();
        }
    }

    @Override
    public void onProgress(long total, long progress) {
        Logger.log("CrashDataManager", "total=" + total + "  progress=" + progress);
    }
}
