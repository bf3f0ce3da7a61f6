/*
 * Stand-in for the GCM client library class com.google.android.gcm.GCMBaseIntentService: the app's
 * push service. It takes the intents its GCMBroadcastReceiver starts it with: a REGISTRATION stores
 * the new id and calls onRegistered (or, with "unregistered", clears it and calls onUnregistered),
 * an "error" calls onError (SERVICE_NOT_AVAILABLE asks onRecoverableError whether to register
 * again), and a RECEIVE calls onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		this.senderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/**
	 * True to register again.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (error != null) {
				if (!"SERVICE_NOT_AVAILABLE".equals(error)) {
					onError(this, error);
				} else if (onRecoverableError(this, error)) {
					// Registers again at once, where the GCM library schedules the retry with an
					// alarm after a growing backoff.
					GCMRegistrar.register(this, senderIds);
				}
			} else if (intent.getStringExtra("unregistered") != null) {
				String oldId = GCMRegistrar.getRegistrationId(this);
				GCMRegistrar.setRegistrationId(this, "");
				onUnregistered(this, oldId);
			} else {
				GCMRegistrar.setRegistrationId(this, regId);
				onRegistered(this, regId);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			// Every RECEIVE reaches onMessage here, while the library hands deleted-messages
			// notices to onDeletedMessages.
			onMessage(this, intent);
		}
	}
}
