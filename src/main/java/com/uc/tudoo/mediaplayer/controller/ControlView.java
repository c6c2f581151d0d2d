package com.uc.tudoo.mediaplayer.controller;

import android.content.res.Configuration;
import android.view.View;

/**
 * An overlay of player controls (MiniController, FullscreenController, PlayerController) as
 * MediaPlayerCore drives it. PlayerViewFactory builds one by screen type. The default members are
 * those only some overlays have.
 */
public interface ControlView {

    View getView();

    void setMediaControl(MediaPlayerControl control);

    /**
     * Re-reads the player after binding or a change.
     */
    void refresh();

    void showInitState();

    void showPrepareState();

    void showPreparedState();

    void showIdleState();

    void showPlayingState();

    void showPauseState();

    void showSeekingState();

    void showCompleteState();

    void showNetworkError();

    void showStopped();

    void showNoNetworkState();

    void resetUi();

    void startBufferUpdate();

    void stopBufferUpdate();

    void showBufferPercent(int percent);

    void setTitle(String title);

    void setInfo(String info);

    void onConfigurationChanged(Configuration configuration);

    default boolean isScaled() {
        return false;
    }

    default boolean isSeekable() {
        return false;
    }

    default boolean isLocked() {
        return false;
    }

    default void resetPlayButton() {
    }

    default void detachControl() {
    }

    /**
     * Drops what the overlay registered (PlayerController's battery receiver).
     */
    default void release() {
    }

    /**
     * True when a guide was showing and this call hid it.
     */
    default boolean dismissGuide() {
        return false;
    }
}
