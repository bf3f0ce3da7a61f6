/*
 * Turns a push intent's type extra into a MsgType and acts on it at two points. handleMessage runs
 * when the push arrives: it posts a status-bar notification whose bundle copies type, message,
 * target_type and target for the main activity. For fw_refresh it also refreshes the fan wall
 * data. handleNotification runs later from an Activity holding that bundle: it clears the
 * notification, opens FanWallActivity for fan wall refreshes, and otherwise returns the message
 * for the caller to display.
 */
package com.obbevia.celapp.utils.c2dm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obbevia.celapp.activity.FanWallActivity;
import com.obbevia.celapp.utils.NotificationData;
import com.obbevia.celapp.utils.R;

/**
 * handle incoming push notification
 */
public class PushMessageHandler {
	private enum MsgType {
		MSG,
		FAN_WALL_REFRESH,
		NEWS_REFRESH,
		TIMELINE_REFRESH,
		NONE
	}

	/**
	 * map type string to enum
	 */
	private static MsgType getMsgType(String type) {
		// Null or unrecognised types fall through to NONE. For example "fw_refresh" maps to
		// FAN_WALL_REFRESH, while "FW_REFRESH" does not, because matching is case-sensitive.
		MsgType msgType = MsgType.NONE;
		
		if ("msg".equals(type)) {
			msgType = MsgType.MSG;	
		}
		else if("fw_refresh".equals(type)) {
			msgType = MsgType.FAN_WALL_REFRESH;	
		}
		else if("news_refresh".equals(type)) {
			msgType = MsgType.NEWS_REFRESH;	
		}
		else if("timeline_refresh".equals(type)) {
			msgType = MsgType.TIMELINE_REFRESH;	
		}
		else {
			Log.e("PushMessageHandler", "Unknown message type : " + type);
		}
		
		return msgType;
	}

	/**
	 * @param data - info from push notification
	 * @return - page to be cued up as response from push notification
	 */
	public static String getTarget(Intent data) {
		return data.getStringExtra("target");
	}
	
	/**
	 * @param data - info from push notification
	 * @return - true if response to push notification is to load page in browser
	 */
	public static boolean isTargetLink(Intent data) {
		String type = data.getStringExtra("target_type");

		// A missing target_type makes both this method and isTargetActivity return false.
		return(type != null && type.equals("link"));		
	}

	/**
	 * @param data - info from push notification
	 * @return - true if response to push notification is to load a new activity
	 */
	public static boolean isTargetActivity(Intent data) {
		String type = data.getStringExtra("target_type");
		
		return(type != null && type.equals("activity"));		
	}

	/**
	 * handle response to push notification 
	 */
	public static String handleNotification(Activity context, Intent data) {
		String type = data.getStringExtra("type");
		MsgType msgType = getMsgType(type);
		String msg = data.getStringExtra("message");

		NotificationData notifData = 											
			new NotificationData(context);

		// The status-bar entry is cleared whatever the type, before any routing happens.
		notifData.clearNotification();

		Intent intent = null;
		
		switch(msgType) {
			case FAN_WALL_REFRESH:
				intent = new Intent(context, FanWallActivity.class);
				break;
			case MSG :
			case NEWS_REFRESH :
			case TIMELINE_REFRESH :
				break;
			default:
				Log.e("PushMessageHandler", "Unknown type " + type);
				break;					
				
		}
		
		if(intent != null) {
			context.startActivity(intent);
			// After opening an activity, the method returns null instead of the message.
			msg = null;
		}

		return msg;
	}
	
	/**
	 * Handle incoming push message - notify user from status bar
	 * @param data - info from push notification
	 * @throws Exception
	 */
	public void handleMessage(Context context, Intent data) throws Exception {
		String type = data.getStringExtra("type");
		MsgType msgType = getMsgType(type);
		String message = data.getStringExtra("message");
		String targetType = data.getStringExtra("target_type");
		String target = data.getStringExtra("target");

		NotificationData notifData = 											
			new NotificationData(context);

		Bundle bundle = new Bundle();

		// Send notification to Notification Bar
		Class<?> cls = R.app_specific.objectManager.getActivity(R.ObjectManager.MAIN_ACTIVITY);

		bundle.putString("type", type);
		bundle.putString("message", message);
		bundle.putString("target_type", targetType);
		bundle.putString("target", target);

		// The notification is posted for every type, including fw_refresh and unknown ones, before
		// the switch below runs.
		notifData.setNotification(
			R.drawable.ic_launcher, 
			"Message from " + R.app_specific.CELEB_NAME, 
			message, 
			cls, 
			bundle 
		);

		switch(msgType) {
			case FAN_WALL_REFRESH : 
				FanWallActivity.refreshDB(
					context,
					R.app_specific.wallProperties[0],
					null
				);
			break;// silently update
			case MSG:
			case NEWS_REFRESH:
			case TIMELINE_REFRESH:
			break; // notify user
			default :
				Log.e("PushMessageHandler", "Unknown type " + type);
		}

	}
}
