/*
 * Base fragment that gives subclasses a main-thread handler and a DialogManager, and registers
 * with NotifyManager between onCreate and onDestroy.
 */
package com.uc.tudoo.common;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.uc.tudoo.boot.DialogManager;
import com.uc.tudoo.core.NotifyManager;

public class BaseFragment extends Fragment {

	protected Handler handler;
	protected DialogManager tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// onCreate follows attachment, so getContext returns the host's context here.
		tracker = new DialogManager(getContext());
		NotifyManager.register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		NotifyManager.unregister(this);
	}


	protected Handler getHandler() {
		return handler;
	}
	
}
