/*
 * Runs as the GCM intent service. Registration and unregistration both report the id to the CMS
 * through sendToServer's reg_device request with a register flag. A successful reply sets or
 * clears the gcm_sent flag in the gcm_key preferences, which is what wasGCMCodeSent reads.
 * Incoming messages go to PushMessageHandler, unrecoverable errors become a status-bar
 * notification that opens the main activity, and recoverable errors are retried a bounded number
 * of times.
 */
package com.obbevia.celapp.utils.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.obbevia.celapp.utils.NotificationData;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.lib.utils.Utils;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * GCM service for receiving C2D push notifications
 */
public class GCMIntentService extends GCMBaseIntentService {
	public final static String GCM_KEY = "gcm_key";
	public final static String GCM_SENT_TO_SERVER = "gcm_sent";
	private String senderId = null;
	/**
	 * Retry budget shared by every recoverable error this service instance sees; nothing resets
	 * it, so at most three retries are granted in total.
	 */
	private int retry = 3;
	
	/**
	 * Android creates services through the no-argument constructor, so the sender id normally
	 * comes from R.app_specific.
	 */
	public GCMIntentService() {
		super(R.app_specific.GCM_SENDER_ID);
	}
	
	public GCMIntentService(String senderId) {
		super(senderId);
		this.senderId = senderId;
	}

	@Override
	public void onRegistered(Context context, String regId) {
		Log.d("GCMIntentService", "onRegistered " + regId);
		sendToServer(context, regId, true);
	}

	@Override
	public void onUnregistered(Context context, String regId) {
		Log.e("GCMIntentService", "onUnregistered " + regId);
		sendToServer(context, regId, false);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		
		Log.e("GCMIntentService", "msg : " + intent.getExtras().getString("message"));
		// Handler failures are logged and swallowed so one malformed push does not end the
		// service's message handling.
		try {
			processMessage(intent);
		} catch(Exception e) {
			Log.e("GCMIntentService", e.getMessage(), e);
		}	
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.e("GCMIntentService", "onError : Error code " + errorId);
		
		String notifyMsg = null;
		Bundle bundle = new Bundle();
		Class<?> cls = R.app_specific.objectManager.getActivity(R.ObjectManager.MAIN_ACTIVITY);
		
		// Any error id other than these cases leaves notifyMsg null, so the bundle message becomes
		// the id followed by ": null".
		if(errorId.equals("ACCOUNT_MISSING")) {
			notifyMsg = "There is no Google account on the phone!!";
		} else if(errorId.equals("AUTHENTICATION_FAILED")) {
			notifyMsg = "The password of the Google account on this phone is incorrect!!";
		} else if(errorId.equals("PHONE_REGISTRATION_ERROR") || errorId.equals("INVALID_PARAMETERS")) {
			notifyMsg = "This phone does not support Google Push Notification (GCM)!!";
		}
		
		bundle.putString("type", "msg");
		bundle.putString("message", errorId + ": " + notifyMsg);
		
		 // inform user that his device can't register for push notification
		NotificationData notification = 											
			new NotificationData(context);

		notification.setNotification(
			R.drawable.ic_launcher, 
			"Can't setup push notification", 
			notifyMsg, 
			cls, 
			bundle 
		);

	}

	@Override
	public boolean onRecoverableError(Context context, String errorId) {
		Log.e("GCMIntentService", "onRecoverableError : Error code " + errorId);
		
		boolean canRetry = false;
		
		// With retry starting at 3, this returns true three times, bringing it to 0, and false on
		// every call after that.
		if(retry > 0) {
			canRetry = true;
			--retry;
		}
		
		return canRetry;
	}
	
	private static String getDeviceId(Context context) {
		
		return Utils.getDeviceId(context);
	}

	public static boolean saveGCMCodeSent(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(GCMIntentService.GCM_KEY, Context.MODE_PRIVATE).edit();
		
		editor.putBoolean(GCMIntentService.GCM_SENT_TO_SERVER, true);
		
		// commit writes synchronously and reports whether the value reached storage.
		return editor.commit();
	}
	
	public static boolean wasGCMCodeSent(Context context) {
		SharedPreferences pref =
			context.getSharedPreferences(GCMIntentService.GCM_KEY, Context.MODE_PRIVATE);

		return pref.getBoolean(GCMIntentService.GCM_SENT_TO_SERVER, false);
	}

	/**
	 * The Context is used to build the arguments and is also passed as the request state that
	 * onComplete casts back, so it must be non-null.
	 */
	public static void sendToServer(Context context, String code, boolean register) {
		Map<String, String> args = new HashMap<String, String>();

		args.put("code", code);
		args.put("device_id",  getDeviceId(context));
		args.put("register", register ? "true" : "false");

		try {
			CMSConnector
				.getInst()
				.request(
					"reg_device", 
					args, 
					new DefaultResponseListener() {
						@Override
						public void onComplete(JSONObject obj, Object state) throws Exception {
							Log.d("GCMintentService", "sendToServer succeeded");
							// Only a confirmed unregistration removes the flag; a failed request
							// leaves it as it was, and the exception is logged below.
							if (register)
								saveGCMCodeSent((Context)state);
							else
								((Context)state).getSharedPreferences(GCM_KEY, Context.MODE_PRIVATE).edit().remove(GCM_SENT_TO_SERVER).commit();
						}
					}, 
					context,
					"POST"
				);
		} catch(Exception e) {
			Log.e("GCMIntentService", e.getMessage(), e);
		}

	}
	
	/**
	 * Process incoming push message
	 * @throws Exception 
	 */

	private void processMessage(Intent data) throws Exception {
		
		PushMessageHandler handler = 
			new PushMessageHandler();
		
		handler.handleMessage(this.getApplicationContext(), data);
	}
}
