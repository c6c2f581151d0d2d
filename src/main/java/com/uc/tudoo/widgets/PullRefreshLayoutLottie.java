/*
 * A single offset field drives both translations. Drags write it directly in onTouchEvent,
 * animateOffsetTo eases it toward the header height or zero, and applyOffset turns each value into
 * translationY on the header and, in style 1, on the content. onInterceptTouchEvent decides when a
 * downward move becomes a pull. onTouchEvent then follows the finger and, on release, either
 * enters refreshing through setRefreshing or snaps back. The header is added in the constructor,
 * and the first other child is treated as the content.
 */
package com.uc.tudoo.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.uc.tudoo.R;

/**
 * Pull-to-refresh around one content view (a list). Pulling down while the content is at its top
 * reveals a header with a looping Lottie animation; released past the header's height, it stays
 * refreshing and tells the listener. setRefreshing(true) shows the refreshing header without
 * telling the listener, setRefreshing(false) hides it.
 * Style 1 (a pull) moves the content down with the header; style 2 (set by the app before a
 * refresh it starts itself) lays the header over the content, which stays put. A new pull
 * returns to style 1.
 */
public class PullRefreshLayoutLottie extends ViewGroup {

    public interface PullRefreshListener {
        void onRefresh();
    }

    public static final int STYLE_PULL = 1;
    public static final int STYLE_OVERLAY = 2;

    /**
     * Finger travel is halved, so a 200 px pull moves the offset 100 px.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Length in milliseconds of every offset animation.
     */
    private static final int ANIMATION_DURATION = 250;

    private final LottieAnimationView headerView;
    private final int headerHeight;
    private final int touchSlop;
    private View contentView;
    private PullRefreshListener listener;
    /**
     * The last started offset animation; it is cancelled before a new one starts, so two animators
     * never write offset at once.
     */
    private ValueAnimator offsetAnimator;

    private int style = STYLE_PULL;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    /**
     * Current downward shift in pixels: 0 hides the header, headerHeight shows it fully, and a
     * drag can push it to 2 * headerHeight.
     */
    private float offset;

    public PullRefreshLayoutLottie(Context context) {
        this(context, null);
    }

    public PullRefreshLayoutLottie(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.widget_refresh_header_height);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new LottieAnimationView(context);
        headerView.setAnimation("lottie/playloading.json", LottieAnimationView.CacheStrategy.Weak);
        headerView.loop(true);
        addView(headerView);
        // Without this, getChildDrawingOrder below is never consulted and the header would not be
        // forced on top.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    public void setStyle(int style) {
        this.style = style;
        // The current offset is re-applied at once, so switching to style 2 while the header shows
        // puts the content straight back at 0.
        applyOffset();
    }

    public void setRefreshing(boolean refreshing) {
        // A call with the state already in force does nothing, so the Lottie animation and the
        // offset animation are not restarted.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            headerView.playAnimation();
            animateOffsetTo(headerHeight);
        } else {
            if (headerView.isAnimating()) {
                headerView.cancelAnimation();
            }
            animateOffsetTo(0);
        }
    }

    /**
     * Stops the animations and drops the listener, for when the screen goes away.
     */
    public void release() {
        listener = null;
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        headerView.pauseAnimation();
        headerView.cancelAnimation();
    }

    /**
     * Returns the first child that is not the header and caches it; later changes to the children
     * do not replace the cached view.
     */
    private View content() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != headerView) {
                    contentView = getChildAt(i);
                    break;
                }
            }
        }
        return contentView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout always takes the full size offered by the specs, whatever their mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View content = content();
        if (content != null) {
            content.measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        // The header spans the full width, ignoring padding, at a fixed height.
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
    }

    /**
     * The header sits just above the top edge; the offset slides it (and in style 1 the content)
     * down into view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        }
        // The header is placed just above the top edge, from -headerHeight to 0; with offset equal
        // to headerHeight its translation brings it to 0..headerHeight.
        headerView.layout(0, -headerHeight, r - l, 0);
        // Layout places the views without translation, so the current offset is applied again to
        // keep header and content where the gesture or animation left them.
        applyOffset();
    }

    /**
     * The header is drawn last, over the content.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int header = indexOfChild(headerView);
        if (i == childCount - 1) {
            return header;
        }
        // The header's index is moved to the last draw slot and the rest shift down past it. With
        // three children and the header at index 0, draw slots 0, 1 and 2 map to children 1, 2 and
        // 0.
        return i >= header ? i + 1 : i;
    }

    private void applyOffset() {
        headerView.setTranslationY(offset);
        View content = content();
        if (content != null) {
            // In overlay style the content stays at 0 while only the header slides over it.
            content.setTranslationY(style == STYLE_OVERLAY ? 0 : offset);
        }
    }

    private void animateOffsetTo(float target) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        // Starts from the current offset, so an interrupted animation or a released drag continues
        // from where it is, without a jump.
        offsetAnimator = ValueAnimator.ofFloat(offset, target);
        offsetAnimator.setDuration(ANIMATION_DURATION);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the shared offset, so a later drag or animation starts from
                // this value.
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        offsetAnimator.start();
    }

    private boolean canContentScrollUp() {
        View content = content();
        // Direction -1 asks whether the content can still scroll toward its top; a missing content
        // view counts as being at the top.
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or disabled, no pull can start and every touch goes to the content.
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only for a downward move beyond the touch slop while the content
                // is at its top. downY is reset here so the offset grows from zero instead of
                // jumping by the slop, and the style returns to pull.
                if (!dragging && ev.getY() - downY > touchSlop && !canContentScrollUp()) {
                    dragging = true;
                    downY = ev.getY();
                    style = STYLE_PULL;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the content and sends it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claims the gesture when no child took the down event, so the following moves
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // With headerHeight 100: a finger 150 px below downY gives offset 75, 500 px below
                // is capped at 200, and any point above downY gives 0.
                offset = Math.max(0, Math.min(2 * headerHeight, (ev.getY() - downY) * DRAG_RATE));
                applyOffset();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Refresh starts only on a real release with the header fully shown. A cancel or a
                // short pull animates back to 0. setRefreshing eases an overshoot, such as 180,
                // back to headerHeight before the listener is told.
                if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    animateOffsetTo(0);
                }
                return true;
            default:
                return false;
        }
    }
}
