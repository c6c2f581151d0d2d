/*
 * Wraps one MediaPlayerCore view: it creates and attaches the core, forwards playback calls to it,
 * relays the core's callbacks to a PlayerCallback listener, and moves the core between its normal
 * place and a full-screen container. createPlayer and then attachPlayer must run first, since most
 * methods return early while the core or context is null. screenType is the shared full-screen
 * state: enterFullScreen and restoreDefaultView set it at once, then do the layout work in a
 * Runnable posted on the core, 500 ms later for core type 0. lastPosition and playedTime track
 * watched time across seeks and polls. release runs destroy and then also drops container and
 * context.
 */
package com.uc.tudoo.mediaplayer.player2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.uc.tudoo.R;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.mediaplayer.core.MediaPlayerCallback;
import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.player.Player;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.util.MediaFileUtil;

import java.util.ArrayList;

/**
 * 处理播放器功能以及默认和全屏状态的切换
 */
public class DefaultPlayerController implements MediaPlayerCallback, PlayerController {
    private static final String TAG = DefaultPlayerController.class.getSimpleName();

    /**
     * Kept after destroy; only release clears it.
     */
    private Context context;
    /**
     * Full-screen host: enterFullScreen moves the core into it, and restoreDefaultView empties and
     * hides it. It is set only through setContainer and cleared by release.
     */
    private ViewGroup container;
    private MediaPlayerCore player = null;
    /**
     * Cleared by destroy, so setListener is needed again before callbacks can reach anyone after
     * that.
     */
    private PlayerCallback listener;
    /**
     * Assigned only by the switch methods, enterFullScreen and restoreDefaultView; the error,
     * completion and event callbacks read it to decide whether to leave full screen first.
     */
    private int screenType = 0; // 当前屏幕状态：0默认，1全屏
    private boolean active = false;
    /**
     * Only stored here and returned by isSeekable; seekTo does not check it.
     */
    private boolean seekable = false;// 是否可以拖拽

    /**
     * Baseline for the next played-time gap: onSeekTo sets it to the seek target, and
     * getPlayedTime sets it to the current position.
     */
    private long lastPosition; // 前一次position,计算已播放时间用到
    /**
     * Grows by the absolute gap between positions each time onSeekTo or getPlayedTime samples;
     * onPrepared and clearData reset it to 0.
     */
    private long playedTime; // 实际已经播放的时间

