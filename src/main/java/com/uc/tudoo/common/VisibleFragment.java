/*
 * Fragment base offering visibility callbacks; setUserVisibleHint keeps visible in step with the
 * hint and calls onShow or onHide on each call.
 */
package com.uc.tudoo.common;

public class VisibleFragment extends BaseFragment {

	protected boolean visible;

	public void onVisibleChanged(boolean isVisible, int type) {
	}

	public void onFirstShow() {
	}

	public void onFirstHide() {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			visible = true;
			onShow();
		} else {
			visible = false;
			onHide();
		}
	}

}
