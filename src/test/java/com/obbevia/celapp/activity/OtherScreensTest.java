/*
 * Robolectric tests of the library's secondary screens, each reached the way a user would, through
 * the drawer menu of a home screen whose start-up has finished. Shared helpers open screens, find
 * views by their text, compare background images and play the host's part for media and surfaces.
 * Every MediaPlayer the code creates is recorded in players, so a test takes the last one as the
 * screen's. useFooter swaps the app's ObjectManager for one with another footer, and restore puts
 * the original back and clears the go-home flag after each test.
 */
package com.obbevia.celapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbevia.celapp.tvf.activity.AppTestBase;
import com.obbevia.celapp.tvf.activity.TVFMainActivity;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.TimedActivity;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Audio;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.footer.FooterHandler;
import com.obbevia.celapp.utils.footer.RevolverFooterHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The library's other screens (Osho, events, people, talent post, video player, booking,
 * counselling), opened from the app's drawer menu, and the button and revolver footers.
 */
public class OtherScreensTest extends AppTestBase {
	/**
	 * Filled in creation order by the create listener set in media; a fresh list for each test.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Set only by useFooter; restore leaves the ObjectManager alone while this is null.
	 */
	private R.ObjectManager appObjects;

	/** The host's part: every media file plays for a second, and the test sees each player made. */
	@Before
	public void media() {
		// Every source reports a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
	}

	@After
	public void restore() {
		if (appObjects != null) {
			R.app_specific.objectManager = appObjects;
		}
		// The button footer's home button sets this flag, so it is cleared for the next test.
		R.app_specific._goHome = false;
	}

