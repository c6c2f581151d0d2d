/*
 * A ScrollView that reports every scroll position change to one listener and never scrolls by
 * itself to bring a focused or requested child rectangle into view.
 */
package com.uc.tudoo.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    /**
     * Holds a single listener; setScrollViewListener replaces any earlier one.
     */
    private ScrollViewListener scrollListener = null;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener l) {
        scrollListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Called after the superclass has handled the change, with new and old offsets; nothing is
        // reported while the listener is null.
        if (scrollListener != null)
            scrollListener.onScroll(this, l, t, oldl, oldt);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning zero cancels the automatic scroll ScrollView would make for focus changes and
        // child rectangle requests.
        return 0;
    }

    public interface ScrollViewListener {
        /**
         * @param x
         *            current X
         * @param y
         *            current Y
         * @param oldx
         *            last X
         * @param oldy
         *            last Y
         */
        void onScroll(ObservableScrollView scrollView, int x, int y, int oldx,
                      int oldy);
    }

}
