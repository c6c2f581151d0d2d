package com.uc.tudoo.ui.home;

import static com.uc.tudoo.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.entity.ChannelData;
import com.uc.tudoo.entity.event.TabRefreshDoneEvent;
import com.uc.tudoo.entity.event.TabRefreshingEvent;
import com.uc.tudoo.ui.MainActivity;
import com.uc.tudoo.widgets.item.InterestItem;
import com.uc.tudoo.widgets.maintab.HomeMainTab;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Home channels, home feed and the follow feed, interest picker, on the main screen's Home
 * tab against the stand-in server. Its seed lists the channels Trending (1), Following (-1), Music
 * (2) and Comedy (3); Trending holds 7 videos, a1 "Drum circle in the park" first, and a CP card
 * third.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void freshState() {
        // no channel snapshot from an earlier test: cleared as Settings' "clear cache" does
        CoreManager.getCore(VideoStore.class).deleteChannelVideoData();
        StubServer.state().subscriptions.clear();
        StubServer.state().unliked.clear();
        StubServer.state().requests.clear();
    }

    @Test
    public void channelTabsComeFromTheServersList() {
        openHome();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs_home)).getChildAt(0);
        String[] names = {"Trending", "Following", "Music", "Comedy"};
        assertEquals(names.length, tabs.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(4, pager().getAdapter().getCount());
    }

    @Test
    public void aChannelWithoutBoundCategoriesIsKept() {
        List<ChannelData> channels = HomeHelper.parseChannels(
                "{\"status\":0,\"data\":{\"channel\":[{\"id\":2,\"name\":\"Music\",\"pos\":2}]}}");
        assertEquals(1, channels.size());
        assertEquals("Music", channels.get(0).name);
    }

    @Test
    public void homeTabLeftDuringTheRefreshDoneAnimationLosesItsHighlight() {
        openHome();
        waitForRows(0);
        HomeMainTab home = (HomeMainTab) activity.findViewById(R.id.llyt_main_tab_home);
        // a refresh that outlasts the refreshing animation, then its done animation
        EventBus.getDefault().post(new TabRefreshingEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EventBus.getDefault().post(new TabRefreshDoneEvent());
        // the user goes to PK while it plays, and another done event comes (as a channel switch sends)
        activity.findViewById(R.id.llyt_main_tab_video_pk).performClick();
        EventBus.getDefault().post(new TabRefreshDoneEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(((TextView) home.getChildAt(1)).isSelected());
    }

    @Test
    public void feedListsTheServersVideosRefreshReplacesAndLoadMoreAppends() {
        openHome();
        final ListView list = waitForRows(0);
        assertEquals(8, rows(list));
        assertEquals("Drum circle in the park", text(list.getChildAt(0), R.id.video_title));

        // tapping the tab that is showing refreshes it with what the server has now
        StubServer.state().unliked.add("a1");
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs_home)).getChildAt(0)).getChildAt(0).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests("/api/v1/channel/1") == 2 && rows(list) == 7;
            }
        });
        idle();
        assertEquals("Violin duet at the station", text(list.getChildAt(0), R.id.video_title));

        // scrolled to the footer, the next page is appended
        scrollToEnd(0, list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == 14;
            }
        });
    }

    @Test
    public void followFeedListsFollowedCpsVideosAndPagesByTimestamp() {
        StubServer.state().subscriptions.add("cp1");
        openHome();
        final ListView list = waitForRows(1);
        assertEquals(3, rows(list));
        assertEquals("Drum circle in the park", text(list.getChildAt(0), R.id.video_title));

        // the next page asks for videos older than the last one shown: there are none (without
        // the cursor the same three would come again)
        scrollToEnd(1, list);
        final View footer = list.findViewById(R.id.loading_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests("/api/v1/article/subscribecp") == 2 && footer.getVisibility() != View.VISIBLE;
            }
        });
        assertEquals(3, rows(list));
    }

    @Test
    public void interestPickerChoiceReachesTheServer() {
        // a new user (as the first check-in reports) on the first open
        AppConfig.setConfig("is_new", "1");
        VideoTabFragment.interestDone = false;
        openHome();
        final ListView list = waitForRows(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests("/api/v1/interest") == 1;
            }
        });
        final long asked = System.currentTimeMillis();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > asked + 300;
            }
        });
        // the card goes into the first page or, if the interests came later, into the next one
        scrollToEnd(0, list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card(list) >= 0;
            }
        });
        int card = card(list);
        list.setSelection(card);
        idle();
        InterestItem item = (InterestItem) list.getChildAt(0);
        ViewGroup chips = (ViewGroup) item.findViewById(R.id.interest_container);
        assertEquals("Music", ((TextView) chips.getChildAt(0)).getText().toString());
        View done = item.findViewById(R.id.interest_done);
        assertFalse(done.isEnabled());

        chips.getChildAt(0).performClick();
        done.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StubServer.state().interests.isEmpty();
            }
        });
        assertEquals("[music]", StubServer.state().interests.toString());
    }

    /** The main screen, which opens on Home. */
    private void openHome() {
        // the user's finger drives the lists, so nothing keeps a selection
        new Instrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager() != null && pager().getAdapter() != null;
            }
        });
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.vp_home);
    }

    private VideoTabFragment tab(int position) {
        return (VideoTabFragment) ((ChannelPagerAdapter) pager().getAdapter()).getItem(position);
    }

    private ListView list(int position) {
        View view = tab(position).getView();
        return view == null ? null : (ListView) view.findViewById(R.id.lvVideo);
    }

    private ListView waitForRows(final int position) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = list(position);
                return rows(list) > 0 && list.getChildCount() > 0;
            }
        });
        return list(position);
    }

    /** Shows the footer and lets the list settle, as the end of a fling does. */
    private void scrollToEnd(int position, ListView list) {
        list.setSelection(list.getCount() - 1);
        idle();
        tab(position).onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Position of the interest card in the feed, or -1. */
    private static int card(ListView list) {
        for (int i = 0; i < rows(list); i++) {
            if (list.getAdapter().getItemViewType(i) == 2) {
                return i;
            }
        }
        return -1;
    }

    /** Rows in the feed, footer left out. */
    private static int rows(ListView list) {
        return list == null ? 0 : list.getCount() - list.getFooterViewsCount();
    }

    private static int requests(String path) {
        int count = 0;
        for (String request : StubServer.state().requests) {
            if (request.endsWith(path)) {
                count++;
            }
        }
        return count;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

}
