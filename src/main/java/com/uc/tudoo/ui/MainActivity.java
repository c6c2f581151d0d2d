/*
 * Hosts the app's three bottom tabs and runs its start-up work. onCreate records screen size and
 * start time, starts logging, the push service, check-in, the open counter and remote config,
 * builds the tabs, attaches guides, registers with EventBus, routes the intent to DeepLinkHandler
 * and schedules delayed player and rating tasks. switchTab keeps all three fragments in one
 * container and only toggles which one is shown. currentTabId is shared by tab switching, back
 * handling and the guide event. onDestroy logs the session length and undoes the delayed tasks,
 * player, preload queue, EventBus registration and guide attachment set up at start.
 */
package com.uc.tudoo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.uc.M9Secure;
import com.uc.base.push.PushService;
import com.uc.tudoo.R;
import com.uc.tudoo.boot.CheckinManager;
import com.uc.tudoo.boot.ConfigManager;
import com.uc.tudoo.boot.CrashReporter;
import com.uc.tudoo.boot.DeepLinkHandler;
import com.uc.tudoo.boot.GuideManager;
import com.uc.tudoo.boot.InstallReferrer;
import com.uc.tudoo.boot.RatingPrompter;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.BaseFragmentActivity;
import com.uc.tudoo.common.VisibleFragment;
import com.uc.tudoo.entity.event.ShowGuideEvent;
import com.uc.tudoo.entity.event.TabRefreshDoneEvent;
import com.uc.tudoo.entity.event.TabRefreshingEvent;
import com.uc.tudoo.entity.event.VideoRemoveEvent;
import com.uc.tudoo.mediaplayer.player2.SingletonPlayerManager;
import com.uc.tudoo.mediaplayer.preload.PreloadManager;
import com.uc.tudoo.mediaplayer.webview.UCCoreInitializer;
import com.uc.tudoo.ui.home.HomeFragment;
import com.uc.tudoo.ui.home.VideoTabFragment;
import com.uc.tudoo.ui.me.MeFragment;
import com.uc.tudoo.ui.pk.VideoPkFragment;
import com.uc.tudoo.widgets.maintab.BaseMainTab;
import com.uc.tudoo.widgets.maintab.HomeMainTab;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private final String tag = "MainActivity";

	// 上次按返回键的时间
	private long lastBackPressTime;

	/**
	 * Container that GuideManager attaches to; it is assigned in initViews and is null before
	 * that.
	 */
	private FrameLayout rootLayout;

	// 底部联动相关
	private BaseMainTab homeTab, videoPkTab, meTab;

	// 主界面的三个子界面
	public VisibleFragment homeFragment, videoPkFragment, meFragment;
	// 当前显示的tab
	private int currentTabId = 0;

	// 退出时，统计应用的启动时长
	private long startTime = 0;

	// 启动后延时任务所用的Handler
	private Handler delayedHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(tag, "onCreate");

		setContentView(R.layout.activity_main);
		// init the screen size of device
		initScreenMetrics();
		// Start time for the online-duration log written in onDestroy.
		initTime();

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		// 启动统计日志
		Analytics.getInstance().startLogging();
		// 启动长连接
		startService(new Intent(MainActivity.this, PushService.class));
		// 启动签到
		CheckinManager checker = new CheckinManager(MainActivity.this);
		checker.checkIn();
		// 增加应用的启动次数
		int appOpenCount = AppConfig.getInt("app_open_count");
		// A stored -1 starts the counter at 1; any other value goes up by one, so 4 becomes 5.
		if (appOpenCount == -1)
			appOpenCount = 1;
		else
			appOpenCount++;
		AppConfig.setInt("app_open_count", appOpenCount);
		// 获取服务器配置信息
		ConfigManager cfgManager = new ConfigManager();
		cfgManager.fetchConfig();

		initViews();
		// Must come after initViews, which is where rootLayout is looked up; before that the guide
		// would be attached to null.
		GuideManager.attach(rootLayout);

		// 注册事件总线
		EventBus.getDefault().register(MainActivity.this);

		// The launch intent goes through the same deep-link path that onNewIntent uses for later
		// intents.
		Intent intent = getIntent();
		if (intent != null) {
			// 处理intent
			handleIntent(intent);
		}

		// 检测推广渠道
		InstallReferrer referrer = new InstallReferrer(MainActivity.this);
		referrer.checkReferrer();
		// The Handler is kept in delayedHandler so that onDestroy can cancel tasks that have not
		// run yet.
		initDelayedTasks();
		// 初始化UCCore内核

		UCCoreInitializer.initUCCore(this);
		// report the crash info
		CrashReporter.getInstance().reportStats(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity is already running, so a new intent only needs deep-link handling and not
		// the start-up work of onCreate.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			DeepLinkHandler handler = new DeepLinkHandler(this, intent);
			handler.handleIntent();
		}
	}

	/**
	 * Posts two tasks on the main thread. After 500 ms the singleton player is created for this
	 * activity and started. After 2000 ms the rating prompt may be shown and M9Secure.state is
	 * logged as a debug event.
	 */
	private void initDelayedTasks() {
		Handler handler = delayedHandler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 启动500ms后初始化播放器
				SingletonPlayerManager.getInstance().createPlayer(MainActivity.this, "iframe");
				SingletonPlayerManager.getInstance().start();
			}
		}, 500);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//显示评分提示
				RatingPrompter.showRatingIfNeeded(MainActivity.this);
				// 统计m9参数
				Analytics.getInstance().log("debug", "m9", String.valueOf(M9Secure.state));
			}
		}, 2 * 1000);
	}
	
	/**
	 * 记录启动的时间
	 */
	private void initTime() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Get the screen size of device
	 */
	private void initScreenMetrics() {
		// Screen width and height in pixels are stored in AppConfig under screen_width and
		// screen_height.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppConfig.setInt("screen_height", dm.heightPixels);
		AppConfig.setInt("screen_width", dm.widthPixels);
	}

	/**
	 * Hooks up the three tab views and then opens the home tab. currentTabId is still 0 here, so
	 * this first switchTab call creates the fragments and posts no VideoRemoveEvent.
	 */
	private void initViews() {
		rootLayout = (FrameLayout) findViewById(R.id.root_lay);
		homeTab = (BaseMainTab) findViewById(R.id.llyt_main_tab_home);
		homeTab.setOnClickListener(this);
		videoPkTab = (BaseMainTab) findViewById(R.id.llyt_main_tab_video_pk);
		videoPkTab.setOnClickListener(this);
		meTab = (BaseMainTab) findViewById(R.id.llyt_main_tab_me);
		meTab.setOnClickListener(this);

		switchTab(R.id.llyt_main_tab_home);
	}

	/**
	 * Each tab click goes to switchTab with that tab's own id; clicks from any other view are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v == homeTab) {
			switchTab(v.getId());
		} else if (v == videoPkTab) {
			switchTab(v.getId());
		} else if (v == meTab) {
			switchTab(v.getId());
		}
	}

	/**
	 * Shows the fragment for toTabId and hides the other two in one transaction, then updates the
	 * tab styles and logs the tab name.
	 */
	private void switchTab(int toTabId) {
		// 切换tab，停止播放
		if (currentTabId != 0) {
			// 0 means no tab has been shown yet, so on the first call there is no playback to
			// stop.
			EventBus.getDefault().post(new VideoRemoveEvent());
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// The fragments are created once and all added to the same container, tagged by class
		// name; later calls only show and hide them.
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
			transaction.add(R.id.flyt_main_content, homeFragment, homeFragment
					.getClass().getSimpleName());
		}
		if (videoPkFragment == null) {
			videoPkFragment = new VideoPkFragment();
			transaction.add(R.id.flyt_main_content, videoPkFragment, videoPkFragment
					.getClass().getSimpleName());
		}
		if (meFragment == null) {
			meFragment = new MeFragment();
			transaction.add(R.id.flyt_main_content, meFragment, meFragment
					.getClass().getSimpleName());
		}

		boolean isRefresh = false;
		// Tapping the tab that is already shown counts as a refresh, which is passed both to the
		// fragment and to updateTabStyles.
		if (currentTabId == toTabId) {
			isRefresh = true;
		}
		String str = "";
		// An id that matches no tab leaves str empty and changes no visibility, yet currentTabId
		// still takes that id.
		if (toTabId == R.id.llyt_main_tab_home) {
			transaction.show(homeFragment);
			transaction.hide(videoPkFragment);
			transaction.hide(meFragment);
			homeFragment.onVisibleChanged(isRefresh, 4);
			str = "home";
		} else if (toTabId == R.id.llyt_main_tab_video_pk) {
			transaction.hide(homeFragment);
			transaction.show(videoPkFragment);
			transaction.hide(meFragment);
			videoPkFragment.onVisibleChanged(isRefresh, 4);
			str = "video_pk";
		} else if (toTabId == R.id.llyt_main_tab_me) {
			transaction.hide(homeFragment);
			transaction.hide(videoPkFragment);
			transaction.show(meFragment);
			meFragment.onVisibleChanged(isRefresh, 4);
			str = "me";
		}
		transaction.commit();

		// Set after the transaction so that the checks above compared against the previous tab.
		currentTabId = toTabId;
		updateTabStyles(toTabId, isRefresh);
		// 统计访问哪个tab
		Analytics.getInstance().log("main_tab", "tab_name", str);
	}

	/**
	 * In the home branch, the casts assume homeTab is a HomeMainTab. Example: home is already
	 * shown and is tapped again with no video playing, so isRefresh is true and the refreshing
	 * animation runs instead of plain selection.
	 */
	private void updateTabStyles(int tabId, boolean isRefresh) {
		if (tabId == R.id.llyt_main_tab_home) {
			// When a video is playing on home, the tab gets bold text and the refresh animation
			// whether or not this is a reselect.
			if (homeFragment != null && homeFragment instanceof HomeFragment
					&& ((HomeFragment) homeFragment).hasPlayingVideo()) {
				homeTab.setTextStyle(true);
				// 如果有视频在播放,显示动画
				((HomeMainTab) homeTab).startRefreshing();
			} else {
				// 如果在home这里是刷新,显示刷新的样式
				if (isRefresh) {
					((HomeMainTab) homeTab).startRefreshing();
				} else {
					homeTab.setTabSelected(true);
				}
			}
			// The home guide request below passes true, the same flag that
			// onShowGuideEventMainThread computes from whether home is the current tab.
			videoPkTab.setTabSelected(false);
			meTab.setTabSelected(false);
			// 显示首页引导
			GuideManager.showHomeGuideIfReady(true);
		} else if (tabId == R.id.llyt_main_tab_video_pk) {
			videoPkTab.setTabSelected(true);
			homeTab.setTabSelected(false);
			meTab.setTabSelected(false);
			// 显示pk引导
			GuideManager.showPkGuideIfNeeded();
		} else if (tabId == R.id.llyt_main_tab_me) {
			meTab.setTabSelected(true);
			videoPkTab.setTabSelected(false);
			homeTab.setTabSelected(false);
		}
	}

	/**
	 * Back goes first to an open guide, which swallows it, then to the current tab's fragment.
	 * Only when neither consumes it does exitApp(true) run. The me tab has no handler and falls
	 * straight through.
	 */
	@Override
	public void onBackPressed() {
		if (GuideManager.isGuideShowing()){
			return;
		}

		// 需要把back键事件传递给每个Fragment处理
		if (currentTabId == R.id.llyt_main_tab_home) {
			if (homeFragment != null && homeFragment instanceof HomeFragment) {
				// Only HomeFragment and VideoPkFragment can consume back here; a true result
				// returns without any exit handling.
				if(((HomeFragment) homeFragment).onBackPressed())
					return;
			}
		} else if (currentTabId == R.id.llyt_main_tab_video_pk) {
			if (videoPkFragment != null
					&& videoPkFragment instanceof VideoPkFragment) {
				if (((VideoPkFragment) videoPkFragment).handleBack()) {
					return;
				}
			}
		} else if (currentTabId == R.id.llyt_main_tab_me) {
		}

		// 当退出界面，没有处理按下back的事件，就退出应用
		exitApp(true);
	}

	/**
	 * exit app
	 *
	 * @param exit
	 *            if true, show a tip and exit on a second press within 2 seconds;<br>
	 *            false shows a dialog asking to exit
	 */
	public void exitApp(boolean exit) {
		if (exit) {
			// lastBackPressTime starts at 0, so the first press always shows the tip. Example: a
			// press at t=10000 shows the tip and stores 10000; a press at 11500 (1500 ms later)
			// finishes, while one at 12500 (2500 ms later) shows the tip again.
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				Toast.makeText(MainActivity.this, R.string.exit_tip2,
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			LayoutInflater inflater = LayoutInflater.from(this);
			final View dialogView = inflater.inflate(R.layout.dialog_exit, null);
			// Back inside the dialog closes only the dialog and never the activity.
			final Dialog dlg = new Dialog(this, R.style.DialogTransparent) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截back
						dismiss();
						return true;
					}
					return super.onKeyDown(keyCode, event);
				}
			};
			dlg.setCancelable(true);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(dialogView);
			dialogView.findViewById(R.id.btnCancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
			dialogView.findViewById(R.id.btnOK).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MainActivity.this.finish();
							dlg.dismiss();
						}
					});

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The dialog takes 90% of the screen width; for example, 1080 px gives 972 px.
			dlg.getWindow().getAttributes().width = (int) (dm.widthPixels * 0.9);
			dlg.show();
		}

	}

	@Override
	protected void onDestroy() {
		Log.w(tag, "onDestroy");
		// 统计应用的在线时长
		long onlineTime = System.currentTimeMillis() - startTime;
		// Online time is the number of milliseconds since initTime ran in onCreate.
		Analytics.getInstance().log("online_time", "online", String.valueOf(onlineTime));

		// 取消尚未执行的延时任务
		delayedHandler.removeCallbacksAndMessages(null);
		// 释放播放器资源
		SingletonPlayerManager.getInstance().release();
		// 清空预加载队列
		PreloadManager.getInstance().clear();

		// Static flag reset so that the next MainActivity instance starts with it false.
		VideoTabFragment.interestDone = false;
		// 取消注册
		EventBus.getDefault().unregister(this);

		// detach guide
		GuideManager.detach();

		super.onDestroy();
	}

	/**
	 * Not calling super means the fragments' state is not saved with the activity, so a recreated
	 * activity builds its tabs anew in switchTab.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// do nothing
	}

	/**
	 * 显示新手引导
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShowGuideEventMainThread(ShowGuideEvent event) {
		// Marks the home guide as ready, but shows it only if the home tab is current; otherwise
		// the home branch of updateTabStyles requests it later.
		GuideManager.setHomeGuideReady(true);
		GuideManager.showHomeGuideIfReady(currentTabId == R.id.llyt_main_tab_home);
	}

	/**
	 * 开始刷新时，首页tab显示刷新的样式
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTabRefreshingEventMainThread(TabRefreshingEvent tabRefreshingEvent) {
		// Refresh start and end events change only the home tab's look.
		if (homeTab != null && homeTab instanceof HomeMainTab) {
			((HomeMainTab) homeTab).startRefreshing();
		}
	}

	/**
	 * 刷新完毕数据的消息
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTabRefreshDoneEventMainThread(TabRefreshDoneEvent tabRefreshDoneEvent) {
		if (homeTab != null && homeTab instanceof HomeMainTab) {
			((HomeMainTab) homeTab).finishRefreshing(false);
		}
	}

}
