/*
 * Stand-in for the support library's ViewPager as the app calls it (setAdapter, setCurrentItem,
 * getCurrentItem, setOffscreenPageLimit; both kinds of page listener: the real-named
 * OnPageChangeListener and the obfuscated "e"). The paging itself (layout of the pages, swipe,
 * settling, the off-screen limit) is the framework's own pager, com.android.internal.widget.ViewPager;
 * this class tells every listener of either kind what that pager reports.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends com.android.internal.widget.ViewPager {

    /** OnPageChangeListener under its obfuscated name: a(int) = onPageSelected,
     *  a(int, float, int) = onPageScrolled, b(int) = onPageScrollStateChanged. */
    public interface e {
        void a(int position);

        void a(int position, float positionOffset, int positionOffsetPixels);

        void b(int state);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<Object> listeners = new ArrayList<Object>();

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(new com.android.internal.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (Object l : new ArrayList<Object>(listeners)) {
                    if (l instanceof e) {
                        ((e) l).a(position, positionOffset, positionOffsetPixels);
                    } else {
                        ((OnPageChangeListener) l).onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (Object l : new ArrayList<Object>(listeners)) {
                    if (l instanceof e) {
                        ((e) l).a(position);
                    } else {
                        ((OnPageChangeListener) l).onPageSelected(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (Object l : new ArrayList<Object>(listeners)) {
                    if (l instanceof e) {
                        ((e) l).b(state);
                    } else {
                        ((OnPageChangeListener) l).onPageScrollStateChanged(state);
                    }
                }
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void addOnPageChangeListener(e listener) {
        listeners.add(listener);
    }
}
