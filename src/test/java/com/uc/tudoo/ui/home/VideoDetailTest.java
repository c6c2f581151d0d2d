/*
 * Exercises feed-row actions, video detail and the share sheet against the local server, with
 * results read from the server's recorded state, the app's database and the intents the activities
 * start. Feed tests host HomeFragment in a bare FragmentActivity (openFeed) and act on the first
 * Trending row, which firstRow checks is a1. The detail test builds VideoDetailActivity straight
 * from an intent. The server starts once per class, so its state carries across tests; freshFeed
 * resets the parts that tests change.
 */
package com.uc.tudoo.ui.home;

import static com.uc.tudoo.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.db.DbManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Feed row actions, video detail and share sheet against the stand-in server. The
 * seed's Trending feed starts with a1 "Drum circle in the park" (cp1); its related videos are the
 * other eight, a2 "Guitar on the night bus" first.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

    /**
     * Once per class: every test here talks to the same running server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Without clearing, the a1 that the not-interested test marks as unliked could be left out of
     * later feeds, and firstRow, which requires a1 first, would fail.
     */
    @Before
    public void freshFeed() {
        StubServer.state().unliked.clear();
        StubServer.state().cursors.clear();
    }

    @Test
    public void likingARowAddsItToFavouritesAndUnlikingRemovesIt() {
        // The same row view is clicked twice, so the second click must toggle the like off, and
        // favourites reads the database after each click.
        View row = firstRow(openFeed());
        row.findViewById(R.id.video_like).performClick();
        assertEquals(1, favourites("a1"));
        row.findViewById(R.id.video_like).performClick();
        assertEquals(0, favourites("a1"));
    }

    @Test
    public void notInterestedLogsTheUnlikeAndRemovesTheRow() {
        final ListView list = openFeed();
        // The count includes the footer; only the difference matters, so the row must be gone
        // synchronously after the dialog's tail button, while the server log is awaited separately
        // below.
        int rows = list.getCount();
        firstRow(list).findViewById(R.id.video_more).performClick();
        // The most recently shown dialog, which is the sheet opened by the row's "more" button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.video_more_not_interested_checkbox_watched).performClick();
        dialog.findViewById(R.id.bottom_popup_dialog_tail).performClick();
        assertEquals(rows - 1, list.getCount());
        // The unlike reaches the server asynchronously, so it is polled rather than asserted at
        // once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StubServer.state().unliked.contains("a1");
            }
        });
    }

    @Test
    public void detailByItemIdShowsTheVideoAndTheServersRelatedList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        // Data type 2 plus an item id gives the activity only "a1", so title, CP name and related
        // list must all come from the server.
        intent.putExtra("key_data_type", 2);
        intent.putExtra("key_video_data_itemid", "a1");
        final Activity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        final ListView related = (ListView) detail.findViewById(R.id.video_detail_recommend_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return related.getAdapter() != null && related.getChildCount() > 0;
            }
        });
        assertEquals("Drum circle in the park", text(detail, R.id.video_detail_title));
        assertEquals("Beat Street", text(detail, R.id.video_detail_cp_name));
        // Eight related videos: every seed video except a1 itself.
        assertEquals(8, related.getAdapter().getCount());
        assertEquals("Guitar on the night bus",
                ((TextView) related.getChildAt(0).findViewById(R.id.video_title)).getText().toString());
    }

    @Test
    public void whatsAppTargetSendsTheVideosShareLink() {
        // A known share domain makes the expected link prefix exact.
        AppConfig.setConfig("config_domain_share", "http://share.test");
        // Registers a package with that name in the shadow package manager so the share sheet's
        // target can resolve.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);

        ListView list = openFeed();
        firstRow(list).findViewById(R.id.video_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareWhatsapp).performClick();

        // The activity starts a chooser; the actual ACTION_SEND intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The text must begin with the domain, the video_detail path for a1 and ref=wa, followed
        // by a space before whatever comes next.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://share.test/video_detail?id=a1&ref=wa "));
    }

    /** The Trending feed of HomeFragment, in a host that holds the shared player container. */
    private static ListView openFeed() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout content = new FrameLayout(activity);
        // A generated id gives the fragment a container that cannot clash with the app's own ids.
        content.setId(View.generateViewId());
        FrameLayout player = new FrameLayout(activity);
        // The sibling frame carries R.id.viewVideo so the fragment finds the player container
        // outside its own layout.
        player.setId(R.id.viewVideo);
        root.addView(content);
        root.addView(player);
        activity.setContentView(root);
        activity.getSupportFragmentManager().beginTransaction().add(content.getId(), new HomeFragment(), "home").commit();
        // One-element array so the anonymous Callable can hand the found list back to this method.
        final ListView[] list = new ListView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_home);
                View tab = pager == null || pager.getAdapter() == null ? null
                        : ((VideoTabFragment) ((ChannelPagerAdapter) pager.getAdapter()).getItem(0)).getView();
                list[0] = tab == null ? null : (ListView) tab.findViewById(R.id.lvVideo);
                // More than one laid-out child is required, so a single laid-out view, such as the
                // footer alone, does not count as loaded.
                return list[0] != null && list[0].getChildCount() > 1;
            }
        });
        return list[0];
    }

    private static View firstRow(ListView list) {
        // Scrolls back to the top and lets layout run, so child 0 is the view for adapter position
        // 0.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(0);
        assertEquals("Drum circle in the park", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
        return row;
    }

    /** Favourite rows stored for the article in the VideoData table. */
    private static int favourites(String articleId) {
        // Counts only liked rows for that article, so 1 after liking and 0 after unliking.
        Cursor c = DbManager.getInstance().getDatabase().rawQuery(
                "select count(*) from VideoData where likeFlag = 1 and articleId = ?", new String[]{articleId});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
