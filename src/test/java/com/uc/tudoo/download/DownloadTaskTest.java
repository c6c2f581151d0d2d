/*
 * Runs DownloadManager and DownloadTask against files that StubServer serves under /static. One
 * test seeds a partial .tmp file and expects the download to finish with the whole file at the
 * target and the .tmp gone. The other test asks for a missing file and expects a failure that
 * mentions 404, with no target file written. Results come back through
 * DownloadTask.DownloadListener into a one-element array.
 */
package com.uc.tudoo.download;

import static com.uc.tudoo.TestWait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** DownloadManager/DownloadTask against the stand-in server's files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void resumedDownloadFinishesTheFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = StubServer.base() + "/static/app.apk";
        // The whole file is fetched directly first, to serve as the reference for the final byte
        // comparison.
        InputStream in = new URL(url).openStream();
        byte[] whole = in.readAllBytes();
        in.close();
        File target = new File(context.getFilesDir(), "app.apk");
        File tmp = new File(target.getPath() + ".tmp");
        // The first 1000 bytes are written to the target path plus .tmp, which is the partial file
        // the download is expected to continue.
        Files.write(tmp.toPath(), Arrays.copyOf(whole, 1000));

        // The array has one element so the anonymous listener can set the result. null means no
        // callback has arrived yet.
        final String[] result = new String[1];
        DownloadManager.getInstance().enqueue(new DownloadTask(url, target.getPath(), new DownloadTask.DownloadListener() {
            public void onProgress(long total, long progress) {
            }

            public void onSuccess(String resultString) {
                result[0] = "ok";
            }

            public void onFailure(String errorString) {
                result[0] = errorString;
            }
        }));
        // Polls for up to 10 seconds of wall time. Each round sleeps 20 ms so worker threads can
        // progress, then advances the looper 100 ms so callbacks posted to the main thread are
        // delivered.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("ok", result[0]);
        assertArrayEquals(whole, Files.readAllBytes(target.toPath()));
        // A finished download leaves no .tmp file next to the target.
        assertFalse(tmp.exists());
    }

    @Test
    public void notFoundAnswerFailsAndSavesNoFile() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.apk");
        final String[] result = new String[1];
        DownloadManager.getInstance().enqueue(new DownloadTask(StubServer.base() + "/static/none.apk",
                target.getPath(), new DownloadTask.DownloadListener() {
            public void onProgress(long total, long progress) {
            }

            public void onSuccess(String resultString) {
                result[0] = "ok";
            }

            public void onFailure(String errorString) {
                result[0] = errorString;
            }
        }));
        // reported after DownloadManager's three retries, 3 s apart on the looper clock
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        // The failure text is passed as the assertion message, so a mismatch shows what was
        // reported.
        assertTrue(result[0], result[0].contains("404"));
        assertFalse(target.exists());
    }
}
