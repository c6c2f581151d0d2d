/*
 * The switch is measured from the thumb and track drawables and from the widths of the on and off
 * texts. getCompoundPaddingRight reserves room for it, so the inherited label stays to its left,
 * and onDraw paints the track, thumb and thumb text after the label. setChecked moves
 * thumbPosition, animated when the view is laid out and attached and at once otherwise; onDraw
 * reads that value to place the thumb and pick its text.
 */
package com.uc.tudoo.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.uc.tudoo.R;
import com.uc.tudoo.ResourceIds;

import java.util.Locale;

/**
 * On/off switch drawn as a track with a thumb that slides to the right when checked; a tap
 * toggles it. The Switch attributes give the thumb and track drawables, the on/off texts drawn on
 * the thumb (styled by a TextAppearanceSwitch style), the minimum width and the gap to the label.
 */
public class SwitchButton extends CompoundButton {
    /**
     * Slide time in milliseconds.
     */
    private static final int SLIDE_DURATION = 200;

    private Drawable thumbDrawable;
    private Drawable trackDrawable;
    private CharSequence textOn;
    private CharSequence textOff;
    /**
     * Horizontal space on each side of the text inside the thumb.
     */
    private int thumbTextPadding;
    private int switchMinWidth;
    private int switchPadding;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When null, the thumb text uses the label's current text colour.
     */
    private ColorStateList thumbTextColor;

