/*
 * Drives the full-screen video overlay: it inflates the controller layout, mirrors player state
 * changes in its views, and turns touch drags into brightness, volume or seek changes. Player
 * callbacks arrive through the ControlView methods, while reads and seeks go to the
 * MediaPlayerControl given to setMediaControl. A MessageHandler owns the timed UI work: it
 * refreshes progress once per playback second, hides the controls after a timeout, and switches
 * the loading and buffer-percent views. The touch listener, the seek bar listener and the handler
 * share controlsVisible, transitioning and userSeeking. These flags decide which refresh loop
 * runs, whether a tap is ignored, and whether the seek bar may be overwritten.
 */
package com.uc.tudoo.mediaplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.uc.tudoo.R;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.util.NetworkUtil;
import com.uc.tudoo.mediaplayer.util.SystemUtil;
import com.uc.tudoo.mediaplayer.util.ToastUtil;
import com.uc.tudoo.util.AnimationUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

/**
 * Also serves as the QualityDialog's provider, so the dialog reads the player's video list through
 * getQualities.
 */
public class FullscreenController extends PlayerBase implements View.OnClickListener, ControlView, QualityDialog.QualityProvider {
    private String tag = FullscreenController.class.getSimpleName();

    private Context context;

    private AudioManager audioManager = null;     //声音管理器
    private int maxVolume = 0;                    //播放声音的最大值
    /**
     * Kept in step with what setVolume writes, so a drag can compare a new level against the last
     * applied one.
     */
    private int currentVolume = 0;                //播放时的声音大小;

    private FrameLayout bottomView;               //屏幕触控管理View
    private View rootView;                        //全屏播放控制器的Root View
    private View titleLayout;                     //全屏控制器的标题View
    private View controlLayout;                   //全屏控制器的控制Layout
    private ImageView playButton;                 //全屏控制器的播放控制按钮
    private View loadingLayout;                   //显示Loading的Layout
    private TextView percentText;                 //加载百分比百分比text
    private ProgressBar bottomProgress;           //底部的进度条
    private View maskView;
    private View noNetworkView;
    /**
     * Last brightness (0-255) passed to setBrightness; the brightness drag compares new levels
     * against it.
     */
    private int brightnessLevel;
    private ImageView playBtn;                    //显示全屏播放按钮
    private TextView titleText;                   //视频的标题
    private SeekBar seekBar;                      //播放条
    private TextView durationText;
    private TextView playedText;
    private TextView qualityListText;
    private TextView switchQualityText;
    private StringBuilder formatBuilder;
    private Formatter formatter;                  //时间格式
    private TextView soundHintText;               //滑动设置声音、亮度、进度时提示文字
    private QualityDialog qualityPopup = null;

    private MessageHandler handler;               //消息管理类
    private static final int HIDE = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int SHOW_LOADING = 3;
    private static final int HIDE_LOADING = 4;
    private static final int SHOW_MINI_PROGRESS = 5;
    /**
     * Message codes only need to differ from the other what values handled by MessageHandler.
     */
    private static final int SHOW_BUFFER_PERCENT = 262;
    private static final int HIDE_BUFFER_PERCENT = 263;

    /**
     * Milliseconds the controls stay up after showControlsTemporarily before the HIDE message
     * fires.
     */
    private static final int HIDE_TIMEOUT = 3000;

    /**
     * A drag must move at least this many pixels on either axis before any gesture mode is chosen.
     */
    private int touchSlop;                        //调整音量，亮度的最小距离
    /**
     * Distance in pixels that the title and control layouts slide during the show and hide
     * animations.
     */
    private int slideDistance;
    private float touchStartX = 0;                //触控开始时的X值
    private float touchStartY = 0;                //触控开始时的Y值

    private int screenHeight;
    private int screenWidth;
    private float seekDuration;                   //视频总长
    /**
     * Per-mille of seekDuration, 0 to 1000, that the horizontal drag currently points at; playTime
     * = seekDuration * seekRatio / 1000.
     */
    private float seekRatio;                      //播放时间比例（和视频总长无关）
    private float volumeRatio;                    //设置音量时的比例（从0到1000）
    private float brightnessRatio;                //设置亮度时的比例（从0到1000）
    /**
     * Milliseconds last shown in the seek hint; it is the position committed by applySeek when the
     * finger lifts.
     */
    private long seekTarget;                      //滑动跳进时的时间

    private MediaPlayerControl player;            //该全屏播放器控制器的播放控制器

