/*
 * Shows the privacy policy, loaded from an HTML file bundled in the app's assets, in a WebView
 * below a title bar whose back button finishes the activity.
 */
package com.uc.tudoo.ui.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.uc.tudoo.R;
import com.uc.tudoo.common.BaseActivity;
import com.uc.tudoo.widgets.SimpleTitleBar;

public class PrivacyActivity extends BaseActivity {

	private SimpleTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_activity);

		initTitleBar();
		initWebView();
	}

	private void initTitleBar() {
		titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitlte(getString(R.string.settings_about_privacy));
	}

	private void initWebView() {
		WebView webView = (WebView) findViewById(R.id.wb_privacy);
		WebSettings settings = webView.getSettings();
		// Overview mode together with a wide viewport makes the page start zoomed out to fit the
		// screen width.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// A color value of 0 is fully transparent in ARGB, so the layout behind shows until the
		// page draws.
		webView.setBackgroundColor(0);
		webView.loadUrl("file:///android_asset/www/privacy.html");
	}

}