    /**
     * switchWidth, switchHeight and thumbWidth are computed in onMeasure and read by onDraw and
     * getCompoundPaddingRight; they stay 0 until the first measure.
     */
    private int switchWidth;
    private int switchHeight;
    private int thumbWidth;
    // 0 is fully off (left), 1 fully on (right).
    private float thumbPosition;
    private ValueAnimator slideAnimator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Centres the label vertically unless the layout sets android:gravity itself.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "gravity") == null) {
            setGravity(Gravity.CENTER_VERTICAL);
        }
        int appearance;
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.Switch, defStyleAttr, 0);
        try {
            thumbDrawable = a.getDrawable(ResourceIds.Styleable.Switch_thumb);
            trackDrawable = a.getDrawable(ResourceIds.Styleable.Switch_mytrack);
            textOn = a.getText(ResourceIds.Styleable.Switch_textOn);
            textOff = a.getText(ResourceIds.Styleable.Switch_textOff);
            // Each dimension attribute defaults to 0 when absent.
            thumbTextPadding = a.getDimensionPixelSize(ResourceIds.Styleable.Switch_mythumbTextPadding, 0);
            switchMinWidth = a.getDimensionPixelSize(ResourceIds.Styleable.Switch_myswitchMinWidth, 0);
            switchPadding = a.getDimensionPixelSize(ResourceIds.Styleable.Switch_myswitchPadding, 0);
            appearance = a.getResourceId(ResourceIds.Styleable.Switch_myswitchTextAppearance, 0);
        } finally {
            a.recycle();
        }
        // Bundled drawables fill in missing attributes, so measuring and drawing always have both
        // a thumb and a track.
        if (thumbDrawable == null) {
            thumbDrawable = getResources().getDrawable(R.drawable.widget_switch_thumb);
        }
        if (trackDrawable == null) {
            trackDrawable = getResources().getDrawable(R.drawable.widget_switch_track);
        }
        // Registering this view as callback lets the drawables ask for redraws; verifyDrawable
        // accepts them.
        thumbDrawable.setCallback(this);
        trackDrawable.setCallback(this);

        // The thumb text starts at the label's size, which a text appearance may override.
        textPaint.setTextSize(getTextSize());
        if (appearance != 0) {
            applyTextAppearance(context, appearance);
        }
        setClickable(true);
        setFocusable(true);
        // The thumb starts at the end matching the initial state, without animation.
        thumbPosition = isChecked() ? 1f : 0f;
    }

    private void applyTextAppearance(Context context, int appearance) {
        TypedArray a = context.obtainStyledAttributes(appearance, ResourceIds.Styleable.TextAppearanceSwitch);
        try {
            thumbTextColor = a.getColorStateList(ResourceIds.Styleable.TextAppearanceSwitch_textColor);
            int size = a.getDimensionPixelSize(ResourceIds.Styleable.TextAppearanceSwitch_textSize, 0);
            // A size of 0 means the appearance does not set one, so the label size stays.
            if (size > 0) {
                textPaint.setTextSize(size);
            }
            Typeface family;
            // Values 1 to 3 pick sans-serif, serif and monospace; any other value picks the
            // default family.
            switch (a.getInt(ResourceIds.Styleable.TextAppearanceSwitch_typeface, 0)) {
                case 1:
                    family = Typeface.SANS_SERIF;
                    break;
                case 2:
                    family = Typeface.SERIF;
                    break;
                case 3:
                    family = Typeface.MONOSPACE;
                    break;
                default:
                    family = Typeface.DEFAULT;
                    break;
            }
            // The textStyle flags, such as bold or italic, are applied on top of the chosen
            // family.
            textPaint.setTypeface(Typeface.create(family, a.getInt(ResourceIds.Styleable.TextAppearanceSwitch_textStyle, 0)));
            if (a.getBoolean(ResourceIds.Styleable.TextAppearanceSwitch_atextAllCaps, false)) {
                // The texts are upper-cased here, before onMeasure, so the thumb is sized for the
                // upper-case widths.
                textOn = textOn == null ? null : textOn.toString().toUpperCase(Locale.getDefault());
                textOff = textOff == null ? null : textOff.toString().toUpperCase(Locale.getDefault());
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The superclass constructor calls this before this class has set its fields.
        if (thumbDrawable == null) {
            return;
        }
        float target = checked ? 1f : 0f;
        // A running slide is cancelled and the new one starts from the current position; toggling
        // back at 0.4 slides from 0.4 to 0.
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        // Before layout, or while detached, the thumb jumps straight to its end.
        if (isLaidOut() && isAttachedToWindow()) {
            slideAnimator = ValueAnimator.ofFloat(thumbPosition, target);
            slideAnimator.setDuration(SLIDE_DURATION);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    thumbPosition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            slideAnimator.start();
        } else {
            thumbPosition = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On text 30.2 px and off text 24 px give 31. With thumb padding 6 that makes 43, so a 40
        // px thumb drawable gets thumbWidth 43.
        int textWidth = (int) Math.ceil(Math.max(measureText(textOn), measureText(textOff)));
        thumbWidth = Math.max(thumbDrawable.getIntrinsicWidth(), textWidth + 2 * thumbTextPadding);
        // The track is at least twice the thumb, so the thumb covers half of it. With thumbWidth
        // 43 that is 86, unless the minimum width or the track drawable is wider.
        switchWidth = Math.max(Math.max(switchMinWidth, 2 * thumbWidth), trackDrawable.getIntrinsicWidth());
        switchHeight = Math.max(thumbDrawable.getIntrinsicHeight(), trackDrawable.getIntrinsicHeight());
        // The label is measured with the compound padding from getCompoundPaddingRight, which
        // already includes the switch width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minHeight = switchHeight + getPaddingTop() + getPaddingBottom();
        if (getMeasuredHeight() < minHeight) {
            // Grows the height to fit the switch plus padding, within what the height spec allows.
            setMeasuredDimension(getMeasuredWidth(), resolveSize(minHeight, heightMeasureSpec));
        }
    }

    private float measureText(CharSequence text) {
        return TextUtils.isEmpty(text) ? 0 : textPaint.measureText(text, 0, text.length());
    }

    /**
     * The switch sits at the right end, after the label text if there is one.
     */
    @Override
    public int getCompoundPaddingRight() {
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            // The gap between label and switch is added only when there is a label text.
            padding += switchPadding;
        }
        return padding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int right = getWidth() - getPaddingRight();
        int left = right - switchWidth;
        // The track is right-aligned inside the padding and centred vertically.
        int top = (getHeight() - switchHeight) / 2;
        int bottom = top + switchHeight;
        trackDrawable.setBounds(left, top, right, bottom);
        trackDrawable.draw(canvas);

        // With switchWidth 86, thumbWidth 43 and position 0.5, the thumb starts 22 px from the
        // track's left (21.5 rounded).
        int thumbLeft = left + Math.round((switchWidth - thumbWidth) * thumbPosition);
        thumbDrawable.setBounds(thumbLeft, top, thumbLeft + thumbWidth, bottom);
        thumbDrawable.draw(canvas);

        // The text changes from off to on once the thumb passes halfway.
        CharSequence text = thumbPosition > 0.5f ? textOn : textOff;
        if (!TextUtils.isEmpty(text)) {
            textPaint.setColor(thumbTextColor != null
                    ? thumbTextColor.getColorForState(getDrawableState(), thumbTextColor.getDefaultColor())
                    : getCurrentTextColor());
            float x = thumbLeft + (thumbWidth - measureText(text)) / 2f;
            // Ascent is negative, so this baseline puts the text's vertical middle at the track's
            // centre.
            float y = (top + bottom) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, 0, text.length(), x, y, textPaint);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        // The null checks matter because the superclass constructor can trigger this before the
        // drawables are loaded.
        if (thumbDrawable != null) {
            thumbDrawable.setState(state);
        }
        if (trackDrawable != null) {
            trackDrawable.setState(state);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidation requests from the thumb and track drawables redraw this view.
        return super.verifyDrawable(who) || who == thumbDrawable || who == trackDrawable;
    }
}
