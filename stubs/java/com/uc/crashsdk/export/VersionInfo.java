// Stand-in for the maker's crash SDK version record (com.uc.crashsdk.export.VersionInfo): the app
// version written into each crash log.
package com.uc.crashsdk.export;

public class VersionInfo {

    public String mVersion;
    public String mSubVersion;
    public String mBuildSeq;
}
