/*
 * Holds what concrete players share: the listener references, the context, and the last reported
 * duration and position. It also defines the teardown that every subclass inherits through
 * release. Subclasses fill duration and position from playback callbacks and fire the protected
 * listeners directly. getDuration and getPosition only return those cached values, which are 0
 * before anything is reported and again after release.
 */
package com.uc.tudoo.mediaplayer.iframe;

import android.content.Context;

public abstract class BasePlayer implements VideoPlayer {

    protected int duration = 0;
    protected int position = 0;

    protected VideoPlayer.ErrorListener errorListener;
    protected VideoPlayer.BufferingListener bufferingListener;
    protected VideoPlayer.EmptyListener eventListener;
    protected VideoPlayer.CompletionListener completionListener;
    protected VideoPlayer.PreparedListener preparedListener;
    protected VideoPlayer.PlayerStateListener stateListener;
    protected VideoPlayer.FullscreenListener fullscreenListener;
    protected VideoPlayer.ReleaseListener releaseListener;
    protected VideoPlayer.ProgressListener progressListener;
    protected VideoPlayer.OnPlaybackQualityListener qualityListener;

    protected Context context;

    public BasePlayer(Context context) {
        this.context = context;
    }

    public void setPreparedListener(VideoPlayer.PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setErrorListener(VideoPlayer.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setCompletionListener(VideoPlayer.CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setFullscreenListener(VideoPlayer.FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    public void setStateListener(VideoPlayer.PlayerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setQualityListener(VideoPlayer.OnPlaybackQualityListener qualityListener) {
        this.qualityListener = qualityListener;
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() {
        return position;
    }

    public void release() {
        // Listeners hear of the stop only if isPlaying() still reports true. Subclasses must
        // therefore call this before clearing their own playing state, as YTIFramePlayer does.
        if (stateListener != null && isPlaying()) {
            stateListener.onPlayingStateChanged(this, false, false);
        }

        this.duration = 0;
        position = 0;

        // The release listener is fired before clearListeners nulls it, so it is the last listener
        // to hear from this player.
        if (releaseListener != null) {
            releaseListener.onRelease();
        }

        clearListeners();

        this.context = null;
    }

    private void clearListeners() {
        errorListener = null;
        bufferingListener = null;
        eventListener = null;
        completionListener = null;
        preparedListener = null;
        stateListener = null;
        fullscreenListener = null;
        releaseListener = null;
        progressListener = null;
        qualityListener = null;
    }

    /**
     * Default for players without a custom view: reports that nothing was hidden.
     */
    public boolean hideCustomView() {
        return false;
    }
}
