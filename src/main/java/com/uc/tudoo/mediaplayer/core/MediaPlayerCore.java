package com.uc.tudoo.mediaplayer.core;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uc.tudoo.R;
import com.uc.tudoo.mediaplayer.apollo.ApolloLoader;
import com.uc.tudoo.mediaplayer.controller.ControlView;
import com.uc.tudoo.mediaplayer.controller.MediaPlayerControl;
import com.uc.tudoo.mediaplayer.controller.PlayerViewFactory;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.player.Player;
import com.uc.tudoo.mediaplayer.player.PlayerFactory;
import com.uc.tudoo.mediaplayer.state.StateMachine;
import com.uc.tudoo.mediaplayer.util.LogUtil;

import java.util.ArrayList;

/**
 * The native player view: a SurfaceView the engine draws on, with the control overlay of the
 * current screen type above it. The engine comes from PlayerFactory (Apollo or the system
 * player), the play state is kept by StateMachine, and the overlay by PlayerViewFactory.
 * <p>
 * State ids, as getCurrState() reports them and the callers read them: 0 idle, 1 stopped,
 * 3 playing, 4 paused (or still preparing), 5 completed, 6 error. The state classes carry other
 * names; each hook below says which state calls it.
 */
public class MediaPlayerCore extends FrameLayout implements MediaPlayerControl, SurfaceHolder.Callback,
        Player.OnPreparedListener, Player.OnCompletionListener, Player.OnBufferingUpdateListener,
        Player.OnErrorListener, Player.OnInfoListener, Player.OnVideoSizeChangedListener,
        Player.OnSeekCompleteListener {
    private static final String TAG = MediaPlayerCore.class.getSimpleName();

    // Messages of the state machine (0x10000xx)
    private static final int MSG_RESET = 0x1000001;          // any state but stopped -> idle
    private static final int MSG_STOP = 0x1000004;           // -> stopped
    private static final int MSG_STOPPED_ERROR = 0x1000005;  // stopped -> error
    private static final int MSG_STOPPED_RESET = 0x1000006;  // stopped -> idle
    private static final int MSG_BUFFER_UPDATE = 0x1000010;  // playing / paused: buffer percent
    private static final int MSG_ERROR = 0x1000011;          // playing, paused -> error
    private static final int MSG_COMPLETE = 0x1000012;       // playing -> completed
    private static final int MSG_PAUSE = 0x1000013;          // playing -> paused
    private static final int MSG_PREPARE = 0x1000015;        // stopped -> paused (preparing)
    private static final int MSG_SEEK_DONE = 0x1000018;      // paused, completed: position moved
    private static final int MSG_START = 0x1000020;          // paused, completed -> playing

    private static final int STATE_STOPPED = 1;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = 6;

    /**
     * The engine in use: 0 the system player, 2 Apollo.
     */
    public int coreType = 0;

    private Context context;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Player player;
    private StateMachine stateMachine;
    private PlayerViewFactory viewFactory;
    private ControlView control;
    private MediaPlayerCallback callback;

    private boolean onlySystemPlayer = true;
    private int playerType = 0;
    private int screenType = -1;
    private int defaultHeight = 0;
    private int layoutMode = 0;
    private boolean looping = false;

    private String path;
    private String title;
    private String subTitle;

    private boolean prepared = false;
    private boolean playWhenPrepared = false;
    private boolean userPaused = false;
    private boolean buffering = false;
    private int seekWhenPrepared = 0;
    private int bufferPercent = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;

    public MediaPlayerCore(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(0xff000000);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        stateMachine = new StateMachine(this);
        viewFactory = new PlayerViewFactory(context);
    }

    // =============================== set-up ===============================

    /**
     * false lets the Apollo engine be tried before the system one.
     */
    public void setOnlySystemPlayer(boolean onlySystemPlayer) {
        this.onlySystemPlayer = onlySystemPlayer;
    }

    /**
     * 0 asks for the system engine; any other type may use Apollo.
     */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    public void setVPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
        if (control != null) {
            control.setTitle(title);
        }
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        if (control != null) {
            control.setInfo(subTitle);
        }
    }

    /**
     * Chooses the overlay: 0 embedded, 1 full screen, 3 the player screen's own overlay.
     */
    public void setScreenType(int type) {
        if (control != null && type != screenType) {
            control.detachControl();
            control.release();
        }
        screenType = type;
        createEngine();
        control = viewFactory.setView(type, this);
        if (control != null) {
            control.setMediaControl(this);
            control.refresh();
            control.setTitle(title);
            control.setInfo(subTitle);
            control.showInitState();
            showState(control);
        }
    }

    /**
     * Brings a new overlay to the current state.
     */
    private void showState(ControlView view) {
        switch (getCurrState()) {
            case STATE_STOPPED:
                view.showStopped();
                break;
            case STATE_PLAYING:
                view.showPlayingState();
                break;
            case STATE_PAUSED:
                if (prepared) {
                    view.showPauseState();
                } else {
                    view.showPrepareState();
                }
                break;
            case STATE_COMPLETED:
                view.showCompleteState();
                break;
            case STATE_ERROR:
                view.showNetworkError();
                break;
            default:
                break;
        }
    }

    /**
     * The height the embedded view takes when its parent leaves it free.
     */
    public void setDefaultHeight(int height) {
        this.defaultHeight = height;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * Readies the core for a play: the engine is made now, so its type is known before play.
     */
    public void attach() {
        createEngine();
    }

    // =============================== playback ===============================

    public void play(String path, int position) {
        this.path = path;
        this.seekWhenPrepared = position > 0 ? position : 0;
        openVideo();
    }

    /**
     * Opens the path set by setVPath, or resumes when it is open already.
     */
    public void start() {
        if (player == null || getCurrState() == 0 || getCurrState() == STATE_STOPPED || getCurrState() == STATE_ERROR) {
            openVideo();
        } else {
            resume();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (prepared && getCurrState() == STATE_PLAYING) {
            player.pause();
            stateMachine.handleMessage(MSG_PAUSE);
        }
    }

    public void resume() {
        if (getCurrState() == STATE_COMPLETED) {
            replay();
            return;
        }
        userPaused = false;
        playWhenPrepared = true;
        if (prepared && getCurrState() == STATE_PAUSED) {
            player.start();
            stateMachine.handleMessage(MSG_START);
        }
    }

    /**
     * Plays again from the start, opening the video again if it is not ready.
     */
    public void replay() {
        if (prepared && getCurrState() != STATE_ERROR) {
            playWhenPrepared = true;
            userPaused = false;
            player.seekTo(0);
            player.start();
            stateMachine.handleMessage(MSG_START);
        } else {
            seekWhenPrepared = 0;
            openVideo();
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
            if (callback != null) {
                callback.onSeekTo(msec, player.isPlaying(), false);
            }
        } else {
            seekWhenPrepared = msec;
            if (callback != null) {
                callback.onSeekTo(msec, false, true);
            }
        }
    }

    /**
     * Frees the engine; the view and its overlay stay, and start or play opens the video again.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        buffering = false;
        if (getCurrState() == STATE_STOPPED) {
            stateMachine.handleMessage(MSG_STOPPED_RESET);
        } else {
            stateMachine.handleMessage(MSG_RESET);
        }
    }

    /**
     * Frees the engine and the overlay; the core is not used again.
     */
    public void destroy() {
        release();
        if (control != null) {
            control.detachControl();
            control.release();
        }
        callback = null;
    }

    /**
     * Back from the background: plays on unless the user paused.
     */
    public void onResume() {
        if (prepared && !userPaused && getCurrState() == STATE_PAUSED) {
            resume();
        }
    }

    public void onStop() {
        pause();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (control != null) {
            control.onConfigurationChanged(newConfig);
        }
        applyVideoLayout();
    }

    private void createEngine() {
        if (player != null) {
            return;
        }
        if (!onlySystemPlayer && playerType != 0 && ApolloLoader.checkApolloInit(context)) {
            player = PlayerFactory.getInstance().createApolloPlayer(context);
        }
        if (player == null) {
            player = PlayerFactory.getInstance().createSystemPlayer(context);
        }
        coreType = PlayerFactory.getInstance().playerType;
        player.setLooping(looping);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnSeekCompleteListener(this);
    }

    private void openVideo() {
        LogUtil.logInfo(TAG, "openVideo path = " + path);
        createEngine();
        player.reset();
        prepared = false;
        buffering = false;
        playWhenPrepared = true;
        userPaused = false;
        bufferPercent = 0;
        if (getCurrState() != STATE_STOPPED) {
            stateMachine.handleMessage(MSG_RESET);
            stateMachine.handleMessage(MSG_STOP);
        }
        if (control != null) {
            control.resetUi();
        }
        if (TextUtils.isEmpty(path)) {
            onError(player, 1, 0);
            return;
        }
        try {
            if (path.startsWith("content://")) {
                player.setDataSource(context, Uri.parse(path), null);
            } else {
                player.setDataSource(path);
            }
            String subtitle = callback != null ? callback.getSubtitleUrl() : null;
            if (!TextUtils.isEmpty(subtitle)) {
                player.setSubtitlePath(subtitle);
            }
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setScreenOnWhilePlaying(true);
            stateMachine.handleMessage(MSG_PREPARE);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.logWarning(TAG, "openVideo failed: " + e);
            onError(player, 1, 0);
        }
    }

    // =============================== engine callbacks ===============================

    @Override
    public void onPrepared(Player mp) {
        prepared = true;
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        applyVideoLayout();
        int start = seekWhenPrepared;
        if (start <= 0 && callback != null) {
            start = callback.getStartPosition();
        }
        seekWhenPrepared = 0;
        if (start > 0) {
            mp.seekTo(start);
        }
        if (callback != null) {
            callback.onPrepared(mp);
        }
        if (control != null) {
            control.showPreparedState();
        }
        if (playWhenPrepared) {
            mp.start();
            stateMachine.handleMessage(MSG_START);
        } else {
            onPreparing();
        }
    }

    @Override
    public void onCompletion(Player mp) {
        stateMachine.handleMessage(MSG_COMPLETE);
        if (callback != null) {
            callback.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(Player mp, int what, int extra) {
        LogUtil.logWarning(TAG, "onError what = " + what + " extra = " + extra);
        prepared = false;
        stateMachine.handleMessage(getCurrState() == STATE_STOPPED ? MSG_STOPPED_ERROR : MSG_ERROR);
        return callback == null || callback.onError(mp, what, extra);
    }

    @Override
    public void onBufferingUpdate(Player mp, int percent) {
        bufferPercent = percent;
        stateMachine.handleMessage(MSG_BUFFER_UPDATE);
    }

    @Override
    public boolean onInfo(Player mp, int what, int extra) {
        if (what == mp.getBufferingStartCode()) {
            buffering = true;
            if (control != null) {
                control.startBufferUpdate();
            }
            if (callback != null) {
                callback.onBufferingStart();
            }
        } else if (what == mp.getBufferingEndCode()) {
            buffering = false;
            if (control != null) {
                control.stopBufferUpdate();
            }
            if (callback != null) {
                callback.onBufferingEnd();
            }
        }
        if (callback != null) {
            callback.onPlayerEvent(what, extra);
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(Player mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        applyVideoLayout();
    }

    @Override
    public void onSeekComplete(Player mp) {
        stateMachine.handleMessage(MSG_SEEK_DONE);
        if (callback != null) {
            callback.onSeekComplete(mp);
        }
    }

    // =============================== state hooks ===============================
    // Each state calls one of these when it is entered; the overlay is brought to the new state.

    /**
     * State 0, idle.
     */
    public void onIdle() {
        if (control != null) {
            control.showIdleState();
        }
    }

    /**
     * State 1, stopped.
     */
    public void onStopped() {
        showCurrentState();
    }

    /**
     * State 2; this core does not send the message that enters it.
     */
    public void onSeeking() {
        if (control != null) {
            control.showSeekingState();
        }
    }

    /**
     * State 3, playing.
     */
    public void onPaused() {
        showCurrentState();
        if (callback != null) {
            callback.onVideoPlay();
        }
    }

    /**
     * Buffer percent while playing: shown during buffering only.
     */
    public void refreshPaused() {
        if (buffering && control != null) {
            control.showBufferPercent(bufferPercent);
        }
    }

    /**
     * State 4: paused, or preparing before the engine is ready.
     */
    public void onPreparing() {
        showCurrentState();
        if (prepared && callback != null) {
            callback.onVideoPause();
        }
    }

    /**
     * Buffer percent while preparing or paused.
     */
    public void refreshPreparing() {
        if ((buffering || !prepared) && control != null) {
            control.showBufferPercent(bufferPercent);
        }
    }

    /**
     * State 5, completed.
     */
    public void onPlaying() {
        showCurrentState();
    }

    /**
     * A seek finished while paused or completed.
     */
    public void onPlaybackUpdate() {
        if (control != null) {
            control.refresh();
        }
    }

    /**
     * State 6, error.
     */
    public void onBuffering() {
        showCurrentState();
    }

    private void showCurrentState() {
        if (control != null) {
            showState(control);
        }
    }

    // =============================== queries ===============================

    public int getCoreType() {
        return coreType;
    }

    public int getCurrState() {
        return stateMachine.getState();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : seekWhenPrepared;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean isPaused() {
        return getCurrState() == STATE_PAUSED && prepared;
    }

    public boolean isReady() {
        return prepared;
    }

    public boolean isLocked() {
        return control != null && control.isLocked();
    }

    /**
     * True when back only closed the overlay's guide.
     */
    public boolean isBackHandled() {
        return control != null && control.dismissGuide();
    }

    // =============================== MediaPlayerControl ===============================

    /**
     * 2 stretches the video over the view, 3 crops it to fill the view; other modes fit it in.
     */
    @Override
    public void setVideoLayout(int layout) {
        layoutMode = layout;
        applyVideoLayout();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    /**
     * The overlays pass their clicks here: play and retry are handled, then the owner gets the
     * click.
     */
    @Override
    public void setRenderView(View view) {
        int id = view.getId();
        if (id == R.id.play_btn || id == R.id.turn_button || id == R.id.no_network_view) {
            switch (getCurrState()) {
                case STATE_PLAYING:
                    pause();
                    userPaused = true;
                    break;
                case STATE_PAUSED:
                    resume();
                    break;
                case STATE_COMPLETED:
                    replay();
                    break;
                default:
                    openVideo();
                    break;
            }
        }
        if (callback != null) {
            callback.onClick(view);
        }
    }

    @Override
    public boolean isFullScreen() {
        return screenType != 0;
    }

    @Override
    public ArrayList<VideoInfo> getVideoList() {
        return callback != null ? callback.getPlaylist() : null;
    }

    @Override
    public int getQuality() {
        return 0;
    }

    @Override
    public int getVideoType() {
        return callback != null ? callback.getVideoType() : -1;
    }

    /**
     * PlayerController sets its scale mode through here on core type 1.
     */
    @Override
    public void setSpeed(int mode, float speed) {
        setVideoLayout(mode);
    }

    /**
     * The overlays report that their view could not be built as (0x1003, 0x1101); the owner gets
     * 0x1101 as an event.
     */
    @Override
    public void setBrightnessLevel(int type, int event) {
        if (callback != null) {
            callback.onPlayerEvent(event, type);
        }
    }

    @Override
    public void onGestureBegin() {
        // A drag gesture changes nothing here; its seek arrives through seekTo.
    }

    @Override
    public void onGestureEnd() {
    }

    // =============================== surface and layout ===============================

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (screenType == 0 && defaultHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                applyVideoLayout();
            }
        });
    }

    /**
     * Sizes the surface to the video's aspect ratio within this view.
     */
    private void applyVideoLayout() {
        int width = getWidth();
        int height = getHeight();
        int surfaceWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int surfaceHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        if (width > 0 && height > 0 && videoWidth > 0 && videoHeight > 0 && layoutMode != 2) {
            boolean wider = (long) videoWidth * height > (long) width * videoHeight;
            if (wider == (layoutMode != 3)) {
                surfaceWidth = width;
                surfaceHeight = (int) ((long) width * videoHeight / videoWidth);
            } else {
                surfaceHeight = height;
                surfaceWidth = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
        if (lp.width != surfaceWidth || lp.height != surfaceHeight) {
            lp.width = surfaceWidth;
            lp.height = surfaceHeight;
            surfaceView.setLayoutParams(lp);
        }
    }
}
