package com.uc.tudoo.mediaplayer.core;

import android.view.View;

import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.player.Player;

import java.util.ArrayList;

/**
 * What MediaPlayerCore tells its owner and asks of it. The full-screen activity (PlayerScreen) and
 * the inline controller (DefaultPlayerController) both implement it.
 */
public interface MediaPlayerCallback {

    /**
     * A click on one of the overlay's views, after the core has handled play and pause itself.
     */
    void onClick(View view);

    /**
     * Switches between the embedded and the full-screen overlay; the core itself never asks for it.
     */
    void toggleScreenMode();

    void onPrepared(Player player);

    void onCompletion(Player player);

    void onSeekComplete(Player player);

    boolean onError(Player player, int what, int extra);

    /**
     * firstSeek is true for a seek made before the video is prepared, so nothing played before it.
     */
    void onSeekTo(int msec, boolean playing, boolean firstSeek);

    /**
     * Engine info codes, and the core's own events: 4353 means the overlay could not be built.
     */
    void onPlayerEvent(int what, int extra);

    void onBufferingStart();

    void onBufferingEnd();

    void onVideoPlay();

    void onVideoPause();

    boolean isSeekable();

    /**
     * -1 when unknown.
     */
    int getVideoType();

    /**
     * A position in ms to start from; 0 or less starts at the beginning.
     */
    int getStartPosition();

    ArrayList<VideoInfo> getPlaylist();

    int getPlayIndex();

    String getSubtitleUrl();
}
