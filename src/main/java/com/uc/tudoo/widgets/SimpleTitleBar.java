/*
 * The constructor builds all child views in code first through initViews, then reads the
 * title_bar_style attributes, so attribute values override the defaults those views were given.
 * Public setters change the same children afterwards. setCenterLayout hides the title, the icon
 * and text setters share one TextView inside the right container, and setRightLayout replaces that
 * container's content.
 */
package com.uc.tudoo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.ResourceIds;

/**
 * Title bar with a left button, a centred title (or a centre layout in its place) and a right
 * slot. The right slot holds one view that shows either an icon or a text, or a layout of the
 * caller's. The title_bar_style attributes give the left and right icons, the centre layout and
 * the background.
 */
public class SimpleTitleBar extends RelativeLayout {
    private ImageView leftButton;
    private TextView titleView;
    private FrameLayout centerContainer;
    private FrameLayout rightContainer;
    private TextView rightView;

    public SimpleTitleBar(Context context) {
        this(context, null);
    }

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before the attributes are read, because each attribute branch below works on
        // these views.
        initViews(context);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.title_bar_style, defStyleAttr, 0);
        try {
            Drawable left = a.getDrawable(ResourceIds.Styleable.title_bar_style_left);
            if (left != null) {
                leftButton.setImageDrawable(left);
                leftButton.setVisibility(VISIBLE);
            }
            Drawable right = a.getDrawable(ResourceIds.Styleable.title_bar_style_right);
            if (right != null) {
                showRightIcon(right);
            }
            // Resource id 0 means the attribute is absent, so the title stays.
            int center = a.getResourceId(ResourceIds.Styleable.title_bar_style_center, 0);
            if (center != 0) {
                setCenterLayout(center);
            }
            // Background precedence: the bar's own attribute first, then any background already
            // set (such as android:background), and otherwise the default colour.
            Drawable bg = a.getDrawable(ResourceIds.Styleable.title_bar_style_bg);
            if (bg != null) {
                setBackground(bg);
            } else if (getBackground() == null) {
                setBackgroundResource(R.color.widget_title_bar_bg);
            }
        } finally {
            a.recycle();
        }
    }

    private void initViews(Context context) {
        // One width serves as both the left button's width and the right view's minimum width.
        int buttonWidth = getResources().getDimensionPixelSize(R.dimen.widget_title_bar_button_width);

        leftButton = new ImageView(context);
        leftButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The left button stays hidden until an icon comes from the attributes or from
        // setLeftButton.
        leftButton.setVisibility(GONE);
        LayoutParams params = new LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_LEFT);
        addView(leftButton, params);

        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setTextColor(getResources().getColor(R.color.widget_title_text));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.widget_title_text_size));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred on the whole bar, independently of the side buttons.
        params.addRule(CENTER_IN_PARENT);
        addView(titleView, params);

        centerContainer = new FrameLayout(context);
        centerContainer.setVisibility(GONE);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(centerContainer, params);

        rightContainer = new FrameLayout(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(rightContainer, params);

        // The right view lives inside rightContainer, so setRightLayout can swap it out.
        rightView = new TextView(context);
        rightView.setGravity(Gravity.CENTER);
        rightView.setMinWidth(buttonWidth);
        int padding = getResources().getDimensionPixelSize(R.dimen.widget_title_bar_padding);
        rightView.setPadding(padding, 0, padding, 0);
        rightView.setTextColor(getResources().getColor(R.color.widget_title_text));
        // Hidden until an icon or a text is set.
        rightView.setVisibility(GONE);
        rightContainer.addView(rightView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setLeftButton(int drawableRes, OnClickListener listener) {
        leftButton.setImageResource(drawableRes);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(VISIBLE);
    }

    /**
     * The text shows only while no centre layout is set; setCenterLayout hides titleView and
     * nothing here makes it visible again.
     */
    public void setTitlte(String title) {
        titleView.setText(title);
    }

    /**
     * Inflates the layout into the centre, where it takes the title's place.
     */
    public void setCenterLayout(int layoutRes) {
        // Earlier content is removed, so repeated calls replace the centre layout instead of
        // stacking layouts.
        centerContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, centerContainer, true);
        centerContainer.setVisibility(VISIBLE);
        titleView.setVisibility(GONE);
    }

    public void setRightButton(int drawableRes, OnClickListener listener) {
        setRightBtn(drawableRes);
        // The listener goes on the shared right view, so it also fires if the view later shows
        // text.
        rightView.setOnClickListener(listener);
    }

    /**
     * Shows the right view as an icon, in place of any text.
     */
    public void setRightBtn(int drawableRes) {
        showRightIcon(getResources().getDrawable(drawableRes));
    }

    private void showRightIcon(Drawable icon) {
        // The text is cleared so only the icon shows; the icon sits as the left compound drawable,
        // centred by the view's gravity within its minimum width.
        rightView.setText(null);
        rightView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        rightView.setVisibility(VISIBLE);
    }

    /**
     * Shows the right view as a text, in place of any icon.
     */
    public void setRightTxt(String text) {
        rightView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        rightView.setText(text);
        rightView.setVisibility(VISIBLE);
    }

    /**
     * Replaces the right slot's content with the layout; its views are then found through this
     * bar's findViewById.
     */
    public void setRightLayout(int layoutRes) {
        // This also removes rightView from the bar. The icon and text setters, and getRightView,
        // still work on that detached view afterwards.
        rightContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, rightContainer, true);
    }

    public View getRightView() {
        return rightView;
    }
}
