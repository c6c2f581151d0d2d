/*
 * Fragment that calls loadData each time it becomes visible to the user, and onHidden each time it
 * stops being visible.
 */
package com.uc.tudoo.common;

public class LazyFragment extends BaseFragment {

	protected boolean visible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reads back the hint that super just stored; visible mirrors it for subclasses.
		if (getUserVisibleHint()) {
			visible = true;
			onVisible();
		} else {
			visible = false;
			onHidden();
		}
	}

	protected void onVisible() {
		loadData();
	}

	protected void onHidden() {

	}

	protected void loadData() {

	}

}
