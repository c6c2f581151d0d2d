/*
 * A ListView that hands rubber-band over-scrolling to an AbsListOverScrollHelper, which every
 * constructor creates, and passes the enable flags and the listener on to it. Each touch event
 * goes to the helper first, and computeScroll lets the helper apply its animation before the
 * list's own scrolling runs.
 */
package com.uc.tudoo.widgets.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class OverScrollListView extends ListView {

    protected AbsListOverScrollHelper overScrollHelper;

    public OverScrollListView(Context context) {
        super(context);
        initHelper();
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHelper();
    }

    private void initHelper() {
        overScrollHelper = new AbsListOverScrollHelper(getContext(), this);
    }

    @Override
    public void computeScroll() {
        // The helper's scrollTo runs before the list's own computeScroll on each frame.
        overScrollHelper.computeScroll();
        super.computeScroll();
    }

    public void setOverScrollEnable(boolean enable) {
        overScrollHelper.setOverScrollEnable(enable);
    }

    public void setTopOverScrollEnable(boolean enable) {
        overScrollHelper.setTopOverScrollEnable(enable);
    }

    public void setBottomOverScrollEnable(boolean enable) {
        overScrollHelper.setBottomOverScrollEnable(enable);
    }

    /**
     * Only move events are withheld from the list; down, up and cancel still reach it, so its own
     * gesture tracking starts and ends normally.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While over-scrolling, move events are consumed by the helper instead of the list
        if (overScrollHelper.handleTouchEvent(event) && event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }

        return super.onTouchEvent(event);
    }

    public void setOnOverScrollListener(OverScrollListener listener) {
        overScrollHelper.setOnOverScrollListener(listener);
    }
}
