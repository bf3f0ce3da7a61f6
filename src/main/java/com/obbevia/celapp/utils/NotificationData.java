/*
 * Posts and cancels one status bar notification under a fixed id, so each new one replaces the
 * last. setNotification builds a notification with sound, vibration and lights that opens the
 * given activity class with the extras when tapped, and clearNotification removes it. The manager
 * is fetched from the context on each call and kept in a static field.
 */
package com.obbevia.celapp.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationData {

	public static int SIMPLE_NOTIFICATION_ID = 0;
	public static NotificationManager mNotificationManager;
	private Context _context;

	public NotificationData(Context context) {
		_context = context;
	}

	public void clearNotification() {
		mNotificationManager = (NotificationManager) _context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(SIMPLE_NOTIFICATION_ID);
	}

	public void setNotification(int icon, String title, String text, Class<?> cls,
			Bundle extras) {
		mNotificationManager = (NotificationManager) _context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Create the notification obj

		Notification notifyDetails = new Notification(icon, title,
				System.currentTimeMillis());

		// setup the notification window properties
		notifyDetails.vibrate = new long[] { 100, 100, 200, 300 };
		// Green LED in ARGB form, on for 300 ms and off for 1000 ms.
		notifyDetails.ledARGB = 0xff00ff00;
		notifyDetails.ledOnMS = 300;
		notifyDetails.ledOffMS = 1000;
		notifyDetails.defaults = Notification.DEFAULT_ALL;
		notifyDetails.defaults |= Notification.DEFAULT_LIGHTS;
		notifyDetails.defaults |= Notification.DEFAULT_SOUND;
		notifyDetails.defaults |= Notification.DEFAULT_VIBRATE;
		// Auto-cancel removes the notification once the user taps it.
		notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
		// the tap carries the latest extras.
		notifyDetails
				.setLatestEventInfo(
						_context,
						title,
						text,
						PendingIntent.getActivity(_context, 0,
								new Intent(_context, cls).putExtras(extras),
								PendingIntent.FLAG_CANCEL_CURRENT));

		// Trigger the notification
		mNotificationManager.notify(SIMPLE_NOTIFICATION_ID, notifyDetails);
	}

}
