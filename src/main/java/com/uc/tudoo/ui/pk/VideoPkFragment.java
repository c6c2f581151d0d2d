/*
 * Holds the PK tab's two child screens in fl_video_pk. The today list is added when the activity
 * is created. The history screen is slid in over it when the list asks for it and removed again on
 * back. currentFragment tracks which of the two is on top and decides what handleBack does.
 * MainActivity calls handleBack and goes on to its exit handling only when it returns false.
 */
package com.uc.tudoo.ui.pk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uc.tudoo.R;
import com.uc.tudoo.common.VisibleFragment;
import com.uc.tudoo.mediaplayer.util.LogUtil;

public class VideoPkFragment extends VisibleFragment{
	
	private TodayPkFragment listFragment;
	private VideoPkHistoryFragment historyFragment;
	private Fragment currentFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pk_video_fragment, container, false);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		listFragment = TodayPkFragment.newInstance();
		listFragment.setHistoryListener(new ShowHistoryListener() {

			@Override
			public void onShowHistory() {
				// The history fragment is created once and reused; the checks below stop a second
				// add while it is already on top or attached.
				if (historyFragment == null) {
					historyFragment = VideoPkHistoryFragment.newInstance();
				}
				
				// 判断当前是否为历史界面
				if (currentFragment instanceof VideoPkHistoryFragment ||
						historyFragment.isAdded()) {
					return;
				}
				
				historyFragment.setBackListener(new HistoryBackListener() {
					
					@Override
					public void onBack() {
						// 将返回按钮的逻辑处理交给父界面
						handleBack();
						
					}
				});
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				// Adding history and hiding the list in one transaction keeps the list's state for
				// when back removes history.
				transaction.setCustomAnimations(R.anim.fragment_slide_right_in, R.anim.alpha_hide,0,0);
				transaction.add(R.id.fl_video_pk, historyFragment, VideoPkHistoryFragment.class.getSimpleName());
				transaction.hide(currentFragment);
				transaction.commit();
				currentFragment = historyFragment;
			}
		});
		transaction.add(R.id.fl_video_pk, listFragment, TodayPkFragment.class.getSimpleName());
		transaction.commit();
		
		currentFragment = listFragment;
	}
	
	/**
	 * 处理back事件<br>
	 * 
	 * @return true,父界面不再处理，否则，按照主界面的逻辑处理退出
	 */
	public boolean handleBack() {
		LogUtil.logDebug("VideoPkFragment", "onBackPressed");
		try {
			// Closing history removes it, shows the list again and consumes back. On the list,
			// back is consumed only while listFragment reports playback. Any exception counts as
			// not handled and returns false.
			if (currentFragment != null) {
				if (currentFragment instanceof VideoPkHistoryFragment) {
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.setCustomAnimations(R.anim.alpha_show, R.anim.fragment_slide_right_out,0,0);
					transaction.remove(currentFragment);
					transaction.show(listFragment);
					transaction.commit();
					currentFragment = listFragment;
					return true;
				} else if (currentFragment instanceof TodayPkFragment) {
					// 如果正在播放视频,返回pk列表界面
					return listFragment.isPlaying();
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return false;
	}
	
	/**
	 * Lets the today list ask this fragment to open history.
	 */
	public interface ShowHistoryListener {
		public void onShowHistory();
	}

	/**
	 * Lets the back button in the history header go through handleBack.
	 */
	public interface HistoryBackListener {
		public void onBack();
	}

}
