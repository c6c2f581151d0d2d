/*
 * Covers the Me tab, the history list screen, settings, feedback and the about and privacy pages.
 * Each test rebuilds the cores and removes persisted type-1 rows, then fills history and
 * favourites through VideoStore with VideoData parsed from JSON shaped like a channel reply. The
 * screens are driven by clicks or synthetic taps and checked through their views, the store's
 * counts, the database and the analytics batch files on disk.
 */
package com.uc.tudoo.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.db.DbManager;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.entity.VideoPersistData;
import com.uc.tudoo.videodb.SqliteVideoPersistDao;
import com.uc.tudoo.videodb.VideoPersistDao;
import com.uc.tudoo.widgets.SimpleTitleBar;
import com.uc.tudoo.widgets.SwitchButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    /**
     * VideoStore from the freshly initialised cores; tests write history and favourites through it
     * and read its counts back.
     */
    private VideoStore store;

    @Before
    public void setUp() {
        // a fresh store on this test's database
        CoreManager.clear();
        CoreManager.init();
        store = CoreManager.getCore(VideoStore.class);
        // with no history or favourites left by an earlier test: the database stays open across tests
        ((VideoPersistDao) DbManager.getMapper(SqliteVideoPersistDao.class)).deleteByType(1);
    }

    /** A feed article as the channel reply gives it. */
    private static VideoData video(String id, String title) throws Exception {
        // JSONObject's parser accepts single-quoted strings, so the template avoids escaping; id
        // and title are inserted raw and must not contain a single quote.
        String json = "{'items':[{'id':'" + id + "','map':'articles'}],'articles':{'" + id + "':{'id':'" + id
                + "','title':'" + title + "','style_type':20,'hyperlinks':[],'category_ids':[],'dislike_infos':[],"
                + "'thumbnails':[{'url':'http://i/" + id
                + ".jpg','original_save_url':'http://o/" + id + ".jpg'}],'new_videos':[{'url':'http://v/" + id
                + ".mp4','duration':61,'video_watch_count':5}]}}}";
        // The reply has one item, so the first parsed entry is that article.
        return VideoPersistData.parseFromJson(new JSONObject(json)).get(0);
    }

    /** A feed CP card whose one article has no thumbnails, as recorded when that article is played. */
    private static VideoData cardVideo(String id, String title) throws Exception {
        // The item points into topic_cards, so the parsed entry is the card t1 holding one article
        // with an empty thumbnails array.
        String json = "{'items':[{'id':'t1','map':'topic_cards'}],'topic_cards':{'t1':{'id':'t1','items':[{'id':'" + id
                + "','title':'" + title + "','style_type':20,'hyperlinks':[],'category_ids':[],'dislike_infos':[],"
                + "'thumbnails':[],'new_videos':[{'url':'http://v/" + id + ".mp4','duration':61,'video_watch_count':5}]}]}}}";
        VideoData card = VideoPersistData.parseFromJson(new JSONObject(json)).get(0);
        // The card entry is given the inner article's id so the history row it becomes is keyed by
        // c1.
        card.articleId = id;
        return card;
    }

    private static MyVideoListActivity openHistory() {
        // Tab index 0 is history; the Me row test below expects index 1 for favourites.
        return Robolectric.buildActivity(MyVideoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyVideoListActivity.class).putExtra("key_tab_index", 0))
                .setup().get();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as a pending fragment commit or
        // redraw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Titles in the preview strip of a Me row, as the list draws it. */
    private static List<String> previews(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the result does not depend on
        // which rows are laid out on screen; a hidden strip yields an empty list.
        View row = list.getAdapter().getView(position, null, list);
        ViewGroup strip = (ViewGroup) row.findViewById(R.id.me_page_video_list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; strip.getVisibility() == View.VISIBLE && i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.preview_video_title)).getText().toString());
        }
        return titles;
    }

    /** A finger tap: only a clickable view turns it into a click. */
    private static void tap(View v) {
        // Down and up at the same point 50 ms apart go through the view's touch handling, which
        // performClick would skip.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void playedAndLikedVideosShowInTheirMeRows() throws Exception {
        // The fragment commit is only queued; idle below runs it before the list is looked up.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment(), "me").commit();
        idle();
        ListView list = (ListView) host.findViewById(R.id.me_page_list);
        // Nine Me rows; row 0 carries the history strip and row 1 the favourites strip.
        assertEquals(9, list.getCount());
        assertEquals(new ArrayList<String>(), previews(list, 0));

        // as the player records what was played and the like button what was liked
        store.addHistoryVideoData(video("a1", "Played first"));
        store.addHistoryVideoData(video("a2", "Played second"));
        store.addFavoriteVideoData(video("a3", "Liked"));
        idle();

        assertEquals(2, store.getHistoryCount());
        assertEquals(1, store.getFavoriteCount());
        List<String> history = previews(list, 0);
        assertEquals(2, history.size());
        // containsAll because the order of the two history previews is not asserted.
        assertTrue(history.containsAll(Arrays.asList("Played first", "Played second")));
        assertEquals(Arrays.asList("Liked"), previews(list, 1));

        // Clicking row 1 must open the list screen on its favourites tab, index 1.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(MyVideoListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("key_tab_index", -1));
    }

    @Test
    public void deletingAllSelectedHistoryRowsEmptiesTheList() throws Exception {
        store.addHistoryVideoData(video("a1", "Played first"));
        store.addHistoryVideoData(video("a2", "Played second"));
        store.addFavoriteVideoData(video("a3", "Liked"));
        MyVideoListActivity act = Robolectric.buildActivity(MyVideoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyVideoListActivity.class).putExtra("key_tab_index", 0))
                .setup().get();
        idle();
        ListView list = (ListView) act.findViewById(R.id.my_video_list);
        // Only the two played videos; a3 is a favourite and belongs to the other tab.
        assertEquals(2, list.getAdapter().getCount());

        ((SimpleTitleBar) act.findViewById(R.id.title_bar)).getRightView().performClick();
        act.findViewById(R.id.my_video_list_select_all).performClick();
        act.findViewById(R.id.my_video_delete_selected_container).performClick();

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, act.findViewById(R.id.me_my_video_list_blank_container).getVisibility());
        assertEquals(0, store.getHistoryCount());
        // Deleting on the history tab leaves the favourite untouched.
        assertEquals(1, store.getFavoriteCount());
    }

    @Test
    public void aPlayedCardVideoWithoutThumbnailsShowsInMeAndInMyVideos() throws Exception {
        // Added before the fragment exists, so its first drawing must already show the card video.
        store.addHistoryVideoData(cardVideo("c1", "Card video"));
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment(), "me").commit();
        idle();
        assertEquals(Arrays.asList("Card video"), previews((ListView) host.findViewById(R.id.me_page_list), 0));

        ListView list = (ListView) openHistory().findViewById(R.id.my_video_list);
        idle();
        // Built directly from the adapter so the title is read without depending on layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Card video", ((TextView) row.findViewById(R.id.my_video_title)).getText().toString());
    }

    @Test
    public void theDeleteToastCountsOnlyTheRowsTheStoreRemoved() throws Exception {
        // 100 plays, h0 to h99, all shown once the list opens.
        for (int i = 0; i < 100; i++) {
            store.addHistoryVideoData(video("h" + i, "Played " + i));
        }
        MyVideoListActivity act = openHistory();
        idle();
        // one more play trims the oldest of the full history, which the open list still shows
        store.addHistoryVideoData(video("h100", "Played last"));

        ((SimpleTitleBar) act.findViewById(R.id.title_bar)).getRightView().performClick();
        act.findViewById(R.id.my_video_list_select_all).performClick();
        act.findViewById(R.id.my_video_delete_selected_container).performClick();
        // Worked through: the list shows h0 to h99 and all are selected, but h0 was already
        // trimmed by the 101st play, so the store removes h1 to h99, 99 rows, and only h100
        // remains.
        assertEquals("99 " + act.getString(R.string.settings_delete_video_done),
                ((TextView) act.findViewById(R.id.me_settings_toast_text)).getText().toString());
        assertEquals(1, store.getHistoryCount());
    }

    @Test
    public void autoplaySwitchChangesTheSettingAndClearEmptiesTheCache() throws Exception {
        // Writes one 2048-byte file under the configured cache path so the size label has an exact
        // expected value.
        File cacheDir = new File(AppConfig.getConfig("gPathCache"));
        cacheDir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(cacheDir, "page"));
        out.write(new byte[2048]);
        out.close();
        VideoPersistDao dao = (VideoPersistDao) DbManager.getMapper(SqliteVideoPersistDao.class);
        // A type-2 channel snapshot for channel 12; clearing the cache is expected to remove it as
        // well as the file.
        VideoPersistData snapshot = new VideoPersistData();
        snapshot.channelId = 12;
        snapshot.type = 2;
        snapshot.jsonDatas = "{}";
        dao.save(snapshot);

        SettingsActivity act = Robolectric.setupActivity(SettingsActivity.class);
        SwitchButton autoplay = (SwitchButton) act.findViewById(R.id.me_settings_auto_switcher);
        assertTrue(autoplay.isChecked());
        autoplay.performClick();
        // A default of true would come back unchanged if nothing were written, so false proves the
        // click stored the setting.
        assertFalse(AppConfig.getBoolean("video_detail_auto_play", true));

        TextView size = (TextView) act.findViewById(R.id.me_settings_clean_cache_size);
        assertEquals(Formatter.formatFileSize(act, 2048), size.getText().toString());
        act.findViewById(R.id.me_settings_clean_cache_container).performClick();
        assertFalse(new File(cacheDir, "page").exists());
        assertNull(dao.getLatestByChannel(12));
        assertEquals(View.VISIBLE, act.findViewById(R.id.me_settings_toast_container).getVisibility());
    }

    @Test
    public void emptyFeedbackIsRefusedAndAFilledOneIsLoggedAndConfirmed() throws Exception {
        // as MainActivity starts the analytics log
        Analytics.getInstance().startLogging();
        FeedbackActivity act = Robolectric.setupActivity(FeedbackActivity.class);
        View submit = act.findViewById(R.id.feedback_submit);
        ((RadioGroup) act.findViewById(R.id.feedback_type)).check(R.id.feedback_type_problem);
        ((EditText) act.findViewById(R.id.feedback_description)).setText("   ");
        tap(submit);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(loggedFeedback());

        ((EditText) act.findViewById(R.id.feedback_description)).setText("Videos stop after ten seconds");
        ((EditText) act.findViewById(R.id.feedback_contact)).setText("me@example.com");
        tap(submit);
        // The logged pairs alternate key and value: type, description, then contact.
        assertEquals(Arrays.asList("type", "Problem", "description", "Videos stop after ten seconds",
                "contact", "me@example.com"), loggedFeedback());

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Confirming the dialog is what finishes the activity; idle lets that run.
        confirm.findViewById(R.id.dialog_confirm).performClick();
        idle();
        assertTrue(act.isFinishing());
    }

    /** The pairs of the "feedback" event in the analytics batch files, or null. */
    private static List<String> loggedFeedback() throws Exception {
        // listFiles gives null when the log folder does not exist, which the loop condition
        // handles.
        File[] files = new File(AppConfig.getConfig("gPathLog")).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Each file holds one serialized List of events; each event is itself a List whose
            // first value is the event name.
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[i]));
            List<?> batch = (List<?>) in.readObject();
            in.close();
            for (Object event : batch) {
                List<?> values = (List<?>) event;
                if ("feedback".equals(values.get(0))) {
                    // Values from index 3 on are the key/value pairs; copying them detaches the
                    // result from the batch list.
                    return new ArrayList<String>((List<String>) values.subList(3, values.size()));
                }
            }
        }
        // No file held a feedback event.
        return null;
    }

    @Test
    public void aboutFromSettingsShowsTheVersionAndOpensThePrivacyPage() throws Exception {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.me_settings_about_us_container).performClick();
        // The about screen is built from the exact intent Settings started, so the test also
        // checks that the click targets AboutUsActivity.
        Intent about = shadowOf(settings).getNextStartedActivity();
        AboutUsActivity act = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
        // The label is "Ver." followed by the installed package's versionName.
        assertEquals("Ver." + info.versionName, ((TextView) act.findViewById(R.id.appVersion)).getText().toString());

        act.findViewById(R.id.appPrivacy).performClick();
        Intent privacy = shadowOf(act).getNextStartedActivity();
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        // The shadow WebView records the last URL loaded, here a bundled asset.
        assertEquals("file:///android_asset/www/privacy.html",
                shadowOf((WebView) page.findViewById(R.id.wb_privacy)).getLastLoadedUrl());
        // Ensures that bundled asset exists and is not empty, not merely that its URL was
        // requested.
        assertTrue(act.getAssets().open("www/privacy.html").available() > 0);
    }
}
