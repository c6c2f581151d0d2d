/*
 * Adapts OverScrollHelper to an AbsListView. It supplies the list as the view to offset, decides
 * from the first and last visible children whether a drag has reached the top or bottom, and caps
 * the pull distance from the list's measured height. The constructor turns off the list's own
 * fading edge and platform over-scroll effect, so only the helper's offset is visible.
 */
package com.uc.tudoo.widgets.overscroll;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

public class AbsListOverScrollHelper extends OverScrollHelper {

    private AbsListView listView;

    public AbsListOverScrollHelper(Context context, AbsListView listView) {
        super(context);
        this.listView = listView;
        listView.setFadingEdgeLength(0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected View getScrollView() {
        return listView;
    }

    @Override
    protected boolean isAtTopEdge(int delta) {
        // An empty list counts as being at the edge whatever the drag direction.
        boolean atEdge = true;
        if (listView.getCount() != 0) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            View child = listView.getChildAt(0);
            // A negative delta means the finger has moved down, pulling the top of the content.
            atEdge = delta < 0
                    && firstVisiblePosition == 0
                    && child.getTop() >= listView.getPaddingTop();
        }
        return atEdge;
    }

    @Override
    protected boolean isAtBottomEdge(int delta) {
        boolean atEdge = true;
        if (listView.getCount() != 0) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            // getChildAt takes an index among the visible children, so the last visible position
            // is made relative to the first one.
            View child = listView.getChildAt(lastVisiblePosition - firstVisiblePosition);
            atEdge = delta > 0
                    && lastVisiblePosition == listView.getCount() - 1
                    && child.getBottom() <= listView.getHeight();
        }
        return atEdge;
    }

    @Override
    protected int getMaxOverScroll() {
        // The division happens first, so the remainder is lost: a height of 400 gives 100 * 5 =
        // 500, and a height of 7 gives 1 * 5 = 5.
        return (getScrollView().getMeasuredHeight() / 4) * 5;
    }
}
