/*
 * Shows the user's favorite videos in the inherited list and keeps that list current. After the
 * activity is created, and again on each favorite or unfavorite event delivered through the
 * IVideoClient subscription, loadFavorites rereads the full list from VideoStore. It then either
 * fills the adapter or switches to the blank state. onListEmpty swaps the list for the blank view
 * with the favorites artwork and text, and asks the hosting MyVideoListActivity to hide its right
 * view for this fragment's mode.
 */
package com.uc.tudoo.ui.me;

import android.os.Bundle;
import android.view.View;

import com.uc.tudoo.R;
import com.uc.tudoo.core.Subscribe;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.video.IVideoClient;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.log.Logger;

import java.util.List;

public class FavoriteVideoListFragment extends MyVideoListFragment {
	/**
	 * Factory that stores the three values through the inherited setters. The mode is read back
	 * later by onListEmpty and passed to hideRightView.
	 */
	public static FavoriteVideoListFragment newInstance(String from, int mode, String scene) {
		FavoriteVideoListFragment f = new FavoriteVideoListFragment();
		f.setFrom(from);
		f.setMode(mode);
		f.setScene(scene);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.loadFavorites();
	}

	@Subscribe(eventClass = IVideoClient.class)
	public void onUnFavoriteVideo(String articleId) {
		Logger.log(this, "onUnFavoriteVideo articleId=" + articleId);
		this.loadFavorites();
	}

	@Subscribe(eventClass = IVideoClient.class)
	public void onFavoriteVideo(String articleId) {
		Logger.log(this, "onFavoriteVideo articleId=" + articleId);
		this.loadFavorites();
	}

	private void loadFavorites() {
		List<VideoData> favorites = CoreManager.getCore(VideoStore.class).getFavorites();
		// The adapter gets the whole list on every call and nothing is diffed, so an event for one
		// article still reloads every favorite.
		if (EmptyUtils.isEmpty(favorites) || null == this.listView) {
			this.onListEmpty();
		} else {
			this.listView.setVisibility(View.VISIBLE);
			this.blankContainer.setVisibility(View.GONE);
			this.adapter.setData(favorites);
		}
	}

	@Override
	protected void onListEmpty() {
		this.listView.setVisibility(View.GONE);
		this.blankContainer.setVisibility(View.VISIBLE);
		try {
			this.blankBg.setImageResource(R.drawable.me_favorite_blank_bg);
			this.blankText.setText(getString(R.string.me_page_video_list_no_favorite));
		} catch (OutOfMemoryError e) {
			Logger.log(this, e, "error");
		}

		if (getActivity() != null) {
			((MyVideoListActivity) getActivity()).hideRightView(this.getMode());
		}
	}

}
