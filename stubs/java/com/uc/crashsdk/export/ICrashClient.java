// Stand-in for the maker's crash SDK callback (com.uc.crashsdk.export.ICrashClient): the app's hooks
// that CrashApi calls when it writes a log, hands logs to upload and reports crash counts.
package com.uc.crashsdk.export;

import java.io.File;

public interface ICrashClient {

    void onLogGenerated(File file, String type);

    File onBeforeUploadLog(File file);

    void onCrashRestarting(boolean isJava);

    boolean onAddCrashStats(String processName, int key, int count);

    String onGetCallbackInfo(String key);
}
