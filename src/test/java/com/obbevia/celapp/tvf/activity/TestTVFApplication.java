/*
 * Gives every test a fresh app process state before the real application start runs. The order
 * matters: the previous test's DownloadService threads are stopped and its queued answers dropped
 * while the response handler is still reachable. Only then are the static singletons reset through
 * reflection and a new response queue installed. After that, AsyncTask gets a new executor, a
 * device id is set and a new DownloadService is built and registered for binding. Only then does
 * TVFApplication.onCreate run, followed by the service's onBind. The static service field is the
 * only state carried from one test's app to the next, and it exists only so the next start can
 * shut it down.
 */
package com.obbevia.celapp.tvf.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.facebook.Session;
import com.obbevia.celapp.utils.BGMusic;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.TransientDataRepo;
import com.obbevia.celapp.utils.UpdateInfo;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.twitter.TwitterConnector;
import com.obbevia.lib.api.AuthSession;
import com.obbevia.lib.crud.CrudManager;
import com.obbevia.lib.fb.FacebookSessionManager;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.service.download.UrlCache;
import com.obbevia.lib.utils.img.BitmapCache;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The host's part, which Robolectric does not do itself. Every test starts the app as in a new process: the
 * earlier test's download threads end with their answers, its app singletons are dropped and its stuck background
 * tasks are left behind. Then it creates and binds the app's DownloadService, on a device that has a phone id.
 * Robolectric uses this class in place of TVFApplication because of its name.
 */
public class TestTVFApplication extends TVFApplication {
	/**
	 * Each row names a class, one of its static fields and the value that field gets before each
	 * test. A misspelt name throws NoSuchFieldException, which stops every test's app start. The
	 * flag rows use false rather than null because Field.set refuses null for a primitive boolean
	 * field.
	 */
	private static final Object[][] PROCESS_STATE = { { DBAccess.class, "_inst", null }, { UrlCache.class, "_inst", null },
			{ CMSConnector.class, "instance", null }, { CMSConnector.class, "client", null },
			{ FacebookConnector.class, "_inst", null }, { FacebookSessionManager.class, "_inst", null },
			{ TwitterConnector.class, "_inst", null }, { UpdateInfo.class, "_inst", null }, { BGMusic.class, "_inst", null },
			{ TransientDataRepo.class, "_inst", null }, { BitmapCache.class, "_instMap", null },
			{ AuthSession.class, "_inst", null }, { CrudManager.class, "_inst", null }, { Session.class, "activeSession", null },
			{ DownloadServiceClient.class, "urlCache", null }, { DownloadServiceClient.class, "service", null },
			{ DownloadServiceClient.class, "connected", false },
			{ DownloadServiceClient.class, "respHandler", null }, { R.app_specific.class, "_goHome", false },
			{ R.app_specific.class, "_goMore", false }, { R.app_specific.class, "FB_MY_RO_ACCESS_TOKEN", null } };

	/**
	 * Static, so it outlives the app instance that built it and is still there when the next
	 * test's app starts; it is null only before the first test in the JVM.
	 */
	private static DownloadService service;

	@Override
	public void onCreate() {
		try {
			// On the first start there is no earlier service, so nothing is stopped.
			if (service != null) {
				set(service, "finished", true);
				for (String threads : new String[] { "hiPriorityThreads", "lowPriorityThreads" }) {
					// Each field is cast to Thread[]; a field of another type throws
					// ClassCastException, which is not caught here and fails the start.
					for (Thread t : (Thread[]) get(service, threads)) {
						t.interrupt();
						// Waits at most ten seconds per thread; a thread still running after that
						// is left behind and the start goes on.
						t.join(10000);
					}
				}
				// Read before the table below nulls respHandler; after that point, the answers the
				// old threads already posted could no longer be removed.
				Handler answers = (Handler) get(DownloadServiceClient.class, "respHandler");
				if (answers != null) {
					answers.removeCallbacksAndMessages(null);
				}
			}
			for (Object[] s : PROCESS_STATE) {
				Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
				f.setAccessible(true);
				// The fields are static, so the target object passed to set is null.
				f.set(null, s[2]);
			}
			set(DownloadService.class, "responses", new LinkedBlockingQueue<Object>());
		} catch (ReflectiveOperationException | InterruptedException e) {
			// onCreate cannot throw checked exceptions, so a missing field or an interrupted join
			// ends the start as a RuntimeException.
			throw new RuntimeException(e);
		}
		// Every start gets its own one-thread executor, so this test's tasks run one at a time and
		// in order, never queued behind tasks stuck on the last test's executor.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
		shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// create() runs the service's own onCreate before the app's.
		service = Robolectric.buildService(DownloadService.class).create().get();
		// Registered before super.onCreate, so the bind that the app asks for gets this service's
		// binder.
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DownloadService.class),
				service.new DownloadServiceBinder());
		super.onCreate();
		// Android calls onBind once the app asks to bind; the app's URL cache exists by now.
		service.onBind(new Intent(this, DownloadService.class));
	}

	/**
	 * Takes either a Class, for a static field, or an object, for one of its own fields. Only
	 * fields declared on that exact class are found, not inherited ones.
	 */
	private static Object get(Object o, String name) throws ReflectiveOperationException {
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Looks up the field in the same way as get; for a static field the Class passed in is ignored
	 * by Field.set.
	 */
	private static void set(Object o, String name, Object value) throws ReflectiveOperationException {
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
