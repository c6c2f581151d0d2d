/*
 * Turns the launch intent into the media's URL, title and source type, and keeps the statistics
 * for one playback session by listening to PlayerScreen's callbacks. Positions read back through
 * TimeSource add up play time across seeks, exit and completion. Wall-clock times measure
 * buffering, split into automatic and seek-triggered kinds. Results go to PlaybackStats, and an
 * error or completion closes the hosting activity. onCreate has to run first, because before it
 * the stats object is null and every stats report is skipped.
 */
package com.uc.tudoo.mediaplayer.activity.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.uc.tudoo.R;
import com.uc.tudoo.mediaplayer.activity.a.TimeSource;
import com.uc.tudoo.mediaplayer.activity.b.a.PlaybackStats;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.util.MediaFileUtil;
import com.uc.tudoo.mediaplayer.util.ToastUtil;

public class PlaybackHandler implements PlaybackListener {
    private static final String logTag = PlaybackHandler.class.getSimpleName();

    private Context context;
    private TimeSource timeSource;

    /**
     * These stay null unless the intent's videoType is 6, since only that branch of onCreate fills
     * videoUrl, title and sourceType.
     */
    private String videoUrl;
    private String title;
    /**
     * Set only through setSeekPosition, which PlayerScreen calls from onStop with the position it
     * stopped at; 0 means start from the beginning.
     */
    private int seekPosition;
    private String sourceType;
    private int videoType = 0;

    private PlaybackStats stats;
    /**
     * Sum of the position spans played, in TimeSource's units; onPrepared resets it to 0.
     */
    private long playTime;
    private long autoBufferTime;
    private long autoBufferCount;
    private long manualBufferTime;
    private long manualBufferCount;
    private long bufferStartTime;
    /**
     * Marks where the current uninterrupted span began. Each seek, exit or completion adds the
     * distance from here to the current position to playTime, and a seek then moves it.
     */
    private long lastPosition;
    /**
     * Target of the latest seek, or -1 when no seek awaits the end of buffering; onBufferingStart
     * compares the position against it.
     */
    private long pendingSeek = -1;
    /**
     * 1 while the running buffering episode counts as seek-triggered, 0 otherwise; onBufferingEnd
     * reads it to pick the total.
     */
    private int isManualBuffering = 0;

    public PlaybackHandler(Context context, TimeSource timeSource) {
        this.context = context;
        this.timeSource = timeSource;
    }

    public PlaybackListener getPlaybackListener() {
        return this;
    }

    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebug(logTag, "onCreate");

        // The context is cast to Activity here and in every finish call, so it has to be one.
        Intent intent = ((Activity) context).getIntent();
        // A missing extra gives 0. PlaybackStats logs only for type 6, and only type 6 sets a URL
        // below.
        videoType = intent.getIntExtra("videoType", 0);
        stats = new PlaybackStats(videoType);

