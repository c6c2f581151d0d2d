/*
 * Builds a label that pairs a title TextView with a count TextView inside a LinearLayout, creating
 * both children in code rather than inflating them. initViews reads the title text and a side flag
 * from styled attributes and lays both lines out on that side. Callers then fill in the count,
 * adjust margins or switch sides. copyWithTitle carries the side and the orientation into a new
 * instance.
 */
package com.uc.tudoo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.ResourceIds;

public class VideoPkVoteCountLayout extends LinearLayout {

    private TextView titleView;
    private TextView countView;

    private String title;
    private int alignment;

    public VideoPkVoteCountLayout(Context context) {
        this(context, null);
    }

    public VideoPkVoteCountLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPkVoteCountLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {

        // Index 0 of the styleable is read as the title and index 1 as the side flag, which
        // defaults to 0. The array is recycled even if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.VideoPkVoteCountLayout, defStyleAttr, 0);
        try {
            title = typedArray.getString(0);
            alignment = typedArray.getInt(1, 0);
        } finally {
            typedArray.recycle();
        }

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.general_text_size_12sp));
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setSingleLine();
        titleView.setText(title);

        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.general_text_size_12sp));
        countView.setTextColor(getResources().getColor(R.color.white_50_p));
        countView.setSingleLine();

        // Both children are given this one params object, so a margin later set through one
        // child's params also applies to the other.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only the value 1 selects right alignment. 0, 2 or any other value falls through to the
        // left layout.
        if (alignment == 1) {
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            countView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            params.gravity = Gravity.RIGHT;
        } else {
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            countView.setGravity(Gravity.CENTER_VERTICAL);
            params.gravity = Gravity.LEFT;
        }

        addView(titleView, params);
        addView(countView, params);
    }

    public void setCountText(String text) {
        countView.setText(text);
    }

    public void setTitleText(String text){
        title = text;
        titleView.setText(text);
    }

    /**
     * Changes only leftMargin and reapplies the params so a new layout pass is requested. A child
     * without params is skipped. A later call to setSilde discards this margin because it installs
     * fresh params.
     */
    public void setMarginLeft(int left) {
        LinearLayout.LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        if (params != null) {
            params.leftMargin = left;
            titleView.setLayoutParams(params);
        }
        params = (LayoutParams) countView.getLayoutParams();
        if (params != null) {
            params.leftMargin = left;
            countView.setLayoutParams(params);
        }
    }

    public void setMarginRight(int right) {
        LinearLayout.LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        if (params != null) {
            params.rightMargin = right;
            titleView.setLayoutParams(params);
        }
        params = (LayoutParams) countView.getLayoutParams();
        if (params != null) {
            params.rightMargin = right;
            countView.setLayoutParams(params);
        }
    }

    /**
     * Repeats the side choice from initViews on an already built view. It installs new params with
     * zero margins on both children, so margins have to be set after this call.
     */
    public void setSilde(int alignment) {
        this.alignment = alignment;

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (this.alignment == 1) {
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            countView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            params.gravity = Gravity.RIGHT;
        } else {
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            countView.setGravity(Gravity.CENTER_VERTICAL);
            params.gravity = Gravity.LEFT;
        }

        titleView.setLayoutParams(params);
        countView.setLayoutParams(params);
    }

    /**
     * The new instance is created without attributes, so it starts with a null title and side 0.
     * It then copies the orientation and side and applies the given title. Count text and margins
     * are not carried over.
     */
    public VideoPkVoteCountLayout copyWithTitle(String title) {
        VideoPkVoteCountLayout layout = new VideoPkVoteCountLayout(getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(getOrientation());
        layout.setTitleText(title);
        layout.setSilde(this.alignment);
        return layout;
    }
}
