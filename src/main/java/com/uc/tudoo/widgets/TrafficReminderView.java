package com.uc.tudoo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.uc.tudoo.R;

/**
 * Overlay over a video asking whether to play on a cellular network. Its two buttons keep the ids
 * video_unwifi_play and video_unwifi_cancel, so one host listener can tell them apart, and carry
 * the tags the host sets on them.
 */
public class TrafficReminderView extends LinearLayout {
    private View confirmButton;
    private View cancelButton;

    public TrafficReminderView(Context context) {
        this(context, null);
    }

    public TrafficReminderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrafficReminderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_overlay_bg);
        }
        // Taps on the overlay itself stay here instead of reaching the video under it.
        setClickable(true);
        inflate(context, R.layout.widget_traffic_reminder, this);
        confirmButton = findViewById(R.id.video_unwifi_play);
        cancelButton = findViewById(R.id.video_unwifi_cancel);
    }

    public void setConfirmTag(int key, Object tag) {
        confirmButton.setTag(key, tag);
    }

    public void setCancelTag(int key, Object tag) {
        cancelButton.setTag(key, tag);
    }

    public void setComfirmListener(OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