    /**
     * At most one of the three gesture modes is switched on per touch, and all three are cleared
     * on ACTION_UP or ACTION_CANCEL.
     */
    private boolean volumeMode = false;
    private boolean seekMode = false;
    private boolean brightnessMode = false;
    private boolean controlsVisible;              //是否显示控制器
    /**
     * True while a show or hide animation runs; toggleControls ignores taps during that time.
     */
    private boolean transitioning;
    /**
     * While true, updateProgress returns early so the periodic refresh does not overwrite the seek
     * bar the user is dragging.
     */
    private boolean userSeeking;

    /**
     * The context is later cast to Activity in setBrightness, so it must be an Activity for
     * brightness drags to work.
     */
    public FullscreenController(Context context) {
        this.context = context;
        this.touchSlop = context.getResources().getDimensionPixelSize(R.dimen.touch_seek_distance);
        this.slideDistance = context.getResources().getDimensionPixelSize(R.dimen.general_size_50dp);
        initViews();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setMediaControl(MediaPlayerControl control) {
        this.player = control;
    }

    /**
     * The handler is created first because later setup steps, such as setControlsVisibility, can
     * post messages to it.
     */
    private void initViews() {
        LogUtil.logDebug(tag, "onCreate");
        handler = new MessageHandler(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation failures, including out-of-memory, are swallowed; rootView then stays null, no
        // child views are bound, and refresh reports the failure to the player.
        try {
            rootView = inflater.inflate(R.layout.player_fullscreen_controller_view, null);
        } catch (Exception | OutOfMemoryError e) {
        }
        if (null != rootView) {
            bottomView = (FrameLayout) rootView.findViewById(R.id.bottom_view);
            // Focus is requested so the touch surface receives input as soon as the overlay is
            // attached.
            bottomView.setFocusable(true);
            bottomView.setFocusableInTouchMode(true);
            bottomView.requestFocus();
            bottomView.setOnTouchListener(touchListener);
            initControllerView(rootView);
            initSoundView();
            playBtn = (ImageView) rootView.findViewById(R.id.play_btn);
            noNetworkView = rootView.findViewById(R.id.no_network_view);
            playBtn.setOnClickListener(this);
            noNetworkView.setOnClickListener(this);
            playBtn.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the loading layout's space in the layout;
            // SHOW_LOADING and HIDE_LOADING only toggle between VISIBLE and INVISIBLE.
            loadingLayout.setVisibility(View.INVISIBLE);
            qualityListText = (TextView) rootView.findViewById(R.id.quality_list);
            qualityListText.setVisibility(View.GONE);
            qualityListText.setOnClickListener(this);
            switchQualityText = (TextView) rootView.findViewById(R.id.switch_quality);
            switchQualityText.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the title bar, control bar, seek bar, time labels and the thin bottom progress bar,
     * then starts the overlay in the visible state.
     */
    private void initControllerView(View contentView) {
        LogUtil.logDebug(tag, "initControllerView");
        titleLayout = contentView.findViewById(R.id.title_part);
        controlLayout = contentView.findViewById(R.id.control_layout);
        loadingLayout = contentView.findViewById(R.id.loading_layout);
        maskView = contentView.findViewById(R.id.mask_view);

        playButton = (ImageView) contentView.findViewById(R.id.turn_button);
        playButton.requestFocus();
        playButton.setOnClickListener(this);
        contentView.findViewById(R.id.scale_button).setOnClickListener(this);
        contentView.findViewById(R.id.back_btn).setOnClickListener(this);

        seekBar = (SeekBar) contentView.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Both bars work in per-mille, 0 to 1000, so a position maps as 1000 * position /
        // duration.
        seekBar.setMax(1000);
        durationText = (TextView) contentView.findViewById(R.id.duration);
        playedText = (TextView) contentView.findViewById(R.id.has_played);
        titleText = (TextView) contentView.findViewById(R.id.title);
        formatBuilder = new StringBuilder();
        // The Formatter writes into formatBuilder, so formatTime must clear the builder before
        // each use.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        bottomProgress = (ProgressBar) contentView.findViewById(R.id.bottom_pb);
        bottomProgress.setMax(1000);
        percentText = (TextView) contentView.findViewById(R.id.percent);
        percentText.setVisibility(View.GONE);
        setControlsVisibility(View.VISIBLE);
    }

    /**
     * Reads the music stream's maximum and current volume once; later volume drags use these as
     * the scale and the starting level.
     */
    private void initSoundView() {
        LogUtil.logDebug(tag, "initSoundView");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundHintText = (TextView) rootView.findViewById(R.id.video_sound_hint);
        soundHintText.setVisibility(View.GONE);

    }

    /**
     * Only signals the player when the layout could not be inflated; otherwise it does nothing.
     */
    @Override
    public void refresh() {
        // 控制器视图创建失败时通知播放器
        if (rootView == null && player != null) {
            player.setBrightnessLevel(0x1003, 0x1101);
        }
    }

    /**
     * Turns a per-mille ratio into a whole percent, e.g. 466.7 / 10 gives 46%.
     */
    private void showVolumeHint(float ratio) {
        int result = (int) (ratio / 10);
        soundHintText.setText(context.getString(R.string.player_voice) + result + "%");
    }

    /**
     * Returns the current music volume as per-mille of the maximum, e.g. 7 of 15 gives 466.7; a
     * zero maximum returns 0 to avoid dividing by zero.
     */
    private float getVolumeRatio() {
        if (maxVolume == 0) {
            return 0;
        } else {
            return (currentVolume * 1000) / (float) maxVolume;
        }
    }

    /**
     * 设置亮度
     *
     * @param brightness  0-255
     * @param percentLift 显示的亮度百分比
     */
    private void setBrightness(int brightness, int percentLift) {
        brightnessLevel = brightness;
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        int tmpInt = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
        float tmpFloat = tmpInt / 255f;
        if (tmpFloat > 0 && tmpFloat <= 1) {
            wl.screenBrightness = tmpFloat;
        }
        ((Activity) context).getWindow().setAttributes(wl);
        soundHintText.setText(context.getString(R.string.player_light) + percentLift + "%");
    }

    /**
     * Returns -1 when the system setting cannot be read, the default given to getInt.
     */
    private int getBrightness() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    private long getPlayerPosition() {
        return player.getCurrentPosition();
    }

    private long getPlayerDuration() {
        return player.getDuration();
    }

    /**
     * Gives the playback position as per-mille of the duration, e.g. 150000 of 600000 ms gives
     * 250. It returns -1 while the duration is not positive, which the touch listener treats as
     * "seeking not possible".
     */
    private int getProgressPercent() {
        int duration = player.getDuration();
        if (duration > 0) {
            long pos = 1000L * player.getCurrentPosition() / duration;
            return (int) pos;
        } else {
            return -1;
        }
    }

    /**
     * Records position as the pending seek target and shows it as "current/total" in the hint and
     * played label. It also moves the seek bar to the matching per-mille, without actually seeking
     * the player.
     */
    private void updateSeekHint(int duration, long position) {
        seekTarget = position;
        int currformtTime = (int) position;
        // Any failure while formatting or scaling is printed and ignored, so a bad duration cannot
        // end the drag.
        try {
            String currentTime = formatTime(currformtTime);
            String durationTime = formatTime(duration);
            if (soundHintText != null)
                soundHintText.setText(currentTime + "/" + durationTime);
            if (playedText != null)
                playedText.setText(currentTime);

            long droidProgress = 1000 * position / getPlayerDuration();
            seekBar.setProgress((int) droidProgress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits the position chosen by the horizontal drag, then refreshes the bar and labels from
     * the player.
     */
    private void applySeek() {
        player.seekTo((int) seekTarget);
        updateProgress();
    }

    /**
     * Every event is consumed, returning true. A DOWN toggles the controls. MOVE events first pick
     * a gesture mode once the slop is passed, and later ones adjust that mode. UP or CANCEL ends
     * the gesture.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                toggleControls();
                touchStartX = motionEvent.getX();
                touchStartY = motionEvent.getY();
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                float moveX = motionEvent.getX();
                float moveY = motionEvent.getY();
                // Offsets are measured from touchStart, which is moved to the current point
                // whenever a new level is applied. Later moves then measure only the distance
                // added since that point.
                float endX = motionEvent.getX() - touchStartX;
                float endY = motionEvent.getY() - touchStartY;
                float absX = Math.abs(endX);
                float absY = Math.abs(endY);

                if (brightnessMode) {
                    // Converts the vertical distance to per-mille of the screen height, e.g. a 96
                    // px move on a 1920 px screen changes the ratio by 50, which is 5%. Dragging
                    // down lowers the value and dragging up raises it.
                    float velocityY = 1 * absY * 1000 / screenHeight;
                    if (endY > 0) {
                        brightnessRatio -= velocityY;
                    } else {
                        brightnessRatio += velocityY;
                    }
                    int brightness = (int) (brightnessRatio * 255 / 1000);
                    // Once the level leaves 0..255 the origin is reset, so further movement past
                    // the end does not keep piling up.
                    if (brightness < 0 || brightness > 255) {
                        touchStartY = moveY;
                    }
                    if (brightnessRatio < 0) {
                        brightness = 0;
                        brightnessRatio = 0;
                    }
                    if (brightnessRatio > 1000) {
                        brightness = 255;
                        brightnessRatio = 1000;
                    }
                    // A new level is applied only if it moves in the drag's direction relative to
                    // brightnessLevel. This avoids writing the same or a reversed value on jitter.
                    if (endY > 0) {
                        if (brightness <= brightnessLevel) {
                            touchStartY = moveY;
                            setBrightness(brightness, (int) (brightnessRatio / 10));
                        }
                    } else {
                        if (brightness >= brightnessLevel) {
                            touchStartY = moveY;
                            setBrightness(brightness, (int) (brightnessRatio / 10));
                        }
                    }
                }
                if (volumeMode) {
                    // Volume uses the same per-mille scale as brightness. The ratio is mapped onto
                    // the stream's steps, e.g. ratio 500 with a maximum of 15 gives step 7.
                    float velocityY = 1 * absY * 1000 / screenHeight;
                    if (endY > 0) {
                        volumeRatio -= velocityY;
                    } else {
                        volumeRatio += velocityY;
                    }
                    int volume = (int) (volumeRatio * maxVolume / 1000);
                    if (volume < 0 || volume > maxVolume) {
                        touchStartY = moveY;
                    }
                    if (volumeRatio < 0) {
                        volume = 0;
                        volumeRatio = 0;
                    }
                    if (volumeRatio > 1000) {
                        volume = maxVolume;
                        volumeRatio = 1000;
                    }

                    // Like brightness, the stream is written only when the new step is at or
                    // beyond currentVolume in the drag direction.
                    if (endY > 0) {
                        if (volume <= currentVolume) {
                            touchStartY = moveY;
                            setVolume(volume);
                            showVolumeHint(volumeRatio);
                        }
                    } else {
                        if (volume >= currentVolume) {
                            touchStartY = moveY;
                            setVolume(volume);
                            showVolumeHint(volumeRatio);
                        }
                    }
                }
                if (seekMode) {
                    // Horizontal distance becomes per-mille of the screen width, so a full-width
                    // swipe spans the whole video. For example, 108 px on a 1080 px screen adds
                    // 100, moving 150000 ms to 210000 ms in a 600000 ms video.
                    float velocityX = 1000 * absX / screenWidth;
                    if (endX > 0) {
                        seekRatio += velocityX;
                    } else {
                        seekRatio -= velocityX;
                    }
                    long playTime = (long) (seekDuration * seekRatio / 1000);
                    if (playTime <= 0 || playTime >= seekDuration) {
                        touchStartX = moveX;
                    }
                    // The target is clamped to 0..seekDuration and the ratio to 0..1000. The hint
                    // can therefore never go past either end of the video.
                    if (playTime <= 0) {
                        playTime = 0;
                        seekRatio = 0;
                    }
                    if (playTime >= seekDuration) {
                        playTime = (long) seekDuration;
                        seekRatio = 1000;
                    }
                    // The hint follows only forward moves when dragging right and backward moves
                    // when dragging left, compared against the last shown seekTarget.
                    if (endX > 0) {
                        if (playTime >= seekTarget) {
                            touchStartX = moveX;
                            updateSeekHint((int) seekDuration, playTime);
                        }
                    } else {
                        if (playTime <= seekTarget) {
                            touchStartX = moveX;
                            updateSeekHint((int) seekDuration, playTime);
                        }
                    }
                }

                // Mode selection happens once per touch, on the first MOVE that passes touchSlop
                // while no mode is active. The dominant axis decides the gesture type.
                if (!brightnessMode && !volumeMode && !seekMode && (absY >= touchSlop || absX >= touchSlop)) {//微小滑动不操作
                    if (absY >= absX) {//上下滑动调节音量或亮度
                        // Screen size is read lazily and cached, because the ratios above divide
                        // by it.
                        if (screenHeight == 0) {
                            screenHeight = SystemUtil.getScreenHeight(context);
                        }
                        if (screenWidth == 0) {
                            screenWidth = SystemUtil.getScreenWidth(context);
                        }
                        // A vertical drag starting on the left half adjusts brightness; one
                        // starting on the right half adjusts volume.
                        if (touchStartX <= screenWidth / 2) {
                            brightnessMode = true;
                            int brightness = getBrightness();
                            // Integer math here: a system level of 128 gives 128000 / 255 = 501,
                            // shown as 50%.
                            brightnessRatio = brightness * 1000 / 255;
                            setBrightness(brightness, (int) (brightnessRatio / 10));
                            soundHintText.setVisibility(View.VISIBLE);
                        } else {
                            volumeMode = true;
                            volumeRatio = getVolumeRatio();
                            showVolumeHint(volumeRatio);
                            soundHintText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LogUtil.logDebug(tag, "ACTION_DOWN absX > absY");
                        if (screenWidth == 0) {
                            screenWidth = SystemUtil.getScreenWidth(context);
                        }

                        // Seeking is only offered when the player reports a positive duration;
                        // otherwise the horizontal drag does nothing.
                        if (getProgressPercent() != -1) {
                            seekMode = true;
                            seekRatio = getProgressPercent();
                            seekDuration = getPlayerDuration();
                            // Both branches show the current position, so the hint starts from
                            // where playback is.
                            if (endX > 0) {
                                updateSeekHint((int) seekDuration, getPlayerPosition());
                            } else {
                                updateSeekHint((int) seekDuration, getPlayerPosition());
                            }
                            soundHintText.setVisibility(View.VISIBLE);
                        }
                    }
                    if (null != player && (brightnessMode || volumeMode || seekMode)) {
                        // Sent only when a mode engaged; onGestureEnd below closes it.
                        player.onGestureBegin();
                    }
                    // The origin moves to the point where the mode engaged, so the first
                    // adjustment measures only movement made after that.
                    touchStartX = moveX;
                    touchStartY = moveY;
                }
            }
            // Brightness and volume were applied live during the drag; only a seek is committed
            // here, and a cancelled touch commits no seek. All modes clear for the next touch.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                if (seekMode && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    applySeek();
                    showControlsTemporarily();
                }
                if (null != player && (brightnessMode || volumeMode || seekMode)) {
                    player.onGestureEnd();
                }
                brightnessMode = false;
                volumeMode = false;
                seekMode = false;
                soundHintText.setVisibility(View.GONE);
            }
            return true;
        }
    };

    /**
     * Flags 0 changes the music stream without the system volume panel. currentVolume changes only
     * when the write was attempted.
     */
    private void setVolume(int volume) {
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            currentVolume = volume;
        }
    }

    /**
     * titleLayout and controlLayout are used without null checks, so this requires a successfully
     * inflated layout.
     */
    public void setControlsEnabled(boolean enabled) {
        titleLayout.setEnabled(enabled);
        controlLayout.setEnabled(enabled);
        if (playButton != null)
            playButton.setEnabled(enabled);
        if (seekBar != null)
            seekBar.setEnabled(enabled);
    }

    @Override
    public void showInitState() {
        setControlsVisibility(View.VISIBLE);
        showLoading();
        noNetworkView.setVisibility(View.GONE);
        playBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPrepareState() {
        /* Prepare状态下菜单默认状态*/
        setControlsVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        playBtn.setVisibility(View.GONE);
        showLoading();
        setControlsEnabled(false);
    }

    @Override
    public void showIdleState() {
        if (player != null && player.getCoreType() == 0) {
            hideLoading();
        }
    }

    @Override
    public void showPlayingState() {
        LogUtil.logInfo(tag, "playingState");
        noNetworkView.setVisibility(View.GONE);
        playBtn.setVisibility(View.GONE);
        setControlsEnabled(true);
        showControlsTemporarily();
    }

    @Override
    public void showPauseState() {
        LogUtil.logDebug(tag, "pauseState");
        playBtn.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.player_play);
    }

    @Override
    public void showSeekingState() {
    }

    @Override
    public void showCompleteState() {
    }

    /**
     * Only VISIBLE and GONE act, and each only when the title bar's shown state differs. Repeated
     * calls with the same status therefore start no new animation.
     */
    public void setControlsVisibility(final int status) {
        if (status == View.VISIBLE && !titleLayout.isShown()) {
            // AnimationUtils2 takes a duration, a start runnable, an end runnable and an update
            // listener. The runnables raise and clear transitioning.
            AnimationUtils2.startAnimation(300, new Runnable() {
                @Override
                public void run() {
                    transitioning = true;
                }
            }, new Runnable() {
                @Override
                public void run() {
                    transitioning = false;
                }
            }, new ValueAnimator.AnimatorUpdateListener() {
                // At an animated value of 0 the layouts sit slideDistance above and below their
                // place with the mask transparent; at 1 they rest in place with the mask opaque.
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Float value = (Float) animator.getAnimatedValue();
                    ViewHelper.setTranslationY(titleLayout, slideDistance * (value - 1));
                    ViewHelper.setTranslationY(controlLayout, slideDistance * (1 - value));
                    ViewHelper.setAlpha(maskView, value);
                }
            });
            // Layouts are moved to their start offsets before being made visible, so they do not
            // flash in their final place before the animation begins.
            ViewHelper.setTranslationY(titleLayout, -slideDistance);
            ViewHelper.setTranslationY(controlLayout, slideDistance);
            ViewHelper.setAlpha(maskView, 0);
            titleLayout.setVisibility(status);
            controlLayout.setVisibility(status);
            // The full controls include their own seek bar, so the thin bottom bar and its refresh
            // loop are stopped.
            hideMiniProgress();
        } else if (status == View.GONE && titleLayout.isShown()) {
            // An open quality dialog is closed along with the controls.
            if (qualityPopup != null)
                qualityPopup.dismiss();
            AnimationUtils2.startAnimation(300,
                    new Runnable() {
                        @Override
                        public void run() {
                            transitioning = true;
                        }
                    },
                    new Runnable() {
                        // Views become GONE only at the end, so the slide-out stays visible; the
                        // bottom mini progress then takes over.
                        @Override
                        public void run() {
                            titleLayout.setVisibility(status);
                            controlLayout.setVisibility(status);
                            ViewHelper.setAlpha(maskView, 0);
                            showMiniProgress();
                            transitioning = false;
                        }
                    },
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            Float value = (Float) animator.getAnimatedValue();
                            ViewHelper.setTranslationY(titleLayout, slideDistance * (0 - value));
                            ViewHelper.setTranslationY(controlLayout, slideDistance * (value));
                            ViewHelper.setAlpha(maskView, 1 - value);
                        }
                    }
            );
        }
    }

    /**
     * The control layout's visibility stands for the whole overlay in toggleControls.
     */
    public int getControlsVisibility() {
        return controlLayout.getVisibility();
    }

    @Override
    public void showNetworkError() {
        hideLoading();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showShortMessage(context, context.getString(R.string.g_network_error));
        }
        setControlsEnabled(true);
        playBtn.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.player_play);
    }

    @Override
    public void showStopped() {
        hideControls();
        hideLoading();
        playBtn.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        seekBar.setProgress(0);
        bottomProgress.setProgress(0);
        playedText.setText("00:00");
    }

    @Override
    public void resetPlayButton() {
        playBtn.setImageResource(R.drawable.video_play);
        // The tag is set to 0 here; this class never reads it.
        playBtn.setTag(Integer.valueOf(0));
    }

    @Override
    public void showPreparedState() {
        playBtn.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void resetUi() {
        playedText.setText("00:00");
        durationText.setText("00:00");
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);
        playButton.setImageResource(R.drawable.player_play);
        playBtn.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        setControlsVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void setInfo(String info) {
    }

    /**
     * Loading visibility is changed through the handler rather than directly, so the change runs
     * on the handler's looper thread in message order.
     */
    private void showLoading() {
        LogUtil.logInfo(tag, "showLoading");
        handler.sendEmptyMessage(SHOW_LOADING);
    }

    private void hideLoading() {
        handler.sendEmptyMessage(HIDE_LOADING);
    }

    /**
     * Stopping the SHOW_PROGRESS loop before animating out keeps the handler from making the
     * controls visible again.
     */
    private void hideControls() {
        if (controlsVisible) {
            handler.removeMessages(SHOW_PROGRESS);
            setControlsVisibility(View.GONE);
            controlsVisible = false;
        }
    }

    /**
     * Shows the controls and arms the auto-hide after HIDE_TIMEOUT ms.
     */
    private void showControlsTemporarily() {
        showControls(HIDE_TIMEOUT);
    }

    /**
     * A timeout of 0 shows the controls without scheduling a hide. Any earlier pending HIDE is
     * replaced, so every call restarts the countdown. SHOW_PROGRESS is sent each time, which also
     * starts the refresh loop.
     */
    private void showControls(int timeout) {
        if (!controlsVisible) {
            updateProgress();
            if (playButton != null)
                playButton.requestFocus();
        }
        updatePlayPauseButton();
        controlsVisible = true;
        handler.sendEmptyMessage(SHOW_PROGRESS);
        Message msg = handler.obtainMessage(HIDE);
        if (timeout != 0) {
            handler.removeMessages(HIDE);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    private void updatePlayPauseButton() {
        if (player != null && player.isPlaying()) {
            playButton.setImageResource(R.drawable.player_pause);
        } else {
            playButton.setImageResource(R.drawable.player_play);
        }
    }

    /**
     * Taps during an animation are dropped, so a show and a hide cannot overlap.
     */
    private void toggleControls() {
        if (transitioning)
            return;
        if (getControlsVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControlsTemporarily();
        }
    }

    /**
     * The turn and play buttons only re-show the controls here. Every click, whatever the view, is
     * then passed to player.setRenderView, which does the player-side work.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.turn_button) {
            showControlsTemporarily();
        } else if (view.getId() == R.id.play_btn) {
            showControlsTemporarily();
        } else if (view.getId() == R.id.quality_list) {
            if (player == null)
                return;
            showControlsTemporarily();
            // A new dialog is built on each tap. The arrow icon switches to "close" only if the
            // dialog reports it could show, and the dismiss listener switches it back and drops
            // the reference.
            qualityPopup = new QualityDialog(context);
            qualityPopup.setQualityProvider(this);
            boolean canShowPopup = qualityPopup.showQualityList(player.getQuality(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    qualityPopup = null;
                    Drawable right = context.getResources().getDrawable(R.drawable.player_quality_list_open);
                    right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                    qualityListText.setCompoundDrawables(null, null, right, null);
                }
            });
            if (canShowPopup) {
                Drawable right = context.getResources().getDrawable(R.drawable.player_quality_list_close);
                right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                qualityListText.setCompoundDrawables(null, null, right, null);
            }
        }
        if (player != null)
            player.setRenderView(view);
    }

    /**
     * Moves the seek bar and played label from the player, and returns the position in ms for
     * scheduling the next tick. The return is 0 when there is no player or the user is dragging
     * the bar.
     */
    private int updateProgress() {
        if (player == null || userSeeking)
            return 0;
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (seekBar != null) {
            if (player.isPlaying()) {
                if (duration > 0 && player.isPlaying()) {
                    // Per-mille of duration, e.g. 150000 of 600000 ms gives 250.
                    long pos = (long) (1000L * position * 1.0f / duration);
                    seekBar.setProgress((int) pos);
                    if (playedText != null)
                        playedText.setText(formatTime(position));
                }
                int percent = player.getBufferPercentage();
                // Buffered percent is scaled to per-mille, e.g. 45 gives 450; 99 or more is shown
                // as full.
                seekBar.setSecondaryProgress(percent >= 99 ? 1000 : percent * 10);
            }
        }
        // The duration label is refreshed even when paused, so it fills in as soon as the player
        // knows the length.
        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }
        return position;
    }

    /**
     * Same calculation as updateProgress, but it only updates the thin bottom bar used while the
     * controls are hidden.
     */
    private int updateMiniProgress() {
        if (player == null)
            return 0;
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (bottomProgress != null) {
            if (player.isPlaying()) {
                if (duration > 0 && player.isPlaying()) {
                    long pos = (long) (1000L * position * 1.0f / duration);
                    bottomProgress.setProgress((int) pos);
                }
                int percent = player.getBufferPercentage();
                bottomProgress.setSecondaryProgress(percent >= 99 ? 1000 : percent * 10);
            }
        }
        return position;
    }

    private void showMiniProgress() {
        if (handler != null) {
            handler.sendEmptyMessage(SHOW_MINI_PROGRESS);
        }
    }

    /**
     * Cancels any queued mini-progress tick before hiding the bar, so the loop does not show it
     * again.
     */
    private void hideMiniProgress() {
        if (handler != null) {
            handler.removeMessages(SHOW_MINI_PROGRESS);
        }
        if (bottomProgress != null) {
            bottomProgress.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Splits milliseconds into h:mm:ss, or mm:ss under an hour, e.g. 3725000 gives "1:02:05" and
     * 65000 gives "01:05". Clearing the shared builder first matters because the Formatter appends
     * to it.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public void showNoNetworkState() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showShortMessage(context, context.getString(R.string.g_network_error));
        }
        hideLoading();
        noNetworkView.setVisibility(View.VISIBLE);
        playBtn.setVisibility(View.GONE);
        hideControls();
    }

    @Override
    public void detachControl() {
        //nothing to do
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        //nothing to do
    }

    @Override
    public boolean isScaled() {
        return false;
    }

    /**
     * Both buffer calls go through the handler, like the loading view.
     */
    @Override
    public void startBufferUpdate() {
        handler.sendEmptyMessage(SHOW_BUFFER_PERCENT);
    }

    @Override
    public void stopBufferUpdate() {
        handler.sendEmptyMessage(HIDE_BUFFER_PERCENT);
    }

    @Override
    public void showBufferPercent(int percent) {
        if (null != player && percentText != null) {
            if (player.getCoreType() == 2) {
                percentText.setVisibility(View.VISIBLE);
                percentText.setText(context.getString(R.string.player_loading) + percent + "%");
                showLoading();
            }
        }
    }

    private void showBufferingPercent() {
        // Shows the text only for core type 2, but shows the loading layout whenever a player and
        // the text view exist.
        if (null != player && percentText != null) {
            if (player.getCoreType() == 2) {
                int percent = player.getBufferPercentage();
                LogUtil.logDebug(tag, "setProgress percent = " + percent);
                percentText.setVisibility(View.VISIBLE);
                percentText.setText(context.getString(R.string.player_loading) + percent + "%");
            }
            showLoading();
        }
    }

    private void hideBufferingPercent() {
        if (percentText != null) {
            percentText.setVisibility(View.GONE);
            hideLoading();
        }
    }

    /**
     * Returns null when no player is attached.
     */
    @Override
    public ArrayList<VideoInfo> getQualities() {
        return player != null ? player.getVideoList() : null;
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Listener-local state holding the last position chosen by dragging the bar, which is
        // applied only when the drag ends.
        boolean seekChanged = false;
        int seekProgress = 0;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (player != null) {
                // A one-hour timeout keeps the controls up while dragging. userSeeking and the
                // removed SHOW_PROGRESS message stop the refresh loop from moving the thumb.
                showControls(3600000);
                userSeeking = true;
                handler.removeMessages(SHOW_PROGRESS);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (player != null) {
                // Programmatic progress changes, such as those from updateProgress, are ignored.
                if (!fromuser)
                    return;
                // Converts per-mille back to milliseconds, e.g. progress 250 of a 600000 ms video
                // gives 150000.
                long newPosition = (long) player.getDuration() * progress / 1000L;
                seekProgress = (int) newPosition;
                seekChanged = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (player != null) {
                // Seeks only if the user actually moved the thumb; a touch without movement just
                // resumes the refresh loop.
                if (seekChanged) {
                    seekChanged = false;
                    player.seekTo(seekProgress);
                    if (playedText != null)
                        playedText.setText(formatTime(seekProgress));
                }
                // userSeeking must be cleared before updateProgress, or it would return early
                // without refreshing.
                userSeeking = false;
                updateProgress();
                updatePlayPauseButton();
                showControls(HIDE_TIMEOUT);
                controlsVisible = true;
                handler.sendEmptyMessage(SHOW_PROGRESS);
            }
        }
    };

    /**
     * Static and holding only a weak reference, so queued delayed messages do not keep the
     * controller reachable. Messages arriving after it is gone are dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<FullscreenController> controllerRef = null;

        private MessageHandler(FullscreenController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            FullscreenController controller = controllerRef.get();
            if (controller == null)
                return;
            switch (msg.what) {
                case HIDE:
                    controller.hideControls();
                    break;
                case SHOW_PROGRESS: {
                    // Each tick also reasserts visibility and enabled state, which is how
                    // showPrepareState's disabled controls become usable again.
                    int pos = controller.updateProgress();
                    controller.setControlsVisibility(View.VISIBLE);
                    // Reschedules for the next whole playback second, e.g. position 12345 waits
                    // 655 ms. The loop stops once the user drags, the controls hide, or playback
                    // stops.
                    if (!controller.userSeeking && controller.controlsVisible && controller.player != null && controller.player.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    controller.setControlsEnabled(true);
                    break;
                }
                case SHOW_MINI_PROGRESS: {
                    if (controller.bottomProgress != null) {
                        controller.bottomProgress.setVisibility(View.VISIBLE);
                    }
                    int pos = controller.updateMiniProgress();
                    // Mirrors the SHOW_PROGRESS loop but runs only while the full controls are
                    // hidden.
                    if (!controller.controlsVisible && controller.player != null && controller.player.isPlaying()) {
                        msg = obtainMessage(SHOW_MINI_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                }
                case SHOW_BUFFER_PERCENT:
                    controller.showBufferingPercent();
                    break;
                case HIDE_BUFFER_PERCENT:
                    controller.hideBufferingPercent();
                    break;
                case SHOW_LOADING:
                    controller.loadingLayout.setVisibility(View.VISIBLE);
                    break;
                case HIDE_LOADING:
                    controller.loadingLayout.setVisibility(View.INVISIBLE);
                    // Ending the loading state also hides the quality-switch label.
                    controller.switchQualityText.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
