/*
 * A Robolectric test of the PK tab. It adds VideoPkFragment to a bare FragmentActivity and runs it
 * against StubServer, which starts once for the whole class. Before each test, setup waits until
 * the seeded blue count of 120 appears, which shows today's PK has loaded. Tests read the screen
 * through the text, count and shownState helpers. They check server effects through
 * StubServer.state(): its votes map, keyed by PK id, and its request log, counted by exact "METHOD
 * /path" strings. Tests that change or stop the server start it again in finally, so later tests
 * still reach a running server.
 */
package com.uc.tudoo.ui.pk;

import static com.uc.tudoo.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.entity.VideoPk;
import com.uc.tudoo.widgets.VideoHistoryPkView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Today's PK and PK history: the PK tab's VideoPkFragment against the stand-in server,
 * whose seed makes PK 103 today's (blue a7, 120 votes; red a8, 98), 102 and 101 the past ones.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPkTest {

    /**
     * Owns the activity's lifecycle, so closePkTab can pause, stop and destroy the activity, and
     * with it the fragment, after each test.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private VideoPkFragment pkFragment;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void openPkTab() {
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        pkFragment = new VideoPkFragment();
        // commitNow attaches the fragment synchronously, so its views exist before waitFor starts
        // polling them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pkFragment).commitNow();
        // Every test starts from a loaded PK: polling continues until the blue bar shows the
        // seed's 120, which appears only once the detail reply has been rendered.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "120".equals(count(R.id.vpc_today_pk_vote_blue_parent));
            }
        });
    }

    @After
    public void closePkTab() {
        controller.pause().stop().destroy();
    }

    @Test
    public void todayShowsTheServersTwoSidesAndReloadsAtTheDailyTick() {
        assertEquals("Goal of the week?", text(R.id.tv_today_pk_title));
        assertEquals("Last-minute winner", text(R.id.tv_today_pk_blue_title));
        assertEquals("Keeper scores from his own box", text(R.id.tv_today_pk_red_title));
        // The red side's seeded count. The titles above come from the same detail reply.
        assertEquals("98", count(R.id.vpc_today_pk_vote_red_parent));

        // Counts the detail loads logged so far, so the check below needs just one more, however
        // many the setup made.
        final int loads = requests("POST /pk_detail");
        // Moving the main looper's clock forward a day runs the fragment's scheduled daily reload;
        // waitFor then polls until a further POST /pk_detail is logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests("POST /pk_detail") > loads;
            }
        });
    }

    @Test
    public void voteRaisesThatSideTheOtherSideOnlyToastsAndCancelLowersIt() {
        activity.findViewById(R.id.img_today_pk_vote_blue).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "121".equals(count(R.id.vpc_today_pk_vote_blue_parent));
            }
        });
        // the vote's animations end before the next tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The test reads this Vote object now and checks it again after the cancel, so those later
        // checks pass only if the server updates the same object in place.
        StubServer.Vote vote = StubServer.state().votes.get("103");
        assertEquals(1, vote.blue);
        assertEquals("blue", vote.mine);

        // A tap on the other side after voting gives the other-voted toast, and the GET /pk_vote
        // count stays at 1: no second vote request goes out.
        activity.findViewById(R.id.img_today_pk_vote_red).performClick();
        assertEquals(activity.getString(R.string.video_today_pk_other_voted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests("GET /pk_vote"));

        // A second tap on the side already voted cancels the vote: the count goes from 121 back to
        // 120, the server's blue tally falls to 0, its side to null, and one POST /cancel_vote is
        // logged.
        activity.findViewById(R.id.img_today_pk_vote_blue).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "120".equals(count(R.id.vpc_today_pk_vote_blue_parent));
            }
        });
        assertEquals(0, vote.blue);
        assertNull(vote.mine);
        assertEquals(1, requests("POST /cancel_vote"));
    }

    @Test
    public void aVoteTheServerRefusesLeavesTheControlTappable() throws Exception {
        // this device's vote on the red side, made after the PK was loaded: the server refuses another
        StubServer.Vote earlier = new StubServer.Vote();
        earlier.mine = "red";
        // The vote is stored after setup has loaded the PK, so the screen still offers both sides
        // and the tap reaches the server.
        StubServer.state().votes.put("103", earlier);
        try {
            final String failed = activity.getString(R.string.video_today_pk_vote_fail);
            View blue = activity.findViewById(R.id.img_today_pk_vote_blue);
            blue.performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return failed.equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertTrue(blue.isClickable());
        } finally {
            // a fresh server, without that vote and request, for the other cases
            StubServer.stop();
            StubServer.start();
        }
    }

    @Test
    public void historyListsThePastPksOpensASideAndGoesBack() {
        // This control opens the PK history; waitFor polls until its list exists and has rows.
        activity.findViewById(R.id.tv_today_pk_enter).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.lv_history_pk);
                return list != null && list.getChildCount() > 0;
            }
        });
        ListView list = (ListView) activity.findViewById(R.id.lv_history_pk);
        ListAdapter adapter = list.getAdapter();
        // The seed's past PKs are listed newest first: 102, then 101.
        assertEquals(2, adapter.getCount());
        assertEquals(102, ((VideoPk) adapter.getItem(0)).mPkId);
        assertEquals(101, ((VideoPk) adapter.getItem(1)).mPkId);

        // the row's blue play button opens the blue video's detail by its item id
        VideoHistoryPkView card = (VideoHistoryPkView) list.getChildAt(0).findViewById(R.id.view_history_pk);
        card.getChildAt(2).performClick();
        // getNextStartedActivity returns the intent the click started; for PK 102's blue side the
        // seed gives item id "a4".
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("a4", detail.getStringExtra("key_video_data_itemid"));

        // handleBack returns true while the history is open and closes it. After the looper idles
        // the list is gone, and a second call returns false.
        assertTrue(pkFragment.handleBack());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.lv_history_pk));
        assertFalse(pkFragment.handleBack());
    }

    @Test
    public void withTheServerDownAVoteFailsAndTheHistoryShowsTheError() throws Exception {
        // The server is stopped before any request, so both the vote and the history load fail;
        // finally starts it again for later tests.
        StubServer.stop();
        try {
            final String failed = activity.getString(R.string.video_today_pk_vote_fail);
            activity.findViewById(R.id.img_today_pk_vote_blue).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return failed.equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // A failed vote leaves the shown count at the seed's 120.
            assertEquals("120", count(R.id.vpc_today_pk_vote_blue_parent));

            activity.findViewById(R.id.tv_today_pk_enter).performClick();
            final String error = activity.getString(R.string.widget_state_error);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return error.equals(shownState());
                }
            });
        } finally {
            StubServer.start();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The count shown by the vote count block in a bar (a vote swaps the block for a copy). */
    private String count(int parentId) {
        // A vote appends a copy of the count block to the bar, so the last child is the current
        // block; the number is its second child.
        ViewGroup parent = (ViewGroup) activity.findViewById(parentId);
        ViewGroup block = (ViewGroup) parent.getChildAt(parent.getChildCount() - 1);
        return ((TextView) block.getChildAt(1)).getText().toString();
    }

    /** The text of the state the history's StateLayout shows (null while it shows the list). */
    private String shownState() {
        // When the history is not open, no state_layout is found, the loop never runs, and null is
        // returned.
        ViewGroup states = (ViewGroup) activity.findViewById(R.id.state_layout);
        for (int i = 0; states != null && i < states.getChildCount(); i++) {
            View child = states.getChildAt(i);
            // The first visible LinearLayout child is taken as the shown state; the text of its
            // last child is returned.
            if (child.getVisibility() == View.VISIBLE && child instanceof LinearLayout) {
                ViewGroup state = (ViewGroup) child;
                return ((TextView) state.getChildAt(state.getChildCount() - 1)).getText().toString();
            }
        }
        return null;
    }

    private static int requests(String request) {
        // Counts exact matches in the server's request log, so both method and path must match;
        // returns 0 when nothing matching is logged.
        int n = 0;
        for (String r : StubServer.state().requests) {
            if (r.equals(request)) {
                n++;
            }
        }
        return n;
    }

}
