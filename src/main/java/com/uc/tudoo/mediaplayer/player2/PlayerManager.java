/*
 * Drives one video player controller for the UI. Subclasses pick the controller in createPlayer,
 * and every public call forwards to it only when one is set. The manager also acts as the
 * controller's PlayerCallback: it passes each event on to the outer callback and feeds a
 * PlaybackStats object with load, error, buffering and end reports. The expected order is
 * createPlayer, setManagerCallback, startStats, usePlayer, play, then setVideoEnd, detachPlayer,
 * destroy and release. The buffering counters and the started flag are state shared by all
 * callbacks and reset by clearData, usePlayer and detachPlayer.
 */
package com.uc.tudoo.mediaplayer.player2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.uc.tudoo.R;
import com.uc.tudoo.entity.event.VideoCompletionEvent;
import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;
import com.uc.tudoo.mediaplayer.iframe.PlayerOptions;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.stats.PlaybackStats;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 播放的逻辑控制类
 *
 */
public class PlayerManager implements PlayerCallback {
    public static boolean enabled = false;
    private static final String TAG = PlayerManager.class.getSimpleName();
    private static final IntentFilter HEADSET_FILTER = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    private static final IntentFilter SCREEN_ON_FILTER = new IntentFilter(Intent.ACTION_SCREEN_ON);
    private static final IntentFilter SCREEN_OFF_FILTER = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    /**
     * Set by subclasses in createPlayer and cleared by release, so every forwarding method checks
     * it for null first.
     */
    protected PlayerController player;
    protected Context context;
    private PlayerCallback callback;
    
    private String referer;
    private String tabName;
    
    /**
     * Target of the last seek in ms, or -1 when no seek is pending; onPlayingChanged sets it and
     * the end of a buffering period clears it.
     */
    private long seekPosition = -1;
    private boolean seekable;
    
    private PlaybackStats stats;
    
    /**
     * Buffering totals in ms and counts for the current playback, split into automatic and
     * after-seek; passed to reportEnd and zeroed by clearData.
     */
    private long autoBufferTime;
    private long autoBufferCount;
    private long manualBufferTime;
    private long manualBufferCount;
    /**
     * 0 for automatic and 1 for after-seek buffering, chosen when buffering starts so hideLoading
     * knows which total to add the elapsed time to.
     */
    private int bufferMode = 0;
    
    private long seekTime;
    /**
     * Wall-clock ms at which the open buffering period began; 0 means no period is open.
     */
    private long bufferStartTime;
    
    /**
     * True once a successful load has been reported; it chooses reportError over reportLoad in
     * onError and reportEnd over reportLoad in setVideoEnd.
     */
    private boolean started = false;
    /**
     * Set by usePlayer when its referer equals the previous one.
     */
    private boolean retried = false;

