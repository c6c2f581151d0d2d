/*
 * Shows the user's watch history in the inherited list. VideoStore is read once, when the activity
 * is created. A null or empty history switches to the blank view with the history artwork and
 * text, and hides the host activity's right view for this mode. Otherwise the list is made visible
 * and the adapter gets the full history.
 */
package com.uc.tudoo.ui.me;

import android.os.Bundle;
import android.view.View;

import com.uc.tudoo.R;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.log.Logger;

import java.util.List;

public class HistoryVideoListFragment extends MyVideoListFragment {
	public static HistoryVideoListFragment newInstance(String from, int mode, String scene) {
		HistoryVideoListFragment f = new HistoryVideoListFragment();
		f.setFrom(from);
		f.setMode(mode);
		f.setScene(scene);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		List<VideoData> history = CoreManager.getCore(VideoStore.class).getHistory();
		if (EmptyUtils.isEmpty(history)) {
			this.onListEmpty();
		} else {
			this.listView.setVisibility(View.VISIBLE);
			blankContainer.setVisibility(View.GONE);
			this.adapter.setData(history);
		}

	}

	@Override
	protected void onListEmpty() {
		this.listView.setVisibility(View.GONE);
		blankContainer.setVisibility(View.VISIBLE);
		// Decoding the blank artwork can run out of memory. The error is logged, and the list
		// stays hidden with the blank container shown, even if the image or text was not set.
		try {
			this.blankBg.setImageResource(R.drawable.me_history_blank_bg);
			this.blankText.setText(getString(R.string.me_page_video_list_no_history));
		} catch (OutOfMemoryError e) {
			Logger.log(this, e, "error");
		}

		if (getActivity() != null) {
			((MyVideoListActivity) getActivity()).hideRightView(this.getMode());
		}
	}

}
