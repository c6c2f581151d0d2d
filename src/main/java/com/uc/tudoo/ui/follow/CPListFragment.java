/*
 * Shows the content providers the user follows. Views are looked up in onActivityCreated. Each
 * onResume fetches the subscription list again with a network-first policy that can fall back to a
 * cache up to 12 hours old. The JSON is parsed by FollowRepository.parseSubscribes and bound
 * through CPListAdapter. Tapping a row opens that provider's detail page, with the cp_following
 * page name as the scene.
 */
package com.uc.tudoo.ui.follow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.uc.tudoo.R;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.common.BaseFragment;
import com.uc.tudoo.common.PageTypes.Page;
import com.uc.tudoo.entity.CPInfos;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpClient.CachePolicy;
import com.uc.tudoo.http.HttpClient.ResponseCallback;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.log.Logger;

import java.util.List;

public class CPListFragment extends BaseFragment {

	private Activity activity;
	private ListView listView;
	private View loadingView;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cp_list_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		loadingView = rootView.findViewById(R.id.loadingProgressBar);
		listView = (ListView) rootView.findViewById(R.id.lv_cp);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloading on every resume picks up follow changes made elsewhere, such as on the detail
		// page opened from a row.
		loadCpList();
	}

	private void loadCpList() {
		loadingView.setVisibility(View.VISIBLE);
		RequestParams params = RequestParams.createCommon();
		params.putExtra("need_num", "1");
		String url = ApiUrls.iflowUrl(ApiUrls.cpSubscribesPath);

		HttpClient.getInstance().getWithPolicy(url, params,
				CachePolicy.NETWORK_FIRST_CACHE_AFTER.withMaxAgeHours(12),
				new ResponseCallback() {
			@Override
			public void onError(HttpException e) {
				Logger.logError(this, e, "queryCPSubscribes onFailure");
				loadingView.setVisibility(View.GONE);
			}
			
			@Override
			public boolean onSuccess(String json) {
				Logger.logDebug(this, "queryCPSubscribes onResponse=" + json);
				// The spinner is hidden before parsing, so it clears whether the result is empty
				// or not.
				loadingView.setVisibility(View.GONE);

				List<CPInfos> cpList = FollowRepository.parseSubscribes(json);
				// The boolean goes back to HttpClient and is true only when a non-empty list was
				// shown.
				if(cpList != null && !cpList.isEmpty()) {
					showCpList(cpList);
					return true;
				} else {
					// A null or empty result detaches the adapter, so rows from an earlier load do
					// not stay on screen.
					listView.setAdapter(null);
				}
				return false;
			}
		});
	}
	
	/**
	 * Null or empty input leaves the current list untouched. Each call builds a new adapter, and
	 * the click listener captures this same list, so a tapped position maps to the entry that row
	 * shows.
	 */
	public void showCpList(final List<CPInfos> cpList) {
		if(cpList == null || cpList.isEmpty()) {
			return;
		}
		
		CPListAdapter adapter = new CPListAdapter(activity, cpList, Page.cp_following.toString());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Navigator.openCpDetailWithInfo(activity, cpList.get(position), Page.cp_following.toString());
			}
		});
	}
}
