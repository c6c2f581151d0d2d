/*
 * Events a PlayerController2 sends to its owner about playback, buffering, errors and orientation,
 * plus a query for the VideoInfo used when logging fullscreen entry.
 */
package com.uc.tudoo.mediaplayer.player2;

import com.uc.tudoo.mediaplayer.mode.VideoInfo;

public interface PlayerCallback {
    void onPlayingChanged(int state, boolean isPlaying, boolean isBuffering);

    void onDestroyUi();

    void onReset();

    void onPlayStarted();

    void onBufferingStart();

    void onPauseUi();

    void onPlaybackDone();

    void onPrepared();

    boolean onError(int what, Object extra);

    void hideLoading();

    void onOrientationChanged(int screenMode);

    VideoInfo getVideoInfo();
}
