/*
 * Tracks vertical drags. Once the subclass reports that the view is at its top or bottom edge, it
 * offsets the view by half the finger travel since that point, capped, and on release it animates
 * the view back to zero. The owning view must pass its touch events to handleTouchEvent and call
 * computeScroll from its own computeScroll, so the Scroller's animation is applied to the view
 * frame by frame. The subclass supplies the view, the edge tests and the cap. The listener is
 * called on each move that counts as over-scrolling.
 */
package com.uc.tudoo.widgets.overscroll;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

public abstract class OverScrollHelper {

    private Scroller scroller;
    private ViewConfiguration viewConfig;
    private boolean overScrollEnabled = true;
    private boolean topOverScrollEnabled = true;
    private boolean bottomOverScrollEnabled = true;
    private float initialTouchY;
    private float lastTouchY;
    private float pullStartY;
    private boolean dragging;
    private boolean pullStarted;
    private boolean overScrolling;
    private OverScrollListener listener;

    private int maxScrollDistance;
    private int totalDelta;

    public OverScrollHelper(Context context) {
        // An overshoot tension of 0.75 makes each animation run a little past its target before
        // coming back.
        scroller = new Scroller(context, new OvershootInterpolator(0.75f));
        viewConfig = ViewConfiguration.get(context);
    }

    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            getScrollView().scrollTo(scroller.getCurrX(), scroller.getCurrY());
            getScrollView().postInvalidate();
        } else {
            // Once the animation has finished, the flag is cleared, so handleTouchEvent reports
            // false until a later move over-scrolls again.
            overScrolling = false;
        }
    }

    public void setOverScrollEnable(boolean enable) {
        overScrollEnabled = enable;
    }

    public void setTopOverScrollEnable(boolean enable) {
        topOverScrollEnabled = enable;
    }

    public void setBottomOverScrollEnable(boolean enable) {
        bottomOverScrollEnabled = enable;
    }

    /**
     * The step is measured from the scroller's last target, so the animation ends exactly at y;
     * for example, a final Y of -40 and a target of 0 give dy = 40.
     */
    protected void settleScroll(int x, int y) {
        int dx = x - scroller.getFinalX();
        int dy = y - scroller.getFinalY();
        animateScrollBy(0, dy);
    }

    protected void animateScrollBy(int dx, int dy) {
        // The new animation starts from the previous target, not the view's current position, so
        // each call replaces the end point of the one still running.
        scroller.startScroll(0, scroller.getFinalY(), 0, dy);
        // The view is redrawn at once only while over-scrolling; otherwise the animation moves
        // forward when something else causes a draw.
        if (overScrolling) {
            getScrollView().invalidate();
        }
    }

    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                totalDelta = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops the drag, so the slop check has to pass again before any
                // more over-scroll.
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    lastTouchY = event.getY();
                    pullStartY = 0;
                    // Until the slop is exceeded, each move only resets the reference point, so
                    // the drag distance is counted from the move that started dragging.
                    dragging = checkDragSlop(event);
                } else {
                    // Zero marks the slop start point as unset, so the next gesture's slop check
                    // begins again.
                    initialTouchY = 0;
                    // The sum grows when the finger moves up: from 300 to 280 adds 20.
                    totalDelta += (int) (lastTouchY - event.getY());
                    lastTouchY = event.getY();
                    overScrolling = checkOverScroll(totalDelta);
                    if (overScrolling) {
                        if (!pullStarted) {
                            pullStarted = true;
                            // The offset is measured from where the edge was first reached, not
                            // from where the touch began.
                            pullStartY = lastTouchY;
                        }
                        // Moving the finger down from 500 to 600 gives -100, a negative scroll
                        // that shows empty space above the content.
                        applyOverScrollDelta((int) (pullStartY - event.getY()));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                totalDelta = 0;
                pullStarted = false;
                // On release or cancel the view animates back to an offset of zero.
                settleScroll(0, 0);
                break;
        }
        return overScrolling;
    }

    private void updateMaxScroll() {
        maxScrollDistance = getMaxOverScroll();
    }

    private boolean checkDragSlop(MotionEvent event) {
        boolean dragging = false;
        // The first call only records the start point and returns false.
        if (initialTouchY == 0) {
            initialTouchY = event.getY();
        }
        else if (Math.abs(initialTouchY - event.getY()) >= viewConfig.getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    private boolean checkOverScroll(int delta) {
        boolean overScrolling = false;
        // The top is tested first, so when both edges match (an empty list reports both), only the
        // top callback fires.
        if (topOverScrollEnabled && isAtTopEdge(delta)) {
            overScrolling = true;
            if (listener != null) {
                listener.onOverScrollTop();
            }
        } else if (bottomOverScrollEnabled && isAtBottomEdge(delta)) {
            overScrolling = true;
            if (listener != null) {
                listener.onOverScrollBottom();
            }
        }
        return overScrolling;
    }

    private void applyOverScrollDelta(int delta) {
        int scrollY = delta;
        // The cap is read lazily on the first pull, after the view has had a chance to be
        // measured; a zero result is read again on the next pull.
        if (maxScrollDistance == 0) {
            updateMaxScroll();
        }
        // The value is clamped and then halved: -700 with a cap of 500 becomes -500 and then -250.
        if (Math.abs(scrollY) > maxScrollDistance) {
            scrollY = delta < 0 ? -maxScrollDistance : maxScrollDistance;
        }
        scrollY /= 2;
        settleScroll(0, scrollY);
    }

    public void setOnOverScrollListener(OverScrollListener listener) {
        this.listener = listener;
    }

    protected abstract View getScrollView();

    protected abstract boolean isAtTopEdge(int delta);

    protected abstract int getMaxOverScroll();

    protected abstract boolean isAtBottomEdge(int delta);
}
