/*
 * Receives callbacks from the GCM helper library. A new registration id goes to
 * GcmRegistrationManager for upload to the push server, and a registration error schedules a fresh
 * registration five minutes later. A message from the configured sender has its "body" parsed as
 * JSON into a PushMessage, which is then reported, saved through the PushMessageHandler core, and
 * followed by a start of the push service.
 */
package com.uc.base.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.uc.base.push.PushMessage;
import com.uc.base.push.PushStatistics;
import com.uc.base.push.event.PushMessageHandler;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.util.log.Logger;

import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Logger.debug(this, "Device onRegistered: registrationId = " + registrationId);
        // An empty id is ignored, so the server upload and the flag it sets happen only for a real
        // id.
        if (!TextUtils.isEmpty(registrationId)) {
            GcmRegistrationManager.getInstance().registerWithServer(registrationId);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Logger.debug(this, "Device onUnregistered: registrationId = " + registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Logger.debug(this, "Device onMessage: intent = " + intent);

        // Only messages whose "from" extra matches the sender id from getSenderIds are handled;
        // any other message is logged and dropped.
        if (intent.getStringExtra("from").equals("YOUR_GCM_SENDER_ID")) {
            String bodyStr = intent.getStringExtra("body");
            try {
                Logger.debug(this,"bodyStr=" + bodyStr);
                JSONObject object = new JSONObject(bodyStr);
                PushMessage msg = PushMessage.fromJson(object);
                PushStatistics.reportPushDetail(this, msg, "gcm");
                PushMessageHandler handler = CoreManager.getCore(PushMessageHandler.class);
                handler.savePushMessage(msg);

                Navigator.startPushService(this, "gcm_on_message");
            } catch (Exception e) {
                Logger.logError(this, "onMessage get json error", e);
            }
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Logger.verbose(this, "Device onDeletedMessages: total = " + total);
    }

    @Override
    public void onError(Context context, String errorId) {
        Logger.warn(this, "Device onError: errorId = " + errorId);
        /**
         * 注册失败，延时5*60s再次注册
         */
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                GcmRegistrationManager.getInstance().register();
            }
        }, 1000 * 60 * 5);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Logger.warn(this, "Device onRecoverableError: errorId = " + errorId);
        // The base class's return value is passed through, so its retry decision is unchanged.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected String[] getSenderIds(Context context) {
    	// Must match the sender id compared in onMessage and the one passed in
    	// GcmRegistrationManager.register.
    	return new String[]{"YOUR_GCM_SENDER_ID"};
    }
}
