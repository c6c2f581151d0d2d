/*
 * Opens local video files from outside the app, the way the system does, and checks playback in
 * PlayerActivity. openInPlayer tells ShadowMediaPlayer that the path is a 90000 ms media file and
 * builds a VIEW intent for the file URI. It checks that the package manager resolves that intent
 * to the com.uc.tudoo.PlayerActivity alias, passes it to DeepLinkHandler, and sets up the
 * PlayerActivity that the handler started. The tests then work with the MediaPlayerCore that is
 * the first child of the activity's content view.
 */
package com.uc.tudoo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.uc.tudoo.R;
import com.uc.tudoo.boot.DeepLinkHandler;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.mediaplayer.activity.PlayerActivity;
import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/**
 * A VIEW intent for a video file reaches DeepLinkHandler through the PlayerActivity alias and
 * opens PlayerActivity playing that file; its play button pauses and resumes, back closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalVideoTest {

    @Test
    public void viewIntentOpensPlayerActivityPlayingTheFile() {
        PlayerActivity player = openInPlayer("/sdcard/Movies/holiday.mp4");
        ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
        MediaPlayerCore core = (MediaPlayerCore) content.getChildAt(0);
        assertTrue(core.isPlaying());
        // 90000 is the duration registered with ShadowMediaPlayer in openInPlayer.
        assertEquals(90000, core.getDuration());

        View playPause = player.findViewById(R.id.turn_button);
        playPause.performClick();
        // After the first click the core reports state 4, and the second click makes isPlaying
        // true again.
        assertEquals(4, core.getCurrState());
        playPause.performClick();
        assertTrue(core.isPlaying());

        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void fileNameWithPlusSignPlaysThatFile() {
        // The media info is registered for this exact path, so a playing core shows that the name
        // reached the player with its plus sign unchanged.
        PlayerActivity player = openInPlayer("/sdcard/Movies/day+night.mp4");
        ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
        assertTrue(((MediaPlayerCore) content.getChildAt(0)).isPlaying());
    }

    /** Sends a VIEW intent for the file as the system does and returns the player it opens. */
    private static PlayerActivity openInPlayer(String path) {
        // Registers a 90000 ms duration with no preparation delay for this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(90000, 0));
        // A plain activity acts as the sender, and the activity it starts is read back through
        // shadowOf.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The one-time gesture guide counts as seen, so back closes the player at once.
        AppConfig.setConfig("guide_player", "OK");

        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse("file://" + path), "video/mp4");
        List<ResolveInfo> handlers = host.getPackageManager().queryIntentActivities(view, 0);
        // The first handler must be the alias name rather than the PlayerActivity class, and the
        // intent is then aimed at that alias, as the system would deliver it.
        assertEquals("com.uc.tudoo.PlayerActivity", handlers.get(0).activityInfo.name);
        view.setComponent(new ComponentName(host, handlers.get(0).activityInfo.name));
        new DeepLinkHandler(host, view).handleIntent();

        // DeepLinkHandler must start the PlayerActivity class itself. The player is built from
        // that intent, and the looper is idled so work posted during setup runs before the
        // activity is returned.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
