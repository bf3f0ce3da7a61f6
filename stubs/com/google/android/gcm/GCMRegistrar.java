/*
 * Stand-in for the GCM client library class com.google.android.gcm.GCMRegistrar: registers the app
 * for push messages and keeps its registration id. There is no push service here: register makes a
 * registration id itself and delivers it as the service would, a REGISTRATION broadcast to the app,
 * whose GCMBroadcastReceiver hands it to the app's GCMBaseIntentService, which stores it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/**
	 * Every device can take pushes here.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * The manifest is not checked here.
	 */
	public static void checkManifest(Context context) {
	}

	/**
	 * "" when not registered.
	 */
	public static String getRegistrationId(Context context) {
		// The id is kept across app updates here, where the library returns "" once the app's
		// version code has changed.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		// The sender ids are ignored, where the library sends them to the push service, which
		// issues the id.
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		// The app's receiver takes only broadcasts made with the push service's SEND permission.
		context.sendBroadcast(intent, "com.google.android.c2dm.permission.SEND");
	}

	/**
	 * Nothing is held that needs releasing.
	 */
	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}
}
