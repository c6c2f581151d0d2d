/*
 * Opens MainActivity several times within one test and relies on state kept across those opens.
 * Guide overlays are found as direct children of root_lay by class, and the rating dialog is read
 * from Robolectric's latest dialog. close takes an opened screen through the rest of its
 * lifecycle, so each open starts a fresh activity. The first test checks that guides do not return
 * on a second open; the second checks that the rating prompt waits for the third.
 */
package com.uc.tudoo.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.uc.tudoo.R;
import com.uc.tudoo.ui.MainActivity;
import com.uc.tudoo.widgets.ShowHomeGuideView;
import com.uc.tudoo.widgets.ShowPkGuideView;
import com.uc.tudoo.widgets.dialog.RatingGuideDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** Rating prompt and first-run guides, over app starts of MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RatingAndGuideTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the app's main screen and runs it until the home feed shows rows, then 2.5 s more. */
    private static ActivityController<MainActivity> open() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        long end = System.currentTimeMillis() + 10000;
        ListView feed;
        // A do-while loop, so the looper runs before the first lookup. Rows are counted without
        // footers, so a list holding only footer views keeps the loop going.
        do {
            assertTrue("no feed", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idleFor(100);
            feed = (ListView) main.get().findViewById(R.id.lvVideo);
        } while (feed == null || feed.getCount() - feed.getFooterViewsCount() == 0);
        // The extra 2.5 s lets work delayed past the feed load come due, such as the overlays and
        // dialog the tests check right after open returns.
        idleFor(2500);
        return main;
    }

    private static void close(ActivityController<MainActivity> main) {
        main.pause().stop().destroy();
    }

    /**
     * Returns the first direct child of root_lay that is an instance of type, or null if there is
     * none.
     */
    private static View overlay(MainActivity act, Class<?> type) {
        ViewGroup root = (ViewGroup) act.findViewById(R.id.root_lay);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void firstRunGuidesShowOnceAndATapDismissesThem() throws Exception {
        ActivityController<MainActivity> first = open();
        View home = overlay(first.get(), ShowHomeGuideView.class);
        assertTrue(GuideManager.isGuideShowing());
        // The click removes the overlay at once; no looper time is run before the check.
        home.performClick();
        assertNull(overlay(first.get(), ShowHomeGuideView.class));
        first.get().findViewById(R.id.llyt_main_tab_video_pk).performClick();
        idleFor(200);
        // The PK guide appears after the tab switch, and clicking it must leave no guide showing.
        overlay(first.get(), ShowPkGuideView.class).performClick();
        assertFalse(GuideManager.isGuideShowing());
        close(first);

        // A second open must show neither guide, so the dismissal outlives the closed activity.
        ActivityController<MainActivity> second = open();
        assertNull(overlay(second.get(), ShowHomeGuideView.class));
        second.get().findViewById(R.id.llyt_main_tab_video_pk).performClick();
        idleFor(200);
        assertNull(overlay(second.get(), ShowPkGuideView.class));
        close(second);
    }

    @Test
    public void ratingPromptShowsOnTheThirdOpenAndItsStarOpensTheStore() throws Exception {
        close(open());
        close(open());
        // After two opens, the latest dialog, if there is one, must not be the rating prompt.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingGuideDialog);
        MainActivity third = open().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingGuideDialog);
        assertTrue(dialog.isShowing());

        // Each call removes one started activity, so after the loop only the start caused by the
        // star click is read.
        while (shadowOf(third).getNextStartedActivity() != null) {
            // drop what the start itself opened
        }
        dialog.findViewById(R.id.btn_rating_star).performClick();
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent points at the market details page for this package, and the dialog must
        // be closed within 600 ms of looper time.
        assertEquals("market://details?id=" + third.getPackageName(), store.getDataString());
        idleFor(600);
        assertFalse(dialog.isShowing());
    }
}
