/*
 * Pages through one provider's articles in a list that ends in a Lottie loading footer, taking
 * cpId, type and channelId from the fragment arguments. loadVideos requests the current page along
 * with the timestamp from the previous response. The first result goes through showVideos, which
 * creates the adapter. Later loads are started by the scroll listener when the list rests on its
 * footer, and they append to the shared videos list. The page counter is raised before a load-more
 * request and lowered again if that request fails. An EventBus subscriber, registered here and
 * unregistered in onDestroyView, updates a listed video's playback url in place.
 */
package com.uc.tudoo.ui.follow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.airbnb.lottie.LottieAnimationView;
import com.uc.tudoo.R;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.common.PageTypes.Page;
import com.uc.tudoo.common.WidgetFragment;
import com.uc.tudoo.core.video.VideoResult;
import com.uc.tudoo.entity.Article;
import com.uc.tudoo.entity.ExchangeUrlEvent;
import com.uc.tudoo.entity.Video;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpClient.CachePolicy;
import com.uc.tudoo.http.HttpClient.ResponseCallback;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.NetworkUtils;
import com.uc.tudoo.util.log.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CPVideoFragment extends WidgetFragment {

	private View rootView;
	private Activity activity;
	private String cpId;
	private String type;
	private long channelId;
	private View loadingView;
	private ListView listView;
	private View footerView;
	private View footerLoadingView;
	/**
	 * Stays -1 until a successful response, then holds the server's pre_timestamp, which is sent
	 * with the next load-more request.
	 */
	private long preTimestamp = -1;
	private List<VideoData> videos;
	private int page = 1;
	private int pageSize = 10;
	private VideoListAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cp_video_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		activity = getActivity();
		Bundle args = getArguments();
		if(args != null) {
			cpId = args.getString("key_id");
			type = args.getString("key_type");
			channelId = args.getLong("key_channel_id");
		}
		
		loadingView = rootView.findViewById(R.id.loadingProgressBar);
		listView = (ListView) rootView.findViewById(R.id.lv_cp);
		listView.setOnScrollListener(scrollListener);
		listView.setFooterDividersEnabled(false);
		
		// The footer is added once and starts invisible; while a load-more request runs it is
		// VISIBLE, and the scroll listener checks this to avoid starting a second request.
		footerView = activity.getLayoutInflater().inflate(R.layout.loading_more_lottie, null);
		footerLoadingView = footerView.findViewById(R.id.loading_view);
		footerLoadingView.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.INVISIBLE);
		listView.addFooterView(footerView);
		
		// The first request uses timestamp 0 and page 1.
		loadVideos(0, false);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Matches the register call in onActivityCreated, so url events stop reaching this
		// fragment once its views are gone.
		EventBus.getDefault().unregister(this); 
    	
    	// Stops the Lottie animations on both loading views; the instanceof checks skip views of
    	// other types, and any exception during teardown is ignored.
    	try {
			if(loadingView != null && loadingView instanceof LottieAnimationView) {
				((LottieAnimationView) loadingView).pauseAnimation();
				((LottieAnimationView) loadingView).cancelAnimation();
			}
			if(footerLoadingView != null && footerLoadingView instanceof LottieAnimationView) {
				((LottieAnimationView) footerLoadingView).pauseAnimation();
				((LottieAnimationView) footerLoadingView).cancelAnimation();
			}
		} catch (Exception e) {}
	}
	
	private void loadVideos(long timestamp, final boolean loadMore) {
		if(loadMore) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			// The full-screen spinner shows only when nothing is listed yet, so existing rows stay
			// visible during a reload.
			if(adapter == null || adapter.isEmpty()){
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		
		RequestParams params = RequestParams.createCommon();
		params.putExtra("type", type);
		params.putInt("count", pageSize);
		params.putInt("page", page);
		params.putLong("pre_timestamp", timestamp);
		
		// The provider id is appended as the last path segment.
		String url = ApiUrls.iflowUrl(ApiUrls.cpArticlePath) + "/" + cpId;
		HttpClient.getInstance().getWithPolicy(url, params,
				CachePolicy.CACHE_FIRST_NETWORK_AFTER.withMaxAgeHours(1),
				new ResponseCallback() {
			@Override
			public void onError(HttpException e) {
				Logger.logError(this, e, "queryCPVideo onFailure");
				if(loadMore) {
					// Undoes the increment made by the scroll listener, so the next attempt asks
					// for the same page again.
					--page;
					footerView.setVisibility(View.INVISIBLE);
				}
				loadingView.setVisibility(View.GONE);
			}
			
			@Override
			public boolean onSuccess(String json) {
				Logger.logDebug(this, "queryCPVideo onResponse=" + json);
				if(loadMore) {
					footerView.setVisibility(View.INVISIBLE);
				}
				loadingView.setVisibility(View.GONE);

				VideoResult result = FollowRepository.parseVideoResult(json);
				if(result != null) {
					preTimestamp = result.lastTimestamp;
					List<VideoData> videoList = result.videos;
					// An empty page removes the footer, which ends paging: the last visible index
					// can then reach only adapter.getCount() - 1, so the scroll listener's
					// equality test never passes again.
					if(videoList.isEmpty()) {
						listView.removeFooterView(footerView);
					}

					if(!videoList.isEmpty()) {
						//paging load handle
						if(loadMore && videos != null && adapter != null) {
							// The page is appended to the list that showVideos gave the adapter,
							// and the adapter is then told to redraw.
							videos.addAll(videoList);
							adapter.notifyDataSetChanged();
						} else{
							showVideos(videoList);
						}
						return true;
					}
				}
				return false;
			}
		});
	}
	
	private void showVideos(List<VideoData> videos) {
		this.videos = videos;
		adapter = new VideoListAdapter(activity, this.videos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The range check drops taps on the footer, whose position equals videos.size().
				if(position >= 0 && position < CPVideoFragment.this.videos.size()) {
					CPVideoFragment.this.videos.get(position).articleId = CPVideoFragment.this.videos.get(position).article.id;
					Navigator.openVideoDetail(activity, CPVideoFragment.this.videos.get(position), channelId, Page.cp_detail.toString(), "no");
				}
			}
		});
	}
	
	private OnScrollListener scrollListener = new OnScrollListener() {
		private int lastVisibleItem;
		
		@Override
		public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
			// load the next page once the footer is reached and the list is idle
			if (adapter != null && lastVisibleItem == adapter.getCount()
					&& paramInt == OnScrollListener.SCROLL_STATE_IDLE && footerView.getVisibility()!=View.VISIBLE && NetworkUtils.isNetworkConnected()) {
				++page;
				loadVideos(preTimestamp, true);
			}
		}

		@Override
		public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
			// The index of the last row on screen, counting the footer.
			lastVisibleItem = (paramInt1 + paramInt2 - 1);
		}
	};
	
	@Override
    public View getScrollableView() {
    	return listView;
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exchangeUrlEventMainThread(ExchangeUrlEvent event) {
    	// Runs on the main thread, so it does not race with list binding. Only the first video of
    	// the first matching article that has videos gets the new url and overtime.
    	if(event != null && videos != null && !videos.isEmpty()) {
    		int len = videos.size();
    		for(int i=0; i<len; ++i) {
    			Article article = videos.get(i).article;
    			if(article.id.equals(event.aid)) {
    				List<Video> newsVideos = article.newsVideos;
					if(newsVideos != null && !newsVideos.isEmpty()) {
						Video v = newsVideos.get(0);
						v.overtime = event.overtime;
						v.url = event.url;
						break;
					}
    			}
    		}
    	}
    }

}
