/*
 * Shows one video's detail screen: an inline 16:9 player frame with thumbnail, play, loading,
 * completion, cellular-reminder and error overlays, plus title, view count, like button, share
 * icons, the uploader block and a recommendation list. onCreate picks a launch mode from the
 * intent extras, then loadVideoDetail or initYoutubeVideo binds the views and schedules auto-play,
 * while VideoStore answers queries through the annotated onQuery handlers. Playback goes through
 * startPlay, which may first refresh an expired storage URL via exchangeUrl, and then through
 * playVideo, which builds a SimplePlayerManager and hosts its view in videoLayout. Player events
 * come back through the PlayerCallback methods. resetPlayerView returns the overlays, the
 * click-lock tags and the play flags to idle together.
 */
package com.uc.tudoo.ui.home;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.boot.ShareDialog;
import com.uc.tudoo.boot.ShareDialog.SharePlatform;
import com.uc.tudoo.boot.ShareDialog.ShareType;
import com.uc.tudoo.boot.LocaleHelper.Language;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.eventbus.BaseEventBusActivity;
import com.uc.tudoo.common.PageTypes.Page;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.log.LogReporter;
import com.uc.tudoo.core.video.IVideoClient;
import com.uc.tudoo.core.video.VideoResult;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.entity.Article;
import com.uc.tudoo.entity.CPInfos;
import com.uc.tudoo.entity.ExchangeUrl;
import com.uc.tudoo.entity.ExchangeUrlEvent;
import com.uc.tudoo.entity.Video;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.entity.event.CPSubscribeEvent;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.player2.PlayerCallback;
import com.uc.tudoo.mediaplayer.player2.PlayerManager;
import com.uc.tudoo.mediaplayer.player2.SimplePlayerManager;
import com.uc.tudoo.mediaplayer.preload.PreloadManager;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.util.MediaFileUtil;
import com.uc.tudoo.mediaplayer.util.NetworkUtil;
import com.uc.tudoo.mediaplayer.util.WebViewFactory;
import com.uc.tudoo.mediaplayer.util.ToastUtil;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.DurationFormatter;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.FormatUtils;
import com.uc.tudoo.util.ImageLoaderHelper;
import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.widgets.AnimLikeLayout;
import com.uc.tudoo.widgets.LoadingLottieAnimView;
import com.uc.tudoo.widgets.NoScrollListView;
import com.uc.tudoo.widgets.PlayErrorLayout;
import com.uc.tudoo.widgets.SimpleTitleBar;
import com.uc.tudoo.widgets.TrafficReminderView;
import com.uc.tudoo.widgets.flexbox.FlexboxLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the single click listener for the overlays and share buttons. It is also the
 * PlayerCallback that the player reports preparation, start, completion, errors and orientation
 * stages to.
 */
public class VideoDetailActivity extends BaseEventBusActivity implements OnClickListener, PlayerCallback {
    private static final String TAG = VideoDetailActivity.class.getSimpleName();

    RelativeLayout videoMain;
    View videoShade;
    FrameLayout videoLayout;
    ImageView videoImage;
    TextView videoTime;
    ImageView playButton;
    LoadingLottieAnimView loadingView;
    LinearLayout completeLayout;
    ImageView replayButton;
    ImageView completeShareButton;
    TrafficReminderView trafficReminder;
    private PlayErrorLayout errorLayout;

    private AnimLikeLayout likeLayout;

    /**
     * These three are filled together by loadVideoDetail or onQueryVideoDataByItemId, with article
     * and cpInfo taken from videoData. The direct-id launch never sets article or cpInfo.
     */
    private VideoData videoData;
    private Article article;
    private CPInfos cpInfo;

    private NoScrollListView recommendList;
    private VideoListAdapter2 recommendAdapter;

    private ImageView shareFacebook;
    private ImageView shareWhatsapp;
    private ImageView shareLine;
    private ImageView shareInstagram;
    private ImageView shareMore;

    private SimpleTitleBar titleBar;

    private TextView titleText;
    private TextView viewsText;
    private View cpLayout;
    private ImageView cpIcon;
    private TextView cpNameText;
    private TextView cpVideoCountText;
    
    private View recommendContainer;
 
    private FlexboxLayout shareLayout;
    private View divider1;
    private View divider2;
    private View divider3;
    private VideoHelper.ExchangeCallback exchangeCallback;

