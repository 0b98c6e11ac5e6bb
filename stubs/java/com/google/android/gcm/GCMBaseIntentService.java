// Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService (gcm.jar):
// the IntentService that GCMBroadcastReceiver starts with each registration or push intent; it
// stores the registration id and calls the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        mSenderIds = senderIds;
    }

    protected String[] getSenderIds(Context context) {
        return mSenderIds;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    // True asks for the registration to be tried again.
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            // Every error reaches onError here, and onRecoverableError is never called. The
            // library sends SERVICE_NOT_AVAILABLE to onRecoverableError instead, and on true it
            // retries registration with backoff.
            if (error != null) {
                onError(context, error);
            } else if (unregistered != null) {
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, unregistered);
            } else {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total != null ? Integer.parseInt(total) : 0);
            } else {
                onMessage(context, intent);
            }
        }
    }
}
