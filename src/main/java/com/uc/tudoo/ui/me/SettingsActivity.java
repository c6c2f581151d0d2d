/*
 * Runs the settings screen: an auto-play switch, a cache cleaner, an about-us link and an
 * in-layout toast. onCreate sets the layout before initTitleBar and initViews, since both look up
 * views in it. The switch reads and writes the "video_detail_auto_play" key in AppConfig,
 * defaulting to true. Cleaning deletes the directory named by the "gPathCache" config and clears
 * channel video data in VideoStore. It then reports the freed size through showToast, which hides
 * its banner again after two seconds.
 */
package com.uc.tudoo.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.BaseActivity;
import com.uc.tudoo.common.PageTypes.Page;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.util.FileUtils;
import com.uc.tudoo.widgets.SimpleTitleBar;
import com.uc.tudoo.widgets.SwitchButton;

import java.io.File;

public class SettingsActivity extends BaseActivity {
	private Context context;
	private SimpleTitleBar titleBar;
	private SwitchButton autoPlaySwitch;

	private View qualityContainer;
	private TextView qualityText;

	private View cleanCacheContainer;
	private TextView cleanCacheSizeText;

	private View aboutUsContainer;

	private View toastContainer;
	private ImageView toastIcon;
	private TextView toastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the about-us click handler, inside an anonymous class, can pass this activity to
		// Navigator.
		this.context = this;
		setContentView(R.layout.settings_activity);
		initTitleBar();
		initViews();
	}

	private void initTitleBar() {
		titleBar = (SimpleTitleBar) this.findViewById(R.id.title_bar);
		titleBar.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsActivity.this.finish();
			}
		});
		titleBar.setTitlte(SettingsActivity.this.getString(R.string.me_page_settings));
	}

	private void initViews() {
		autoPlaySwitch = (SwitchButton) findViewById(R.id.me_settings_auto_switcher);
		// The stored value is applied before the listener is attached, so restoring it neither
		// writes it back nor logs an analytics event.
		autoPlaySwitch.setChecked(AppConfig.getBoolean("video_detail_auto_play", true));
		autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppConfig.setBoolean("video_detail_auto_play", isChecked);
				if (isChecked) {
					// Each toggle is saved at once and logged with the new state as "on" or "off".
					Analytics.getInstance().log("change_autoplay", "scene", Page.setting, "switch", "on");
				} else {
					Analytics.getInstance().log("change_autoplay", "scene", Page.setting, "switch", "off");
				}
			}
		});

		qualityText = (TextView) findViewById(R.id.me_settings_video_quality);
		qualityContainer = findViewById(R.id.me_settings_video_quality_container);
		qualityContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		toastContainer = findViewById(R.id.me_settings_toast_container);
		toastIcon = (ImageView) findViewById(R.id.me_settings_toast_icon);
		toastText = (TextView) findViewById(R.id.me_settings_toast_text);

		cleanCacheSizeText = (TextView) findViewById(R.id.me_settings_clean_cache_size);
		// The size is measured when the views are built. The click handler measures again before
		// deleting, so the message reports the size at click time.
		final File cacheDir = new File(AppConfig.getConfig("gPathCache"));
		final String sizeText = Formatter.formatFileSize(this, FileUtils.getSize(cacheDir.getAbsolutePath()));
		cleanCacheSizeText.setText(sizeText);
		cleanCacheContainer = findViewById(R.id.me_settings_clean_cache_container);
		cleanCacheContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String freedText = Formatter.formatFileSize(SettingsActivity.this,
						FileUtils.getSize(cacheDir.getAbsolutePath()));
				FileUtils.deleteRecursively(cacheDir);
				// Channel video data held by VideoStore is cleared together with the files. The
				// size label is then blanked rather than measured again.
				CoreManager.getCore(VideoStore.class).deleteChannelVideoData();
				cleanCacheSizeText.setText("");

				// The message is the formatted freed size, a space, then the done string, for
				// example "12 MB " followed by that text.
				showToast(freedText + " " + SettingsActivity.this.getString(R.string.settings_clean_cache_done),
						R.drawable.me_icon_clean_cache);
				Analytics.getInstance().log("clear_cache", "scene", Page.setting);
			}
		});

		aboutUsContainer = findViewById(R.id.me_settings_about_us_container);
		aboutUsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.openAboutUs(context);
			}
		});
	}

	private void showToast(String msg, int icon) {
		toastContainer.setVisibility(View.VISIBLE);
		// The icon is set as the view's background, not as its image.
		toastIcon.setBackgroundResource(icon);
		toastText.setText(msg);
		// Posted on the activity's handler. After 2000 ms the container is hidden, whatever
		// message it shows at that time.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toastContainer.setVisibility(View.GONE);
			}
		}, 2000);
	}
}
