/*
 * Checks the GCM registration path under Robolectric. Creating PushService queues service starts,
 * and the test drains that queue to capture the start aimed at GCMIntentService. It then runs that
 * service itself with the captured intent. It pumps the main looper until GCMRegistrar reports the
 * app as registered on the server, then checks the token body StubServer recorded. StubServer is
 * started once before the class and stopped after it.
 */
package com.uc.base.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.uc.base.push.gcm.GCMIntentService;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/**
 * PushService makes sure of GCM registration; the GCM service's onRegistered posts the token
 * to /tokenRegister, and the server's {"suc":true} sets the registered-on-server flag.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void registrationReachesTheServerAndSetsTheFlag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The flag must start false, or the wait below would pass without any request reaching the
        // server.
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        Robolectric.buildService(PushService.class).create();
        Intent registration = null;
        Intent next;
        // Drains every start queued so far; if several target GCMIntentService, the last one is
        // kept.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (GCMIntentService.class.getName().equals(next.getComponent().getClassName())) {
                registration = next;
            }
        }
        // Robolectric does not run started services by itself, so the captured intent is delivered
        // by building the service and calling onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);

        // Polls for at most 10 s of wall time. Each round sleeps 20 ms so other threads can
        // progress, then runs 100 ms of main-looper time so posted callbacks run too.
        long end = System.currentTimeMillis() + 10000;
        while (!GCMRegistrar.isRegisteredOnServer(app)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The first body StubServer recorded is parsed as JSON; its tk field must equal the
        // registration_id extra of the captured intent, and its pc field must carry gcm.
        JSONObject body = new JSONObject(StubServer.state().tokenBodies.get(0));
        assertEquals(registration.getStringExtra("registration_id"), body.getString("tk"));
        assertEquals("gcm", body.getString("pc"));
    }
}
