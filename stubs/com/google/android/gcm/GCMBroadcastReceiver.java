/*
 * Stand-in for the GCM client library class com.google.android.gcm.GCMBroadcastReceiver: receives
 * the push broadcasts (REGISTRATION, RECEIVE) and starts the app's GCM service with the same action
 * and extras.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent.getAction());
		service.setClassName(context, getGCMIntentServiceClassName(context));
		service.putExtras(intent);
		// The service is started without the wake lock and result code that the library's receiver
		// sets.
		context.startService(service);
	}

	/**
	 * The app's service; by default <package>.GCMIntentService.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
