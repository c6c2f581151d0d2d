/*
 * Drives the keep-alive setup. After PushService is created, the main looper is advanced 5 s. The
 * test then polls AccountManager for an account whose type is the package name and, once one
 * exists, polls ContentResolver for that account's periodic sync on the com.uc.tudoo.sync
 * authority. Both polls share one 10 s wall-clock deadline. Before the boot broadcast, the queue
 * of started services is emptied so the broadcast's start is the next one read.
 */
package com.uc.base.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.PeriodicSync;
import android.os.Looper;

import com.uc.tudoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Five seconds after PushService starts it adds the app's sync account with an hourly sync
 * of SyncContentProvider's authority; a boot broadcast to PushReceiver starts PushService again.
 */
@RunWith(RobolectricTestRunner.class)
public class PushKeepAliveTest {

    @Test
    public void pushServiceAddsTheSyncAccountAndABootRestartsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(PushService.class).create();
        // Moves the looper clock 5 s forward so work delayed at creation comes due; without it the
        // account poll below would run out its deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AccountManager accounts = AccountManager.get(app);
        long end = System.currentTimeMillis() + 10000;
        // Polled rather than read once, since the account may appear only after further work
        // finishes.
        while (accounts.getAccountsByType(app.getPackageName()).length == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Account account = accounts.getAccountsByType(app.getPackageName())[0];
        assertEquals(app.getString(R.string.app_name), account.name);
        // the account is added before its sync is set: wait for the last step
        List<PeriodicSync> syncs;
        // Reuses the deadline set above, so both waits together get 10 s, not 10 s each.
        while ((syncs = ContentResolver.getPeriodicSyncs(account, "com.uc.tudoo.sync")).isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // 3600 s is one hour. The account must also be marked syncable (1) for the authority and
        // set to sync automatically.
        assertEquals(3600, syncs.get(0).period);
        assertEquals(1, ContentResolver.getIsSyncable(account, "com.uc.tudoo.sync"));
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.uc.tudoo.sync"));

        // Each call removes one queued start, so the loop empties the queue and the read below
        // sees only what the boot broadcast caused.
        while (shadowOf(app).getNextStartedService() != null) {
            // the starts made so far
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Runs the broadcast receiver, which Robolectric dispatches on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), restart.getComponent().getClassName());
        assertEquals("system_on_broadcast", restart.getStringExtra("source"));
    }
}
