/*
 * A process-wide PlayerManager, built lazily by a synchronized getInstance, that uses shared
 * singleton controllers for both "native" and "iframe" play types. Its release tears down both
 * controller singletons, whichever one is active, then drops the manager instance, so the next
 * getInstance builds a fresh manager that needs createPlayer again.
 */
package com.uc.tudoo.mediaplayer.player2;

import android.content.Context;

import com.uc.tudoo.mediaplayer.util.LogUtil;

/**
 * 播放的逻辑控制类
 * 
 */
public class SingletonPlayerManager extends PlayerManager {
    private static SingletonPlayerManager instance;
    private static final String TAG = SingletonPlayerManager.class.getSimpleName();

    public static synchronized SingletonPlayerManager getInstance() {
        if (instance == null) {
            instance = new SingletonPlayerManager();
        }
        return instance;
    }

    private SingletonPlayerManager() {
    }
    
    @Override
    public void createPlayer(Context context, String playType) {
        super.createPlayer(context, playType);
        if ("native".equals(playType)) {
            LogUtil.logInfo(TAG, "makePlayer NATIVE_PLAY_TYPE");
            this.player = SingletonPlayerController.getInstance();
            player.createPlayer(context);
        } else if ("iframe".equals(playType)) {
            LogUtil.logInfo(TAG, "makePlayer YT_IFRAME_PLAY_TYPE");
            this.player = SharedPlayerController.getInstance();
            player.createPlayer(context);
        }
    }
    
    @Override
    public void release() {
        // The base release clears the callback, context and controller reference before the
        // singletons are released.
        super.release();
        LogUtil.logInfo(TAG, "release()");
        SingletonPlayerController.getInstance().release();
        SharedPlayerController.getInstance().release();
        player = null;
        // Clearing the instance makes the next getInstance create a new manager.
        SingletonPlayerManager.instance = null;
    }
    
    public boolean isPlaying() {
        // Returns false when no controller is set.
        return player != null ? ((PlayerController) player).isPlaying() : false;
    }
}
