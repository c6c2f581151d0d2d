/*
 * Arranges its children in flex lines. onMeasure measures each visible child, groups the children
 * into FlexLine records in the shared lines list, grows children into their line's free space and
 * stretches them across it, then sizes the layout from those lines. onLayout reads that same list
 * to place each child, so it depends on the lines built by the latest measure pass. The direction
 * decides whether the main axis is width or height, and all size arithmetic goes through the
 * main/cross helpers so one code path serves both rows and columns.
 */
package com.uc.tudoo.widgets.flexbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.uc.tudoo.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out in lines along the flex direction (a row by default), starting a new line
 * when one is full and wrapping is on. Each line is spread by justifyContent, and each child is
 * placed across its line by alignItems or its own alignSelf. A child's flexGrow shares out the
 * free space of its line.
 */
public class FlexboxLayout extends ViewGroup {

    /**
     * Rows put the main axis on width and columns on height; the REVERSE values only mirror
     * positions along that axis in onLayout. Values read from XML with getInt are compared
     * directly against these constants.
     */
    public static final int FLEX_DIRECTION_ROW = 0;
    public static final int FLEX_DIRECTION_ROW_REVERSE = 1;
    public static final int FLEX_DIRECTION_COLUMN = 2;
    public static final int FLEX_DIRECTION_COLUMN_REVERSE = 3;

    /**
     * NOWRAP keeps every child on one line even past the limit; WRAP_REVERSE builds lines exactly
     * as WRAP does and only mirrors them across the cross axis when placing.
     */
    public static final int FLEX_WRAP_NOWRAP = 0;
    public static final int FLEX_WRAP_WRAP = 1;
    public static final int FLEX_WRAP_WRAP_REVERSE = 2;

    /**
     * Used only in onLayout, where each value sets a line's start offset and the gap between its
     * children from the line's free main space.
     */
    public static final int JUSTIFY_FLEX_START = 0;
    public static final int JUSTIFY_FLEX_END = 1;
    public static final int JUSTIFY_CENTER = 2;
    public static final int JUSTIFY_SPACE_BETWEEN = 3;
    public static final int JUSTIFY_SPACE_AROUND = 4;

    // Baseline is placed like flex_start.
    public static final int ALIGN_FLEX_START = 0;
    public static final int ALIGN_FLEX_END = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_BASELINE = 3;
    /**
     * Stretch is the only value that changes measurement; the others only change the cross offset
     * in onLayout.
     */
    public static final int ALIGN_STRETCH = 4;

    private int flexDirection = FLEX_DIRECTION_ROW;
    private int flexWrap = FLEX_WRAP_NOWRAP;
    private int justifyContent = JUSTIFY_FLEX_START;
    /**
     * Defaults to stretch, so children whose cross size is wrap_content fill their line unless
     * they set alignSelf.
     */
    private int alignItems = ALIGN_STRETCH;

    /**
     * Filled by onMeasure and read by onLayout; emptied at the start of every measure pass.
     */
    private final List<FlexLine> lines = new ArrayList<FlexLine>();

