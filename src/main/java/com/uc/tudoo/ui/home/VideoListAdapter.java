/*
 * Binds a ListView feed of three row kinds: video articles, creator cards with a grid of that
 * creator's articles, and interest pickers. It also plays a video inline in one row at a time. A
 * tap reaches onClick and then startPlay, which may first swap a stale stored URL through
 * exchangeUrl; playVideoAt then mounts the shared singleton player's view into the row's frame,
 * and player callbacks such as onPrepared, onPlaybackDone and onError switch that row's overlays.
 * Row views are found again through string tags that join a view kind and a list position, so
 * playback state lives in playingPosition, currentInfo, playing, pendingAid, shouldRetry and
 * scrollState rather than in the views. detachVideo is the common reset and runs before another
 * row starts and before row positions shift.
 */
package com.uc.tudoo.ui.home;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.boot.DialogManager;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.boot.ShareDialog;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.PageTypes;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.log.LogReporter;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.entity.Article;
import com.uc.tudoo.entity.CPInfos;
import com.uc.tudoo.entity.ExchangeUrl;
import com.uc.tudoo.entity.TopicCards;
import com.uc.tudoo.entity.Video;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.entity.VideoLayoutModel;
import com.uc.tudoo.mediaplayer.iframe.PlayerOptions;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.player2.PlayerCallback;
import com.uc.tudoo.mediaplayer.player2.PlayerManager;
import com.uc.tudoo.mediaplayer.player2.SingletonPlayerManager;
import com.uc.tudoo.mediaplayer.preload.PreloadManager;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.util.MediaFileUtil;
import com.uc.tudoo.mediaplayer.util.NetworkUtil;
import com.uc.tudoo.mediaplayer.util.ToastUtil;
import com.uc.tudoo.mediaplayer.util.WebViewFactory;
import com.uc.tudoo.ui.follow.CPRecommendAdapter;
import com.uc.tudoo.ui.follow.FollowRepository;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.DurationFormatter;
import com.uc.tudoo.util.FormatUtils;
import com.uc.tudoo.util.ImageLoaderHelper;
import com.uc.tudoo.widgets.AnimLikeView;
import com.uc.tudoo.widgets.LoadingLottieAnimView;
import com.uc.tudoo.widgets.PlayBtnView;
import com.uc.tudoo.widgets.PlayErrorLayout;
import com.uc.tudoo.widgets.TrafficReminderView;
import com.uc.tudoo.widgets.dialog.MoreActionsDialog;
import com.uc.tudoo.widgets.item.InterestItem;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter implements OnClickListener, PlayerCallback,
		VideoHelper.AnimationEndCallback {
	private static final String TAG = VideoListAdapter.class.getSimpleName();
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Backing rows; replaced wholesale by updateData and changed in place when a row is removed,
	 * which shifts the positions of every later row.
	 */
	private List<VideoData> dataList = new ArrayList<VideoData>();
	private FrameLayout container;
	private String scene;
	private long tabId;
	private String tabName;
	private String channelId;
	/**
	 * Position of the row that owns the inline player, or -1 when none; every tag lookup during
	 * playback is built from this value.
	 */
	private int playingPosition = -1;
	/**
	 * True while the row at playingPosition shows player UI; detachVideo restores a row's idle
	 * overlays only when this is set, and removePlayer clears it while the player view is shown
	 * elsewhere.
	 */
	private boolean playing = false;
	/**
	 * VideoInfo being played; onError and retryPlay reuse it after the row was detached or marked
	 * again.
	 */
	private VideoInfo currentInfo;
	/**
	 * aid of the URL exchange in flight, or null; startPlay and retryPlay check it so a second
	 * request for the same video is not started.
	 */
	private String pendingAid = null;
	/**
	 * Set while the row waits for an exchange to finish so it can play; isCurrentExchange requires
	 * it before a callback may act on the row.
	 */
	private boolean shouldRetry = false;
	/**
	 * One params object shared by every video row: full width and the sixteen-nine height derived
	 * from the screen.
	 */
	private LayoutParams itemLayoutParams;
	private ListView listView;
	private int thumbWidth;
	private int thumbHeight;
	/**
	 * Together with lastScrollPos, lets scrollToVisible scroll only once per playing row;
	 * onPlaybackDone and onPauseUi clear it.
	 */
	private boolean scrolled;
	private int lastScrollPos;
	/**
	 * Remembers a pause that checkAutoPause caused by scrolling, so that only such a pause is
	 * resumed when the row comes back.
	 */
	private ScrollState scrollState;
	private int avatarSize;
	/**
	 * Callback of the latest exchange; replaced by each exchangeUrl call and cleared in
	 * notifyDataSetChanged.
	 */
	private VideoHelper.ExchangeCallback exchangeCallback;
	private Resources resources;
	/**
	 * Passed to the not-interested dialog, the error report and the stored-data update after an
	 * exchange.
	 */
	private long sourceId;

	/**
	 * Keeps the collaborators and precomputes sizes. thumbWidth is the screen's short side and
	 * thumbHeight its sixteen-nine height; both are used as the decode size for thumbnails.
	 * avatarSize is 24 dp converted to pixels.
	 */
	public VideoListAdapter(Activity activity, List<VideoData> dataList, ListView listView, FrameLayout container,
			String scene, long tabId, String tabName, String channelId, long sourceId) {
		resources = activity.getResources();

		this.activity = activity;
		this.dataList = dataList;

		this.listView = listView;

		inflater = LayoutInflater.from(activity);

		this.container = container;
		this.scene = scene;
		this.tabId = tabId;
		this.tabName = tabName;
		this.channelId = channelId;
		this.sourceId = sourceId;
		itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, MediaFileUtil.getSixteenNineHeight(this.activity));

		thumbWidth = MediaFileUtil.getScreenShortSide(activity);
		thumbHeight = MediaFileUtil.getSixteenNineHeight(activity);

		// No pause caused by scrolling is pending at start, so position is -1 and attached is
		// false.
		scrollState = new ScrollState(-1, false);

		avatarSize = AppUtils.dipToPx(24.0F, this.activity);
	}

	public int getPlayingPosition() {
		return playingPosition;
	}

	/**
	 * Swaps in a new list. Unless screenType is 2, the inline player is detached first, because
	 * the playing index may not refer to the same row in the new list. notifyDataSetChanged then
	 * rebinds the visible rows.
	 */
	public void updateData(List<VideoData> dataList, int screenType) {
		this.dataList = dataList;
		if (screenType != 2) {
			detachVideo(1);
		}

		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		LogUtil.logInfo(TAG, "notifyDataSetChanged");

		// Clearing pendingAid means a later retryPlay goes through startPlay again rather than
		// waiting for an exchange started against the old data.
		exchangeCallback = null;
		pendingAid = null;

		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * Returns the position itself, not the VideoData; code that needs a row's data reads dataList
	 * directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must stay larger than the highest value getItemViewType returns (2), because ListView keeps
	 * one recycle pool per type and indexes it by that value.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Unknown or null data types fall back to type 0, the video row layout.
	 */
	@Override
	public int getItemViewType(int position) {
		VideoData videoData = dataList.get(position);
		if ("articles".equals(videoData.dataType)) {
			return 0;
		} else if ("topic_cards".equals(videoData.dataType)) {
			return 1;
		} else if ("interest".equals(videoData.dataType)) { // 兴趣
			return 2;
		}
		return 0;
	}

	/**
	 * Dispatches by view type, so a recycled view is only handed back to the builder of its own
	 * kind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.logInfo(TAG, "getView position = " + position);
		switch (getItemViewType(position)) {
		case 0:
			convertView = getVideoView(position, convertView, parent);
			break;
		case 1:
			convertView = getCpView(position, convertView, parent);
			break;
		case 2: // 兴趣
			convertView = getInterestView(position, convertView, parent);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * This adapter is passed to the item as its callback. onAnimationEnd then removes the row.
	 */
	private View getInterestView(int position, View convertView, ViewGroup parent) {
		InterestItem interestItem;
		// The cast at recycle time holds because ListView only passes back views of type 2 here.
		if (convertView == null) {
			interestItem = new InterestItem(parent.getContext());
		} else {
			interestItem = (InterestItem) convertView;
		}
		interestItem.setData(dataList.get(position).interestList, position, this);
		return interestItem;
	}

	/**
	 * Builds a creator card: a header with avatar, name, counts and follow button, plus a grid of
	 * the creator's articles. Listeners and the grid adapter are set on every bind, so a recycled
	 * card never keeps the previous creator's data or click targets.
	 */
	private View getCpView(int position, View convertView, ViewGroup parent) {
		CpViewHolder cpViewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cp_recommend_list_item, null);

			cpViewHolder = new CpViewHolder();
			convertView.setTag(cpViewHolder);

			cpViewHolder.cpLayout = convertView.findViewById(R.id.rlyt_cpr_listitem);
			cpViewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_cpr_listitem_icon);
			cpViewHolder.name = (TextView) convertView.findViewById(R.id.tv_cpr_listitem_name);
			cpViewHolder.videoNum = (TextView) convertView.findViewById(R.id.tv_cpr_listitem_vnum);
			cpViewHolder.followerNum = (TextView) convertView.findViewById(R.id.tv_cpr_listitem_fnum);
			cpViewHolder.followBtn = (Button) convertView.findViewById(R.id.btn_cpr_listitem_follow);
			cpViewHolder.gridView = (GridView) convertView.findViewById(R.id.gv_cpr_listitem);
		} else {
			cpViewHolder = (CpViewHolder) convertView.getTag();
		}

		TopicCards topicCards = dataList.get(position).topicCards;
		final CPInfos cpInfos = topicCards.cpInfos;

		cpViewHolder.name.setText(cpInfos.name);
		// A count of zero or less hides the label instead of showing 0; the same rule applies to
		// the follower count below.
		if (cpInfos.videoNum > 0) {
			cpViewHolder.videoNum.setText(FormatUtils.formatCount(cpInfos.videoNum) + " "
					+ resources.getString(R.string.follow_videos));
			cpViewHolder.videoNum.setVisibility(View.VISIBLE);
		} else {
			cpViewHolder.videoNum.setVisibility(View.GONE);
		}
		if (cpInfos.followerNum > 0) {
			cpViewHolder.followerNum.setText(FormatUtils.formatCount(cpInfos.followerNum) + " "
					+ resources.getString(R.string.follow_followers));
			cpViewHolder.followerNum.setVisibility(View.VISIBLE);
		} else {
			cpViewHolder.followerNum.setVisibility(View.GONE);
		}

		ImageLoaderHelper.getInstance().displayImage(cpInfos.headUrl, cpViewHolder.icon,
				ImageLoaderHelper.createCircleOptions(R.drawable.ic_launcher));
		cpViewHolder.cpLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Navigator.openCpDetailWithInfo(activity, cpInfos, PageTypes.Page.cp_card.toString() + "_" + scene);
			}
		});
		// A followed creator shows the followed background with no text; otherwise the follow
		// label is shown. toggleFollow receives the tapped button so it can switch its look after
		// the tap.
		if (cpInfos.isSubscribe()) {
			cpViewHolder.followBtn.setBackgroundResource(R.drawable.btn_followed_selector);
			cpViewHolder.followBtn.setText("");
		} else {
			cpViewHolder.followBtn.setBackgroundResource(R.drawable.btn_follow_selector);
			cpViewHolder.followBtn.setText(R.string.follow);
		}
		
		cpViewHolder.followBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FollowRepository.toggleFollow(cpInfos, (Button) v, PageTypes.Page.cp_card.toString() + "_" + scene);
			}
		});

		final List<Article> items = topicCards.items;

		// A null or empty item list clears the adapter, so a recycled grid does not keep the
		// previous card's articles.
		if (items != null && !items.isEmpty()) {
			CPRecommendAdapter feedAdapter = new CPRecommendAdapter(activity, items);
			cpViewHolder.gridView.setAdapter(feedAdapter);
			cpViewHolder.gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A grid tap builds a fresh VideoData with dataType "articles" and the
					// article's id, so the click log and the detail page treat it like a feed
					// video row.
					VideoData videoData = new VideoData();
					videoData.article = items.get(position);
					videoData.dataType = "articles";
					videoData.articleId = items.get(position).id;
					// 上报日志
					CoreManager.getCore(LogReporter.class).onClick(videoData);
					Navigator.openVideoDetailWithRefer(activity, videoData, PageTypes.Page.cp_card.toString() + "_"
							+ scene, "no");
				}
			});
		} else {
			cpViewHolder.gridView.setAdapter(null);
		}

		return convertView;
	}

	/**
	 * Binds a video row. Because views are recycled, every inner view gets its string tag and
	 * keyed tags rebuilt for this position. Later findViewWithTag calls therefore reach the view
	 * now showing this row, and click handlers read the row's position and VideoInfo back from the
	 * view itself.
	 */
	private View getVideoView(int position, View convertView, ViewGroup parent) {
		VideoViewHolder videoViewHolder = null;
		if (convertView == null) {
			videoViewHolder = new VideoViewHolder();
			convertView = inflater.inflate(R.layout.video_list_item, null);
			convertView.setTag(videoViewHolder);

			videoViewHolder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.video_main);
			videoViewHolder.shade = convertView.findViewById(R.id.video_shade);
			videoViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.video_img);
			videoViewHolder.title = (TextView) convertView.findViewById(R.id.video_title);
			videoViewHolder.duration = (TextView) convertView.findViewById(R.id.video_time);
			videoViewHolder.videoLayout = (FrameLayout) convertView.findViewById(R.id.video_layout);
			videoViewHolder.playBtn = (PlayBtnView) convertView.findViewById(R.id.video_play);
			videoViewHolder.loading = (LoadingLottieAnimView) convertView.findViewById(R.id.video_loading);
			videoViewHolder.authorIcon = (ImageView) convertView.findViewById(R.id.author_icon);
			videoViewHolder.author = (TextView) convertView.findViewById(R.id.video_author);
			videoViewHolder.views = (TextView) convertView.findViewById(R.id.video_views);
			videoViewHolder.like = (AnimLikeView) convertView.findViewById(R.id.video_like);
			videoViewHolder.share = (ImageView) convertView.findViewById(R.id.video_share);
			videoViewHolder.more = (ImageView) convertView.findViewById(R.id.video_more);
			videoViewHolder.completeLayout = (LinearLayout) convertView.findViewById(R.id.video_complete_layout);
			videoViewHolder.replay = (ImageView) convertView.findViewById(R.id.video_replay);
			videoViewHolder.completeShare = (ImageView) convertView.findViewById(R.id.video_complete_share);
			videoViewHolder.unwifi = (TrafficReminderView) convertView.findViewById(R.id.video_unwifi);
			videoViewHolder.errLayout = (PlayErrorLayout) convertView.findViewById(R.id.video_err_layout);
			videoViewHolder.board = convertView.findViewById(R.id.video_board);
		} else {
			videoViewHolder = (VideoViewHolder) convertView.getTag();
		}

		VideoData videoData = dataList.get(position);
		Article article = videoData.article;
		VideoInfo videoInfo = VideoHelper.toVideoInfo(article);

		videoViewHolder.mainLayout.setLayoutParams(itemLayoutParams);
		videoViewHolder.mainLayout.setTag(getMainTag(position));

		// Only rows other than the playing one are reset to the idle look: no player, cover and
		// texts shown, and loading, completion, traffic and error overlays hidden. The playing row
		// keeps whatever the player callbacks last set.
		if (playingPosition != position) {
			videoViewHolder.videoLayout.removeAllViews();
			videoViewHolder.videoLayout.setVisibility(View.INVISIBLE);

			videoViewHolder.shade.setVisibility(View.VISIBLE);
			videoViewHolder.thumbnail.setVisibility(View.VISIBLE);
			videoViewHolder.playBtn.setVisibility(View.VISIBLE);
			videoViewHolder.title.setVisibility(View.VISIBLE);
			videoViewHolder.duration.setVisibility(View.VISIBLE);
			videoViewHolder.views.setVisibility(View.VISIBLE);

			videoViewHolder.loading.setVisibility(View.INVISIBLE);
			videoViewHolder.completeLayout.setVisibility(View.INVISIBLE);
			videoViewHolder.unwifi.setVisibility(View.INVISIBLE);
			videoViewHolder.errLayout.setVisibility(View.INVISIBLE);
		}

		videoViewHolder.shade.setTag(getCoverTag(position));

		videoViewHolder.videoLayout.setTag(getLayoutTag(position));

		videoViewHolder.title.setTag(getTitleTag(position));

		videoViewHolder.playBtn.setTag(getPlayBtnTag(position));
		videoViewHolder.playBtn.setTag(R.id.video_adapter_item_data_key, videoInfo);
		// Status 0 marks the control as tappable. markPlaying sets it to 1 so repeated taps are
		// ignored, until detachVideo or onPlaybackDone sets it back to 0.
		videoViewHolder.playBtn.setTag(R.id.video_adapter_item_btn_status_key, 0);

		videoViewHolder.thumbnail.setTag(getImageTag(position));
		videoViewHolder.thumbnail.setTag(R.id.video_adapter_item_data_key, videoInfo);
		videoViewHolder.thumbnail.setTag(R.id.video_adapter_item_btn_status_key, 0);
		videoViewHolder.thumbnail.setTag(R.id.video_adapter_item_position_key, position);

		videoViewHolder.duration.setTag(getTimeTag(position));
		videoViewHolder.loading.setTag(getLoadingTag(position));

		videoViewHolder.completeLayout.setTag(getCompleteTag(position));
		videoViewHolder.replay.setTag(getReplayTag(position));
		videoViewHolder.replay.setTag(R.id.video_adapter_item_data_key, videoInfo);

		videoViewHolder.unwifi.setTag(getUnwifiTag(position));
		videoViewHolder.errLayout.setTag(getErrTag(position));

		// The traffic and error overlays carry the position and data on their own buttons; onClick
		// reads them when confirm, cancel or retry is tapped.
		videoViewHolder.unwifi.setCancelTag(R.id.video_adapter_item_position_key, position);
		videoViewHolder.unwifi.setConfirmTag(R.id.video_adapter_item_position_key, position);
		videoViewHolder.unwifi.setConfirmTag(R.id.video_adapter_item_data_key, videoInfo);

		videoViewHolder.errLayout.setCancelTag(R.id.video_adapter_item_position_key, position);
		videoViewHolder.errLayout.setRetryTag(R.id.video_adapter_item_position_key, position);
		videoViewHolder.errLayout.setRetryTag(R.id.video_adapter_item_data_key, videoInfo);

		videoViewHolder.shade.setTag(R.id.video_adapter_item_position_key, position);
		videoViewHolder.playBtn.setTag(R.id.video_adapter_item_position_key, position);

		videoViewHolder.authorIcon.setTag(R.id.video_adapter_item_position_key, position);
		if (article != null) {
			videoViewHolder.authorIcon.setTag(R.id.video_adapter_item_data_key, article.cpInfos);
		}
		videoViewHolder.author.setTag(R.id.video_adapter_item_position_key, position);
		if (article != null) {
			videoViewHolder.author.setTag(R.id.video_adapter_item_data_key, article.cpInfos);
		}
		videoViewHolder.views.setTag(getViewsTag(position));
		videoViewHolder.views.setTag(R.id.video_adapter_item_position_key, position);

		videoViewHolder.board.setTag(R.id.video_adapter_item_position_key, position);
		videoViewHolder.like.setTag(R.id.video_adapter_item_position_key, position);
		videoViewHolder.like.setTag(R.id.video_adapter_item_data_key, videoInfo);
		videoViewHolder.like.setTag(getLikeTag(position));

		videoViewHolder.share.setTag(R.id.video_adapter_item_position_key, position);
		videoViewHolder.share.setTag(R.id.video_adapter_item_data_key, videoInfo);
		videoViewHolder.more.setTag(R.id.video_adapter_item_position_key, position);

		videoViewHolder.completeShare.setTag(R.id.video_adapter_item_position_key, position);
		videoViewHolder.completeShare.setTag(R.id.video_adapter_item_data_key, videoInfo);

		videoViewHolder.title.setText(videoInfo.title);

		String videoDuration = DurationFormatter.format(videoInfo.duration);
		videoViewHolder.duration.setText(videoDuration);

		videoViewHolder.views.setText(FormatUtils.formatCount(videoInfo.videoWatchCount));

		videoViewHolder.author.setText(videoInfo.cpName);

		// Image loading errors are caught and printed so one bad row does not stop the rest of the
		// binding.
		try {
			ImageLoaderHelper.getInstance().displayThumbnail(videoInfo.headUrl, videoViewHolder.authorIcon,
					ImageLoaderHelper.createCircleOptions(R.drawable.image_default_list_avatar), avatarSize,
					avatarSize);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			// A null thumbnail becomes an empty string so that hashCode below can always be
			// called.
			if (videoInfo.thumbnail == null) {
				videoInfo.thumbnail = "";
			}

			// The hash of the last loaded URL is stored on the view. Rebinding a row with the same
			// URL, for example when scrolling back, skips the reload so the image does not flash;
			// a different URL gives a different stored value and triggers a new load.
			if (videoViewHolder.thumbnail.getTag(R.id.video_adapter_item_image_key) == null
					|| !videoViewHolder.thumbnail.getTag(R.id.video_adapter_item_image_key).equals(videoInfo.thumbnail.hashCode())) {
				ImageLoaderHelper.getInstance().displayThumbnail(videoInfo.thumbnail, videoViewHolder.thumbnail,
						ImageLoaderHelper.createFadeInOptions(R.drawable.image_default_video_large), thumbWidth,
						thumbHeight);
				videoViewHolder.thumbnail.setTag(R.id.video_adapter_item_image_key, videoInfo.thumbnail.hashCode());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		videoViewHolder.playBtn.setArticle(article);

		// The heart is set from the store on each bind, so it follows favorite changes made
		// elsewhere once the row is rebound.
		boolean ret = CoreManager.getCore(VideoStore.class).isFavorite(videoData);
		if (ret) {
			videoViewHolder.like.setLikeState(true);
		} else {
			videoViewHolder.like.setLikeState(false);
		}

		// Every control shares this adapter as its listener; onClick tells them apart by view id.
		videoViewHolder.playBtn.setOnClickListener(this);
		videoViewHolder.thumbnail.setOnClickListener(this);
		videoViewHolder.share.setOnClickListener(this);
		videoViewHolder.views.setOnClickListener(this);
		videoViewHolder.like.setOnClickListener(this);
		videoViewHolder.more.setOnClickListener(this);
		videoViewHolder.replay.setOnClickListener(this);
		videoViewHolder.completeShare.setOnClickListener(this);
		videoViewHolder.authorIcon.setOnClickListener(this);
		videoViewHolder.author.setOnClickListener(this);

		videoViewHolder.unwifi.setCancelListener(this);
		videoViewHolder.unwifi.setComfirmListener(this);
		videoViewHolder.board.setOnClickListener(this);

		videoViewHolder.errLayout.setButtonListeners(this, this);

		return convertView;
	}
	
	/**
	 * Routes every row control by view id. Each branch reads the position and data that
	 * getVideoView stored on the view as keyed tags, so no branch depends on where the view sits
	 * in the list.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.video_play:
		case R.id.video_img:
			// A tap without a usable network shows an error before anything else is checked.
			if (!NetworkUtil.hasActiveNetwork() || !NetworkUtil.isNetworkAvailable(activity)) {
				ToastUtil.showLongMessageRes(activity, R.string.g_network_error);
				return;
			}
			Object statusObj = view.getTag(R.id.video_adapter_item_btn_status_key);
			// A status of 1 means this row has already been started, so the tap is ignored.
			if (statusObj != null && statusObj.equals(1)) {
				return;
			}
			// Off Wi-Fi, the check above has already made both network tests true, so the next two
			// conditions reduce to PlayerManager.enabled: false shows the traffic prompt, true
			// starts playback. For example, with enabled false the first test is !(false ||
			// false), which is true, so showUnwifiTips runs.
			if (NetworkUtil.isWifi()) {
				startPlay(view);
			} else if (!(!NetworkUtil.hasActiveNetwork() && !NetworkUtil.isNetworkAvailable(activity) || PlayerManager.enabled)) {
				showUnwifiTips(view);
			} else if ((NetworkUtil.hasActiveNetwork() || NetworkUtil.isNetworkAvailable(activity)) && PlayerManager.enabled) {
				startPlay(view);
			}
			break;
		case R.id.author_icon:
		case R.id.video_author:
			Object cpObj = view.getTag(R.id.video_adapter_item_data_key);
			if (cpObj != null && (cpObj instanceof CPInfos)) {
				CPInfos cpInfos = (CPInfos) cpObj;
				Navigator.openCpDetailWithInfo(activity, cpInfos, PageTypes.Page.video_card.toString() + "_" + scene);
			}
			break;
		case R.id.video_views:
		case R.id.video_board:
			// Opens the detail page. If this row is the one playing, the player's current position
			// and "yes" are passed so the page can continue from there; otherwise 0 and "no" are
			// passed.
			Object posObj = view.getTag(R.id.video_adapter_item_position_key);
			if (posObj != null && (posObj instanceof Integer)) {
				int pObj = (Integer) posObj;
				if (dataList == null || dataList.isEmpty() || dataList.size() <= pObj) {
					return;
				}
				int progress = 0;
				String playing = "no";
				if (playingPosition == pObj) {
					progress = SingletonPlayerManager.getInstance().getCurrentPosition();
					playing = "yes";
				}
				dataList.get(pObj).articleId = dataList.get(pObj).getItemId();
				Navigator.openVideoDetailAtPos(activity, dataList.get(pObj), progress, PageTypes.Page.video_card.toString() + "_" + scene, playing);
			}
			break;
		case R.id.video_like:
			Object posObj2 = view.getTag(R.id.video_adapter_item_position_key);
			if (posObj2 != null && (posObj2 instanceof Integer)) {
				int pObj2 = (Integer) posObj2;
				if (dataList != null && !dataList.isEmpty() && dataList.size() > pObj2) {
					// Toggles the favorite. An add that the store rejects shows an error toast and
					// leaves the heart unchanged, while a removal always animates the heart off.
					// Both paths log the new state with the tab and play id.
					dataList.get(pObj2).articleId = dataList.get(pObj2).article.id;
					Object videoObj = view.getTag(R.id.video_adapter_item_data_key);
					VideoInfo videoInfo = null;
					if (videoObj != null && videoObj instanceof VideoInfo) {
						videoInfo = (VideoInfo) videoObj;
					}
					AnimLikeView ll2 = (AnimLikeView) view;
					if (!CoreManager.getCore(VideoStore.class).isFavorite(dataList.get(pObj2))) {
						Analytics.getInstance().log("like", "scene",
								scene, "state", "like", "tab_id"
								,tabId,"tab_name",tabName,"video_id",(videoInfo != null) ? videoInfo.playId : "");
						if (CoreManager.getCore(VideoStore.class).addFavoriteVideoData(dataList.get(pObj2))) {
							ll2.setLikeStateAnimated(true);
							ToastUtil.showLongMessageRes(activity, R.string.video_add_me_favorite);
						} else {
							ToastUtil.showLongMessageRes(activity, R.string.g_opt_error);
						}
					} else {
						Analytics.getInstance().log("like", "scene", scene, "state", "dislike","tab_id"
								,tabId,"tab_name",tabName, "video_id", (videoInfo != null) ? videoInfo.playId : "");
						CoreManager.getCore(VideoStore.class).removeFavorite(dataList.get(pObj2));
						ll2.setLikeStateAnimated(false);
					}
				}
			}
			break;
		case R.id.video_more:
			Object posObj3 = view.getTag(R.id.video_adapter_item_position_key);
			if ((posObj3 != null) && (posObj3 instanceof Integer)) {
				final int pObj3 = (Integer) posObj3;
				if (dataList == null || dataList.isEmpty() || dataList.size() <= pObj3) {
					return;
				}
				DialogManager dialogManager = new DialogManager(activity);
				// The row is removed only when the dialog reports a submit, not when it is
				// dismissed.
				dialogManager.showNotInterestedDialog(sourceId, dataList.get(pObj3), new MoreActionsDialog.OnSubmitListener() {

					@Override
					public void onSubmitted() {
						dataList.remove(pObj3);
						
						// Removing a row at or before the playing one shifts the playing index.
						// For example, with row 5 playing, removing row 3 moves it to 4, so the
						// position tags would point at the wrong row; the player is therefore
						// detached.
						if (playingPosition != -1 && playingPosition >= pObj3) {
							detachVideo(1);
						}

						notifyDataSetChanged();
					}
				});
			}
			break;
		case R.id.video_replay:
			rePlay(view);
			break;
		case R.id.video_share:
		case R.id.video_complete_share:
			// The share dialog needs both the VideoInfo and the row's VideoData, so both keyed
			// tags are read from the tapped view.
			Object videoObj = view.getTag(R.id.video_adapter_item_data_key);
			if (videoObj != null && (videoObj instanceof VideoInfo)) {
				VideoInfo videoInfo = (VideoInfo) videoObj;

				Object posObj4 = view.getTag(R.id.video_adapter_item_position_key);
				if (posObj4 != null && (posObj4 instanceof Integer)) {
					int pObj4 = (Integer) posObj4;

					VideoData videoData = dataList.get(pObj4);
					ShareDialog dialog = new ShareDialog(activity, ShareDialog.ShareType.video, scene, videoInfo.aid,
							videoInfo.title, String.valueOf(tabId), tabName, videoData);
					dialog.show();

				}
			}
			break;
		case R.id.video_unwifi_play:
			// PlayerManager.enabled is static, so after one confirm every later tap
			// on a cellular network plays directly. Cancel sets it back.
			PlayerManager.enabled = true;
			// The confirm button carries the row position and VideoInfo set in getVideoView, which
			// startPlay reads from it.
			startPlay(view);

			Analytics.getInstance().log("cellular_tips", "action",
					"play", "type", "play", "scene", scene);
			break;
		case R.id.video_unwifi_cancel:
			// Cancel returns the row to its idle look: the prompt is hidden, and the title and
			// play button are shown again.
			PlayerManager.enabled = false;
			Object posObj5 = view.getTag(R.id.video_adapter_item_position_key);
			if (posObj5 != null && (posObj5 instanceof Integer)) {
				if (listView != null) {
					// 隐藏非 WiFi 提示
					View unWifiView1 = listView.findViewWithTag(getUnwifiTag((Integer) posObj5));
					if (unWifiView1 != null && (unWifiView1 instanceof LinearLayout)) {
						((LinearLayout) unWifiView1).setVisibility(View.INVISIBLE);
					}

					// 显示视频标题
					View t = listView.findViewWithTag(getTitleTag((Integer) posObj5));
					if (t != null && (t instanceof TextView)) {
						((TextView) t).setVisibility(View.VISIBLE);
					}

					// 显示播放按钮
					View playBtn = listView.findViewWithTag(getPlayBtnTag((Integer) posObj5));
					if (playBtn != null) {
						playBtn.setVisibility(View.VISIBLE);
					}
				}
			}
			Analytics.getInstance().log("cellular_tips", "action",
					"cancel", "type", "play", "scene", scene);
			break;
		case R.id.video_err_retry:
			// The retry button carries the row position and VideoInfo, set through setRetryTag in
			// getVideoView.
			retryPlay(view);

			Analytics.getInstance().log("video_err_tips", "action",
					"play", "type", "play", "scene", scene);
			break;
		case R.id.video_err_cancel:
			// Mirrors the traffic cancel branch for the error overlay but leaves
			// PlayerManager.enabled alone.
			Object posObj6 = view.getTag(R.id.video_adapter_item_position_key);
			if (posObj6 != null && (posObj6 instanceof Integer)) {
				if (listView != null) {
					// 隐藏出错提示
					View errLayout = listView.findViewWithTag(getErrTag((Integer) posObj6));
					if (errLayout != null && (errLayout instanceof LinearLayout)) {
						((LinearLayout) errLayout).setVisibility(View.INVISIBLE);
					}

					// 显示视频标题
					View t6 = listView.findViewWithTag(getTitleTag((Integer) posObj6));
					if (t6 != null && (t6 instanceof TextView)) {
						((TextView) t6).setVisibility(View.VISIBLE);
					}

					// 显示播放按钮
					View playBtn = listView.findViewWithTag(getPlayBtnTag((Integer) posObj6));
					if (playBtn != null) {
						playBtn.setVisibility(View.VISIBLE);
					}
				}
			}

			Analytics.getInstance().log("video_err_tips", "action",
					"cancel", "type", "play", "scene", scene);
			break;
		default:
			break;
		}
	}

	/**
	 * Called by an interest row when its closing animation ends. The type check covers a list that
	 * changed meanwhile, so a stale index never removes a video row. The same shift rule as for a
	 * not-interested removal detaches the player.
	 */
	@Override
	public void onAnimationEnd(int position) {
		if (position >= 0 && position < dataList.size()
				&& "interest".equals(dataList.get(position).dataType)) {
			dataList.remove(position);
			if (playingPosition != -1 && playingPosition >= position) {
				detachVideo(1);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Shows the cellular prompt on the tapped row and hides it on every other visible row, so only
	 * one prompt is shown at a time.
	 */
	private void showUnwifiTips(View view) {
		Object posObj3 = view.getTag(R.id.video_adapter_item_position_key);
		if (posObj3 != null && (posObj3 instanceof Integer)) {
			
			if (listView != null) {
				// 显示非 WiFi 提示
				View unwifiView = listView.findViewWithTag(getUnwifiTag((Integer) posObj3));
				if (unwifiView != null && (unwifiView instanceof LinearLayout)) {
					((LinearLayout) unwifiView).setVisibility(View.VISIBLE);
				}

				// 隐藏视频标题
				View title = listView.findViewWithTag(getTitleTag((Integer) posObj3));
				if (title != null && (title instanceof TextView)) {
					((TextView) title).setVisibility(View.INVISIBLE);
				}

				// 隐藏播放按钮
				View playBtn = listView.findViewWithTag(getPlayBtnTag((Integer) posObj3));
				if (playBtn != null) {
					playBtn.setVisibility(View.INVISIBLE);
				}

				// Each visible child's prompt is compared by reference with the one just shown, so
				// the tapped row is skipped. Other rows get GONE and get their title and play
				// button back.
				int count = listView.getChildCount();
				for (int i = 0; i < count; i++) {
					View childView = listView.getChildAt(i);
					if (childView != null) {
						// 隐藏其他视频 item 中的非 WiFi 提示
						View originUnwifiView = childView.findViewById(R.id.video_unwifi);
						if (originUnwifiView != null && originUnwifiView != unwifiView) {
							originUnwifiView.setVisibility(View.GONE);

							// 显示视频标题
							View title1 = childView.findViewById(R.id.video_title);
							if (title1 != null) {
								title1.setVisibility(View.VISIBLE);
							}

							// 显示播放按钮
							View playBtn1 = childView.findViewById(R.id.video_play);
							if (playBtn1 != null) {
								playBtn1.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
		
		Analytics.getInstance().log("cellular_tips", "action",
				"show", "type", "play", "scene", scene);
	}

	/**
	 * Claims the row as the playing one before any player exists, and stamps scene and tab onto
	 * the VideoInfo for the player's stats. The row shows the loading animation while the cover
	 * stays visible; attachVideoView hides the cover once the player reports it is prepared or
	 * started.
	 */
	private void markPlaying(int position, VideoInfo videoInfo) {
		playingPosition = position;
		currentInfo = videoInfo;
		currentInfo.scene = scene;
		currentInfo.tabId = tabId;
		currentInfo.tabName = tabName;
		playing = true;

		// 显示加载动画
		View loadingView = listView.findViewWithTag(getLoadingTag(position));
		if (loadingView != null && (loadingView instanceof LoadingLottieAnimView)) {
			LoadingLottieAnimView loadingLottieAnimView = (LoadingLottieAnimView) loadingView;
			loadingLottieAnimView.showLoading();
			loadingLottieAnimView.setVisibility(View.VISIBLE);
		}

		// 隐藏播放按钮
		View playButton = listView.findViewWithTag(getPlayBtnTag(position));
		if (playButton != null) {
			playButton.setVisibility(View.INVISIBLE);
			playButton.setTag(R.id.video_adapter_item_btn_status_key, 1);
		}

		// 隐藏播放完成界面
		View completeLayout = listView.findViewWithTag(getCompleteTag(position));
		if (completeLayout != null && (completeLayout instanceof LinearLayout)) {
			((LinearLayout) completeLayout).setVisibility(View.INVISIBLE);
		}

		// 显示封面
		View thumbnail = listView.findViewWithTag(getImageTag(playingPosition));
		if (thumbnail != null && (thumbnail instanceof ImageView)) {
			((ImageView) thumbnail).setVisibility(View.VISIBLE);
			((ImageView) thumbnail).setTag(R.id.video_adapter_item_btn_status_key, 1);
		}

		View cover = listView.findViewWithTag(getCoverTag(playingPosition));
		if (cover != null) {
			cover.setVisibility(View.VISIBLE);
		}

		// 隐藏非 WiFi 提示
		View unwifiView = listView.findViewWithTag(getUnwifiTag(position));
		if (unwifiView != null && (unwifiView instanceof LinearLayout)) {
			((LinearLayout) unwifiView).setVisibility(View.INVISIBLE);
		}

		// 隐藏出错提示
		View errLayout = listView.findViewWithTag(getErrTag(position));
		if (errLayout != null && (errLayout instanceof LinearLayout)) {
			((LinearLayout) errLayout).setVisibility(View.INVISIBLE);
		}

		// 显示视频标题
		View title = listView.findViewWithTag(getTitleTag(playingPosition));
		if (title != null && (title instanceof TextView)) {
			((TextView) title).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts playback for the row whose position is tagged on the tapped view. detachVideo runs
	 * first, so any earlier row gets its idle look back and playingPosition is free before
	 * markPlaying claims the new row.
	 */
	private void startPlay(View view) {
		LogUtil.logInfo(TAG, "startPlay");
		detachVideo(1);
		if (!NetworkUtil.hasActiveNetwork() || !NetworkUtil.isNetworkAvailable(activity)) {
			ToastUtil.showLongMessageRes(activity, R.string.g_network_error);
			return;
		}
		Object posObj3 = view.getTag(R.id.video_adapter_item_position_key);
		if (posObj3 == null || !(posObj3 instanceof Integer) || listView == null) {
			ToastUtil.showLongMessageRes(activity, R.string.g_data_error);
			return;
		} else {
			final int pos = (Integer) posObj3;
			// A position past the end means the list shrank after the row was bound, so the list
			// is redrawn instead of playing.
			if (pos >= dataList.size()) {
				notifyDataSetChanged();
				return;
			}
			View mainView = listView.findViewWithTag(getMainTag(pos));
			scrollToVisible(mainView);
			VideoData videoData = dataList.get(pos);
			Article article = videoData.article;
			VideoInfo videoInfo = VideoHelper.toVideoInfo(article);
			markPlaying(pos, videoInfo);
			// overtime is in seconds and is scaled to milliseconds. For example, overtime 1,000
			// gives 1,000,000 ms; at a current time of 8,200,000 ms the difference is exactly
			// 7,200,000, so the exchange path runs.
			long overtime = videoInfo.overtime * 1000L;
			// 本地存储的地址超过两小时需要重新换取
			if ("storage".equals(videoInfo.source) && (System.currentTimeMillis() - overtime) >= 7200000L) {
				// If an exchange for the same aid is already in flight, only shouldRetry is set
				// and that exchange's callback will start this row; otherwise a new exchange
				// begins.
				if (pendingAid != null && pendingAid.equals(videoInfo.aid)) {
					shouldRetry = true;
				} else {
					shouldRetry = true;
					exchangeUrl(videoInfo, pos);
				}
			} else {
				playVideoAt(pos, videoInfo);
			}
		}
	}

	/**
	 * Mounts the shared player into this row's frame and starts it. A missing frame, URL, play
	 * type or player view shows a data error and detaches, so the row goes back to idle.
	 */
	private void playVideoAt(int pos, VideoInfo videoInfo) {
		LogUtil.logInfo(TAG, "startPlay pos = " + pos);
		View layoutView = listView.findViewWithTag(getLayoutTag(pos));
		if (layoutView == null || !(layoutView instanceof FrameLayout)) {
			ToastUtil.showLongMessageRes(activity, R.string.g_data_error);
			detachVideo(1);
			return;
		}

		layoutView.setVisibility(View.VISIBLE);

		String url = WebViewFactory.resolvePlayUrl(videoInfo);

		String playType = videoInfo.playType;
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(playType)) {
			ToastUtil.showLongMessageRes(activity, R.string.g_data_error);
			detachVideo(1);
			return;
		}

		LogUtil.logInfo(TAG, "startPlay playType = " + playType + " url = " + url);

		// 初始化
		SingletonPlayerManager.getInstance().restoreDefaultView();
		SingletonPlayerManager.getInstance().createPlayer(activity, playType);
		SingletonPlayerManager.getInstance().setManagerCallback(this);
		SingletonPlayerManager.getInstance().setTitle(videoInfo.title);
		SingletonPlayerManager.getInstance().setFullScreenView(container);
		SingletonPlayerManager.getInstance().setAutoPlay(false);

		View playerView = SingletonPlayerManager.getInstance().getVideoView();
		if (playerView == null) {
			ToastUtil.showLongMessageRes(activity, R.string.g_data_error);
			detachVideo(1);
			return;
		}

		// The player view may still sit in another row's frame or in the fullscreen container.
		// Android allows a view only one parent, so it is removed from the old one before addView.
		final ViewGroup parent = (ViewGroup) playerView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}

		final FrameLayout fl = (FrameLayout) layoutView;
		fl.removeAllViews();

		final FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp0.gravity = Gravity.CENTER;
		fl.addView(playerView, lp0);

		fl.setVisibility(View.VISIBLE);

		// Stats start before usePlayer and play, and play begins at position 0.
		SingletonPlayerManager.getInstance().startStats(scene, tabId, tabName, channelId);
		SingletonPlayerManager.getInstance().usePlayer(videoInfo.playId, videoInfo.aid);
		SingletonPlayerManager.getInstance().play(url, 0);

		// History and the click log are recorded after play is requested; the bounds check covers
		// a list that changed meanwhile.
		if (dataList == null || dataList.isEmpty() || dataList.size() <= pos) {
			return;
		}
		dataList.get(pos).articleId = dataList.get(pos).article.id;
		CoreManager.getCore(VideoStore.class).addHistoryVideoData(dataList.get(pos));
	
		CoreManager.getCore(LogReporter.class).onClick(dataList.get(pos));
	}

	/**
	 * Replays the finished video in the same row. Without a player view it falls back to a full
	 * startPlay. Otherwise it re-mounts the existing view only if it is not already the frame's
	 * first child, restores the playing overlays, and seeks to 0 before replay and start.
	 */
	private void rePlay(View view) {
		if (listView == null || playingPosition == -1) {
			return;
		}
		LogUtil.logInfo(TAG, "rePlay");

		View playerView = SingletonPlayerManager.getInstance().getVideoView();
		if (playerView == null) {
			startPlay(view);
			return;
		}
		View mainView = listView.findViewWithTag(getMainTag(playingPosition));
		scrollToVisible(mainView);

		if (currentInfo != null) {
			Analytics.getInstance().log("video_replay",
					"scene", scene, "video_id", currentInfo.playId);
		}
		View layoutView = listView.findViewWithTag(getLayoutTag(playingPosition));
		if (layoutView != null && (layoutView instanceof FrameLayout)) {
			FrameLayout frameLayout = (FrameLayout) layoutView;
			frameLayout.setVisibility(View.VISIBLE);

			if (!playerView.equals(frameLayout.getChildAt(0))) {
				frameLayout.removeAllViews();

				final ViewGroup parent = (ViewGroup) playerView.getParent();
				if (parent != null) {
					parent.removeAllViews();
				}

				final FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				lp0.gravity = Gravity.CENTER;
				frameLayout.addView(playerView, lp0);
			}
		}

		// 隐藏加载动画
		View loadingView = listView.findViewWithTag(getLoadingTag(playingPosition));
		if (loadingView != null && (loadingView instanceof LoadingLottieAnimView)) {
			LoadingLottieAnimView loadingLottieAnimView = (LoadingLottieAnimView) loadingView;
			loadingLottieAnimView.setVisibility(View.INVISIBLE);
		}

		// 隐藏播放按钮
		View playButton = listView.findViewWithTag(getPlayBtnTag(playingPosition));
		if (playButton != null) {
			playButton.setVisibility(View.INVISIBLE);
			playButton.setTag(R.id.video_adapter_item_btn_status_key, 1);
		}

		// 隐藏播放完成界面
		View completeLayout = listView.findViewWithTag(getCompleteTag(playingPosition));
		if (completeLayout != null && (completeLayout instanceof LinearLayout)) {
			((LinearLayout) completeLayout).setVisibility(View.INVISIBLE);
		}

		// 隐藏阴影
		View shade = listView.findViewWithTag(getCoverTag(playingPosition));
		if (shade != null) {
			shade.setVisibility(View.INVISIBLE);
		}

		// 封面
		View thumbnail = listView.findViewWithTag(getImageTag(playingPosition));
		if (thumbnail != null && (thumbnail instanceof ImageView)) {
			// Only for player type 100 is the cover hidden here; for other types it stays visible
			// under the player.
			if (SingletonPlayerManager.getInstance().getPlayerType() == 100) {
				((ImageView) thumbnail).setVisibility(View.INVISIBLE);
			} else {
				((ImageView) thumbnail).setVisibility(View.VISIBLE);
			}
			((ImageView) thumbnail).setTag(R.id.video_adapter_item_btn_status_key, 1);
		}

		// 隐藏播放时间
		View timeView = listView.findViewWithTag(getTimeTag(playingPosition));
		if (timeView != null && (timeView instanceof TextView)) {
			timeView.setVisibility(View.INVISIBLE);
		}

		// 隐藏观看次数
		View viewsView = listView.findViewWithTag(getViewsTag(playingPosition));
		if (viewsView != null && (viewsView instanceof TextView)) {
			viewsView.setVisibility(View.INVISIBLE);
		}

		SingletonPlayerManager.getInstance().seekTo(0);
		SingletonPlayerManager.getInstance().replay(scene, tabId, tabName, channelId);
		SingletonPlayerManager.getInstance().start();
	}

	/**
	 * Common stop path. The player is told the end type, then paused and released on every call,
	 * while the row's overlays are restored only when a row is actually playing. The state reset
	 * at the end always runs, so the method may be called when nothing is playing.
	 */
	public void detachVideo(int screenType) {
		LogUtil.logInfo(TAG, "detachVideoView");
		
		SingletonPlayerManager.getInstance().setVideoEnd(screenType);
		SingletonPlayerManager.getInstance().pause();
		SingletonPlayerManager.getInstance().release();

		if (listView != null && playingPosition != -1 && playing) {
			int pos = playingPosition;

			View layoutView = listView.findViewWithTag(getLayoutTag(playingPosition));
			if (layoutView != null && (layoutView instanceof FrameLayout)) {
				FrameLayout frameLayout = (FrameLayout) layoutView;
				frameLayout.removeAllViews();
				frameLayout.setVisibility(View.INVISIBLE);
			}

			// 显示播放按钮
			View playButton = listView.findViewWithTag(getPlayBtnTag(playingPosition));
			if (playButton != null) {
				playButton.setTag(R.id.video_adapter_item_btn_status_key, 0);
				playButton.setVisibility(View.VISIBLE);
			}

			// 隐藏加载动画
			View loadingView = listView.findViewWithTag(getLoadingTag(playingPosition));
			if (loadingView != null && (loadingView instanceof LoadingLottieAnimView)) {
				LoadingLottieAnimView loadingLottieAnimView = (LoadingLottieAnimView) loadingView;
				loadingLottieAnimView.setVisibility(View.INVISIBLE);
			}

			// 显示阴影
			View shade = listView.findViewWithTag(getCoverTag(playingPosition));
			if (shade != null) {
				shade.setVisibility(View.VISIBLE);
			}

			// 隐藏播放完成界面
			View completeLayout = listView.findViewWithTag(getCompleteTag(pos));
			if (completeLayout != null && (completeLayout instanceof LinearLayout)) {
				((LinearLayout) completeLayout).setVisibility(View.INVISIBLE);
			}

			// 显示封面
			View thumbnail = listView.findViewWithTag(getImageTag(playingPosition));
			if (thumbnail != null && (thumbnail instanceof ImageView)) {
				((ImageView) thumbnail).setVisibility(View.VISIBLE);
				((ImageView) thumbnail).setTag(R.id.video_adapter_item_btn_status_key, 0);
			}

			// 显示播放时间
			View timeView = listView.findViewWithTag(getTimeTag(playingPosition));
			if (timeView != null && (timeView instanceof TextView)) {
				timeView.setVisibility(View.VISIBLE);
			}

			// 显示观看次数
			View viewsView = listView.findViewWithTag(getViewsTag(playingPosition));
			if (viewsView != null && (viewsView instanceof TextView)) {
				viewsView.setVisibility(View.VISIBLE);
			}

			// 隐藏非 WiFi 提示
			View unwifiView = listView.findViewWithTag(getUnwifiTag(pos));
			if (unwifiView != null && (unwifiView instanceof LinearLayout)) {
				((LinearLayout) unwifiView).setVisibility(View.INVISIBLE);
			}

			// 隐藏出错提示
			View errLayout = listView.findViewWithTag(getErrTag(pos));
			if (errLayout != null && (errLayout instanceof LinearLayout)) {
				((LinearLayout) errLayout).setVisibility(View.INVISIBLE);
			}

			// 显示视频标题
			View title = listView.findViewWithTag(getTitleTag(playingPosition));
			if (title != null && (title instanceof TextView)) {
				((TextView) title).setVisibility(View.VISIBLE);
			}
		}

		playing = false;
		// With playingPosition at -1, the next getView resets every rebound row to idle, and
		// position-guarded callbacks do nothing until markPlaying runs again.
		playingPosition = -1;
		scrollState.position = -1;
		currentInfo = null;
		shouldRetry = false;
	}

	/**
	 * Compares the playing frame's on-screen position with the list's bounds, and only while the
	 * frame holds the player view. With a 600 px frame the limit is 400 px: a frame 450 px above
	 * the list top pauses playback. It resumes only after such a pause, and only once the frame
	 * lies entirely inside the list.
	 */
	public void checkAutoPause() {
		if (playingPosition != -1) {
			View layoutView = listView.findViewWithTag(getLayoutTag(playingPosition));
			if (layoutView != null && (layoutView instanceof FrameLayout)
					&& ((FrameLayout) layoutView).getChildCount() > 0) {
				int listLocationY[] = new int[2];
				listView.getLocationOnScreen(listLocationY);
				int listTop = listLocationY[1];
				int listBottom = listTop + listView.getHeight();

				int layoutLocationY[] = new int[2];
				layoutView.getLocationOnScreen(layoutLocationY);
				int layoutHeight = layoutView.getHeight();

				// 播放区域超过三分之二移出列表时暂停，完全回到列表内时恢复
				if (listTop - layoutLocationY[1] < layoutHeight * 2 / 3
						&& layoutLocationY[1] + layoutHeight - listBottom < layoutHeight * 2 / 3) {
					// A frame that is partly outside but within the limit changes nothing; the
					// resume needs both the recorded scroll pause and full visibility.
					if (scrollState.attached && scrollState.position != -1 && layoutLocationY[1] >= listTop
							&& layoutLocationY[1] + layoutHeight <= listBottom) {
						SingletonPlayerManager.getInstance().start();
						scrollState.attached = false;
						scrollState.position = -1;
					}
				} else {
					// Only a player that is actually playing is paused and recorded, so a pause
					// made by the user is not later undone by scrolling.
					if (SingletonPlayerManager.getInstance().isPlaying()) {
						SingletonPlayerManager.getInstance().pause();
						scrollState.attached = true;
						scrollState.position = playingPosition;
					}
				}
			}
		}
	}

	/**
	 * Switches the playing row from loading to playback: loaded animation and frame shown; shade,
	 * cover, duration, views and title hidden. Clearing scrollState.position first drops any
	 * pending scroll resume.
	 */
	private void attachVideoView() {
		scrollState.position = -1;
		if (listView == null || playingPosition == -1) {
			return;
		}
		LogUtil.logInfo(TAG, "attachVideoView");

		// 隐藏加载动画
		View loadingView = listView.findViewWithTag(getLoadingTag(playingPosition));
		if (loadingView != null && (loadingView instanceof LoadingLottieAnimView)) {
			LoadingLottieAnimView loadingLottieAnimView = (LoadingLottieAnimView) loadingView;
			loadingLottieAnimView.showLoaded();
		}

		// 隐藏阴影
		View shade = listView.findViewWithTag(getCoverTag(playingPosition));
		if (shade != null) {
			shade.setVisibility(View.INVISIBLE);
		}

		// 显示播放器
		View layoutView = listView.findViewWithTag(getLayoutTag(playingPosition));
		if (layoutView != null && (layoutView instanceof FrameLayout)) {
			((FrameLayout) layoutView).setVisibility(View.VISIBLE);
		}

		// 隐藏封面
		View thumbnail = listView.findViewWithTag(getImageTag(playingPosition));
		if (thumbnail != null && (thumbnail instanceof ImageView)) {
			((ImageView) thumbnail).setVisibility(View.INVISIBLE);
		}

		// 隐藏播放时间
		View timeView = listView.findViewWithTag(getTimeTag(playingPosition));
		if (timeView != null && (timeView instanceof TextView)) {
			timeView.setVisibility(View.INVISIBLE);
		}

		// 隐藏观看次数
		View viewsView = listView.findViewWithTag(getViewsTag(playingPosition));
		if (viewsView != null && (viewsView instanceof TextView)) {
			viewsView.setVisibility(View.INVISIBLE);
		}

		// 隐藏标题栏
		View title = listView.findViewWithTag(getTitleTag(playingPosition));
		if (title != null && (title instanceof TextView)) {
			((TextView) title).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs when the orientation callback reports type 1. For the player types checked below, the
	 * frame is emptied and hidden so the player view can move elsewhere. In every case the cover
	 * and counters are shown and playing is cleared, while playingPosition is kept for
	 * restorePlayer.
	 */
	private void removePlayer() {
		LogUtil.logInfo(TAG, "removePlayer");
		int state = SingletonPlayerManager.getInstance().getPlayerType();
		// && binds tighter than ||, so this reads as type 100, or type 200 together with core type
		// 2.
		if (state == 100 || state == 200
				&& SingletonPlayerManager.getInstance().getCoreType() == 2) {
			View layoutView = listView.findViewWithTag(getLayoutTag(playingPosition));
			if (layoutView != null && (layoutView instanceof FrameLayout)) {
				FrameLayout frameLayout = (FrameLayout) layoutView;
				frameLayout.setVisibility(View.INVISIBLE);

				/* 将播放器从视图中移除 */
				frameLayout.removeAllViews();
			}
		}

		// 显示封面
		View thumbnail = listView.findViewWithTag(getImageTag(playingPosition));
		if (thumbnail != null && (thumbnail instanceof ImageView)) {
			((ImageView) thumbnail).setVisibility(View.VISIBLE);
		}

		// 显示播放时间
		View timeView = listView.findViewWithTag(getTimeTag(playingPosition));
		if (timeView != null && (timeView instanceof TextView)) {
			timeView.setVisibility(View.VISIBLE);
		}

		// 显示观看次数
		View viewsView = listView.findViewWithTag(getViewsTag(playingPosition));
		if (viewsView != null && (viewsView instanceof TextView)) {
			viewsView.setVisibility(View.VISIBLE);
		}

		playing = false;
	}

	/**
	 * Reverse of removePlayer, for orientation type 0. For the same player types, the player view
	 * is taken from its current parent and re-added to the playing row's frame. This is skipped
	 * when the play state is 5, which this code treats as finished by showing the completion
	 * layout and the cover instead.
	 */
	private void restorePlayer() {
		LogUtil.logInfo(TAG, "restorePlayer");
		View playerView = SingletonPlayerManager.getInstance().getVideoView();
		int state = SingletonPlayerManager.getInstance().getPlayerType();
		int screenType = SingletonPlayerManager.getInstance().getCoreType();
		if ((state == 100 || state == 200
				&& screenType == 2) 
				&& playerView != null) {
			final ViewGroup parent = (ViewGroup) playerView.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
		if (listView == null || playingPosition == -1) {
			return;
		}
		View layoutView = listView.findViewWithTag(getLayoutTag(playingPosition));
		if (layoutView != null && (layoutView instanceof FrameLayout)) {
			FrameLayout frameLayout = (FrameLayout) layoutView;

			/* 与视频播放关联的封面图片 */
			View iv = listView.findViewWithTag(getImageTag(playingPosition));
			ImageView imageView = null;
			if (iv != null && (iv instanceof ImageView)) {
				imageView = (ImageView) iv;
			}

			/* 判断是否已播放完成 */
			if (SingletonPlayerManager.getInstance().getPlayState() == 5) {
				// frameLayout播放位置不显示
				frameLayout.setVisibility(View.INVISIBLE);

				// 显示完成时布局信息
				View layout = listView.findViewWithTag(getCompleteTag(playingPosition));
				if (layout != null && (layout instanceof LinearLayout)) {
					((LinearLayout) layout).setVisibility(View.VISIBLE);
					/* 封面设置为可见 */
					if (imageView != null) {
						imageView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// 否则，显示该位置播放界面
				frameLayout.setVisibility(View.VISIBLE);
				// 封面设置为不可见
				if (imageView != null) {
					imageView.setVisibility(View.INVISIBLE);
				}
			}

			if (state == 100 || state == 200
					&& screenType == 2) {
				FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				lp0.gravity = Gravity.CENTER;
				frameLayout.removeAllViews();
				if (SingletonPlayerManager.getInstance().getPlayState() != 5) {
					frameLayout.addView(playerView, lp0);
				}
			}
		}

		// 隐藏播放按钮
		View playBtn = listView.findViewWithTag(getPlayBtnTag(playingPosition));
		if (playBtn != null) {
			playBtn.setVisibility(View.INVISIBLE);
		}

		// 隐藏阴影
		View cover = listView.findViewWithTag(getCoverTag(playingPosition));
		if (cover != null) {
			cover.setVisibility(View.INVISIBLE);
		}

		// 隐藏播放时间
		View timeView = listView.findViewWithTag(getTimeTag(playingPosition));
		if (timeView != null && (timeView instanceof TextView)) {
			timeView.setVisibility(View.INVISIBLE);
		}

		// 隐藏观看次数
		View viewsView = listView.findViewWithTag(getViewsTag(playingPosition));
		if (viewsView != null && (viewsView instanceof TextView)) {
			viewsView.setVisibility(View.INVISIBLE);
		}

		// 隐藏标题栏
		View title = listView.findViewWithTag(getTitleTag(playingPosition));
		if (title != null && (title instanceof TextView)) {
			((TextView) title).setVisibility(View.INVISIBLE);
		}

		// playing is set again even when the frame was left empty, so a later detachVideo still
		// restores this row's overlays.
		playing = true;
	}

	/**
	 * Type 0 brings the player back into the row, type 1 takes it out; other values are ignored.
	 */
	@Override
	public void onOrientationChanged(int type) {
		LogUtil.logInfo(TAG, "onZoomClickListener screenType = " + type);
		switch (type) {
		case 0:
			restorePlayer();
			break;
		case 1:
			removePlayer();
			break;
		default:
			break;
		}
	}

	@Override
	public void onReset() {
		// A reset from the player is handled like any other stop, with end type 1.
		detachVideo(1);
	}

	/**
	 * Reports code 1002 to the log with a level from PlayerOptions, then detaches with end type 2.
	 * Position and info are copied first because detachVideo clears them.
	 */
	@Override
	public boolean onError(int what, Object extra) {
		LogUtil.logInfo(TAG, "onErrorListener what = " + what);
		
		// 上报播放错误
		if (playingPosition != -1 && dataList != null && what == 1002) {
			VideoData videoData = dataList.get(playingPosition);
			int errorLevel = PlayerOptions.classifyError(activity, what, extra);
			CoreManager.getCore(LogReporter.class).onVideoError(videoData, sourceId, errorLevel);
		}
		
		if (playingPosition != -1 && currentInfo != null) {
			int pos = playingPosition;
			VideoInfo videoInfo = currentInfo;
			detachVideo(2);
			// For player type 100, a play state other than 4 and a "youtube" source, the preloaded
			// copy is dropped and the same row is started again. Any other error shows a toast and
			// the error overlay.
			if (SingletonPlayerManager.getInstance().getPlayerType() == 100
					&& SingletonPlayerManager.getInstance().getPlayState() != 4 && "youtube".equals(videoInfo.source)) {
				PreloadManager.getInstance().removeVideo(videoInfo.playId);
				markPlaying(pos, videoInfo);
				playVideoAt(pos, videoInfo);
			} else {
				ToastUtil.showShortMessageRes(activity, R.string.player_play_error);
				// force false lets handlePlayError start an exchange for a stale storage URL.
				// Because detachVideo has cleared shouldRetry, that exchange only refreshes the
				// stored article; playback resumes through the retry button.
				handlePlayError(videoInfo, pos, false);
			}
		}
		return false;
	}

	/**
	 * Shows the completion layout over the cover and keeps playingPosition, so replay on that
	 * layout still targets this row. The play button stays hidden, but its status returns to 0.
	 */
	@Override
	public void onPlaybackDone() {
		if (listView != null && playingPosition != -1) {
			LogUtil.logInfo(TAG, "OnCompletionListener");
			int pos = playingPosition;
			// 隐藏视频播放界面
			View layoutView = listView.findViewWithTag(getLayoutTag(playingPosition));
			if (layoutView != null && (layoutView instanceof FrameLayout)) {
				FrameLayout frameLayout = (FrameLayout) layoutView;
				frameLayout.setVisibility(View.INVISIBLE);
			}

			// 隐藏播放按钮
			View playButton = listView.findViewWithTag(getPlayBtnTag(playingPosition));
			if (playButton != null) {
				playButton.setTag(R.id.video_adapter_item_btn_status_key, 0);
				playButton.setVisibility(View.INVISIBLE);
			}

			// 隐藏加载动画
			View loadingView = listView.findViewWithTag(getLoadingTag(playingPosition));
			if (loadingView != null && (loadingView instanceof LoadingLottieAnimView)) {
				LoadingLottieAnimView loadingLottieAnimView = (LoadingLottieAnimView) loadingView;
				loadingLottieAnimView.setVisibility(View.INVISIBLE);
			}

			// 显示阴影
			View shade = listView.findViewWithTag(getCoverTag(playingPosition));
			if (shade != null) {
				shade.setVisibility(View.VISIBLE);
			}

			// 显示播放完成界面
			View completeLayout = listView.findViewWithTag(getCompleteTag(pos));
			if (completeLayout != null && (completeLayout instanceof LinearLayout)) {
				((LinearLayout) completeLayout).setVisibility(View.VISIBLE);
			}

			// 显示封面
			View thumbnail = listView.findViewWithTag(getImageTag(playingPosition));
			if (thumbnail != null && (thumbnail instanceof ImageView)) {
				((ImageView) thumbnail).setVisibility(View.VISIBLE);
				((ImageView) thumbnail).setTag(R.id.video_adapter_item_btn_status_key, 0);
			}

			// 显示播放时间
			View timeView = listView.findViewWithTag(getTimeTag(playingPosition));
			if (timeView != null && (timeView instanceof TextView)) {
				timeView.setVisibility(View.VISIBLE);
			}

			// 显示观看次数
			View viewsView = listView.findViewWithTag(getViewsTag(playingPosition));
			if (viewsView != null && (viewsView instanceof TextView)) {
				viewsView.setVisibility(View.VISIBLE);
			}

			// 隐藏出错提示
			View errLayout = listView.findViewWithTag(getErrTag(pos));
			if (errLayout != null && (errLayout instanceof LinearLayout)) {
				((LinearLayout) errLayout).setVisibility(View.INVISIBLE);
			}
		}

		// Clearing scrolled lets the next start or replay scroll its row into view again.
		scrolled = false;
	}

	@Override
	public void onPrepared() {
		LogUtil.logInfo(TAG, "OnPreparedListener");
		// Only player type 100 switches the row on prepare; other types wait for onPlayStarted.
		if (SingletonPlayerManager.getInstance().getPlayerType() == 100) {
			attachVideoView();
		}
	}

	@Override
	public void onPlayStarted() {
		LogUtil.logInfo(TAG, "onPlayListener");
		attachVideoView();
	}

	@Override
	public void onPlayingChanged(int i, boolean b, boolean b1) {

	}

	@Override
	public VideoInfo getVideoInfo() {
		LogUtil.logInfo(TAG, "getOriginalVideo");
		// null whenever nothing is playing, because detachVideo clears currentInfo.
		return currentInfo;
	}

	@Override
	public void onPauseUi() {
		LogUtil.logInfo(TAG, "onVideoPause");
		// While paused, the title is shown over the player; onDestroyUi hides it again.
		if (listView != null && playingPosition != -1) {
			// 显示标题栏
			View title = listView.findViewWithTag(getTitleTag(playingPosition));
			if (title != null && (title instanceof TextView)) {
				((TextView) title).setVisibility(View.VISIBLE);
			}
		}

		scrolled = false;
	}
	
	@Override
	public void onDestroyUi() {
		// Hides the playing row's title and scrolls that row into view, subject to the
		// once-per-row rule in scrollToVisible.
		LogUtil.logInfo(TAG, "onVideoPlay");
		if (listView != null && playingPosition != -1) {
			// 隐藏标题栏
			View title = listView.findViewWithTag(getTitleTag(playingPosition));
			if (title != null && (title instanceof TextView)) {
				((TextView) title).setVisibility(View.INVISIBLE);
			}
		}

		View mainView = listView.findViewWithTag(getMainTag(playingPosition));
		scrollToVisible(mainView);
	}

	@Override
	public void hideLoading() {

	}

	@Override
	public void onBufferingStart() {

	}

	public boolean isPlaying() {
		// Reports the adapter's own flag, not the player's state; it stays true while the error
		// overlay from handlePlayError is shown.
		return playing;
	}

	public VideoLayoutModel getPlayerLayout() {
		// Returns null when nothing plays. Otherwise it returns the playing row's window location
		// and size; the fields keep their defaults when that row is not on screen.
		VideoLayoutModel model = null;
		if (listView != null && playingPosition != -1) {
			model = new VideoLayoutModel();
			int locationArray[] = new int[2];
			View mainView = listView.findViewWithTag(getMainTag(playingPosition));
			if (mainView != null && mainView instanceof RelativeLayout) {
				((RelativeLayout) mainView).getLocationInWindow(locationArray);
				model.location = locationArray;
				model.width = ((RelativeLayout) mainView).getWidth();
				model.height = ((RelativeLayout) mainView).getHeight();
			}
		}

		return model;
	}

	/**
	 * With no exchange pending, a retry is a fresh startPlay, which rebuilds the VideoInfo from
	 * the article, refreshed if an earlier exchange finished. While an exchange is pending, the
	 * row is only marked playing again and shouldRetry is set, so that exchange's callback starts
	 * playback instead of a duplicate request.
	 */
	private void retryPlay(View view) {
		LogUtil.logInfo(TAG, "retryPlay");
		if (TextUtils.isEmpty(pendingAid)) {
			startPlay(view);
		} else {
			Object posObj = view.getTag(R.id.video_adapter_item_position_key);
			if (posObj != null && (posObj instanceof Integer) && listView != null) {
				final int pos = (Integer) posObj;
				markPlaying(pos, currentInfo);
				shouldRetry = true;
			} else {
				ToastUtil.showLongMessageRes(activity, R.string.g_data_error);
			}
		}
	}

	/**
	 * Puts the row into its error state and records it as playing, so the retry and cancel buttons
	 * and detachVideo act on it. force true skips the stale-URL exchange; the exchange callbacks
	 * pass true so a failed exchange does not start another.
	 */
	private void handlePlayError(VideoInfo videoInfo, int pos, boolean force) {
		LogUtil.logInfo(TAG, "playErrHandle aid = " + videoInfo.aid + " pos = " + pos);
		playingPosition = pos;
		currentInfo = videoInfo;
		playing = true;
		showErrLayout(pos);
		if (!force) {
			if ("storage".equals(videoInfo.source)
					&& (System.currentTimeMillis() - (videoInfo.overtime * 1000L)) >= 7200000L) {
				exchangeUrl(videoInfo, pos);
			}
		}
	}

	/**
	 * Starts a URL exchange for a storage video and replaces any earlier callback. When it
	 * succeeds it plays the video only while shouldRetry is still set for this row. detachVideo
	 * clears that flag, so a row the user has left does not start on its own.
	 */
	private void exchangeUrl(final VideoInfo videoInfo, final int pos) {
		LogUtil.logInfo(TAG, "exchangeUrl aid = " + videoInfo.aid + " pos = " + pos);

		exchangeCallback = null;
		pendingAid = null;
		exchangeCallback = new VideoHelper.ExchangeCallback() {

			@Override
			public void onFailure() {
				LogUtil.logInfo(TAG, "onFailure");
				pendingAid = null;
				// Unless this exchange is the one the playing row waits for, the failure is only
				// logged.
				if (isCurrentExchange(videoInfo, pos)) {
					ToastUtil.showLongMessageRes(activity, R.string.g_network_error);
					detachVideo(2);
					handlePlayError(videoInfo, pos, true);
				}
				Analytics.getInstance().log("exchange_url", "type", "err", "aid", videoInfo.aid);
			}

			@Override
			public void onSuccess(final ExchangeUrl exchangeUrl) {
				LogUtil.logInfo(TAG, "onResponse");

				pendingAid = null;
				// A null result is handled like a failure: the same toast, detach and error
				// overlay for the current exchange, and an error log.
				if (exchangeUrl == null) {
					if (isCurrentExchange(videoInfo, pos)) {
						ToastUtil.showLongMessageRes(activity, R.string.g_data_error);
						detachVideo(2);
						handlePlayError(videoInfo, pos, true);
					}
					Analytics.getInstance().log("exchange_url", "type", "err", "aid", videoInfo.aid);
				} else {
					Analytics.getInstance().log("exchange_url", "type", "succ", "aid", videoInfo.aid);
					LogUtil.logInfo(TAG, "videoInfo.url = " + videoInfo.url);
					LogUtil.logInfo(TAG, "exchangeUrl.url = " + exchangeUrl.url);

					// The new URL and expiry go into the VideoInfo and, when the row still holds
					// the same article, into its first video; the row is then saved through the
					// store. A later startPlay therefore builds its VideoInfo from the refreshed
					// article.
					videoInfo.url = exchangeUrl.url;
					videoInfo.overtime = exchangeUrl.overtime;

					if (dataList != null && !dataList.isEmpty() && pos < dataList.size()) {
						VideoData videoData = dataList.get(pos);
						Article article = videoData.article;
						// The id check skips the update when the row at pos now holds another
						// article, for example after a removal shifted the list.
						if (article != null && article.id.equals(videoInfo.aid)) {
							List<Video> videoList = article.newsVideos;
							if (videoList != null && !videoList.isEmpty()) {
								Video video = videoList.get(0);
								video.overtime = exchangeUrl.overtime;
								video.url = exchangeUrl.url;
							}
							VideoHelper.preloadVideo(videoInfo);
							CoreManager.getCore(VideoStore.class).updateVideoDataByChannelId(sourceId, videoData);

							// 播放视频
							if (isCurrentExchange(videoInfo, pos)) {
								playVideoAt(pos, videoInfo);
							}
						}
					}
				}
			}
		};

		// pendingAid is set just before the request is sent and cleared by either callback.
		pendingAid = videoInfo.aid;
		VideoHelper.exchangeUrl(pendingAid, exchangeCallback);
		Analytics.getInstance().log("exchange_url", "type", "start", "aid", videoInfo.aid);
	}

	/**
	 * An earlier exchange's callback still arrives after a newer one replaced it, so only the
	 * exchange for the row now waiting to play may act on shouldRetry.
	 */
	private boolean isCurrentExchange(VideoInfo videoInfo, int pos) {
		// For example, an exchange started for row 2 whose callback arrives after row 5 was
		// started fails the position test; it only logs and updates the stored data.
		return shouldRetry && pos == playingPosition && currentInfo != null
				&& videoInfo.aid.equals(currentInfo.aid);
	}

	/**
	 * Shows the error overlay on one row and hides it on every other visible row, in the same way
	 * showUnwifiTips handles the traffic prompt; the loop compares each child's overlay by
	 * reference.
	 */
	private void showErrLayout(int pos) {
		if (listView != null) {
			// 显示出错提示
			View errLayout = listView.findViewWithTag(getErrTag(pos));
			if (errLayout != null && (errLayout instanceof LinearLayout)) {
				((LinearLayout) errLayout).setVisibility(View.VISIBLE);
			}

			// 隐藏视频标题
			View title = listView.findViewWithTag(getTitleTag(pos));
			if (title != null && (title instanceof TextView)) {
				((TextView) title).setVisibility(View.INVISIBLE);
			}

			// 隐藏播放按钮
			View playBtn = listView.findViewWithTag(getPlayBtnTag(pos));
			if (playBtn != null) {
				playBtn.setVisibility(View.INVISIBLE);
			}

			int count = listView.getChildCount();
			for (int i = 0; i < count; i++) {
				View childView = listView.getChildAt(i);
				if (childView != null) {
					// 隐藏其他视频 item 中的出错提示
					View originErrView = childView.findViewById(R.id.video_err_layout);
					if (originErrView != null && originErrView != errLayout) {
						originErrView.setVisibility(View.GONE);

						// 显示视频标题
						View title1 = childView.findViewById(R.id.video_title);
						if (title1 != null) {
							title1.setVisibility(View.VISIBLE);
						}

						// 显示播放按钮
						View playBtn1 = childView.findViewById(R.id.video_play);
						if (playBtn1 != null) {
							playBtn1.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		Analytics.getInstance().log("video_err_tips", "action",
				"show", "type", "play", "scene", scene);
	}

	/**
	 * Updates the heart of a row that is on screen; a row off screen picks up the store's state
	 * when it is next bound. articleId is only logged.
	 */
	public void onUnfavorite(String articleId, int pos) {
		LogUtil.logInfo(TAG, "onUnFavoriteVideo articleId = " + articleId + " pos = " + pos);
		if (listView != null) {
			View viewll = listView.findViewWithTag(getLikeTag(pos));
			if (viewll != null && (viewll instanceof AnimLikeView)) {
				((AnimLikeView) viewll).setLikeStateAnimated(false);
			}
		}
	}

	public void onFavorite(String articleId, int pos) {
		LogUtil.logInfo(TAG, "onFavoriteVideo articleId = " + articleId + " pos = " + pos);
		if (listView != null) {
			View viewll = listView.findViewWithTag(getLikeTag(pos));
			if (viewll != null && (viewll instanceof AnimLikeView)) {
				((AnimLikeView) viewll).setLikeStateAnimated(true);
			}
		}
	}

	/**
	 * Centers the row in the list when it sticks out at either edge. Example: a list at top 100
	 * with height 1000 ends at 1100, and a row at 1000 with height 400 ends at 1400. Then dis =
	 * (400 - 1000) / 2 = -300 and y = 900, so it scrolls by 600 px over 1200 ms; the row moves to
	 * 400..800, whose center, 600, is the list's center.
	 */
	private void scrollToVisible(View main) {
		if (scrolled && (lastScrollPos == playingPosition)) {
			return;
		}

		// scrolled is set before the null check, so a missing row still counts as the one scroll
		// for this playing position.
		scrolled = true;

		if (main == null || listView == null) {
			return;
		}

		lastScrollPos = playingPosition;

		int listLocationY[] = new int[2];
		listView.getLocationOnScreen(listLocationY);
		int listTop = listLocationY[1];
		int listBottom = listTop + listView.getHeight();

		int mainLocationY[] = new int[2];
		main.getLocationOnScreen(mainLocationY);
		int mainHeight = main.getHeight();

		if (mainLocationY[1] < listTop || (mainLocationY[1] + mainHeight) > listBottom) {
			int listHeight = listBottom - listTop;
			int mainHeight1 = mainHeight;
			int dis = (mainHeight1 - listHeight) / 2;
			int y = mainLocationY[1] - listTop;
			int yy = y + dis;
			listView.smoothScrollBy(yy, Math.abs(2 * yy));
		}
	}

	// 列表项中各视图的 tag，用于 findViewWithTag 查找
	private static String getMainTag(int position) {
		// Each kind has its own prefix, and the position follows "&"; for example position 3 gives
		// "video_main&3". findViewWithTag matches with equals, so a lookup finds only the view now
		// bound to that position and returns null when the row is off screen.
		return "video_main&" + position;
	}

	private static String getCoverTag(int position) {
		return "video_shade&" + position;
	}

	private static String getLayoutTag(int position) {
		return "video_layout&" + position;
	}

	private static String getTitleTag(int position) {
		return "video_title&" + position;
	}

	private static String getPlayBtnTag(int position) {
		return "video_play&" + position;
	}

	private static String getImageTag(int position) {
		return "video_img&" + position;
	}

	private static String getTimeTag(int position) {
		return "video_time&" + position;
	}

	private static String getLoadingTag(int position) {
		return "video_loading&" + position;
	}

	private static String getCompleteTag(int position) {
		return "video_complete_layout&" + position;
	}

	private static String getReplayTag(int position) {
		return "video_replay&" + position;
	}

	private static String getUnwifiTag(int position) {
		return "video_unwifi&" + position;
	}

	private static String getErrTag(int position) {
		return "video_err_layout&" + position;
	}

	private static String getViewsTag(int position) {
		return "video_views&" + position;
	}

	private static String getLikeTag(int position) {
		return "video_like&" + position;
	}

	/**
	 * position is the row that checkAutoPause paused, or -1. attached is true while that pause
	 * waits to be resumed.
	 */
	private static class ScrollState {
		public int position;
		public boolean attached;

		ScrollState(int position, boolean attached) {
			this.position = position;
			this.attached = attached;
		}
	}

	/**
	 * Holds a video row's inner views so a recycled row skips findViewById. It is stored as the
	 * row view's plain tag, separate from the keyed tags set on the inner views.
	 */
	private class VideoViewHolder {
		RelativeLayout mainLayout;
		View shade;
		FrameLayout videoLayout;
		ImageView thumbnail;
		TextView title;
		TextView duration;
		PlayBtnView playBtn;
		LoadingLottieAnimView loading;
		ImageView authorIcon;
		TextView author;
		TextView views;
		AnimLikeView like;
		ImageView share;
		ImageView more;
		LinearLayout completeLayout;
		ImageView replay;
		ImageView completeShare;
		TrafficReminderView unwifi;
		PlayErrorLayout errLayout;
		View board;
	}

	/**
	 * Same role for creator cards, stored as the card view's plain tag in getCpView.
	 */
	private class CpViewHolder {
		View cpLayout;
		ImageView icon;
		TextView name;
		TextView videoNum;
		TextView followerNum;
		Button followBtn;
		GridView gridView;
	}

}
