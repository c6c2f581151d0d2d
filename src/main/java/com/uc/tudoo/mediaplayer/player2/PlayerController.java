/*
 * The contract screens use to drive one embedded player: create and attach it, play and seek, read
 * position and state, switch between default and full screen, and tear it down with destroy or
 * release. DefaultPlayerController implements it.
 */
package com.uc.tudoo.mediaplayer.player2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface PlayerController {

    void setContainer(ViewGroup container);

    void setListener(PlayerCallback listener);

    void onConfigurationChanged2Portrait();

    void createPlayer(Context context);

    /**
     * Expected after createPlayer; the implementation shown ignores the call until both a player
     * and a context exist.
     */
    void attachPlayer();

    void deactivate();

    void play(String path, int position);

    void seekTo(int position);

    void setSeekable(boolean seekable);

    void replay();

    void restoreDefaultView();

    void setTitle(String title);

    int getPlayState();

    boolean isReady();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    long getPlayedTime();

    // 获取当前播放器是否处于全屏状态
    int getScreenType();

    int getCoreType();

    int getKind();

    void pause();

    void resume();

    void reset();

    void destroy();

    void release();

    View getView();
}
