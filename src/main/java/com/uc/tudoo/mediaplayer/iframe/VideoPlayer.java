/*
 * Defines the playback contract the iframe players share: a playing-state query, the state enum,
 * and one callback interface per kind of event, which BasePlayer stores and subclasses invoke.
 */
package com.uc.tudoo.mediaplayer.iframe;

import android.view.View;

public interface VideoPlayer {

    enum PlayerState {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, NONE
    }

    boolean isPlaying();

    interface ErrorListener {
        /**
         * YTIFramePlayer reports page errors with type 1002 and the page's error text as data.
         */
        boolean onError(VideoPlayer player, int type, Object data);
    }

    interface BufferingListener {
        /**
         * The iframe player has no buffered amount and always passes -1.
         */
        void onBuffering(VideoPlayer player, int percentage);
    }

    interface ProgressListener {
        void onProgress(VideoPlayer player, int position);
    }

    interface EmptyListener {
    }

    interface CompletionListener {
        void onCompletion(VideoPlayer player);
    }

    interface PreparedListener {
        boolean onPrepared(VideoPlayer player);
    }

    interface FullscreenListener {
        void onShowFullscreen(View view);

        void onHideFullscreen();
    }

    interface PlayerStateListener {
        void onStart(VideoPlayer player);

        void onPlaying(VideoPlayer player);

        void onPause(VideoPlayer player);

        void onPlayingStateChanged(VideoPlayer player, boolean isPlaying, boolean isBuffering);
    }

    interface OnPlaybackQualityListener {
        public void onPlaybackQualityChanged(String quality);
    }

    interface ReleaseListener {
        void onRelease();
    }
}
