/*
 * Each test builds a bare Activity in setUp and calls one boot component directly:
 * ConfigManager.fetchConfig, CheckinManager.checkIn, AppUpdater.checkUpdate or
 * DeepLinkHandler.handleIntent. Results arrive later and are awaited with this file's own waitFor,
 * which polls the condition and advances the main looper. They are then checked against AppConfig,
 * StubServer's recorded request lines, Robolectric's latest dialog and toast, or the activity's
 * queue of started activities. requests filters the recorded lines by path, and fetch downloads a
 * URL's bytes so the saved APK can be compared with what the server serves.
 */
package com.uc.tudoo.boot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.ui.home.VideoDetailActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Remote config, check-in, update and deep links, from an activity as MainActivity and MeFragment start them. */
@RunWith(RobolectricTestRunner.class)
public class BootJobsTest {

    /**
     * A fresh plain Activity for each test serves as the context passed to the components and
     * receives the activities they start.
     */
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void configFromServerSetsDomainOverrides() throws Exception {
        // Polled until the iflow domain key appears, which is taken as the sign that the fetched
        // config has been applied.
        new ConfigManager().fetchConfig();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppConfig.getConfig("config_domain_iflow") != null;
            }
        });
        String base = StubServer.base();
        // Every domain key must equal StubServer's base URL. iflowUrl then shows the override in
        // use by putting that base in front of a path.
        for (String key : new String[]{"app", "iflow", "iflow_rec", "iflow_log", "share"}) {
            assertEquals(base, AppConfig.getConfig("config_domain_" + key));
        }
        assertEquals(base + "/api/v1/channels", ApiUrls.iflowUrl("/api/v1/channels"));
        // config_preload must also be stored, read back as the integer 1.
        assertEquals(1, AppConfig.getInt("config_preload"));
    }

    @Test
    public void firstRunChecksInWithSetupThenSignin() throws Exception {
        // Waits until both requests are recorded, then asserts their order: POST /setup must come
        // before POST /signin.
        new CheckinManager(activity).checkIn();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return requests("/setup", "/signin").size() == 2;
            }
        });
        assertEquals(Arrays.asList("POST /setup", "POST /signin"), requests("/setup", "/signin"));
        // After check-in, is_new must be 1 and the stored creation version must equal the current
        // appver.
        assertEquals(1, AppConfig.getInt("is_new"));
        assertEquals(AppConfig.getConfig("appver"), AppConfig.getConfig("appcreatever"));
    }

    @Test
    public void newerVersionShowsDialogAndOkDownloadsTheApk() throws Exception {
        // External storage is reported as mounted for the APK download step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the automatic check is not due, so only the manual check from Me shows the dialog
        AppConfig.setInt("update_time", (int) (System.currentTimeMillis() / 1000));
        // true selects the manual check, the one Me starts.
        new AppUpdater(activity).checkUpdate(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the server's version 9.9.0 after a Version: prefix.
        assertEquals("Version:9.9.0", ((TextView) dialog.findViewById(R.id.tv_update_version)).getText().toString());
        // OK starts the download. The wait peeks instead of taking, so the install intent stays
        // queued for the read below.
        dialog.findViewById(R.id.btnOK).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name is app_name followed by _9.9.0.apk, and its bytes must equal a fresh
        // download of /static/app.apk from StubServer.
        File apk = new File(install.getData().getPath());
        assertEquals(activity.getString(R.string.app_name) + "_9.9.0.apk", apk.getName());
        assertArrayEquals(fetch(StubServer.base() + "/static/app.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void manualCheckOnANewerBuildThanTheServersOffersNoUpdate() throws Exception {
        // 9.10.0 is newer than the server's 9.9.0
        AppConfig.setConfig("appver", "9.10.0");
        new AppUpdater(activity).checkUpdate(true);
        // Waits for either a toast or a dialog, so a wrong outcome fails on the asserts below
        // rather than by timeout.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != null;
            }
        });
        // Robolectric resets its dialog record between tests, so null means no dialog was shown in
        // this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jumpLinkOpensTheVideo() {
        // The link must resolve to the manifest's com.uc.tudoo.JUMP component; the intent is then
        // addressed to it explicitly before DeepLinkHandler gets it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tudoo://jump?type=video&info=a3"));
        ResolveInfo target = activity.getPackageManager().resolveActivity(link, 0);
        assertEquals("com.uc.tudoo.JUMP", target.activityInfo.name);
        link.setClassName(activity, target.activityInfo.name);
        new DeepLinkHandler(activity, link).handleIntent();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a3", detail.getStringExtra("key_video_data_itemid"));
        // The id from info arrives as key_video_data_itemid, and key_data_type must be 2.
        assertEquals(2, detail.getIntExtra("key_data_type", 0));
        // a '%' in the id is passed on as it is
        new DeepLinkHandler(activity, new Intent(link).setData(Uri.parse("tudoo://jump?type=video&info=a3%25"))).handleIntent();
        // Uri query decoding turns %25 into %, and that decoded value is what must reach the
        // extra.
        assertEquals("a3%", shadowOf(activity).getNextStartedActivity().getStringExtra("key_video_data_itemid"));
        // a link without its info opens nothing beyond the main screen
        new DeepLinkHandler(activity, new Intent(link).setData(Uri.parse("tudoo://jump?type=video"))).handleIntent();
        // The previous read emptied the queue, so null here means this call started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Keeps, in recorded order, each request line ending with a space followed by one of the
     * paths; the space keeps /signin from matching a line ending in /xsignin, and a line matching
     * several paths would be added once per match.
     */
    private static List<String> requests(String... paths) {
        List<String> found = new ArrayList<String>();
        for (String request : StubServer.state().requests) {
            for (String path : paths) {
                if (request.endsWith(" " + path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /**
     * Reads the whole response body; the stream is closed even if reading fails.
     */
    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 10 s wall-clock limit; each round sleeps 20 ms and runs 100 ms of looper time, and an
        // exception from the condition propagates unchanged.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
