/*
 * Reports a playback session's start, successful preparation, failure and end as analytics events.
 * It does so only for video type 6, where every event goes to player_external with the URL and
 * player name. start opens a session and records its wall-clock start. end and fail close the
 * session and report how long it lasted; both check and clear the started flag, so at most one of
 * them reports per start. succeed does not check the flag. setPlayerKind and setUrl set what the
 * events carry, so they must come before the events that should include them.
 */
package com.uc.tudoo.mediaplayer.activity.b.a;

import com.uc.tudoo.common.Analytics;

public class PlaybackStats {
    // 视频文件类别
    private int videoType = 0;
    // 内核类型
    private int playerKind = 0;
    // 内核名称，影响到ANALYTICS
    private String playerName = ANALYTICS_NATIVE_SYSTEM;

    private String url;
    /**
     * This stays 0 until start runs; end, fail and succeed report a duration of 0 in that case.
     */
    private long startTime;
    private boolean started = false;

    private static final String ANALYTICS_NATIVE_APOLLO = "native_apollo";
    private static final String ANALYTICS_NATIVE_SYSTEM = "native_system";

    public PlaybackStats(int videoType) {
        this.videoType = videoType;
    }

    public void start() {
        started = true;
        startTime = System.currentTimeMillis();
        // Other video types still open a session but log nothing.
        switch (videoType) {
            case 6: {
                Analytics.getInstance().log(
                        "player_external",
                        "action",
                        "start",
                        "url",
                        url,
                        "player",
                        playerName
                );
                break;
            }
            default:
                break;
        }
    }

    public void end(long seekPosition, long endtime, int endType, long playTime,
                    long autoBufferTime, long autoBufferCount, long manualBufferTime, long manualBufferCount) {
        // A second end, or an end after fail, finds started false and reports nothing.
        if (started) {
            started = false;
            long duration = 0;
            if (startTime != 0) {
                duration = System.currentTimeMillis() - startTime;
            }

            switch (videoType) {
                case 6:
                    // The event carries the wall-clock session duration, endType as end_type,
                    // endtime as end_tm and playTime as pl_tm.
                    Analytics.getInstance().log("player_external", "action", "end",
                            "url", url, "duration", Long.valueOf(duration),
                            "player", playerName, "end_type", Integer.valueOf(endType), "end_tm", Long.valueOf(endtime),
                            "pl_tm", Long.valueOf(playTime));
                    break;
                default:
                    break;
            }
        }
    }

    public void fail(String errorinfo) {
        if (started) {
            started = false;
            long duration = 0;
            if (startTime != 0) {
                duration = System.currentTimeMillis() - startTime;
            }
            switch (videoType) {
                case 6:
                    Analytics.getInstance().log("player_external", "action",
                            "fail", "url", url,
                            "errorinfo", errorinfo,
                            "duration", Long.valueOf(duration),
                            "player", playerName
                    );
                    break;
                default:
                    break;
            }
        }
    }

    public void succeed(long time) {
        // p_t2 is the wall-clock time since the last start; for example, a start at 1000 and a
        // succeed at 3500 gives 2500. It is reported even when no session is open.
        long duration = 0;
        if (startTime != 0) {
            duration = System.currentTimeMillis() - startTime;
        }

        switch (videoType) {
            case 6:
                Analytics.getInstance().log("player_external", "action",
                        "succ", "url", url,
                        "player", playerName,
                        "p_t2", Long.valueOf(duration));
                break;
            default:
                break;
        }
    }

    public void setPlayerKind(int playerKind) {
        this.playerKind = playerKind;
        // Only kind 2 changes the logged name, and nothing changes it back; other kinds are just
        // stored.
        if (playerKind == 2) {
            playerName = ANALYTICS_NATIVE_APOLLO;
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
