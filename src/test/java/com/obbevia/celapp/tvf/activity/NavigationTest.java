/*
 * Drives the app's menu and its stack of screens, starting from the splash screen. home completes
 * the splash video to reach home. open builds the next activity from the intent the previous one
 * started, pausing the one below first. menu clicks through the footer drawer to an item. The
 * tests check that every menu item opens a screen that stays open, that Home unwinds a stack as
 * each lower screen finishes when resumed, that a shake shows the current screen's help, and that
 * choosing the current screen does nothing. They also check that MenuManager orders items by idx
 * and rejects a bad menu.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obbevia.celapp.activity.AccountsActivity;
import com.obbevia.celapp.activity.NewsActivity;
import com.obbevia.celapp.activity.VideoListActivity;
import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;
import com.obbevia.lib.utils.MenuManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The drawer, the More screen, shake for help and the home unwinding, from the app's start. */
public class NavigationTest extends AppTestBase {
	/** Every screen the menu names opens from the drawer or the More screen with all it looks up in its layout. */
	@Test
	public void everyMenuItemOpensItsScreen() {
		for (Iterator<MenuManager.MenuItem> i = com.obbevia.celapp.utils.R.app_specific.menuManager.getAllMenuItemIterator(); i.hasNext();) {
			MenuManager.MenuItem m = i.next();
			// Only items that open a screen and are neither Home nor More are tried. The item id
			// names the failure when a screen finishes itself on opening.
			if (m.toOpen != null && !m.isHome && !m.isMore) {
				assertFalse(m.id, open(m.id).isFinishing());
			}
		}
	}

	/** The launcher, then home once the splash video ends; home's controller drives its lifecycle. */
	static ActivityController<TVFMainActivity> home() {
		TVFSplashScreenActivity splash = launch(TVFSplashScreenActivity.class, null);
		VideoView video = (VideoView) splash.findViewById(R.id.splash_video);
		// Calling the splash video's completion listener directly is what makes the splash screen
		// start home.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		return open(null, splash, TVFMainActivity.class);
	}

	/** Opens what from started last (of class cls) on top of it, pausing the screen below as Android does. */
	static <T extends Activity> ActivityController<T> open(ActivityController<?> below, Activity from, Class<T> cls) {
		// Robolectric records started intents rather than launching them, so the next screen is
		// built from the recorded intent, which must name exactly cls.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		if (below != null) {
			// The lower screen is paused before the new one is built, the order in which Android
			// pauses the old activity before creating the next.
			below.pause();
		}
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** The drawer row or sub row showing title. */
	static View row(Activity a, String title) {
		View v = find(a.findViewById(R.id.l_footer), title);
		assertNotNull("no menu row " + title, v);
		return v;
	}

