/*
 * Drives a full-screen video controller overlay: it inflates one layout, wires its buttons and
 * seek bar, and maps player callbacks such as showPlayingState, showPauseState and
 * showNetworkError onto that overlay. All timed UI work goes through ControllerHandler messages:
 * the controls fade out, progress refreshes once a second, the clock ticks, the loading view
 * toggles and tips hide after a delay. gestureDisabled acts as a lock: while it is set,
 * setControlsVisibility moves only the lock button, and otherwise it moves the whole set of
 * controls. A battery receiver registered in initFormatter feeds updateBattery until release
 * unregisters it. The constructor builds everything, so if inflation fails, rootView stays null
 * and most public methods do nothing.
 */
package com.uc.tudoo.mediaplayer.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.util.MediaFileUtil;
import com.uc.tudoo.mediaplayer.util.NetworkUtil;
import com.uc.tudoo.mediaplayer.util.SystemUtil;
import com.uc.tudoo.mediaplayer.util.ToastUtil;
import com.uc.tudoo.util.SystemInfo;

import java.lang.ref.WeakReference;

public class PlayerController extends MediaControllerBase implements OnClickListener, ControlView {

    /**
     * One static filter shared by every instance; each instance registers its own BatteryReceiver
     * with it in initFormatter.
     */
    private static final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private String tag = PlayerController.class.getSimpleName();
    private View titleLayout;
    private View controlLayout;
    private FrameLayout bottomView;
    private ImageView lockButton;
    private ImageView turnButton;
    private ImageView orientationButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private View loadingLayout;
    private View rootView;
    private BatteryReceiver batteryReceiver;
    /**
     * Created first in initFormatter, before any view lookup, because the showLoading, fade, clock
     * and tip paths all post to it.
     */
    private ControllerHandler handler;
    private TextView titleText;
    private TextView subTitleText;
    private View rightLayout;
    private TextView batteryTimeText;
    /**
     * True while the user drags the seek bar; syncProgress skips updates while it is set, and the
     * SHOW_PROGRESS loop stops rescheduling, so the timer cannot move the thumb under the finger.
     */
    private boolean seeking;
    /**
     * Turns the 0..1000 bar position into milliseconds while the user drags, and seeks only once,
     * when the finger lifts.
     */
    private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
        // seekPosition carries the last user position from onProgressChanged to
        // onStopTrackingTouch; seekChanged stays false for a tap with no movement, so such a tap
        // never seeks.
        int seekPosition = 0;
        boolean seekChanged = false;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (playerControl != null) {
                // The one-hour timeout keeps the controls up for the whole drag instead of fading
                // after the short delay.
                showControlsFor(FADE_OUT_TIME_LONG); // show controls for an hour
                seeking = true;
                // Stops the once-a-second progress refresh so it does not fight the drag.
                handler.removeMessages(SHOW_PROGRESS);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (playerControl != null && fromuser) {
                // The cast to long keeps duration times progress from overflowing int on long
                // media; for example 200000 ms at progress 250 gives 200000 * 250 / 1000 = 50000
                // ms.
                long newposition = ((long) playerControl.getDuration() * progress) / 1000;
                seekPosition = (int) newposition;
                seekChanged = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (playerControl != null) {
                // Only a drag that produced a user change causes a seek; the flag is cleared so
                // the next touch starts fresh.
                if (seekChanged) {
                    seekChanged = false;
                    playerControl.seekTo(seekPosition);
                    if (currentTimeText != null) {
                        currentTimeText.setText(formatTime(seekPosition));
                    }
                }
                seeking = false;
                // seeking is cleared first, because syncProgress does nothing while it is true.
                syncProgress();
                updatePlayButton();
                showControlsFor(FADE_OUT_TIME_SHORT); // show controls again
                // Marks the controls as showing before restarting the SHOW_PROGRESS loop, which
                // reschedules itself only while this flag is set.
                controlsShowing = true;
                handler.sendEmptyMessage(SHOW_PROGRESS);
            }
        }
    };
    private ImageView playButton;
    private TextView percentText;
    /**
     * Set by the animation listeners while a slide runs; gesture toggles, play/pause state changes
     * and the system-bar listener skip visibility work while it is true, so two slides cannot
     * overlap.
     */
    private boolean animating = false;
    private View noNetworkView;
    /**
     * Message codes handled by ControllerHandler.handleMessage; every code must stay distinct,
     * including the two MEDIA_INFO ones below, which share the same handler.
     */
    private static final int FADE_OUT = 0x01;
    private static final int SHOW_PROGRESS = 0x02;
    private static final int SHOW_LOADING = 0x03;
    private static final int HIDE_LOADING = 0x04;
    private static final int HIDE_LOCK_CONTROLS = 0x05;
    private static final int HIDE_TIP = 0x06;
    private static final int UPDATE_CLOCK = 0x07;
    private static final int MEDIA_INFO_BUFFERING_START = 262;
    private static final int MEDIA_INFO_BUFFERING_END = 263;
    /**
     * Fade-out delays in milliseconds: 3 seconds normally and one hour during a seek-bar drag.
     */
    private static final int FADE_OUT_TIME_SHORT = 3000;
    private static final int FADE_OUT_TIME_LONG = 3600000;
    /**
     * Logical "controls are up" flag. It can differ from the real view visibility while a slide is
     * running, and hideControlsNow acts only when it is true.
     */
    private boolean controlsShowing;
    private Context mContext;
    private ImageView scaleButton;

