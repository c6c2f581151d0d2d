/*
 * The layout scrolls itself through scrollTo, always clamped to 0..maxY, where maxY is the
 * header's height plus its margins. onMeasure makes the layout that much taller than offered, so
 * scrolling by maxY hides the header exactly. onInterceptTouchEvent decides when a vertical drag
 * belongs to the header. onTouchEvent then scrolls by finger deltas and starts a Scroller fling on
 * release, and computeScroll steps that fling, passing it to helper.fling once the header is gone.
 */
package com.uc.tudoo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout whose first child is a header that scrolls away before the rest does. The rest
 * (e.g. tabs and a pager) is measured to fill the layout once the header is gone. An upward drag
 * first collapses the header; a downward drag opens it again only once the scrollable view that
 * the helper points at is at its top. A fling that collapses the header fully hands its
 * remaining speed to that view. The listener hears every change of the scroll position.
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    /**
     * Callers aim this at the inner scrollable view through getHelper; isAtTop gates expanding and
     * fling receives the leftover of an upward fling.
     */
    private final ScrollChecker helper = new ScrollChecker();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private OnScrollListener onScrollListener;

    /**
     * Largest scroll position, equal to the header's full height with margins, or 0 with no
     * visible header.
     */
    private int maxY;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Set on release; true when the fling scrolls the content upward. Only such flings are handed
     * on to the inner view.
     */
    private boolean flingUp;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollChecker getHelper() {
        return helper;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        if (header != null && header.getVisibility() != GONE) {
            // Measured with an unspecified height, so the header always gets its full natural
            // height.
            measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            LayoutParams lp = (LayoutParams) header.getLayoutParams();
            maxY = header.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        } else {
            maxY = 0;
        }
        // Offered 1000 px with a 300 px header, the layout measures itself at exactly 1300 px, so
        // once 300 px are scrolled away the remaining children still fill 1000 px.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
        // If the header got shorter, the current scroll is pulled back within the new maxY.
        if (getScrollY() > maxY) {
            scrollTo(0, maxY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // With maxY 300, a request for 450 lands at 300 and -20 at 0. scrollBy also goes through
        // here, so drags and flings notify the listener only when the position actually changes.
        int clamped = Math.max(0, Math.min(maxY, y));
        int old = getScrollY();
        super.scrollTo(x, clamped);
        if (clamped != old && onScrollListener != null) {
            onScrollListener.onScroll(clamped, maxY);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Old samples are dropped, so the release velocity reflects only this gesture.
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
                trackVelocity(ev);
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                // A new touch stops any running fling.
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                float dy = ev.getY() - downY;
                // A move counts only past the slop and when it is more vertical than horizontal,
                // so sideways swipes, as on a pager, stay with the child.
                boolean vertical = Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX);
                boolean collapse = dy < 0 && getScrollY() < maxY;
                // Upward moves collapse while the header is not fully hidden; downward moves
                // expand only while it is partly hidden and the inner view is at its top.
                boolean expand = dy > 0 && getScrollY() > 0 && helper.isAtTop();
                if (!dragging && vertical && (collapse || expand)) {
                    dragging = true;
                    // lastY restarts here, so the first scroll step does not include the slop.
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving 20 px up gives lastY - y = 20, so the header scrolls 20 px
                // further out of view.
                scrollBy(0, Math.round(lastY - ev.getY()));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Velocity is in pixels per second, capped at the system maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // Negated so that a positive value means scrolling the content up, since a finger
                // moving up has a negative Y velocity.
                int velocity = -Math.round(velocityTracker.getYVelocity());
                if (Math.abs(velocity) > minFlingVelocity) {
                    flingUp = velocity > 0;
                    // The upper bound is left open, so the fling runs past maxY and computeScroll
                    // can detect the handoff point itself.
                    scroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, Integer.MAX_VALUE);
                    postInvalidateOnAnimation();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        // Once an upward fling reaches maxY, its current speed, remaining distance (finalY - y)
        // and remaining time go to the helper, and this layout's own fling stops.
        if (flingUp && y >= maxY) {
            // The header is gone: the rest of the fling scrolls the inner view.
            scrollTo(0, maxY);
            helper.fling((int) scroller.getCurrVelocity(), scroller.getFinalY() - y,
                    Math.max(0, scroller.getDuration() - scroller.timePassed()));
            scroller.abortAnimation();
        } else if (y <= 0) {
            scrollTo(0, 0);
            scroller.abortAnimation();
        } else {
            scrollTo(0, y);
            // Asks for another frame so computeScroll keeps stepping the fling.
            postInvalidateOnAnimation();
        }
    }
}
