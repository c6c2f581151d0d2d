/*
 * Callbacks that the helper fires on each move that over-scrolls at the top or the bottom.
 */
package com.uc.tudoo.widgets.overscroll;

public interface OverScrollListener {

    /**
     * 本滚动视图已经拉到最顶部
     */
    void onOverScrollTop();

    /**
     * 本滚动视图拉到底部
     */
    void onOverScrollBottom();

}
