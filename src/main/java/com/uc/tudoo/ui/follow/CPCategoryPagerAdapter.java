/*
 * Pager adapter that serves prebuilt fragments with text tab titles for the category tabs. Page i
 * is fragments.get(i), and its title is categories.get(i).name. The page count comes from
 * fragments alone, so categories must be index-aligned with it and at least as long.
 */
package com.uc.tudoo.ui.follow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.uc.tudoo.common.BaseFragment;
import com.uc.tudoo.entity.CPCategory;
import com.uc.tudoo.widgets.PagerSlidingTab;

import java.lang.reflect.Field;
import java.util.List;

public class CPCategoryPagerAdapter extends FragmentPagerAdapter
implements PagerSlidingTab.TabProvider {

    private List<CPCategory> categories;
    private List<BaseFragment> fragments;

    public CPCategoryPagerAdapter(FragmentManager fm,
            List<CPCategory> categories,
            List<BaseFragment> fragments) {
        super(fm);
        this.categories = categories;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // Only the fragment list sets the count; a shorter category list fails in getTabTitle.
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
        return categories.get(position).name;
    }

    @Override
    public int getTabIcon(int position) {
        // There is no icon to return, since getTabType reports TEXT tabs.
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
