/*
 * Defines the single playback contract that SystemPlayer and ApolloPlayer implement and that
 * PlayerFactory returns, so either engine can sit behind the same calls. The nested listener types
 * mirror MediaPlayer's callbacks but take a Player, so a listener works with whichever
 * implementation fired it. The buffering start and end codes are exposed as methods because their
 * values come from each implementation rather than from one shared constant.
 */
package com.uc.tudoo.mediaplayer.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public interface Player {

    public interface OnPreparedListener {
        void onPrepared(Player mp);
    }
    
    public interface OnCompletionListener {
        void onCompletion(Player mp);
    }
    
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(Player mp, int percent);
    }
    
    public interface OnErrorListener {
        /**
         * The return value means the error was handled; both implementations pass it back
         * unchanged to the underlying player.
         */
        boolean onError(Player mp, int what, int extra);
    }

    public interface OnInfoListener {
        /**
         * The what value can be matched against getBufferingStartCode and getBufferingEndCode to
         * detect buffering.
         */
        boolean onInfo(Player mp, int what, int extra);
    }
    
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(Player mp, int width, int height);
    }
    
    public interface OnSeekCompleteListener {
        void onSeekComplete(Player mp);
    }
    
    public void reset();
    
    /**
     * Declared to throw IOException; SystemPlayer lets the platform's exception through, while
     * ApolloPlayer's version declares none.
     */
    public void setDataSource(String path) throws IOException;
    
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;
    
    public int getCurrentPosition();
    
    public int getDuration();
    
    public boolean isPlaying();
    
    public void seekTo(int msec);
    
    public void start();
    
    public void pause();
    
    public void release();
    
    public void setScreenOnWhilePlaying(boolean screenOn);
    
    public void setDisplay(SurfaceHolder sh);
    
    public void prepareAsync();
    
    public int getVideoWidth();
    
    public int getVideoHeight();
    
    public void setOnPreparedListener(OnPreparedListener listener);
    
    public void setOnCompletionListener(OnCompletionListener listener);
    
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    
    public void setOnErrorListener(OnErrorListener listener);

    public void setOnInfoListener(OnInfoListener listener);
    
    public void setAudioStreamType(int streamtype);
    
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    
    /**
     * Both implementations return 0 when they hold no underlying player, so 0 means "no player"
     * rather than a real code.
     */
    public int getBufferingStartCode();

    public int getBufferingEndCode();
    
    public void setPlaybackSpeed(int speed);
    
    public void setLooping(boolean looping);
    
    public float getPlaybackRate();
    
    public void releaseSurface();
    /**
     * set Subtitle file path 
     * @param path Subtitle file path
     */
    public void setSubtitlePath(String path);

    public void setFrameTimeout(long timeout);
    
    public Bitmap getCurrentFrame();
}
