/*
 * Drives a compact player overlay: it inflates its layout once, mirrors player state pushed in
 * through the ControlView callbacks, and lets a touch on the bottom area slide the control bar,
 * mask and play button in or out. A ControllerHandler bound to the creating thread's looper runs
 * the timed work. It refreshes the seek bar and the bottom progress bar about once per playback
 * second while playing, hides the controls after a delay, and toggles the loading and
 * buffer-percent views. The bottom progress bar is shown while the controls are hidden and hidden
 * while they are shown. Reads of position, duration and buffer go through the control set by
 * setMediaControl and are skipped while it is null.
 */
package com.uc.tudoo.mediaplayer.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.uc.tudoo.R;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.util.NetworkUtil;
import com.uc.tudoo.mediaplayer.util.ToastUtil;
import com.uc.tudoo.util.AnimationUtils2;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * Compact player controller with a play button, a seek bar, a title and a bottom progress bar.
 * The controls slide in on touch and hide again after a delay.
 */
public class MiniController extends PlayerBase implements View.OnClickListener, ControlView {
    private static final String TAG = MiniController.class.getSimpleName();
    private Context context;

    /**
     * FORMAT_FULL is used once a time reaches one hour, e.g. 3725000 ms gives "1:02:05";
     * FORMAT_SHORT is used below that, e.g. 65000 ms gives "01:05".
     */
    private static final String FORMAT_FULL = "%d:%02d:%02d";
    private static final String FORMAT_SHORT = "%02d:%02d";

    /**
     * Message codes queued on the handler and dispatched in ControllerHandler.handleMessage.
     */
    private static final int MSG_DISAPPEAR = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;
    private static final int MSG_SHOW_LOADING = 3;
    private static final int MSG_DISMISS_LOADING = 4;
    private static final int MSG_UPDATE_PERCENT = 262;
    private static final int MSG_DISMISS_PERCENT = 263;

    private SeekBar seekBar;// 快进拖动条
    private TextView currTime;// 当前进度

    private View rootView; // 播放器顶层view
    private ImageView playButton;// 播放按钮

    private View controlLayout;
    private View loadingLayout;
    private View maskView;
    private TextView durationText;

    private ImageView scaleButton;

    private View noNetworkView;

    private ProgressBar bottomProgress;// 播放进度条
    private TextView titleText;
    private TextView percentText;

    /**
     * Player this view reads progress from and forwards clicks to; detachControl clears it, after
     * which progress reads return 0 and the progress loop stops rescheduling.
     */
    private MediaPlayerControl control; // controller控制的播放器
    private ControllerHandler handler;

    /**
     * True while the user drags the seek bar; updateSeekProgress then leaves the bar untouched and
     * the handler stops rescheduling ticks, so the thumb is not pulled back under the finger.
     */
    private boolean seeking;

    /**
     * Shared by formatTime, which clears the builder before each format so the Formatter output
     * does not pile up across calls.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Pixel offset the control bar slides up from when appearing and down to when hiding, read
     * from a dimension resource in the constructor.
     */
    private int slideDistance;

    /**
     * Copied from control.isFullScreen() in refresh; decides whether the title fades with the
     * controls and whether setTitle writes any text.
     */
    private boolean titleVisible = false;

