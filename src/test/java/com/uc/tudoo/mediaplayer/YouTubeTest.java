/*
 * Follows YouTube playback as far as the network request and the web page. The first test puts an
 * OkHttpClient with an answering interceptor into HttpClient's static client field, adds a
 * PreloadManager task for a YouTube id, and then checks both the request sent and the stream URL
 * cached from the answer. The second test creates the iframe player in a bare activity and checks
 * the page loaded into its WebView. It then calls the page's JsBridge onReady itself and checks
 * the JavaScript URL the player loads next.
 */
package com.uc.tudoo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.mediaplayer.player2.SingletonPlayerManager;
import com.uc.tudoo.mediaplayer.preload.PreloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * YouTube playback, followed up to the requests YouTube would answer: the preload task for a
 * YouTube id sends the get_video_info request the parser reads (the test answers it), and the
 * iframe player loads its page and asks it for the video once the page reports ready.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {

    @Test
    public void preloadTaskRequestsVideoInfoAndCachesTheStream() throws Exception {
        final String stream = "https://r1.googlevideo.com/videoplayback?id=abc&itag=18";
        final Request[] sent = new Request[1];
        final CountDownLatch answered = new CountDownLatch(1);
        // The interceptor never reaches the network. It records the request, builds a
        // get_video_info style answer, releases the latch and returns a 200 response.
        OkHttpClient fakeNetwork = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                sent[0] = chain.request();
                // The stream URL is encoded twice: once as a value inside a stream-map entry, and
                // once more because that entry is itself the value of url_encoded_fmt_stream_map.
                // That is also why the entry's own separators are written as %3D and %26, and why
                // the type video/mp4 is written as video%252Fmp4.
                String twiceEncoded = URLEncoder.encode(URLEncoder.encode(stream, "UTF-8"), "UTF-8");
                String reply = "status=ok&use_cipher_signature=False&url_encoded_fmt_stream_map="
                        + "itag%3D18%26url%3D" + twiceEncoded + "%26type%3Dvideo%252Fmp4";
                answered.countDown();
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                        .message("OK").body(ResponseBody.create(MediaType.parse("text/plain"), reply)).build();
            }
        }).build();
        // Reflection replaces the private static field, and set takes null as its target because
        // the field is static.
        Field client = HttpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, fakeNetwork);

        PreloadManager.getInstance().addTask(new PreloadManager.PreloadTask("dQw4w9WgXcQ", "youtube"));
        // Waits up to 5 seconds for the interceptor to have answered.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        // Then gives the answer up to 50 rounds of a 20 ms sleep plus a looper idle, about one
        // second, to be parsed and cached. The loop stops early once the cache has it.
        for (int i = 0; i < 50 && PreloadManager.getInstance().getCachedSource("dQw4w9WgXcQ") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("POST", sent[0].method());
        assertEquals("https://www.youtube.com/get_video_info?video_id=dQw4w9WgXcQ&el=info&ps=default&eurl=&gl=US&hl=en",
                sent[0].url().toString());
        // The cached source must equal the URL before encoding, which shows that the parser undid
        // both layers.
        assertEquals(stream, PreloadManager.getInstance().getCachedSource("dQw4w9WgXcQ"));
    }

    @Test
    public void iframePlayerLoadsItsPageAndAsksForTheVideoWhenReady() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SingletonPlayerManager manager = SingletonPlayerManager.getInstance();
        // The iframe player's view is a WebView, and it is placed in the activity before the video
        // is chosen and played.
        manager.createPlayer(activity, "iframe");
        activity.setContentView(manager.getVideoView());
        manager.usePlayer("dQw4w9WgXcQ", "a1");
        manager.play("dQw4w9WgXcQ", 0);

        ShadowWebView web = shadowOf((WebView) manager.getVideoView());
        // The page must be loaded with loadDataWithBaseURL from the youtube.com base, with origin,
        // fs and controls filled in and the [AUTO_PLAY] marker replaced.
        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        assertEquals("http://www.youtube.com", page.baseUrl);
        assertTrue(page.data.contains("origin: 'http://www.youtube.com', fs: 1, controls: 2"));
        assertFalse(page.data.contains("[AUTO_PLAY]"));

        Object bridge = web.getJavascriptInterface("JsBridge");
        Method onReady = bridge.getClass().getMethod("onReady", String.class);
        // onReady is looked up and invoked by reflection, as the page's script would call it, and
        // setAccessible allows the call even if the bridge class is not public.
        onReady.setAccessible(true);
        onReady.invoke(bridge, "ready");
        shadowOf(Looper.getMainLooper()).idle();
        // Once ready, the player asks the page for the video passed to play, starting at 0.
        assertEquals("javascript:loadVideo('dQw4w9WgXcQ',0)", web.getLastLoadedUrl());
        manager.release();
    }
}
