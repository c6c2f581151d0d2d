/*
 * Ties the player screen and the playback statistics together, and forwards the host activity's
 * lifecycle, key, phone and broadcast events to them. The constructor wires the parts in a loop.
 * PlayerScreen reads media details back through this class's MediaInfo methods, and
 * PlaybackHandler reads the position back through getCurrentTime. The handler also receives the
 * screen's playback callbacks as its listener. Each getter returns the handler's or screen's
 * value, or null or -1 when that part is absent. The screen's event methods do nothing to playback
 * until onCreate has built the player core.
 */
package com.uc.tudoo.mediaplayer.activity.a;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.uc.tudoo.mediaplayer.activity.b.PlaybackHandler;
import com.uc.tudoo.mediaplayer.activity.c.PlayerScreen;
import com.uc.tudoo.mediaplayer.util.LogUtil;

public class VideoController implements TimeSource, MediaInfo {
    private static final String logTag = VideoController.class.getSimpleName();

    private Context context;

    private PlayerScreen playerScreen;
    private PlaybackHandler playbackHandler;

    public VideoController(Context context) {
        LogUtil.logDebug(logTag, "VideoController");
        this.context = context;

        // Both parts get this object rather than each other; the screen's getUrl and getTitle
        // calls reach the handler, and the handler's getCurrentTime calls reach the screen.
        this.playerScreen = new PlayerScreen(context, this);
        this.playbackHandler = new PlaybackHandler(context, this);
        // Without this link the screen's callbacks reach no listener, and no start, seek,
        // buffering or exit statistics are recorded.
        this.playerScreen.setPlaybackListener(playbackHandler.getPlaybackListener());
    }

    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebug(logTag, "onCreate");
        // The handler must read the launch intent first. The screen's onCreate starts playback
        // with getUrl and getTitle, and then calls onPlayerStart on the stats object. If the two
        // calls were swapped, the URL and title would still be null and the stats object would not
        // exist yet.
        playbackHandler.onCreate(savedInstanceState);
        playerScreen.onCreate(savedInstanceState);
    }

    public void onBackPressed() {
        if (playerScreen != null) {
            playerScreen.onBackPressed();
        }
    }

    public void onResume() {
        LogUtil.logDebug(logTag, "onResume->");
        if (playerScreen != null) {
            playerScreen.onResume();
        }
    }

    public void onStart() {
        LogUtil.logDebug(logTag, "onStart->");
    }

    public void onRestart() {
        LogUtil.logDebug(logTag, "onRestart->");
        if (playerScreen != null) {
            playerScreen.onRestart();
        }
    }

    public void onPause() {
        LogUtil.logDebug(logTag, "onPause->");
        if (playerScreen != null) {
            playerScreen.onPause();
        }
    }

    public void onStop() {
        LogUtil.logDebug(logTag, "onStop->");
        if (playerScreen != null) {
            playerScreen.onStop();
        }
    }

    public void onDestroy() {
        LogUtil.logDebug(logTag, "onDestroy");
        if (playerScreen != null) {
            playerScreen.onDestroy();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The screen's result is ignored and false is returned for every key, so no key is
        // reported as consumed here.
        if (playerScreen != null) {
            playerScreen.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public String getUrl() {
        return playbackHandler != null ? playbackHandler.getUrl() : null;
    }

    @Override
    public String getTitle() {
        return playbackHandler != null ? playbackHandler.getTitle() : null;
    }

    @Override
    public int getSeekPosition() {
        // -1 means no saved position; PlayerScreen.initPlayer skips the seek for both -1 and 0.
        return playbackHandler != null ? playbackHandler.getSeekPosition() : -1;
    }

    @Override
    public int getDurationMs() {
        // PlaybackHandler.getDurationMs always returns -1, so the result is -1 in both branches.
        return playbackHandler != null ? playbackHandler.getDurationMs() : -1;
    }

    public void onPhoneStateChanged(int state, String incomingNumber) {
        LogUtil.logDebug(logTag, "onPhoneStateChanged->");
        if (playerScreen != null) {
            playerScreen.onPhoneStateChanged(state, incomingNumber);
        }
    }

    public void onBroadcastReceive(Context context, Intent intent) {
        if (playerScreen != null) {
            playerScreen.onBroadcastReceive(context, intent);
        }
    }

    @Override
    public long getCurrentTime() {
        // Feeds PlaybackHandler's play-time and buffering arithmetic; the result is -1 until the
        // player core exists.
        return playerScreen != null ? playerScreen.getCurrentPosition() : -1;
    }

    @Override
    public String getSourceType() {
        return playbackHandler != null ? playbackHandler.getSourceType() : null;
    }

    @Override
    public int getVideoType() {
        return playbackHandler != null ? playbackHandler.getVideoType() : -1;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (playerScreen != null) {
            playerScreen.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Only the handler's seek position is saved, under the key msec.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (playbackHandler != null) {
            playbackHandler.onSaveInstanceState(outState);
        }
    }
}
