/*
 * Shows one CP's profile header above two video tabs, "new" and "hot", inside a ScrollableLayout.
 * onCreate takes either a serialized CPInfos extra, which is drawn at once and then refreshed from
 * the network in mode 0, or only a cp_id extra. With cp_id alone, the header and tabs appear only
 * after the detail request succeeds, in mode 1. updateHeader fills the small title bar and the
 * large header, then builds the CPVideoFragments and the pager. The scroll listener fades the
 * title bar in past scrollThreshold and out below it. Subscription events for the same cpId
 * overwrite the stored subscribe flag.
 */
package com.uc.tudoo.ui.follow;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.boot.ShareDialog;
import com.uc.tudoo.common.PageTypes;
import com.uc.tudoo.common.WidgetFragment;
import com.uc.tudoo.common.eventbus.BaseEventBusFragmentActivity;
import com.uc.tudoo.entity.CPInfos;
import com.uc.tudoo.entity.event.CPSubscribeEvent;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.FormatUtils;
import com.uc.tudoo.util.ImageLoaderHelper;
import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.widgets.PagerSlidingTab;
import com.uc.tudoo.widgets.ScrollableLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CPDetailActivity extends BaseEventBusFragmentActivity
        implements View.OnClickListener {

    private View loadingView;
    private ImageButton backButton;
    private ImageButton shareButton;
    private View headerTitleLayout;
    private ImageView headerIcon;
    private TextView headerTitle;
    private ImageView slHeaderIcon;
    private TextView slHeaderName;
    private TextView slHeaderDesc;
    private TextView slHeaderVideoNum;
    private ScrollableLayout scrollableLayout;
    private PagerSlidingTab tabs;
    private ViewPager viewPager;

    /**
     * Created by createFragments. loadCpDetail shows the full-screen spinner only while this is
     * null or empty, so the mode-0 refresh, which runs after updateHeader has built it, shows no
     * spinner.
     */
    private List<WidgetFragment> fragments;
    /**
     * Cached in onCreate for the string lookup in updateDescriptionAndVideos.
     */
    private Resources resources2;
    private CPInfos cpInfos;
    private int currentPosition = 0;
    /**
     * Set once in onCreate from AppUtils.dipToPx(100.0f, this) and compared with the
     * ScrollableLayout's currentY.
     */
    private int scrollThreshold;
    /**
     * Two entries, so two tabs. createFragments gives index 0 the type "new" and every other index
     * "hot", and the pager adapter uses the same array for the titles.
     */
    private int[] tabTitleRes = {
            R.string.follow_new,
            R.string.follow_hot,
    };

    /**
     * Records which fade ran last, so repeated scroll events on the same side of the threshold do
     * not restart the animation.
     */
    private boolean headerVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_detail_activity);

        resources2 = getResources();
        loadingView = findViewById(R.id.loadingProgressBar);
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        shareButton = (ImageButton) findViewById(R.id.ibtn_share);
        shareButton.setOnClickListener(this);
        headerTitleLayout = findViewById(R.id.llyt_header_title);
        headerIcon = (ImageView) findViewById(R.id.iv_header_title);
        headerTitle = (TextView) findViewById(R.id.tv_header_title);
        slHeaderIcon = (ImageView) findViewById(R.id.iv_sl_header);
        slHeaderName = (TextView) findViewById(R.id.tv_sl_header_name);
        slHeaderDesc = (TextView) findViewById(R.id.tv_sl_header_desc);
        slHeaderVideoNum = (TextView) findViewById(R.id.tv_sl_header_vnum);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.sl_root);
        tabs = (PagerSlidingTab) findViewById(R.id.sl_tabs);
        viewPager = (ViewPager) findViewById(R.id.sl_vp);

        scrollThreshold = AppUtils.dipToPx(100.0f, this);

        Intent intent = getIntent();
        CPInfos mCpinfo = (CPInfos) intent.getSerializableExtra("cpinfo");
        String cpId = intent.getStringExtra("cp_id");
        // If neither extra is present, no request is made and updateHeader never runs.
        if (mCpinfo != null) {
            // 根据CPInfo显示头部
            cpInfos = mCpinfo;
            updateHeader();

            // 加载CP详情
            loadCpDetail(cpInfos.cpId, 0);
        } else if (!TextUtils.isEmpty(cpId)) {
            // 加载CP详情
            loadCpDetail(cpId, 1);
        }
    }

    /**
     * Mode 0 merges the reply into the CPInfos already shown. Any other mode replaces cpInfos and
     * builds the header, fragments and pager.
     */
    private void loadCpDetail(String cpId, final int mode) {
        if (fragments == null || fragments.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }

        RequestParams params = RequestParams.createCommon();
        String url = ApiUrls.iflowUrl(ApiUrls.cpInfoPath) + "/" + cpId;
        HttpClient.getInstance().getWithPolicy(url, params,
                HttpClient.CachePolicy.NETWORK_FIRST_CACHE_AFTER.withMaxAgeHours(12),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onError(HttpException error) {
                        Logger.logError(this, error, "queryCPDetail onFailure");
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public boolean onSuccess(String response) {
                        Logger.log(this, "queryCPDetail onResponse=" + response);
                        loadingView.setVisibility(View.GONE);

                        CPInfos cpInfo = FollowRepository.parseCpInfo(response);
                        if (cpInfo != null) {
                            // Only positive counts and a non-empty description overwrite what is
                            // shown. A reply with followerNum 0 keeps, say, 1200 from the intent,
                            // while subscribe is always taken from the reply.
                            if (mode == 0) {
                                // 更新粉丝数、视频数、简介和订阅状态
                                if (cpInfo.followerNum > 0) {
                                    cpInfos.followerNum = cpInfo.followerNum;
                                }
                                if (cpInfo.videoNum > 0) {
                                    cpInfos.videoNum = cpInfo.videoNum;
                                }
                                if (!TextUtils.isEmpty(cpInfo.desc)) {
                                    cpInfos.desc = cpInfo.desc;
                                }
                                cpInfos.subscribe = cpInfo.subscribe;
                                // Only the description and video count are redrawn; the fragments
                                // and pager built in onCreate are kept.
                                updateDescriptionAndVideos();
                            } else {
                                // The first successful reply in mode 1 becomes the CP, and
                                // updateHeader builds the page for the first time.
                                cpInfos = cpInfo;
                                updateHeader();
                            }

                            return true;
                        }

                        // A null parse returns false and leaves whatever was shown, with only the
                        // spinner hidden.
                        return false;
                    }
                });
    }

    /**
     * Fragments and the pager are rebuilt on each call, so each path through onCreate calls it at
     * most once.
     */
    private void updateHeader() {
        if (cpInfos != null) {
            scrollableLayout.setVisibility(View.VISIBLE);

            // The title-bar avatar is 24dp and the large header avatar 60dp; both load the same
            // headUrl with circle options and the default avatar.
            int width = AppUtils.dipToPx(24.0f, this);
            ImageLoaderHelper.getInstance().displayThumbnail(cpInfos.headUrl,
                    headerIcon, ImageLoaderHelper.createCircleOptions(
                            R.drawable.image_default_avatar), width, width);
            headerTitle.setText(cpInfos.name);

            width = AppUtils.dipToPx(60.0f, this);
            ImageLoaderHelper.getInstance().displayThumbnail(cpInfos.headUrl,
                    slHeaderIcon, ImageLoaderHelper.createCircleOptions(
                            R.drawable.image_default_avatar), width, width);
            slHeaderName.setText(cpInfos.name);

            updateDescriptionAndVideos();

            // 创建Fragments
            createFragments();

            setupViewPager();
        }
    }

    private void updateDescriptionAndVideos() {
        if (cpInfos != null) {
            if (!TextUtils.isEmpty(cpInfos.desc)) {
                slHeaderDesc.setText(cpInfos.desc);
                slHeaderDesc.setVisibility(View.VISIBLE);
            } else {
                slHeaderDesc.setVisibility(View.GONE);
            }

            // Shown only for a positive count, as the FormatUtils.formatCount text, a space and
            // the follow_videos string; otherwise the view is hidden.
            if (cpInfos.videoNum > 0) {
                String sb = FormatUtils.formatCount(cpInfos.videoNum)
                        + " "
                        + resources2.getString(R.string.follow_videos);
                slHeaderVideoNum.setText(sb);
                slHeaderVideoNum.setVisibility(View.VISIBLE);
            } else {
                slHeaderVideoNum.setVisibility(View.GONE);
            }
        }
    }

    private void createFragments() {
        // Each fragment gets the CP id under "key_id" and its tab type under "key_type".
        fragments = new ArrayList<WidgetFragment>();

        for(int i = 0; i < tabTitleRes.length; i++) {
            Bundle args = new Bundle();
            args.putSerializable("key_id", cpInfos.cpId);
            args.putSerializable("key_type", (i == 0) ? "new" : "hot");
            CPVideoFragment fragment = new CPVideoFragment();
            fragment.setArguments(args);

            fragments.add(fragment);
        }
    }

    private void setupViewPager() {
        if (fragments != null && fragments.size() > 0) {
            viewPager.setOffscreenPageLimit(1);
            CPDetailPagerAdapter adapter = new CPDetailPagerAdapter(CPDetailActivity.this,
                    getSupportFragmentManager(), tabTitleRes, fragments);
            viewPager.setAdapter(adapter);
            // The ScrollableLayout helper points at the current page's fragment before the page is
            // shown, and onPageSelected repoints it, so it always refers to the visible tab.
            scrollableLayout.getHelper().setScrollable(fragments.get(currentPosition));
            viewPager.setCurrentItem(currentPosition);

            tabs.setViewPager(viewPager, currentPosition);
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {}

                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    scrollableLayout.getHelper().setScrollable(
                            fragments.get(currentPosition));
                }
            });

            tabs.setOnTabClickListener(new PagerSlidingTab.OnTabClickListener() {
                @Override
                public void onTabClick(View view, int position) {
                }
            });

            scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
                @Override
                public void onScroll(int currentY, int maxY) {
                    try {
                        // Example with a threshold of 300 px: currentY 320 fades the title in, and
                        // scrolling back to 250 fades it out. Exceptions from either path are
                        // printed and the scroll goes on.
                        if (currentY >= scrollThreshold) {
                            showHeaderTitle();
                        } else {
                            hideHeaderTitle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showHeaderTitle() {
        if (!headerVisible) {
            headerVisible = true;

            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(300);
            // With fill-after, the view keeps the end alpha once the animation finishes instead of
            // snapping back.
            alpha.setFillAfter(true);
            headerTitleLayout.startAnimation(alpha);
        }
    }

    private void hideHeaderTitle() {
        if (headerVisible) {
            headerVisible = false;

            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setDuration(300);
            alpha.setFillAfter(true);
            headerTitleLayout.startAnimation(alpha);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == shareButton) {
            // Ignored until a CPInfos is known, which with only cp_id means until the first
            // successful reply.
            if (cpInfos != null) {
                new ShareDialog(this, ShareDialog.ShareType.cp,
                        PageTypes.Page.cp_detail.toString(),
                        cpInfos.cpId, cpInfos.name).show();
            }
        }
    }

    /**
     * MAIN delivery runs this on the UI thread, so it can touch the views. Only an event whose
     * cpId equals the shown CP's updates it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCPSubscribeEventMainThread(CPSubscribeEvent event){
        if (event != null && event.getCPInfos() != null
                && cpInfos != null
                && event.getCPInfos().cpId.equals(cpInfos.cpId)) {
            // 更新订阅状态
            cpInfos.subscribe = event.getCPInfos().subscribe;
            // Redraws the header text fields after the subscribe flag changes.
            updateDescriptionAndVideos();
        }
    }

}
