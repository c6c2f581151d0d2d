/*
 * Stand-in for the support library's FragmentPagerAdapter under its obfuscated name "l"
 * (b() = getCount, a(int) = getItem, a(ViewGroup, int) = instantiateItem). It is a PagerAdapter of
 * the framework's own pager (com.android.internal.widget, under android.support.v4.view.ViewPager):
 * each page is the item's fragment, added to the pager through the framework fragment manager,
 * detached when the pager drops it and attached again when it comes back. The page on screen gets
 * the user-visible hint, the others lose it.
 */
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

import com.android.internal.widget.PagerAdapter;

public abstract class l extends PagerAdapter {

    private final android.app.FragmentManager fm;
    private android.app.FragmentTransaction transaction;
    private Fragment primary;

    public l(FragmentManager fm) {
        this.fm = fm.fm;
    }

    /** getCount */
    public abstract int b();

    /** getItem */
    public abstract Fragment a(int position);

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return a(container, position);
    }

    /** instantiateItem */
    public Object a(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = (Fragment) fm.findFragmentByTag(name);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = a(position);
            transaction.add(container.getId(), fragment, name);
        }
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
