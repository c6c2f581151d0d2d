package com.uc.tudoo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.uc.tudoo.R;

/**
 * Overlay over a video whose playback failed, with a retry and a cancel button. The buttons keep
 * the ids video_err_retry and video_err_cancel, so one host listener can tell them apart, and
 * carry the tags the host sets on them.
 */
public class PlayErrorLayout extends LinearLayout {
    private View retryButton;
    private View cancelButton;

    public PlayErrorLayout(Context context) {
        this(context, null);
    }

    public PlayErrorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayErrorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_overlay_bg);
        }
        // Taps on the overlay itself stay here instead of reaching the video under it.
        setClickable(true);
        inflate(context, R.layout.widget_play_error, this);
        retryButton = findViewById(R.id.video_err_retry);
        cancelButton = findViewById(R.id.video_err_cancel);
    }

    public void setRetryTag(int key, Object tag) {
        retryButton.setTag(key, tag);
    }

    public void setCancelTag(int key, Object tag) {
        cancelButton.setTag(key, tag);
    }

    public void setButtonListeners(OnClickListener retryListener, OnClickListener cancelListener) {
        retryButton.setOnClickListener(retryListener);
        cancelButton.setOnClickListener(cancelListener);
    }
}
