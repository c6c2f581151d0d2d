/*
 * Builds the "me" tab: a title bar over a list of nine fixed menu rows. The first two rows,
 * history and favorites, use a richer layout that previews videos read from VideoStore each time
 * the row is bound. The other rows show only an icon and a title. Tapping a row, or the "more"
 * controls of a preview row, opens the matching screen through Navigator and logs a menu entry
 * event to Analytics. Favorite and history events from the IVideoClient subscriptions only call
 * notifyDataSetChanged, which makes getView rebuild the preview rows from the store.
 */
package com.uc.tudoo.ui.me;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.boot.AppUpdater;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.boot.ShareDialog;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.PageTypes.Page;
import com.uc.tudoo.common.VisibleFragment;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.Subscribe;
import com.uc.tudoo.core.video.IVideoClient;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.entity.Article;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.mediaplayer.util.SystemUtil;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.ImageLoaderHelper;
import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.util.DurationFormatter;
import com.uc.tudoo.widgets.SimpleTitleBar;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends VisibleFragment {
	private View rootView;

	private SimpleTitleBar titleBar;

	/**
	 * Set in onActivityCreated, after onCreateView has already installed the click listeners.
	 * Those listeners read it at click time, not when they are created.
	 */
	private Activity activity;
	private ListView listView;
	private MeAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.main_me_fragment, container, false);
		initTitleBar();
		initListView();
		// Must run after initListView, which creates the adapter that this call fills.
		loadMenuItems();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activity = getActivity();
	}

	@Subscribe(eventClass = IVideoClient.class)
	public void onUnFavoriteVideo(String articleId) {
		Logger.log(this, "onUnFavoriteVideo articleId=" + articleId);
		// A favorite change alters the favorite count and preview page. Redrawing makes getView
		// query VideoStore again, because the adapter itself holds no video data.
		adapter.notifyDataSetChanged();
	}

	@Subscribe(eventClass = IVideoClient.class)
	public void onFavoriteVideo(String articleId) {
		Logger.log(this, "onFavoriteVideo articleId=" + articleId);
		adapter.notifyDataSetChanged();
	}

	/**
	 * History events refresh the history row the same way, and nothing else needs updating.
	 */
	@Subscribe(eventClass = IVideoClient.class)
	public void onAddHistoryVideo(String articleId) {
		Logger.log(this, "onAddHistoryVideo articleId=" + articleId);
		adapter.notifyDataSetChanged();
	}

	@Subscribe(eventClass = IVideoClient.class)
	public void onDeleteHistoryVideo(String articleId) {
		Logger.log(this, "onDeleteHistoryVideo articleId=" + articleId);
		adapter.notifyDataSetChanged();
	}

	private void initTitleBar() {
		titleBar = (SimpleTitleBar) rootView.findViewById(R.id.title_bar);
		titleBar.setTitlte(getString(R.string.me_page_title));
	}

	private void initListView() {
		listView = (ListView) rootView.findViewById(R.id.me_page_list);
		adapter = new MeAdapter(getContext());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dispatch is on the entry's type, not its position, so reordering loadMenuItems
				// does not change what a row does.
				MeEntry item = (MeEntry) adapter.getItem(position);
				final Activity act = activity;
				switch (item.type) {
				case MeEntry.ITEM_TYPE_HISTORY:
					// The second argument selects the list: 0 for history and 1 for favorites. The
					// preview rows' "more" listener passes the same values.
					Navigator.openMyVideoList(act, 0);
					Analytics.getInstance().log("menu", "entry", "history");
					break;
				case MeEntry.ITEM_TYPE_FAVORITE:
					Navigator.openMyVideoList(act, 1);
					Analytics.getInstance().log("menu", "entry", "favorite");
					break;
				case MeEntry.ITEM_TYPE_FACEBOOK:
					Navigator.openFacebookPage(act);
					Analytics.getInstance().log("menu", "entry", "likeus");
					break;
				case MeEntry.ITEM_TYPE_INVITE:
					// Invite opens a share dialog for the app itself, tagged with the me page name
					// as the source.
					new ShareDialog(act, ShareDialog.ShareType.app, Page.me.toString()).show();
					Analytics.getInstance().log("menu", "entry", "invite");
					break;
				case MeEntry.ITEM_TYPE_FEEDBACK:
					Navigator.openFeedback(act);
					Analytics.getInstance().log("menu", "entry", "feedback");
					break;
				case MeEntry.ITEM_TYPE_CHECK_UPDATE:
					AppUpdater updater = new AppUpdater(act);
					updater.checkUpdate(true);
					Analytics.getInstance().log("menu", "entry", "checkupdate");
					break;
				case MeEntry.ITEM_TYPE_FOLLOWING:
					Navigator.openCpSubscribed(act);
					Analytics.getInstance().log("menu", "entry", "following");
					break;
				case MeEntry.ITEM_TYPE_CATEGORIES:
					Navigator.openCpCategory(act);
					Analytics.getInstance().log("menu", "entry", "categories");
					break;
				case MeEntry.ITEM_TYPE_SETTINGS:
					Navigator.openSettings(act);
					Analytics.getInstance().log("menu", "entry", "settings");
					break;
				}
			}
		});
	}

	private void loadMenuItems() {
		// Insertion order becomes row order on screen. The list is built once per onCreateView and
		// handed to setItems, which copies it.
		List<MeEntry> items = new ArrayList<MeEntry>();

		MeEntry itemHistory = new MeEntry(MeEntry.ITEM_TYPE_HISTORY, R.drawable.me_icon_history, R.string.me_page_history);
		MeEntry itemFavorite = new MeEntry(MeEntry.ITEM_TYPE_FAVORITE, R.drawable.me_icon_favorite, R.string.me_page_favorite);
		MeEntry itemFacebook = new MeEntry(MeEntry.ITEM_TYPE_FACEBOOK, R.drawable.me_icon_like_us, R.string.me_page_likeus);
		MeEntry itemInvite = new MeEntry(MeEntry.ITEM_TYPE_INVITE, R.drawable.me_icon_invite, R.string.me_page_invite);
		MeEntry itemFeedback = new MeEntry(MeEntry.ITEM_TYPE_FEEDBACK, R.drawable.me_icon_feedback, R.string.me_page_feedback);
		MeEntry itemCheckUpdate = new MeEntry(MeEntry.ITEM_TYPE_CHECK_UPDATE, R.drawable.me_icon_update, R.string.me_page_checkupdate);
		MeEntry itemFollowing = new MeEntry(MeEntry.ITEM_TYPE_FOLLOWING, R.drawable.me_icon_following, R.string.me_page_following);
		MeEntry itemCategories = new MeEntry(MeEntry.ITEM_TYPE_CATEGORIES, R.drawable.me_icon_categories, R.string.me_page_categories);
		MeEntry itemSettings = new MeEntry(MeEntry.ITEM_TYPE_SETTINGS, R.drawable.me_icon_settings, R.string.me_page_settings);

		items.add(itemHistory);
		items.add(itemFavorite);
		items.add(itemFacebook);
		items.add(itemInvite);
		items.add(itemFeedback);
		items.add(itemCheckUpdate);
		items.add(itemFollowing);
		items.add(itemCategories);
		items.add(itemSettings);

		adapter.setItems(items);
	}

	/**
	 * One menu row. The type constants 1–9 are matched in onItemClick and getItemViewType, so they
	 * must stay distinct.
	 */
	private class MeEntry {
		public static final int ITEM_TYPE_HISTORY = 1;
		public static final int ITEM_TYPE_FAVORITE = 2;
		public static final int ITEM_TYPE_FACEBOOK = 3;
		public static final int ITEM_TYPE_INVITE = 4;
		public static final int ITEM_TYPE_FEEDBACK = 5;
		public static final int ITEM_TYPE_CHECK_UPDATE = 6;
		public static final int ITEM_TYPE_SETTINGS = 7;
		public static final int ITEM_TYPE_FOLLOWING = 8;
		public static final int ITEM_TYPE_CATEGORIES = 9;

		public int type;
		public int iconRes;
		public int titleRes;

		public MeEntry(int type, int icon, int title) {
			this.type = type;
			this.iconRes = icon;
			this.titleRes = title;
		}
	}

	/**
	 * Adapter over the menu entries that serves two row layouts. Preview rows read VideoStore on
	 * every bind instead of caching videos, so notifyDataSetChanged alone is enough to refresh
	 * them.
	 */
	private class MeAdapter extends BaseAdapter {
		private Context context;
		private List<MeEntry> items;
		private LayoutInflater inflater;

		/**
		 * Preview thumbnail size in pixels, converted once from 112 by 63 dp. For example, on a
		 * display with density 2.0 this is about 224 by 126 px.
		 */
		private int itemWidth;
		private int itemHeight;

		public MeAdapter(Context context) {
			this.context = context;
			this.items = new ArrayList<MeEntry>();
			this.inflater = LayoutInflater.from(context);

			itemWidth = AppUtils.dipToPx(112f, context);
			itemHeight = AppUtils.dipToPx(63f, context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			MeEntry item = (MeEntry) getItem(position);
			if (item.type == MeEntry.ITEM_TYPE_HISTORY || item.type == MeEntry.ITEM_TYPE_FAVORITE) {
				return 0;
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int viewType = getItemViewType(position);
			switch (viewType) {
			case 0:
				// history and favorite list
				VideoItemHolder vh = null;
				// The holder is created once per inflated view and stored as its tag, so a
				// recycled view skips the findViewById lookups.
				if (null == convertView) {
					convertView = inflater.inflate(R.layout.main_me_list_video_item, null);
					vh = new VideoItemHolder(convertView);
				} else {
					vh = (VideoItemHolder) convertView.getTag();
				}

				final MeEntry itemv = items.get(position);

				vh.icon.setImageResource(itemv.iconRes);
				vh.title.setText(itemv.titleRes);

				// A count of zero or less shows the empty text and hides the preview strip.
				// Otherwise the strip is rebuilt from getFavoritesPage(0, 10).
				if (itemv.type == MeEntry.ITEM_TYPE_FAVORITE) {
					// favorite
					int count = CoreManager.getCore(VideoStore.class).getFavoriteCount();
					if (count <= 0) {
						vh.videoContainer.setVisibility(View.GONE);
						vh.emptyText.setVisibility(View.VISIBLE);
						vh.emptyText.setText(getString(R.string.me_page_video_list_no_favorite));
					} else {
						vh.emptyText.setVisibility(View.GONE);
						vh.videoContainer.setVisibility(View.VISIBLE);
						final List<VideoData> favorite = CoreManager.getCore(VideoStore.class).getFavoritesPage(0, 10);
						this.bindVideoPreviews(favorite, vh, Page.video_favorite.toString());
					}
				} else {
					// history
					int count = CoreManager.getCore(VideoStore.class).getHistoryCount();
					if (count <= 0) {
						vh.videoContainer.setVisibility(View.GONE);
						vh.emptyText.setVisibility(View.VISIBLE);
						vh.emptyText.setText(getString(R.string.me_page_video_list_no_history));
					} else {
						vh.emptyText.setVisibility(View.GONE);
						vh.videoContainer.setVisibility(View.VISIBLE);
						final List<VideoData> history = CoreManager.getCore(VideoStore.class).getHistoryPage(0, 10);
						this.bindVideoPreviews(history, vh, Page.video_history.toString());
					}
				}

				// A new listener is made on every bind and replaces the old one. This way a
				// recycled view always acts for the entry it currently shows.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemv.type == MeEntry.ITEM_TYPE_HISTORY) {
							Navigator.openMyVideoList(MeFragment.this.activity, 0);
							Analytics.getInstance().log("menu", "entry", "history");
						} else if (itemv.type == MeEntry.ITEM_TYPE_FAVORITE) {
							Navigator.openMyVideoList(MeFragment.this.activity, 1);
							Analytics.getInstance().log("menu", "entry", "favorite");
						}
					}
				};
				// The "more" text and icon share one listener and lead to the same screen as
				// tapping the whole row.
				vh.moreText.setOnClickListener(listener);
				vh.moreIcon.setOnClickListener(listener);

				break;
			case 1:
				// common list
				ItemHolder h = null;
				if (null == convertView) {
					convertView = inflater.inflate(R.layout.main_me_list_item, null);
					h = new ItemHolder(convertView);
				} else {
					h = (ItemHolder) convertView.getTag();
				}

				MeEntry item = items.get(position);

				h.icon.setImageResource(item.iconRes);
				h.title.setText(item.titleRes);
				break;
			}

			return convertView;
		}

		/**
		 * Rebuilds the preview strip inside vh.videoContainer. A null or empty list returns before
		 * the container is touched. Otherwise all old children are removed first, because the row
		 * view is rebound on every notifyDataSetChanged and previews would pile up without the
		 * clear. Only article and topic-card entries get a preview, so the strip can hold fewer
		 * views than the list has items.
		 */
		private void bindVideoPreviews(List<VideoData> videoList, VideoItemHolder vh, final String refer) {
			if (EmptyUtils.isEmpty(videoList)) {
				return;
			}

			LayoutInflater preInflater = LayoutInflater.from(context);
			vh.videoContainer.removeAllViews();

			for (int i = 0; i < videoList.size(); i++) {
				View pv = null;
				VideoData videoData = videoList.get(i);
				if (videoData.isArticle() || videoData.isTopCards()) {
					pv = preInflater.inflate(R.layout.me_my_video_preview_item, null);
				} else {
					continue;
				}
				ImageView img = (ImageView) pv.findViewById(R.id.preview_video_thumbnail);
				TextView durationText = (TextView) pv.findViewById(R.id.preview_video_duration);
				TextView titleText = (TextView) pv.findViewById(R.id.preview_video_title);
				// These defaults are used when no video is found. For example, an article with no
				// newsVideos shows an empty title, the formatted zero duration and the default
				// image.
				long duration = 0;
				String title = "";
				String imgUrl = "";

				if (videoData.isArticle()) {
					Article vd = videoData.article;
					if (!EmptyUtils.isEmpty(vd.newsVideos) && vd.newsVideos.size() > 0) {
						if (!EmptyUtils.isEmpty(vd.newsVideos)) {
							duration = vd.newsVideos.get(0).duration;
						}

						title = vd.title;
						if (!EmptyUtils.isEmpty(vd.thumbnails)) {
							imgUrl = vd.thumbnails.get(0).originalSaveUrl;
						}
					}
				} else if (videoData.isTopCards()) {
					// A topic card holds several articles. The preview uses the first one whose id
					// equals the entry's articleId and has videos, taking its first video's
					// duration and its first thumbnail.
					List<Article> items = videoData.topicCards.items;
					if (!EmptyUtils.isEmpty(items)) {
						for (int j = 0; j < items.size(); j++) {
							Article vd = items.get(j);
							if (vd.id.equals(videoData.articleId) && !EmptyUtils.isEmpty(vd.newsVideos) && vd.newsVideos.size() > 0) {
								duration = vd.newsVideos.get(0).duration;
								title = vd.title;
								if (!EmptyUtils.isEmpty(vd.thumbnails)) {
									imgUrl = vd.thumbnails.get(0).originalSaveUrl;
								}
								break;
							}
						}
					}

				}

				titleText.setText(title);
				durationText.setText(DurationFormatter.format(duration));

				// Loads the thumbnail at the precomputed pixel size with 6 dp rounded corners,
				// using the default video drawable as the placeholder.
				ImageLoaderHelper.getInstance().displayThumbnail(
						imgUrl,
						img,
						ImageLoaderHelper.createRoundedOptions(R.drawable.image_default_video, SystemUtil.dpToPx(getContext(),
								6f)), itemWidth, itemHeight);
				// The VideoData is stored as the view's tag, so the click handler reads the entry
				// from the clicked view itself.
				pv.setTag(videoData);
				pv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoData data = (VideoData) v.getTag();
						if (data.isArticle() || data.isTopCards()) {
							// refer names the strip the click came from, either the favorite or
							// the history page.
							Navigator.openVideoDetailWithRefer(getContext(), data, refer, "no");
						}
					}
				});

				vh.videoContainer.addView(pv);
			}

		}

		/**
		 * Copies the entries into the adapter's own list, so later changes to the caller's list do
		 * not alter the rows. The notify call then redraws.
		 */
		public void setItems(List<MeEntry> items) {
			this.items.clear();
			this.items.addAll(items);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Views of a preview row, looked up once. The constructor stores the holder as the view's tag,
	 * and getView reads it back when the view is recycled.
	 */
	private class VideoItemHolder {
		public ImageView icon;
		public TextView title;
		public LinearLayout videoContainer;
		public TextView emptyText;
		public TextView moreText;
		public ImageView moreIcon;

		public VideoItemHolder(View v) {
			icon = (ImageView) v.findViewById(R.id.me_page_icon);
			title = (TextView) v.findViewById(R.id.me_page_title);
			videoContainer = (LinearLayout) v.findViewById(R.id.me_page_video_list);
			emptyText = (TextView) v.findViewById(R.id.me_page_video_list_empty);
			moreText = (TextView) v.findViewById(R.id.me_page_more_text);
			moreIcon = (ImageView) v.findViewById(R.id.me_page_more_img);
			v.setTag(this);
		}
	}

	/**
	 * Views of a plain row. Both row layouts use the same icon and title ids.
	 */
	private class ItemHolder {
		public ImageView icon;
		public TextView title;

		public ItemHolder(View v) {
			icon = (ImageView) v.findViewById(R.id.me_page_icon);
			title = (TextView) v.findViewById(R.id.me_page_title);
			v.setTag(this);
		}
	}

}