    /**
     * Handed to the CallStateListener in usePlayer; it tells the outer callback to reset, then
     * tears down the controller and listeners through destroy.
     */
    private Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onReset();
            }
            PlayerManager.this.destroy();
        }
    };
    
    /**
     * usePlayer only fills in play info when stats already exists, so this must run before
     * usePlayer for that info to be set.
     */
    public void startStats(String referer, long tid, String type, String title){
        stats = new PlaybackStats(referer, tid, type, title);
        stats.start();
    }
    
    public void replay(String referer, long tid, String type, String title) {
        LogUtil.logInfo(TAG, "rePlay");
        if (player != null) {
            player.replay();
        }
        // Zeroes buffering data from the previous run so it is not counted in the new stats.
        clearData();

        stats = new PlaybackStats(referer, tid, type, title);
        stats.start();
        // Uses the referer and tab name kept from the last usePlayer call, not the referer passed
        // to replay.
        stats.setPlayInfo(this.referer, player.getKind(), player.getCoreType(), tabName);
        stats.reportPrepared(player.getDuration());
        // For kind 100 the load is reported right away, matching the kind-100 branch in
        // onPrepared.
        if(100 == player.getKind()){
        	started = true;
        	stats.reportLoad(0, player.getDuration(), 0, 0);
        }
    }
    
    /**
     * The base version only stores the context; subclasses assign the controller.
     */
    public void createPlayer(Context context, String playType) {
        LogUtil.logInfo(TAG, "makePlayer");
        this.context = context;
    }
    
    public void usePlayer(String referer, String tabName) {
        LogUtil.logInfo(TAG, "usePlayer");
        // Nothing below runs without a controller, so createPlayer must come first.
        if (player != null) {
            
            // The same video used again, as a retry after an error is.
            this.retried = referer != null && referer.equals(this.referer);
            this.referer = referer;
            this.tabName = tabName;
            // Cleared so that the next prepare or play start reports a load again.
            this.started = false;
            
            player.attachPlayer();
        
            if(null != stats){
            	stats.setPlayInfo(referer, player.getKind(), player.getCoreType(), tabName);
            }
            
            // The old listener is stopped before it is replaced, so repeated usePlayer calls leave
            // only one listening.
            if (callStateListener != null) {
                callStateListener.stopListening(context);
            }
            callStateListener = new CallStateListener();
            callStateListener.listen(context, releaseTask);

            // One receiver is registered for all three filters; destroyView unregisters it.
            context.registerReceiver(screenReceiver, HEADSET_FILTER);
            context.registerReceiver(screenReceiver, SCREEN_ON_FILTER);
            context.registerReceiver(screenReceiver, SCREEN_OFF_FILTER);

        }
    }
    
    public void detachPlayer() {
        LogUtil.logInfo(TAG, "nonusePlayer");
        if (player != null) {
            // With stats dropped, later callbacks report nothing until startStats runs again.
            player.deactivate();
        }
        this.started = false;
        stats = null;
    }
    
    public int getPlayerType() {
        LogUtil.logInfo(TAG, "getPlayerType()");
        return player != null ? ((PlayerController) player).getKind() : -1;
    }
    
    public int getCoreType() {
        LogUtil.logInfo(TAG, "getCoreType");
        return player != null ? ((PlayerController) player).getCoreType() : -1;
    }
   
    public View getVideoView() {
        LogUtil.logInfo(TAG, "getVideoView()");
        return player != null ? ((PlayerController) player).getView() : null;
    }
    
    public void preLoad() {
        LogUtil.logInfo(TAG, "preLoad()");
        // Only kind 200 is reset here.
        if (player != null && player.getKind() == 200) {
            player.reset();
        }
    }
    
    public void setTitle(String title) {
        LogUtil.logInfo(TAG, "setTitle");
        if (player != null) {
            player.setTitle(title);
        }
    }

    public void start() {
        LogUtil.logInfo(TAG, "start()");
        if (player != null) {
            player.resume();
        }
    }

    public void pause() {
        LogUtil.logInfo(TAG, "pause()");
        if (player != null) {
            player.pause();
        }
    }
    
    /**
     * Stops the controller, removes the receiver and call listener, and zeroes buffering data, but
     * keeps the references; release drops them.
     */
    public void destroy() {
        LogUtil.logInfo(TAG, "destroy()");
        if(player != null){
        	player.destroy();
        }
        destroyView();
        clearData();
    }

    /**
     * Only drops references without calling the controller; subclasses override this to release
     * their controllers.
     */
    public void release() {
        LogUtil.logInfo(TAG, "release()");
        
        callback = null;
        context = null;
        player = null;
    }

    public void seekTo(int mesc) {
        LogUtil.logInfo(TAG, "seekTo");
        if (player != null) {
            player.seekTo(mesc);
        }
    }

    public void setFullScreenView(ViewGroup viewGroup) {
        LogUtil.logInfo(TAG, "setFullScreenView");
        if (player != null) {
            player.setContainer(viewGroup);
        }
    }
    
    public int getScreenType() {
        LogUtil.logInfo(TAG, "getScreenType");
        return player != null ? player.getScreenType() : -1;
    }

    public void restoreDefaultView() {
        LogUtil.logInfo(TAG, "restoreDefaultView()");
        if (player != null) {
            player.restoreDefaultView();
        }
    }
    
    public void onConfigurationChanged2Portrait() {
        LogUtil.logInfo(TAG, "onConfigurationChanged2Portrait()");
        if (player != null) {
            player.onConfigurationChanged2Portrait();
        }
    }
    
    public void setManagerCallback(PlayerCallback callback) {
        LogUtil.logInfo(TAG, "setManagerCallback()");
        this.callback = callback;
        // The manager registers itself as listener only when a controller exists, so this must
        // follow createPlayer.
        if(player != null){
        	player.setListener(this);
        }
    }

    public void destroyView() {
        LogUtil.logDebug(TAG, "destroyView");
        // unregisterReceiver throws if the receiver is not registered, as when destroy runs before
        // usePlayer; the exception is swallowed so teardown goes on.
        try {
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        if (callStateListener != null) {
            callStateListener.stopListening(context);
        }
        callStateListener = null;
    }

    private CallStateListener callStateListener;

    /**
     * Updated by screen intents. A headset plug-in resumes only while this is true.
     */
    boolean screenOn = true;
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent with a "state" extra counts as a headset event; values other than 0 and 1
            // do nothing.
            if (intent != null && intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", -1);
                if (state == 0) {
                    // 拔掉耳机
                    if (player != null && ((PlayerController) player).isPlaying())
                        ((PlayerController) player).pause();
                } else if (player != null && state == 1
                        && ((PlayerController) player).isReady()
                        && player != null && screenOn) {
                    // 插入耳机
                    ((PlayerController) player).resume();
                }
            }

            // Screen off pauses playback and keeps a headset plug-in from resuming until the
            // screen comes back on.
            if (intent != null
                    && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
                if (player != null && ((PlayerController) player).isPlaying()) {
                    ((PlayerController) player).pause();
                }
            } else if (intent != null
                    && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
            }
        }
    };
    
    @Override
    public void onBufferingStart() {
        bufferStartTime = System.currentTimeMillis();
        if(player != null){
        	long buffer_position = player.getCurrentPosition();
        	// buffering that does not follow a seek counts as automatic
        	if (seekPosition == -1 || ((seekPosition-5000) < buffer_position && buffer_position > seekPosition+5000)  ) {
        		autoBufferCount++;
        		bufferMode = 0;
        		LogUtil.logInfo(TAG, "onMediaInfoBufferingStart lnum_auto = " + autoBufferCount);
        	} else {
        		manualBufferCount++;
        		bufferMode  = 1;
        		LogUtil.logInfo(TAG, "onMediaInfoBufferingStart lnum_manu = " + manualBufferCount);
        	}
        }
    }
    
    @Override
    public void hideLoading() {
        // Buffering that starts at 10000 ms and ends at 12500 ms adds 2500 to the total picked by
        // bufferMode; with no open period nothing is added.
        if (bufferStartTime != 0) {
        	long newtm = (System.currentTimeMillis() - bufferStartTime);
        	if (bufferMode == 0) {
        		autoBufferTime += newtm;
        		LogUtil.logInfo(TAG, "onMediaInfoBufferingEnd ltm_auto = " + autoBufferTime);
        	} else {
        		manualBufferTime += newtm;
        		LogUtil.logInfo(TAG, "onMediaInfoBufferingEnd tm_manu = " + manualBufferTime);
        	}
        	// Clearing the seek target makes later buffering count as automatic.
        	seekPosition = -1;
            bufferStartTime = 0;
        }
    }
    
    @Override
    public void onReset() {
        if (callback != null) {
            callback.onReset();
        }
    }
    
    @Override
    public void onOrientationChanged(int orientation) {
        if (callback != null) {
            callback.onOrientationChanged(orientation);
        }
    }
    
    @Override
    public boolean onError(int what, Object extra) {
        LogUtil.logInfo(TAG, "onErrorListener what = " + what
                + " extra = " + extra);
        ToastUtil.showLongMessageRes(context, R.string.player_play_error);
        if (stats != null) {
            // Before a load has been reported, the error counts as a failed load with a code from
            // PlayerOptions; afterwards it counts as a playback error.
            if (started) {
                stats.reportError(what, extra);
            } else {
                int code = PlayerOptions.classifyError(context, what, extra);
                int playTime = player == null ? 0 : player.getDuration();
                stats.reportLoad(code, playTime, what, extra);
            }
        }

        if (callback != null) {
            callback.onError(what, extra);
        }

        // Returns true in every case, whether or not the outer callback exists.
        return true;
    }
    
    @Override
    public void onPlaybackDone() {
        // Completion reports end type 3 with the buffering totals; resetting started means a later
        // setVideoEnd(1) would report a load instead of an end.
        if (player != null && stats != null) {
            long playedTime = player.getPlayedTime();
            stats.reportEnd(context, 3, player.getDuration(), player.getCurrentPosition(),
            		autoBufferTime, autoBufferCount, manualBufferTime, manualBufferCount,playedTime);
        } 
        if (callback != null) {
            callback.onPlaybackDone();
        }
        started = false;
        
        // The completion event is posted after the callback, even when no stats or callback exist.
        EventBus.getDefault().post(new VideoCompletionEvent());
    }
    
    @Override
    public void onPrepared() {
        if (callback != null) {
            callback.onPrepared();
        }
        if (player != null && stats != null) {
            stats.reportPrepared(player.getDuration());
        }
        
        // Kind 100 reports its load at prepare time; other kinds report it in onPlayStarted, and
        // started keeps it from being reported twice.
        if (player != null && stats != null && !started && player.getKind() == 100) {
            stats.reportLoad(0, player.getDuration(), 0, 0);
            started = true;
        }
        LogUtil.logInfo(TAG, "OnPreparedListener");
    }
    
    @Override
    public void onPlayStarted() {
        LogUtil.logInfo(TAG, "onPlayListener");
        if (callback != null) {
            callback.onPlayStarted();
        }
 
        if (player != null && stats != null && !started) {
        	stats.reportLoad(0, player.getDuration(), 0, 0);
        }
        
        // Set even when no stats exist, so a playback started without stats never reports a load
        // later.
        started = true;
    }
    
    @Override
    public void onPlayingChanged(int mesc, boolean status, boolean autoSeek) {
        LogUtil.logInfo(TAG, "onSeekTo mesc = " + mesc + " status = "
                + status + "firstSeek = " + autoSeek);
        // Kept so onBufferingStart can tell after-seek buffering from automatic buffering.
        seekPosition = mesc;
        if (callback != null) {
            callback.onPlayingChanged(mesc, status, autoSeek);
        }
    }
    
    @Override
    public VideoInfo getVideoInfo() {
        LogUtil.logInfo(TAG, "getOriginalVideo");
        // Video info comes from the outer callback and is null when none is set.
        return callback != null ? callback.getVideoInfo() : null;
    }
    
    @Override
    public void onPauseUi() {
        if (callback != null) {
            callback.onPauseUi();
        }
    }
    
    @Override
    public void onDestroyUi(){
        if (callback != null) {
            callback.onDestroyUi();
        }
    }

    public void play(String videoUrl, int startPos) {
        LogUtil.logInfo(TAG, "reset()");
        if (player != null) {
            player.play(videoUrl, startPos);
        }
    }

    public void setSeekable(boolean seekable) {
        if (player != null) {
            player.setSeekable(seekable);
        }
        // Stored even when no controller exists yet.
        this.seekable = seekable;
    }
    
    public int getPlayState() {
        return player != null ? player.getPlayState(): -1;
    }
    
    public int getCurrentPosition() {
        // Returns 0 without a controller, unlike the other getters, which return -1.
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * Leaves started, retried and stats untouched.
     */
    private void clearData() {
        autoBufferTime = 0;
        autoBufferCount = 0;
        
        manualBufferTime = 0;
        manualBufferCount = 0;
        
        seekPosition = -1;
        seekTime = 0;
        bufferStartTime = 0;
        bufferMode = 0;
    }

    public void setVideoEnd(int endType) {
        LogUtil.logInfo(TAG, "setVideoEnd");
        if (player != null && stats != null) {
        	// A report of endType 1 before any load has been reported becomes a load report with
        	// code 3; every other case reports an end with the buffering totals.
        	if (started || endType != 1) {
                long playedTime = player.getPlayedTime();
                stats.reportEnd(context, endType, player.getDuration(), player.getCurrentPosition(),
                		autoBufferTime, autoBufferCount, manualBufferTime, manualBufferCount, playedTime);
        	} else {
        		stats.reportLoad(3, 0, 0, 0);
        	}
        }
    }
    
    public boolean isStarted() {
        return started;
    }

    public boolean hasRetried() {
        return retried;
    }

    /**
     * Handed to the native engine; the web player has no such setting.
     */
    public void setLooping(boolean looping) {
        View view = getVideoView();
        if (view instanceof MediaPlayerCore) {
            ((MediaPlayerCore) view).setLooping(looping);
        }
    }

    /**
     * Kept by the web player's controller; the native one always plays once prepared.
     */
    public void setAutoPlay(boolean autoPlay) {
        // Only a PlayerController2 instance receives the setting.
        if (player instanceof PlayerController2) {
            ((PlayerController2) player).setAutoPlay(autoPlay);
        }
    }
}
