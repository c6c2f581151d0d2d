/*
 * The overlay is built in code: a background colour, a centred hint TextView, and a click listener
 * on the whole view that calls dismiss. dismiss detaches the view from its parent and runs the
 * runnable set by setDismissRunnbale. Subclasses pass their own hint string through the protected
 * constructor.
 */
package com.uc.tudoo.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uc.tudoo.R;

/**
 * First-run overlay for the home tab: a dimmed screen with a hint. A tap anywhere removes it and
 * runs the dismiss runnable.
 */
public class ShowHomeGuideView extends FrameLayout {
    private Runnable dismissRunnable;
    /**
     * Once true, further taps do nothing and isShowing stays false, even if the view is added
     * again.
     */
    private boolean dismissed;

    public ShowHomeGuideView(Context context) {
        this(context, R.string.widget_guide_home);
    }

    protected ShowHomeGuideView(Context context, int hintRes) {
        super(context);
        setBackgroundResource(R.color.widget_guide_bg);
        TextView hint = new TextView(context);
        hint.setText(hintRes);
        hint.setGravity(Gravity.CENTER);
        hint.setTextColor(getResources().getColor(R.color.widget_on_dark_text));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.widget_guide_text_size));
        int padding = getResources().getDimensionPixelSize(R.dimen.widget_state_padding);
        hint.setPadding(padding, padding, padding, padding);
        // The hint spans the full width and is centred vertically.
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setDismissRunnbale(Runnable runnable) {
        this.dismissRunnable = runnable;
    }

    public boolean isShowing() {
        // True only while the view has not been dismissed, has a parent and is visible.
        return !dismissed && getParent() != null && getVisibility() == VISIBLE;
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        // Set before removal and before the runnable, so repeated taps run the runnable at most
        // once.
        dismissed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (dismissRunnable != null) {
            // Runs after the removal, so the runnable sees the overlay already detached.
            dismissRunnable.run();
        }
    }
}
