/*
 * Holds the embed parameters that YTIFramePlayer substitutes into its page template, and maps page
 * error reports to numeric error codes. Every option has only a getter and is set only by its
 * initializer, so the values shown are the ones always used.
 */
package com.uc.tudoo.mediaplayer.iframe;

import android.content.Context;

import com.uc.tudoo.mediaplayer.util.NetworkUtil;

public class PlayerOptions {
    private int autoPlay = 1;
    private int autoHide = 1;
    private int rel = 0;
    private int showInfo = 0;
    private int enableJsApi = 1;
    private int disableKb = 1;
    private int controls = 2;
    private String ccLangPref = "en";
    private String origin = "http://www.youtube.com";
    private int fullscreen = 1;

    public String getOrigin() {
        return origin;
    }

    public int getAutoPlay() {
        return autoPlay;
    }

    public int getAutoHide() {
        return autoHide;
    }

    public int getRel() {
        return rel;
    }

    public int getShowInfo() {
        return showInfo;
    }

    public int getEnableJsApi() {
        return enableJsApi;
    }

    public int getDisableKb() {
        return disableKb;
    }

    public String getCcLangPref() {
        return ccLangPref;
    }

    public int getControls() {
        return controls;
    }

    public int getFullscreen() {
        return fullscreen;
    }

    // Maps a player error type and its extra data to an error code
    public static int classifyError(Context context, int what, Object extra) {
        // Traced: what 1002 with extra "5" gives 8. "101" or "150" keeps 10. Any other extra,
        // including a non-String value such as an Integer, falls to the network check and gives 2
        // when connected, else 5. Any other what gives 2.
        int err = 10;
        if (what == 1002) {
             if ("2".equals(extra)) {
                err = 7;
            } else if ("5".equals(extra)) {
                err = 8;
            } else if ("100".equals(extra)) {
                err = 9;
            } else if (!"101".equals(extra) && !"150".equals(extra)) {
                err = NetworkUtil.isNetworkAvailable(context) ? 2 : 5;
            }
        } else {
            err = 2;
        }

        return err;
    }
}
