/*
 * Serves a home-screen pager with one fragment per channel and gives the tab strip text-only
 * titles from the channel at the same index, so both lists must line up index for index. After
 * each fragment is instantiated, a Bundle read reflectively from it is given the Fragment class
 * loader.
 */
package com.uc.tudoo.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.uc.tudoo.common.VisibleFragment;
import com.uc.tudoo.entity.ChannelData;
import com.uc.tudoo.widgets.PagerSlidingTab;

import java.lang.reflect.Field;
import java.util.List;

public class ChannelPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTab.TabProvider {
    private List<ChannelData> channels;
    private List<VisibleFragment> fragments;

    public ChannelPagerAdapter(FragmentManager fm, List<ChannelData> channels, List<VisibleFragment> fragments) {
        super(fm);
        this.channels = channels;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public PagerSlidingTab.TabType getTabType() {
        return PagerSlidingTab.TabType.TEXT;
    }

    @Override
    public String getTabTitle(int position) {
        return this.channels.get(position).name;
    }

    @Override
    public int getTabIcon(int position) {
        // No tab shows an icon, since getTabType reports TEXT.
        return -1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        // Failures in the field lookup or the cast are caught and printed. In every path the
        // fragment from the superclass is returned unchanged.
        try {
            // Give the fragment's saved-state bundle the app class loader before it is unparcelled
            Field field = Fragment.class.getDeclaredField("e");
            field.setAccessible(true);
            Bundle bundle = (Bundle) field.get(object);
            if (bundle != null) {
                bundle.setClassLoader(Fragment.class.getClassLoader());
                return object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

}