	@Test
	public void oshoDownloadsItsTalksAndPlaysThem() {
		TVFMainActivity main = home();
		DBAccess dba = DBAccess.getInst(main);
		for (Audio a : dba.getAllAudio("osho")) {
			// Clearing each local path makes the screen download every talk itself.
			a.setLocalPath(null); // not downloaded yet
			dba.updateAudio(a);
		}
		menu(main, "Practice", "Osho");
		ActivityController<OshoActivity> c = Robolectric.buildActivity(OshoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		OshoActivity osho = c.get();
		MediaPlayer mp = null;
		try {
			List<DataSource> talks = new ArrayList<DataSource>();
			// Rebuilds the list on each poll and ends once every talk has a local path; a talk
			// still missing adds a null.
			waitFor(() -> {
				talks.clear();
				for (Audio a : dba.getAllAudio("osho")) {
					talks.add(a.getLocalPath() == null ? null : DataSource.toDataSource(a.getLocalPath()));
				}
				return !talks.contains(null);
			});
			assertTrue(osho.findViewById(R.id.music_control_main).isShown());
			click(osho.findViewById(R.id.playOrPause));
			// The player made when play was pressed is the newest one recorded.
			mp = players.get(players.size() - 1);
			DataSource first = shadowOf(mp).getDataSource();
			assertTrue(mp.isPlaying() && talks.contains(first));
			click(osho.findViewById(R.id.next));
			assertTrue(mp.isPlaying() && talks.contains(shadowOf(mp).getDataSource()));
			// next has moved the same player to another downloaded talk.
			assertFalse(first.equals(shadowOf(mp).getDataSource()));
		} finally {
			// The user leaves: the player and its seek bar updates stop.
			osho.finish();
			c.pause().stop().destroy();
		}
		// Checked after destroy: the player the screen used is no longer playing.
		assertFalse(mp.isPlaying());
	}

	@Test
	public void aTalkThatCannotBeLoadedDoesNotStart() {
		TVFMainActivity main = home();
		// With no media info for any source, the shadow player cannot load a talk.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> null); // the host's part: no file can be read
		menu(main, "Practice", "Osho");
		ActivityController<OshoActivity> c = Robolectric.buildActivity(OshoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		try {
			// The controls show once the screen has its talk list.
			waitFor(() -> c.get().findViewById(R.id.music_control_main).isShown());
			View play = c.get().findViewById(R.id.playOrPause);
			click(play);
			// play keeps its start image instead of switching, since no talk could start.
			assertTrue(showsImage(play, R.drawable.start));
		} finally {
			c.get().finish();
			c.pause().stop().destroy();
		}
	}

	@Test
	public void eventsListOpensADetailWithItsLinkPhotosAndMap() {
		EventActivity events = openFromMenu(home(), "Community", "Events", EventActivity.class);
		// The list fills in the background, so the test waits for one known event before clicking
		// another.
		waitFor(() -> find(events.getListView(), "Book signing") != null);
		click(find(events.getListView(), "Charity evening"));
		EventDetailActivity detail = follow(events, EventDetailActivity.class);
		assertEquals("City Hall, Springfield", text(detail, R.id.event_place));
		assertEquals("An evening for a good cause.", text(detail, R.id.event_desc));
		click(detail.findViewById(R.id.event_detail_btn));
		// The detail button opens the event's link in WebActivity's WebView.
		WebActivity page = follow(detail, WebActivity.class);
		assertEquals("https://cms-host.example/news/2.html",
				shadowOf((android.webkit.WebView)page.findViewById(R.id.web_engine)).getLastLoadedUrl());
		click(detail.findViewById(R.id.event_photo_btn));
		// The photo button tags its request with "event".
		assertEquals("event", shadowOf(detail).getNextStartedActivity().getStringExtra("tag"));
		click(detail.findViewById(R.id.map));
		Intent map = shadowOf(detail).getNextStartedActivity();
		// Action and data are compared as one string; the place is percent-encoded into a geo
		// query.
		assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=City%20Hall%2C%20Springfield", map.getAction() + " " + map.getData());
	}

	@Test
	public void eventWithoutALinkKeepsTheButtonTextAndOpensNothing() {
		EventActivity events = openFromMenu(home(), "Community", "Events", EventActivity.class);
		waitFor(() -> find(events.getListView(), "Open rehearsal") != null);
		click(find(events.getListView(), "Open rehearsal"));
		EventDetailActivity detail = follow(events, EventDetailActivity.class);
		// An event without a link keeps the layout's button text.
		assertEquals("Details", text(detail, R.id.event_detail_btn));
		click(detail.findViewById(R.id.event_detail_btn));
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void peopleListsTheServersPeople() {
		PeoplesActivity people = openFromMenu(home(), "Community", "People", PeoplesActivity.class);
		// Waits for the load, then checks two descriptions shown beside the names.
		waitFor(() -> find(people.getListView(), "The Manager") != null);
		assertTrue(find(people.getListView(), "Runs the tours.") != null);
		assertTrue(find(people.getListView(), "The one this app is about.") != null);
	}

	@Test
	public void talentPostIsStoredAndListedAmongThePreviousEntries() {
		TalentPostActivity talent = openFromMenu(home(), "Community", "Post Your Talent", TalentPostActivity.class);
		// The form needs a logged-in Facebook user before it posts.
		logIn(talent);
		// The time suffix keeps the name unique, so the checks cannot match a row left by an
		// earlier post.
		String name = "Young Player " + System.nanoTime();
		// fill's order: name, recommender, handicap, club, age, year started, video link.
		fill(talent, name, "Coach Lee", "12", "City Club", "14", "2015", "http://www.youtube.com/watch?v=talent1");
		click(talent.findViewById(R.id.btn_talent_submit));
		waitFor(() -> "Talent video uploaded".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, Object>> stored = server.cms.rows("talent");
		// The newest row is last.
		Map<String, Object> last = stored.get(stored.size() - 1);
		assertTrue(name.equals(last.get("name")) && "City Club".equals(last.get("club")));
		// A stored post clears the form.
		assertEquals("", text(talent, R.id.contact_name));
		click(talent.findViewById(R.id.btn_prev_entries));
		VideoListActivity list = follow(talent, VideoListActivity.class);
		// The previous-entries list shows the new post.
		waitFor(() -> find(list.getListView(), name) != null);
	}

	@Test
	public void talentFormReportsTheFirstBadFieldAndPostsNothing() {
		TalentPostActivity talent = openFromMenu(home(), "Community", "Post Your Talent", TalentPostActivity.class);
		logIn(talent);
		int posted = server.cms.rows("talent").size();
		// Both club and video are bad here, yet the video is reported first, so the form checks
		// the link before the club.
		fill(talent, "Kim", "Coach Lee", "12", "", "14", "2015", "http://www.example.com/clip");
		click(talent.findViewById(R.id.btn_talent_submit));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please provide a valid youtube link"));
		// The first bad field also takes the focus.
		assertTrue(talent.findViewById(R.id.video).hasFocus());
		((EditText)talent.findViewById(R.id.video)).setText("http://www.youtube.com/watch?v=kim");
		click(talent.findViewById(R.id.btn_talent_submit));
		assertEquals("Please provide player's club", ShadowToast.getTextOfLatestToast());
		assertTrue(talent.findViewById(R.id.club).hasFocus());
		// Neither submit added a row.
		assertEquals(posted, server.cms.rows("talent").size());
	}

	@Test
	public void videoPlayerPlaysTheStoredVideosOneAfterTheOther() {
		TVFMainActivity main = home();
		List<MusicOrVideo> videos = DBAccess.getInst(main).getVideoList();
		VideoActivity video = openFromMenu(main, "Community", "Video Player", VideoActivity.class);
		MediaPlayer mp = play(video);
		assertTrue(mp.isPlaying());
		// The screen starts with the first video of the stored list.
		assertEquals(DataSource.toDataSource(videos.get(0).getPath()), shadowOf(mp).getDataSource());
		click(video.findViewById(R.id.next));
		// next finishes this screen and starts a new one for the following video.
		assertTrue(video.isFinishing());
		mp = play(follow(video, VideoActivity.class));
		assertEquals(DataSource.toDataSource(videos.get(1).getPath()), shadowOf(mp).getDataSource());
	}

	/** After a pause that keeps its surface (a dialog on top), the player plays at the press of play. */
	@Test
	public void videoPlayerPlaysAfterAPauseThatKeepsItsSurface() {
		TVFMainActivity main = home();
		menu(main, "Community", "Video Player");
		ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		play(c.get());
		// Pause and resume without destroying the surface, as when a dialog covers the screen.
		c.pause().resume();
		click(c.get().findViewById(R.id.playOrPause));
		assertTrue(players.get(players.size() - 1).isPlaying());
	}

	@Test
	public void aVideoThatCannotBeOpenedIsReportedAndPlayDoesNothing() {
		TVFMainActivity main = home();
		// The shadow player throws this IOException when the first video is set as its source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(DBAccess.getInst(main).getVideoList().get(0).getPath()),
				new IOException("Cannot open"));
		VideoActivity video = openFromMenu(main, "Community", "Video Player", VideoActivity.class);
		// The surface callback opens the player, which fails.
		video.surfaceCreated(((SurfaceView)video.findViewById(R.id.surface)).getHolder());
		MediaPlayer mp = players.get(players.size() - 1);
		// The toast carries the exception's message.
		assertEquals("Error: Cannot open", ShadowToast.getTextOfLatestToast());
		click(video.findViewById(R.id.playOrPause));
		// The failed player has been released, and play does not make it start.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void bookingAndCounsellingOpenFromTheMenu() {
		BookingActivity booking = openFromMenu(home(), "Community", "Booking", BookingActivity.class);
		assertEquals("Booking", text(booking, R.id.moreCategory));
		CounselingActivity counsel = openFromMenu(booking, "Community", "Counselling", CounselingActivity.class);
		// Opening another item from the drawer finishes the screen it was opened from.
		assertTrue(booking.isFinishing());
		assertEquals("Samvaad", text(counsel, R.id.moreCategory));
		// Counselling shows both its dates and its chat views.
		assertTrue(counsel.findViewById(R.id.dates).isShown() && counsel.findViewById(R.id.chat).isShown());
	}

	@Test
	public void buttonFooterOpensBookingAndCounsellingAndGoesHome() {
		// FooterHandler over the footer_buttons layout, in place of the drawer.
		useFooter("footer_buttons", FooterHandler::new);
		TVFMainActivity main = home();
		click(main.findViewById(R.id.booking_btn));
		BookingActivity booking = follow(main, BookingActivity.class);
		// Each screen marks its own footer button as selected.
		assertEquals(View.VISIBLE, booking.findViewById(R.id.booking_btn_sel).getVisibility());
		click(booking.findViewById(R.id.counsel_btn));
		assertTrue(booking.isFinishing());
		CounselingActivity counsel = follow(booking, CounselingActivity.class);
		assertEquals(View.VISIBLE, counsel.findViewById(R.id.counsel_btn_sel).getVisibility());
		click(counsel.findViewById(R.id.home_btn));
		assertTrue(counsel.isFinishing());
		// home finishes the screen and sets the flag instead of starting an activity.
		assertTrue(R.app_specific._goHome);
	}

	@Test
	public void revolverFooterTurnsWithSwipesAndButtonsAndFiresAtTheChosenScreen() throws Exception {
		// A RevolverFooterHandler over the footer_revolver layout; restore puts back the app's
		// ObjectManager.
		useFooter("footer_revolver", act -> new RevolverFooterHandler(act, true));
		TVFMainActivity main = home();
		View screen = main.findViewById(R.id.screen_name);
		View footer = main.findViewById(R.id.footer_layout);
		View content = main.findViewById(com.obbevia.celapp.tvf.activity.R.id.l_tile2);
		// The inflated footer leaves the home content laid out fully above it.
		assertTrue(content.getHeight() > 0
				&& content.getBottom() <= main.findViewById(com.obbevia.celapp.tvf.activity.R.id.footer).getTop());
		assertTrue(showsImage(screen, R.drawable.home_txt));
		// The right button turns one step, the same way as a leftward swipe: home, hate wall, then
		// funda.
		click(main.findViewById(R.id.footer_right_btn));
		assertTrue(showsImage(screen, R.drawable.hatewall_txt));
		swipe(footer, -200);
		assertTrue(showsImage(screen, R.drawable.funda_txt));
		// Rightward swipes turn back: funda, hate wall, home, then fan wall.
		swipe(footer, 200);
		swipe(footer, 200);
		assertTrue(showsImage(screen, R.drawable.home_txt));
		swipe(footer, 200);
		assertTrue(showsImage(screen, R.drawable.fanwall_txt));
		// Turning played the spin sound from the swipe pool.
		assertTrue(played(main, "mSoundPoolSwipe", R.raw.gun_loader_spin));
		// Firing at the fan wall vibrates for 500 ms, plays the shot and starts FanWallActivity.
		click(main.findViewById(R.id.footer_btn));
		assertEquals(500, shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds());
		assertTrue(played(main, "mSoundPoolClick", R.raw.gun_fire));
		assertEquals(FanWallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The footer then hides and a button to bring it back shows.
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.footer_reborn).getVisibility());
		click(main.findViewById(R.id.footer_reborn));
		assertEquals(View.VISIBLE, footer.getVisibility());
		// From the fan wall one leftward swipe returns to home; firing there starts nothing.
		swipe(footer, -200);
		click(main.findViewById(R.id.footer_btn));
		assertTrue(showsImage(screen, R.drawable.home_txt));
		assertNull(shadowOf(main).getNextStartedActivity());
		// main is never destroyed here, so the handler's onDestroy is called directly.
		main.getFooterHandler().onDestroy();
	}

	@Test
	public void aViewShownItsLastTimeStaysHiddenOnATouch() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View hint = new View(a);
		TimedActivity timer = new TimedActivity(a);
		// Per the test's name, these arguments make this the view's last showing; a touch then
		// leaves it GONE.
		timer.startIdleTimer(hint, null, 5, "hint", 0);
		timer.onTouch();
		assertEquals(View.GONE, hint.getVisibility());
	}

	/**
	 * Home once its start-up is over (its tiles show the latest updates): a start-up still waiting
	 * for its downloads when a test ends would hold every later AsyncTask of the JVM.
	 */
	private static TVFMainActivity home() {
		// Returns only when all three tiles have rows.
		TVFMainActivity main = startApp();
		waitFor(() -> {
			for (int id : new int[] { com.obbevia.celapp.tvf.activity.R.id.tile1, com.obbevia.celapp.tvf.activity.R.id.tile2,
					com.obbevia.celapp.tvf.activity.R.id.tile3 }) {
				ListView tile = (ListView)main.findViewById(id);
				// No adapter yet, or an empty one, both mean start-up is still running.
				if (tile.getAdapter() == null || tile.getAdapter().getCount() == 0) {
					return false;
				}
			}
			return true;
		});
		return main;
	}

	/** Opens an item of the drawer menu of the screen from, as a user does: drawer, section, item. */
	private static <T extends Activity> T openFromMenu(Activity from, String section, String item, Class<T> cls) {
		menu(from, section, item);
		return follow(from, cls);
	}

	private static void menu(Activity from, String section, String item) {
		// The header opens the drawer; the section and the item are then tapped by their visible
		// text.
		click(from.findViewById(R.id.footer_reborn_header));
		View drawer = from.findViewById(R.id.l_footer);
		click(find(drawer, section));
		click(find(drawer, item));
	}

	/** The shown view whose text has text, or null. */
	private static View find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches case-insensitively by containment, so a short text can match a
		// longer label; the first match is returned.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	private static boolean showsImage(View v, int drawable) {
		// Drawables loaded from one resource share a ConstantState, so equal states mean the view
		// shows that resource; the view needs a background.
		return v.getBackground().getConstantState() == v.getContext().getDrawable(drawable).getConstantState();
	}