    /**
     * mainSize sums the children's main sizes with margins, crossSize is the largest cross size
     * with margins, and totalGrow sums their flexGrow.
     */
    private static class FlexLine {
        final List<View> views = new ArrayList<View>();
        int mainSize;
        int crossSize;
        float totalGrow;
    }

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unset attributes fall back to row, no wrap, flex_start and stretch.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.FlexboxLayout, defStyleAttr, 0);
        try {
            flexDirection = a.getInt(ResourceIds.Styleable.FlexboxLayout_flexDirection, FLEX_DIRECTION_ROW);
            flexWrap = a.getInt(ResourceIds.Styleable.FlexboxLayout_flexWrap, FLEX_WRAP_NOWRAP);
            justifyContent = a.getInt(ResourceIds.Styleable.FlexboxLayout_justifyContent, JUSTIFY_FLEX_START);
            alignItems = a.getInt(ResourceIds.Styleable.FlexboxLayout_alignItems, ALIGN_STRETCH);
        } finally {
            a.recycle();
        }
    }

    public void setFlexDirection(int flexDirection) {
        // Only a real change requests a new measure and layout pass.
        if (this.flexDirection != flexDirection) {
            this.flexDirection = flexDirection;
            requestLayout();
        }
    }

    public void setFlexWrap(int flexWrap) {
        if (this.flexWrap != flexWrap) {
            this.flexWrap = flexWrap;
            requestLayout();
        }
    }

    private boolean isRow() {
        return flexDirection == FLEX_DIRECTION_ROW || flexDirection == FLEX_DIRECTION_ROW_REVERSE;
    }

    private int mainMargins(LayoutParams lp) {
        return isRow() ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
    }

    private int crossMargins(LayoutParams lp) {
        return isRow() ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
    }

    /**
     * Includes the main-axis margins, so line sums count the space around each child.
     */
    private int mainSizeOf(View child) {
        return (isRow() ? child.getMeasuredWidth() : child.getMeasuredHeight())
                + mainMargins((LayoutParams) child.getLayoutParams());
    }

    private int crossSizeOf(View child) {
        return (isRow() ? child.getMeasuredHeight() : child.getMeasuredWidth())
                + crossMargins((LayoutParams) child.getLayoutParams());
    }

    /**
     * Any negative alignSelf, the default -1 included, defers to the layout-wide alignItems.
     */
    private int alignOf(View child) {
        int alignSelf = ((LayoutParams) child.getLayoutParams()).alignSelf;
        return alignSelf < 0 ? alignItems : alignSelf;
    }

    /**
     * Measures the child again with the given main and cross sizes (margins excluded); a negative
     * size keeps the child's current measurement on that axis.
     */
    private void remeasure(View child, int main, int cross) {
        int w = isRow() ? main : cross;
        int h = isRow() ? cross : main;
        // Both axes are forced EXACTLY, so the child takes the grown or stretched size whatever
        // its own layout_width or layout_height say.
        child.measure(MeasureSpec.makeMeasureSpec(w < 0 ? child.getMeasuredWidth() : w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h < 0 ? child.getMeasuredHeight() : h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean row = isRow();
        int mainSpec = row ? widthMeasureSpec : heightMeasureSpec;
        int crossSpec = row ? heightMeasureSpec : widthMeasureSpec;
        int mainPadding = row ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int crossPadding = row ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        // An UNSPECIFIED main axis gives an unbounded limit, so nothing wraps and flexGrow has no
        // free space to share; otherwise the limit is the spec size inside the padding.
        int mainLimit = MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(mainSpec) - mainPadding;

        lines.clear();
        // Children are appended to the current line until one no longer fits.
        FlexLine line = new FlexLine();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no line space and are left out of lines, so onLayout never
            // positions them.
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChildWithMargins takes this layout's padding and the child's margins off the
            // parent spec, so each child is measured against the whole box, not the room left on
            // its line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int childMain = mainSizeOf(child);
            boolean full = line.mainSize + childMain > mainLimit;
            // A new line starts only when wrapping is on, the child would overflow and the line
            // already holds a child, so an oversized child sits alone on its own line. Example:
            // limit 300 and children of 120: 120+120=240 fits, the third would make 360 and opens
            // a second line.
            if (flexWrap != FLEX_WRAP_NOWRAP && full && !line.views.isEmpty()) {
                lines.add(line);
                line = new FlexLine();
            }
            line.views.add(child);
            line.mainSize += childMain;
            line.crossSize = Math.max(line.crossSize, crossSizeOf(child));
            line.totalGrow += ((LayoutParams) child.getLayoutParams()).flexGrow;
        }
        // The last line is kept only if it holds a child, so with no visible children there are no
        // lines and the layout measures to its padding.
        if (!line.views.isEmpty()) {
            lines.add(line);
        }

        // A single line in an exactly sized box takes the whole cross size.
        if (lines.size() == 1 && MeasureSpec.getMode(crossSpec) == MeasureSpec.EXACTLY) {
            // Because this happens before stretching, stretched children of a single line fill the
            // whole box across.
            lines.get(0).crossSize = MeasureSpec.getSize(crossSpec) - crossPadding;
        }

        int totalMain = 0;
        int totalCross = 0;
        for (FlexLine l : lines) {
            // Free space is measured against mainLimit, not the final size, and is negative when a
            // NOWRAP line overflows.
            int free = mainLimit - l.mainSize;
            // Growth needs a positive total grow, a bounded limit and positive free space.
            if (l.totalGrow > 0 && mainLimit != Integer.MAX_VALUE && free > 0) {
                for (View child : l.views) {
                    float grow = ((LayoutParams) child.getLayoutParams()).flexGrow;
                    if (grow > 0) {
                        // Each growing child adds its share of the free space to its measured
                        // size. Example: free 100 with grows 1 and 3 (total 4) adds 25 and 75.
                        // Rounding can miss free by a pixel, but the line is still recorded as
                        // exactly mainLimit.
                        int main = (row ? child.getMeasuredWidth() : child.getMeasuredHeight())
                                + Math.round(free * grow / l.totalGrow);
                        // -1 keeps the child's current cross measurement; stretching below may
                        // still change it.
                        remeasure(child, main, -1);
                    }
                }
                l.mainSize = mainLimit;
            }
            // Stretch runs after growth, so a stretched child keeps its grown main size; only
            // wrap_content on the cross axis is stretched, while fixed and match_parent sizes stay
            // as measured.
            for (View child : l.views) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int crossParam = row ? lp.height : lp.width;
                if (alignOf(child) == ALIGN_STRETCH && crossParam == LayoutParams.WRAP_CONTENT) {
                    // The stretched size leaves room for the cross margins and is clamped at zero.
                    remeasure(child, -1, Math.max(0, l.crossSize - crossMargins(lp)));
                }
            }
            // The main extent is the longest line; the cross extent is the sum of all line cross
            // sizes, with no spacing between lines.
            totalMain = Math.max(totalMain, l.mainSize);
            totalCross += l.crossSize;
        }

        int width = (row ? totalMain : totalCross) + getPaddingLeft() + getPaddingRight();
        int height = (row ? totalCross : totalMain) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the result within an AT_MOST limit and takes the given size for
        // EXACTLY.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean row = isRow();
        boolean reverse = flexDirection == FLEX_DIRECTION_ROW_REVERSE || flexDirection == FLEX_DIRECTION_COLUMN_REVERSE;
        // Placement uses the final bounds rather than mainLimit, so justification spreads the
        // space actually given.
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
        int mainSize = row ? innerWidth : innerHeight;
        int crossAvailable = row ? innerHeight : innerWidth;

        int crossPos = 0;
        for (FlexLine line : lines) {
            int count = line.views.size();
            // Negative free space (an overflowing line) pushes flex_end and center starts below
            // zero and leaves no gap for the spacing modes.
            int free = mainSize - line.mainSize;
            float start = 0;
            float gap = 0;
            switch (justifyContent) {
                case JUSTIFY_FLEX_END:
                    start = free;
                    break;
                case JUSTIFY_CENTER:
                    start = free / 2f;
                    break;
                case JUSTIFY_SPACE_BETWEEN:
                    // Example: free 90 and 4 children give gaps of 30; a single child gets no gap
                    // and stays at the start.
                    gap = (free > 0 && count > 1) ? free / (float) (count - 1) : 0;
                    break;
                case JUSTIFY_SPACE_AROUND:
                    // Example: free 90 and 4 children give a gap of 22.5 and a start of 11.25,
                    // half a gap at each end.
                    gap = free > 0 ? free / (float) count : 0;
                    start = gap / 2f;
                    break;
                default:
                    break;
            }

            // pos stays a float and is rounded per child, so fractional gaps do not add up to
            // drift.
            float pos = start;
            for (View child : line.views) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childMain = row ? child.getMeasuredWidth() : child.getMeasuredHeight();
                int childCross = row ? child.getMeasuredHeight() : child.getMeasuredWidth();
                int mainStart = row ? lp.leftMargin : lp.topMargin;
                int crossStart = row ? lp.topMargin : lp.leftMargin;

                int main = Math.round(pos) + mainStart;
                // Reversal mirrors the finished position within the line, so the start margin
                // becomes the gap from the far edge. Example: mainSize 300, main 10 and a child of
                // 100 give 190.
                if (reverse) {
                    main = mainSize - main - childMain;
                }
                int cross;
                switch (alignOf(child)) {
                    case ALIGN_FLEX_END:
                        // Subtracts the end margin, which is the cross margins minus the start
                        // margin.
                        cross = line.crossSize - childCross - (crossMargins(lp) - crossStart);
                        break;
                    case ALIGN_CENTER:
                        cross = crossStart + (line.crossSize - childCross - crossMargins(lp)) / 2;
                        break;
                    // flex_start, baseline and stretch all sit at the start margin; a stretched
                    // child already fills its line from measuring.
                    default:
                        cross = crossStart;
                        break;
                }
                cross += crossPos;
                // Mirrors across the whole cross space, so the first line lands at the bottom, or
                // at the right for columns.
                if (flexWrap == FLEX_WRAP_WRAP_REVERSE) {
                    cross = crossAvailable - cross - childCross;
                }

                int left = getPaddingLeft() + (row ? main : cross);
                int top = getPaddingTop() + (row ? cross : main);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                // Advances past the child's size, both main margins and the justify gap.
                pos += childMain + mainMargins(lp) + gap;
            }
            crossPos += line.crossSize;
        }
    }

    /**
     * Children whose params fail this check are converted through
     * generateLayoutParams(ViewGroup.LayoutParams), so the casts in measure and layout find this
     * class.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Margins plus the child's flexGrow (its share of the line's free space) and alignSelf (-1
     * follows the layout's alignItems).
     */
    public static class LayoutParams extends MarginLayoutParams {
        public float flexGrow;
        public int alignSelf = -1;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.FlexboxLayout_Layout);
            try {
                flexGrow = a.getFloat(ResourceIds.Styleable.FlexboxLayout_Layout_layout_flexGrow, 0f);
                // Unset values give no growth and -1, which defers to alignItems.
                alignSelf = a.getInt(ResourceIds.Styleable.FlexboxLayout_Layout_layout_alignSelf, -1);
            } finally {
                a.recycle();
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // Margins are copied from any MarginLayoutParams; flexGrow and alignSelf come only
            // from another LayoutParams of this class and otherwise stay 0 and -1.
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            if (source instanceof LayoutParams) {
                flexGrow = ((LayoutParams) source).flexGrow;
                alignSelf = ((LayoutParams) source).alignSelf;
            }
        }
    }
}
