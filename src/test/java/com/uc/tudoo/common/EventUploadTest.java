/*
 * Drives the Analytics logger and the LogReporter core against StubServer, and checks what reaches
 * the server's recorded state: batched analytics events in logBatches, client events in
 * clientEvents, and the files left under the gPathConfig and gPathLog directories. The server
 * starts once for the class and again before each test, and each test then calls startLogging.
 * Where the code under test sends later, the tests idle the Robolectric main looper for 21 seconds
 * so delayed main-thread work runs, and they poll with waitFor for work done off the test thread.
 * The uploaded and batchFiles helpers read the server's batches and the log directory.
 */
package com.uc.tudoo.common;

import static com.uc.tudoo.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.log.LogReporter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Analytics and feed-event upload, crash handling, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void startLogging() throws Exception {
        // The server is started again before every test, so a test that stopped it and then failed
        // before restarting it does not leave the next test without a server.
        StubServer.start();
        // as MainActivity.onCreate does
        Analytics.getInstance().startLogging();
    }

    @Test
    public void elevenEventsReachLogAndTheBatchFileIsGone() throws Exception {
        // This logs eleven events, event0 to event10, and each carries one field n set to its
        // index.
        for (int i = 0; i < 11; i++) {
            Analytics.getInstance().log("event" + i, "n", i);
        }
        // The wait ends only when two things are true: the batch holding event10 has reached the
        // server, and no plain file is left in gPathLog, so the locally written batch has also
        // been removed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return uploaded("event10") != null && batchFiles().length == 0;
            }
        });
        // All eleven events must be in the batch that holds event10, in logging order. The fourth
        // one carries log_content {n=3}, which is the map form of the field logged with i = 3.
        List<String> codes = new ArrayList<String>();
        for (Map<String, Object> event : uploaded("event10")) {
            codes.add((String) event.get("action_code"));
        }
        assertEquals(11, codes.size());
        assertEquals("event0", codes.get(0));
        assertEquals("{n=3}", String.valueOf(uploaded("event10").get(3).get("log_content")));
    }

    @Test
    public void failedClientEventIsResentFromItsFile() throws Exception {
        // With the server stopped the report cannot be delivered, and it must then be written to
        // the IFlowLog file under gPathConfig.
        StubServer.stop();
        CoreManager.getCore(LogReporter.class).onIfError(7, "feed failed", 1L);
        final File pending = new File(AppConfig.getConfig("gPathConfig") + "IFlowLog");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return pending.exists() && new String(Files.readAllBytes(pending.toPath())).contains("feed failed");
            }
        });
        // The server comes back, and 21 seconds of looper time let any delayed send on the main
        // looper run. The event must then arrive with ac if_error and the message as errormsg.
        StubServer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !StubServer.state().clientEvents.isEmpty();
            }
        });
        Map<String, Object> event = StubServer.state().clientEvents.get(0);
        assertEquals("if_error", event.get("ac"));
        assertEquals("feed failed", event.get("errormsg"));
    }

    @Test
    public void clientEventStoredByEarlierRunIsSentAtStart() throws Exception {
        // the reporter's file as an earlier run left it: a JSON list of entry texts
        File pending = new File(AppConfig.getConfig("gPathConfig") + "IFlowLog");
        String entry = new JSONObject().put("ac", "if_error").put("errormsg", "left from last run").toString();
        Files.write(pending.toPath(), new JSONArray().put(entry).toString().getBytes());
        // Getting the reporter from CoreManager starts it, and the 21-second idle lets its
        // scheduled send of the leftover file run.
        CoreManager.getCore(LogReporter.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(StubServer.state().clientEvents).contains("left from last run");
            }
        });
        // Once the entry has been sent, it must no longer be in the file.
        assertFalse(new String(Files.readAllBytes(pending.toPath())).contains("left from last run"));
    }

    @Test
    public void uncaughtExceptionIsLoggedAsCrashEvent() throws Exception {
        // The current security manager is swapped out so that the exit the crash handler asks for
        // throws instead of ending the JVM, while every other permission check passes. The
        // previous one is put back in finally.
        SecurityManager keep = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // ExceptionHandler ends the process; the test's JVM stays
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // An exception left uncaught on a plain thread goes to the default uncaught-exception
            // handler, and join returns once that thread and its handler are done.
            Thread crashing = new Thread(new Runnable() {
                public void run() {
                    throw new IllegalStateException("boom in a worker");
                }
            });
            crashing.start();
            crashing.join();
        } finally {
            System.setSecurityManager(keep);
        }
        // the next start uploads the batch the crash event was saved in
        Analytics.getInstance().startLogging();
        // The logger is restarted and logs one event, and the wait is for a batch holding an event
        // with action_code crash.
        Analytics.getInstance().log("app_start");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return uploaded("crash") != null;
            }
        });
        // The crash event's log_content must hold the exception message, and the same message must
        // be in log.txt in the vlog folder under gPathLog.
        Map<String, Object> crash = uploaded("crash").get(0);
        assertTrue(String.valueOf(crash.get("log_content")).contains("boom in a worker"));
        File localLog = new File(AppConfig.getConfig("gPathLog") + "vlog", "log.txt");
        assertTrue(new String(Files.readAllBytes(localLog.toPath())).contains("boom in a worker"));
    }

    /** The events of the uploaded batch that holds an event of that name, or null. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> uploaded(String actionCode) {
        // This locks logBatches while walking it, so the walk does not overlap writes made under
        // the same lock. It returns the whole event list of the first batch that has a matching
        // action_code, so callers can check that batch's other events as well.
        synchronized (StubServer.state().logBatches) {
            for (Map<String, Object> batch : StubServer.state().logBatches.values()) {
                List<Map<String, Object>> events = (List<Map<String, Object>>) batch.get("events");
                for (Map<String, Object> event : events) {
                    if (actionCode.equals(event.get("action_code"))) {
                        return events;
                    }
                }
            }
        }
        // Returns null until a batch with that code has arrived, and the waits read null as not
        // yet.
        return null;
    }

    private static File[] batchFiles() {
        // Only plain files directly in gPathLog count as batches, and subdirectories are skipped.
        File[] files = new File(AppConfig.getConfig("gPathLog")).listFiles();
        List<File> batches = new ArrayList<File>();
        for (File f : files) {
            if (f.isFile()) {
                batches.add(f);
            }
        }
        return batches.toArray(new File[0]);
    }

}
