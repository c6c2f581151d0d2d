/*
 * Loads a native library and, on Android releases below API 17, hands it the app's data directory,
 * a host, port, path and web address so that a native process can watch for the app being
 * uninstalled. The id of that process is saved in preferences, so the next call can kill the old
 * process before starting a new one. If no load attempt in the static block succeeds, loaded stays
 * false and observeUninstall does nothing.
 */
package com.mitalio.observer;

import android.os.Build;
import android.text.TextUtils;

import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.FileUtils;
import com.uc.tudoo.util.NativeLibUtils;
import com.uc.tudoo.util.PreferenceUtils;

import java.io.File;

public class UninstallSelf {

    /**
     * Set to true when any load attempt succeeds; observeUninstall checks it before making any
     * native call.
     */
    public static boolean loaded = false;
    static {
        try {
            System.loadLibrary("uninstall");
            loaded = true;
        } catch (Throwable t) {
            t.printStackTrace();
            // 系统加载失败时，尝试从应用的库目录加载
            String soDir = NativeLibUtils.getLibDir(BaseApplication.getAppContext()) + File.separator + "libuninstall.so";
            if (FileUtils.isFileExists(soDir)) {
                try {
                    System.load(soDir);
                    loaded = true;
                } catch (Throwable t1) {
                    t1.printStackTrace();
                }
            } else {
                // This runs only when the file is absent. The library is copied into the lib
                // directory first, and if the copy reports failure, loaded stays false.
                if (NativeLibUtils.copyNativeLibrary(BaseApplication.getAppContext(), "libuninstall.so")) {
                    try {
                        System.load(soDir);
                        loaded = true;
                    } catch (Throwable t1) {
                        t1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 监听卸载，并打开指定网页
     */
    public static void report(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The host and path are passed as empty strings with port 80, so in practice only the
            // web address is carried through to the native side.
            observeUninstall("", 80, "", url);
        }
    }

    public static void observeUninstall(String ip, int port, String url, String webUrl) {
        try {
            // Any other release, or a failed library load, makes the method return without doing
            // anything.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && loaded) {
                String cpuArchitecture = AppUtils.getCpuAbi();
                // An unknown ABI also ends the call early.
                if (TextUtils.isEmpty(cpuArchitecture)) {
                    return;
                }
                // 跳过 arm64 和 x86 设备
                if (cpuArchitecture.contains("arm64-v8") ||
                        cpuArchitecture.contains("x86")) {
                    return;
                }
                // 结束上次保存的监听进程
                int pid = PreferenceUtils.getInt("key_uninstall_pid", 0);
                // The default of 0 means nothing was saved, so the first run kills nothing.
                if (pid > 0) {
                    killPid(pid);
                }
                String dir = "data/data/" + BaseApplication.getAppContext().getPackageName();
                String path = ip;
                if (path == null) {
                    path = "";
                }
                if (path.startsWith("http://")) {
                    path = path.replaceFirst("http://", "");
                }

                if (!TextUtils.isEmpty(webUrl)) {
                    // openWeb(true) is called before init whenever a web address is given.
                    openWeb(true);
                }
                init(dir, path, port, url, webUrl, Build.VERSION.SDK_INT);
                // The id is read after init, so the next call's kill step targets the process just
                // started.
                PreferenceUtils.putInt("key_uninstall_pid", getPid());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static native String init(String dir, String path, int port, String url, String webUrl, int apiLevel);
    public static native int getPid();
    public static native int killPid(int pid);
    public static native void openWeb(boolean open);
}
