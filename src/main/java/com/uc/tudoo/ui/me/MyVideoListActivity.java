/*
 * Hosts two MyVideoListFragment pages, history then favorites, in a ViewPager with a text tab
 * strip inside the title bar. The starting tab comes from the intent extra "key_tab_index"
 * (default 0), and tabIndex then follows the selected page. The right title-bar button toggles the
 * current fragment's edit mode, switching between a delete icon and cancel text. A page change
 * takes both the old and the new page out of edit mode. initTitleBar must run first and
 * initViewPager before initTabStrip, because the strip is found inside the title bar's center
 * layout and binds to the pager.
 */
package com.uc.tudoo.ui.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.uc.tudoo.R;
import com.uc.tudoo.common.BaseFragmentActivity;
import com.uc.tudoo.common.PageTypes;
import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.widgets.PagerSlidingTab;
import com.uc.tudoo.widgets.SimpleTitleBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyVideoListActivity extends BaseFragmentActivity {

    private SimpleTitleBar titleBar;
    private PagerSlidingTab tabStrip;

    private ViewPager viewPager;
    private VideoPagerAdapter pagerAdapter;

    /**
     * Index of the selected page. hideRightView compares against it, so it must be updated on
     * every page change.
     */
    private int tabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_my_video_list_activity);

        if(this.getIntent() != null) {
        	this.tabIndex = this.getIntent().getIntExtra("key_tab_index", 0);
        }
        
        initTitleBar();
        initViewPager();
        initTabStrip();
    }

    private void initTitleBar() {
        titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightButton(R.drawable.me_my_video_icon_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getItem returns the fragment instance held in the list rather than creating one,
                // so the cast reaches the page being shown.
                MyVideoListFragment currentFragment = (MyVideoListFragment) pagerAdapter.getItem(viewPager
                        .getCurrentItem());
                if (currentFragment != null) {
                    // When not in edit mode, the tap shows cancel text and enters edit mode;
                    // otherwise it restores the delete icon and leaves edit mode.
                    if (!currentFragment.isEditMode()) {
                        titleBar.setRightTxt(MyVideoListActivity.this.getString(R.string.me_page_video_list_cancel));
                        currentFragment.setEditMode(true);
                    } else {
                        titleBar.setRightBtn(R.drawable.me_my_video_icon_delete);
                        currentFragment.setEditMode(false);
                    }
                }
            }
        });
        titleBar.setCenterLayout(R.layout.me_my_video_list_title_center_layout);
    }

    public void hideRightView(int tabIndex) {
        // Hides the right view only when the given index is the selected tab; calls for any other
        // page do nothing.
        if (this.tabIndex == tabIndex) {
            titleBar.getRightView().setVisibility(View.GONE);
        }
    }

    public void resetDeleteButton() {
        titleBar.setRightBtn(R.drawable.me_my_video_icon_delete);
    }

    private void initTabStrip() {
        tabStrip = (PagerSlidingTab) titleBar.findViewById(R.id.me_my_video_list_center_title);
        tabStrip.setViewPager(viewPager, tabIndex);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 移出之前的
                updateEditState(MyVideoListActivity.this.tabIndex);

                // The old page is reset while tabIndex still holds its index, then tabIndex moves
                // on. Example: going from 0 to 1 with no selection hides the right view while 0 is
                // still current, then checks page 1.
                MyVideoListActivity.this.tabIndex = position;
                // 更新当前的UI
                updateEditState(tabIndex);
            }

            // Both branches end edit mode and differ only in the title bar. A page with a
            // selection gets the delete icon; otherwise the right view is hidden, which only takes
            // effect for the selected tab.
            private void updateEditState(int tabIndex) {
                MyVideoListFragment fragment = (MyVideoListFragment) pagerAdapter.getItem(tabIndex);
                if (fragment == null) {
                    return;
                }
                // 选中视频时，显示删除按钮
                if (fragment.hasSelection()) {
                    titleBar.setRightBtn(R.drawable.me_my_video_icon_delete);
                    fragment.setEditMode(false);
                } else {
                    hideRightView(tabIndex);
                    fragment.setEditMode(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Tab clicks are ignored here; page changes come through the page listener instead.
        tabStrip.setOnTabClickListener(new PagerSlidingTab.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int index) {
            }
        });
    }

    private void initViewPager() {
        List<MyVideoListFragment> fragments = new ArrayList<MyVideoListFragment>();
        // List order sets the tab positions, with history at 0 and favorites at 1, which
        // key_tab_index selects between.
        fragments.add(HistoryVideoListFragment.newInstance(getString(R.string.me_page_history), 0, PageTypes.Page.video_history
                .toString()));
        fragments.add(FavoriteVideoListFragment.newInstance(getString(R.string.me_page_favorite), 1, PageTypes.Page.video_favorite
                .toString()));

        viewPager = (ViewPager) findViewById(R.id.me_my_video_list_viewpager);
        // With only two pages, a limit of 2 keeps both pages' views alive while switching.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(tabIndex);
    }

    private class VideoPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTab.TabProvider {
        private List<MyVideoListFragment> fragments;

        public VideoPagerAdapter(FragmentManager fm, List<MyVideoListFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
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
            // Tab titles come from each fragment's getFrom, and getTabIcon returns -1 because tabs
            // are text only.
            return fragments.get(position).getFrom();
        }

        @Override
        public int getTabIcon(int position) {
            return -1;
        }

        /**
         * 为 Fragment 保存的状态 Bundle 设置类加载器
         */
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            Object object = super.instantiateItem(viewGroup, position);
            // The private Fragment field named "e" is read by reflection. Any failure, such as the
            // field not existing or not holding a Bundle, is logged, and the fragment is returned
            // as the superclass gave it.
            try {
                Field savedStateField = Fragment.class.getDeclaredField("e");
                savedStateField.setAccessible(true);

                Bundle savedState = (Bundle) savedStateField.get(object);
                if (savedState != null) {
                    savedState.setClassLoader(Fragment.class.getClassLoader());
                }

            } catch (Exception ex) {
                Logger.error(this, "instantiateItem error", ex);
            }

            return object;
        }
    }
}