    private FrameLayout playerContainer;
    /**
     * Created by the first playVideo and reused afterwards. Each play releases the previous native
     * player and creates a new one for the current playType.
     */
    private SimplePlayerManager player;
    private VideoInfo videoInfo;
    /**
     * Set by showLoadingState, restorePlayer and handlePlayError, and cleared by resetPlayerView
     * and removePlayer. The recommendation click reports it onward as yes or no.
     */
    private boolean playStarted = false;
    /**
     * Read from AppConfig in onCreate. When it is false, the delayed auto-play runnable returns
     * without doing anything.
     */
    private boolean autoPlay = true;
    /**
     * Taken from the intent and used only after a successful URL exchange, for the store update
     * and the ExchangeUrlEvent.
     */
    private long channelId;
    private String itemId;
    private String videoTitle;
    private int viewCount;
    private String scene = Page.video_detail.toString();
    private String refer = Page.video_detail.toString();
    /**
     * Start offset for the first play only. playVideo zeroes it right after use, so later plays
     * start at 0.
     */
    private int playPosition;
    private Context context;
    /**
     * Launch mode from the intent: 1 is a parcelled VideoData, 2 is an item id to fetch, and 3 is
     * a bare video id with title and thumbnail, played as a youtube source. A missing key gives 1,
     * and it stays 0 when the intent has no extras at all.
     */
    private int dataType;
    private String videoId;
    private String thumbnailUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSPARENT);

        setContentView(R.layout.video_detail_activity);

        // initViews runs before the extras are read because it only touches the player-frame
        // overlays. The detail views are looked up later, in bindVideoViews.
        initViews();

        if (getIntent() == null || getIntent().getExtras() == null) {
            videoData = new VideoData();
        } else {
            playPosition = getIntent().getExtras().getInt("key_video_curr_pos");
            dataType = getIntent().getIntExtra("key_data_type", 1);
            if (dataType == 1) {
                videoData = getIntent().getExtras().getParcelable("key_video_data");
            } else if (dataType == 2) {
                itemId = getIntent().getExtras().getString("key_video_data_itemid");
            } else if (dataType == 3) {
                videoId = getIntent().getExtras().getString("key_video_id");
                videoTitle = getIntent().getExtras().getString("key_video_title");
                thumbnailUrl = getIntent().getExtras().getString("key_video_thumbnail");
            }
            
            // refer and channelId are read in every mode. refer goes to the player stats, and
            // channelId goes to the URL-exchange updates.
            refer = getIntent().getExtras().getString("key_refer");
            channelId = getIntent().getExtras().getLong("key_channel_id");
        }
        // Kept for listeners created later, such as the recommendation click and the like toasts.
        context = this;
        initTitleBar();

        autoPlay = AppConfig.getBoolean("video_detail_auto_play", true);

        // Mode 1 binds the parcelled data at once, then queries again by article id; the answer
        // replaces the data and redraws only the uploader block. Any mode other than 1 and 3 shows
        // nothing until its itemId query answers.
        if (dataType == 1) {
            loadVideoDetail(videoData);
            CoreManager.getCore(VideoStore.class).queryVideoDataByItemId(this, article.id);
        } else if (dataType == 3) {
            initYoutubeVideo();
        } else {
            CoreManager.getCore(VideoStore.class).queryVideoDataByItemId(this, itemId);
        }
        
    }

    /**
     * Makes this data current and reads the view count from the first video entry. videoInfo must
     * be built before bindVideoViews, which reads its duration and thumbnail, and bindCpInfo must
     * follow bindVideoViews, which looks up the uploader views. Auto-play is posted 200 ms later,
     * and up to 15 recommendations are requested for the article.
     */
    private void loadVideoDetail(VideoData videoData) {
        this.videoData = videoData;
        article = videoData.getArticle();
        cpInfo = videoData.getCPInfo();
        videoTitle = article.title;
        viewCount = article.newsVideos.get(0).videoWatchCount;
        convertVideoInfo();
        bindVideoViews();
        bindCpInfo(false);
        if (autoPlay) {
            handler.postDelayed(autoPlayRunnable, 200);
        }
        CoreManager.getCore(VideoStore.class).queryRecommendVideoByArticleId(this, article.id, 15);
    }

    /**
     * Builds videoInfo by hand for a bare video id, with no Article or VideoData behind it.
     * bindVideoViews must run before the hiding below because it is where shareLayout, cpLayout,
     * the dividers and viewsText are looked up. The share, uploader and view-count rows are then
     * hidden.
     */
    private void initYoutubeVideo() {
        videoInfo = new VideoInfo();
        videoInfo.source = "youtube";
        videoInfo.playId = videoId;
        videoInfo.title = videoTitle;
        videoInfo.scene = scene;
        videoInfo.tabId = 0;
        videoInfo.tabName = "";
        videoInfo.thumbnail = thumbnailUrl;
        bindVideoViews();

        shareLayout.setVisibility(View.GONE);
        cpLayout.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        divider3.setVisibility(View.GONE);
        viewsText.setVisibility(View.GONE);

        if (autoPlay) {
            handler.postDelayed(autoPlayRunnable, 200);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logDebug(TAG, "onResume");
        // Playback resumes on return only in full screen (screen type 1).
        if (player != null && player.getScreenType() == 1) {
            player.start();
        }
    }

    @Override
    public void onPause() {
        LogUtil.logDebug(TAG, "onPause");
        if (player != null) {
            // Embedded (screen type 0), the player view is torn down and the player suspended. In
            // full screen it only pauses.
            if (player.getScreenType() == 0) {
                // destroyVideoView resets the overlays and releases the player before destroy.
                // Coming back to the screen therefore needs a new play tap, because onResume
                // restarts only full-screen playback.
                destroyVideoView();
                player.destroy();
            } else {
                player.pause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.logDebug(TAG, "onDestroy");
        // Removing the pending runnable stops a queued auto-play from starting a player after the
        // screen is gone.
        cancelAutoPlay();
        super.onDestroy();
    }

    /**
     * Drops any queued autoPlayRunnable and destroys the player. It runs on destroy and before
     * opening a recommended video.
     */
    private void cancelAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable);
        if (player!=null) {
            player.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.logDebug(TAG, "onBackPressed");
        // In full screen (screen type 1), back leaves it and is consumed instead of finishing the
        // screen.
        if (player != null && player.getScreenType() == 1) {
            player.restoreDefaultView();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.logDebug(TAG, "onConfigurationChanged land");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.logDebug(TAG, "onConfigurationChanged port");
            
            // Back in portrait, the player is told so, except in full screen (screen type 1).
            if(player != null && player.getScreenType() != 1) {
                player.onConfigurationChanged2Portrait();
            }
        }
    }

    private void initTitleBar() {
        titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftButton(R.drawable.video_detail_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDetailActivity.this.finish();
            }
        });
        titleBar.setRightButton(R.drawable.video_detail_more, new OnClickListener() {
            @Override
            public void onClick(View v) {
            	tracker.showAutoPlayDialog();
            }
        });
    }

    /**
     * Deferred start posted by loadVideoDetail and initYoutubeVideo. On Wi-Fi it plays. Off Wi-Fi
     * there are three outcomes. If both network checks fail, a network-error toast shows. If at
     * least one check passes and PlayerManager.enabled is set, it plays. If at least one passes
     * and the flag is clear, the cellular reminder shows instead of playing.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoPlay) {
                return;
            }
            if (NetworkUtil.isWifi()) {
                startPlay(false);
            } else if (!NetworkUtil.hasActiveNetwork() && !NetworkUtil.isNetworkAvailable(VideoDetailActivity.this) || 
                PlayerManager.enabled) {
                // This inner test is true exactly when both network checks fail, because with the
                // flag clear the outer test already required that. The toast below therefore shows
                // whenever this branch is taken.
                if (!NetworkUtil.hasActiveNetwork() && !NetworkUtil.isNetworkAvailable(VideoDetailActivity.this) || 
                    !PlayerManager.enabled) {
                    if (!NetworkUtil.hasActiveNetwork() || !NetworkUtil.isNetworkAvailable(VideoDetailActivity.this)) {
                        ToastUtil.showLongMessageRes(VideoDetailActivity.this, R.string.g_network_error);
                    }
                } else {
                    startPlay(false);
                }
            } else {
                showCellularTips();
            }
        }
    };

    /**
     * Looks up the player-frame views and sizes the frame to a 16:9 height. Every overlay starts
     * idle: thumbnail, play button and duration shown; player frame, loading, completion and
     * cellular reminder hidden.
     */
    private void initViews() {
        videoMain = (RelativeLayout) findViewById(R.id.video_main);
        videoShade = findViewById(R.id.video_shade);
        videoImage = (ImageView) findViewById(R.id.video_img);
        // Tag 0 means the view accepts a play tap. onClick ignores taps while the tag is 1.
        videoImage.setTag(R.id.video_adapter_item_btn_status_key, 0);
        videoTime = (TextView) findViewById(R.id.video_time);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);

        playButton = (ImageView) findViewById(R.id.video_play);
        playButton.setTag(R.id.video_adapter_item_btn_status_key, 0);
        loadingView = (LoadingLottieAnimView) findViewById(R.id.video_loading);
        completeLayout = (LinearLayout) findViewById(R.id.video_complete_layout);
        replayButton = (ImageView) findViewById(R.id.video_replay);
        completeShareButton = (ImageView) findViewById(R.id.video_complete_share);
        playerContainer = (FrameLayout) findViewById(R.id.viewVideo);
        playerContainer.setVisibility(View.GONE);
        trafficReminder = (TrafficReminderView) findViewById(R.id.video_unwifi);
        errorLayout = (PlayErrorLayout) findViewById(R.id.video_err_layout);
        errorLayout.setVisibility(View.GONE);

        // The height comes from MediaFileUtil for a full-width 16:9 frame. bindVideoViews sizes
        // the thumbnail with the same ratio.
        LinearLayout.LayoutParams vedioLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MediaFileUtil.getSixteenNineHeight(this));
        videoMain.setLayoutParams(vedioLp);
        videoShade.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeAllViews();
        videoImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        videoTime.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        completeLayout.setVisibility(View.INVISIBLE);
        trafficReminder.setVisibility(View.INVISIBLE);

        playButton.setOnClickListener(this);
        videoImage.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        completeShareButton.setOnClickListener(this);
        // The reminder's confirm and cancel buttons and the error layout's retry and cancel
        // buttons all go to onClick, which tells them apart by view id.
        trafficReminder.setComfirmListener(this);
        trafficReminder.setCancelListener(this);
        errorLayout.setButtonListeners(this, this);
    }

    /**
     * Fills the thumbnail, duration, title, views and like state from videoInfo and the fields set
     * beforehand. It also looks up the detail, share and uploader views and attaches their
     * listeners. bindCpInfo, the hiding in initYoutubeVideo and the share handlers depend on these
     * lookups, so this method must run first.
     */
    private void bindVideoViews() {
        // A zero duration hides the badge. resetPlayerView, removePlayer and onPlaybackDone apply
        // the same test before showing it again.
        if (videoInfo != null && videoInfo.duration != 0) {
            String duration = DurationFormatter.format(videoInfo.duration);
            videoTime.setText(duration);
            videoTime.setVisibility(View.VISIBLE);
        } else {
            videoTime.setVisibility(View.GONE);
        }

        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int deviceWidth = dm.widthPixels;
            // Integer 16:9 height: a 1080 px wide screen gives 1080 * 9 / 16 = 607, since 607.5 is
            // truncated. Any exception from the image load is printed and swallowed, so binding
            // continues.
            int imgHeight = (int) (deviceWidth * 9 / 16);
            ImageLoaderHelper.getInstance().displayImage(videoInfo.thumbnail, videoImage, ImageLoaderHelper.createDefaultOptions(R.drawable.image_default_video_large), deviceWidth, imgHeight);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        titleText = (TextView) findViewById(R.id.video_detail_title);
        viewsText = (TextView) findViewById(R.id.video_detail_views);
        likeLayout = (AnimLikeLayout) findViewById(R.id.anim_like_layout);
        cpLayout = findViewById(R.id.video_detail_cp_lay);
        cpIcon = (ImageView) findViewById(R.id.video_detail_icon);
        cpNameText = (TextView) findViewById(R.id.video_detail_cp_name);
        cpVideoCountText = (TextView) findViewById(R.id.video_detail_cp_video_counts);
        
        recommendContainer = findViewById(R.id.video_detail_recommend_conatiner);
        recommendList = (NoScrollListView) findViewById(R.id.video_detail_recommend_list);
        recommendList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (recommendAdapter != null) {
                    // Saved before resetPlayerView clears playStarted, so the next screen learns
                    // whether this video had been playing.
                    boolean wasStarted = playStarted;
                    resetPlayerView(1);
                    cancelAutoPlay();
                    VideoData vd = (VideoData) recommendAdapter.getItem(position);
                    if (vd != null) {
                        // The next screen's articleId comes from the item id, the same step mode 2
                        // takes in onQueryVideoDataByItemId.
                        vd.articleId = vd.getItemId();
                        Navigator.openVideoDetailWithRefer(context, vd, Page.video_recommend.toString(), wasStarted ? "yes" : "no");
                    }
                }
            }
        });

        titleText.setText(videoTitle);
        viewsText.setText(FormatUtils.formatCount(viewCount));
        
        // The like state is read from VideoStore here and read again on each click below, so the
        // click acts on the stored state, not on the icon.
        if (CoreManager.getCore(VideoStore.class).isFavorite(videoData)) {
            likeLayout.setLikeState(true);
        } else {
            likeLayout.setLikeState(false);
        }
        
        likeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CoreManager.getCore(VideoStore.class).isFavorite(videoData)) {
                    Analytics.getInstance().log("like", "scene", Page.video_detail.toString(), "state", "dislike", "video_id", videoInfo != null ? videoInfo.playId : "");
                    CoreManager.getCore(VideoStore.class).removeFavorite(videoData);
                    likeLayout.setLikeStateAnimated(false);
                } else {
                    Analytics.getInstance().log("like", "scene", Page.video_detail.toString(), "state", "like", "video_id", videoInfo != null ? videoInfo.playId : "");
                    // addFavoriteVideoData stores the video as a favorite. On success the icon flips;
                    // otherwise an error toast shows and the state stays unliked.
                    if (CoreManager.getCore(VideoStore.class).addFavoriteVideoData(videoData)) {
                        likeLayout.setLikeStateAnimated(true);
                        ToastUtil.showLongMessageRes(context, R.string.video_add_me_favorite);
                    } else {
                        ToastUtil.showLongMessageRes(context, R.string.g_opt_error);
                    }
                }
            }
        });


        shareFacebook = (ImageView) findViewById(R.id.ibtn_share_facebook);
        shareFacebook.setOnClickListener(this);
        shareWhatsapp = (ImageView) findViewById(R.id.ibtn_share_whatsapp);
        shareWhatsapp.setOnClickListener(this);
        shareLine = (ImageView) findViewById(R.id.ibtn_share_line);
        shareLine.setOnClickListener(this);
        shareInstagram = (ImageView) findViewById(R.id.ibtn_share_instagram);
        shareInstagram.setOnClickListener(this);
        shareMore = (ImageView) findViewById(R.id.ibtn_share_more);
        shareMore.setOnClickListener(this);

        // Exactly one of Facebook and Line is hidden. Line stays only when uc_lang equals the code
        // of Language.in; for any other value, Facebook stays.
        String lang = AppConfig.getConfig("uc_lang");
        if (Language.in.getCode().equals(lang)) {
            shareFacebook.setVisibility(View.GONE);
        } else {
            shareLine.setVisibility(View.GONE);
        }
        
        shareLayout = (FlexboxLayout) findViewById(R.id.share_layout);
        divider1 = findViewById(R.id.diviver1);
        divider2 = findViewById(R.id.diviver2);
        divider3 = findViewById(R.id.diviver3);
    }

    /**
     * Builds videoInfo from the article through VideoHelper, then gives it this screen's scene and
     * an empty tab (id 0, no name), as initYoutubeVideo does.
     */
    private void convertVideoInfo() {
        videoInfo = VideoHelper.toVideoInfo(article);
        videoInfo.scene = scene;
        videoInfo.tabId = 0;
        videoInfo.tabName = "";
    }

    /**
     * Binds the uploader's name, a 40 dp circular avatar and, only for a positive video count, the
     * count label, then makes the block clickable. With cpInfo null nothing is bound and the block
     * gets no click listener.
     */
    private void bindCpInfo(boolean isDelay) {
        if (cpInfo != null) {
            cpNameText.setText(cpInfo.name);

            int size = AppUtils.dipToPx(40.0F, this);
            ImageLoaderHelper.getInstance().displayImage(cpInfo.headUrl, cpIcon, ImageLoaderHelper.createCircleOptions(R.drawable.image_default_vdetail_avatar), size, size);

            if (cpInfo.videoNum > 0) {
                cpVideoCountText.setText(FormatUtils.formatCount(cpInfo.videoNum) + " " + resources.getString(R.string.follow_videos));
                cpVideoCountText.setVisibility(View.VISIBLE);
            } else {
                cpVideoCountText.setVisibility(View.GONE);
            }
            cpLayout.setOnClickListener(this);
        }
    }
    
    /**
     * Shows the section and creates the adapter on the first results. Later results replace the
     * adapter's data rather than setting a new adapter.
     */
    private void bindRecommendList(List<VideoData> videoDatas) {
        recommendContainer.setVisibility(View.VISIBLE);
        if (recommendAdapter == null) {
            recommendAdapter = new VideoListAdapter2(this, videoDatas);
            recommendList.setAdapter(recommendAdapter);
        } else {
            recommendAdapter.setData(videoDatas);
        }
    }


    /**
     * VideoStore replies reach every subscriber, so only results whose articleId matches this
     * screen's article are used. Non-empty videos are shown and reported as shown; an empty list
     * with a non-zero code is reported as an error; an empty list with code 0 is ignored.
     */
    @com.uc.tudoo.core.Subscribe(eventClass = IVideoClient.class)
    public void onQueryRecommendVideoData(VideoResult videoResult) {
        if (article.id.equals(videoResult.articleId)) {
            Logger.log(this, "onQueryRecommendVideoData videoResult=" + videoResult);
            if (!EmptyUtils.isEmpty(videoResult.videos)) {
                bindRecommendList(videoResult.videos);
                CoreManager.getCore(LogReporter.class).onShow(videoResult.videos);
            } else if (videoResult.code != 0) { // 服务端返回非0状态，需要上报
                CoreManager.getCore(LogReporter.class).onIfError(videoResult.code2, videoResult.message, 0L);
            }
        }
    }

    /**
     * Answers the by-id query from onCreate, using only the first video of a successful, non-empty
     * result. In mode 2 that video becomes the whole screen through loadVideoDetail. Otherwise it
     * replaces the data behind the already bound screen and redraws only the uploader block,
     * leaving the title, player and videoInfo as they were.
     */
    @com.uc.tudoo.core.Subscribe(eventClass = IVideoClient.class)
    public void onQueryVideoDataByItemId(VideoResult videoResult) {
        Logger.log(this, "onQueryVideoDataByItemId videoResult=" + videoResult);
        if (videoResult.isSuccess() && !EmptyUtils.isEmpty(videoResult.videos)) {
            VideoData vd = videoResult.videos.get(0);
            if (dataType == 2) {
                vd.articleId = vd.getItemId();
                loadVideoDetail(vd);
            } else {
                // Carries over the launch data's articleId when the fresh copy has none.
                if (videoData != null && videoData.articleId != null && vd.articleId == null) {
                    vd.articleId = videoData.articleId;
                }
                videoData = vd;
                article = videoData.getArticle();
                cpInfo = videoData.getCPInfo();

                bindCpInfo(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Share and overlay views are matched by identity first, then the reminder and error
        // buttons by view id.
        if (v == shareFacebook) {
            shareVideo(SharePlatform.Facebook);
        } else if (v == shareWhatsapp) {
            shareVideo(SharePlatform.WhatsApp);
        } else if (v == shareLine) {
            shareVideo(SharePlatform.Line);
        } else if (v == shareInstagram) {
            shareVideo(SharePlatform.Instagram);
        } else if (v == shareMore) {
            shareVideo(SharePlatform.system);
        } else if (v == playButton || v == videoImage) {
            // Both network checks must pass. After this, the branches below only choose between
            // Wi-Fi, the cellular permission flag and the reminder.
            if (!NetworkUtil.hasActiveNetwork() || !NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.showLongMessageRes(VideoDetailActivity.this, R.string.g_network_error);
                return;
            }

            // Tag 1 is set by showLoadingState and replay and cleared by resetPlayerView and
            // onPlaybackDone.
            Object tag = v.getTag(R.id.video_adapter_item_btn_status_key);
            if (tag != null && tag.equals(1)) { //防重复点击
                return;
            }
            if (NetworkUtil.isWifi()) {
                startPlay(true);
            } else if (!NetworkUtil.hasActiveNetwork() && !NetworkUtil.isNetworkAvailable(this) || 
                PlayerManager.enabled) {
                // The network checks already passed above, so this plays exactly when
                // PlayerManager.enabled is set. With the flag clear, the outer else shows the
                // reminder instead.
                if ((NetworkUtil.hasActiveNetwork() || NetworkUtil.isNetworkAvailable(this)) && PlayerManager.enabled) {
                    startPlay(true);
                }
            } else {
                showCellularTips();
            }
        } else if (v == replayButton) {
            replay();
        } else if (v == cpLayout) {
            if (cpInfo != null) {
                Navigator.openCpDetailWithInfo(this, cpInfo, Page.video_detail.toString());
            }
        } else if (v == completeShareButton) {
            // Needs both the uploader info and videoInfo, so it does nothing in the direct-id
            // launch, where cpInfo is never set.
            if (cpInfo != null && videoInfo != null) {
                new ShareDialog(this, ShareType.video, Page.video_detail.toString(), videoInfo.aid, videoInfo.title, videoData).show();
            }
        } else if(v.getId() == R.id.video_unwifi_play) {
            // PlayerManager.enabled is static. The user's choice applies wherever
            // that flag is read, not just on this screen.
            PlayerManager.enabled = true;
            startPlay(true);
            Analytics.getInstance().log("cellular_tips", "action", "play", "type", "play", "scene", scene);
        } else if(v.getId() == R.id.video_unwifi_cancel) {
            // Clearing the shared flag means the next play attempt on cellular shows the reminder
            // again.
            PlayerManager.enabled = false;
            trafficReminder.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            Analytics.getInstance().log("cellular_tips", "action", "cancel", "type", "play", "scene", scene);
        } else if(v.getId() == R.id.video_err_retry) {
            // retryPlay waits on a URL exchange that is already running instead of starting a
            // second one.
            retryPlay();
            Analytics.getInstance().log("video_err_tips", "action", "play", "type", "play", "scene", scene);
        } else if(v.getId() == R.id.video_err_cancel) {
            errorLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            Analytics.getInstance().log("video_err_tips", "action", "cancel", "type", "play", "scene", scene);
        }
    }

    /**
     * Shares by the article's id and title. The completion share button uses videoInfo's aid and
     * title instead.
     */
    private void shareVideo(SharePlatform platform) {
        new ShareDialog(this, ShareType.video, Page.video_detail.toString(), article.id, article.title, videoData).share(platform);
    }

    /**
     * Swaps the play button for the reminder. Its buttons later either set PlayerManager.enabled
     * and play, or clear the flag and bring the button back.
     */
    private void showCellularTips() {
        trafficReminder.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        Analytics.getInstance().log("cellular_tips", "action", "show", "type", "play", "scene", scene);
    }

    /**
     * Resets the frame, then, if there is a network, shows loading and either plays or waits for a
     * URL exchange. A storage URL counts as expired once now minus overtime seconds reaches two
     * hours: with overtime stamped 3 hours ago, delta is 10,800,000 ms, which is at least
     * 7,200,000, so the URL is exchanged first. pendingReplay is set in both exchange branches so
     * the exchange's success calls playVideo, and an exchange already running for the same aid is
     * not started again. Nothing happens while videoInfo is null.
     */
    private void startPlay(boolean isClick) {
        LogUtil.logInfo(TAG, "startPlay");
        resetPlayerView(1);
        if (videoInfo != null) {
            boolean hasNetwork = NetworkUtil.hasActiveNetwork() && NetworkUtil.isNetworkAvailable(this);
            if (hasNetwork) {
                resetPlayerView(1);
                showLoadingState(isClick);
                long delta = System.currentTimeMillis() - videoInfo.overtime * 1000;
                // 存储源链接过期（超过2小时）需要先换链接
                if ("storage".equals(videoInfo.source) && delta >= 7200000L) {
                    if (exchangingAid != null && exchangingAid.equals(videoInfo.aid)) {
                        pendingReplay = true;
                    } else {
                        pendingReplay = true;
                        exchangeUrl();
                    }
                } else {
                    playVideo();
                }
            } else {
                ToastUtil.showLongMessageRes(VideoDetailActivity.this, R.string.g_network_error);
            }
        }
    }

    /**
     * Resolves the play URL through WebViewFactory and requires both the URL and playType, else it
     * shows a data error and resets. The player is released and recreated for the current
     * playType. Its view is moved into videoLayout and play starts at playPosition. History and
     * click logging need videoData, so they are skipped in the direct-id launch.
     */
    private void playVideo() {
        LogUtil.logInfo(TAG, "startPlay");
        String playUrl = WebViewFactory.resolvePlayUrl(videoInfo);
        if (TextUtils.isEmpty(playUrl) || TextUtils.isEmpty(videoInfo.playType)) {
            ToastUtil.showLongMessageRes(VideoDetailActivity.this, R.string.g_data_error);
            resetPlayerView(1);
            return;
        }
        LogUtil.logInfo(TAG, "playType = " + videoInfo.playType + " url = " + playUrl);
        
        if (player==null) {
            player = new SimplePlayerManager();
        }

        player.release();
        player.createPlayer(this, videoInfo.playType);
        player.setManagerCallback(this);
        player.setAutoPlay(false);
        // playerContainer receives the full-screen view. destroyVideoView empties and hides it.
        player.setFullScreenView(playerContainer);

        View view = player.getVideoView();
        if (view == null) { 
            ToastUtil.showLongMessageRes(VideoDetailActivity.this, R.string.g_data_error);
            resetPlayerView(1);
            return; 
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // A view can have only one parent, so the video view is detached before being added to
        // videoLayout. This also clears the old parent's other children.
        if (parent != null) {
            parent.removeAllViews();
        }

        videoLayout.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        videoLayout.addView(view, lp);

        player.setTitle(videoInfo.title);
        player.startStats(scene, 0, "", refer);
        player.usePlayer(videoInfo.playId, videoInfo.aid);
        player.play(playUrl, playPosition);
        // Zeroed after first use so retries and later plays start from the beginning.
        playPosition = 0;
        
        if (dataType != 3) {
            CoreManager.getCore(VideoStore.class).addHistoryVideoData(videoData);
            CoreManager.getCore(LogReporter.class).onClick(videoData);
        }
    }

    /**
     * Marks play as started, shows the loading animation over the thumbnail, hides every other
     * overlay and locks both click tags at 1.
     */
    private void showLoadingState(boolean isClick) {
        playStarted = true;
        loadingView.showLoading();
        loadingView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        completeLayout.setVisibility(View.INVISIBLE);
        videoImage.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.VISIBLE);
        trafficReminder.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.GONE);

        playButton.setTag(R.id.video_adapter_item_btn_status_key, 1); //防重复点击播放
        videoImage.setTag(R.id.video_adapter_item_btn_status_key, 1);
    }

    /**
     * Restarts the finished video on the existing player if it still has a view, otherwise falls
     * back to a full startPlay. The view is re-added only if it is not already videoLayout's first
     * child. The player then seeks to 0, restarts its stats through replay and starts, with both
     * click tags locked as in showLoadingState.
     */
    private void replay() {
        LogUtil.logInfo(TAG, "rePlay");
        if (player == null) {
            startPlay(true);
            return;
        }
        View view = player.getVideoView();
        if (view == null) {
            startPlay(true);
            return;
        }

        if (videoInfo != null) {
            Analytics.getInstance().log("video_replay", "scene", scene, "video_id", videoInfo.playId);
        }

        videoLayout.setVisibility(View.VISIBLE);
        if (!view.equals(videoLayout.getChildAt(0))) {
            videoLayout.removeAllViews();
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            videoLayout.addView(view, lp);
        }
        loadingView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        completeLayout.setVisibility(View.INVISIBLE);
        videoShade.setVisibility(View.INVISIBLE);
        videoImage.setVisibility(View.INVISIBLE);
        videoTime.setVisibility(View.INVISIBLE);
        trafficReminder.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.GONE);

        playButton.setTag(R.id.video_adapter_item_btn_status_key, 1); //防重复点击播放
        videoImage.setTag(R.id.video_adapter_item_btn_status_key, 1);

        player.seekTo(0);
        player.replay(scene, 0, "", refer);
        player.start();
    }

    /**
     * The mode goes straight to setVideoEnd. Normal paths pass 1 and error paths pass 2.
     */
    public void resetPlayerView(int mode) {
        // Leaves full screen first, then ends, pauses and detaches the player. Every overlay and
        // both click tags return to idle. Clearing pendingReplay means an exchange still in flight
        // will store the new URL but not start playback, until retryPlay sets the flag again.
        LogUtil.logInfo(TAG, "detachVideoView");
        if (player!=null) {
            if (player.getScreenType() == 1) {
                player.restoreDefaultView();
            }
            player.setVideoEnd(mode);

            player.pause();
            player.detachPlayer();
        }

        playButton.setTag(R.id.video_adapter_item_btn_status_key, 0);
        videoImage.setTag(R.id.video_adapter_item_btn_status_key, 0);
        videoLayout.removeAllViews();
        videoLayout.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        videoShade.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.INVISIBLE);
        if (videoInfo != null && videoInfo.duration != 0) {
            videoTime.setVisibility(View.VISIBLE);
        }
        videoImage.setVisibility(View.VISIBLE);

        errorLayout.setVisibility(View.GONE);
        playStarted = false;
        pendingReplay = false;
    }

    /**
     * Runs when the player reports it is showing video. Swaps the thumbnail, shade and duration
     * for the live frame and stops the loading animation.
     */
    private void attachVideoView() {
        LogUtil.logInfo(TAG, "attachVideoView");
        loadingView.showLoaded();
        videoShade.setVisibility(View.INVISIBLE);
        videoLayout.setVisibility(View.VISIBLE);
        videoImage.setVisibility(View.INVISIBLE);
        videoTime.setVisibility(View.INVISIBLE);
    }

    /**
     * Orientation stage 1: empties the inline frame, shows the thumbnail again and clears
     * playStarted. The click tags are left as they are.
     */
    private void removePlayer() {
        LogUtil.logInfo(TAG, "removePlayer");
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeAllViews();
        videoImage.setVisibility(View.VISIBLE);
        if (videoInfo != null && videoInfo.duration != 0) {
            videoTime.setVisibility(View.VISIBLE);
        }
        playStarted = false;
    }

    /**
     * Orientation stage 0: moves the player's view back into videoLayout. Play state 5 shows the
     * completion layout over the thumbnail with the frame hidden; any other state shows the frame.
     * playStarted becomes true either way.
     */
    private void restorePlayer() {
        if (player != null) {
            LogUtil.logInfo(TAG, "restorePlayer");
            View view = player.getVideoView();
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
            }
            if (player.getPlayState() == 5) {
                videoLayout.setVisibility(View.INVISIBLE);
                completeLayout.setVisibility(View.VISIBLE);
                videoImage.setVisibility(View.VISIBLE);
            } else {
                videoLayout.setVisibility(View.VISIBLE);
                videoImage.setVisibility(View.INVISIBLE);
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            videoLayout.removeAllViews();
            videoLayout.addView(view, lp);
            playButton.setVisibility(View.INVISIBLE);
            videoTime.setVisibility(View.INVISIBLE);
            playStarted = true;
        }
    }

    /**
     * Used by onPause for embedded playback. Resets the overlays, empties and hides the
     * full-screen container and releases the player; onPause then destroys it.
     */
    public void destroyVideoView() {
        LogUtil.logDebug(TAG, "destroyVideoView");
        resetPlayerView(1);
        if (playerContainer!=null) {
            playerContainer.removeAllViews();
            playerContainer.setVisibility(View.GONE);
        }
        if(player != null) player.release();
    }

    @Override
    public void onOrientationChanged(int newStage) {
        // Stage 0 puts the view back inline and stage 1 empties the inline frame. Other stages are
        // ignored.
        switch (newStage) {
            case 0:
                restorePlayer();
                break;
            case 1:
                removePlayer();
                break;
            default:
        }
    }

    @Override
    public void onReset() {
        // A reset requested by the player uses the normal mode 1.
        resetPlayerView(1);
    }

    @Override
    public boolean onError(int playState, Object errorCode) {
        LogUtil.logInfo(TAG, "onErrorListener what = " + playState + " extra = " + errorCode);
        resetPlayerView(2);
        if (player != null && player.getPlayerType() == 100 && !player.hasRetried()
                && videoInfo != null && "youtube".equals(videoInfo.source)) {
            // youtube源错误时，清除预加载后重试播放
            PreloadManager.getInstance().removeVideo(videoInfo.playId);
            showLoadingState(false); // 显示loading
            playVideo();
        } else {
            ToastUtil.showShortMessageRes(this, R.string.player_play_error);
            handlePlayError();
        }
        return false;
    }

    @Override
    public void onPlaybackDone() {
        LogUtil.logInfo(TAG, "OnCompletionListener");
        videoLayout.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        videoShade.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.VISIBLE);
        videoImage.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        if (videoInfo != null && videoInfo.duration != 0) {
            videoTime.setVisibility(View.VISIBLE);
        }

        playButton.setTag(R.id.video_adapter_item_btn_status_key, 0);
        videoImage.setTag(R.id.video_adapter_item_btn_status_key, 0);
    }

    @Override
    public void onPrepared() {
        LogUtil.logInfo(TAG, "OnPreparedListener");
        // Only player type 100 reveals the frame at preparation. Other types wait for
        // onPlayStarted.
        if (player.getPlayerType()==100) {
            attachVideoView();
        }
    }

    @Override
    public void onPlayStarted() {
        LogUtil.logInfo(TAG, "onPlayListener");
        attachVideoView();
    }

    @Override
    public void onPlayingChanged(int playingState, boolean preplayingState, boolean FirstPlayImmediate) {

    }

    @Override
    public VideoInfo getVideoInfo() {
        LogUtil.logInfo(TAG, "getOriginalVideo");
        return videoInfo;
    }

    @Override
    public void onPauseUi() {

    }

    @Override
    public void onDestroyUi() {
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void hideLoading() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCPSubscribeEventMainThread(CPSubscribeEvent subscribeEvent) {
        if (subscribeEvent == null || subscribeEvent.getCPInfos() == null) {
            return;
        }
        if (cpInfo != null && subscribeEvent.getCPInfos().cpId.equals(cpInfo.cpId)) {
            cpInfo.subscribe = subscribeEvent.getCPInfos().subscribe;
            bindCpInfo(true);
        }
    }

    /**
     * With no exchange running (exchangingAid empty) it restarts through startPlay. Otherwise it
     * shows loading and sets pendingReplay so the running exchange's success plays the video.
     */
    private void retryPlay() {
        LogUtil.logInfo(TAG, "retryPlay");

        if (TextUtils.isEmpty(exchangingAid)) {
            startPlay(true);
        } else { // 正在换链接时，只显示loading，等换链接完成后再播放
            showLoadingState(true);
            pendingReplay = true;
        }
    }

    /**
     * Aid of the URL exchange in flight, or null. Set just before the request and cleared by both
     * callbacks.
     */
    private String exchangingAid = null;
    /**
     * Whether a finishing exchange should call playVideo. Set by startPlay and retryPlay, cleared
     * by resetPlayerView.
     */
    private boolean pendingReplay = false;

    /**
     * Shows the error overlay and keeps playStarted true. A storage URL two hours or more past
     * overtime starts an exchange. Because resetPlayerView has already cleared pendingReplay, a
     * successful exchange here only stores the new URL and waits for a retry.
     */
    private void handlePlayError() {
        LogUtil.logInfo(TAG, "playErrHandle aid = " + videoInfo.aid);
        playStarted = true;
        showErrorLayout();
        long delta = System.currentTimeMillis() - videoInfo.overtime * 1000;
        if ("storage".equals(videoInfo.source) && delta >= 7200000L) {
            exchangeUrl();
        }
    }

    /**
     * Requests a fresh URL for videoInfo.aid from VideoHelper. On failure or a null result, a
     * waiting play gets a toast, an error-mode reset and the error overlay. On success, the new
     * URL and overtime go into videoInfo and into the first entry of the article's video list. The
     * video is then preloaded, the store's channel copy is updated, a waiting play starts and an
     * ExchangeUrlEvent is posted on the default EventBus.
     */
    private void exchangeUrl() {
        LogUtil.logInfo(TAG, "exchangeUrl aid = " + videoInfo.aid);

        exchangeCallback = null;
        exchangingAid = null;

        exchangeCallback = new VideoHelper.ExchangeCallback() {
            @Override
            public void onFailure() {
                LogUtil.logInfo(TAG, "onFailure");
                exchangingAid = null;
                if (pendingReplay) {
                    ToastUtil.showLongMessageRes(VideoDetailActivity.this, R.string.g_network_error);
                    resetPlayerView(2);
                    handlePlayError();
                }

                Analytics.getInstance().log("exchange_url", "type", "err", "aid", videoInfo.aid);
            }

            @Override
            public void onSuccess(ExchangeUrl exchangeUrl) {
                LogUtil.logInfo(TAG, "onResponse");
                exchangingAid = null;
                if (exchangeUrl == null) {
                    if (pendingReplay) {
                        ToastUtil.showLongMessageRes(VideoDetailActivity.this, R.string.g_data_error);
                        resetPlayerView(2);
                        handlePlayError();
                    }
                    Analytics.getInstance().log("exchange_url", "type", "err", "aid", videoInfo.aid);
                } else {
                    Analytics.getInstance().log("exchange_url", "type", "succ", "aid", videoInfo.aid);
                    LogUtil.logInfo(TAG, "videoInfo.url = " + videoInfo.url);
                    LogUtil.logInfo(TAG, "exchangeUrl.url = " + exchangeUrl.url);
                    videoInfo.url = exchangeUrl.url;
                    videoInfo.overtime = exchangeUrl.overtime;
                    List<Video> newsVideos = videoData.article.newsVideos;
                    if (newsVideos != null && !newsVideos.isEmpty()) {
                        Video newsVideo = newsVideos.get(0);
                        newsVideo.overtime = exchangeUrl.overtime;
                        newsVideo.url = exchangeUrl.url;
                    }
                    VideoHelper.preloadVideo(videoInfo);
                    // Written back so the store's list for the intent's channelId holds the
                    // refreshed URL too.
                    CoreManager.getCore(VideoStore.class).updateVideoDataByChannelId(channelId, videoData);

                    // playVideo runs before the event is posted and uses the URL just written into
                    // videoInfo.
                    if (pendingReplay) {
                        playVideo();
                    }
                    
                    // Broadcasts the new URL and expiry, keyed by channelId and aid, to other
                    // subscribers of this event type.
                    ExchangeUrlEvent exchangeUrlEvent = new ExchangeUrlEvent();
                    exchangeUrlEvent.channelId = channelId;
                    exchangeUrlEvent.aid = videoInfo.aid;
                    exchangeUrlEvent.url = videoInfo.url;
                    exchangeUrlEvent.overtime = videoInfo.overtime;
                    EventBus.getDefault().post(exchangeUrlEvent);
                }
            }
        };

        // Set before the request is sent, so a callback that runs at once still clears it
        // afterwards.
        exchangingAid = videoInfo.aid;
        VideoHelper.exchangeUrl(exchangingAid, exchangeCallback);
        Analytics.getInstance().log("exchange_url", "type", "start", "aid", videoInfo.aid);
    }

    /**
     * Replaces the play button with the error overlay, whose retry and cancel buttons go to
     * onClick.
     */
    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        Analytics.getInstance().log("video_err_tips", "action", "show", "type", "play", "scene", scene);
    }

}