    /**
     * All views, the handler and the battery receiver are created here through initFormatter, so a
     * controller is fully wired once the constructor returns.
     */
    public PlayerController(Context context) {
        super(context);
        mContext = context;
        initFormatter();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setMediaControl(MediaPlayerControl player) {
        this.playerControl = player;
    }

    /**
     * Builds the whole overlay. Inflation errors, including OutOfMemoryError, are caught and leave
     * rootView null; the public entry points check for that and turn into no-ops.
     */
    @Override
    protected void initFormatter() {
        super.initFormatter();
        LogUtil.logDebug(tag, "onCreate");
        handler = new ControllerHandler(this);
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            rootView = (View) inflate.inflate(R.layout.player_bigger_fullscreen_controller_view, null);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        // Every lookup and listener below depends on a successful inflation.
        if (rootView != null) {
            bottomView = (FrameLayout) rootView.findViewById(R.id.bottom_view);
            bottomView.setFocusable(true);
            bottomView.setFocusableInTouchMode(true);
            // bottomView takes focus and receives the base class's touchListener, so gestures
            // anywhere on the overlay reach onGestureStart and onGestureEnd.
            bottomView.requestFocus();
            bottomView.setOnTouchListener(touchListener);
            // Must run before loadingLayout is used two lines below, because initControllerView is
            // what assigns it.
            initControllerView(rootView);
            initSoundView();
            playButton = (ImageView) rootView.findViewById(R.id.play_btn);
            noNetworkView = rootView.findViewById(R.id.no_network_view);
            playButton.setOnClickListener(this);
            noNetworkView.setOnClickListener(this);
            playButton.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the loading view's space in the layout;
            // SHOW_LOADING and HIDE_LOADING switch it between VISIBLE and INVISIBLE only.
            loadingLayout.setVisibility(View.INVISIBLE);
            // The first-run guide appears only when all of these hold: currState is 0 or 4, total
            // memory is at least the fixed threshold, the API level is Ice Cream Sandwich or
            // later, and the "guide_player" config value is null or empty.
            if (currState == 0 || currState == 4) {
                if (SystemInfo.getTotalMemory() >= 512000L && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String isGuideed = AppConfig.getConfig("guide_player");
                    if (isGuideed == null || isGuideed.equals("")) {
                        // The flag is written before the ViewStub is inflated, so the guide is
                        // offered at most once even if the inflation below throws.
                        AppConfig.setConfig("guide_player", "OK");
                        // A ViewStub can be inflated only once; after that guide_layout is hidden
                        // by a click in onClick or by dismissGuide.
                        try {
                            ((ViewStub) rootView.findViewById(R.id.guide_view)).inflate();
                            rootView.findViewById(R.id.guide_layout).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.guide_layout).setOnClickListener(this);
                            ((ImageView) rootView.findViewById(R.id.guide_img)).setImageResource(R.drawable.guide_player);
                        } catch (Exception e) {
                        } catch (OutOfMemoryError e) {
                        }
                    }
                }
            }
            // The receiver stays registered on mContext until release() is called; a missing
            // release leaves it attached to the context.
            batteryReceiver = new BatteryReceiver();
            mContext.registerReceiver(batteryReceiver, batteryFilter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The context is cast to Activity here and in toggleOrientation, so on KitKat and
                // later the constructor must receive an Activity.
                SystemUtil.toggleImmersiveMode((Activity) mContext, 0x00000008);// only for api > 18 
                ((Activity) mContext).getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        LogUtil.logDebug("toggleHideyBar", "visibility = " + visibility);
                        // Runs when the navigation bar becomes visible again, that is, when the
                        // HIDE_NAVIGATION bit is clear. In lock mode it brings back the lock
                        // button; otherwise it shows the controls, unless a slide is running or
                        // they are already up.
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            if (gestureDisabled) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || !lockButton.isShown()) {
                                    showLockButton();
                                }
                            } else {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    showControlsNow();
                                } else if (!animating && !gestureDisabled && !controlsShowing) {
                                    showControls();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Resolves every control view, assigns the base-class fields progressBar, timeText,
     * currentTimeText and infoText, attaches this class as click listener, and starts every
     * control hidden so that the first show slides them in.
     */
    private void initControllerView(View parentView) {
        LogUtil.logDebug(tag, "initControllerView");
        titleLayout = parentView.findViewById(R.id.title_part);
        controlLayout = parentView.findViewById(R.id.control_layout);
        loadingLayout = parentView.findViewById(R.id.loading_layout);
        turnButton = (ImageView) parentView.findViewById(R.id.turn_button);
        scaleButton = (ImageView) parentView.findViewById(R.id.scale_button);
        scaleButton.requestFocus();
        scaleButton.setFocusable(true);
        ImageView backButton = (ImageView) parentView.findViewById(R.id.back_btn);
        turnButton.requestFocus();
        turnButton.setFocusable(true);
        turnButton.setOnClickListener(this);
        scaleButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // progressBar is a base-class field; the instanceof check below protects the listener
        // hookup if the layout's view is not a SeekBar.
        progressBar = (SeekBar) parentView.findViewById(R.id.seekbar);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekBarListener);
            }
            // A 0..1000 scale, which both onProgressChanged and syncProgress assume when they
            // convert to and from milliseconds.
            progressBar.setMax(1000);
        }
        timeText = (TextView) parentView.findViewById(R.id.duration);
        currentTimeText = (TextView) parentView.findViewById(R.id.has_played);
        titleText = (TextView) parentView.findViewById(R.id.title);
        subTitleText = (TextView) parentView.findViewById(R.id.sub_title);
        orientationButton = (ImageView) parentView.findViewById(R.id.orientation);
        lockButton = (ImageView) parentView.findViewById(R.id.lock);
        orientationButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        infoText = (TextView) parentView.findViewById(R.id.controller_tis);
        infoText.setVisibility(View.GONE);
        rightLayout = parentView.findViewById(R.id.controller_right_layout);
        batteryTimeText = (TextView) parentView.findViewById(R.id.battery_and_time);
        prevButton = (ImageView) parentView.findViewById(R.id.previous_btn);
        prevButton.setOnClickListener(this);
        nextButton = (ImageView) parentView.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        percentText = (TextView) parentView.findViewById(R.id.percent);
        percentText.setVisibility(View.GONE);
        // Everything starts GONE; setControlsVisibility only animates in views that are not shown,
        // so this initial state is what lets the first show run.
        lockButton.setVisibility(View.GONE);
        orientationButton.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the video type from the player into currState and adjusts the controls. Types 0, 4 and
     * 5 enable previous and next, and any other type disables them. Type 2 disables and hides the
     * seek bar and both time labels, and type 3 only disables seeking. A type of -1 leaves
     * everything unchanged.
     */
    @Override
    public void refresh() {
        super.updateCoreType();
        // Without an inflated layout, the only effect is a setBrightnessLevel call with fixed
        // arguments.
        if (rootView == null) {
            if (playerControl != null) {
                playerControl.setBrightnessLevel(4099, 4353);
            }
            return;
        }
        if (playerControl != null) {
            currState = playerControl.getVideoType();
            if (currState != -1) {
                if (currState == 0 || currState == 4 || currState == 5) {
                    if (prevButton != null) {
                        prevButton.setEnabled(true);
                    }
                    if (nextButton != null) {
                        nextButton.setEnabled(true);
                    }
                } else {
                    if (prevButton != null) {
                        prevButton.setEnabled(false);
                    }
                    if (nextButton != null) {
                        nextButton.setEnabled(false);
                    }
                }
                // Nothing in refresh makes these views visible again.
                if (currState == 2) {
                    progressBar.setEnabled(false);
                    progressBar.setVisibility(View.INVISIBLE);
                    timeText.setVisibility(View.INVISIBLE);
                    currentTimeText.setVisibility(View.INVISIBLE);
                }
                if (currState == 3) {
                    // setControlsEnabled also checks for currState 3, so re-enabling the other
                    // controls does not re-enable the seek bar.
                    progressBar.setEnabled(false);
                }
            }
        }
    }

