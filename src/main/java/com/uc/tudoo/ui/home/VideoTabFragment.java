/*
 * Shows one home tab's video feed: a channel's videos, or the feed of subscribed creators when the
 * channel id is -1. loadVideos first tries videos that VideoStore already holds (handleVideoList)
 * and otherwise falls back to requestVideos. Query results come back through the onQueryVideoData
 * and onVideoDataBySubscribeCP subscribers into handleQueryResult, which merges them into
 * videoList and pushes the list to VideoListAdapter. The loadType field is set before each request
 * and read again when its result arrives, and it decides whether the list is replaced or appended.
 * Playback goes through the shared SingletonPlayerManager, which the lifecycle, scroll and
 * visibility handlers pause, detach or release.
 */
package com.uc.tudoo.ui.home;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.airbnb.lottie.LottieAnimationView;
import com.uc.tudoo.R;
import com.uc.tudoo.boot.GuideManager;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.PageTypes;
import com.uc.tudoo.common.eventbus.BaseEventBusFragment;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.NotifyManager;
import com.uc.tudoo.core.log.LogReporter;
import com.uc.tudoo.core.video.AbstractVideoClient;
import com.uc.tudoo.core.video.IVideoClient;
import com.uc.tudoo.core.video.VideoResult;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.entity.Article;
import com.uc.tudoo.entity.ExchangeUrlEvent;
import com.uc.tudoo.entity.Interest;
import com.uc.tudoo.entity.Video;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.entity.VideoLayoutModel;
import com.uc.tudoo.entity.event.ApolloInitEvent;
import com.uc.tudoo.entity.event.CPSubscribeEvent;
import com.uc.tudoo.entity.event.TabRefreshDoneEvent;
import com.uc.tudoo.entity.event.TabRefreshingEvent;
import com.uc.tudoo.entity.event.VideoRemoveEvent;
import com.uc.tudoo.mediaplayer.player2.SingletonPlayerManager;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.util.NetworkUtil;
import com.uc.tudoo.util.PreferenceUtils;
import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.widgets.PullRefreshLayoutLottie;
import com.uc.tudoo.widgets.statelayout.StateLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registering as the list's scroll listener lets scroll events drive paging, inline-player pause
 * or detach, preloading and the tab refreshing signal. The visible flag read throughout is
 * inherited, not declared here.
 */
public class VideoTabFragment extends BaseEventBusFragment implements AbsListView.OnScrollListener {

    private static final String TAG = VideoTabFragment.class.getSimpleName();

    private View rootView;
    /**
     * Handed to the adapter at construction. handleVideoList may later replace the reference with
     * a new list, and updateAdapter then passes that list on. The field outlives the view, so it
     * can already hold data when onActivityCreated runs again.
     */
    private List<VideoData> videoList = new ArrayList<>();
    private ListView listView;
    private VideoListAdapter adapter;
    /**
     * -1 selects the subscription feed; any other value is a channel id. Channel results and url
     * exchange events are filtered against it.
     */
    private long channelId = 0;
    /**
     * Tab position from the arguments. Only position 0 gets the interest card and the
     * GuideManager.onHomeReady call.
     */
    private int pos = -1;

    /**
     * Both indexes are list positions stored by onScroll, footer included. They bound the
     * load-more check, the favorite lookup and preloading.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    /**
     * 0 is the first load with the StateLayout spinner, 1 is a pull or tab refresh that replaces
     * the list, and 2 is load-more with the footer spinner, which appends.
     */
    private int loadType = 0;
    /**
     * Used only as the "type" value in the video_refresh analytics events.
     */
    private int requestType = 0;
    /**
     * Paging cursor for the subscription feed. It is reset to -1 for load types 0 and 1 and set to
     * each result's lastTimestamp.
     */
    private long nextCursor = -1;
    private String channelType = PageTypes.Page.home.toString();


    private FrameLayout videoContainer;
    private Activity activity;

    private View loadingMoreView, loadingView;
    /**
     * Stamped when a request is issued, so the success event can report elapsed milliseconds.
     */
    private long requestStartTime = 0;

