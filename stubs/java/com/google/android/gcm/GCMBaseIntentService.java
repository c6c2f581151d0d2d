// Stand-in for the GCM client library's service (com.google.android.gcm.GCMBaseIntentService; GCM
// itself is shut down). An IntentService that hands the GCM intents to the app's callbacks on its
// worker thread: registration results (registration_id, unregistered, error) and messages (with
// message_type "deleted_messages" for dropped ones). GCMRegistrar.register sends it the registration.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService() {
        super("GCMBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            } else if (unregistered != null) {
                GCMRegistrar.setRegistrationId(this, null);
                onUnregistered(this, unregistered);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // A recoverable error is retried at once when the app asks for it.
                if (onRecoverableError(this, error)) {
                    GCMRegistrar.register(this, getSenderIds(this));
                }
            } else if (error != null) {
                onError(this, error);
            }
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                int count = 0;
                try {
                    count = total != null ? Integer.parseInt(total) : 0;
                } catch (NumberFormatException e) {
                    // no count given
                }
                onDeletedMessages(this, count);
            } else {
                onMessage(this, intent);
            }
        }
    }

    protected abstract String[] getSenderIds(Context context);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onDeletedMessages(Context context, int total);

    protected abstract void onError(Context context, String errorId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
