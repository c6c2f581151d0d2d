/*
 * Reports analytics events for one video playback, each carrying the scene, tab, referer, video
 * and item ids and a player-type label. The constructor fixes the page context, and setPlayInfo
 * fills in the video and the player type. start stamps the time that reportPrepared and reportLoad
 * measure from. reportLoad and reportEnd each log at most once per instance, and a load with
 * nonzero info also stops the end event; reportError logs on every call.
 */
package com.uc.tudoo.mediaplayer.stats;

import android.content.Context;

import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.util.NetworkUtil;

public class PlaybackStats {
    private static final String TAG = PlaybackStats.class.getSimpleName();
    private String scene;
    private String videoId;
    private long tabId;
    private String tabName;
    private String referer;
    private String itemId;
    /**
     * Stays empty until setPlayInfo maps a known source, and unknown sources set it back to empty.
     */
    private String playerType = "";
    /**
     * Zero until start runs; the timing reports then send 0 rather than a time since the epoch.
     */
    private long startTime;
    private long prepareTime = 0;
    private long loadTime = 0;
    private boolean loaded = false;
    /**
     * Set by reportEnd or by a reportLoad with nonzero info; nothing here clears it.
     */
    private boolean ended = false;

    public PlaybackStats(String scene, long tabId, String tabName, String referer) {
        this.scene = scene;
        this.tabId = tabId;
        this.tabName = tabName;
        this.referer = referer;
    }

    public void setPlayInfo(String vid, int videoSource, int playerCore, String cid) {
        videoId = vid;
        itemId = cid;

        // 200: 网页播放器
        if (200 == videoSource) {
            // Under source 200, only core 1 gets webview_u3, and any other core value falls back
            // to webview_sys.
            if (playerCore == 1) {
                playerType = "webview_u3";
            } else {
                playerType = "webview_sys";
            }
        } else if (100 == videoSource) {
            // 100: 内置播放器
            if (playerCore == 0) {
                playerType = "native_system";
            } else if (playerCore == 2) {
                playerType = "native_apollo";
            } else {
                playerType = "native";
            }
        } else {
            playerType = "";
        }
    }

    public void start() {
        startTime = System.currentTimeMillis();

        Analytics.getInstance()
                .log("video_start", "scene", scene, "video_id", videoId,
                        "tab_id", tabId, "tab_name", tabName, "referer", referer,
                        "player", playerType, "item_id", itemId);
    }

    public void reportPrepared(long duration) {
        // For example, start at 1000 ms and prepared at 1800 ms give p_t1 = 800.
        prepareTime = startTime != 0 ? (System.currentTimeMillis() - startTime) : 0;

        Analytics.getInstance()
                .log("video_prepared", "scene", scene, "video_id", videoId,
                        "tab_id", tabId, "tab_name", tabName, "referer", referer,
                        "player", playerType, "duration", duration,
                        "p_t1", prepareTime, "item_id", itemId);
        LogUtil.logInfo(TAG, "playPrepared Buffer p_t1 = " + prepareTime);
    }

    public void reportLoad(int info, long duration, int mainErrorCode, Object subErrorCode) {
        if (!loaded) {
            loaded = true;
            // Nonzero info marks the playback as ended, so a later reportEnd logs nothing.
            if (info != 0) {
                ended = true;
            }

            // Measured from the same start as p_t1, so p_t2 covers that span and more when the
            // load comes after preparation; the p_t1 sent here is 0 if reportPrepared never ran.
            loadTime = startTime != 0 ? (System.currentTimeMillis() - startTime) : 0;

            Analytics.getInstance()
                    .log("video_load", "scene", scene, "video_id", videoId,
                            "tab_id", tabId, "tab_name", tabName, "referer", referer,
                            "player", playerType, "result", info, "duration", duration,
                            "p_t1", prepareTime, "p_t2", loadTime, "what", mainErrorCode,
                            "extra", subErrorCode, "item_id", itemId);

        }
    }

    public void reportEnd(Context context, int endType, long duration, long endTime, long autoLoadTime, long autoLoadCount,
                          long manualLoadTime, long manualLoadCount, long playedTime) {
        if (!ended) {
            ended = true;
            // 无网络时结束类型由2改为4
            if (endType == 2) {
                // Failing either check is enough to change the type.
                if (!NetworkUtil.hasActiveNetwork() || !NetworkUtil.isNetworkAvailable(context)) {
                    endType = 4;
                }
            }

            LogUtil.logInfo(TAG, "playEnd Buffer endType = " + endType + " playedTime = " + playedTime);
            Analytics.getInstance()
                    .log("video_end", "scene", scene, "video_id", videoId,
                            "tab_id", tabId, "tab_name", tabName, "referer", referer,
                            "player", playerType, "item_id", itemId, "end_type", endType,
                            "end_tm", endTime, "duration", duration,
                            "pl_tm", playedTime,
                            "ltm_auto", autoLoadTime,
                            "lnum_auto", autoLoadCount,
                            "ltm_manu", manualLoadTime,
                            "lnum_manu", manualLoadCount);
        }
    }

    /**
     * Not guarded by loaded or ended, so each call sends an event.
     */
    public void reportError(int mainErrorCode, Object subErrorCode) {
        Analytics.getInstance()
                .log("video_err", "scene", scene, "video_id", videoId,
                        "tab_id", tabId, "tab_name", tabName, "referer", referer,
                        "player", playerType, "what", mainErrorCode, "extra", subErrorCode,
                        "item_id", itemId);
    }
}