	private static View find(View v, String title) {
		// Depth-first search returning the first TextView whose text equals title exactly, or null
		// when none does.
		if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), title);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Menu button, then the section (when given), then the item. */
	static void menu(Activity a, String section, String item) {
		// The header button opens the drawer, whose main panel must then be visible.
		click(a.findViewById(R.id.footer_reborn_header));
		assertEquals(View.VISIBLE, a.findViewById(R.id.footer_main).getVisibility());
		if (section != null) {
			// The container two parents above the item's row is the section's sub list. It must
			// start hidden and show once the section row is clicked.
			View sub = (View) row(a, item).getParent().getParent();
			assertEquals(View.GONE, sub.getVisibility());
			click(row(a, section));
			assertEquals(View.VISIBLE, sub.getVisibility());
		}
		click(row(a, item));
	}

	@Test
	public void drawerOpensAScreenAndHomeComesBack() {
		ActivityController<TVFMainActivity> home = home();
		menu(home.get(), "Media", "News");
		assertFalse(home.get().isFinishing());
		ActivityController<NewsActivity> news = open(home, home.get(), NewsActivity.class);
		assertEquals("News", ((TextView) news.get().findViewById(R.id.moreCategory)).getText().toString());

		// Home from a screen above home finishes that screen and starts nothing; home is reached
		// by unwinding the stack.
		menu(news.get(), null, "Home");
		assertTrue(news.get().isFinishing());
		assertNull(shadowOf(news.get()).getNextStartedActivity());
		// The lifecycle is stepped by hand: the finished screen pauses and home resumes, and home
		// must not finish itself.
		news.pause();
		home.resume();
		assertFalse(home.get().isFinishing());
		// Once home is back on top, goHome called on it must return false.
		assertFalse(((ActivityInterfaceWithFooter) home.get()).goHome());
	}

	@Test
	public void moreOpensItsScreensAndHomeUnwindsThroughIt() {
		ActivityController<TVFMainActivity> home = home();
		menu(home.get(), null, "More");
		ActivityController<BabaMoreActivity> more = open(home, home.get(), BabaMoreActivity.class);
		click(more.get().findViewById(R.id.l_accounts));
		ActivityController<AccountsActivity> accounts = open(more, more.get(), AccountsActivity.class);
		assertEquals("My Profile", ((TextView) accounts.get().findViewById(R.id.moreCategory)).getText().toString());

		// Home from the third screen: each screen below finishes as it resumes, until home.
		menu(accounts.get(), null, "Home");
		assertTrue(accounts.get().isFinishing());
		// Each step is driven in stack order: accounts pauses, then More resumes and must finish
		// itself, then More pauses and home resumes.
		accounts.pause();
		more.resume();
		assertTrue(more.get().isFinishing());
		more.pause();
		home.resume();
		assertFalse(home.get().isFinishing());
		assertFalse(((ActivityInterfaceWithFooter) home.get()).goHome());
	}

	@Test
	public void shakeShowsTheScreensHelp() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added to the shadow sensor manager before home is built, so the
		// screens opened afterwards can find it.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		ActivityController<TVFMainActivity> home = home();
		menu(home.get(), null, "More");
		BabaMoreActivity more = open(home, home.get(), BabaMoreActivity.class).get();

		// Three readings of 20 along x and 0 on the other axes are sent, which the screen must
		// take as a shake.
		for (int i = 0; i < 3; i++) {
			shadowOf(sm).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 20, 0, 0 }).build(), acc);
		}
		Dialog help = null;
		// Only a dialog that is still showing and holds a help image counts; if several match, the
		// last one wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.help_img) != null) {
				help = d;
			}
		}
		assertNotNull("no help shown", help);
		ImageView img = (ImageView) help.findViewById(R.id.help_img);
		assertEquals(more.getHelpImgId(), shadowOf(img.getDrawable()).getCreatedFromResId());
		// More's help image is the general one.
		assertEquals(R.drawable.help_general, more.getHelpImgId());
	}

	@Test
	public void ownItemDoesNothingAnotherReplacesTheScreen() {
		ActivityController<TVFMainActivity> home = home();
		menu(home.get(), "Media", "News");
		NewsActivity news = open(home, home.get(), NewsActivity.class).get();

		// Choosing the screen's own item again must start nothing and leave the screen open.
		menu(news, "Media", "News");
		assertNull(shadowOf(news).getNextStartedActivity());
		assertFalse(news.isFinishing());

		// A different item finishes the current screen and starts the other in its place, carrying
		// order_by_date and its MENU_ID as string extras.
		click(row(news, "Videos"));
		assertTrue(news.isFinishing());
		Intent videos = shadowOf(news).getNextStartedActivity();
		assertEquals(VideoListActivity.class.getName(), videos.getComponent().getClassName());
		assertEquals("true", videos.getStringExtra("order_by_date"));
		assertEquals("videos", videos.getStringExtra("MENU_ID"));
	}

	/** MenuManager over a menu text of our own, in place of the raw resource. */
	private static MenuManager menuOf(final String json) throws Exception {
		// Wraps the application so that getResources returns a Resources whose openRawResource
		// gives the given JSON for any id. MenuManager reads its menu through that, so R.raw.menu
		// only fills the argument.
		final Context app = RuntimeEnvironment.getApplication();
		final Resources r = app.getResources();
		@SuppressWarnings("deprecation")
		final Resources res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
			}
		};
		return new MenuManager(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		}, R.raw.menu);
	}

	private static String item(String id, int idx, boolean home, String toOpen) {
		// Builds one JSON menu entry whose key, title and header are all id. toOpen is written as
		// a quoted class name, or as JSON null when absent.
		return "\"" + id + "\": {\"idx\": " + idx + ", \"title\": \"" + id + "\", \"icon\": \"menu_home\", \"header\": \"" + id
				+ "\", \"isMain\": true, \"inFooter\": true, \"isHome\": " + home + ", \"isMore\": false, \"onHomeOrMore\": true, \"toOpen\": "
				+ (toOpen == null ? "null" : "\"" + toOpen + "\"") + "}";
	}

	@Test
	public void menuRules() throws Exception {
		String home = TVFMainActivity.class.getName();
		// The entries are written out of order, b with idx 5 before a with idx 1. The iterator
		// must still return them as [a, b].
		MenuManager m = menuOf("{" + item("b", 5, false, NewsActivity.class.getName()) + ",\n" + item("a", 1, true, home) + "}");
		assertEquals(TVFMainActivity.class, m.getHome());
		List<String> order = new ArrayList<String>();
		for (Iterator<MenuManager.MenuItem> i = m.getAllMenuItemIterator(); i.hasNext();) {
			order.add(i.next().id);
		}
		assertEquals("[a, b]", order.toString());
		// The icon name must resolve to a drawable, shown by a nonzero resource id.
		assertTrue(m.getMenuItem("a").icon != 0);

		// A menu with two items both marked home makes the constructor throw NullPointerException.
		// A toOpen that is not a full class name makes it throw ClassNotFoundException.
		assertThrows(NullPointerException.class,
				() -> menuOf("{" + item("a", 1, true, home) + ",\n" + item("b", 2, true, home) + "}"));
		assertThrows(ClassNotFoundException.class,
				() -> menuOf("{" + item("a", 1, true, home) + ",\n" + item("b", 2, false, "NewsActivity") + "}"));
	}
}
