/*
 * Plays feed videos inline in MainActivity through SingletonPlayerManager. feedRow prepares each
 * test: it records every ShadowMediaPlayer created, clears stored channel videos, starts
 * MainActivity, reports a connected Wi-Fi network, and polls until the first pager page's lvVideo
 * list has two rows. It keeps the second row and its video's data source in fields. Each test
 * registers media info or an exception for that source before tap clicks play and idles the
 * looper. releasePlayer frees the shared player after every test.
 */
package com.uc.tudoo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.uc.tudoo.R;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.player2.SingletonPlayerManager;
import com.uc.tudoo.ui.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Tapping play on a home feed row (Trending's second row, a stored video whose URL is still
 * fresh) plays it in the row through the shared player; Replay plays it again once it has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class InlinePlayTest {
    /**
     * Holds the shadows of all MediaPlayers created during a test, in creation order, and the
     * tests read the last one.
     */
    private final List<ShadowMediaPlayer> engines = new ArrayList<ShadowMediaPlayer>();
    private MainActivity activity;
    private DataSource video;
    /**
     * The second feed row, kept so its replay and error views can be reached.
     */
    private View row;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @After
    public void releasePlayer() {
        // SingletonPlayerManager is one shared instance, so it is released after each test.
        SingletonPlayerManager.getInstance().release();
    }

    /** Opens the home feed on Wi-Fi and returns the play button of its second row. */
    private View feedRow() {
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                engines.add(shadow);
            }
        });
        // Stored channel videos are cleared before MainActivity starts, so the feed does not begin
        // with videos stored by an earlier test.
        CoreManager.getCore(VideoStore.class).deleteChannelVideoData();
        new Instrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reports an active, connected Wi-Fi network to code that asks ConnectivityManager.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Polls for up to 10 seconds: it advances the looper 100 ms, then looks for the first
        // page's lvVideo again. The pager, its adapter, the fragment's view or the list may not
        // exist yet, and each of those gives null. The loop ends once the list has at least two
        // children.
        long end = System.currentTimeMillis() + 10000;
        ListView list = null;
        while (list == null || list.getChildCount() < 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_home);
            View page = pager == null || pager.getAdapter() == null ? null
                    : ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
            list = page == null ? null : (ListView) page.findViewById(R.id.lvVideo);
        }
        row = list.getChildAt(1);
        View play = row.findViewById(R.id.video_play);
        // The row's VideoInfo is stored as a view tag under video_adapter_item_data_key, and its
        // url becomes the data source the tests register media info or an exception for.
        video = DataSource.toDataSource(((VideoInfo) play.getTag(R.id.video_adapter_item_data_key)).url);
        return play;
    }

    private SingletonPlayerManager tap(View play) {
        // Idling after the click runs whatever the click posted to the main looper.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return SingletonPlayerManager.getInstance();
    }

    @Test
    public void rowPlayStartsTheSharedPlayerOnTheVideoUrl() {
        View play = feedRow();
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(60000, 0));
        SingletonPlayerManager manager = tap(play);

        // The most recently created engine must have been given the row's video URL.
        assertEquals(video, engines.get(engines.size() - 1).getDataSource());
        assertTrue(manager.isPlaying());
        // 3 is the state value the manager reports right after this tap.
        assertEquals(3, manager.getPlayState());
    }

    @Test
    public void pauseStartAndCompletionMoveThePlayState() {
        View play = feedRow();
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(60000, 0));
        SingletonPlayerManager manager = tap(play);

        manager.pause();
        assertFalse(manager.isPlaying());
        assertEquals(4, manager.getPlayState());
        manager.start();
        assertEquals(3, manager.getPlayState());
        // 61 seconds of looper time pass the 60000 ms duration registered for the video, so the
        // shadow completes playback and the state becomes 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(5, manager.getPlayState());
        // the row's Replay plays it again from the start
        row.findViewById(R.id.video_replay).performClick();
        assertEquals(3, manager.getPlayState());
        // A position under one second shows that Replay starts from the beginning rather than from
        // the end.
        assertTrue(manager.getCurrentPosition() < 1000);
    }

    @Test
    public void unreadableVideoEndsInTheErrorState() {
        View play = feedRow();
        // The registered IOException is thrown by ShadowMediaPlayer when the player sets this data
        // source.
        ShadowMediaPlayer.addException(video, new IOException("unreadable"));
        tap(play);

        // the row lets the player go and offers a retry
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_err_layout).getVisibility());
        assertEquals(activity.getString(R.string.player_play_error), ShadowToast.getTextOfLatestToast());
    }
}