    // 延时关闭：通知监听者后销毁播放器
    private Runnable delayedCloseRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onReset();
            }
            destroy();
        }
    };

    /**
     * description:清除数据并恢复默认屏幕
     **/
    @Override
    public void replay() {
        LogUtil.logInfo(TAG, "rePlay");

        clearData();// 清除数据

        // Only the core's screen type goes back to 0 here; the screenType field and the container
        // layout stay as they are.
        active = true;
        if (player != null) {
            player.setScreenType(0);// 设置默认屏幕
        }
    }

    /*************************************** 播放器创建 ***************************************/

    /**
     * description:创建播放器
     **/
    @Override
    public void createPlayer(Context context) {
        LogUtil.logInfo(TAG, "makePlayer");

        this.context = context;
        // The core is the view that is later placed in a container; attachPlayer must follow
        // before the core reports events to this object.
        player = new MediaPlayerCore(this.context); // 创建播放器
    }

    /**
     * description:attach播放器
     **/
    @Override
    public void attachPlayer() {
        LogUtil.logInfo(TAG, "usePlayer");
        // Does nothing before createPlayer or after release has cleared the context.
        if (player != null && context != null) {
            active = true;
            // Registering this object routes the core's prepared, error, seek and buffering
            // callbacks into the methods below and on to the listener.
            player.setMediaPlayerCallback(this); // 设置播放回调
            player.attach();
            player.setDefaultHeight(MediaFileUtil.getSixteenNineHeight(context));
            player.setScreenType(0);
        }
    }

    /**
     * description:解除attach播放器
     **/
    @Override
    public void deactivate() {
        active = false;
    }

    @Override
    public int getKind() {
        return 100;
    }

    @Override
    public int getCoreType() {
        if (player != null) {
            return player.getCoreType();
        }
        return 0;
    }

    /**
     * description:获取播放器view
     **/
    @Override
    public View getView() {
        // The core itself is the view. This returns null after destroy.
        return player;
    }

    @Override
    public int getScreenType() {
        return screenType;
    }

    @Override
    public void reset() {

    }

    /**
     * description:暂停
     **/
    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * description:恢复
     **/
    @Override
    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    /**
     * description:全屏
     **/
    private void switchToFullScreen() {
        LogUtil.logInfo(TAG, "switch2FullScreenMode()");

        // Reached only from toggleScreenMode; unlike enterFullScreen, this changes only the core's
        // screen type and pauses, without moving the view or touching the window.
        if (player != null && context != null) {

            player.pause();
            player.setScreenType(1);
            screenType = 1;
        }
    }

    /**
     * description:默认全屏切换
     **/
    private void switchToDefaultScreen() {
        LogUtil.logInfo(TAG, "switch2DefaultScreenMode()");

        if (player != null && context != null) {

            player.setScreenType(0);
            player.pause();
            screenType = 0;
        }
    }

    /**
     * description:销毁当前播放器
     **/
    @Override
    public void destroy() {
        LogUtil.logInfo(TAG, "destroy()");

        // Full screen is left while player is still set, because restoreDefaultView posts its
        // layout change through player.
        if (screenType == 1) {
            restoreDefaultView();
        }

        if (player != null) {
            player.destroy();
        }
        // Played-time counters return to 0 and the listener is dropped, so later core callbacks
        // reach no one.
        clearData();
        player = null;
        listener = null;
    }

    /**
     * description:释放播放器资源
     **/
    @Override
    public void release() {
        LogUtil.logInfo(TAG, "release()");

        // Besides destroy, this drops container and context, so setContainer and createPlayer are
        // needed before the next use.
        destroy();
        container = null;
        context = null;
    }

    @Override
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * description:屏幕全屏切换
     **/
    @Override
    public void toggleScreenMode() {
        switch (screenType) {
            case 0:
                if (player != null) {
                    // Full screen is refused while the core reports state 6 or 5; with no core
                    // nothing happens.
                    if (player.getCurrState() != 6 && player.getCurrState() != 5) {
                        switchToFullScreen();
                    }
                }
                break;
            case 1:
                switchToDefaultScreen();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The back button always returns to default view, while the scale button chooses by
        // screenType, which enterFullScreen sets before its delayed layout work.
        if (i == R.id.back_btn) {
            restoreDefaultView();

        } else if (i == R.id.scale_button) {
            switch (screenType) {
                case 0:
                    enterFullScreen();
                    break;
                case 1:
                    restoreDefaultView();
                    break;
            }
        }
    }

    public void enterFullScreen() {
        LogUtil.logInfo(TAG, "go2FullScreenView()");
        if (player == null || container == null || context == null) {
            return;
        }
        // Set before the delay so screenType reports full screen at once; the core resumes now,
        // and the listener hears of the change only when the Runnable runs.
        screenType = 1;
        player.resume();
        // 内核类型为0时延迟500毫秒再切换布局
        player.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Checked again because destroy or release may have run during the delay.
                if (player == null || container == null || context == null || listener == null) {
                    return;
                }
                listener.onOrientationChanged(screenType);
                // The core is removed from its current parent before it is added to the container,
                // since an Android view can have only one parent.
                ViewGroup viewGroup = (ViewGroup) player.getParent();
                if (null != viewGroup)
                    viewGroup.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.setClickable(true);
                container.setFocusable(true);
                container.requestFocus();
                container.removeAllViews();
                ((Activity) context).getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                container.addView(player);
                DisplayMetrics metric = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
                // Uses the shorter display side: on a 1080x1920 display phoneWidthPx is 1080
                // whichever way the screen is turned, and the container gets that value as its
                // height.
                int phoneWidthPx = metric.widthPixels >= metric.heightPixels ? metric.heightPixels : metric.widthPixels;
                container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, phoneWidthPx));
                // The full_screen event is logged only when the listener supplies video info.
                VideoInfo info = listener.getVideoInfo();
                if (info != null) {
                    Analytics.getInstance()
                            .log("full_screen", "scene", info.scene,
                                    "tab_id", info.tabId, "tab_name", info.tabName, "video_id",
                                    info.playId);
                }
            }
        }, player.getCoreType() == 0 ? 500 : 0);
    }

    /**
     * description:从全屏恢复至默认模式
     **/
    @Override
    public void restoreDefaultView() {
        LogUtil.logInfo(TAG, "restoreDefaultView()");

        // 从全屏模式回到默认模式
        if (screenType != 0) {
            // Cleared at once, so a repeated call, or the screenType checks in destroy and the
            // callbacks, will not schedule the layout change twice.
            screenType = 0;
            if (player != null) {
                player.resume();
                player.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Returns without touching the window when release has cleared container
                        // or context since posting.
                        if (container == null || context == null) {
                            return;
                        }
                        container.removeAllViews();
                        container.setVisibility(View.GONE);

                        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }, player.getCoreType() == 0 ? 500 : 0);
            }
        }
    }

    /*************************************** MediaPlayerCallback回调 ***************************************/

    /**
     * description:播放器就绪
     **/
    @Override
    public void onPrepared(Player mediaPlayer) {
        LogUtil.logInfo(TAG, "onPrepared");
        if (listener != null) {
            listener.onPrepared();
        }

        // Sets the baseline so played time counts from the core's position at the moment it is
        // ready.
        if (player != null) {
            lastPosition = player.getCurrentPosition();
        }
        playedTime = 0;
    }

    /**
     * description:播放器错误回调
     */
    @Override
    public boolean onError(Player mediaPlayer, int what, int extra) {
        LogUtil.logInfo(TAG, "onErrorListener what = " + what + " extra = " + extra);

        // 如果发生错误，直接恢复至默认屏幕
        if (screenType == 1) {
            restoreDefaultView();
        }
        // restoreDefaultView has already set screenType to 0 when the listener hears of the error,
        // though its layout change may still be pending.
        if (listener != null) {
            listener.onError(what, extra);
        }
        // Returns true for every error.
        return true;
    }

    @Override
    public void onCompletion(Player mediaPlayer) {
        // Same order as onError: leave full screen, then report the end.
        if (screenType == 1) {
            restoreDefaultView();
        }
        if (listener != null) {
            listener.onPlaybackDone();
        }
    }

    @Override
    public void onSeekComplete(Player mediaPlayer) {
        int currPos = 0;
        if (null != player)
            currPos = player.getCurrentPosition();

        LogUtil.logInfo(TAG, "onSeekComplete currPos = " + currPos);
    }

    /**
     * description:seekTo回调用来更新状态
     **/
    @Override
    public void onSeekTo(int msec, boolean status, boolean firstSeek) {
        LogUtil.logInfo(TAG, "onSeekTo mesc = " + msec + " status = " + status + "firstSeek = " + firstSeek);

        // A first seek only moves the baseline. For example, with lastPosition 10000 and the core
        // at 25000 when a seek to 60000 arrives, playedTime grows by 15000 and the baseline jumps
        // to 60000, so the skipped span is not counted.
        if (player != null && !firstSeek) {
            long currPos = player.getCurrentPosition();
            playedTime += Math.abs(currPos - lastPosition);
        }
        lastPosition = msec;

        if (listener != null) {
            listener.onPlayingChanged(msec, status, firstSeek);
        }
    }

    @Override
    public void onConfigurationChanged2Portrait() {
        LogUtil.logInfo(TAG, "onConfigurationChanged2Portrait() screenType = " + screenType);
        // Forwards the current screenType, not a fixed portrait value; this is skipped when there
        // is no core or its state is 6.
        if (player != null && player.getCurrState() != 6) {

            if (listener != null) {
                listener.onOrientationChanged(screenType);
            }
        }
    }

    @Override
    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(String title) {
        if (player != null)
            player.setTitle(title);
    }

    @Override
    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public int getVideoType() {
        return -1;
    }

    @Override
    public int getStartPosition() {
        return -1;
    }

    @Override
    public void onPlayerEvent(int infoCode, int arg2) {
        switch (infoCode) {
            // 4353 is the only code handled: it is treated like an error, leaving full screen and
            // calling onError(0, 0); other codes are ignored.
            case 4353:
                if (screenType == 1) {
                    restoreDefaultView();
                }
                if (listener != null) {
                    listener.onError(0, 0);
                }
                break;

            default:
                break;

        }
    }

    @Override
    public boolean isSeekable() {
        return seekable;
    }

    @Override
    public void onBufferingStart() {
        if (listener != null)
            listener.onBufferingStart();
    }

    @Override
    public void onBufferingEnd() {
        if (listener != null)
            listener.hideLoading();
    }

    @Override
    public ArrayList<VideoInfo> getPlaylist() {
        ArrayList<VideoInfo> playlist = null;
        if (listener != null)
            playlist = null;
        return playlist;
    }

    @Override
    public String getSubtitleUrl() {
        String title = null;
        if (listener != null)
            title = null;
        return title;
    }

    @Override
    public int getPlayIndex() {
        return 0;
    }

    @Override
    public void play(String path, int position) {
        if (player != null) {
            player.setVPath(path);
            player.requestFocus();
            player.play(path, position);
        }
    }

    @Override
    public int getPlayState() {
        return player != null ? player.getCurrState() : -1;
    }

    /**
     * description:跳转到指定位置
     **/
    @Override
    public void seekTo(int msec) {
        if (player != null)
            player.seekTo(msec);
    }

    /**
     * description:获取实际播放时间（累加当前位置与上次位置的差值）
     **/
    @Override
    public long getPlayedTime() {
        if (player != null) {
            // Each call adds the gap since the last sample to the total and moves the baseline.
            // For example, baseline 40000 and position 52000 add 12000, and a second call at the
            // same position adds nothing.
            int currPos = player.getCurrentPosition();
            playedTime += Math.abs(currPos - lastPosition);
            lastPosition = currPos;
        }
        return playedTime;
    }


    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public boolean isReady() {
        return player != null ? player.isReady() : false;
    }

    @Override
    public void onVideoPlay() {
        if (listener != null) {
            listener.onDestroyUi();
        }
    }

    @Override
    public void onVideoPause() {

        if (listener != null) {
            listener.onPauseUi();
        }
    }

    /**
     * description:清除数据
     **/
    private void clearData() {
        LogUtil.logInfo(TAG, "clearData()");

        // Shared by replay and destroy, so both start played-time counting from zero.
        lastPosition = 0l;
        playedTime = 0l;
    }
}