        if (videoType == 6) {
            Uri videoUri = intent.getData();
            // Without a data URI there is nothing to play, so the user gets a message and the
            // activity closes; the stats then keep a null URL.
            if (videoUri == null) {
                ToastUtil.showLongMessageRes(context, R.string.player_play_error);
                if (context != null) {
                    ((Activity) context).finish();
                }
            } else {
                String temp = videoUri.toString();
                try {
                    // Decodes percent escapes so local paths match the file names; a plus sign
                    // stays a plus sign. If decoding throws, the raw string is kept.
                    videoUrl = Uri.decode(temp); // 本地文件需要解码
                } catch (Exception e) {
                    videoUrl = temp;
                }

                sourceType = "external";
                title = intent.getStringExtra("displayName");
                // Fallback order when displayName is empty: the file name for file or scheme-less
                // URIs, else the URI's last path segment, else the decoded URL. For a content URI
                // whose path ends in /clip.mp4, the title becomes clip.mp4.
                if (TextUtils.isEmpty(title)) {
                    if ((videoUri.getScheme() == null) || (videoUri.getScheme().equals("file"))) {
                        title = MediaFileUtil.getFileName(videoUri.toString());
                    } else {
                        title = videoUri.getLastPathSegment();
                    }
                    if (TextUtils.isEmpty(title)) {
                        title = videoUrl;
                    }
                }
                // A file name taken from the raw URI string can still hold percent escapes, so the
                // title is decoded here; if decoding fails, the title stays as it was.
                try {
                    title = Uri.decode(title); // 本地文件需要URLDecoder
                } catch (Exception e) {
                }

                stats.setUrl(videoUrl);
            }
        }
    }

    @Override
    public void onExit(int reason) {
        // 添加log打点
        if (stats != null && timeSource != null) {
            long curTimeMS = timeSource.getCurrentTime();
            // Closes the last span at the exit position. That position is passed as both the seek
            // position and the end time, and reason becomes the end type.
            playTime += Math.abs(curTimeMS - lastPosition);
            stats.end(curTimeMS, curTimeMS, reason, playTime, autoBufferTime, autoBufferCount, manualBufferTime, manualBufferCount);
        }
    }

    @Override
    public void onPrepared() {
        // 添加log打点
        if (stats != null) {
            // Reports success once preparation finishes, timed from the last stats.start.
            stats.succeed(0);
        }

        // Once onStop has saved a position, play counts from that position; otherwise it counts
        // from wherever the player reports it is now.
        if (seekPosition != 0) {
            lastPosition = seekPosition;
        } else {
            if (timeSource != null) {
                lastPosition = timeSource.getCurrentTime();
            }
        }
        // Play time counts from preparation onward, and anything summed before it is dropped.
        playTime = 0;
    }

    @Override
    public boolean onError(int what, int extra) {
        // 添加log打点
        if (stats != null) {
            String errorinfo = "what=" + what + ",extra=" + extra;
            stats.fail(errorinfo);
            // Dropping stats turns every later report into a no-op, and a repeat error then
            // returns false, so the message and the finish happen only once.
            stats = null;

            ToastUtil.showLongMessageRes(context, R.string.player_video_cant_play);
            if (context != null) {
                ((Activity) context).finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCompletion(long time) {
        // 添加log打点
        if (stats != null) {
            long curTimeMS = timeSource.getCurrentTime();
            playTime += Math.abs(curTimeMS - lastPosition);
            // End type 3 marks completion; time is the value PlayerScreen passes, which is 0.
            stats.end(time, curTimeMS, 3, playTime, autoBufferTime, autoBufferCount, manualBufferTime, manualBufferCount);
        }

        // The activity closes on completion even when an error has already dropped the stats.
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onVideoPlay() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onSeekTo(int mesc, boolean status, boolean complete) {
        // 添加log打点
        pendingSeek = mesc;
        // A seek ends the current span. With lastPosition 0, current position 30000 and a seek to
        // 90000 with complete false, playTime gains 30000 and the next span starts at 90000. When
        // complete is true, no span is added and only lastPosition moves.
        if (timeSource != null && !complete) {
            long curMsec = timeSource.getCurrentTime();
            playTime += Math.abs(curMsec - lastPosition);
        }
        lastPosition = mesc;
    }

    public String getUrl() {
        return videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public int getDurationMs() {
        // No duration is known; -1 means unknown, so no seek position matches it in initPlayer's
        // check.
        return -1;
    }

    public String getSourceType() {
        return sourceType;
    }

    @Override
    public void setPlayerKind(int kind) {
        // 添加log打点
        if (stats != null) {
            stats.setPlayerKind(kind);
        }
    }

    public int getVideoType() {
        return videoType;
    }

    @Override
    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    @Override
    public void onPlayerRestart() {
        // 添加log打点
        if (stats != null) {
            // A restart opens a new stats session with a fresh clock and logs a start event, the
            // same as the first start.
            stats.start();
        }
    }

    @Override
    public void onPlayerStart() {
        // 添加log打点
        if (stats != null) {
            stats.start();
        }
    }

    @Override
    public void onBufferingStart() {
        // 缓存开始打点,获取开始缓存的系统时间
        bufferStartTime = System.currentTimeMillis();

        // 缓存开始打点,记录缓存类型和手动缓存次数
        if (timeSource != null) {
            long msecCurrent = timeSource.getCurrentTime();
            // Buffering counts as seek-triggered only when a seek is pending and the position is
            // within 5000 of its target. With a target of 60000, position 62000 is seek-triggered,
            // but position 70000, or no pending seek, counts as automatic.
            if ( pendingSeek == -1 || (msecCurrent < pendingSeek - 5000 || msecCurrent > pendingSeek + 5000)) {
                // 自动缓存
                autoBufferCount ++;
                isManualBuffering = 0;

                LogUtil.logWarning(logTag, "onMediaInfoBufferingStart num_auto = " + autoBufferCount);
            }
            else {
                // 手动缓存
                manualBufferCount ++;
                isManualBuffering = 1;

                LogUtil.logWarning(logTag, "onMediaInfoBufferingStart num_manu = " + manualBufferCount);
            }
        }
    }

    @Override
    public void onBufferingEnd() {
        // 获取现在的系统时间和开始打点的时间差，保存在对应缓存状态类型里
        long msecDiff = System.currentTimeMillis() - bufferStartTime;
        // The wall-clock time elapsed goes to whichever kind onBufferingStart chose.
        if (isManualBuffering == 0) {
            autoBufferTime += msecDiff;

            LogUtil.logWarning(logTag, "onMediaInfoBufferingEnd tm_auto = " + autoBufferTime);
        }
        else {
            manualBufferTime += msecDiff;

            LogUtil.logWarning(logTag, "onMediaInfoBufferingEnd tm_manu = " + manualBufferTime);
        }

        // Clearing the pending seek makes later buffering count as automatic until the next seek.
        pendingSeek = -1;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("msec", seekPosition);
    }
}
