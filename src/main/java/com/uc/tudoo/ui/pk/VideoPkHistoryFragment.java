/*
 * Shows the PK history list in a loading, content, empty or error state. onActivityCreated wires
 * the header back button to the listener set by VideoPkFragment, shows loading, calls loadHistory
 * 300 ms later and registers with DailyTicker so that each tick reloads the list. onDestroyView
 * releases the state layout, nulls the views and unregisters. The response callbacks check those
 * nulls and isAdded before touching any view, so late responses change nothing.
 */
package com.uc.tudoo.ui.pk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uc.tudoo.R;
import com.uc.tudoo.boot.DailyTicker;
import com.uc.tudoo.common.BaseFragment;
import com.uc.tudoo.common.PageTypes;
import com.uc.tudoo.entity.VideoPk;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.widgets.HeaderView;
import com.uc.tudoo.widgets.overscroll.OverScrollListView;
import com.uc.tudoo.widgets.statelayout.StateLayout;

import java.util.List;

public class VideoPkHistoryFragment extends BaseFragment {

	private static final String TAG = VideoPkHistoryFragment.class.getSimpleName();
	private HeaderView header;
	private OverScrollListView listView;
	/**
	 * Key passed to each new adapter.
	 */
	private String historyKey = PageTypes.Page.video_pk_history.toString();;
	private StateLayout stateLayout;
	
	private VideoPkHistoryAdapter adapter;
	private VideoPkFragment.HistoryBackListener backListener;
	
	/**
	 * Reloads only while the view exists and the fragment is attached, because stateLayout is
	 * nulled in onDestroyView.
	 */
	private DailyTicker.TickListener dataChangeListener = new DailyTicker.TickListener(){

		@Override
		public void onTick() {
			if (stateLayout != null && isAdded()) {
				loadHistory();
			}
		}
		
	};

	public static VideoPkHistoryFragment newInstance() {
		VideoPkHistoryFragment fragment = new VideoPkHistoryFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pk_video_history_fragment,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		header = (HeaderView) view.findViewById(R.id.header_history_pk);
		listView = (OverScrollListView) view.findViewById(R.id.lv_history_pk);
		stateLayout = (StateLayout) view.findViewById(R.id.state_layout);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		header.setTitle(getResources().getString(
				R.string.video_pk_history_title));
		header.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (backListener != null) {
					backListener.onBack();
				}
			}
		});
		stateLayout.setRefreshListener(new StateLayout.StateRefreshListener() {

			@Override
			public void onRefresh() {
				// A retry from the state layout shows loading again and requests the same list.
				stateLayout.showLoading();
				loadHistory();
			}
		});
		stateLayout.showLoading();
		stateLayout.setUseAnimation(true);
		// The first request waits 300 ms, with loading already on screen.
		stateLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadHistory();
			}
		}, 300);
		
		// Registered here and removed in onDestroyView, so ticks reach this fragment only while
		// its view exists.
		DailyTicker.getInstance().start().addListener(dataChangeListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (stateLayout != null) {
			stateLayout.release();
			stateLayout = null;
		}
		listView = null;
		
		DailyTicker.getInstance().removeListener(dataChangeListener);
	}

	private void loadHistory() {
		// Signed request for 10 entries. The policy tries the network first and falls back to a
		// cached entry up to 12 hours old.
		RequestParams params = RequestParams.createSigned();
		params.putInt("num", 10);
		Logger.debug(this, "requset history pk list Data");
		HttpClient.getInstance().postWithPolicy(
				ApiUrls.appUrl(ApiUrls.pkListPath), params,
				HttpClient.CachePolicy.NETWORK_FIRST_CACHE_AFTER.withMaxAgeHours(12), new HttpClient.ResponseCallback() {
					@Override
					public boolean onSuccess(String response) {
						// Returns false when the view was torn down or the fragment detached, and
						// the response is not shown.
						if (listView == null || !isAdded()) {
							return false;
						}

						Logger.debug(this,
								"requset history pk list Data onResponse %s",
								response);
						boolean parseSuccess = true;
						List<VideoPk> pks = VideoPkParser
								.parseVideoPkList(getResources(), response);
						// A null result from the parser (bad status, malformed JSON or empty data)
						// shows the empty state, just as an empty list does, and reports false.
						if (pks != null && !pks.isEmpty()) {
							adapter = new VideoPkHistoryAdapter(pks,
									historyKey);
							listView.setAdapter(adapter);
							stateLayout.showContent();
						} else {
							// 历史为空，显示空界面
							stateLayout.showEmpty();
							parseSuccess = false;
						}
						return parseSuccess;
					}

					@Override
					public void onError(HttpException exception) {
						if (stateLayout == null || !isAdded()) {
							return;
						}

						// 已有数据时不显示错误界面
						if (adapter == null || adapter.isEmpty()) {
							stateLayout.showError();
						}
						Logger.error(
								this,
								"requset history pk list Data onFailure",
								exception);
					}
				});
	}

	public void setBackListener(VideoPkFragment.HistoryBackListener backListener) {
		this.backListener = backListener;
	}

}
