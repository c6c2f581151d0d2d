/*
 * Adapts a third-party MediaPlayer to the Player interface, so callers can use it interchangeably
 * with SystemPlayer. Each call goes straight to the wrapped player. Each listener is wrapped so
 * that its callback receives this adapter rather than the underlying player object. PlayerFactory
 * builds it on the application context and returns null if construction throws.
 */
package com.uc.tudoo.mediaplayer.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.UCMobile.Apollo.MediaPlayer;

import java.util.Map;

public class ApolloPlayer implements Player {
    
    /**
     * The only state, created once in the constructor; every forwarding method checks it, and the
     * getters fall back to 0, false or null when it is null.
     */
    private MediaPlayer player;
    
    /**
     * Any Throwable raised while building the wrapped player propagates;
     * PlayerFactory.createApolloPlayer catches it and returns null instead.
     */
    public ApolloPlayer(Context context) {
        player = new MediaPlayer(context);
    }
    
    public void reset() {
        if (player != null) {
            player.reset();
        }
    }
    
    public void setDataSource(String path) {    
        if (player != null) {
            player.setDataSource(path);
        }
    }
    
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        if (player != null) {
            player.setDataSource(context, uri, headers);
        }
    }
    
    /**
     * Reports 0 rather than failing when there is no wrapped player, and the same holds for
     * duration and the video width and height below.
     */
    public int getCurrentPosition() {  
        return player != null ? player.getCurrentPosition() : 0;   
    }
    
    public int getDuration() {
        return player != null ? player.getDuration() : 0;   
    }
    
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;   
    }
    
    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }
    
    public void start() {
        if (player != null) {
            player.start();
        }
    }
    
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }
    
    public void release() {
        if (player != null) {
            player.release();
        }
    }
    
    public void setScreenOnWhilePlaying(boolean screenOn) {    
        if (player != null) {
            player.setScreenOnWhilePlaying(screenOn);
        }
    }
    
    public void setDisplay(SurfaceHolder sh) {
        if (player != null) {
            player.setDisplay(sh);
        }
    }
    
    public void prepareAsync() {    
        if (player != null) {
            player.prepareAsync();
        }
    }
    
    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;   
    }
    
    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;   
    }
    
    public void setOnPreparedListener(final OnPreparedListener listener) {
        if (player != null) {
            // The anonymous adapter captures the listener and passes ApolloPlayer.this, so the
            // listener sees the same Player object it was registered on rather than the library's
            // own type; the other listener setters follow the same pattern.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    listener.onPrepared(ApolloPlayer.this);                
                }
            });
        }
    }
    
    public void setOnCompletionListener(final OnCompletionListener listener) {
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    listener.onCompletion(ApolloPlayer.this);             
                }
            });
        }
    }
    
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        if (player != null) {
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    listener.onBufferingUpdate(ApolloPlayer.this, percent);               
                }
            });
        }
    }
    
    public void setOnErrorListener(final OnErrorListener listener) {
        if (player != null) {
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The listener's boolean is passed back unchanged to the wrapped player.
                    return listener.onError(ApolloPlayer.this, what, extra);
                }
            });
        }
    }
    
    public void setOnInfoListener(final OnInfoListener listener) {
        if (player != null) {
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return listener.onInfo(ApolloPlayer.this, what, extra);
                }
            });
        }
    }
    
    public void setAudioStreamType(int streamtype) {
        if (player != null) {       
            // The interface's stream-type value is passed unchanged to the wrapped player's
            // setAudioTrack.
            player.setAudioTrack(streamtype);
        }
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        if (player != null) {
            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // The null check happens when the event fires, so registering null here gives
                    // an adapter that runs but forwards nothing; the seek adapter below does the
                    // same.
                    if (listener != null) {
                        listener.onVideoSizeChanged(ApolloPlayer.this, width, height);
                    }
                }
                
            });
        }
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        if (player != null) {
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                public void onSeekComplete(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onSeekComplete(ApolloPlayer.this);
                    }
                }
            });
        }
    }
    
    public int getBufferingStartCode() {
        // Fixed codes 701 and 702 serve as the buffering start and end codes, returned only while
        // the wrapped player exists, so onInfo's what value can be matched against whichever
        // Player is in use; both getters return 0 when there is no player.
        return player != null ? 701 : 0;
    }

    public int getBufferingEndCode() {
        return player != null ? 702 : 0;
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
        // Unlike SystemPlayer, this forwards to the wrapped player for the current frame,
        // returning null only when there is no player.
        return player != null ? player.getCurrentFrame() : null;
    }
}
