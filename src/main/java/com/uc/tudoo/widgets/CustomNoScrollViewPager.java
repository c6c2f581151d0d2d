/*
 * A ViewPager that can stop paging for a gesture that starts inside a video area. On each
 * ACTION_DOWN, updateNoScroll asks the LayoutModelProvider for that area's position and size and
 * sets noScroll. While noScroll is true both onInterceptTouchEvent and onTouchEvent return false,
 * so children get the gesture and the pager never swipes; the decision holds until the next down.
 */
package com.uc.tudoo.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.uc.tudoo.entity.VideoLayoutModel;
import com.uc.tudoo.ui.home.LayoutModelProvider;

public class CustomNoScrollViewPager extends ViewPager {
    private static final String logTag = CustomNoScrollViewPager.class.getSimpleName();
    /**
     * Set again on every ACTION_DOWN, so a value given through setNoScroll lasts only until the
     * next gesture starts.
     */
    private boolean noScroll = false;
    private LayoutModelProvider scrollCallback;

    public CustomNoScrollViewPager(Context context) {
        super(context);
    }

    public CustomNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setCallback(LayoutModelProvider callback) {
        scrollCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        updateNoScroll(ev);
        return (noScroll) ? false : super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        updateNoScroll(ev);
        return (noScroll) ? false : super .onInterceptTouchEvent(ev);
    }

    /**
     * Only ACTION_DOWN is handled; moves and ups keep the decision made at the start of the
     * gesture.
     */
    private void updateNoScroll(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int startX = (int) ev.getX();
                int startY = (int) ev.getY();
                if (scrollCallback != null && scrollCallback.isLayoutEnabled()) {
                    VideoLayoutModel videoLayoutModel = scrollCallback.getLayoutModel();
                    if (videoLayoutModel != null && videoLayoutModel.location != null && videoLayoutModel.location.length == 2) {
                        int[] location = videoLayoutModel.location;
                        int[] tabLoc = videoLayoutModel.tabLoc;
                        int layoutStartX = location[0];
                        int distanceX = layoutStartX + videoLayoutModel.width;
                        // Moves the area's top up by the tab view's top and height to compare it
                        // with touch coordinates, which are relative to the pager; e.g.
                        // location[1] 500, tabLoc[1] 200 and tabHeight 100 give 200, height 300
                        // gives an end of 500, and a down at y 350 blocks paging.
                        int layoutStartY = location[1] - tabLoc[1] - videoLayoutModel.tabHeight;
                        int layoutEndY = layoutStartY + videoLayoutModel.height;
                        Log.i(logTag, "ACTION_DOWN startX = " + startX + " startY = " + startY
                                + " layoutStartX = " + layoutStartX + " distanceX = " + distanceX
                                + " layoutStartY = " + layoutStartY + " layoutEndY = " + layoutEndY);
                        if (startX >= layoutStartX && startX <= distanceX && startY >= layoutStartY && startY <= layoutEndY) {
                            setNoScroll(true);
                        } else {
                            setNoScroll(false);
                        }
                    } else {
                        // A missing model, or a location not of length 2, leaves paging on.
                        setNoScroll(false);
                    }
                } else {
                    setNoScroll(false);
                }
                break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both branches call super, so dispatch is unchanged; blocking happens in the two handlers
        // above.
        return (noScroll) ? super.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }
}
