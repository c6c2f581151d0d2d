/*
 * Sync adapter whose only work on each sync the system runs is to start the push service with
 * reason "system_on_perform_sync". Account, extras and provider are ignored, and syncResult is
 * left untouched.
 */
package com.uc.base.push.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.common.BaseApplication;

public class PushSyncAdapter extends AbstractThreadedSyncAdapter {

    public PushSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        try {
            Navigator.startPushService(BaseApplication.getInstance(), "system_on_perform_sync");
            Log.v("SyncAdapter", "onPerformSync");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