    private StateLayout stateLayout;
    /**
     * Static, so every instance shares it. Any refresh result on tab 0 sets it to true, and
     * nothing here sets it back, which stops all later interest cards in the process.
     */
    public static boolean interestDone = false;
    /**
     * Filled asynchronously by loadInterests. While it is still null or empty, no interest card
     * can be inserted.
     */
    private  List<Interest> interests;
    /**
     * Reset to 0 by refreshes and local loads, and increased by each non-empty load-more. On app
     * opens 2 and 3 the card waits for a value above 0.
     */
    private int pageIndex=0;
    /**
     * Makes GuideManager.onHomeReady fire once per instance, the first time tab 0 shows rows.
     */
    private boolean firstLoadPending = true;

    private long tabId;
    private String tabName;
    private String referer = PageTypes.Page.home.toString();
    /**
     * Batch that arrived while the tab was hidden. onShow reports its impressions later.
     */
    private  List<VideoData> cachedVideos;
    private PullRefreshLayoutLottie pullRefreshLayout;
    /**
     * Set when the list rests scrolled past item 3. It is cleared when a channel refresh request
     * is issued.
     */
    private boolean tabRefreshing;

    /**
     * pos and channelId are stored as boxed Serializable values; the getInt and getLong calls in
     * onActivityCreated read them back.
     */
    public static VideoTabFragment newInstance(int po, long id, long tabId, String tabName, String referer) {
        VideoTabFragment fragment = new VideoTabFragment();
        Bundle args = new Bundle();
        args.putSerializable("pos", po);
        args.putSerializable("channelId", id);
        args.putLong("tabId", tabId);
        args.putString("tabName", tabName);
        args.putString("referer",referer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_fragment, container, false);

        // Inflated with no parent so it can be attached as the list footer in onViewCreated.
        loadingMoreView = inflater.inflate(R.layout.loading_more_lottie, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) rootView.findViewById(R.id.lvVideo);
        listView.setOnScrollListener(this);

        loadingView = loadingMoreView.findViewById(R.id.loading_view);
        // The footer is added here, before setAdapter in onActivityCreated, which older platform
        // levels require for ListView.
        listView.addFooterView(loadingMoreView);

        stateLayout = (StateLayout) view.findViewById(R.id.state_layout);
        // The retry action in the empty or error state reruns the whole load path, including the
        // local store lookup.
        stateLayout.setRefreshListener(new StateLayout.StateRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideos();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        super.onActivityCreated(savedInstanceState);

        // Only one branch below fetches interests. The follow feed's requests never do.
        activity = getActivity();
        NotifyManager.register(this);

        Bundle arguments = getArguments();
        channelId = arguments.getLong("channelId");

        if (arguments.containsKey("pos")) {
            pos = arguments.getInt("pos");
        }

        tabId = arguments.getLong("tabId");
        tabName = arguments.getString("tabName");
        referer = arguments.getString("referer");

        // channelType is passed to the adapter and selects the follow page type for the
        // subscription feed.
        if (channelId == -1) {
            channelType = PageTypes.Page.follow.toString();
        } else {
            channelType = PageTypes.Page.home.toString();
        }

        pullRefreshLayout = (PullRefreshLayoutLottie) rootView.findViewById(R.id.pullRefreshLayout);
        // When offline, the spinner is stopped at once and nothing is requested. Otherwise the
        // player is detached before the list is replaced by a loadType 1 request.
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayoutLottie.PullRefreshListener() {

            @Override
            public void onRefresh() {
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    removeVideoView();

                    loadType = 1;
                    requestType = 1;
                    requestVideos(channelId, 10);

                } else {
                    if (pullRefreshLayout != null) {
                        pullRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
        // The container belongs to the activity, not this fragment's view, so every tab shares it.
        // It starts hidden and is given to the player manager as its full-screen view.
        videoContainer = (FrameLayout) activity.findViewById(R.id.viewVideo);
        videoContainer.setVisibility(View.GONE);
        SingletonPlayerManager.getInstance().setFullScreenView(videoContainer);

        adapter = new VideoListAdapter(activity, videoList, listView, videoContainer, channelType,tabId,tabName,referer,channelId);
        listView.setAdapter(adapter);

        // A non-empty list here means the view was rebuilt over a retained list. That list is
        // checked for staleness and preloaded instead of being fetched again.
        if(videoList != null && !videoList.isEmpty()){
            autoRefreshIfStale();
        }

        if (videoList != null && !videoList.isEmpty()) {
            if (visible) {
                VideoHelper.preloadVisibleVideos(firstVisibleItem, videoList);
            }
        } else {
            loadVideos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logDebug(TAG, "onResume");

        // Playback is resumed only if a row was playing and the screen type is 1, the type that
        // handleBackKey restores from.
        if (adapter != null && adapter.getPlayingPosition() != -1) {
            if (SingletonPlayerManager.getInstance().getScreenType() == 1) {
                SingletonPlayerManager.getInstance().start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtil.logDebug(TAG, "onPause");

        // With screen type 0, the inline player is torn down completely. Any other type is only
        // paused, so onResume can restart it.
        if (adapter != null && adapter.getPlayingPosition() != -1) {
            if (SingletonPlayerManager.getInstance().getScreenType() == 0) {
                removeVideoView();
            }
            else {
                SingletonPlayerManager.getInstance().pause();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.logDebug(TAG, "onDestroyView");
        // The shared player is released before the animations and layouts. Exceptions while
        // releasing those views are swallowed so they cannot break view destruction.
        destroyPlayer();
        try{
            if (loadingView != null && loadingView instanceof LottieAnimationView) {
                ((LottieAnimationView) loadingView).pauseAnimation();
                ((LottieAnimationView) loadingView).cancelAnimation();
            }

            if (pullRefreshLayout != null) {
                pullRefreshLayout.release();
            }

            if (stateLayout != null) {
                stateLayout.release();
            }
        } catch (Exception e){}
    }

    @com.uc.tudoo.core.Subscribe(eventClass = IVideoClient.class)
    public void onUnFavoriteVideo(String articleId) {
        if (videoList != null && !videoList.isEmpty() && adapter != null && !TextUtils.isEmpty(articleId)) {
            int favoritePos = VideoHelper.indexOfArticle(firstVisibleItem, lastVisibleItem, videoList, articleId);
            Logger.log(this, "onUnFavoriteVideo articleId=" + articleId + " favoritePos = " + favoritePos);
            if (favoritePos != -1) {
                adapter.onUnfavorite(articleId, favoritePos);
            }
        }
    }

    @com.uc.tudoo.core.Subscribe(eventClass = IVideoClient.class)
    public void onFavoriteVideo(String articleId) {
        if (videoList != null && !videoList.isEmpty() && adapter != null && !TextUtils.isEmpty(articleId)) {
            int favoritePos = VideoHelper.indexOfArticle(firstVisibleItem, lastVisibleItem, videoList, articleId);
            Logger.log(this, "onFavoriteVideo articleId=" + articleId + " favoritePos = " + favoritePos);
            if (favoritePos != -1) {
                adapter.onFavorite(articleId, favoritePos);
            }
        }
    }

    /**
     * The follow feed goes straight to the network. Channels first ask VideoStore for stored
     * videos, and the callback is re-posted through getHandler() before it touches the list or the
     * views.
     */
    private void loadVideos() {

        if (channelId == -1) {
            loadType = 0;
            requestType = 0;
            requestVideos(channelId, 10);

        } else {
            CoreManager.getCore(VideoStore.class).loadVideosFor(this.channelId, new AbstractVideoClient() {
                @Override
                public void onQueryVideoData(final VideoResult result) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            handleVideoList(result.videos);
                        }
                    });
                }
            });

        }
    }

    /**
     * A null or empty stored result falls through to a network request as a first load (loadType
     * 0).
     */
    private  void  handleVideoList(List<VideoData> videos){

        if (videos != null && !videos.isEmpty()) {
            videoList = videos;
            if (visible) {
                VideoHelper.preloadVisibleVideos(firstVisibleItem, videoList);
            }

            // Interest card logic for tab 0. Example: first app open, no card yet, interests
            // loaded, no choice saved and interestDone false gives a card inserted at index 2, the
            // third row, or appended if fewer than two rows exist. If interests are not loaded
            // yet, a fetch starts and no card is shown this time.
            if (pos == 0) {
                int interestPos = -1;
                for (int i = 0; i < videoList.size(); i++) {
                    if ("interest".equals(videoList.get(i).dataType)) {
                        interestPos = i;
                        break;
                    }
                }

                final int appRunTimes = AppConfig.getInt("app_open_count");
                if(interestPos == -1) {
                    if (TextUtils.isEmpty(AppConfig.getConfig("interest_choose"))&&!interestDone
                            && appRunTimes < 4) {
                        if (interests != null && !interests.isEmpty()) {
                            // On opens 2 and 3 the card needs pageIndex above 0. pageIndex still
                            // holds its previous value here, because it is reset only at the end
                            // of this method.
                            if (appRunTimes == 1 || (pageIndex > 0 && appRunTimes > 1 && appRunTimes < 4)) {
                                VideoData interestVideoData = new VideoData();
                                interestVideoData.dataType = "interest";
                                interestVideoData.interestList = interests;
                                if (videoList.size() >= 2) {
                                    videoList.add(2, interestVideoData);
                                } else {
                                    videoList.add(videoList.size(), interestVideoData);
                                }
                                Analytics.getInstance().log("choose_interest", "action", "show");
                            }
                        } else {
                            loadInterests();
                        }
                    }
                }else {
                        // A stored card is dropped once opens reach 4, a choice is saved,
                        // interestDone is set, or on opens 2 and 3 while on the first page.
                        if (appRunTimes >= 4 || !TextUtils.isEmpty(AppConfig.getConfig("interest_choose"))||interestDone
                                || (appRunTimes > 1 && appRunTimes < 4 && pageIndex==0))
                        {
                            // Before removal on opens 2 and 3, with 10 rows or fewer, the card's
                            // interest list is kept so a later load-more can insert it again.
                            if (appRunTimes > 1 && appRunTimes < 4 && videoList.size() <= 10) {
                                VideoData interestData = videoList.get(interestPos);
                                if ("interest".equals(interestData.dataType)) {
                                    interests = interestData.interestList;
                                }
                            }
                            // videos and videoList point to the same list here, so the
                            // reassignment changes nothing. The removal affects both.
                            videos.remove(interestPos);
                            videoList = videos;
                        }
                }
            }

            updateAdapter(videoList,loadType);
            if (visible) {
                // Impressions are reported only when the first row's recoid differs from the one
                // saved for this tab, so showing the same batch again is not reported twice. A
                // hidden tab stores the batch instead.
                if (!PreferenceUtils.getString(String.valueOf(tabId), "").equals(videos.get(0).article.recoid)) {
                    CoreManager.getCore(LogReporter.class).onShow(videos);
                    PreferenceUtils.putString(String.valueOf(tabId), videos.get(0).article.recoid);
                    cachedVideos = null;
                }
            } else {
                cachedVideos = videos;
            }

            autoRefreshIfStale();
            pageIndex = 0;
        } else {
            loadType = 0;
            requestType = 0;
            requestVideos(channelId, 10);
        }
    }

    /**
     * Loading UI depends on loadType: 0 shows the full-page loader, 2 shows the footer spinner,
     * and 1 relies on the pull layout's own spinner.
     */
    private void requestVideos(final long channelId, int size) {

        if (loadType == 0) {
            stateLayout.showLoading();
            stateLayout.setUseAnimation(true);

        } else if (loadType == 2) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (channelId == -1) {
            // The subscription branch always asks for 10 items and ignores size. Load-more keeps
            // the cursor from the previous result.
            if (loadType == 0 || loadType == 1) {
                nextCursor = -1;
            }
            CoreManager.getCore(VideoStore.class).queryVideoDataBySubscribeCP(this, 10, nextCursor);

        } else {
            CoreManager.getCore(VideoStore.class).queryVideoDataByChannelId(this, channelId, size);

            int openCnt = AppConfig.getInt("app_open_count");
            // Interests are fetched alongside the first channel request, so the card can be ready
            // when results or a later page arrive.
            if(pos == 0 && TextUtils.isEmpty(AppConfig.getConfig("interest_choose"))
                    && !interestDone &&  openCnt < 4 ) {

                if (interests == null || interests.isEmpty()) {
                    loadInterests();
                }
            }

            // For refreshes, the done event is sent when the request is issued, not when its
            // result arrives. Posting through the view defers it to a later pass of the main loop.
            if (loadType == 1) {
                tabRefreshing = false;

                if (visible) {
                    pullRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new TabRefreshDoneEvent());
                        }
                    });
                }
            }
        }

        requestStartTime = System.currentTimeMillis();
        // Paired with the "succ" or "fail" event that handleQueryResult logs for the same tab and
        // type.
        Analytics.getInstance().log("video_refresh","action","begin", "tab_id", tabId,"tab_name",this.tabName,"type",requestType);
    }

    @com.uc.tudoo.core.Subscribe(eventClass = IVideoClient.class)
    public void onVideoDataBySubscribeCP(VideoResult videoResult) {
        // A result is handled only when its requestTimestamp equals the cursor currently held.
        // Once nextCursor has moved on, results carrying another value are ignored.
        if (videoResult.requestTimestamp == nextCursor) {
            handleQueryResult(videoResult);
        }
    }

    @com.uc.tudoo.core.Subscribe(eventClass = IVideoClient.class)
    public void onQueryVideoData(VideoResult videoResult) {
        // Every channel tab receives every channel result, so the channel id keeps each tab to its
        // own.
        if (videoResult.channelId != channelId) {
            return;
        }
        handleQueryResult(videoResult);
    }

    private void handleQueryResult(VideoResult videoResult){
        Logger.log(this, "onQueryVideoData videoResult=" + videoResult);

        // A refresh clears the old rows only when new ones arrived, so a failed or empty refresh
        // keeps the current content. Any refresh on tab 0 also ends interest cards for good
        // through interestDone.
        if (loadType == 1) {
            if (pullRefreshLayout != null) {
                pullRefreshLayout.setRefreshing(false);
            }
            if (!videoResult.videos.isEmpty()) {
                videoList.clear();
            }

            if (pos == 0) {
                interestDone = true;
            }
        } else if (loadType == 2) {
            loadingView.setVisibility(View.INVISIBLE);
        }

        // Updated even for empty results, so the next subscription page continues from the latest
        // timestamp returned.
        nextCursor = videoResult.lastTimestamp;

        if (!videoResult.videos.isEmpty()) {
            if (loadType == 1) {
                pageIndex = 0;
            } else if (loadType == 2) {
                pageIndex++;
            }
            LogUtil.logInfo(TAG, "handleResult currPage = " + pageIndex);
            int appCount = AppConfig.getInt("app_open_count");

            // The card goes into the incoming batch before it is appended. Example: on open 2
            // after a local load, the first load-more makes pageIndex 1, so the card lands at
            // index 2 of that new page.
            if (channelId != -1 && pos == 0 && interests != null &&
                    !interests.isEmpty() && TextUtils.isEmpty(AppConfig.getConfig("interest_choose"))
                    && !interestDone && appCount < 4) {

                boolean contain = false;
                for (int i = 0; i < videoList.size(); i++) {
                    if ("interest".equals(videoList.get(i).dataType)) {
                        contain = true;
                        break;
                    }
                }

                if(!contain) {
                    if (appCount == 1 || (pageIndex > 0 && appCount > 1)) {
                        VideoData interestVideoData = new VideoData();
                        interestVideoData.dataType = "interest";
                        interestVideoData.interestList = interests;
                        if (videoResult.videos.size() >= 2) {
                            videoResult.videos.add(2, interestVideoData);
                        } else {
                            videoResult.videos.add(videoResult.videos.size(), interestVideoData);
                        }
                        Analytics.getInstance().log("choose_interest", "action", "show");
                    }
                }
            }

            // Under loadType 1 the list was just cleared, so this replaces it; otherwise it
            // appends.
            videoList.addAll(videoResult.videos);

            updateAdapter(videoList,loadType);
            if (visible)
                VideoHelper.preloadVisibleVideos(firstVisibleItem, videoList);

            long now = System.currentTimeMillis();
            long delay = now - requestStartTime;

            String reco_id = "";
            // If the batch's first entry has no article, the error is caught and the recoid stays
            // "".
            try {
                reco_id = videoResult.videos.get(0).getArticle().recoid;
            } catch (Exception e) {
                e.printStackTrace();
            }

            Analytics.getInstance().log("video_refresh", "action", "succ",
                    "tab_id", tabId,
                    "tab_name", tabName,
                    "type", requestType,
                    "video_num", videoResult.videos.size(),
                    "time", delay,
                    "reco_id", reco_id);

            if (visible) {
                if (!PreferenceUtils.getString(String.valueOf(tabId), "").equals(reco_id)) {
                    CoreManager.getCore(LogReporter.class).onShow(videoResult.videos);
                    PreferenceUtils.putString(String.valueOf(tabId), reco_id);
                    cachedVideos = null;
                }
            } else {
                cachedVideos = videoResult.videos;
            }
        } else {
            // A failure code other than 0 goes to the log reporter along with code2 and the
            // message. The fail analytics event is logged for every empty result.
            if (videoResult.code != 0) {
                CoreManager.getCore(LogReporter.class).onIfError(videoResult.code2, videoResult.message, channelId);
            }

            Analytics.getInstance().log("video_refresh", "action", "fail",
                    "tab_id", tabId,
                    "tab_name", tabName,
                    "type", requestType,
                    "error", videoResult.code);
        }

        // The empty state is shown only when nothing is left to display, so an empty load-more
        // keeps the content view.
        if (videoList.isEmpty()) {
                stateLayout.showEmpty();
        } else {
            if (!stateLayout.isShowingContent()) {
                stateLayout.showContent();
            }
        }
    }

    /**
     * The conditions are checked again when the callback arrives, so a result that comes after
     * interestDone is set, a choice is saved or the fourth open is dropped.
     */
    private void loadInterests(){
        HomeHelper.fetchInterests(new InterestCallback() {
            @Override
            public void onInterestsLoaded(List<Interest> interestList) {
                LogUtil.logInfo(TAG, "getInterest onResponse");
                int openCnt = AppConfig.getInt("app_open_count");
                if (interestList != null && !interestList.isEmpty() && openCnt < 4
                        && TextUtils.isEmpty(AppConfig.getConfig("interest_choose")) && !interestDone) {
                    interests = interestList;
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil.logInfo(TAG, "onScrollStateChanged scrollState = " + scrollState);
        // Below Ice Cream Sandwich, any scrolling state other than idle detaches the playing
        // video.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (adapter != null) {
                if (scrollState == 0) {
                } else {
                    adapter.detachVideo(1);
                }
            }
        }

        if (adapter != null) {
            // Load-more fires when the list rests at the end. Example: with 20 adapter rows the
            // footer is position 20, so lastVisibleItem 19 or 20 meets the >= 19 test. A visible
            // footer spinner means a load-more is already running, which blocks a second one.
            if (lastVisibleItem >= adapter.getCount() - 1) {
                if (scrollState == 0) {
                    if (loadingView.getVisibility() != View.VISIBLE) {
                        if (NetworkUtil.isNetworkAvailable(activity)) {
                            LogUtil.logInfo(TAG, "onScrollStateChanged");
                            loadType = 2;
                            requestType = 2;
                            requestVideos(channelId, 10);
                        }
                    }
                }
            }
        }

        // Resting past item 3 marks the tab as scrolled and broadcasts TabRefreshingEvent.
        if(scrollState == SCROLL_STATE_IDLE && firstVisibleItem > 3) {
            tabRefreshing = true;
            EventBus.getDefault().post(new TabRefreshingEvent());
        }

        if (scrollState == 0 && videoList != null && !videoList.isEmpty()) {
            if (visible) {
                VideoHelper.preloadVisibleVideos(firstVisibleItem, videoList);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtil.logInfo(TAG, "onScroll firstVisibleItem = " + firstVisibleItem + " visibleItemCount = " + visibleItemCount + " lastVisibileItem = " + (firstVisibleItem + visibleItemCount - 1) + " totalItemCount = " + totalItemCount);
        this.firstVisibleItem = firstVisibleItem;
        this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

        if (adapter != null) {
            int playingPosition = adapter.getPlayingPosition();
            if (playingPosition != -1) {
                if (SingletonPlayerManager.getInstance().getScreenType() == 0) {
                    LogUtil.logInfo(TAG, "onScroll");
                    if (playingPosition <= lastVisibleItem && playingPosition >= firstVisibleItem) {
                        adapter.checkAutoPause();
                    } else {
                        adapter.detachVideo(1);
                    }
                }
            }
        }
    }

    /**
     * Any screen type 1 view is restored before the adapter detaches its row, the shared container
     * is emptied and hidden, and the player is detached last.
     */
    public void removeVideoView() {
        LogUtil.logDebug(TAG, "removeVideoView");
        if (SingletonPlayerManager.getInstance().getScreenType() == 1) {
            SingletonPlayerManager.getInstance().restoreDefaultView();
        }

        if (adapter != null)
            adapter.detachVideo(1);

        if (videoContainer != null) {
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);
        }
        SingletonPlayerManager.getInstance().detachPlayer();
    }


    /**
     * The singleton player is released after being detached, so any later playback has to set the
     * player up again.
     */
    public void destroyPlayer() {
        LogUtil.logDebug(TAG, "onPlayerDestroy");
        removeVideoView();
        SingletonPlayerManager.getInstance().release();
    }

    /**
     * Returns true only when it left screen type 1; otherwise the caller should handle the back
     * key itself.
     */
    public boolean handleBackKey() {
        LogUtil.logDebug(TAG, "onKeyBack");
        boolean consume = false;
        if (SingletonPlayerManager.getInstance().getScreenType() == 1) {
            SingletonPlayerManager.getInstance().restoreDefaultView();
            consume = true;
        }

        return consume;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoRemoveEventMainThread(VideoRemoveEvent videoRemoveEvent) {
        removeVideoView();
    }

    /**
     * Every topic_cards row whose creator id matches gets the new subscribe flag. The adapter is
     * refreshed once at the end, and only if a row changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCPSubscribeEventMainThread(CPSubscribeEvent cpSubscribeEvent) {
        boolean need = false;
        if (cpSubscribeEvent != null && cpSubscribeEvent.getCPInfos() != null && videoList != null && !videoList.isEmpty() && adapter != null) {
            for (VideoData videoData : videoList) {
                if (videoData != null && "topic_cards".equals(videoData.dataType) && videoData.topicCards != null && videoData.topicCards.cpInfos != null) {
                    if (cpSubscribeEvent.getCPInfos().cpId.equals(videoData.topicCards.cpInfos.cpId)) {
                        videoData.topicCards.cpInfos.subscribe = cpSubscribeEvent.getCPInfos().subscribe;
                        need = true;
                    }
                }
            }
        }

        if(need) {
            refreshAdapter();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.logDebug(TAG, "onConfigurationChanged land");

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.logDebug(TAG, "onConfigurationChanged port");
            if (adapter != null && adapter.getPlayingPosition() != -1) {
                if (SingletonPlayerManager.getInstance().getScreenType() == 0) {
                    SingletonPlayerManager.getInstance().onConfigurationChanged2Portrait();
                }
            }
        }
    }

    @Override
    public void onVisibleChanged(boolean isVisibleTo, int hintType) {
        super.onVisibleChanged(isVisibleTo, hintType);
        LogUtil.logDebug(TAG, "onTabClick isCurrentTab = " + isVisibleTo);

        if (isVisibleTo && listView != null) {
            listView.setSelection(0);
            if (pullRefreshLayout != null && NetworkUtil.isNetworkAvailable(activity)) {
                pullRefreshLayout.setStyle(2);
                pullRefreshLayout.setRefreshing(true);
                removeVideoView();

                loadType = 1;
                requestType = hintType;
                requestVideos(channelId, 10);
            }
        }
    }

    @Override
    public void onFirstHide() {
        super.onFirstHide();

        destroyPlayer();
    }

    @Override
    public void onFirstShow() {

        super.onFirstShow();
        LogUtil.logDebug(TAG, "onPageSelected");

        if (tabRefreshing) {
            EventBus.getDefault().post(new TabRefreshingEvent());
        } else {
            EventBus.getDefault().post(new TabRefreshDoneEvent());
        }
    }

    @Override
    public void onShow() {
        LogUtil.logDebug(TAG, "onVisible");
        super.onShow();

        if (visible) {
            if(cachedVideos != null && !cachedVideos.isEmpty()) {
                if (!PreferenceUtils.getString(String.valueOf(tabId), "").equals(cachedVideos.get(0).article.recoid)) {
                    CoreManager.getCore(LogReporter.class).onShow(cachedVideos);
                    PreferenceUtils.putString(String.valueOf(tabId), cachedVideos.get(0).article.recoid);
                    cachedVideos = null;
                }
            }
        }

        if (visible) {
            VideoHelper.preloadVisibleVideos(firstVisibleItem, videoList);
        }
    }

    /**
     * Also fires the one-time home ready hook once tab 0 first has rows.
     */
    public void updateAdapter(List<VideoData> data,int loadType){


        if (adapter != null) {
            adapter.updateData(data,loadType);

            int count = adapter.getCount();
            if (pos == 0 && count > 0 && firstLoadPending){
                firstLoadPending = false;
                GuideManager.onHomeReady();
            }
        }
    }

    /**
     * Used for changes made in place; the adapter keeps the same data and is told to redraw.
     */
    private void refreshAdapter(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
            int count = adapter.getCount();
            if (pos == 0 && count > 0 && firstLoadPending){
                firstLoadPending = false;
                GuideManager.onHomeReady();
            }
        }
    }

    public boolean canPlayVideo(){
        return adapter != null ?  adapter.isPlaying() : false;
    }

    public boolean isTabRefreshing(){
        return tabRefreshing;
    }


    public VideoLayoutModel getVideoLayoutModel(){
        return adapter != null ? adapter.getPlayerLayout() : null;
    }

    /**
     * The first row's createTime is compared as epoch milliseconds with a 14,400,000 ms (4 hour)
     * limit. Example: a row created 5 hours ago gives 18,000,000, so a refresh starts 700 ms later
     * on the calling thread's looper.
     */
    private void autoRefreshIfStale(){
         LogUtil.logDebug(TAG,"autoRefresh");
         if(videoList != null && !videoList.isEmpty()){
               VideoData videoData = videoList.get(0);
               long now = System.currentTimeMillis();
               long delta = now - videoData.createTime;
               if(delta >= 4 * 60 * 60 * 1000 && pullRefreshLayout != null && NetworkUtil.isNetworkAvailable(activity)){
                      new Handler().postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              LogUtil.logDebug(TAG,"autoRefresh true");
                              pullRefreshLayout.setStyle(2);
                              pullRefreshLayout.setRefreshing(true);
                              removeVideoView();

                              loadType = 1;
                              requestType = 1;
                              requestVideos(channelId, 10);

                          }
                      }, 700);
               }
         }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApolloInitEventMainThread(ApolloInitEvent apolloInitEvent) {
        LogUtil.logDebug(TAG, "onApolloInitEventMainThread");
        if (visible) {
            VideoHelper.preloadVisibleVideos(firstVisibleItem, videoList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exchangeUrlEventMainThread(ExchangeUrlEvent exchangeUrlEvent) {
        LogUtil.logDebug(TAG, "exchangeUrlEventMainThread");

        // Only events for this tab's channel are applied, and only to a non-empty list.
        if (exchangeUrlEvent != null && exchangeUrlEvent.channelId == channelId && videoList != null && !videoList.isEmpty()) {
            // Only the first video of the first matching article with videos gets the new url and
            // overtime. Rows whose article is null are skipped.
            for (int i = 0, size = videoList.size(); i < size; i++) {
                Article article = videoList.get(i).article;
                if (article != null && article.id.equals(exchangeUrlEvent.aid)) {
                    if (article.newsVideos != null && !article.newsVideos.isEmpty()) {
                        Video video = article.newsVideos.get(0);
                        video.overtime = exchangeUrlEvent.overtime;
                        video.url = exchangeUrlEvent.url;
                        break;
                    }
                }
            }
        }
    }
}
