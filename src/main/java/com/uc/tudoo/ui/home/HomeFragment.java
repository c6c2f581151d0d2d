/*
 * Hosts the home screen's channel tabs. After the activity is created, it loads a cached channel
 * list in the background, shows it and decides whether to query the server. It then builds one
 * VideoTabFragment per channel and wires them to a no-scroll ViewPager and a sliding tab strip.
 * currentPage tracks the selected tab, and the back key, visibility changes and video layout
 * queries are always forwarded to the fragment at that index. Until channels are shown the
 * fragments list is null, and the forwarding methods fall back to false, null or doing nothing.
 */
package com.uc.tudoo.ui.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.uc.tudoo.R;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.PageTypes;
import com.uc.tudoo.common.VisibleFragment;
import com.uc.tudoo.entity.ChannelData;
import com.uc.tudoo.entity.ChannelDataList;
import com.uc.tudoo.entity.VideoLayoutModel;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.util.AsyncTaskCompat;
import com.uc.tudoo.util.NetworkUtils2;
import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.widgets.CustomNoScrollViewPager;
import com.uc.tudoo.widgets.PagerSlidingTab;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends VisibleFragment implements LayoutModelProvider {

    private Activity activity;
    private View rootView;
    private PagerSlidingTab tabs;
    private CustomNoScrollViewPager viewPager;
    private View loadingView;
    private List<ChannelData> channels;
    private List<VisibleFragment> fragments;
    /**
     * Index of the selected tab. It is set in onPageSelected and read by every method that
     * forwards to the current tab.
     */
    private int currentPage = 0;
    /**
     * Tab that was selected before the latest page change, so onPageSelected can hide it before
     * showing the new one.
     */
    private int previousPage = 0;
    private ImageView logoView;
    /**
     * Tab logos cycle through these four images by position modulo their count.
     */
    private int[] tabLogos = new int[]{R.drawable.icon_tab_logo1, R.drawable.icon_tab_logo2, R.drawable.icon_tab_logo3, R.drawable.icon_tab_logo4};
    private final int maxRetryCount = 3;
    /**
     * Counts extra channel requests after an empty or failed first load. It lives on the fragment
     * and only grows, so at most three retries happen over the fragment's life.
     */
    private int retryCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.main_home_fragment, container, false);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be found before loadChannels runs, because its pre-execute step shows
        // loadingView right away.
        this.activity = getActivity();
        this.loadingView = this.rootView.findViewById(R.id.loadingProgressBar);
        this.tabs = (PagerSlidingTab) this.rootView.findViewById(R.id.tabs_home);
        this.viewPager = (CustomNoScrollViewPager) this.rootView.findViewById(R.id.vp_home);
        this.logoView = (ImageView) this.rootView.findViewById(R.id.tabs_logo);
        loadChannels();
    }

    private void loadChannels() {
        // Only the cache read runs off the main thread. onPreExecute and onPostExecute run on the
        // main thread, so they can touch the views.
        AsyncTaskCompat.executeTask(new AsyncTask<String, Void, ChannelDataList>() {
            @Override
            protected void onPreExecute() {
                HomeFragment.this.loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected ChannelDataList doInBackground(String... params) {
                return HomeHelper.loadChannelCache();
            }

            private void handleCache(ChannelDataList channels) {
                HomeFragment.this.loadingView.setVisibility(View.GONE);

                // A missing, unreadable or empty cache counts as no cache. It triggers a first
                // load with the spinner shown.
                if (channels == null || channels.getListChannelData() == null || channels.getListChannelData().isEmpty()) {
                    // No cache, fetch from server
                    HomeFragment.this.queryChannels(true);
                } else {
                    // Show cached channels first
                    HomeFragment.this.showChannels(channels.getListChannelData());

                    // Check if cache is older than 12 hours, if so refresh from server
                    long passedTime = (System.currentTimeMillis() - channels.getLastUpdateTime()) / (1000 * 60 * 60);
                    // Age is counted in whole hours by integer division. A cache 12 h 59 min old
                    // gives 12 and is kept; one 13 h old gives 13 and is refreshed in the
                    // background while the cached tabs stay on screen.
                    if (passedTime > 12) {
                        HomeFragment.this.queryChannels(false);
                    }
                }
            }

            @Override
            protected void onPostExecute(ChannelDataList result) {
                handleCache(result);
            }
        }, new String[0]);
    }

    /**
     * isFromLocal is true for a first load with nothing on screen: it shows the spinner, retries,
     * and finally shows channels even if the list is empty. False is a background refresh that
     * only rewrites the cache and leaves the current tabs as they are.
     */
    private void queryChannels(final boolean isFromLocal) {
        if (isFromLocal) {
            this.loadingView.setVisibility(View.VISIBLE);
        }

        RequestParams params = RequestParams.createCommon();
        String url = ApiUrls.iflowUrl(ApiUrls.channelsPath);

        HttpClient.getInstance().getWithPolicy(url, params,
                HttpClient.CachePolicy.NO_CACHE_ONLY_NETWORK, new HttpClient.ResponseCallback() {
                    @Override
                    public void onError(HttpException e) {
                        HomeFragment.this.loadingView.setVisibility(View.GONE);
                        Logger.logError(this, e, "queryChannels error");

                        // Background refresh errors are only logged, and the cached tabs remain.
                        if (isFromLocal) {
                            // Network error: retry while online and under the retry limit
                            if (NetworkUtils2.isNetworkConnected() && retryCount < maxRetryCount) {
                                retryCount++;
                                HomeFragment.this.queryChannels(isFromLocal);
                            } else {
                                // When offline or out of retries, showChannels with null falls
                                // back to the single recommend tab, so the screen is never left
                                // without tabs.
                                HomeFragment.this.showChannels((List) null);
                            }
                        }
                    }

                    @Override
                    public boolean onSuccess(String response) {
                        HomeFragment.this.loadingView.setVisibility(View.GONE);
                        Logger.logInfo(this, "queryChannels response=" + response);

                        // parseChannels returns null on bad JSON or a non-zero status and may
                        // return an empty list. Both are handled here as no channels.
                        List<ChannelData> newChannels = HomeHelper.parseChannels(response);

                        if (isFromLocal) {
                            if (newChannels != null && !newChannels.isEmpty()) {
                                // Show new channels (this updates the tabs)
                                HomeFragment.this.showChannels(newChannels);
                                // Save to cache
                                HomeHelper.saveChannelCache(
                                        new ChannelDataList(System.currentTimeMillis(), newChannels));
                            } else {
                                if (NetworkUtils2.isNetworkConnected() && retryCount < maxRetryCount) {
                                    retryCount++;
                                    HomeFragment.this.queryChannels(isFromLocal);
                                } else {
                                    // newChannels is null or empty here, so showChannels builds
                                    // the fallback tab.
                                    HomeFragment.this.showChannels(newChannels);
                                }
                            }
                        } else {
                            // Background refresh: only update the cache
                            if (newChannels != null && !newChannels.isEmpty()) {
                                // The fresh list is saved with the current time, which resets the
                                // 12-hour age check for the next time loadChannels reads the
                                // cache. The tabs on screen are not rebuilt.
                                HomeHelper.saveChannelCache(
                                        new ChannelDataList(System.currentTimeMillis(), newChannels));
                            }
                        }
                        return false;
                    }
                });
    }

    /**
     * Replaces the channel list and rebuilds every tab fragment and the pager adapter from it. A
     * null or empty list yields one tab with a fixed id and the home_recommend string as its name.
     */
    private void showChannels(List<ChannelData> channelList) {
        if (channelList == null || channelList.isEmpty()) {
            // Fallback: create a "Recommend" channel
            this.channels = new ArrayList();
            ChannelData recommendChannel = new ChannelData(99999L,
                    this.activity.getResources().getString(R.string.home_recommend));
            this.channels.add(recommendChannel);
        } else {
            this.channels = channelList;
        }

        buildFragments();
        setupPager();
    }

    /**
     * Fragments are created in channel order and each is given its index, so fragments.get(i)
     * always belongs to channels.get(i).
     */
    private void buildFragments() {
        this.fragments = new ArrayList();
        for (int i = 0; i < this.channels.size(); i++) {
            ChannelData channel = this.channels.get(i);
            VideoTabFragment fragment = VideoTabFragment.newInstance(
                    i,
                    channel.id,
                    channel.id,
                    channel.name,
                    PageTypes.Page.home.toString()
            );
            this.fragments.add(fragment);
        }
    }

    private void setupPager() {
        // Nothing is wired if no fragment exists, which the fallback in showChannels prevents.
        if (this.fragments != null && !this.fragments.isEmpty()) {
            // Keeps one page on each side of the current one alive, so neighbouring tabs are
            // retained while tabs further away may be destroyed.
            this.viewPager.setOffscreenPageLimit(1);
            final ChannelPagerAdapter adapter = new ChannelPagerAdapter(getChildFragmentManager(), this.channels, this.fragments);
            this.viewPager.setAdapter(adapter);
            this.viewPager.setCurrentItem(this.currentPage);
            this.tabs.setViewPager(this.viewPager, this.currentPage);
            this.tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    HomeFragment.this.currentPage = position;
                    // previousPage still holds the old index here and is updated only after the
                    // old tab is hidden and the new one shown. For example, moving from 0 to 2
                    // hides tab 0, shows tab 2, then sets previousPage to 2.
                    VideoTabFragment previousFragment = (VideoTabFragment) adapter.getItem(HomeFragment.this.previousPage);
                    if (previousFragment != null) {
                        previousFragment.onFirstHide();
                    }
                    VideoTabFragment currentFragment = (VideoTabFragment) adapter.getItem(HomeFragment.this.currentPage);
                    if (currentFragment != null) {
                        currentFragment.onFirstShow();
                    }
                    HomeFragment.this.previousPage = position;
                    // Position 5 with four logos picks index 1, so the logos repeat every four
                    // tabs.
                    HomeFragment.this.logoView.setImageResource(HomeFragment.this.tabLogos[position % HomeFragment.this.tabLogos.length]);

                    ChannelData channel = (ChannelData) HomeFragment.this.channels.get(position);
                    Analytics.getInstance().log("home_tab", "tab_name", channel.name, "tab_id", channel.id);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The first channel is logged once at setup, separately from the per-change logging in
            // onPageSelected.
            ChannelData initialChannel = (ChannelData) this.channels.get(0);
            Analytics.getInstance().log("home_tab", "tab_name", initialChannel.name, "tab_id", initialChannel.id);
            this.tabs.setOnTabClickListener(new PagerSlidingTab.OnTabClickListener() {
                @Override
                public void onTabClick(View v, int position) {
                    if (HomeFragment.this.fragments != null && !HomeFragment.this.fragments.isEmpty()) {
                        VisibleFragment fragment = (VisibleFragment) HomeFragment.this.fragments.get(position);
                        if (fragment != null) {
                            try {
                                // Tapping the tab that is already selected passes true, and any
                                // other tab passes false, together with the value 3.
                                boolean reset = position == HomeFragment.this.currentPage;
                                fragment.onVisibleChanged(reset, 3);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // The pager is handed this fragment, which implements LayoutModelProvider through
            // isLayoutEnabled and getLayoutModel.
            this.viewPager.setCallback(this);
        }
    }

    /**
     * The answer comes from the current tab's isTabRefreshing. Bounds are checked first, so the
     * result is false before channels load or for an out-of-range index.
     */
    public boolean hasPlayingVideo() {
        if (this.fragments != null && this.currentPage >= 0 && this.currentPage < this.fragments.size()) {
            VideoTabFragment tab = (VideoTabFragment) this.fragments.get(this.currentPage);
            if (tab != null) {
                return tab.isTabRefreshing();
            }
        }
        return false;
    }

    /**
     * Lets the current tab consume the back key. Any exception, such as fragments still being
     * null, is swallowed and reported as not handled.
     */
    public boolean onBackPressed() {
        LogUtil.logDebug("MainHomeFragment", "onBackPressed");
        try {
            VisibleFragment fragment = (VisibleFragment) this.fragments.get(this.currentPage);
            if (fragment instanceof VideoTabFragment) {
                return ((VideoTabFragment) fragment).handleBackKey();
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onVisibleChanged(boolean isVisibleToUser, int visibleTime) {
        super.onVisibleChanged(isVisibleToUser, visibleTime);
        LogUtil.logDebug("MainHomeFragment", "onTabClick");
        try {
            VisibleFragment fragment = (VisibleFragment) this.fragments.get(this.currentPage);
            if (fragment instanceof VideoTabFragment) {
                ((VideoTabFragment) fragment).onVisibleChanged(isVisibleToUser, visibleTime);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isLayoutEnabled() {
        LogUtil.logDebug("MainHomeFragment", "isAttachVideoView");
        try {
            VisibleFragment fragment = (VisibleFragment) this.fragments.get(this.currentPage);
            if (fragment instanceof VideoTabFragment) {
                return ((VideoTabFragment) fragment).canPlayVideo();
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public VideoLayoutModel getLayoutModel() {
        LogUtil.logDebug("MainHomeFragment", "isAttachVideoView");
        try {
            VisibleFragment fragment = (VisibleFragment) this.fragments.get(this.currentPage);
            if (fragment instanceof VideoTabFragment) {
                VideoLayoutModel model = ((VideoTabFragment) fragment).getVideoLayoutModel();
                int[] tabLoc = new int[2];
                this.tabs.getLocationInWindow(tabLoc);
                model.tabLoc = tabLoc;
                model.tabHeight = this.tabs.getMeasuredHeight();
                return model;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
