/*
 * Playback operations the controllers query and drive; MediaControllerBase treats positions and
 * durations as milliseconds for seeking, formatting and progress in thousandths.
 */
package com.uc.tudoo.mediaplayer.controller;

import android.view.View;

import com.uc.tudoo.mediaplayer.mode.VideoInfo;

import java.util.ArrayList;

public interface MediaPlayerControl {

    void setVideoLayout(int layout);
    boolean isPlaying();
    int getDuration();
    int getCurrentPosition();
    void seekTo(int pos);
    int getBufferPercentage();
    int getCoreType();
    void setRenderView(View view);
    int getCurrState();
    boolean isFullScreen();
    ArrayList<VideoInfo> getVideoList();
    int getQuality();
    int getVideoType();
    void setSpeed(int quality, float speed);
    void setBrightnessLevel(int brightness, int percentage);
    /**
     * Called by MediaControllerBase only after it has chosen a gesture, and paired with
     * onGestureEnd on release or cancel.
     */
    void onGestureBegin();
    void onGestureEnd();
}
