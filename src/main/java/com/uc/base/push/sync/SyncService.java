/*
 * Service that hands the sync framework the binder of a single PushSyncAdapter. The adapter is
 * static and created once under lock on the first onCreate, so later service instances reuse it.
 */
package com.uc.base.push.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
    private static PushSyncAdapter syncAdapter = null;
    private static final Object lock = new Object();

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new PushSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        synchronized (lock) {
            // Null only if onCreate has not yet created the adapter.
            return (syncAdapter != null) ? syncAdapter.getSyncAdapterBinder() : null;
        }
    }
}