    /**
     * All views are built here; if inflation fails rootView stays null and most public methods
     * return early.
     */
    public MiniController(Context context) {
        this.context = context;
        this.slideDistance = context.getResources().getDimensionPixelSize(R.dimen.general_size_36dp);

        initialize();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setMediaControl(MediaPlayerControl control) {
        this.control = control;
    }

    private void initialize() {
        LogUtil.logInfo(TAG, "onCreate");

        handler = new ControllerHandler(this);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Exceptions and OutOfMemoryError from inflation are swallowed, leaving rootView null; the
        // rest of the class checks rootView for that case.
        try {
            rootView = layoutInflater.inflate(R.layout.player_mini_controller_view, null);

        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }

        if (rootView != null) {
            FrameLayout bottomView = (FrameLayout) rootView.findViewById(R.id.bottom_view);
            // The bottom area takes focus and the touch listener, so a tap anywhere on it toggles
            // the controls.
            bottomView.setFocusable(true);
            bottomView.setFocusableInTouchMode(true);
            bottomView.requestFocus();
            bottomView.setOnTouchListener(touchListener);

            playButton = (ImageView) rootView.findViewById(R.id.play_btn);
            playButton.setOnClickListener(this);
            // Tag 0 marks the play icon and 1 the pause icon; setPlayButtonPlay and
            // setPlayButtonPause compare against it to skip reloading the same image.
            playButton.setTag(0);

            initControllerView(rootView);

            noNetworkView = rootView.findViewById(R.id.no_network_view);
            noNetworkView.setOnClickListener(this);

            noNetworkView.setVisibility(View.GONE);

            // Loading is hidden as INVISIBLE so the layout keeps its space; MSG_SHOW_LOADING and
            // MSG_DISMISS_LOADING flip it later.
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initControllerView(View controllerView) {
        LogUtil.logInfo(TAG, "initControllerView");
        controlLayout = controllerView.findViewById(R.id.control_layout);
        loadingLayout = controllerView.findViewById(R.id.loading_layout);
        maskView = controllerView.findViewById(R.id.mask_view);
        durationText = (TextView) controllerView.findViewById(R.id.dur);
        scaleButton = (ImageView) controllerView.findViewById(R.id.scale_button);

        // Below Ice Cream Sandwich the scale button is hidden and gets no click listener;
        // otherwise it takes focus and forwards clicks to onClick.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scaleButton.setVisibility(View.GONE);
        } else {
            scaleButton.setVisibility(View.VISIBLE);
            scaleButton.requestFocus();
            scaleButton.setOnClickListener(this);
        }

        seekBar = (SeekBar) controllerView.findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // The seek bar and the bottom bar both use a 0..1000 scale, so progress is per-mille
            // of duration: 30 s into a 120 s clip is 250.
            seekBar.setMax(1000);
        }
        currTime = (TextView) controllerView.findViewById(R.id.curr_pos);
        titleText = (TextView) controllerView.findViewById(R.id.title);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        bottomProgress = (ProgressBar) controllerView.findViewById(R.id.bottom_pb);
        bottomProgress.setMax(1000);

        percentText = (TextView) controllerView.findViewById(R.id.percent);
        percentText.setVisibility(View.GONE);

        // Controls start hidden with a transparent mask, which is the end state of the hide
        // animation, so the first show animation starts from a matching state.
        controlLayout.setVisibility(View.GONE);

        ViewHelper.setAlpha(maskView, 0);
    }

    /**
     * Picks up the full-screen state for title handling and hides the play button when the control
     * is already playing; without an inflated view it only forwards a brightness call to the
     * control.
     */
    @Override
    public void refresh() {
        if (rootView == null) {
            if (control != null) {
                control.setBrightnessLevel(4099, 4353);
            }
        } else {
            if (control != null) {
                titleVisible = control.isFullScreen();
                if (control.isPlaying()) {
                    playButton.setVisibility(View.GONE);
                }
            }

            // Outside full screen the title is hidden and stays hidden, because animateVisibility
            // only touches the title when titleVisible was set.
            if (!titleVisible && titleText != null) {
                titleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set while a show or hide animation runs; toggleControls and animateVisibility start no new
     * animation until the end callback clears it.
     */
    boolean animating = false;

    /**
     * Chooses the direction from the control bar's current visibility; taps during an animation
     * are ignored.
     */
    private void toggleControls() {
        if (!animating) {
            if (getControlVisibility() == View.VISIBLE) {
                hideControls();
            } else {
                showControls();
            }
        }
    }


    // ===============================播放控制部分================================
    public void setControlsEnabled(boolean enabled) {
        // Returns without changes when the view was not inflated or the title is missing.
        if (rootView == null || titleText == null) {
            return;
        }

        titleText.setEnabled(enabled);
        controlLayout.setEnabled(enabled);
        if (playButton != null) {
            playButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }

        if (scaleButton != null) {
            scaleButton.setEnabled(enabled);
        }
    }

    @Override
    public void showInitState() {
        LogUtil.logInfo(TAG, "initState");
        if (rootView != null) {

            try {
                noNetworkView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void showPrepareState() {
        LogUtil.logInfo(TAG, "prepareState");
        if (rootView != null) {
            try {
                noNetworkView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                // Controls stay disabled while preparing; showPlayingState or any progress tick
                // re-enables them.
                setControlsEnabled(false);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void showIdleState() {
    }

    /**
     * Switches the icon to pause, shows the bottom bar, starts the per-second progress loop and
     * slides the controls away.
     */
    @Override
    public void showPlayingState() {
        LogUtil.logInfo(TAG, "playingState");
        if (rootView != null) {
            setPlayButtonPause();
            noNetworkView.setVisibility(View.GONE);
            setControlsEnabled(true);

            showBottomProgress();
            // This first tick reschedules itself for as long as the control reports playing and no
            // drag is in progress.
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

            playButton.setVisibility(View.GONE);
            try {
                animateVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the play button with the play icon so the user can resume; the control bar itself is
     * left as it is.
     */
    @Override
    public void showPauseState() {
        LogUtil.logInfo(TAG, "pauseState");
        if (rootView != null) {
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                setPlayButtonPlay();
            }
        }
    }

    @Override
    public void showSeekingState() {
        LogUtil.logInfo(TAG, "progressSeekPlayState");
    }

    @Override
    public void showCompleteState() {
    }

    /**
     * Acts only on VISIBLE when the bar is not visible, and on GONE when it is; any other value or
     * an unchanged state does nothing. Each direction runs a 300 ms animation whose value goes
     * from 0 to 1. Showing makes the views visible at offset slideDistance and alpha 0, and the
     * update listener brings them to offset 0 and alpha 1. Hiding runs the reverse and sets the
     * views GONE only in the end callback.
     */
    public void animateVisibility(int visibility) {
        if ((visibility == View.VISIBLE) && (controlLayout.getVisibility() != View.VISIBLE)) {
            if (animating == false) {
                animating = true;

                // Captured so the title's fade follows the state at the start of the animation
                // even if titleVisible changes meanwhile.
                final boolean titleWasVisible = titleVisible;

                AnimationUtils2.startAnimation(300, new Runnable() {
                    public void run() {
                        animating = true;
                    }
                }, new Runnable() {
                    public void run() {
                        animating = false;
                    }
                }, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        // Example: with slideDistance 72 px and value 0.5 the bar sits 36 px below
                        // its place while the mask and the play button are at alpha 0.5.
                        ViewHelper.setTranslationY(controlLayout, slideDistance * (1F - value));
                        ViewHelper.setAlpha(maskView, value);
                        ViewHelper.setAlpha(playButton, value);
                        if (titleWasVisible) {
                            ViewHelper.setAlpha(titleText, value);
                        }
                    }
                });

                // The title is made visible at alpha 0 so it fades in with the bar instead of
                // popping in.
                if (titleWasVisible) {
                    titleText.setVisibility(visibility);
                    ViewHelper.setAlpha(titleText, 0);
                }

                ViewHelper.setTranslationY(controlLayout, slideDistance);
                ViewHelper.setAlpha(maskView, 0);
                ViewHelper.setAlpha(playButton, 0);
                controlLayout.setVisibility(visibility);
                playButton.setVisibility(visibility);
            }
            // The bottom bar is hidden whenever a show is requested on a hidden bar, even if an
            // animation is already running.
            hideBottomProgress();
        } else if ((visibility == View.GONE) && (controlLayout.getVisibility() == View.VISIBLE)) {
            if (animating == false) {
                animating = true;

                final boolean titleWasVisible = titleVisible;

                AnimationUtils2.startAnimation(300, new Runnable() {
                    @Override
                    public void run() {
                        animating = true;
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                        // Views become GONE only after the fade ends, and the bottom progress bar
                        // returns at the same moment.
                        controlLayout.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);
                        if (titleWasVisible) {
                            titleText.setVisibility(View.GONE);
                        }
                        showBottomProgress();
                    }
                }, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        ViewHelper.setTranslationY(controlLayout, slideDistance * value);
                        ViewHelper.setAlpha(maskView, (1F - value));
                        ViewHelper.setAlpha(playButton, (1F - value));
                        if (titleWasVisible) {
                            ViewHelper.setAlpha(titleText, (1F - value));
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports the control bar's visibility, which toggleControls uses to pick show or hide.
     */
    public int getControlVisibility() {
        return controlLayout.getVisibility();
    }

    /**
     * Leaves the play button visible in play state so the user can retry; the toast appears only
     * when NetworkUtil reports no network.
     */
    @Override
    public void showNetworkError() {
        if (rootView == null || playButton == null) {
            return;
        }
        hideLoading();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showShortMessage(context, context.getString(R.string.g_network_error));
        }
        setControlsEnabled(true);
        playButton.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        setPlayButtonPlay();
    }

    /**
     * Resets both bars and the time label to zero and shows the play button so playback can start
     * again.
     */
    @Override
    public void showStopped() {
        if (rootView == null || playButton == null) {
            return;
        }
        hideControls();
        hideLoading();
        playButton.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        seekBar.setProgress(0);
        bottomProgress.setProgress(0);
        currTime.setText("00:00");
    }

    /**
     * Offers the play button once the media is prepared.
     */
    @Override
    public void showPreparedState() {
        if (rootView == null || playButton == null) {
            return;
        }
        noNetworkView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    // ===============================显隐效果动画================================

    private void showLoading() {
        LogUtil.logInfo(TAG, "showLoading");
        handler.sendEmptyMessage(MSG_SHOW_LOADING);
        playButton.setVisibility(View.GONE);
        try {
            animateVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        handler.sendEmptyMessage(MSG_DISMISS_LOADING);
    }

    private void hideControls() {
        try {
            animateVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the 3 s auto-hide before animating in; scheduleHide also syncs the play icon and
     * refreshes the progress.
     */
    private void showControls() {
        scheduleHide(3000);
        try {
            animateVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定时消失控制view
     */
    private void scheduleHide(int delay) {
        // Without a view there is nothing to sync or hide.
        if (rootView == null) {
            return;
        }
        syncPlayButton();
        // show progress
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

        Message msg = handler.obtainMessage(MSG_DISAPPEAR);
        // A delay of 0 only refreshes the icon and progress and leaves any pending hide in place;
        // any other delay replaces the pending hide message.
        if (delay != 0) {
            handler.removeMessages(MSG_DISAPPEAR);
            handler.sendMessageDelayed(msg, delay);
        }
    }

    // ===================播放按钮显示===================
    private void syncPlayButton() {
        // Shows pause while the control is playing and play otherwise, including when no control
        // is attached.
        if (control != null && control.isPlaying()) {
            setPlayButtonPause();
        } else {
            setPlayButtonPlay();
        }
    }

    private void setPlayButtonPause() {
        if (playButton != null) {
            Object Tag = playButton.getTag();
            if (Tag != null && Tag instanceof Integer) {
                if ((Integer) Tag != 1) {
                    playButton.setImageResource(R.drawable.video_pause);
                    playButton.setTag(1);
                }
            }
        }
    }

    private void setPlayButtonPlay() {
        if (playButton != null) {
            Object Tag = playButton.getTag();
            if (Tag != null && Tag instanceof Integer) {
                if ((Integer) Tag != 0) {
                    playButton.setImageResource(R.drawable.video_play);
                    playButton.setTag(0);
                }
            }
        }
    }

    // ===============================OnClickListener================================

    public void onClick(View v) {
        // Every click, including those on the play button and the no-network view, is passed to
        // control.setRenderView with the clicked view; the scale button also disables the controls
        // first.
        if (v.getId() == R.id.scale_button) {
            setControlsEnabled(false);
        }
        if (control != null) {
            control.setRenderView(v);
        }
    }

    // ===============================进度条seekbar更新================================
    private int updateSeekProgress() {
        int position = 0;
        if (control == null || seeking) {
            return position;
        }

        position = control.getCurrentPosition();
        int duration = control.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                if (control.isPlaying()) {
                    // Scaled to per-mille in floating point: position 30000 of duration 120000
                    // gives 250.
                    long pos = (long) (1000L * position * 1.0F / duration);
                    seekBar.setProgress((int) pos);
                    if (currTime != null) {
                        currTime.setText(formatTime(position));
                    }
                }
            }
            int percent = control.getBufferPercentage();
            // 99 percent or more fills the bar so it does not stop just short of the end;
            // otherwise 45 percent becomes 450.
            seekBar.setSecondaryProgress(percent >= 99 ? 1000 : percent * 10);
        }

        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }
        return position;
    }

    /**
     * Same scaling as updateSeekProgress for the bottom bar, but it keeps updating during a drag
     * and sets no labels.
     */
    private int updateMiniProgress() {
        int position = 0;
        if (control == null) {
            return position;
        }

        position = control.getCurrentPosition();
        int duration = control.getDuration();

        if (bottomProgress != null) {
            if (duration > 0) {
                // use long to avoid overflow
                if (control.isPlaying()) {
                    long pos = (long) (1000L * position * 1.0F / duration);
                    bottomProgress.setProgress((int) pos);
                }
            }
            int percent = control.getBufferPercentage();
            bottomProgress.setSecondaryProgress(percent >= 99 ? 1000 : percent * 10);
        }
        return position;
    }

    /**
     * 显示进度条
     */
    private void showBottomProgress() {
        if (bottomProgress != null) {
            bottomProgress.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 隐藏进度条
     */
    private void hideBottomProgress() {
        if (bottomProgress != null) {
            bottomProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 时间格式化
     */
    private String formatTime(int timeMs) {
        // Integer division truncates to whole seconds; hours are not wrapped, and minutes wrap at
        // 60 only because hours take the rest, e.g. 3725000 ms gives 1 h, 2 min, 5 s.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format(FORMAT_FULL, hours, minutes, seconds).toString() : formatter.format(FORMAT_SHORT, minutes, seconds).toString();
    }

    /**
     * Toggles only on ACTION_DOWN and returns true for every event, so the whole gesture is
     * consumed here.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleControls();
            }
            return true;
        }
    };

    /**
     * progressValue holds the target in ms from the latest user move; the seek is applied once on
     * release rather than on every move.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        private int progressValue = 0;
        private boolean progressChanged = false;

        public void onStartTrackingTouch(SeekBar bar) {
            if (control != null) {
                // Keeps the controls up for an hour while dragging; release replaces this with 3
                // s. scheduleHide queues a progress tick, so seeking is set and that tick is
                // removed afterwards to keep it from moving the thumb.
                scheduleHide(3600000);

                seeking = true;
                handler.removeMessages(MSG_UPDATE_PROGRESS);
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Changes made by setProgress from the update loop arrive with fromuser false and are
            // ignored.
            if (control == null || !fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            final int duration = control.getDuration();
            // Maps 0..1000 back to ms in long arithmetic: progress 250 on a 120000 ms clip gives
            // 30000.
            progressValue = (int) ((long) duration * progress / ((long) 1000));
            progressChanged = true;
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if (control != null) {
                if (progressChanged) {
                    control.seekTo(progressValue);
                    if (currTime != null) {
                        currTime.setText(formatTime(progressValue));
                    }
                }
                // Clearing seeking before updateSeekProgress lets the bar redraw at once, then the
                // icon, the 3 s hide and the progress loop are restored.
                seeking = false;
                updateSeekProgress();
                syncPlayButton();
                scheduleHide(3000);
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean isScaled() {
        return false;
    }

    /**
     * Holds the controller weakly, so queued messages do not keep it alive; messages that arrive
     * after it is collected are dropped.
     */
    private static class ControllerHandler extends Handler {
        private WeakReference<MiniController> controllerRef;

        private ControllerHandler(MiniController controller) {
            controllerRef = new WeakReference<MiniController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            if (controllerRef != null) {
                MiniController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                switch (msg.what) {
                    case MSG_UPDATE_PROGRESS:
                        controller.updateMiniProgress();
                        int pos = controller.updateSeekProgress();
                        // Rescheduled only while playing and not seeking, timed to the next whole
                        // second of position: at 12345 ms the next tick comes 655 ms later. Each
                        // tick also re-enables the controls.
                        if (!controller.seeking && controller.control != null && controller.control.isPlaying()) {
                            msg = obtainMessage(MSG_UPDATE_PROGRESS);
                            // 时间更新
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }
                        controller.setControlsEnabled(true);
                        break;
                    case MSG_DISAPPEAR:
                        controller.hideControls();
                        break;
                    case MSG_SHOW_LOADING:
                        if (controller.loadingLayout != null) {
                            controller.loadingLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MSG_DISMISS_LOADING:
                        if (controller.loadingLayout != null) {
                            controller.loadingLayout.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // Buffer-percent messages come from startBufferUpdate and stopBufferUpdate.
                    case MSG_UPDATE_PERCENT:
                        controller.updateBufferPercent();
                        break;
                    case MSG_DISMISS_PERCENT:
                        controller.hideBufferPercent();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // ===============================实现ControlView接口未实现函数================================
    @Override
    public boolean isSeekable() {
        return false;
    }

    /**
     * Clears labels and both bars to zero and returns the icon to play with the play button
     * hidden.
     */
    @Override
    public void resetUi() {
        if (rootView == null || playButton == null) {
            return;
        }

        LogUtil.logInfo(TAG, "reset");
        currTime.setText("00:00");
        durationText.setText("00:00");
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);
        setPlayButtonPlay();

        playButton.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }

    @Override
    public void resetPlayButton() {
        // Sets the icon and the tag directly, without the tag comparison used in
        // setPlayButtonPlay.
        playButton.setImageResource(R.drawable.video_play);
        playButton.setTag(0);
    }

    @Override
    public void detachControl() {
        // After this, progress reads return 0 and the handler's progress loop stops rescheduling.
        control = null;
    }

    @Override
    public void setTitle(String title) {
        // Text is written only in full-screen mode; otherwise the title is not updated.
        if (titleVisible && titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setInfo(String info) {

    }

    @Override
    public void showNoNetworkState() {
        // Shows the retry overlay and the play button, hiding loading and controls; the toast
        // appears only when the network is actually down.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showShortMessage(context, context.getString(R.string.g_network_error));
        }

        hideLoading();
        noNetworkView.setVisibility(View.VISIBLE);
        hideControls();
        playButton.setVisibility(View.VISIBLE);
    }

    // ===============================缓冲进度================================

    @Override
    public void startBufferUpdate() {
        // Both buffer calls defer to the handler, which runs updateBufferPercent or
        // hideBufferPercent on its looper.
        handler.sendEmptyMessage(MSG_UPDATE_PERCENT);
    }

    @Override
    public void stopBufferUpdate() {
        handler.sendEmptyMessage(MSG_DISMISS_PERCENT);
    }

    @Override
    public void showBufferPercent(int percent) {
        if (control == null || percentText == null) {
            return;
        }
        // Only when getCoreType() returns 2 are the percent text and loading shown; other core
        // types ignore the given percent.
        if (control.getCoreType() == 2) {
            percentText.setVisibility(View.VISIBLE);
            percentText.setText(context.getString(R.string.player_loading) + percent + "%");
            showLoading();
        }
    }

    /**
     * Reads the percent from the control instead of taking it as an argument; loading is shown
     * whatever the core type, but the percent text only for core type 2.
     */
    private void updateBufferPercent() {
        if (control == null || percentText == null) {
            return;
        }
        if (control.getCoreType() == 2) {
            int percent = control.getBufferPercentage();
            LogUtil.logDebug(TAG, "setProgress percent = " + percent);
            percentText.setVisibility(View.VISIBLE);
            percentText.setText(context.getString(R.string.player_loading) + percent + "%");
        }
        showLoading();
    }

    /**
     * Hides the percent text and the loading view together; both stay as they are when percentText
     * is missing.
     */
    private void hideBufferPercent() {
        if (percentText != null) {
            percentText.setVisibility(View.GONE);
            hideLoading();
        }
    }

}
