/*
 * Turns drags on the player view into brightness, volume and seek changes. Touch-down records a
 * start point; once a move passes touchSeekDistance with no gesture active, a mostly vertical drag
 * picks brightness on the left half of the screen or volume on the right, and a mostly horizontal
 * drag picks seek when progress is known. Each gesture keeps its level on a 0..1000 scale and
 * converts it to 0..255 brightness, stream volume steps or milliseconds. Brightness and volume are
 * applied while dragging, but seek only updates the display and seekPosition until ACTION_UP
 * commits it. infoText and playerControl are used without null checks, and formatTime needs
 * initFormatter first.
 */
package com.uc.tudoo.mediaplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.util.SystemUtil;

import java.util.Formatter;
import java.util.Locale;

public abstract class MediaControllerBase extends PlayerBase {

    private static final String TAG = MediaControllerBase.class.getSimpleName();
    protected SeekBar progressBar;
    protected TextView timeText;
    protected Context context;
    protected int currState;
    /**
     * Highest stream volume step; while 0, getVolumePercent reports 0.
     */
    protected int maxVolume = 0;
    protected int currentVolume = 0;
    /**
     * Gesture levels share a 0..1000 scale where 1000 is full, and the shown percentage is value /
     * 10.
     */
    protected float volumeValue;
    protected float seekValue;
    protected float brightnessValue;
    /**
     * Duration captured when a seek gesture starts, used for every step of that drag.
     */
    protected float durationMs;
    protected int screenHeight;
    protected int screenWidth;
    /**
     * Last 0..255 brightness written by setBrightness, compared against to decide whether a step
     * is applied.
     */
    protected int brightness;
    protected float touchDownX = 0;
    protected float touchDownY = 0;
    /**
     * At most one of these is true, because a gesture is chosen only while all are false; all are
     * cleared on up or cancel.
     */
    protected boolean volumeGesture = false;
    protected boolean seekGesture = false;
    protected boolean brightnessGesture = false;
    /**
     * Blocks move handling only; down and up events are still processed.
     */
    protected boolean gestureDisabled = false;
    /**
     * Pixel distance a drag must cover before any gesture is chosen.
     */
    protected int touchSeekDistance;
    protected StringBuilder formatBuilder;
    protected int coreType;
    protected int displayMode = 0;
    /**
     * Seek target in ms shown during the drag and passed to seekTo on release.
     */
    protected long seekPosition;
    protected TextView infoText;
    protected TextView currentTimeText;
    protected ImageView icon;
    protected Formatter formatter;
    protected AudioManager audioManager = null;
    protected MediaPlayerControl playerControl;
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Record the start point that later moves are measured from.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Called on every touch-down, even when no gesture follows.
                onGestureStart();
                touchDownX = event.getX();
                touchDownY = event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE && !gestureDisabled) {
                float curX = event.getX();
                float curY = event.getY();
                float distanceX = curX - touchDownX;
                float distanceY = curY - touchDownY;
                float absX = Math.abs(distanceX);
                float absY = Math.abs(distanceY);
                if (brightnessGesture) {
                    // Distance from the anchor in thousandths of the screen height: 100 px on a
                    // 2000 px screen gives 50, i.e. 5%. Dragging down lowers the level, dragging
                    // up raises it.
                    float value = (1000 * absY / screenHeight);
                    if (distanceY > 0) {
                        brightnessValue -= value;
                    } else {
                        brightnessValue += value;
                    }
                    // Maps the 0..1000 level to the 0..255 system range, e.g. 500 gives 127.
                    int temp = (int) (brightnessValue * 255 / 1000);
                    // When the level overshoots the range, the anchor moves here so further motion
                    // is measured from this point.
                    if (temp < 0 || temp > 255) {
                        touchDownY = curY;
                    }
                    if (brightnessValue < 0) {
                        temp = 0;
                        brightnessValue = 0;
                    }
                    if (brightnessValue > 1000) {
                        temp = 255;
                        brightnessValue = 1000;
                    }
                    // A step is applied only if the new value moved in the drag direction relative
                    // to the last written brightness; applying it also re-anchors, so each move
                    // adds only the distance since the last step.
                    if (distanceY > 0) {
                        if (temp <= brightness) {
                            touchDownY = curY;
                            setBrightness(temp, (int) ((brightnessValue / 10)));
                        }
                    } else {
                        if (temp >= brightness) {
                            touchDownY = curY;
                            setBrightness(temp, (int) ((brightnessValue / 10)));
                        }
                    }
                }
                if (volumeGesture) {
                    float add = (1000 * absY / screenHeight);
                    if (distanceY > 0) {
                        volumeValue -= add;
                    } else {
                        volumeValue += add;
                    }
                    // Converts the level to stream steps, e.g. 500 with maxVolume 15 gives 7.
                    int temp = (int) (volumeValue * maxVolume / 1000);
                    if (temp < 0 || temp > maxVolume) {
                        touchDownY = curY;
                    }
                    if (volumeValue < 0) {
                        temp = 0;
                        volumeValue = 0;
                    }
                    if (volumeValue > 1000) {
                        temp = maxVolume;
                        volumeValue = 1000;
                    }
                    // As with brightness, a step is applied and re-anchored only when it moves in
                    // the drag direction relative to currentVolume.
                    if (distanceY > 0) {
                        if (temp <= currentVolume) {
                            touchDownY = curY;
                            setVolume(temp);
                            showVolumeText(volumeValue);
                        }
                    } else {
                        if (temp >= currentVolume) {
                            touchDownY = curY;
                            setVolume(temp);
                            showVolumeText(volumeValue);
                        }
                    }
                }

                if (seekGesture) {
                    // Horizontal distance in thousandths of the screen width; dragging right moves
                    // forward.
                    float value = (1000 * absX / screenWidth);
                    if (distanceX > 0) {
                        seekValue += value;
                    } else {
                        seekValue -= value;
                    }

                    // Target time in ms, e.g. a 600000 ms video at level 250 gives 150000.
                    long temp = (long) (durationMs * seekValue / 1000);
                    if (temp > 0 && temp < durationMs) {
                    } else {
                        touchDownX = curX;
                    }
                    // Clamps the target to 0..duration and pins the level to the matching end.
                    if (temp <= 0) {
                        temp = 0;
                        seekValue = 0;
                    }
                    if (temp >= durationMs) {
                        temp = (long) (durationMs);
                        seekValue = 1000;
                    }
                    // The target only advances on a right drag or retreats on a left drag relative
                    // to the current seekPosition.
                    if (distanceX > 0) {
                        if (temp >= seekPosition) {
                            touchDownX = curX;
                            updateSeekProgress((int) durationMs, temp);
                        }
                    } else {
                        if (temp <= seekPosition) {
                            touchDownX = curX;
                            updateSeekProgress((int) durationMs, temp);
                        }
                    }
                }

                // Gesture selection: runs only while no gesture is active and the drag has passed
                // the threshold on either axis.
                if (!brightnessGesture && !volumeGesture && !seekGesture &&
                        (absY >= touchSeekDistance || absX >= touchSeekDistance) && !gestureDisabled) {
                    if (absY >= absX) {
                        // Screen sizes are fetched lazily; they must be set before the division
                        // that scales later moves.
                        if (screenHeight == 0) {
                            screenHeight = SystemUtil.getScreenHeight(context);
                        }
                        if (screenWidth == 0) {
                            screenWidth = SystemUtil.getScreenWidth(context);
                        }
                        if (touchDownX <= screenWidth / 2) {
                            brightnessGesture = true;
                            int currentbrightness = getBrightness();
                            // Integer scaling of 0..255 to 0..1000, e.g. 128 gives 501.
                            brightnessValue = currentbrightness * 1000 / 255;
                            setBrightness(currentbrightness, (int) (brightnessValue / 10));
                            infoText.setVisibility(View.VISIBLE);
                        } else {
                            volumeGesture = true;
                            volumeValue = getVolumePercent();
                            showVolumeText(volumeValue);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LogUtil.logDebug(TAG, "ACTION_DOWN absX > absY");
                        if (screenWidth == 0) {
                            screenWidth = SystemUtil.getScreenWidth(context);
                        }
                        // Seek needs a known duration (progress not -1) and a state other than 2
                        // or 3.
                        if (getPlaybackProgress() != -1 && currState != 3 && currState != 2) {
                            seekGesture = true;
                            // Starts from the current progress in thousandths, so the drag is
                            // relative to where playback is.
                            seekValue = getPlaybackProgress();
                            durationMs = getPlayerDuration();
                            if (distanceX > 0) {
                                updateSeekProgress((int) durationMs, getPlayerPosition());
                            } else {
                                updateSeekProgress((int) durationMs, getPlayerPosition());
                            }
                            infoText.setVisibility(View.VISIBLE);
                        }
                    }
                    // Notified only when one of the three gestures was actually chosen.
                    if (playerControl != null && (brightnessGesture || volumeGesture || seekGesture)) {
                        playerControl.onGestureBegin();
                    }
                    // Re-anchors at the recognition point so the threshold distance itself is not
                    // applied as a step.
                    touchDownX = curX;
                    touchDownY = curY;
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Only a seek has a deferred action, and a cancelled touch commits none; brightness
                // and volume were applied while dragging. All gesture flags are cleared here.
                if (seekGesture && event.getAction() == MotionEvent.ACTION_UP) {
                    seekToPendingPosition();
                    onGestureEnd();
                }
                if ((brightnessGesture || volumeGesture || seekGesture) && playerControl != null) {
                    playerControl.onGestureEnd();
                }
                brightnessGesture = false;
                volumeGesture = false;
                seekGesture = false;
                infoText.setVisibility(View.GONE);
            }
            // Every event is consumed.
            return true;
        }
    };

    public MediaControllerBase(Context context) {
        this.context = context;
        touchSeekDistance = context.getResources().getDimensionPixelSize(R.dimen.touch_seek_distance);
    }

    /**
     * Must run before formatTime; the builder is shared and reset on each format.
     */
    protected void initFormatter(){
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Core type 0 forces display mode 2; other core types leave displayMode as it is.
     */
    protected void updateCoreType() {
        if (playerControl != null) {
            coreType = playerControl.getCoreType();
            if (coreType == 0) {
                displayMode = 2;
            }
        }
    }

    /**
     * percent is a 0..255 system brightness value and brightnessPercent the 0..100 figure shown.
     * The value is written to system settings, read back, and applied to the window only when the
     * read-back value falls in 1..255. Any exception skips the remaining steps, including the text
     * update; context must be an Activity.
     */
    protected void setBrightness(int percent, int brightnessPercent) {
        try{
            brightness = percent;
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, percent);
            int b = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
            WindowManager.LayoutParams lay = ((Activity) context).getWindow().getAttributes();
            float temp = b / 255.0f;
            if (temp > 0 && temp <= 1) {
                lay.screenBrightness = temp;
            }
            ((Activity) context).getWindow().setAttributes(lay);
            infoText.setText(context.getString(R.string.player_light) + brightnessPercent + "%");
        }catch (Exception ex){
        }
    }

    /**
     * percent is a stream volume step from 0 to maxVolume; currentVolume changes only when the
     * call succeeds, and nothing happens without an AudioManager.
     */
    protected void setVolume(int percent) {
        if (audioManager != null) {
            try{
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percent, 0);
                currentVolume = percent;
            }catch (Exception ex){
            }
        }
    }

    /**
     * Takes a level on the 0..1000 scale, e.g. 466.7 shows 46%.
     */
    protected void showVolumeText(float percent) {
        infoText.setText(context.getString(R.string.player_voice) + (int) (percent / 10) + "%");
    }

    /**
     * e.g. 7 of 15 steps gives 466.67 on the 0..1000 scale.
     */
    protected float getVolumePercent() {
        if (maxVolume == 0) {
            return 0;
        }
        return currentVolume * 1000f / maxVolume;
    }

    /**
     * System brightness 0..255, or -1 if the setting cannot be read.
     */
    protected int getBrightness() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    protected long getPlayerPosition() {
        return playerControl.getCurrentPosition();
    }

    private long getPlayerDuration() {
        return playerControl.getDuration();
    }

    /**
     * Progress in thousandths, e.g. 30000 ms of 120000 gives 250; -1 when the duration is not
     * positive.
     */
    protected int getPlaybackProgress() {
        long time = -1;
        int duration = playerControl.getDuration();
        if(duration > 0) {
            time = 1000L * playerControl.getCurrentPosition() / duration;
        }
        return (int)time;
    }

    /**
     * Stores the target, then updates the texts and sets the bar in thousandths of the duration. A
     * zero duration throws inside the try, leaving the bar unchanged after the text has been
     * updated.
     */
    protected void updateSeekProgress(int duration, long position) {
        seekPosition = position;
        int msec = (int) position;
        try {
            String time = formatTime(msec);
            String maxTime = formatTime(duration);
            if (infoText != null) {
                infoText.setText(time + "/" + maxTime);
            }
            if (currentTimeText != null) {
                currentTimeText.setText(time);
            }
            long pos = 1000L * position / getPlayerDuration();
            progressBar.setProgress((int) pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits the pending target, then lets the subclass refresh its progress display.
     */
    protected void seekToPendingPosition() {
        long oldPosition = playerControl.getCurrentPosition();
        playerControl.seekTo((int)seekPosition);
        syncProgress();
    }

    protected abstract int syncProgress();

    /**
     * e.g. 3725000 ms gives "1:02:05" and 65000 ms gives "01:05". The builder is cleared first
     * because the formatter appends to it.
     */
    protected String formatTime(int ms) {
        int seconds = (ms / 1000) % 60;
        int minutes = ((ms / (1000 * 60)) % 60);
        int hours = ((ms / (1000 * 60 * 60)));
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    protected abstract void onGestureStart();
    protected abstract void onGestureEnd();
}
