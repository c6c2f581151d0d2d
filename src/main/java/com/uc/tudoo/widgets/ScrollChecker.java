/*
 * Reports whether a supplied view is scrolled to its top and forwards fling requests to it,
 * handling AdapterView, ScrollView and WebView each in its own way. The view is fetched from the
 * ScrollableProvider on every call, so the provider may swap views at any time. With no provider
 * set, isAtTop answers true and fling does nothing.
 */
package com.uc.tudoo.widgets;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollChecker {

    public interface ScrollableProvider {
        View getScrollableView();
    }

    private ScrollableProvider scrollable;

    public void setScrollable(ScrollableProvider scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Returns null when no provider is set or when the provider itself returns null.
     */
    private View getScrollable() {
        return scrollable == null ? null : scrollable.getScrollableView();
    }

    /**
     * A null view counts as at top. A view of any type other than the three checked throws
     * IllegalStateException.
     */
    public boolean isAtTop() {
        View scrollableView = getScrollable();
        if (scrollableView == null) {
            return true;
        } else if (scrollableView instanceof AdapterView<?>) {
            return isAdapterViewAtTop((AdapterView<?>) scrollableView);
        } else if (scrollableView instanceof ScrollView) {
            return isScrollViewAtTop((ScrollView) scrollableView);
        } else if (scrollableView instanceof WebView) {
            return isWebViewAtTop((WebView) scrollableView);
        } else {
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
    }

    private static boolean isAdapterViewAtTop(AdapterView<?> adapterView) {
        if (adapterView != null) {
            int index = adapterView.getFirstVisiblePosition();
            View v = adapterView.getChildAt(0);
            // An adapter view with no child 0 counts as at top. Otherwise the first item must be
            // position 0 and its top edge exactly 0, so a first row scrolled up by 1 px reports
            // false, and so does one that starts at 8 because of padding.
            return (v == null) || (index == 0 && v.getTop() == 0);
        }
        return false;
    }

    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        return scrollView != null && scrollView.getScrollY() <= 0;
    }

    private static boolean isWebViewAtTop(WebView webView) {
        return webView != null && webView.getScrollY() <= 0;
    }

    /**
     * List views ignore velocityY and scroll by distance over duration milliseconds, while scroll
     * views and web views use only velocityY. Views of any other type are left untouched.
     */
    @SuppressLint("NewApi")
    public void fling(int velocityY, int distance, int duration) {
        View view = getScrollable();
        if (view instanceof AbsListView) {
            ((AbsListView) view).smoothScrollBy(distance, duration);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        } else if (view instanceof WebView) {
            ((WebView) view).flingScroll(0, velocityY);
        }
    }
}
