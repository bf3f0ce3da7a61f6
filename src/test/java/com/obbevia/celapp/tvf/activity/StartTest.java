/*
 * Starts the app against the test server and checks the first-start sync, the home tiles, the
 * background music and the start-up failures. Most tests go through startedApp, which waits until
 * tiles 1 to 3 have adapters with at least one item. batches and maxId read the server's request
 * log and CMS rows, so the app's stored ids and requests can be compared with them. Some tests
 * change shared static configuration or server state before starting the app: tile specs, the
 * object manager, the media info provider, server rows, the minimum version or the proxy port.
 * Those that touch server rows, the minimum version or the proxy port restore them in finally
 * blocks.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obbevia.celapp.activity.AnnouncementActivity;
import com.obbevia.celapp.activity.CelAppMainActivity;
import com.obbevia.celapp.activity.WebActivity;
import com.obbevia.celapp.utils.BGMusic;
import com.obbevia.celapp.utils.R.app_specific.LatestUpdateConfig.TileSpec;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.footer.FooterHandler;
import com.obbevia.lib.service.download.UrlCache;
import com.obbevia.lib.view.flip.FlipTileView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import server.Json;
import server.Server;

public class StartTest extends AppTestBase {
	@Test
	public void firstStartSyncsFromTheServer() {
		TVFMainActivity main = startApp();
		DBAccess dba = DBAccess.getInst(main);
		// The sync runs off the main thread, so waitFor polls until news rows are stored; videos
		// are expected to have arrived by that time.
		waitFor(() -> dba.getMaxId("news") > 0);
		assertTrue(dba.getMaxId("videos") > 0);
		// Tiles are filled only after the rows land, so they need a wait of their own.
		waitFor(() -> tilesFilled(main));
		for (String table : new String[] { "resources", "timeline", "imgs", "audio", "news", "announcements", "ads" }) {
			assertTrue(table, dba.getMaxId(table) > 0);
		}
		// The sync also delivers read-only tokens for the social feeds, which are written into
		// static config fields.
		assertEquals(server.graph.readOnlyToken(), com.obbevia.celapp.utils.R.app_specific.FB_MY_RO_ACCESS_TOKEN);
		assertEquals(((Map<?, ?>) server.twitter.readOnlyKeys()).get("user_token"),
				com.obbevia.celapp.utils.R.app_specific.TWITTER_MY_RO_USER_TOKEN);
		// tile4 shows the title of today's announcement from the server's rows.
		assertEquals("Live chat tonight", ((TextView) main.findViewById(R.id.tile4)).getText().toString());
	}

	@Test
	public void aTileListBelowTheHeaderSnapsARowToItsOwnCentre() {
		ListView tile = startedApp().findViewById(R.id.tile2);
		waitFor(() -> tile.getChildCount() > 0);
		List<Integer> toCentre = new ArrayList<Integer>();
		for (int i = 0; i < tile.getChildCount(); i++) {
			View row = tile.getChildAt(i);
			// For each row, this is the scroll distance that would centre it in the list. For
			// example, with a list 600 high and a row 200 high at top 500, the distance is 500 -
			// (600 - 200) / 2 = 300.
			toCentre.add(row.getTop() - (tile.getHeight() - row.getHeight()) / 2);
		}
		// Reporting the idle scroll state triggers the snap, and idling the looper lets the posted
		// smooth scroll run.
		shadowOf(tile).getOnScrollListener().onScrollStateChanged(tile, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		// Any visible row may be the one chosen; the test only requires that the distance centres
		// one of them.
		assertTrue(toCentre.contains(shadowOf(tile).getLastSmoothScrollByDistance()));
	}

	@Test
	public void theNewsTileShowsTheNewestNewsFirst() {
		List<Map<String, Object>> news = server.cms.rows("news");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		// Ids 4 to 6, created now, give three rows newer than the server's own, and the expected
		// order lists them highest id first.
		for (int id = 4; id <= 6; id++) {
			added.add(Json.obj("id", id, "title", "News " + id, "description", "", "img", "https://cms-host.example/media/green.png",
					"link", "https://cms-host.example/news/1.html", "like_cnt", 0, "created_time", Server.cmsDate(new Date()), "tag", "default"));
		}
		news.addAll(added);
		try {
			TVFMainActivity main = startedApp();
			ListView tile = main.findViewById(R.id.tile2);
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < tile.getAdapter().getCount(); i++) {
				// getView with no convertView builds a row for every adapter position, not only
				// the rows on screen.
				titles.add(((TextView) tile.getAdapter().getView(i, null, tile).findViewById(R.id.news_title)).getText().toString());
			}
			assertEquals(Arrays.asList("News 6", "News 5", "News 4", "Book out now", "Charity evening"), titles);
		} finally {
			// The added rows are removed even if the test fails, so later tests see only the
			// server's own news.
			news.removeAll(added);
		}
	}

	/** A video tile counting down from past the stored videos shows those there are. */
	@Test
	public void aVideoTileCountingDownFromPastTheEndShowsTheStoredVideos() {
		TileSpec videos = com.obbevia.celapp.utils.R.app_specific.latestUpdateConfig.tileSpecList.get(0);
		videos.increasingOrder = false;
		// A start index equal to the row count points one past the last video, and the tile counts
		// down from there.
		videos.startIdx = server.cms.rows("videos").size();
		ListView tile = startedApp().findViewById(R.id.tile1);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tile.getAdapter().getCount(); i++) {
			titles.add(((TextView) tile.getAdapter().getView(i, null, tile).findViewById(R.id.video_title)).getText().toString());
		}
		// Oldest first; tests that post videos add newer ones after these.
		assertEquals(Arrays.asList("Opening talk", "Interview", "Morning meditation"), titles.subList(0, 3));
	}

	/**
	 * An app whose home has a flip tile of videos in place of tile1, counting down from past the stored
	 * videos: it gets its videos, and the other tiles fill as well.
	 */
	@Test
	public void aFlipTileCountingDownFromPastTheEndGetsTheStoredVideos() {
		com.obbevia.celapp.utils.R.ObjectManager app = com.obbevia.celapp.utils.R.app_specific.objectManager;
		// createFooterHandler runs while home is created, so swapping the tile1 list for a
		// FlipTileView at that point gives home a flip tile without any layout change.
		com.obbevia.celapp.utils.R.app_specific.objectManager = new com.obbevia.celapp.utils.R.ObjectManager() {
			@Override
			public FooterHandler createFooterHandler(Activity act) {
				View list = act.findViewById(R.id.tile1);
				if (list != null) {
					// The attributes name the ids of the flip tile's first and second child, and
					// the loop below adds two video views with those ids.
					FlipTileView flip = new FlipTileView(act, Robolectric.buildAttributeSet().addAttribute(R.attr.tile_1_id, "@id/title_msg")
							.addAttribute(R.attr.tile_2_id, "@id/alert_msg").build());
					for (int id : new int[] { R.id.title_msg, R.id.alert_msg }) {
						flip.addView(new com.obbevia.celapp.view.VideoView(act));
						flip.getChildAt(flip.getChildCount() - 1).setId(id);
					}
					ViewGroup tiles = (ViewGroup) list.getParent();
					int at = tiles.indexOfChild(list);
					tiles.removeView(list);
					// Reusing the list's index and layout params puts the flip tile where the list
					// stood; it then takes tile1's id so home finds it.
					tiles.addView(flip, at, list.getLayoutParams());
					flip.setId(R.id.tile1);
				}
				// Delegates to the saved manager, as getActivity does, so the tile swap is the
				// only change.
				return app.createFooterHandler(act);
			}

			@Override
			public Class<?> getActivity(int which) {
				return app.getActivity(which);
			}
		};
		TileSpec videos = com.obbevia.celapp.utils.R.app_specific.latestUpdateConfig.tileSpecList.get(0);
		videos.flipper = true;
		videos.increasingOrder = false;
		videos.startIdx = server.cms.rows("videos").size();
		TVFMainActivity main = startApp();
		FlipTileView flip = main.findViewById(R.id.tile1);
		// The flip tile is done once it has a data source; tiles 2 and 3 must get adapters as
		// well. startApp is used here instead of startedApp, because tilesFilled would cast tile1
		// to a ListView.
		waitFor(() -> flip.getDataSource() != null && ((ListView) main.findViewById(R.id.tile2)).getAdapter() != null
				&& ((ListView) main.findViewById(R.id.tile3)).getAdapter() != null);
		// Stopping the timer keeps the flip animation from running on after the test.
		flip.stopAnimationTimer();
	}

	/** An app whose home has no tile specs shows the single gallery, which scrolls until home goes. */
	@Test
	public void withoutTileSpecsTheSingleGalleryScrollsUntilHomeGoes() throws Exception {
		// With a null spec list, home falls back to the single latest_updates gallery.
		com.obbevia.celapp.utils.R.app_specific.latestUpdateConfig.tileSpecList = null;
		TVFSplashScreenActivity splash = launch(TVFSplashScreenActivity.class, null);
		// Completing the splash video is what starts home; the intent it starts is used to build
		// home.
		shadowOf((VideoView) splash.findViewById(R.id.splash_video)).getOnCompletionListener().onCompletion(null);
		ActivityController<TVFMainActivity> home = Robolectric.buildActivity(TVFMainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup();
		View gallery = home.get().findViewById(R.id.latest_updates);
		waitFor(() -> gallery.getVisibility() == View.VISIBLE && ((AdapterView<?>) gallery).getCount() > 0);
		// handler is private, so it is read by reflection to see whether auto-scroll messages are
		// queued.
		Field f = CelAppMainActivity.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler scroll = (Handler) f.get(home.get());
		assertTrue(scroll.hasMessagesOrCallbacks());
		// Once home is destroyed, no scroll messages or callbacks may remain queued.
		home.pause().stop().destroy();
		assertFalse(scroll.hasMessagesOrCallbacks());
	}

	@Test
	public void backgroundMusicLoopsTheFirstBgAudioTrack() throws Exception {
		// The host's part: Robolectric plays no sound, so it takes every file the app plays as a 1 s clip.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		TVFMainActivity main = startedApp();
		Field mp = BGMusic.class.getDeclaredField("mp");
		mp.setAccessible(true);
		// The music instance and its player appear asynchronously, so the test waits until both
		// exist.
		waitFor(() -> BGMusic.getInst() != null && mp(mp) != null);
		MediaPlayer player = mp(mp);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());
		// The first audio row tagged bg_audio is the expected track, and the player must play its
		// cached copy rather than the remote URL.
		String track = (String) server.cms.rows("audio").stream().filter(a -> "bg_audio".equals(a.get("tag"))).findFirst().get().get("url");
		assertEquals(DataSource.toDataSource(UrlCache.getInst(main).findInCache(track)), shadowOf(player).getDataSource());
	}

	@Test
	public void musicReleasedBeforeItsPlayerIsPreparedStaysSilent() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every player the app creates is recorded in order, so the second one can be checked
		// later.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
		TVFMainActivity main = startedApp();
		waitFor(() -> players.size() == 1 && players.get(0).isPlaying());
		// Home closes; a new music's track is cached, so its player is made at once, and it is released before it is prepared.
		BGMusic.getInst().release();
		String track = (String) server.cms.rows("audio").stream().filter(a -> "bg_audio".equals(a.get("tag"))).findFirst().get().get("url");
		BGMusic.init(main, track).release();
		// Waits until the second player leaves PREPARING; it must then be in END, showing that the
		// release was kept and nothing played.
		waitFor(() -> players.size() == 2 && shadowOf(players.get(1)).getState() != ShadowMediaPlayer.State.PREPARING);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	private static MediaPlayer mp(Field mp) {
		try {
			// mp is the current BGMusic instance's private player. The checked exception is
			// wrapped so this helper can be called inside lambdas.
			return (MediaPlayer) mp.get(BGMusic.getInst());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void aSecondStartAsksOnlyForNewerRows() throws Exception {
		DBAccess dba = DBAccess.getInst(startedApp());
		// Waiting until the stored maximum ids match the server's ensures the first sync has
		// finished before the second start.
		waitFor(() -> dba.getMaxId("imgs") == maxId("imgs") && dba.getMaxId("resources") == maxId("resources"));
		startedApp();
		List<Server.Request> batches = batches();
		// The last batch belongs to the second start; its modes parameter is JSON holding a params
		// array of mode and min_id pairs.
		JSONArray params = new JSONObject(batches.get(batches.size() - 1).params.get("modes")).getJSONArray("params");
		Map<String, Integer> minIds = new HashMap<String, Integer>();
		for (int i = 0; i < params.length(); i++) {
			// optInt yields 0 for a mode that sends no min_id.
			minIds.put(params.getJSONObject(i).getString("mode"), params.getJSONObject(i).optInt("min_id"));
		}
		// The min_id sent equals the maximum id already stored, so only newer rows are requested.
		assertEquals(maxId("imgs"), (int) minIds.get("get_imgs"));
		assertEquals(maxId("resources"), (int) minIds.get("get_resource"));
	}

	@Test
	public void aNewerMinVersionAsksForTheCriticalUpdate() throws Exception {
		// A minimum version code of 2 must bring up the update prompt, which relies on the app's
		// own version code being lower.
		server.setMinVersionCode(2);
		try {
			TVFMainActivity main = startApp();
			// Home's own loading dialog may show first: the wait is for the update prompt.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.title_msg) != null);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("Critical update!", ((TextView) d.findViewById(R.id.title_msg)).getText().toString());
			click(d.findViewById(R.id.dismiss_btn));
			// Dismissing the prompt opens the store page for this package and finishes home.
			assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
			assertTrue(main.isFinishing());
		} finally {
			server.setMinVersionCode(0);
		}
	}

	@Test
	public void aFailedSyncShowsWhatIsCached() throws Exception {
		startedApp();
		// The number of batches after one sync; the offline start below must add none.
		int batches = batches().size();
		String port = System.getProperty("https.proxyPort");
		// Port 0 binds a free port, and that port is closed when the try block ends, so nothing
		// listens on it.
		try (ServerSocket closed = new ServerSocket(0)) {
			// The server is out of reach for this start: the proxy port leads nowhere.
			System.setProperty("https.proxyPort", "" + closed.getLocalPort());
		}
		try {
			TVFMainActivity main = startApp();
			waitFor(() -> tilesFilled(main));
			assertEquals("Live chat tonight", ((TextView) main.findViewById(R.id.tile4)).getText().toString());
			// No new batch reached the server, so the tiles were filled from the cache.
			assertEquals(batches, batches().size());
		} finally {
			System.setProperty("https.proxyPort", port);
		}
	}

	@Test
	public void todaysAnnouncementOpensItsPage() {
		TVFMainActivity main = startedApp();
		click(main.findViewById(R.id.tile4));
		AnnouncementActivity page = follow(main, AnnouncementActivity.class);
		ImageView picture = page.findViewById(R.id.announce_img);
		waitFor(() -> picture.getDrawable() != null);
		View link = page.findViewById(R.id.l_btn);
		assertEquals(View.VISIBLE, link.getVisibility());
		click(link);
		Intent web = shadowOf(page).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The link button passes the announcement's link to WebActivity as the url extra.
		assertEquals("https://cms-host.example/news/2.html", web.getStringExtra("url"));
	}

	@Test
	public void anAnnouncementNoLongerCachedOpensAnEmptyPage() {
		AnnouncementActivity page = launch(AnnouncementActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AnnouncementActivity.class).putExtra("id", 999));
		// The page stays open rather than finishing, and it shows no image.
		assertFalse(page.isFinishing());
		assertNull(((ImageView) page.findViewById(R.id.announce_img)).getDrawable());
	}

	/** Home once its first-start sync is done: the latest-update tiles are filled. */
	private static TVFMainActivity startedApp() {
		TVFMainActivity main = startApp();
		waitFor(() -> tilesFilled(main));
		return main;
	}

	/** The start-up batches the server got, oldest first. */
	private static List<Server.Request> batches() {
		// Only requests that carry a modes parameter count as start-up batches, and the log's
		// order is kept.
		return server.log.stream().filter(r -> r.params.containsKey("modes")).collect(Collectors.toList());
	}

	private static int maxId(String table) {
		// getAsInt throws if the table has no rows.
		return server.cms.rows(table).stream().mapToInt(r -> Server.num(r.get("id"))).max().getAsInt();
	}

	private static boolean tilesFilled(Activity main) {
		for (int id : new int[] { R.id.tile1, R.id.tile2, R.id.tile3 }) {
			ListView tile = main.findViewById(id);
			// A tile counts as filled only when it has an adapter with at least one item, and all
			// three tiles must be ListViews for the cast to succeed.
			if (tile.getAdapter() == null || tile.getAdapter().getCount() == 0) {
				return false;
			}
		}
		return true;
	}
}
