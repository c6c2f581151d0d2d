// Stand-in for the maker's crash SDK options (com.uc.crashsdk.export.CustomInfo): the settings the
// app hands to CrashApi.createInstance.
package com.uc.crashsdk.export;

public class CustomInfo {

    public String mCrashLogPrefix;
    public boolean mUnexpOnlyAnr;
    public boolean mUploadUcebuCrashLog;
    public boolean mCopyCrashLogToSdcard;
    public boolean mZipLog;
    public boolean mOverrideLibcMalloc;
    public boolean mDebugCrashSDK;
}
