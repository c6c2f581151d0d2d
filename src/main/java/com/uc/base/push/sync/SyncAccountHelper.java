/*
 * Turns the system sync trigger on or off for an account named after the app, whose type is the
 * package name, using the authority of SyncContentProvider. Enabling adds the account with
 * automatic sync and an hourly periodic sync; disabling makes it non-syncable and removes that
 * periodic sync.
 */
package com.uc.base.push.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.uc.tudoo.R;

public class SyncAccountHelper {

    /**
     * Runs setSyncEnabled on a new thread so the account and sync calls don't block the caller;
     * exceptions are printed and discarded.
     */
    public static void runSetSyncEnabledAsync(final Context context, final boolean enabled) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setSyncEnabled(context, enabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void setSyncEnabled(Context context, boolean enabled) {
        String accountName = context.getString(R.string.app_name);
        String packageName = context.getPackageName();
        String authority = getSyncAuthority(context);
        // A missing app name, package name or authority (for example below Gingerbread, or when
        // the provider lookup fails) makes the call a no-op.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(authority)) {
            return;
        }

        Account account = new Account(accountName, packageName);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        if (enabled) {
            try {
                // Sync settings are applied only when the account is newly added; if it already
                // exists, addAccountExplicitly returns false and nothing below runs.
                if (accountManager.addAccountExplicitly(account, null, null)) {
                    ContentResolver.setIsSyncable(account, authority, 1);
                    ContentResolver.setSyncAutomatically(account, authority, enabled);
                    // The period is in seconds, so 3600 means one sync per hour, with an empty
                    // extras Bundle.
                    ContentResolver.addPeriodicSync(account, authority, new Bundle(), 3600);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The account itself is kept; disabling only marks it non-syncable, turns off
            // automatic sync, and drops the periodic sync with matching empty extras.
            ContentResolver.setIsSyncable(account, authority, 0);
            ContentResolver.setSyncAutomatically(account, authority, enabled);
            ContentResolver.removePeriodicSync(account, authority, new Bundle());
        }
    }

    private static String getSyncAuthority(Context context) {
        String authority = null;
        try {
            // Below Gingerbread the lookup is skipped and null is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                ComponentName componentName = new ComponentName(context, SyncContentProvider.class);
                ProviderInfo providerInfo = context.getPackageManager().getProviderInfo(componentName, PackageManager.GET_META_DATA);
                authority = providerInfo.authority;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authority;
    }
}
