/*
 * Runs the app from its launcher entry under Robolectric with native graphics on a 360×640 dp
 * screen. WelcomeActivity is set up and the looper advanced until it starts MainActivity, which is
 * then driven through its Home, PK and Me tabs by clicking the tab views. Polling waits use
 * TestWait.waitFor, while idle only advances the looper clock by a fixed step. assertShown checks
 * the visibility of the fragments, tapGuideAway clicks away the guide overlay, requests counts
 * StubServer's recorded requests, and shoot renders the decor view to a PNG. The second test
 * pauses frame delivery so the splash can be left early.
 */
package com.uc.tudoo;

import static com.uc.tudoo.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.tudoo.boot.GuideManager;
import com.uc.tudoo.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The README's start of the whole app: with the stand-in server up and the Application
 * made from the manifest, the launcher's splash hands on to MainActivity, whose three tabs each
 * show their own fragment and hide the others; tapping the current tab refreshes it, Back twice
 * exits. A screenshot of each screen goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void launcherLeadsToMainActivityWhoseTabsShowTheirFragments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher intent must resolve to WelcomeActivity; otherwise the splash
        // steps below would not describe the real start.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        Activity welcome = splash.get();
        shoot(welcome, "1-splash");
        // Reads the first broadcast the app sent while the splash was set up; it must be the
        // launcher shortcut install.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());

        // the splash's animation ends and opens the main screen
        idle(1200);
        // The 1200 ms of looper time must carry the splash past its animation; with too little, no
        // started activity would be queued here and next would be null.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // MainActivity is built from the captured intent, and the splash is then taken through the
        // rest of its lifecycle so it does not stay alive beside the main screen.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        splash.pause().stop().destroy();
        final MainActivity main = screen.get();

        // Home first, its feed from the server
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A single child is not enough; the feed counts as loaded once the list lays out
                // at least two child views.
                ListView list = (ListView) main.findViewById(R.id.lvVideo);
                return list != null && list.getChildCount() > 1;
            }
        });
        // Right after start, Home must be the only visible tab fragment.
        assertShown(main, main.homeFragment);
        // On a first run a guide covers the tab, so it is tapped away before the screenshot.
        tapGuideAway(main);
        shoot(main, "2-home");

        // The 100 ms of looper time after the click lets the fragment switch finish before
        // visibility is checked.
        main.findViewById(R.id.llyt_main_tab_video_pk).performClick();
        idle(100);
        assertShown(main, main.videoPkFragment);
        tapGuideAway(main);
        // The PK title comes from the server, so the screenshot waits until its text is non-empty.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView title = (TextView) main.findViewById(R.id.tv_today_pk_title);
                return title != null && title.getText().length() > 0;
            }
        });
        shoot(main, "3-pk");

        main.findViewById(R.id.llyt_main_tab_me).performClick();
        idle(500);
        assertShown(main, main.meFragment);
        shoot(main, "4-me");

        // back to Home; a tap on it again refreshes its feed
        main.findViewById(R.id.llyt_main_tab_home).performClick();
        idle(100);
        assertShown(main, main.homeFragment);
        // The channel-1 count is taken after returning to Home, so only a request caused by the
        // second tap can raise it.
        final int feeds = requests("/api/v1/channel/1");
        // A tap on the tab that is already showing must lead to a new feed request instead of a
        // switch.
        main.findViewById(R.id.llyt_main_tab_home).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests("/api/v1/channel/1") > feeds;
            }
        });

        // The first Back only shows the exit tip as a toast; the activity keeps running until a
        // second Back.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_tip2), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Runs the remaining lifecycle so MainActivity's stop and destroy code also runs inside
        // the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void leavingTheSplashBeforeItsAnimationEndsOpensNothing() {
        // frames come only as the clock moves, so the 1 s animation still runs when the user leaves
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        // 100 ms starts the splash. It is then destroyed while the paused choreographer keeps the
        // animation from ending.
        idle(100);
        splash.pause().stop().destroy();
        // Advancing 1200 ms after destroy gives any leftover delayed work the time it would have
        // needed, yet no activity may be started.
        idle(1200);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /**
     * Compares each tab fragment's hidden flag with whether it is the expected one, so exactly the
     * expected fragment is visible and the other two are hidden; the comparison is by identity, so
     * the fields must hold the very instances MainActivity shows.
     */
    private static void assertShown(MainActivity main, Fragment shown) {
        for (Fragment tab : new Fragment[]{main.homeFragment, main.videoPkFragment, main.meFragment}) {
            assertEquals(tab != shown, tab.isHidden());
        }
    }

    /** The first run's guide over a tab, tapped away as a user would. */
    private static void tapGuideAway(MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GuideManager.isGuideShowing();
            }
        });
        ViewGroup root = (ViewGroup) main.findViewById(R.id.root_lay);
        // The guide is taken to be the last child of root_lay, so the click lands on it; 500 ms of
        // looper time then lets its dismissal finish.
        root.getChildAt(root.getChildCount() - 1).performClick();
        idle(500);
        assertFalse(GuideManager.isGuideShowing());
    }

    /**
     * Counts recorded request lines that end with path; matching is by suffix, so a line with a
     * query string after the path would not be counted.
     */
    private static int requests(String path) {
        int count = 0;
        for (String request : StubServer.state().requests) {
            if (request.endsWith(path)) {
                count++;
            }
        }
        return count;
    }

    /** Draws the window into a PNG under target/screens/. */
    private static void shoot(Activity activity, String name) throws IOException {
        // The bitmap takes the decor view's laid-out size, so the activity must already be laid
        // out; the 360×640 dp qualifiers fix that size.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // Quality 100 is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Advances the main looper's clock by ms and runs whatever comes due, without real sleeping.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

}
