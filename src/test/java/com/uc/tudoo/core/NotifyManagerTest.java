/*
 * Checks dispatch through NotifyManager: a client whose method is marked @Subscribe for the
 * LikeClient interface receives events sent under that interface and method name while it is
 * registered, and none after it is unregistered. tearDown clears NotifyManager so registrations do
 * not carry into other tests.
 */
package com.uc.tudoo.core;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyManagerTest {
    interface LikeClient extends INotifyClient {
    }

    public static class Client {
        final List<String> liked = new ArrayList<String>();

        @Subscribe(eventClass = LikeClient.class)
        public void onLiked(String id) {
            liked.add(id);
        }
    }

    @After
    public void tearDown() {
        NotifyManager.clear();
    }

    @Test
    public void eventReachesRegisteredClientsUntilUnregistered() {
        Client client = new Client();
        NotifyManager.register(client);
        NotifyManager.sendEvent(LikeClient.class, "onLiked", "a1");
        // A send with an extra argument does not reach onLiked(String), so a1 is the only id
        // recorded.
        NotifyManager.sendEvent(LikeClient.class, "onLiked", "a2", "extra");
        NotifyManager.unregister(client);
        NotifyManager.sendEvent(LikeClient.class, "onLiked", "a3");
        assertEquals(1, client.liked.size());
        assertEquals("a1", client.liked.get(0));
    }
}
