/*
 * Hosts the player core view in the activity, configures and starts it with the media from
 * MediaInfo, and turns core callbacks and Android events into PlaybackListener calls. Phone,
 * headset and screen-off events pause or resume the core. Before API 14 a type-0 core is released
 * on stop and rebuilt on restart; on later versions it is rebuilt on the first error after a
 * restart. Back presses and one core event report an exit reason and close the activity. The
 * position saved at stop comes back through MediaInfo, so a rebuilt core resumes there.
 */
package com.uc.tudoo.mediaplayer.activity.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.uc.tudoo.R;
import com.uc.tudoo.mediaplayer.activity.a.MediaInfo;
import com.uc.tudoo.mediaplayer.activity.b.PlaybackListener;
import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;
import com.uc.tudoo.mediaplayer.core.MediaPlayerCallback;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.player.Player;
import com.uc.tudoo.mediaplayer.util.LogUtil;

import java.util.ArrayList;

public class PlayerScreen implements View.OnClickListener, MediaPlayerCallback {
    private String logTag = PlayerScreen.class.getSimpleName();

    private Context context;
    private MediaPlayerCore playerCore;
    private PlaybackListener playbackListener;
    private MediaInfo infoSource;

    //是否onRestart过来的
    private boolean restarting = false;
    //是否正在Resume
    private boolean resumed = false;
    // 当前屏幕是打开还是关闭
    private boolean screenOn = true;

    public PlayerScreen(Context context, MediaInfo infoSource) {
        this.context = context;
        this.infoSource = infoSource;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebug(logTag, "onCreate");
        playerCore = new MediaPlayerCore(context);
        ((Activity) context).setContentView(playerCore);

        initPlayer();

        // Runs after initPlayer, so the player kind is already set when the stats log their start
        // event.
        if (playbackListener != null) {
            playbackListener.onPlayerStart();
        }
    }

    /**
     * Shared by first creation and both rebuild paths. It rereads the URL, title and seek position
     * through MediaInfo each time, so a rebuilt core gets the position saved in onStop.
     */
    private void initPlayer() {
        LogUtil.logDebug(logTag, "onCreateMediaPlayer->");
        // 只使用系统的播放器，还是apollo和系统的播放器都使用
        playerCore.setOnlySystemPlayer(false);
        // 播放器的类型
        playerCore.setPlayerType(3);
        // 回调函数
        playerCore.setMediaPlayerCallback(this);
        // 对某个View对象添加监听
        playerCore.setOnClickListener(this);
        // 设置视频播放的路径
        playerCore.setVPath(infoSource.getUrl());
        // 设置标题
        playerCore.setTitle(infoSource.getTitle());
        // 设置视频来源类型
        playerCore.setSubTitle(infoSource.getSourceType());
        // 设置屏幕类型
        playerCore.setScreenType(3);

        // 有seek或者续播信息
        int currentPosition = infoSource.getSeekPosition();
        // 如果有拖动或者断点续播的时间信息,告诉播放器播放位置信息
        int durationMs = infoSource.getDurationMs();
        // Seeks only to a real saved position: 0 and -1 mean none, and a position equal to the
        // duration is skipped. For example, a stop at 45000 makes the rebuilt core seek to 45000
        // before starting.
        if (currentPosition != 0 && currentPosition != durationMs && currentPosition != -1) {
            playerCore.seekTo(currentPosition);
        }

        playerCore.start();

        if (playbackListener != null) {
            // Tells the stats which core type is in use; kind 2 switches the logged player name.
            playbackListener.setPlayerKind(playerCore.getCoreType());
        }
    }

    public void onBackPressed() {
        // A locked core ignores back. Otherwise, unless the core handled back itself or no
        // listener is set, back ends the session with exit reason 1 and closes the activity.
        if (playerCore != null && !playerCore.isLocked()) {
            if (playbackListener != null) {
                if (context != null && !playerCore.isBackHandled()) {
                    playbackListener.onExit(1);
                    ((Activity) context).finish();
                }
            }
        }
    }

