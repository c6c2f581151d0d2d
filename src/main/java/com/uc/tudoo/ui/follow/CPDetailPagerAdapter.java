/*
 * Pager adapter for the CP detail tabs. Page i is fragments.get(i), and its title is the string
 * resource tabTitleRes[i], looked up through the Resources taken from the Context at construction.
 * The count comes from fragments alone, so tabTitleRes needs at least as many entries.
 * CPDetailActivity passes two of each.
 */
package com.uc.tudoo.ui.follow;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.uc.tudoo.common.WidgetFragment;
import com.uc.tudoo.widgets.PagerSlidingTab;

import java.lang.reflect.Field;
import java.util.List;

public class CPDetailPagerAdapter extends FragmentPagerAdapter
implements PagerSlidingTab.TabProvider {

    private int[] tabTitleRes;
    private Resources resources;
    private List<WidgetFragment> fragments;

    public CPDetailPagerAdapter(Context context, FragmentManager fm,
            int[] tabTitleRes, List<WidgetFragment> fragments) {
        super(fm);
        // Only the Resources are kept, not the Context, because titles are the only thing looked
        // up later.
        this.resources = context.getResources();
        this.tabTitleRes = tabTitleRes;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A tabTitleRes array shorter than this count would fail in getTabTitle with an
        // out-of-range index.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public PagerSlidingTab.TabType getTabType() {
        return PagerSlidingTab.TabType.TEXT;
    }

    @Override
    public String getTabTitle(int position) {
        return resources.getString(tabTitleRes[position]);
    }

    @Override
    public int getTabIcon(int position) {
        // There is no icon to return, since the tabs are TEXT.
        return -1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	Object rst = super.instantiateItem(container, position);
    	// 为Fragment的参数Bundle设置ClassLoader
    	try {
    		// Reads the field named "e" declared on Fragment from the instantiated page. A missing
    		// field or a non-Bundle value throws, is caught and printed below, and the page is
    		// still returned.
    		Field f = Fragment.class.getDeclaredField("e");
    		f.setAccessible(true);
    		Bundle args = (Bundle) f.get(rst);
    		if (args != null) {
    			// The Bundle gets the class loader that loaded Fragment, used when it unpacks its
    			// contents.
    			args.setClassLoader(Fragment.class.getClassLoader());
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return rst;
    }

}
