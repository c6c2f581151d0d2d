/*
 * Exercises the CP screens against StubServer's seeded CPs and its subscriptions set, which
 * followNobody empties before each test. Screens are reached as a user reaches them: fromMe adds
 * MeFragment to a bare activity, clicks the menu row with the given title, and sets up the
 * activity that click started. Pager pages are read through page and waitForRows, which poll until
 * the fragment's list shows rows other than the footer. One test restarts the server on an
 * enlarged seed and puts the usual seed back in finally.
 */
package com.uc.tudoo.ui.follow;

import static com.uc.tudoo.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.entity.CPInfos;
import com.uc.tudoo.ui.me.MeFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * CP detail, follow/unfollow, CP categories and followed CPs against the stand-in
 * server, whose seed has cp1 "Beat Street" (3 videos, category c1 "Music"), cp2 "Laugh Lab" (c2)
 * and cp3 "Goal Line" (c3 "Sports" and c2).
 */
@RunWith(RobolectricTestRunner.class)
public class CpScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void followNobody() {
        // subscriptions is the server's record of followed CP ids. Tests read it after follow
        // clicks, so each test starts from an empty set.
        StubServer.state().subscriptions.clear();
    }

    @Test
    public void cpDetailShowsTheServersCpAndItsNewestVideos() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CPDetailActivity.class);
        // cp_id selects which CP the detail screen requests.
        intent.putExtra("cp_id", "cp1");
        final Activity detail = Robolectric.buildActivity(CPDetailActivity.class, intent).setup().get();
        // Waits until both pages of sl_vp, newest and hot, show rows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(page(detail, R.id.sl_vp, 0)) > 0 && rows(page(detail, R.id.sl_vp, 1)) > 0;
            }
        });

        assertEquals("Beat Street", text(detail, R.id.tv_sl_header_name));
        assertEquals("Street music every day.", text(detail, R.id.tv_sl_header_desc));
        // The header must show the seeded name, description and video count for cp1.
        assertEquals("3 videos", text(detail, R.id.tv_sl_header_vnum));
        // "new" lists the CP's videos newest first, "hot" by views
        ListView newest = page(detail, R.id.sl_vp, 0);
        assertEquals(3, rows(newest));
        assertEquals("Drum circle in the park", text(newest.getChildAt(0), R.id.video_title));
        // cp1's hot page starts with a different video than its newest page.
        assertEquals("Violin duet at the station", text(page(detail, R.id.sl_vp, 1).getChildAt(0), R.id.video_title));
    }

    @Test
    public void followThenUnfollowChangesTheServersListAndTheButton() {
        Activity categories = fromMe(R.string.me_page_categories, CPCategoryActivity.class);
        // The first tab's list holds only cp1 in the seed, so the first row's button follows cp1.
        ListView music = waitForRows(categories, R.id.vp, 0);
        final Button follow = (Button) music.getChildAt(0).findViewById(R.id.btn_cp_listitem_follow);
        assertEquals(categories.getString(R.string.follow), follow.getText().toString());

        // The button is disabled while the follow request is pending and enabled again when the
        // answer arrives, and the wait uses that re-enabling as its end.
        follow.performClick();
        assertFalse(follow.isEnabled());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return follow.isEnabled();
            }
        });
        assertTrue(StubServer.state().subscriptions.contains("cp1"));
        // Once followed, the button shows no text, the server's set holds cp1 and the toast is
        // follow_followed.
        assertEquals("", follow.getText().toString());
        assertEquals(categories.getString(R.string.follow_followed), ShadowToast.getTextOfLatestToast());

        // A second click on the same button unfollows: the set empties, the text returns to follow
        // and the toast is follow_unfollowed.
        follow.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return follow.isEnabled();
            }
        });
        assertTrue(StubServer.state().subscriptions.isEmpty());
        assertEquals(categories.getString(R.string.follow), follow.getText().toString());
        assertEquals(categories.getString(R.string.follow_unfollowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedFollowToastsAndLeavesTheButton() {
        // FollowRepository is called directly with a CP id that the seed does not have, on a
        // button outside any list. The button is re-enabled with its text unchanged and the
        // g_opt_error toast shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Button button = new Button(activity);
        button.setText(R.string.follow);
        FollowRepository.toggleFollow(new CPInfos("nobody", "Nobody", ""), button, "test");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
        assertEquals(activity.getString(R.string.g_opt_error), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.follow), button.getText().toString());
    }

    @Test
    public void categoriesScreenListsACategorysCpsAndOpensOne() {
        Activity categories = fromMe(R.string.me_page_categories, CPCategoryActivity.class);
        ListView music = waitForRows(categories, R.id.vp, 0);
        // The tab strip's first child holds one view per category, three in the seed.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) categories.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals(1, rows(music));
        assertEquals("Beat Street", text(music.getChildAt(0), R.id.tv_cp_listitem_name));
        // a page shorter than 10 ends paging: the load-more footer is gone
        assertEquals(0, music.getFooterViewsCount());

        ((ViewPager) categories.findViewById(R.id.vp)).setCurrentItem(2);
        // The list at pager position 2 must show cp3, Goal Line, first.
        ListView sports = waitForRows(categories, R.id.vp, 2);
        assertEquals("Goal Line", text(sports.getChildAt(0), R.id.tv_cp_listitem_name));

        // Clicking a CP row starts CPDetailActivity with that row's CPInfos as the serializable
        // cpinfo extra.
        sports.performItemClick(sports.getChildAt(0), 0, 0);
        Intent opened = shadowOf(categories).getNextStartedActivity();
        assertEquals(CPDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("cp3", ((CPInfos) opened.getSerializableExtra("cpinfo")).cpId);
    }

    @Test
    public void aFullCategorysFooterOpensNothingAndAFailedPageIsAskedAgain() throws Exception {
        // the stand-in on a copy of its seed with 14 more Music CPs: a full first page of 10 keeps the
        // load-more footer, and the second page has 5
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        // Builds 14 extra CPs in category c1, cp4 to cp17, each a JSON object followed by a comma
        // so they can be placed ahead of the seed's existing cps entries. With cp1, Music then has
        // 15 CPs: a first page of 10 and a second page of 5.
        StringBuilder more = new StringBuilder();
        for (int i = 4; i <= 17; i++) {
            more.append("{\"cp_id\": \"cp" + i + "\", \"name\": \"Band " + i
                    + "\", \"desc\": \"\", \"base_followers\": 0, \"category_ids\": [\"c1\"]},");
        }
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        // The new entries are inserted right after the literal text "cps": [ in the seed, so the
        // seed must spell it that way. The result is written to a temporary file.
        Files.write(file.toPath(), seed.replace("\"cps\": [", "\"cps\": [" + more).getBytes(StandardCharsets.UTF_8));
        // The server reads its seed from the file named by SEED_PROPERTY, so it is stopped and
        // started again to load the enlarged one.
        System.setProperty(StubServer.SEED_PROPERTY, file.getPath());
        StubServer.stop();
        StubServer.start();
        try {
            Activity categories = fromMe(R.string.me_page_categories, CPCategoryActivity.class);
            final ListView music = waitForRows(categories, R.id.vp, 0);
            assertEquals(1, music.getFooterViewsCount());
            // 11 is 10 CP rows plus the footer.
            assertEquals(11, music.getCount());

            // a tap on the footer opens nothing
            music.performItemClick(null, 10, 10);
            // Clicking position 10, which is the footer, with a null view must start nothing.
            assertNull(shadowOf(categories).getNextStartedActivity());

            // with the server down the second page fails; the next load-more asks for it again
            StubServer.stop();
            // scrollToEnd shows the footer and reports an idle scroll, and the list then asks for
            // its second page. With the server down that request fails, and the wait ends once the
            // footer's spinner is no longer visible.
            scrollToEnd(music);
            final View spinner = music.findViewById(R.id.loading_progressbar);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return spinner.getVisibility() != View.VISIBLE;
                }
            });
            StubServer.start();
            // The same load-more after the restart gets the second page of 5. Because that page is
            // shorter than 10 the footer is removed, which leaves 15 rows.
            scrollToEnd(music);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return music.getFooterViewsCount() == 0;
                }
            });
            assertEquals(15, music.getCount());
        } finally {
            // Clearing the property and restarting puts the server back on its usual seed for
            // later tests, even after a failed assertion.
            System.clearProperty(StubServer.SEED_PROPERTY);
            StubServer.stop();
            StubServer.start();
        }
    }

    @Test
    public void followedScreenListsTheFollowedCp() {
        // cp2 is marked as followed on the server directly, so the followed screen's first load
        // must list it.
        StubServer.state().subscriptions.add("cp2");
        final Activity followed = fromMe(R.string.me_page_following, CPSubscribedActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) followed.findViewById(R.id.lv_cp);
                return list != null && rows(list) > 0;
            }
        });
        ListView list = (ListView) followed.findViewById(R.id.lv_cp);
        assertEquals(1, rows(list));
        assertEquals("Laugh Lab", text(list.getChildAt(0), R.id.tv_cp_listitem_name));
        // A followed CP's button shows no text, the same as after a follow click.
        assertEquals("", ((Button) list.getChildAt(0).findViewById(R.id.btn_cp_listitem_follow)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(followed).getNextStartedActivity();
        assertEquals("cp2", ((CPInfos) opened.getSerializableExtra("cpinfo")).cpId);
    }

    /** Taps the Me tab's row of that title and returns the screen that it starts. */
    private static <T extends Activity> T fromMe(int title, Class<T> screen) {
        // A bare FragmentActivity hosts MeFragment, and idling commits the transaction and builds
        // the menu list.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment(), "me").commit();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) host.findViewById(R.id.me_page_list);
        for (int i = 0; i < menu.getCount(); i++) {
            // Row views are made from the adapter rather than read from the list's children, so
            // rows not yet laid out are compared too. The matching row is clicked with its
            // position as the id.
            View row = menu.getAdapter().getView(i, null, menu);
            TextView name = (TextView) row.findViewById(R.id.me_page_title);
            if (name != null && host.getString(title).equals(name.getText().toString())) {
                menu.performItemClick(row, i, i);
            }
        }
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The screen is built from the intent that was actually started, so it receives that
        // intent's extras.
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    /** The list of the pager's page at position, once the pager has made it (else null). */
    private static ListView page(Activity activity, int pagerId, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(pagerId);
        // The adapter is null until the activity has set it, and a page fragment's view is null
        // until it is created. Both cases give null, which rows counts as 0.
        if (pager.getAdapter() == null) {
            return null;
        }
        View view = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
        return view == null ? null : (ListView) view.findViewById(R.id.lv_cp);
    }

    /**
     * Waits until the page shows a row besides the footer, then looks the list up again, because
     * the lookups made during the wait are not kept.
     */
    private static ListView waitForRows(final Activity activity, final int pagerId, final int position) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(page(activity, pagerId, position)) > 0;
            }
        });
        return page(activity, pagerId, position);
    }

    /** Shows the footer and lets the list settle, as the end of a fling does. */
    private static void scrollToEnd(ListView list) {
        // Selects the last position, which is the footer, idles so the list lays out, and then
        // delivers an idle scroll state straight to the list's scroll listener, because no real
        // fling happens.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Rows on screen, footer left out. */
    private static int rows(ListView list) {
        // Counts child views, so only rows laid out on screen count. A null list gives 0, so
        // polling can start before the list exists.
        return list == null ? 0 : list.getChildCount() - list.getFooterViewsCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

}
