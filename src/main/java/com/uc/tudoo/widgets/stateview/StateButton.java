/*
 * Builds a text ColorStateList and a StateListDrawable background from four parallel per-state
 * arrays indexed NORMAL, PRESSED, UNABLE and SELECTED. The constructor fills the arrays from XML
 * and then builds both; each setter changes one entry or setting and rebuilds only the affected
 * part. The background uses one GradientDrawable per state, reused across rebuilds, or that
 * state's drawable in drawable mode. A round button needs its height, so onSizeChanged rebuilds
 * the background once the size is known.
 */
package com.uc.tudoo.widgets.stateview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.uc.tudoo.ResourceIds;

/**
 * Button whose text colour, stroke and background follow its state: normal, pressed, unable
 * (disabled) and selected. The background is a rounded shape per state, or a drawable per state
 * when sbtn_backgroundType is drawable. With round set, the corner radius is half the height.
 */
public class StateButton extends Button {

    /**
     * Used only to check whether the XML set android:gravity.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    // Same order as each quartet of the StateButton attributes.
    private static final int NORMAL = 0;
    private static final int PRESSED = 1;
    private static final int UNABLE = 2;
    private static final int SELECTED = 3;

    // Checked in this order, so a disabled button shows its unable look even when pressed.
    private static final int[] STATE_ORDER = {UNABLE, PRESSED, SELECTED, NORMAL};
    /**
     * Indexed by the state constants; the empty set matches any state, which is why NORMAL comes
     * last in STATE_ORDER as the fallback.
     */
    private static final int[][] STATE_SETS = {
            {}, {android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {android.R.attr.state_selected}};

    private final int[] textColors = new int[4];
    private final int[] strokeWidths = new int[4];
    private final int[] strokeColors = new int[4];
    private final int[] backgroundColors = new int[4];
    private final Drawable[] backgroundDrawables = new Drawable[4];
    /**
     * Created once and mutated on every rebuild rather than replaced.
     */
    private final GradientDrawable[] shapes = new GradientDrawable[4];

    private float dashWidth;
    private float dashGap;
    private float radius;
    private boolean round;
    private boolean useDrawables;
    private int animationDuration;

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Centres the text unless the XML sets android:gravity itself.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
        // The text colour in effect before this constructor reads its attributes, used as the
        // default for every state not set in XML.
        int textColor = getCurrentTextColor();
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.StateButton, defStyleAttr, 0);
        try {
            for (int i = 0; i < 4; i++) {
                // Adding i reaches the state's attribute, so each quartet's styleable indices must
                // run consecutively in NORMAL, PRESSED, UNABLE, SELECTED order. Stroke width,
                // stroke colour and background colour default to 0.
                textColors[i] = a.getColor(ResourceIds.Styleable.StateButton_sbtn_normalTextColor + i, textColor);
                strokeWidths[i] = a.getDimensionPixelSize(ResourceIds.Styleable.StateButton_sbtn_normalStrokeWidth + i, 0);
                strokeColors[i] = a.getColor(ResourceIds.Styleable.StateButton_sbtn_normalStrokeColor + i, 0);
                backgroundColors[i] = a.getColor(ResourceIds.Styleable.StateButton_sbtn_normalBackgroundColor + i, 0);
                backgroundDrawables[i] = a.getDrawable(ResourceIds.Styleable.StateButton_sbtn_normalBackgroundDrawable + i);
            }
            dashWidth = a.getDimension(ResourceIds.Styleable.StateButton_sbtn_strokeDashWidth, 0);
            dashGap = a.getDimension(ResourceIds.Styleable.StateButton_sbtn_strokeDashGap, 0);
            radius = a.getDimension(ResourceIds.Styleable.StateButton_sbtn_radius, 0);
            round = a.getBoolean(ResourceIds.Styleable.StateButton_sbtn_round, false);
            animationDuration = a.getInt(ResourceIds.Styleable.StateButton_sbtn_animationDuration, 0);
            // Drawable mode is on only when sbtn_backgroundType reads 1.
            useDrawables = a.getInt(ResourceIds.Styleable.StateButton_sbtn_backgroundType, 0) == 1;
        } finally {
            a.recycle();
        }
        for (int i = 0; i < 4; i++) {
            shapes[i] = new GradientDrawable();
        }
        updateTextColors();
        updateBackground();
    }

    public void setRound(boolean round) {
        this.round = round;
        updateBackground();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        updateBackground();
    }

    public void setNormalStrokeWidth(int width) {
        strokeWidths[NORMAL] = width;
        updateBackground();
    }

    public void setNormalStrokeColor(int color) {
        strokeColors[NORMAL] = color;
        updateBackground();
    }

    public void setNormalTextColor(int color) {
        textColors[NORMAL] = color;
        updateTextColors();
    }

    public void setPressedTextColor(int color) {
        textColors[PRESSED] = color;
        updateTextColors();
    }

    public void setSelectedTextColor(int color) {
        textColors[SELECTED] = color;
        updateTextColors();
    }

    public void setNormalBackgroundColor(int color) {
        backgroundColors[NORMAL] = color;
        updateBackground();
    }

    public void setPressedBackgroundColor(int color) {
        backgroundColors[PRESSED] = color;
        updateBackground();
    }

    public void setSelectedBackgroundColor(int color) {
        backgroundColors[SELECTED] = color;
        updateBackground();
    }

    private void updateTextColors() {
        int[][] states = new int[4][];
        int[] colors = new int[4];
        // Lists the states in STATE_ORDER, since a ColorStateList uses the first set that matches.
        for (int i = 0; i < 4; i++) {
            states[i] = STATE_SETS[STATE_ORDER[i]];
            colors[i] = textColors[STATE_ORDER[i]];
        }
        setTextColor(new ColorStateList(states, colors));
    }

    private void updateBackground() {
        // With round set, the radius is half the current height, so a 48px tall button gets 24.
        // During construction the height is 0, so corners stay square until onSizeChanged
        // rebuilds.
        float corner = round ? getHeight() / 2f : radius;
        StateListDrawable background = new StateListDrawable();
        // The fade durations animate the switch between state backgrounds; 0 switches at once.
        background.setEnterFadeDuration(animationDuration);
        background.setExitFadeDuration(animationDuration);
        for (int state : STATE_ORDER) {
            // In drawable mode a state without a drawable still falls back to its shape.
            Drawable drawable = useDrawables ? backgroundDrawables[state] : null;
            if (drawable == null) {
                GradientDrawable shape = shapes[state];
                shape.setColor(backgroundColors[state]);
                // A dashWidth of 0 draws a solid stroke.
                shape.setStroke(strokeWidths[state], strokeColors[state], dashWidth, dashGap);
                shape.setCornerRadius(corner);
                drawable = shape;
            }
            background.addState(STATE_SETS[state], drawable);
        }
        setBackground(background);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only round buttons depend on size, so other buttons skip the rebuild.
        if (round) {
            updateBackground();
        }
    }
}
