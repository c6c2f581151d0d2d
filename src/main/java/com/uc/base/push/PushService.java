/*
 * Background service that drives push display. onCreate does one-time setup and schedules a sync,
 * and each start command either reports a deleted notification or reschedules pushTask. pushTask
 * drains unnotified messages from PushMessageHandler, skipping silent ones, and reposts itself, so
 * one chain runs while the service lives. onDestroy cancels the chain and asks Navigator to start
 * the service again.
 */
package com.uc.base.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.uc.base.push.event.PushMessageHandler;
import com.uc.base.push.gcm.GcmRegistrationManager;
import com.uc.base.push.sync.SyncAccountHelper;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.TaskScheduler;
import com.uc.tudoo.util.log.Logger;
import com.mitalio.observer.UninstallSelf;

import java.util.List;

import org.json.JSONObject;

public class PushService extends Service {
    /**
     * Set in onCreate and used by pushTask, which is only posted from onStartCommand, after
     * onCreate has run.
     */
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        Analytics.getInstance().startSubLogging();
        GcmRegistrationManager.getInstance().ensureRegistered();
        registerUninstallObserver();
        // Handler() binds to the looper of the thread running onCreate, the main thread, and the
        // sync is deferred 5 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                syncPushConfig();
            }
        }, 5 * 1000);
    }

    private void registerUninstallObserver() {
        // Passes UninstallSelf.report a URL whose token parameter is the stored client id.
        String urlParam = "token=" + AppConfig.getConfig("clientid");
        UninstallSelf.report("http://www.app-uninstall.example/uninstall?" + urlParam);
    }

    private void syncPushConfig() {
        try {
            // The catch keeps a sync failure inside this delayed callback from crashing the
            // service.
            SyncAccountHelper.runSetSyncEnabledAsync(this, true);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(this, "onStartCommand flags=" + flags + ", startId=" + startId);

        // Starts as "", so a null intent or a null action falls to the else branch.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        // A non-empty action implies a non-null intent, so the getExtras calls below always have
        // one.
        if (!TextUtils.isEmpty(action) && "action_delete_notification".equals(action)) {
            if (intent.getExtras() != null) {
                String message = intent.getExtras().getString("key_push_message");
                if (!EmptyUtils.isEmpty(message)) {
                    try {
                        // The extra holds a PushMessage as JSON. Parse or report errors are
                        // logged, and the command still returns normally.
                        PushMessage pushMessage = PushMessage.fromJson(new JSONObject(message));
                        PushStatistics.reportPushDelete(pushMessage);
                    } catch (Exception e) {
                        Logger.log(this, "parse push json error", e);
                    }
                }
            }
        } else {
            String source = null;
            try {
                if (intent == null) {
                    source = "other";
                } else {
                    source = intent.getStringExtra("source");
                    if (TextUtils.isEmpty(source)) {
                        source = "other";
                    }
                }
                Analytics.getInstance().log("push_service_start", "source", source);
            } catch (Exception e) {
                Logger.log(this, "onStartCommand error", e);
            }
            Logger.log(this, "Tudoo.Push receive a message from " + source + ", now begin push task after 2s.");
            // Removing first coalesces a burst of start commands into one run 2 seconds after the
            // last, restarting the 5-minute chain from then.
            TaskScheduler.getInstance().removeCallbacks(pushTask);
            TaskScheduler.getInstance().postDelayed(pushTask, 2000);
        }
        // START_REDELIVER_INTENT asks the system to restart the service and deliver the last
        // intent again if the process is killed.
        return START_REDELIVER_INTENT;
    }

    private final Runnable pushTask = new Runnable() {
        @Override
        public void run() {
            List<PushMessage> unNotifiedMessages = CoreManager.getCore(PushMessageHandler.class).getUnnotifiedMessages();
            Logger.log(this, "Tudoo.Push query all un-notified message, size=" + unNotifiedMessages.size() + ", now begin process all, " +
                    "and it will query after 300000");
            for (PushMessage message : unNotifiedMessages) {
                // Checks run in order: the SILENT_IGNORE business type first, then silent ntf
                // commands, and both are only marked notified. Everything else goes to
                // processPushMessage. message.data is non-null for messages built by fromJson.
                if ("SILENT_IGNORE".equals(message.busType)) {
                    CoreManager.getCore(PushMessageHandler.class).markAsNotified(message);
                } else if ("ntf".equals(message.cmd) && message.data.silent == 1) {
                    CoreManager.getCore(PushMessageHandler.class).markAsNotified(message);
                } else {
                    CoreManager.getCore(PushMessageHandler.class).processPushMessage(context, message);
                }
            }
            // Runs again every 5 minutes (300000 ms) while this service instance lives.
            TaskScheduler.getInstance().postDelayed(pushTask, 300000L);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels this instance's pending run. TaskScheduler is a shared instance that outlives
        // the service, and would otherwise keep running the old chain beside a new instance's.
        TaskScheduler.getInstance().removeCallbacks(pushTask);

        try {
            // Requests a restart with source "self_on_destroy"; failures are only printed.
            Navigator.startPushService(this, "self_on_destroy");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
