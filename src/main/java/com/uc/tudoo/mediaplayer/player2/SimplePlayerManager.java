/*
 * Chooses the controller for PlayerManager by play type: "native" takes the shared
 * SingletonPlayerController, "iframe" keeps any current controller or else creates a
 * DefaultPlayerController2, and any other type only stores the context.
 */
package com.uc.tudoo.mediaplayer.player2;

import android.content.Context;

import com.uc.tudoo.mediaplayer.util.LogUtil;

/**
 * 播放的逻辑控制类
 */
public class SimplePlayerManager extends PlayerManager {
    private static final String TAG = SimplePlayerManager.class.getSimpleName();

    @Override
    public void createPlayer(Context context, String playType) {
        LogUtil.logInfo(TAG, "makePlayer");
        super.createPlayer(context, playType);
        if ("native".equals(playType)) {
            player = SingletonPlayerController.getInstance();
            player.createPlayer(context);
        } else if ("iframe".equals(playType)) {
            if (player == null) {
                player = new DefaultPlayerController2();
            }
            player.createPlayer(context);
        }
    }

    @Override
    public void release() {
        LogUtil.logInfo(TAG, "release()");
        // Releases and drops the controller, but unlike the base version keeps the callback and
        // context.
        if (player != null) {
            player.release();
        }
        player = null;
    }
}
