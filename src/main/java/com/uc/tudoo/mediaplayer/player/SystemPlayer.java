/*
 * Adapts the platform android.media.MediaPlayer to the Player interface, matching ApolloPlayer
 * method for method. Every call forwards to one MediaPlayer made in the no-arg constructor. Every
 * listener is wrapped so its callbacks report this SystemPlayer instead of the platform object.
 * Unlike ApolloPlayer, the data-source setters let the platform's IOException propagate, and the
 * buffering codes are the platform's MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END
 * constants.
 */
package com.uc.tudoo.mediaplayer.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class SystemPlayer implements Player {

    
    /**
     * The only state, set once in the no-arg constructor, to which the Context constructor
     * delegates; every method checks it, and the getters return 0 or false when it is null.
     */
    private MediaPlayer mediaPlayer;
    
    public SystemPlayer(){
        mediaPlayer = new MediaPlayer();
    }
    
    public SystemPlayer(Context context) {
        this();
    }
    
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }
    
    /**
     * An IOException from the platform call is not caught here and reaches the caller, as it does
     * in the Uri overload below.
     */
    public void setDataSource(String path) throws IOException {    
        if (mediaPlayer != null) {
            mediaPlayer.setDataSource(path);
        }
    }
    
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        if (mediaPlayer != null) {
            mediaPlayer.setDataSource(context, uri, headers);
        }
    }
    
    public int getCurrentPosition() {  
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;   
    }
    
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;   
    }
    
    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;   
    }
    
    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }
    
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
    
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }
    
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
    
    public void setScreenOnWhilePlaying(boolean screenOn) {    
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }
    
    public void setDisplay(SurfaceHolder sh) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(sh);
        }
    }
    
    /**
     * Preparation is asynchronous; the wrapped OnPreparedListener is how a caller learns that the
     * platform player is ready for start.
     */
    public void prepareAsync() {    
        if (mediaPlayer != null) {
            mediaPlayer.prepareAsync();
        }
    }
    
    public int getVideoWidth() {
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;   
    }
    
    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;   
    }
    
    public void setOnPreparedListener(final OnPreparedListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    // Passes SystemPlayer.this, so the listener receives the Player it registered
                    // with rather than the platform MediaPlayer; the other listener adapters do
                    // the same.
                    listener.onPrepared(SystemPlayer.this);                
                }
            });
        }
    }
    
    public void setOnCompletionListener(final OnCompletionListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    listener.onCompletion(SystemPlayer.this);             
                }
            });
        }
    }
    
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    listener.onBufferingUpdate(SystemPlayer.this, percent);               
                }
            });
        }
    }
    
    public void setOnErrorListener(final OnErrorListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The listener's boolean goes back to the platform; with
                    // android.media.MediaPlayer, a false return means the completion listener is
                    // called as well.
                    return listener.onError(SystemPlayer.this, what, extra);
                }
            });
        }
    }
    
    public void setOnInfoListener(final OnInfoListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return listener.onInfo(SystemPlayer.this, what, extra);
                }
            });
        }
    }
    
    public void setAudioStreamType(int streamtype) {
        if (mediaPlayer != null) {       
            // The platform requires the stream type to be set before prepare or prepareAsync for
            // it to take effect.
            mediaPlayer.setAudioStreamType(streamtype);
        }
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // Checked when the event fires, so a null listener is tolerated here and in
                    // the seek adapter, and the event is then dropped.
                    if (listener != null) {
                        listener.onVideoSizeChanged(SystemPlayer.this, width, height);
                    }
                }
                
            });
        }
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                public void onSeekComplete(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onSeekComplete(SystemPlayer.this);
                    }
                }
            });
        }
    }
    
    public int getBufferingStartCode() {
        // The platform's buffering constants, returned only while the MediaPlayer exists and 0
        // otherwise; these are the what values onInfo reports when buffering starts and ends.
        return mediaPlayer != null ? MediaPlayer.MEDIA_INFO_BUFFERING_START : 0;
    }

    public int getBufferingEndCode() {
        return mediaPlayer != null ? MediaPlayer.MEDIA_INFO_BUFFERING_END : 0;
    }
    
    
    public void setPlaybackSpeed(int speedd) {
        
    }
    
    public void setLooping(boolean looping) {
        
    }
    
    public float getPlaybackRate() {
        return 0;
    }
    
    public void releaseSurface() {
        
    }

    public void setSubtitlePath(String path) {
        
    }
    
    public void setFrameTimeout(long l){
        
    }
    
    public Bitmap getCurrentFrame() {
        return null;
    }
    
}