    public void onResume() {
        LogUtil.logDebug(logTag, "onResume->");
        resumed = true;
        if (playerCore != null) {
            playerCore.onResume();
        }
    }

    public void onRestart() {
        LogUtil.logDebug(logTag, "onRestart->");
        restarting = true;
        // Mirrors onStop, which on this same condition already released the core and ended the
        // session. A new stats session is opened and a new core is built and started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && playerCore != null && playerCore.getCoreType() == 0) {
            if (playbackListener != null) {
                playbackListener.onPlayerRestart();
            }

            // 重新创建播放器
            playerCore = null;
            playerCore = new MediaPlayerCore(context);
            ((Activity) context).setContentView(playerCore);
            initPlayer();
        }
    }

    public void onPause() {
        LogUtil.logDebug(logTag, "onPause->");
        // Cleared so that an error arriving while not resumed only ends the session in onError,
        // with no message shown.
        resumed = false;
        if (playerCore != null) {
            playerCore.pause();
        }
    }

    public void onStop() {
        LogUtil.logDebug(logTag, "onStop->");
        if (playerCore != null) {
            if (playbackListener != null) {
                // The position is saved before the core stops or is released, so initPlayer can
                // seek back to it later.
                int currentPos = getCurrentPosition();
                // 记录当前播放位置
                playbackListener.setSeekPosition(currentPos);
            }

            // On API 14 and above, or with any core type other than 0, the core only stops.
            // Otherwise it is released and the session is closed with reason 1, and onRestart
            // rebuilds it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH || playerCore.getCoreType() != 0) {
                playerCore.onStop();
            } else {
                if (playbackListener != null) {
                    playbackListener.onExit(1);
                }

                playerCore.release();
            }
        }
    }

    public void onDestroy() {
        if (playerCore != null) {
            playerCore.release();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always false, so no key is consumed here.
        return false;
    }

    public void onPhoneStateChanged(int state, String incomingNumber) {
        LogUtil.logDebug(logTag, "onPhoneStateChanged->");
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                //空闲状态:没有任何活动
                break;
            // OFFHOOK falls through to RINGING, so an active or a ringing call pauses a playing
            // core; a return to IDLE does not resume it.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //摘机状态:至少有个电话活动
            case TelephonyManager.CALL_STATE_RINGING:
                //响铃:来电话
                if (playerCore != null && playerCore.isPlaying()) {
                    playerCore.pause();
                }
                break;
            default:
                break;
        }
    }

    public void onBroadcastReceive(Context context, Intent intent) {
        LogUtil.logDebug(logTag, "onBroadcastReceive->");
        // An intent with a state extra is read as a headset plug change. State 0 pauses a playing
        // core, and state 1 resumes a paused core only while the screen is on.
        if (intent != null && intent.hasExtra("state")) {
            int headSetState = intent.getIntExtra("state", -1);
            if (headSetState == 0) {
                if (playerCore != null && playerCore.isPlaying()) {
                    //耳机断开,暂停播放
                    playerCore.pause();
                }
            }

            if (headSetState == 1) {
                if (playerCore != null && playerCore.isPaused() && playerCore != null && screenOn) {
                    //耳机插入,自动播放
                    playerCore.resume();
                }
            }
        }

        // screenOn starts true and is changed only by these two broadcasts; it keeps a headset
        // plug-in from resuming playback while the screen is off.
        if (intent != null && intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            screenOn = false;
            if (playerCore != null && playerCore.isPlaying()) {
                playerCore.pause();
            }
        } else if (intent != null && intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            screenOn = true;
        }
    }

    @Override
    public void onClick(View view) {
        // The on-screen back button follows the same rules as the system back key.
        if (view.getId() == R.id.back_btn) {
            //点击后退键
            LogUtil.logDebug(logTag, "onClick back_btn->");
            onBackPressed();
        }
    }

    /**
     * Returns -1 before a core exists; the value feeds VideoController.getCurrentTime and the
     * position saved in onStop.
     */
    public int getCurrentPosition() {
        if (playerCore != null) {
            return playerCore.getCurrentPosition();
        }

        return -1;
    }

    @Override
    public void toggleScreenMode() {
    }

    @Override
    public int getVideoType() {
        if (infoSource != null) {
            return infoSource.getVideoType();
        }

        return -1;
    }

    /**
     * Always 0; a saved position reaches the core only through the seekTo in initPlayer.
     */
    @Override
    public int getStartPosition() {
        return 0;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public void onBufferingStart() {
        if (playbackListener != null) {
            playbackListener.onBufferingStart();
        }
    }

    @Override
    public void onBufferingEnd() {
        if (playbackListener != null) {
            playbackListener.onBufferingEnd();
        }
    }

    @Override
    public ArrayList<VideoInfo> getPlaylist() {
        // 只支持单个播放
        return null;
    }

    @Override
    public String getSubtitleUrl() {
        return null;
    }

    @Override
    public int getPlayIndex() {
        return 0;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (playerCore != null) {
            playerCore.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onPlayerEvent(int what, int extra) {
        // Only this event code is acted on: it ends the session with exit reason 2 and closes the
        // activity. Other codes are ignored.
        if (what == 4353) {
            exitWithResult(2);
        }
    }

    /**
     * The listener is told first, so the session end is logged before the activity finishes.
     */
    private void exitWithResult(int reason) {
        if (playbackListener != null) {
            // 通知退出原因
            playbackListener.onExit(reason);
        }

        if (context != null) {
            // 然后关闭播放器的界面
            ((Activity) context).finish();
        }
    }

    @Override
    public void onSeekTo(int mesc, boolean status, boolean complete) {
        LogUtil.logDebug(logTag, "onSeekTo mesc = " + mesc + " status" + status);
        if (playbackListener != null) {
            playbackListener.onSeekTo(mesc, status, complete);
        }
    }

    @Override
    public void onVideoPlay() {
        LogUtil.logDebug(logTag, "onVideoPlay");
        if (playbackListener != null) {
            playbackListener.onVideoPlay();
        }
    }

    @Override
    public void onVideoPause() {
        LogUtil.logDebug(logTag, "onVideoPause");
        if (playbackListener != null) {
            playbackListener.onVideoPause();
        }
    }

    @Override
    public void onSeekComplete(Player player) {
    }

    @Override
    public void onCompletion(Player player) {
        LogUtil.logDebug(logTag, "onCompletion");
        if (playbackListener != null) {
            // 0 is passed as the completion time, and PlaybackStats receives it as the seek
            // position; the handler then closes the activity.
            playbackListener.onCompletion(0);
        }
    }

    @Override
    public void onPrepared(Player player) {
        LogUtil.logDebug(logTag, "onPrepared");
        if (playbackListener != null) {
            playbackListener.onPrepared();
        }
    }

    @Override
    public boolean onError(Player player, int what, int extra) {
        LogUtil.logDebug(logTag, "onError");
        // The first error after onRestart is consumed when, on API 14 and above, a type-0 core is
        // rebuilt: the old session ends with reason 1, a new core starts, and the restart is
        // logged. Any other core's error is handled below. The flag is cleared here, so only the
        // first error after a restart takes this path.
        if (restarting) {
            restarting = false;
            if (playerCore != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && playerCore.getCoreType() == 0) {
                // 重新创建播放器再播放视频
                if (playbackListener != null) {
                    playbackListener.onExit(1);
                }

                playerCore.release();
                playerCore = null;
                playerCore = new MediaPlayerCore(context);
                ((Activity) context).setContentView(playerCore);

                initPlayer();

                if (playbackListener != null) {
                    playbackListener.onPlayerRestart();
                }
                return true;
            }
        }

        // 未处于Resume状态时的错误
        if (!resumed) {
            // While not resumed, an error only closes the session with reason 1 and is reported as
            // handled, with no message and no finish.
            if (playbackListener != null) {
                playbackListener.onExit(1);
            }
            return true;
        }

        if (playbackListener != null) {
            // In the foreground the handler decides: the first time, it logs the failure, shows a
            // message, closes the activity and returns true; once its stats are gone, it returns
            // false.
            return playbackListener.onError(what, extra);
        }

        // With no listener, every error is reported as handled.
        return true;
    }
}