    /**
     * Maps a percentage onto four icons: below 25 gives battery_0, 25 to 49 gives battery_1, 50 to
     * 74 gives battery_2, and 75 or more gives battery_3. For example 60 gives battery_2. The icon
     * sits above the clock text.
     */
    private void updateBattery(int percent) {
        int batteryLevel = 0;
        if (percent < 25) {
            batteryLevel = R.drawable.battery_0;
        } else if (percent >= 25 && percent < 50) {
            batteryLevel = R.drawable.battery_1;
        } else if (percent >= 50 && percent < 75) {
            batteryLevel = R.drawable.battery_2;
        } else if (percent >= 75) {
            batteryLevel = R.drawable.battery_3;
        }
        Drawable batray = mContext.getResources().getDrawable(batteryLevel);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to the
        // intrinsic size first.
        batray.setBounds(0, 0, batray.getIntrinsicWidth(), batray.getIntrinsicHeight());
        batteryTimeText.setCompoundDrawables(null, batray, null, null);
    }

    /**
     * Loads the music-stream maximum and current volume into base-class fields for volume
     * gestures; if any call throws, the fields keep their earlier values.
     */
    private void initSoundView() {
        Log.i(tag, "initSoundView");
        if (mContext != null) {
            try {
                audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Tap toggle, ignored while a slide runs. In lock mode it shows the lock button for three
     * seconds if it is hidden, and hides it if it is shown. Otherwise it hides the controls if
     * controlLayout is visible and shows them if not.
     */
    @Override
    protected void onGestureStart() {
        if (!animating) {
            if (gestureDisabled) {
                if (lockButton.getVisibility() == View.GONE) {
                    showLockedTemporarily();
                } else {
                    hideLockedControls();
                }
            } else if (getControlsVisibility() == View.VISIBLE) {
                hideControlsNow();
            } else {
                showControls();
            }
        }
    }

    public void setControlsEnabled(boolean enabled) {
        // A null titleLayout means initControllerView never ran.
        if (rootView == null || titleLayout == null) {
            return;
        }
        titleLayout.setEnabled(enabled);
        controlLayout.setEnabled(enabled);
        loadingLayout.setEnabled(enabled);
        if (turnButton != null) {
            turnButton.setEnabled(enabled);
        }
        // Player state 3 keeps the seek bar disabled, as set in refresh, even when the
        // other controls are re-enabled.
        if (progressBar != null && currState != 3) {
            progressBar.setEnabled(enabled);
        }
    }

    /**
     * The loading indicator is shown only when coreType is 0; the big play button and the
     * no-network view are always cleared.
     */
    @Override
    public void showInitState() {
        if (rootView == null || playButton == null) {
            return;
        }
        if (coreType == 0) {
            showLoading();
        }
        noNetworkView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void showPrepareState() {
        if (rootView == null || playButton == null) {
            return;
        }
        noNetworkView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        if (coreType == 0) {
            showLoading();
        }
        // Controls stay disabled until the SHOW_PROGRESS handler or showPlayingState enables them
        // again.
        setControlsEnabled(false);
    }

    @Override
    public void showIdleState() {
        // Unlike showInitState, this reads the core type from the player instead of the coreType
        // field.
        if (playerControl != null && playerControl.getCoreType() == 0) {
            hideLoading();
        }
    }

    @Override
    public void showSeekingState() {
    }

    public void onStop() {
    }

    /**
     * Switches the play/pause button to the pause icon, enables the controls and hides them unless
     * a slide is running. Clearing controlsShowing makes the next show re-sync progress first.
     */
    @Override
    public void showPlayingState() {
        Log.i(tag, "playingState");
        if (rootView == null) {
            return;
        }

        turnButton.setImageResource(R.drawable.pause_btn_selector);
        noNetworkView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        setControlsEnabled(true);
        if (!animating) {
            setControlsVisibility(View.GONE);
            controlsShowing = false;
        }
    }

    /**
     * Puts the play icon back, shows the big play button and cancels any pending fade, so the
     * controls stay on screen while paused.
     */
    @Override
    public void showPauseState() {
        LogUtil.logDebug(tag, "pauseState");
        if (rootView == null || playButton == null) {
            return;
        }
        playButton.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        turnButton.setImageResource(R.drawable.play_btn_selector);
        handler.removeMessages(FADE_OUT);
        if (!animating) {
            setControlsVisibility(View.VISIBLE);
            controlsShowing = true;
        }
    }

    /*
    * 显示并更新所有控制项
    */
    public void showControlsNow() {
        // Progress is synced and focus moved only when coming from a hidden state, which avoids
        // redundant work on repeated calls.
        if (!controlsShowing) {
            syncProgress();
            if (turnButton != null) {
                turnButton.requestFocus();
            }
        }
        updatePlayButton();
        controlsShowing = true;
        // Unlike showControlsFor, this always animates directly and always schedules the short
        // fade-out, whatever the player's state.
        showControlsAnimated();
        handler.sendEmptyMessage(SHOW_PROGRESS); // 显示进度信息
        // Obtaining the message before removeMessages is harmless, because only queued messages
        // are removed and this one is not yet queued.
        Message msg = handler.obtainMessage(FADE_OUT);
        handler.removeMessages(FADE_OUT);
        handler.sendMessageDelayed(msg, FADE_OUT_TIME_SHORT);
    }

    /**
     * Slides in the title, orientation, lock and bottom bars, then sets them VISIBLE right away;
     * fillAfter holds the end frame. Only the bottom bar's listener changes animating, and
     * rightLayout is not touched here. The clock starts ticking.
     */
    private void showControlsAnimated() {

        Animation topAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_top);
        topAnimation.setFillAfter(true);
        titleLayout.startAnimation(topAnimation);
        Animation sideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_left);
        sideAnimation.setFillAfter(true);
        orientationButton.startAnimation(sideAnimation);
        Animation lockAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_left);
        lockAnimation.setFillAfter(true);
        lockButton.startAnimation(lockAnimation);
        Animation bottomAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
        bottomAnimation.setFillAfter(true);
        bottomAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });
        controlLayout.startAnimation(bottomAnimation);
        startClockUpdate();
        titleLayout.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        orientationButton.setVisibility(View.VISIBLE);
        lockButton.setVisibility(View.VISIBLE);
    }

    /**
     * Slides in only the lock button; used by the system-bar listener in lock mode.
     */
    private void showLockButton() {

        Animation lockAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_left);
        lockAnimation.setFillAfter(true);
        lockButton.startAnimation(lockAnimation);
        lockButton.setVisibility(View.VISIBLE);
    }

    /**
     * Single entry point for showing and hiding controls. It acts only in five cases: lock mode
     * with GONE while the title is shown, VISIBLE while the lock is hidden, or GONE while the lock
     * is shown; unlocked with VISIBLE while the title is hidden, or GONE while the title is shown.
     * Every other call does nothing, which makes the once-a-second SHOW_PROGRESS call free once
     * controls are up. Showing sets VISIBLE at once; hiding waits for onAnimationEnd.
     */
    public void setControlsVisibility(int visibility) {
        LogUtil.logDebug("toggleHideyBar", "setVisibility visibility = " + visibility);
        if (gestureDisabled) {
            // After locking, the full control set is still up; this branch slides it all out but
            // leaves the lock button in place.
            if (visibility == View.GONE && titleLayout.isShown()) {
                Animation topAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_top);
                topAnimation.setFillAfter(true);
                titleLayout.startAnimation(topAnimation);
                Animation sideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_left);
                sideAnimation.setFillAfter(true);
                orientationButton.startAnimation(sideAnimation);
                if (rightLayout.isShown()) {
                    Animation rightAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_right);
                    rightAnimation.setFillAfter(true);
                    rightLayout.startAnimation(rightAnimation);
                }
                Animation bottomAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_bottom);
                bottomAnimation.setFillAfter(true);
                bottomAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // clearAnimation drops the fillAfter transform before the views go GONE,
                        // so the next slide-in starts from their layout positions.
                        titleLayout.clearAnimation();
                        controlLayout.clearAnimation();
                        orientationButton.clearAnimation();
                        rightLayout.clearAnimation();
                        stopClockUpdate();
                        titleLayout.setVisibility(View.GONE);
                        controlLayout.setVisibility(View.GONE);
                        orientationButton.setVisibility(View.GONE);
                        rightLayout.setVisibility(View.GONE);
                        animating = false;
                    }
                });
                controlLayout.startAnimation(bottomAnimation);
                // The View visibility constant itself is handed to toggleImmersiveMode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    SystemUtil.toggleImmersiveMode((Activity) mContext, visibility);
                }
            } else if (visibility == View.VISIBLE && lockButton.isShown() == false) {
                Animation sideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_left);
                sideAnimation.setFillAfter(true);
                sideAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }
                });
                lockButton.startAnimation(sideAnimation);
                lockButton.setVisibility(visibility);
            } else if (visibility == View.GONE && lockButton.isShown()) {
                Animation sideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_left);
                sideAnimation.setFillAfter(true);
                sideAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        lockButton.clearAnimation();
                        lockButton.setVisibility(View.GONE);
                        animating = false;
                    }
                });
                lockButton.startAnimation(sideAnimation);
            }
        } else {
            // Unlocked show: the title and orientation always slide; the lock and right views
            // slide only if they are not already shown, to avoid replaying their entry.
            if (visibility == View.VISIBLE && titleLayout.isShown() == false) {
                Animation topAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_top);
                topAnimation.setFillAfter(true);
                titleLayout.startAnimation(topAnimation);
                Animation sideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_left);
                sideAnimation.setFillAfter(true);
                orientationButton.startAnimation(sideAnimation);

                if (!lockButton.isShown()) {
                    Animation lockAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_left);
                    lockAnimation.setFillAfter(true);
                    lockButton.startAnimation(lockAnimation);
                }

                if (!rightLayout.isShown()) {
                    Animation rightAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_right);
                    rightAnimation.setFillAfter(true);
                    rightLayout.startAnimation(rightAnimation);
                }

                Animation bottomAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
                bottomAnimation.setFillAfter(true);
                bottomAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }
                });
                controlLayout.startAnimation(bottomAnimation);
                // The clock runs only while controls are visible; the matching stopClockUpdate is
                // in the hide listener.
                startClockUpdate();
                titleLayout.setVisibility(visibility);
                controlLayout.setVisibility(visibility);
                orientationButton.setVisibility(visibility);
                lockButton.setVisibility(visibility);
                rightLayout.setVisibility(visibility);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    SystemUtil.toggleImmersiveMode((Activity) mContext, visibility);
                }
            } else if (visibility == View.GONE && titleLayout.isShown()) {
                Animation topAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_top);
                topAnimation.setFillAfter(true);
                titleLayout.startAnimation(topAnimation);
                Animation sideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_left);
                sideAnimation.setFillAfter(true);
                orientationButton.startAnimation(sideAnimation);
                if (lockButton.isShown()) {
                    Animation lockAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_left);
                    lockAnimation.setFillAfter(true);
                    lockButton.startAnimation(lockAnimation);
                }

                if (rightLayout.isShown()) {
                    Animation rightAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_right);
                    rightAnimation.setFillAfter(true);
                    rightLayout.startAnimation(rightAnimation);
                }

                Animation bottomAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_bottom);
                bottomAnimation.setFillAfter(true);
                bottomAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        titleLayout.clearAnimation();
                        controlLayout.clearAnimation();
                        orientationButton.clearAnimation();
                        lockButton.clearAnimation();
                        rightLayout.clearAnimation();
                        stopClockUpdate();
                        titleLayout.setVisibility(View.GONE);
                        controlLayout.setVisibility(View.GONE);
                        orientationButton.setVisibility(View.GONE);
                        lockButton.setVisibility(View.GONE);
                        rightLayout.setVisibility(View.GONE);
                        animating = false;
                    }
                });
                controlLayout.startAnimation(bottomAnimation);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    SystemUtil.toggleImmersiveMode((Activity) mContext, visibility);
                }
            }
        }
    }

    /**
     * Reflects controlLayout only. During a slide-out it still reports VISIBLE until the animation
     * ends, and it reports VISIBLE when the layout was never found.
     */
    public int getControlsVisibility() {
        if (controlLayout != null) {
            return controlLayout.getVisibility();
        }
        return View.VISIBLE;
    }

    /**
     * Hides the spinner and shows a toast only if the device really has no network. It then
     * re-enables the controls and offers the big play button to retry.
     */
    @Override
    public void showNetworkError() {
        if (rootView == null || playButton == null) {
            return;
        }
        hideLoading();
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showShortMessage(mContext, mContext.getString(R.string.g_network_error));
        }
        setControlsEnabled(true);
        playButton.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        turnButton.setImageResource(R.drawable.play_btn_selector);
    }

    @Override
    public void showStopped() {
        if (playButton == null || noNetworkView == null) {
            return;
        }
        // hideControlsNow does nothing if controlsShowing is already false.
        hideControlsNow();
        hideLoading();
        playButton.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
    }

    @Override
    public void showPreparedState() {
        playButton.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }

    @Override
    public boolean isLocked() {
        return gestureDisabled;
    }

    /**
     * Zeroes both time labels and the seek bar and hides all controls; controlsShowing is cleared
     * only if setControlsVisibility returns normally.
     */
    @Override
    public void resetUi() {
        currentTimeText.setText("00:00");
        timeText.setText("00:00");
        progressBar.setProgress(0);
        turnButton.setImageResource(R.drawable.play_btn_selector);
        playButton.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        try {
            setControlsVisibility(View.GONE);
            controlsShowing = false;
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void setTitle(String title) {
        if (rootView == null || titleText == null) {
            return;
        }
        titleText.setText(title);
    }

    @Override
    public void setInfo(String title) {
        if (subTitleText != null) {
            subTitleText.setText(title);
        }
    }

    /**
     * Posted rather than applied directly, so the loading view changes when the handler runs the
     * message, not during this call.
     */
    private void showLoading() {
        Log.i(tag, "showLoading");
        if (handler != null) {
            handler.sendEmptyMessage(SHOW_LOADING);
        }
    }

    private void hideLoading() {
        if (handler != null) {
            handler.sendEmptyMessage(HIDE_LOADING);
        }
    }

    /**
     * The progress loop is stopped first, because each SHOW_PROGRESS message calls
     * setControlsVisibility(VISIBLE) and would bring the controls back.
     */
    private void hideControlsNow() {
        if (handler != null && controlsShowing) {
            handler.removeMessages(SHOW_PROGRESS);
            try {
                setControlsVisibility(View.GONE);
            } catch (NullPointerException e) {
            }
            controlsShowing = false;
        }
    }

    /**
     * When a gesture ends, the controls come up with the short fade-out.
     */
    @Override
    protected void onGestureEnd() {
        showControls();
    }

    public void showControls() {
        showControlsFor(FADE_OUT_TIME_SHORT);
    }

    /**
     * Marks the controls as showing and posts SHOW_PROGRESS, whose handler does the actual
     * slide-in. A timeout of 0 arms no new fade and leaves any pending one in place. A player
     * state of 4 cancels the fade so the controls stay up. With no playerControl, no fade is
     * scheduled.
     */
    public void showControlsFor(int timeout) {
        if (rootView == null) {
            return;
        }
        if (!controlsShowing) {
            syncProgress();
            if (turnButton != null) {
                turnButton.requestFocus();
            }
        }
        updatePlayButton();
        controlsShowing = true;
        handler.sendEmptyMessage(SHOW_PROGRESS); // 显示进度信息
        if (playerControl != null) {
            if (playerControl.getCurrState() != 4) {
                Message msg = handler.obtainMessage(FADE_OUT);
                if (timeout != 0) {
                    handler.removeMessages(FADE_OUT);
                    handler.sendMessageDelayed(msg, timeout);
                }
            } else {
                handler.removeMessages(FADE_OUT);
            }
        }
    }

    /**
     * Restarts the short fade-out countdown, for example after a scale tap, so the controls do not
     * vanish mid-interaction.
     */
    private void resetHideTimer() {
        Message msg = handler.obtainMessage(FADE_OUT);
        handler.removeMessages(FADE_OUT);
        handler.sendMessageDelayed(msg, FADE_OUT_TIME_SHORT);
    }

    private void startClockUpdate() {
        // Removing first guarantees one UPDATE_CLOCK chain; a second start would otherwise double
        // the tick rate.
        handler.removeMessages(UPDATE_CLOCK);
        handler.sendEmptyMessage(UPDATE_CLOCK);
    }

    private void stopClockUpdate() {
        handler.removeMessages(UPDATE_CLOCK);
    }

    /**
     * The icon follows the player's live isPlaying value and falls back to the play icon when
     * there is no player.
     */
    private void updatePlayButton() {
        if (playerControl != null && playerControl.isPlaying()) {
            turnButton.setImageResource(R.drawable.pause_btn_selector);
        } else {
            turnButton.setImageResource(R.drawable.play_btn_selector);
        }
    }

    /**
     * Scale, orientation, lock and guide clicks are handled here. The scale button cycles four
     * modes when coreType is 1 and toggles two modes otherwise. Every click, including buttons
     * with no branch here, then passes the clicked view to playerControl.setRenderView.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.scale_button) {
            resetHideTimer();
            if (coreType == 1) {
                changeScaleMode(true, true);
            } else {
                toggleScaleMode();
            }
        } else if (id == R.id.orientation) {
            toggleOrientation();
        } else if (id == R.id.lock) {
            toggleLock();
        } else if (id == R.id.guide_layout) {
            try {
                rootView.findViewById(R.id.guide_layout).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
        if (playerControl != null) {
            playerControl.setRenderView(view);
        }
    }

    /**
     * Flips between sensor portrait without the fullscreen flag and sensor landscape with it; an
     * undefined orientation changes nothing. The resulting configuration change arrives in
     * onConfigurationChanged.
     */
    private void toggleOrientation() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.logDebug(tag, "onConfigurationChanged land");
            // forcePortrait
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.logDebug(tag, "onConfigurationChanged port");
            // forceLandscape
            ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Flips the lock. Locking stops the progress loop, clears controlsShowing and slides the
     * controls out, leaving the lock button. Unlocking shows the controls. Either way a tip is
     * shown for one second through HIDE_TIP.
     */
    private void toggleLock() {
        gestureDisabled = !gestureDisabled;
        if (gestureDisabled) {
            // The fade queued here finds controlsShowing false once the lines below run, so
            // hideControlsNow will do nothing when it fires.
            resetHideTimer();
            handler.removeMessages(SHOW_PROGRESS);
            controlsShowing = false;
            try {
                setControlsVisibility(View.GONE);
            } catch (NullPointerException e) {
            }
            lockButton.setImageResource(R.drawable.lock_btn_selector);
            infoText.setText(R.string.player_lock);
            infoText.setVisibility(View.VISIBLE);
        } else {
            showControls();
            lockButton.setImageResource(R.drawable.unlock_btn_selector);
            infoText.setText(R.string.player_unlock);
            infoText.setVisibility(View.VISIBLE);
        }
        Message msg = handler.obtainMessage(HIDE_TIP);
        handler.removeMessages(HIDE_TIP);
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Schedules the hide before showing, so the lock button stays up for three seconds; a repeated
     * tap removes the old timer and restarts the count.
     */
    private void showLockedTemporarily() {
        Message msg = handler.obtainMessage(HIDE_LOCK_CONTROLS);
        handler.removeMessages(HIDE_LOCK_CONTROLS);
        handler.sendMessageDelayed(msg, 3000);
        try {
            setControlsVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Cancels the pending timed hide so it cannot fire again after this manual hide.
     */
    private void hideLockedControls() {
        handler.removeMessages(HIDE_LOCK_CONTROLS);
        try {
            setControlsVisibility(View.GONE);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Returns the current position in milliseconds, or 0 when skipped (no layout, no player, or
     * dragging). For example, position 45000 with duration 180000 gives 1000L * 45000 / 180000 =
     * 250, and a buffer of 37% gives secondary progress 370 on the same 0..1000 scale.
     */
    @Override
    protected int syncProgress() {
        int position = 0;
        if (rootView != null && playerControl != null && !seeking) {
            position = playerControl.getCurrentPosition();
            int duration = playerControl.getDuration();
            if (progressBar != null) {
                // A duration of zero or less leaves the primary progress as it was, which also
                // avoids dividing by zero.
                if (duration > 0) {
                    long pos = 1000L * position / duration; // 得到时间进度
                    progressBar.setProgress((int) pos);
                }
                int percent = playerControl.getBufferPercentage();
                progressBar.setSecondaryProgress(percent * 10);
            }
            if (timeText != null) {
                timeText.setText(formatTime(duration));
            }
            if (currentTimeText != null) { // 正在播放时间
                currentTimeText.setText(formatTime(position));
            }
        }
        return position;
    }

    /**
     * Swaps the big play button for the no-network view and hides the spinner and controls; the
     * toast appears only when the device reports no connection.
     */
    @Override
    public void showNoNetworkState() {
        if (mContext == null || rootView == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showShortMessage(mContext, mContext.getString(R.string.g_network_error));
        }
        hideLoading();
        noNetworkView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        hideControlsNow();
    }

    /**
     * Unregisters the battery receiver. Exceptions are swallowed, so a second release does not
     * throw even though unregistering twice fails.
     */
    @Override
    public void release() {
        LogUtil.logDebug(tag, "initControllerView");
        if (mContext != null && batteryReceiver != null) {
            try {
                mContext.unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
            }
        }
    }

    /*
    * 切换屏幕样式
    * @param next true是下一个，false前一个
    * @param showTip true时到达两端后循环切换
    */
    private void changeScaleMode(boolean next, boolean showTip) {
        // Steps displayMode through 0..3. With showTip true it wraps: next from 3 goes to 0 and
        // previous from 0 goes to 3. With showTip false it stops at the ends. For example, mode 3
        // with next and showTip true becomes 0 and shows "100%".
        if (next) {
            if (displayMode < 3) {
                displayMode++;
            } else if (showTip) {
                displayMode = 0;
            }
        } else {
            if (displayMode > 0) {
                displayMode--;
            } else if (showTip) {
                displayMode = 3;
            }
        }
        switch (displayMode) {
            case 0:
                showTip("100%");
                scaleButton.setImageResource(R.drawable.player_screen_origin);
                break;
            case 1:
                showTip(mContext.getString(R.string.player_video_mode_full_screen));
                scaleButton.setImageResource(R.drawable.player_screen_fit);
                break;
            case 2:
                showTip(mContext.getString(R.string.player_video_mode_stretch));
                scaleButton.setImageResource(R.drawable.player_screen_stretch);
                break;
            case 3:
                showTip(mContext.getString(R.string.player_video_mode_crop));
                scaleButton.setImageResource(R.drawable.player_screen_crop);
                break;
        }
        // The icon and tip are updated before the new mode is pushed to the player.
        applyScaleMode();
    }

    /**
     * Pushes displayMode as the first argument of playerControl.setSpeed, together with 0.0F; this
     * is the path used when coreType is 1.
     */
    private void applyScaleMode() {
        if (playerControl != null) {
            playerControl.setSpeed(displayMode, 0.0F);
        }
    }

    /**
     * Shows the info text for one second; removing the pending HIDE_TIP restarts the window, so
     * rapid taps keep the tip visible.
     */
    private void showTip(String text) {
        infoText.setText(text);
        infoText.setVisibility(View.VISIBLE);
        Message msg = handler.obtainMessage(HIDE_TIP);
        handler.removeMessages(HIDE_TIP);
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Two-state toggle: 0 goes to 2, and any other mode, including 1 and 3 from changeScaleMode,
     * goes back to 0. The mode is applied through setVideoLayout.
     */
    private void toggleScaleMode() {
        switch (displayMode) {
            case 0:
                displayMode = 2;
                scaleButton.setImageResource(R.drawable.player_screen_small);
                showTip(mContext.getString(R.string.player_video_mode_stretch));
                break;
            default:
                displayMode = 0;
                scaleButton.setImageResource(R.drawable.player_screen_stretch);
                showTip("100%");
                break;
        }
        if (playerControl != null) {
            playerControl.setVideoLayout(displayMode);
        }
    }

    /**
     * Converts the broadcast's level and scale extras to a percentage and hands it to
     * updateBattery.
     */
    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int rawlevel = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);
            int level = 0;
            // A zero or negative scale leaves the level at 0 instead of dividing by zero; for
            // example level 45 on scale 50 gives 90.
            if (scale > 0) {
                level = (rawlevel * 100) / scale;
            }
            // Clamped so a level above the scale still maps to at most 100.
            updateBattery(level <= 100 ? level : 100);
        }
    }

    /**
     * Re-applies the current displayMode after a rotation through the same path a scale click
     * uses: setSpeed when coreType is 1, setVideoLayout otherwise.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        if (coreType == 1) {
            applyScaleMode();
        } else if (playerControl != null) {
            playerControl.setVideoLayout(displayMode);
        }
    }

    /**
     * Returns true only when the guide was visible and has just been hidden, so a caller can tell
     * whether anything was dismissed.
     */
    @Override
    public boolean dismissGuide() {
        boolean dismissed = false;
        if (rootView != null) {
            View layout = rootView.findViewById(R.id.guide_layout);
            if (layout != null && layout.getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.GONE);
                dismissed = true;
            }
        }
        return dismissed;
    }

    @Override
    public void showCompleteState() {
    }

    /**
     * Handles the buffering-start message. The percentage label is shown only when the player's
     * core type is 2, but the spinner is requested in every case.
     */
    private void showLoadPercentText() {
        if (playerControl == null || percentText == null) {
            return;
        }
        LogUtil.logDebug(tag, "showLoadPercentTx");
        if (playerControl.getCoreType() == 2) {
            int percent = playerControl.getBufferPercentage();
            LogUtil.logDebug(tag, "setProgress percent = " + percent);
            percentText.setVisibility(View.VISIBLE);
            percentText.setText(mContext.getString(R.string.player_loading) + percent + "%");
        }
        showLoading();
    }

    /**
     * Handles the buffering-end message by hiding the label and posting a loading hide.
     */
    private void hideBufferPercent() {
        if (percentText == null) {
            return;
        }
        LogUtil.logDebug(tag, "hideLoadPercentTx");
        percentText.setVisibility(View.GONE);
        hideLoading();
    }

    /**
     * Buffering start and end are posted to the handler, so the UI changes happen on the handler's
     * looper, in order with the other queued messages.
     */
    @Override
    public void startBufferUpdate() {
        LogUtil.logDebug(tag, "onMediaInfoBufferingStart");
        handler.sendEmptyMessage(MEDIA_INFO_BUFFERING_START);
    }

    @Override
    public void stopBufferUpdate() {
        LogUtil.logDebug(tag, "onMediaInfoBufferingEnd");
        handler.sendEmptyMessage(MEDIA_INFO_BUFFERING_END);
    }

    /**
     * Unlike start and stop, this updates the label immediately, and only when the player's core
     * type is 2.
     */
    @Override
    public void showBufferPercent(int percent) {
        if (playerControl == null || percentText == null) {
            return;
        }
        LogUtil.logDebug(tag, "onBufferingUpdate percent = " + percent);
        if (playerControl.getCoreType() == 2) {
            percentText.setVisibility(View.VISIBLE);
            percentText.setText(mContext.getString(R.string.player_loading) + percent + "%");
            showLoading();
        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages, such as the endless
     * UPDATE_CLOCK chain, do not keep the controller reachable. Messages are dropped once the
     * controller is gone or was never inflated.
     */
    private static class ControllerHandler extends Handler {

        private WeakReference<PlayerController> controllerRef;

        private ControllerHandler(PlayerController controller) {
            this.controllerRef = new WeakReference<PlayerController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerController controller = controllerRef.get();
            if (controller == null) {
                return;
            } else if (controller.rootView == null) {
                return;
            }
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    controller.hideControlsNow();
                    break;
                case SHOW_PROGRESS:
                    pos = controller.syncProgress();
                    try {
                        // The call does nothing when the controls are already in the requested
                        // state, so this per-second call costs little while they are up.
                        controller.setControlsVisibility(View.VISIBLE);
                    } catch (NullPointerException e) {
                    }
                    // The loop continues only while playing, not dragging and showing. The delay
                    // lands on the next whole second of playback: position 12345 gives 1000 - 345
                    // = 655 ms.
                    if (!controller.seeking && controller.controlsShowing && controller.playerControl != null && controller.playerControl.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    // Enabling here undoes the disable from showPrepareState the first time
                    // progress is shown.
                    controller.setControlsEnabled(true);
                    break;
                case SHOW_LOADING:
                    controller.loadingLayout.setVisibility(View.VISIBLE);
                    break;
                case HIDE_LOADING:
                    controller.loadingLayout.setVisibility(View.INVISIBLE);
                    break;
                case HIDE_LOCK_CONTROLS:
                    try {
                        controller.setControlsVisibility(View.GONE);
                    } catch (NullPointerException e) {
                    }
                    break;
                case HIDE_TIP:
                    controller.infoText.setVisibility(View.GONE);
                    break;
                case UPDATE_CLOCK:
                    // Reschedules itself every 1000 ms until stopClockUpdate removes the pending
                    // message.
                    controller.batteryTimeText.setText(MediaFileUtil.getCurrentTime());
                    msg = obtainMessage(UPDATE_CLOCK);
                    sendMessageDelayed(msg, 1000);
                    break;
                case MEDIA_INFO_BUFFERING_START:
                    controller.showLoadPercentText();
                    break;
                case MEDIA_INFO_BUFFERING_END:
                    controller.hideBufferPercent();
                    break;
                default:
                    break;
            }
        }
    }
}
