/*
 * Keeps a row of tab views in step with a ViewPager. setViewPager registers one internal page
 * listener, builds a view per page from the adapter and selects the starting tab. From then on
 * that listener records the current page and scroll fraction, which scrollToChild uses to move the
 * strip and onDraw uses to place the indicator. It then passes each event on to the listener set
 * through setOnPageChangeListener.
 */
package com.uc.tudoo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.ResourceIds;

/**
 * Scrollable strip of tabs bound to a ViewPager whose adapter is a TabProvider. The indicator
 * under the current tab follows the pager as it scrolls, a tap on a tab selects its page, and the
 * pager's page events are passed on to the listener set here. The psts* attributes give the
 * colours and sizes of the indicator, underline and dividers, the tab padding and background,
 * whether tabs share the width equally, and whether titles are upper-cased.
 */
public class PagerSlidingTab extends HorizontalScrollView {

    public interface TabProvider {
        TabType getTabType();

        String getTabTitle(int position);

        /** A drawable resource, or -1 for none. */
        int getTabIcon(int position);
    }

    public enum TabType {
        TEXT, ICON
    }

    public interface OnTabClickListener {
        void onTabClick(View view, int position);
    }

    /**
     * Holds one child per page, in page order: child i is the tab for page i, an order that
     * selectTab, scrollToChild and onDraw all rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int indicatorColor;
    private int underlineColor;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    /**
     * The distance from the strip's left edge at which scrollToChild places the current tab.
     */
    private int scrollOffset;
    private int tabBackgroundRes;
    private boolean shouldExpand;
    private boolean textAllCaps;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener;
    private OnTabClickListener tabClickListener;
    private int tabCount;
    /**
     * currentPosition and currentPositionOffset hold the page at the left of the pager's visible
     * area and the fraction scrolled toward the next page, from 0 up to but not including 1. Both
     * are as last reported by onPageScrolled, and onDraw reads both.
     */
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * The scroll position that scrollToChild last asked for, so repeated callbacks with the same
     * target skip scrollTo.
     */
    private int lastScrollX;

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The check keeps getChildAt from being asked for a page with no tab. The strip
            // follows the pager in proportion: an offset of 0.5 across a 200 px tab scrolls 100 px
            // past that tab's left edge.
            if (position < tabCount) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Marks only the new page's tab as selected, which switches its text colour through
            // the colour state list.
            selectTab(position);
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is idle: once the pager settles, the strip snaps to the current tab with no
            // partial offset.
            if (state == 0) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the tab container to at least this view's width, so weighted tabs can share
        // all of it.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator, underline and dividers are all
        // drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.PagerSlidingTab, defStyleAttr, 0);
        try {
            indicatorColor = a.getColor(ResourceIds.Styleable.PagerSlidingTab_pstsIndicatorColor,
                    getResources().getColor(R.color.widget_tab_indicator));
            underlineColor = a.getColor(ResourceIds.Styleable.PagerSlidingTab_pstsUnderlineColor,
                    getResources().getColor(R.color.widget_tab_underline));
            dividerPaint.setColor(a.getColor(ResourceIds.Styleable.PagerSlidingTab_pstsDividerColor,
                    getResources().getColor(R.color.widget_tab_underline)));
            // Each size falls back to a dp default, converted to pixels for this screen.
            indicatorHeight = a.getDimensionPixelSize(ResourceIds.Styleable.PagerSlidingTab_pstsIndicatorHeight, dp(3));
            underlineHeight = a.getDimensionPixelSize(ResourceIds.Styleable.PagerSlidingTab_pstsUnderlineHeight, dp(1));
            dividerPadding = a.getDimensionPixelSize(ResourceIds.Styleable.PagerSlidingTab_pstsDividerPadding, dp(12));
            tabPadding = a.getDimensionPixelSize(ResourceIds.Styleable.PagerSlidingTab_pstsTabPaddingLeftRight, dp(16));
            scrollOffset = a.getDimensionPixelSize(ResourceIds.Styleable.PagerSlidingTab_pstsScrollOffset, dp(52));
            tabBackgroundRes = a.getResourceId(ResourceIds.Styleable.PagerSlidingTab_pstsTabBackground, 0);
            shouldExpand = a.getBoolean(ResourceIds.Styleable.PagerSlidingTab_pstsShouldExpand, false);
            textAllCaps = a.getBoolean(ResourceIds.Styleable.PagerSlidingTab_pstsTextAllCaps, false);
        } finally {
            a.recycle();
        }
        dividerPaint.setStrokeWidth(dp(1));
    }

    /**
     * Converts dp to pixels, truncating: at density 2.0, dp(52) gives 104 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Builds one tab per page of the pager's adapter (a TabProvider) and selects the given one.
     */
    public void setViewPager(ViewPager pager, int position) {
        // The internal listener is added only for a different pager, so calling again with the
        // same pager rebuilds the tabs without adding a second listener.
        if (this.pager != pager) {
            pager.addOnPageChangeListener(pagerListener);
            this.pager = pager;
        }
        // The adapter must already be set and must implement TabProvider, or this cast throws
        // ClassCastException.
        TabProvider provider = (TabProvider) pager.getAdapter();
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, provider);
        }
        currentPosition = position;
        currentPositionOffset = 0f;
        selectTab(position);
        // The scroll is posted rather than done now, because the new tabs get their left positions
        // only once they are laid out.
        post(new Runnable() {
            @Override
            public void run() {
                // Reads currentPosition when it runs, so a page change in between wins over the
                // position that was passed in.
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, TabProvider provider) {
        View tab;
        int icon = provider.getTabIcon(position);
        // A tab shows an icon only when the type is ICON and the icon is not -1; any other case,
        // ICON with -1 included, becomes a text tab.
        if (provider.getTabType() == TabType.ICON && icon != -1) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(icon);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tab = image;
        } else {
            TextView text = new TextView(getContext());
            text.setText(provider.getTabTitle(position));
            text.setGravity(Gravity.CENTER);
            text.setSingleLine();
            text.setAllCaps(textAllCaps);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.widget_tab_text_size));
            text.setTextColor(getResources().getColorStateList(R.color.widget_tab_text));
            tab = text;
        }
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        if (tabBackgroundRes != 0) {
            tab.setBackgroundResource(tabBackgroundRes);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears of the tap before the page changes, so it can still tell a
                // tap on the current tab from a tap on another.
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(v, position);
                }
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
            }
        });
        // With shouldExpand every tab gets width 0 and weight 1, so the tabs share the container
        // width equally; otherwise each tab is as wide as its content.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, params);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabCount; i++) {
            // Exactly one tab ends up selected, or none when position lies outside 0 to tabCount -
            // 1.
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Scrolls so that the tab (plus the offset into it) sits scrollOffset from the left edge.
     */
    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position >= tabCount) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab at offset 0 scrolls the strip fully left. Any other target lands
        // scrollOffset from the left edge: a tab whose left is 300 px, with scrollOffset 104 px,
        // gives scrollX 196.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabCount) {
            return;
        }
        int height = getHeight();

        rectPaint.setColor(underlineColor);
        // The underline spans the whole tab container, including tabs scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // Between two tabs while the pager scrolls, the indicator's edges move linearly from one
        // tab's edges to the next one's.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Example: the current tab spans 0–200 px and the next spans 200–350 px; an offset of 0.5
        // gives an indicator from 100 to 275 px. The last tab has no next tab, so this step is
        // skipped for it.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft += currentPositionOffset * (nextTab.getLeft() - lineLeft);
            lineRight += currentPositionOffset * (nextTab.getRight() - lineRight);
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // A divider sits at the right edge of each tab except the last, inset by dividerPadding at
        // top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }
}
