/*
 * Base for tests that drive the app through Robolectric activity controllers against a Server
 * started once and kept in a static field. waitFor is the single point where the main looper is
 * drained while background work runs. Every other helper rests on it, or on click, which idles the
 * looper after each tap. launch and follow chain screens together: follow takes the intent the
 * previous screen started and launches it, and startApp, open and fromMenu build on that to reach
 * screens the way a user would.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.obbevia.lib.utils.MenuManager;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import server.Server;

/**
 * Runs the app as Android would under Robolectric (TestTVFApplication is the host's part), against the
 * replacement server, which one JVM shares across its tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so every subclass in the run sees the same server and its recorded rows.
	 */
	protected static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Starts the server only while the field is still null; later classes reuse the running
		// one.
		if (server == null) {
			server = Server.start();
		}
	}

	/** Runs the main looper and waits for the app's background work until cond holds (30 s at most). */
	protected static void waitFor(BooleanSupplier cond) {
		// The deadline is fixed once before the loop, so a condition that never holds fails after
		// 30000 ms, however often it is polled.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the tasks posted to the main looper, so results that background threads post
			// back are handled before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Gives the app's background threads real time to advance between polls.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last drain, so work queued by whatever made the condition true is done before the
		// caller continues. This makes waitFor(() -> true) a single idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates, starts, resumes and shows the activity the intent names, as Android does. */
	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup() takes the activity through create, start, postCreate, resume and making it
		// visible.
		return c.setup().get();
	}

	/** Launches the activity that from started last, which must be of class cls. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed once only.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + cls.getSimpleName() + ", got " + next,
				next != null && cls.getName().equals(next.getComponent().getClassName()));
		return launch(cls, next);
	}

	/** The launcher, then home once the splash video ends (the host plays no video: it ends it). */
	protected static TVFMainActivity startApp() {
		TVFSplashScreenActivity splash = launch(TVFSplashScreenActivity.class, null);
		VideoView video = (VideoView) splash.findViewById(R.id.splash_video);
		// Fires the completion listener by hand with a null player, which is what moves the splash
		// screen on to home.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		return follow(splash, TVFMainActivity.class);
	}

	protected static void click(View v) {
		// performClick is false when the view has no click listener, so a tap that does nothing
		// fails here.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens a menu.json item from the More screen: its row there, or in the drawer (opened by the
	 * footer button) its section's row and then its own row.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(String id) {
		MenuManager.MenuItem m = com.obbevia.celapp.utils.R.app_specific.menuManager.getMenuItem(id);
		Activity more = launch(BabaMoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BabaMoreActivity.class).putExtra("MENU_ID", "more"));
		// Footer items are reached through the drawer rather than through a row of their own on
		// the More screen.
		if (m.inFooter) {
			click(more.findViewById(R.id.footer_reborn_header));
			return fromMenu(more, id, (Class<T>)m.toOpen);
		}
		// m.element is the id of the item's row on the More screen.
		click(more.findViewById(m.element));
		return follow(more, (Class<T>)m.toOpen);
	}

	/** Opens a menu item from the drawer of the screen from, as the user does: its section, then the item. */
	protected static <T extends Activity> T fromMenu(Activity from, String item, Class<T> cls) {
		View root = from.getWindow().getDecorView();
		// Taps every section whose children list holds the item, so the item's row is laid out
		// before it is searched for.
		for (Iterator<MenuManager.MenuItem> i = com.obbevia.celapp.utils.R.app_specific.menuManager.getAllMenuItemIterator(); i.hasNext();) {
			MenuManager.MenuItem m = i.next();
			if (m.children != null && Arrays.asList(m.children).contains(item)) {
				click(menuView(root, m.id));
			}
		}
		click(menuView(root, item));
		return follow(from, cls);
	}

	/** The drawer row of a menu item, found by the MenuItem it carries as tag. */
	protected static View menuView(View v, String id) {
		// Depth-first search over the view tree. It returns the first match, or null when none is
		// found, and a null then fails in click.
		if (v.getTag() instanceof MenuManager.MenuItem && ((MenuManager.MenuItem) v.getTag()).id.equals(id)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = menuView(((ViewGroup) v).getChildAt(i), id);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