	private static boolean played(ActivityWithFooter a, String pool, int sound) throws Exception {
		// The sound pools are private fields of RevolverFooterHandler, read by name; a renamed
		// field throws NoSuchFieldException.
		Field f = RevolverFooterHandler.class.getDeclaredField(pool);
		f.setAccessible(true);
		return shadowOf((SoundPool)f.get(a.getFooterHandler())).wasResourcePlayed(sound);
	}

	private static String text(Activity a, int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	private static void fill(Activity a, String... values) {
		int[] ids = { R.id.contact_name, R.id.recommended_by, R.id.handicap, R.id.club, R.id.age, R.id.started_golf,
				R.id.video };
		// Needs at least seven values; a shorter list throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ids.length; i++) {
			((EditText)a.findViewById(ids[i])).setText(values[i]);
		}
	}

	private static void logIn(Activity a) {
		// Done when the connector has fetched the user's profile.
		FacebookConnector.getInst().login(a, null);
		waitFor(() -> FacebookConnector.getInst().getMe() != null);
	}

	private static void swipe(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		// Down at x 300 and up 100 ms later at 300 + dx on the same row, with no moves between; a
		// negative dx swipes left.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 20, 0));
	}

	/** The host's part: Android creates the surface, and the player reports it is prepared and the video's size. */
	private MediaPlayer play(VideoActivity v) {
		SurfaceView s = (SurfaceView)v.findViewById(R.id.surface);
		// A copy, so callbacks added or removed during surfaceCreated do not disturb the loop.
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf(s).getFakeSurfaceHolder().getCallbacks())) {
			c.surfaceCreated(s.getHolder());
		}
		MediaPlayer mp = players.get(players.size() - 1);
		// Prepared first, then the 320×240 size, in the order a player reports them.
		shadowOf(mp).invokePreparedListener();
		v.onVideoSizeChanged(mp, 320, 240);
		return mp;
	}

	/**
	 * Runs the app as one that chose another footer: its ObjectManager returns that handler, and
	 * each screen carries that footer where this app's screens carry the drawer.
	 */
	private void useFooter(String layout, Function<Activity, FooterHandler> handler) {
		// Saved so restore can put it back after the test.
		appObjects = R.app_specific.objectManager;
		R.app_specific.objectManager = new R.ObjectManager() {
			@Override
			public FooterHandler createFooterHandler(Activity act) {
				// The new footer takes the drawer's place: same parent, same index.
				View drawer = act.findViewById(com.obbevia.celapp.tvf.activity.R.id.footer);
				ViewGroup parent = (ViewGroup)drawer.getParent();
				int at = parent.indexOfChild(drawer);
				parent.removeView(drawer);
				// The layout is found by name in the app's package.
				int id = act.getResources().getIdentifier(layout, "layout", act.getPackageName());
				parent.addView(act.getLayoutInflater().inflate(id, parent, false), at);
				return handler.apply(act);
			}

			@Override
			public Class<?> getActivity(int which) {
				// Screens are still those of the saved manager.
				return appObjects.getActivity(which);
			}
		};
	}
}
