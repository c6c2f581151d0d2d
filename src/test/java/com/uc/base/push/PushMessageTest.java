/*
 * Feeds one JSON message twice through TaobaoIntentService and expects a single PushData row for
 * msgId 101. It then builds PushService with the start intent from the second delivery and waits
 * until one row is marked notified. The posted notification's title and layout are checked. Its
 * PendingIntent is unwrapped into the intent that launches MainActivity, and MainActivity's
 * started activities are drained until a VideoDetailActivity start appears. deliver, rows and
 * notifications wrap the service run, a count query on the app database and the
 * NotificationManager shadow.
 */
package com.uc.base.push;

import static com.uc.tudoo.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.uc.tudoo.R;
import com.uc.tudoo.TaobaoIntentService;
import com.uc.tudoo.db.DbManager;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.ui.MainActivity;
import com.uc.tudoo.ui.home.VideoDetailActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * A push message as the Agoo SDK delivers it (an Intent to the app's TaobaoIntentService),
 * here delivered twice, is stored once; PushService shows it as one notification, and its click
 * opens the message's video (seed item a1) through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void agooMessageDeliveredTwiceBecomesOneNotificationWhoseClickOpensItsVideo() throws Exception {
        // The data object carries item_id a1, which must come back as the parcelled video's id at
        // the end of the test.
        JSONObject message = new JSONObject().put("msgId", 101).put("bus", "video").put("cmd", "ntf")
                .put("style", 2).put("openWith", 1).put("title", "Drum circle in the park")
                .put("text", "A new video").put("ticker", "New video")
                .put("icon", "http://127.0.0.1/static/img/a1.png")
                .put("notification", new JSONObject().put("fg", 1).put("bg", 1).put("unactive", 1))
                .put("data", new JSONObject().put("item_id", "a1").put("show_time", 0));
        // The first delivery's start intent is dropped and only the second drives PushService; the
        // row count must still be 1, so a repeated msgId adds no row.
        deliver(message.toString());
        Intent start = deliver(message.toString());
        assertEquals(1, rows("select count(*) from PushData where messageId = 101"));

        // Built with the intent returned by deliver, so the service receives what the Agoo path
        // handed it.
        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        // Polls through TestWait until exactly one row has notified = 1; a count of 2 would keep
        // the wait going until it times out.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("select count(*) from PushData where notified = 1") == 1;
            }
        });
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        // The title is read from the notification's extras, and the custom content view must use
        // the two-line title layout.
        assertEquals("Drum circle in the park", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.layout.notification_title_double_line, shown.get(0).contentView.getLayoutId());

        // The saved intent is what the PendingIntent would send on a click; building MainActivity
        // from it plays the user's tap.
        Intent click = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, click).setup().get();
        final Intent[] detail = new Intent[1];
        // MainActivity may start other activities as well; each poll drains its queue and keeps
        // the last VideoDetailActivity start, so the order of starts does not matter.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(main).getNextStartedActivity()) != null) {
                    if (VideoDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                        detail[0] = next;
                    }
                }
                return detail[0] != null;
            }
        });
        // The VideoData parcel under key_video_data must name item a1, and key_refer must be push.
        VideoData video = detail[0].getParcelableExtra("key_video_data");
        assertEquals("a1", video.getItemId());
        assertEquals("push", detail[0].getStringExtra("key_refer"));
    }

    /** Sends the message to the Agoo service as the SDK does; returns the push service start it makes. */
    private static Intent deliver(String body) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TaobaoIntentService.class).putExtra("body", body);
        // Robolectric does not run the service by itself, so it is built with the body extra and
        // onStartCommand is called with flags 0 and start id 1.
        Robolectric.buildService(TaobaoIntentService.class, intent).create().startCommand(0, 1);
        final Intent[] start = new Intent[1];
        // Takes one started service off the queue per poll. Starts of other classes are dropped,
        // and once a PushService start is found the poll returns true, so the first one is kept.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedService();
                if (next != null && PushService.class.getName().equals(next.getComponent().getClassName())) {
                    start[0] = next;
                }
                return start[0] != null;
            }
        });
        return start[0];
    }

    /**
     * Reads the single count(*) column from the first row and closes the cursor before returning.
     */
    private static int rows(String countSql) {
        Cursor c = DbManager.getInstance().getDatabase().rawQuery(countSql, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Lists every notification posted through the app's NotificationManager, as its Robolectric
     * shadow records them.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

}
