package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import server.Server;

/**
 * Runs the app as Android would under Robolectric (TestTVFApplication is the host's part), against the
 * replacement server, which one JVM shares across its tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = Server.start();
		}
	}

	/** Runs the main looper and waits for the app's background work until cond holds (30 s at most). */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates, starts, resumes and shows the activity the intent names, as Android does. */
	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	/** Launches the activity that from started last, which must be of class cls. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + cls.getSimpleName() + ", got " + next,
				next != null && cls.getName().equals(next.getComponent().getClassName()));
		return launch(cls, next);
	}

	/** The launcher, then home once the splash video ends (the host plays no video: it ends it). */
	protected static TVFMainActivity startApp() {
		TVFSplashScreenActivity splash = launch(TVFSplashScreenActivity.class, null);
		VideoView video = (VideoView) splash.findViewById(R.id.splash_video);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		return follow(splash, TVFMainActivity.class);
	}

	protected static void click(View v) {
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
