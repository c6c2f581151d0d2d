/*
 * Wraps a YTIFramePlayer behind the PlayerController interface, turning its player events into
 * PlayerCallback calls while tracking played time, a pending seek and fullscreen state. The
 * expected order is createPlayer(context), then attachPlayer() to wire the listeners, then
 * play(videoID, position); release() tears it all down. Owner callbacks from player events are
 * posted to one main-thread Handler, so they run later and recheck the callback for null. The
 * controller also listens to CoreLoadNotifier and rebuilds the player when a core load finishes
 * while the player is not attached.
 */
package com.uc.tudoo.mediaplayer.player2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.mediaplayer.iframe.VideoCacheManager;
import com.uc.tudoo.mediaplayer.iframe.VideoPlayer;
import com.uc.tudoo.mediaplayer.iframe.YTIFramePlayer;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.webview.CoreLoadNotifier;
import com.uc.tudoo.mediaplayer.webview.WebViewCallbacks;

public class PlayerController2 implements PlayerController, WebViewCallbacks.OnReadyListener,
        VideoPlayer.CompletionListener, VideoPlayer.ErrorListener, VideoPlayer.PlayerStateListener,
        VideoPlayer.OnPlaybackQualityListener, VideoPlayer.PreparedListener, VideoPlayer.FullscreenListener {

    private static final String TAG = PlayerController2.class.getSimpleName();

    /**
     * Static, so all controller instances share it; a posted Runnable may run after destroy() has
     * cleared the callback.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private YTIFramePlayer player;
    private ViewGroup fullScreenContainer;
    private PlayerCallback callback;
    /**
     * 0 is normal view and 1 is fullscreen; only onShowFullscreen and onHideFullscreen change it.
     */
    private int screenMode = 0;

    /**
     * Set by attachPlayer() and cleared by deactivate(); onResult() only rebuilds the player while
     * this is false.
     */
    private boolean usingPlayer;
    /**
     * Becomes true on the first onPlaying and is cleared by clearData(); it gates the deferred
     * seek in onPlaybackQualityChanged.
     */
    private boolean hasStarted;//初始化状态及loading状态
    private boolean autoPlay;

    /**
     * Zero means no span is being timed; updatePlayedTime() relies on that to avoid counting a
     * span twice.
     */
    private long playStartTime; //没有暂停时测量已播放时间
    private long playedTime; //总播放时长

    /**
     * Seek target from play(), with 0 meaning no pending seek; it is applied once playback has
     * started.
     */
    private int seekWhenPrepared;

    /**
     * Registers for core-load results; release() is the matching removeListener call.
     */
    public PlayerController2() {
        this.usingPlayer = false;
        this.hasStarted = false;
        this.autoPlay = false;
        CoreLoadNotifier.getInstance().addListener(this);
    }

    /**
     * Only resets timing, the pending seek and the started flag; the player and its loaded video
     * are untouched.
     */
    @Override
    public void replay() {
        LogUtil.logInfo(TAG, "rePlay");
        clearData();
    }

    /**
     * The first call builds a player. A later call keeps the current one unless the core load has
     * finished and that player reports core type 2, in which case it is released and rebuilt. The
     * context is updated either way.
     */
    @Override
    public void createPlayer(Context context) {
        LogUtil.logInfo(TAG, "makePlayer");
        this.context = context;
        if (player == null) {
            player = new YTIFramePlayer(this.context);
        } else if (CoreLoadNotifier.getInstance().isUCCoreLoadFinished()
                && player.getCoreType() == 2) {
            player.release();
            player = null;
            player = new YTIFramePlayer(this.context);
        }
    }

    /**
     * Does nothing before createPlayer() has made a player, so no player events reach this
     * controller until both have been called.
     */
    @Override
    public void attachPlayer() {
        LogUtil.logInfo(TAG, "usePlayer");
        if (player != null) {
            usingPlayer = true;
            player.setStateListener(this);
            player.setPreparedListener(this);
            player.setFullscreenListener(this);
            player.setCompletionListener(this);
            player.setQualityListener(this);
            player.setErrorListener(this);
        }
    }

    @Override
    public void deactivate() {
        LogUtil.logInfo(TAG, "nonusePlayer");
        usingPlayer = false;
    }

    @Override
    public int getKind() {
        return 200;
    }

    @Override
    public int getCoreType() {
        return player != null ? player.getCoreType() : 0;
    }

    @Override
    public View getView() {
        return player != null ? player.getView() : null;
    }

    @Override
    public int getScreenType() {
        return screenMode;
    }

    /**
     * Delegates to the player's preLoad(); it does not clear the controller's own counters, which
     * clearData() does.
     */
    @Override
    public void reset() {
        LogUtil.logInfo(TAG, "preLoad");
        if (player != null) {
            player.preLoad();
        }
    }

    @Override
    public void resume() {
        LogUtil.logInfo(TAG, "start()");
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void pause() {
        LogUtil.logInfo(TAG, "pause");
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Clears the listener first so Runnables already posted to the main thread find it null and do
     * nothing; the player itself stays alive.
     */
    @Override
    public void destroy() {
        LogUtil.logInfo(TAG, "destroy");
        callback = null;
        clearData();
    }

    /**
     * After this the controller holds no player or context and is off the CoreLoadNotifier, so
     * createPlayer() and attachPlayer() must run again before reuse.
     */
    @Override
    public void release() {
        LogUtil.logInfo(TAG, "release");
        destroy();
        if (player != null) {
            player.release();
        }
        player = null;
        context = null;
        fullScreenContainer = null;
        CoreLoadNotifier.getInstance().removeListener(this);
    }

    /**
     * Reports the current screenMode on the calling thread rather than posting to the main
     * handler.
     */
    @Override
    public void onConfigurationChanged2Portrait() {
        LogUtil.logInfo(TAG, "onConfigurationChanged2Portrait");
        if (callback != null) {
            callback.onOrientationChanged(screenMode);
        }
    }

    @Override
    public void setListener(PlayerCallback listener) {
        this.callback = listener;
    }

    @Override
    public void setTitle(String title) {
        if (player != null) {
            //暂无
        }
    }

    @Override
    public void setSeekable(boolean seekable) {
        // The page's own controls decide seeking; nothing to set here.
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public int getCurrentPosition() {
        // The player's value is scaled by 1000, so a player position of 75 is returned as 75000; 0
        // without a player.
        return player != null ? player.getPosition() * 1000 : 0;
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() * 1000 : 0;
    }

    @Override
    public void setContainer(ViewGroup fullScreenContainer) {
        this.fullScreenContainer = fullScreenContainer;
    }

    @Override
    public void restoreDefaultView() {
        LogUtil.logInfo(TAG, "restoreDefaultView");
        if (player != null) {
            player.hideCustomView();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public boolean isReady() {
        if (player == null) {
            return false;
        }
        VideoPlayer.PlayerState state = player.getState();

        // Ready means a video has been cued or has gone further; NONE, UNSTARTED and a missing
        // player count as not ready.
        return state == VideoPlayer.PlayerState.CUED
                || state == VideoPlayer.PlayerState.BUFFERING
                || state == VideoPlayer.PlayerState.PLAYING
                || state == VideoPlayer.PlayerState.PAUSED
                || state == VideoPlayer.PlayerState.ENDED;
    }

    @Override
    public void play(String videoID, int position) {
        // Values above 1000 are divided by 1000, so 90000 becomes 90. Values of 1000 or less pass
        // through unchanged.
        if (position > 1000) {
            position = position / 1000;
        }
        if (player != null) {
            player.reset(videoID, position);
        }
        // Stored even without a player. A value of 0 means no seek, so starting at position 0
        // needs no extra step.
        this.seekWhenPrepared = position;
    }

    @Override
    public int getPlayState() {
        // Result codes: 3 for playing or buffering, 4 paused, 5 ended, 1 unstarted. No player,
        // NONE and CUED all leave 0.
        int playerState = 0;
        if (player != null) {
            VideoPlayer.PlayerState state = player.getState();
            if (VideoPlayer.PlayerState.NONE != state) {
                if (VideoPlayer.PlayerState.PLAYING == state || VideoPlayer.PlayerState.BUFFERING == state) {
                    playerState = 3;
                } else if (VideoPlayer.PlayerState.PAUSED == state) {
                    playerState = 4;
                } else if (VideoPlayer.PlayerState.ENDED == state) {
                    playerState = 5;
                } else if (VideoPlayer.PlayerState.CUED == state) {

                } else if (VideoPlayer.PlayerState.UNSTARTED == state) {
                    playerState = 1;
                }
            }
        }
        return playerState;
    }


    /**
     * Passes the position straight to the player, without the division by 1000 that play()
     * applies.
     */
    @Override
    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public void onPlayingStateChanged(VideoPlayer player, final boolean isPlaying, final boolean isBuffering) {
        LogUtil.logInfo(TAG, "isPlaying = " + isPlaying + " isBuffering = " + isBuffering);

        // Only the buffering case reaches the owner; the playing flag is used below only for
        // timing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && isBuffering) {
                    callback.onBufferingStart();
                }
            }
        });

        // Timing runs on the calling thread: playing opens a span and any other state closes it
        // through updatePlayedTime().
        if (isPlaying) {
            playStartTime = System.currentTimeMillis();
        } else {
            //更新播放时长（暂停或全部播完）
            updatePlayedTime();
        }
    }

    @Override
    public void onStart(VideoPlayer player) {
        LogUtil.logInfo(TAG, "onStart");
    }

    @Override
    public void onPlaying(VideoPlayer player) {
        LogUtil.logInfo(TAG, "onPlay");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPlayStarted();
                    callback.hideLoading();
                }
            }
        });

        // Marking playback as started lets a seek stored by play() be applied at the next quality
        // change.
        hasStarted = true;
        // A successful start resets the cache manager's failure count, which onError increments.
        VideoCacheManager.getInstance().resetFailedCount();
    }

    @Override
    public void onPause(VideoPlayer player) {
        LogUtil.logInfo(TAG, "onPause");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPauseUi();
                    callback.hideLoading();
                }
            }
        });

    }

    @Override
    public boolean onError(VideoPlayer player, final int what, final Object extra) {
        LogUtil.logInfo(TAG, "onError what = " + what + " extra = " + extra);
        // The failure count is raised immediately, while the owner is only told later on the main
        // thread.
        VideoCacheManager.getInstance().increaseFailedCount();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.hideLoading();
                    callback.onError(what, extra);
                }
            }
        });

        // Always returns false.
        return false;
    }

    @Override
    public boolean onPrepared(VideoPlayer player) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.logInfo(TAG, "onPrepared");
                if (callback != null) {
                    callback.onPrepared();
                }
            }
        });

        // Always returns false, whether or not a callback is set.
        return false;
    }

    @Override
    public void onCompletion(VideoPlayer player) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                LogUtil.logInfo(TAG, "onCompletion");

                if (callback != null) {
                    //此时播完了就反跳到主线程来做回调
                    callback.hideLoading();
                    callback.onPlaybackDone();
                }
            }
        });
    }

    @Override
    public void onShowFullscreen(View view) {
        LogUtil.logInfo(TAG, "onEnterFullScreen");
        // All four references are needed; without any one of them fullscreen is not entered and
        // screenMode stays unchanged.
        if (fullScreenContainer != null && context != null && player != null && callback != null) {
            VideoInfo vi = callback.getVideoInfo();
            if (vi != null){
                Analytics.getInstance().log("full_screen", "scene", vi.scene, "tab_id", vi.tabId, "tab_name", vi.tabName, "video_id", vi.playId);
            }


            // screenMode changes to 1 even when the view move below is skipped for core type 1 or
            // a null view.
            screenMode = 1;

            if (player.getCoreType() != 1
                    && view != null) {
                fullScreenContainer.setVisibility(View.VISIBLE);
                fullScreenContainer.setClickable(true);
                fullScreenContainer.setFocusable(true);
                fullScreenContainer.requestFocus();

                // Emptying the container first keeps a second entry into fullscreen from stacking
                // two player views.
                fullScreenContainer.removeAllViews();
                ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                // Every child of the old parent is removed, not only this view, because a view
                // with a parent cannot be added to the container.
                ViewGroup vg = (ViewGroup) view.getParent();
                if (vg != null) {
                    vg.removeAllViews();
                }
                fullScreenContainer.addView(view);
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);

                //取屏幕较短边作为高度
                int length;
                // For a 1080 x 2340 portrait screen the width is shorter, so the container's
                // height becomes 1080 pixels.
                if (displayMetrics.widthPixels >= displayMetrics.heightPixels) {
                    length = displayMetrics.heightPixels;
                } else {
                    length = displayMetrics.widthPixels;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, length);
                fullScreenContainer.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onHideFullscreen() {
        LogUtil.logInfo(TAG, "onExitFullScreen");
        // Returns early when already in normal mode, so repeated calls leave window flags and
        // orientation alone.
        if (screenMode != 0) {
            screenMode = 0;
            if (fullScreenContainer != null) {
                fullScreenContainer.removeAllViews();
                fullScreenContainer.setVisibility(View.GONE);
            }
            if (context != null) {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    @Override
    public void onResult() {
        LogUtil.logInfo(TAG, "UCCoreLoadCallback onResult");
        // A non-null context implies a player, since createPlayer() sets both and release() clears
        // both.
        if (!usingPlayer && context != null) {

            // The old core type is read before createPlayer() may replace the player; when it was
            // 2, the new player is preloaded through reset().
            int preType = player.getCoreType();
            //重新生成player
            createPlayer(context);
            if (preType == 2) {
                reset();
            }
        }
    }

    ////////////////////////数据处理//////////////////////////////

    private void updatePlayedTime() {
        // Adds the time since playStartTime, then zeroes it; a span from 10000 to 13500 ms adds
        // 3500 once, even if this runs twice.
        if (playStartTime != 0) {
            playedTime += System.currentTimeMillis() - playStartTime;
            playStartTime = 0;
        }
        LogUtil.logInfo(TAG, "calculatePlayedTime playedTime = " + playedTime);
    }

    @Override
    public long getPlayedTime() {
        LogUtil.logInfo(TAG, "getPlayedTime playedTime = " + playedTime);
        // Closes the open span so the total includes the time since the last start, then reopens
        // it if playback was running.
        boolean running = playStartTime != 0;
        updatePlayedTime();
        if (running) {
            playStartTime = System.currentTimeMillis();
        }
        return playedTime;
    }

    /**
     * Called by replay() and destroy(); it leaves the player, screenMode and usingPlayer as they
     * are.
     */
    private void clearData() {
        LogUtil.logInfo(TAG, "clearData");
        playStartTime = 0;
        playedTime = 0;
        seekWhenPrepared = 0;
        hasStarted = false;
    }

    @Override
    public void onPlaybackQualityChanged(String quality) {

        LogUtil.logDebug(TAG, "onPlaybackQualityChange");

        //开始播放后再执行reset时记录的seek位置
        if (hasStarted && seekWhenPrepared != 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked on the main thread because clearData() or an earlier posted
                    // Runnable may already have cleared the pending seek.
                    if (seekWhenPrepared != 0) {
                        LogUtil.logDebug(TAG, "onPlaybackQualityChange mSeekWhenPrepared = " + seekWhenPrepared);
                        seekTo(seekWhenPrepared);
                        seekWhenPrepared = 0;
                    }
                }
            });
        }
    }

}
