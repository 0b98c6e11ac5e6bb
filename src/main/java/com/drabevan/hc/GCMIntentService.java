/*
 * Receives Google Cloud Messaging callbacks on a background service and turns each one into a log
 * line, a stored registration flag, a user notification or an app-internal broadcast. Registration
 * and unregistration flip GCMRegistrar's registered-on-server flag. An incoming message's "title"
 * extra becomes a system notification when the app is not in the foreground; otherwise it is
 * rebroadcast as SHOW_NOTIFICATION_EVENT for the running UI. Error callbacks broadcast
 * DISPLAY_GCM_ACTION with a fixed code string through Constant.displayGCMMsg.
 */
package com.drabevan.hc;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.util.NotificationHelper;
import com.drabevan.hc.util.Utils;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * Android creates the service through this public no-argument constructor, which passes the
	 * sender id to the base class.
	 */
	public GCMIntentService() {
		super(Constant.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Logger.i(TAG, "Device registered: regId = " + registrationId, true);
		// The raw registration id goes out under DISPLAY_GCM_ACTION, the same action and extra key
		// that later carries the fixed error codes.
		Constant.displayGCMMsg(context, registrationId);
		// The flag is set as soon as the id arrives; this method sends the id nowhere except the
		// local broadcast above.
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Logger.i(TAG, "Device unregistered", true);
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Logger.i(TAG, "Received message " + intent.getExtras(), true);
		// Any failure, such as getExtras() returning null, is caught below and only printed, so a
		// malformed push is dropped without stopping the service.
		try {
			// The value is null when the push has no "title" extra, and it is passed on as null.
			String message = intent.getExtras().getString("title");
			boolean isAppOnForeground = Utils.isForeground(context, Constant.PACKAGE_NAME);
			if (!isAppOnForeground) {
				// The single title text is passed as both arguments of the notification.
				NotificationHelper.getInstance().showMessageNotif(message, message);
			} else {
				// In the foreground case there is no system notification; the text is forwarded
				// under the same "title" key.
				Intent notificationIntent = new Intent(Constant.SHOW_NOTIFICATION_EVENT);
				notificationIntent.putExtra("title", message);
				context.sendBroadcast(notificationIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Logger.i(TAG, "Received deleted messages notification", true);
		getString(R.string.gcm_deleted, total);
		// Receivers get the fixed code "3", not the count of deleted messages.
		Constant.displayGCMMsg(context, "3");
	}

	@Override
	public void onError(Context context, String errorId) {
		Logger.i(TAG, "Received error: " + errorId, true);
		// Only the log line keeps errorId; the broadcast carries the fixed code "1".
		Constant.displayGCMMsg(context, "1");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Logger.i(TAG, "Received recoverable error: " + errorId, true);
		Constant.displayGCMMsg(context, "2");
		// The "2" broadcast is sent before the base class decides whether to retry, so it is sent
		// whatever that decision is.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected String[] getSenderIds(Context context) {
		// Defers to the base class, which uses the sender id given in the constructor.
		return super.getSenderIds(context);
	}

}
