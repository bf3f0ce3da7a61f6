/*
 * Drives the app's push handling end to end against the test server: registration at start-up, a
 * message broadcast, the notification it raises, and the home screen opened by tapping that
 * notification. runGcmService idles the main looper and then runs the first started GCM service
 * intent that has the given action. push builds and sends the receive broadcast, runs the service,
 * checks the notification and returns the intent it would open. tap launches home with that intent
 * and dismisses the message dialog. Tests chain push and tap in that order, then compare what the
 * app did or stored with the server's CMS rows.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.obbevia.celapp.activity.FanWallActivity;
import com.obbevia.celapp.activity.NewsActivity;
import com.obbevia.celapp.utils.NotificationData;
import com.obbevia.celapp.utils.c2dm.GCMIntentService;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.FanWallEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.TreeSet;

import server.Server;

/** Registration with the CMS from the app's start, pushed messages, their targets, fw_refresh. */
public class PushTest extends AppTestBase {
	/** The host's part: runs the GCM service intent (of that action) the app started, as Android would. */
	static void runGcmService(String action) {
		Application app = RuntimeEnvironment.getApplication();
		// Idling first lets whatever the broadcast or the activity start posted call startService
		// before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		// getNextStartedService consumes each intent, so intents for other components or actions
		// are dropped here and are not seen by a later call.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (GCMIntentService.class.getName().equals(i.getComponent().getClassName()) && action.equals(i.getAction())) {
				IntentServiceController<GCMIntentService> c = Robolectric.buildIntentService(GCMIntentService.class, i).create();
				// The device's phone id, which Robolectric's device lacks.
				shadowOf((TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
				// handleIntent runs the service's work synchronously, so the registration or
				// message is fully handled before this method returns.
				c.handleIntent().destroy();
				return;
			}
		}
		// Reached when the queue empties with no match, for example when the receiver did not
		// forward the broadcast to the service.
		throw new AssertionError("GCM service not started");
	}

	/** The broadcast the push service sends for a message; returns the intent its notification opens. */
	static Intent push(String type, String message, String targetType, String target) {
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
		i.setPackage(app.getPackageName());
		i.putExtra("type", type);
		i.putExtra("message", message);
		i.putExtra("target_type", targetType);
		i.putExtra("target", target);
		app.sendBroadcast(i, "com.google.android.c2dm.permission.SEND");
		runGcmService(i.getAction());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads notification id 0 only, so the check expects the service to post every message
		// under that id.
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull("no notification", n);
		assertEquals("Message from The Star", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(message, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The saved intent of the notification's pending intent is what a tap would deliver, so
		// tap can launch home with it directly.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** The tap on the notification: home opens with its extras and shows the message. */
	static ActivityController<TVFMainActivity> tap(Intent notified, String message) {
		assertEquals(TVFMainActivity.class.getName(), notified.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so home reads the
		// notification extras as it would on a real launch.
		ActivityController<TVFMainActivity> home = Robolectric.buildActivity(TVFMainActivity.class, notified).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// A null message skips the dialog check, for pushes such as fw_refresh whose tap shows no
		// message.
		if (message != null) {
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals(message, ((TextView) d.findViewById(R.id.alert_msg)).getText().toString());
			click(d.findViewById(R.id.dismiss_btn));
			assertFalse(d.isShowing());
		}
		return home;
	}

	@Test
	public void appStartRegistersWithTheCms() {
		TVFMainActivity home = startApp();
		// Starting the app only queues the registration intent; running it here makes the
		// registration call to the CMS.
		runGcmService("com.google.android.c2dm.intent.REGISTRATION");
		String regId = GCMRegistrar.getRegistrationId(home);
		assertFalse(regId.isEmpty());
		Map<String, Object> device = null;
		// If several rows carry the same code, the last one wins; the test only needs one of them
		// to exist.
		for (Map<String, Object> d : server.cms.rows("devices")) {
			if (regId.equals(d.get("code"))) {
				device = d;
			}
		}
		assertNotNull("registration not stored", device);
		assertEquals(true, device.get("registered"));
		assertTrue(GCMIntentService.wasGCMCodeSent(home));
	}

	@Test
	public void messageOpensItsScreen() {
		Intent notified = push("msg", "New interview is up", "activity", NewsActivity.class.getName());
		TVFMainActivity home = tap(notified, "New interview is up").get();
		// Home must lead on to the activity named as the push's target.
		NavigationTest.open(null, home, NewsActivity.class);
	}

	@Test
	public void aMessageTappedInANewProcessShows() {
		Intent notified = push("msg", "See you on tour", null, null);
		// Android ends the app's process while the notification waits.
		NotificationData.mNotificationManager = null;
		tap(notified, "See you on tour");
		assertNull(shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0));
	}

	@Test
	public void linkTargetOpensTheLinkAndNoTargetJustCloses() {
		TVFMainActivity home = tap(push("msg", "Tour dates", "link", "http://www.official-site.example/tour"), "Tour dates").get();
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.official-site.example/tour", view.getDataString());

		home = tap(push("msg", "Thank you all", null, null), "Thank you all").get();
		// With no target, dismissing the message starts no other activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void fanWallRefreshStoresTheWallAndOpensIt() throws Exception {
		// A fresh install's store: the app's DB singleton would otherwise outlive this test's application.
		java.lang.reflect.Field inst = DBAccess.class.getDeclaredField("_inst");
		inst.setAccessible(true);
		inst.set(null, null);
		// getInst builds a new store for the current application, so the wall is expected to start
		// empty.
		DBAccess dba = DBAccess.getInst(RuntimeEnvironment.getApplication());
		assertTrue(dba.getAllFanWallEntry(0, false).isEmpty());

		Intent notified = push("fw_refresh", "The wall has new posts", null, null);
		// Sets compare the stored and served comments regardless of order or repeats.
		TreeSet<String> stored = new TreeSet<String>();
		for (FanWallEntry e : dba.getAllFanWallEntry(0, false)) {
			stored.add(e.getMsg());
		}
		TreeSet<String> served = new TreeSet<String>();
		for (Map<String, Object> r : server.cms.rows("fan_wall")) {
			// Only rows whose mark and hidden are both zero count as served; the app must store
			// exactly those comments.
			if (Server.num(r.get("mark")) == 0 && Server.num(r.get("hidden")) == 0) {
				served.add((String) r.get("comment"));
			}
		}
		assertFalse(served.isEmpty());
		// The wall is already stored when push returns, because the service ran synchronously
		// inside it.
		assertEquals(served, stored);

		// The null message means no dialog is expected for fw_refresh, but home must still open
		// the fan wall.
		TVFMainActivity home = tap(notified, null).get();
		NavigationTest.open(null, home, FanWallActivity.class);
	}
}
