/*
 * Exercises the app's own content screens: sayings, quotes, albums and tracks, reforms, books,
 * images, the book store, temples, FAQ, funda, meditation and reading. Most open from home's menu
 * and are compared with the replacement server's rows; the rules behind them are checked
 * afterwards. The Before step makes every media player report a one-second file and records each
 * ShadowMediaPlayer the app creates in players, which playing and streamFile search to tell which
 * stream is playing. Timing comes from the helpers: settle waits behind the serial AsyncTask
 * queue, pause sleeps for downloads, and waitForTimed advances the main looper's clock. Tests that
 * add server rows remove them in finally.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obbevia.celapp.activity.FundaReplyActivity;
import com.obbevia.celapp.activity.FundaSessionActivity;
import com.obbevia.celapp.activity.OneVideoActivity;
import com.obbevia.celapp.activity.TextReadActivity;
import com.obbevia.celapp.activity.WebActivity;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Book;
import com.obbevia.celapp.utils.db.types.Chapter;
import com.obbevia.celapp.utils.db.types.Section;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.view.TextThumbnailGalleryView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import server.Json;

/**
 * The app's own content screens, each opened from the drawer menu of home, against the
 * replacement server; then the rules they rest on.
 */
public class OwnContentTest extends AppTestBase {
	/**
	 * Every player shadow created during the test, in creation order. The create listener fills
	 * it; playing and the failed-stream check read it.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/**
	 * The app's store, polled until a sync has stored the rows a screen needs before that screen
	 * is opened.
	 */
	private DBAccess dba;

	@Before
	public void hostPlaysMedia() {
		// The host's part: Robolectric plays any file for a second, and tells which players the app made.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		dba = DBAccess.getInst(RuntimeEnvironment.getApplication());
	}

	// ---- screens ----

	@Test
	public void sayingsShowTheStoredSayings() {
		TVFMainActivity home = startApp();
		// Sayings are stored as audio under the tag vachan; the screen opens only once both are
		// stored.
		waitFor(() -> dba.getAllAudio("vachan").size() == 2);
		Activity q = fromMenu(home, "sayings", com.obbevia.celapp.activity.QuotesActivity.class);
		assertEquals(2, ((AdapterView<?>) find(q, "gallery")).getCount());
		assertTrue(shown(q).contains("A saying, read aloud"));
	}

	@Test
	public void quotesOpenTheirEntry() {
		QuotesActivity q = fromMenu(startApp(), "quotes", QuotesActivity.class);
		// settle lets the quotes' request finish and show before the gallery is counted.
		settle();
		TextThumbnailGalleryView g = find(q, "gallery");
		assertEquals(3, g.getCount());
		assertTrue(shown(q).contains("Be the change you wish to see."));
		// performItemClick with position and id 1 picks the second quote, whose entry must open
		// with AUX_ID 2 and the quotes tag.
		g.performItemClick(null, 1, 1);
		TextAndPhotosActivity d = follow(q, TextAndPhotosActivity.class);
		assertEquals(2, d.getIntent().getIntExtra("AUX_ID", 0));
		assertEquals("quotes", d.getIntent().getStringExtra("tag"));
	}

	@Test
	public void musicQuotesOpenTheirAlbum() {
		startApp();
		// The music quote's album resolves only after the three albums are stored, so the screen
		// waits for them first.
		waitFor(() -> dba.getAllAudio("album").size() == 3);
		// No menu item opens these quotes with the tag "music"; it is the intent such an item would give.
		QuotesActivity q = launch(QuotesActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class).putExtra("tag", "music"));
		settle();
		((AdapterView<?>) find(q, "gallery")).performItemClick(null, 0, 0);
		AudioListActivity a = follow(q, AudioListActivity.class);
		assertEquals(10, a.getIntent().getIntExtra("AUX_ID", 0));
		assertEquals("The album", text(a, "album_name"));
		waitFor(() -> ((ImageView) find(a, "album_cover")).getDrawable() != null);
		// Opened again, the cover comes from the cache.
		AudioListActivity again = launch(AudioListActivity.class, a.getIntent());
		waitFor(() -> ((ImageView) find(again, "album_cover")).getDrawable() != null);
	}

	@Test
	public void albumStreamsATrackFromTheServer() throws Exception {
		TVFMainActivity home = startApp();
		waitFor(() -> dba.getAllAudio("album").size() == 3);
		TextAndPhotoGalleryActivity g = fromMenu(home, "music", TextAndPhotoGalleryActivity.class);
		// The gallery's request must finish before its first item is clicked.
		settle();
		((AdapterView<?>) find(g, "gallery")).performItemClick(null, 0, 0);
		AudioListActivity a = follow(g, AudioListActivity.class);
		settle();
		ListView l = a.getListView();
		// All three track rows must be laid out before their views are used.
		waitFor(() -> l.getChildCount() == 3);
		String s = shown(a);
		assertTrue(s, s.contains("The album") && s.contains("Track one") && s.contains("Track three") && s.contains("0:01"));

		View row = l.getChildAt(1);
		click(row.findViewById(R.id.play_pause_btn));
		TextView info = row.findViewById(R.id.buffering);
		// Playing first downloads into a stream file; the buffering label reports progress and
		// ends in "KB loaded" once data has arrived.
		waitFor(() -> info.getText().toString().endsWith("KB loaded"));
		File tone = new File(server.dir, "media/tone.wav");
		// playing requires the stream file to hold exactly the bytes of the server's tone.wav, so
		// the track must have been streamed whole.
		ShadowMediaPlayer p = playing(tone);
		assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
		// Clicking the title pauses the started player; the play button then starts it again.
		click(row.findViewById(R.id.title));
		assertEquals(ShadowMediaPlayer.State.PAUSED, p.getState());
		click(row.findViewById(R.id.play_pause_btn));
		assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
		// Another track stops this one and streams in its place.
		View other = l.getChildAt(2);
		click(other.findViewById(R.id.play_pause_btn));
		// Starting another row's track releases the first player, leaving it in END, and hides the
		// first row's stop button. A new player must then start on the same file for the other
		// row.
		assertEquals(ShadowMediaPlayer.State.END, p.getState());
		assertEquals(View.GONE, row.findViewById(R.id.stop_btn).getVisibility());
		waitFor(() -> playing(tone) != null);
		View stop = other.findViewById(R.id.stop_btn);
		assertEquals(View.VISIBLE, stop.getVisibility());
		click(stop);
		assertEquals(View.GONE, stop.getVisibility());
		// After stop, no started player remains on the file, since playing matches only players in
		// STARTED state.
		assertNull(playing(tone));
	}

	/** An album longer than the screen (listed last track first): its rows are reused while scrolling, and the audio of "Long 2" is not stored. */
	@Test
	public void longAlbumScrollsAndSwitchesTracks() {
		List<Map<String, Object>> tracks = new ArrayList<Map<String, Object>>();
		for (int i = 1; i <= 20; i++) {
			// Twenty tracks with ids -7201 to -7220 belong to album 7200. Track 2 points at audio
			// -7200, which is not stored. The others take audio 6 + i % 3, so i=1 gives 7, i=3
			// gives 6 and i=4 gives 7.
			tracks.add(Json.obj("id", -7200 - i, "title", "Long " + i, "audioid", i == 2 ? -7200 : 6 + i % 3, "textandimgid", 7200, "link", ""));
		}
		server.cms.rows("tracks").addAll(tracks);
		try {
			startApp();
			waitFor(() -> dba.getAllAudio("album").size() == 3);
			// The album is opened directly by its id through AUX_ID rather than from a gallery.
			AudioListActivity a = launch(AudioListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AudioListActivity.class).putExtra("AUX_ID", 7200));
			settle();
			ListView l = a.getListView();
			// More than zero but fewer than twenty children means only part of the album is laid
			// out, so scrolling must reuse rows.
			waitFor(() -> l.getChildCount() > 0 && l.getChildCount() < 20);
			File tone = new File(server.dir, "media/tone.wav");
			// With the last track listed first, the first visible row holds Long 20 when it is
			// started.
			View first = l.getChildAt(0);
			click(first.findViewById(R.id.play_pause_btn));
			waitFor(() -> playing(tone) != null);
			ShadowMediaPlayer p = playing(tone);
			// Selecting positions 1 to 19 in turn scrolls to the end, with a looper pass after
			// each so the list lays out and reuses its rows.
			for (int i = 1; i <= 19; i++) {
				l.setSelection(i);
				waitFor(() -> true);
			}
			// The playing track's row has been reused for another track.
			assertNotEquals("Long 20", ((TextView) first.findViewById(R.id.title)).getText().toString());
			assertTrue(l.getLastVisiblePosition() == 19 && shown(a).contains("Play/Pause\nLong 2\n"));
			// Starting the last row's track must end the player started from the first row, even
			// though that row's view now shows another track.
			click(l.getChildAt(l.getChildCount() - 1).findViewById(R.id.play_pause_btn));
			assertEquals(ShadowMediaPlayer.State.END, p.getState());
			waitFor(() -> playing(tone) != null);
		} finally {
			server.cms.rows("tracks").removeAll(tracks);
		}
	}

	@Test
	public void reformShowsItsTextAndOnlyItsPhotos() throws Exception {
		TextAndPhotoGalleryActivity g = fromMenu(startApp(), "reforms", TextAndPhotoGalleryActivity.class);
		settle();
		assertTrue(shown(g).contains("Clean water for every village."));
		((AdapterView<?>) find(g, "gallery")).performItemClick(null, 0, 0);
		TextAndPhotosActivity p = follow(g, TextAndPhotosActivity.class);
		assertEquals("Wells were dug in forty villages.", text(p, "desc"));
		settle();
		// The photos are the children of the grid's first child, a strip.
		ViewGroup strip = (ViewGroup) ((ViewGroup) find(p, "photos_grid")).getChildAt(0);
		waitFor(() -> strip.getChildCount() >= 2);
		// pause lets any further downloads arrive, so a count of exactly two means no photo beyond
		// the reform's own came in.
		pause();
		assertEquals(2, strip.getChildCount());
		// Opened again, the stored photos show once.
		TextAndPhotosActivity again = launch(TextAndPhotosActivity.class, p.getIntent());
		settle();
		pause();
		// Opening the same reform again must not add the stored photos on top of fresh ones; the
		// strip still holds two.
		assertEquals(2, ((ViewGroup) ((ViewGroup) find(again, "photos_grid")).getChildAt(0)).getChildCount());
	}

	/** The user leaves the screen and comes back before its photos arrive: its request waits behind a task held till then. */
	@Test
	public void photosArriveAfterAReturn() {
		// The latch holds a background task that blocks the serial AsyncTask queue. The screen's
		// photo request therefore cannot run until the test releases it.
		CountDownLatch back = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				try {
					back.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return null;
			}
		}.execute();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TextAndPhotosActivity.class)
			.putExtra("tag", "reforms").putExtra("AUX_ID", 20).putExtra("TEXT", "Wells");
		ActivityController<TextAndPhotosActivity> c = Robolectric.buildActivity(TextAndPhotosActivity.class, i).setup();
		// The whole leave-and-return cycle happens while the request is still queued; only then is
		// the latch released.
		c.pause().stop().restart().start().resume();
		back.countDown();
		ViewGroup strip = (ViewGroup) ((ViewGroup) find(c.get(), "photos_grid")).getChildAt(0);
		// Exactly two photos must show after the return, none lost and none doubled.
		waitFor(() -> strip.getChildCount() == 2);
	}

	@Test
	public void bookOpensChapterThenSection() {
		BookListActivity b = fromMenu(startApp(), "books", BookListActivity.class);
		settle();
		ListView t = b.getListView();
		assertEquals(1, t.getCount());
		// Row 0 is the book and row 1 its first chapter. Unfolding both gives five rows: the book,
		// two chapters and the first chapter's two sections.
		clickRow(t, 0);
		clickRow(t, 1);
		assertEquals(5, t.getCount());
		// Folded with the book, the chapter opens again with its sections.
		clickRow(t, 0);
		clickRow(t, 0);
		assertEquals(3, t.getCount());
		clickRow(t, 1);
		assertEquals(5, t.getCount());
		String s = shown(b);
		assertTrue(s, s.contains("Sayings") && s.contains("On patience") && s.contains("Waiting") && s.contains("Listening") && s.contains("On work"));
		// Row 2 is the first section; it opens its text on a screen whose buy button stays hidden.
		clickRow(t, 2);
		TextAndLinkActivity d = follow(b, TextAndLinkActivity.class);
		assertEquals("Waiting", text(d, "item_desc"));
		assertEquals("Patience is not waiting; it is how we wait.", text(d, "text_desc"));
		assertEquals(View.GONE, find(d, "buy_main").getVisibility());
	}

	/** An image without text shows at full size; opened again, icon and image come from the caches. */
	@Test
	public void imageWithoutTextShowsFullSizeAndAgainFromTheCaches() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TextAndLinkActivity.class).putExtra("short_text", "Red")
			.putExtra("icon", "https://cms-host.example/media/red.png").putExtra("main_img", "https://cms-host.example/media/green.png");
		// The app's download service, bound at its start, connects on the main looper.
		waitFor(() -> true);
		TextAndLinkActivity first = launch(TextAndLinkActivity.class, i);
		// The icon, decoded for 30dp, is a quarter of the 160px file; the image keeps its size.
		waitFor(() -> bitmap(first, "img") != null && bitmap(first, "item_pic").getWidth() == 40);
		assertEquals(160, bitmap(first, "img").getWidth());
		TextAndLinkActivity again = launch(TextAndLinkActivity.class, i);
		// Identity is compared, not equality, so the second screen must show the very bitmap
		// objects the first one decoded.
		waitFor(() -> bitmap(again, "img") == bitmap(first, "img") && bitmap(again, "item_pic") == bitmap(first, "item_pic"));
	}

	@Test
	public void bookStoreLinksToTheShop() {
		BookStoreGalleryActivity g = fromMenu(startApp(), "book_store", BookStoreGalleryActivity.class);
		settle();
		((AdapterView<?>) find(g, "gallery")).performItemClick(null, 0, 0);
		TextAndLinkActivity d = follow(g, TextAndLinkActivity.class);
		assertEquals("The first book.", text(d, "item_desc"));
		assertEquals("Stories from the road.", text(d, "text_desc"));
		click(find(d, "buy_main"));
		WebActivity w = follow(d, WebActivity.class);
		// The buy button opens the web screen on the book's shop link.
		assertEquals("https://cms-host.example/news/3.html", shadowOf((WebView) find(w, "web_engine")).getLastLoadedUrl());
	}

	@Test
	public void templesSearchThenOpenTheMap() {
		TempleListActivity t = fromMenu(startApp(), "temples", TempleListActivity.class);
		settle();
		ListView l = t.getListView();
		assertEquals(3, l.getCount());
		((EditText) find(t, "temple_search")).setText("Springfield");
		click(find(t, "search_btn"));
		// The search runs on the button click; two of the three temples match.
		assertEquals(2, l.getCount());
		waitFor(() -> l.getChildCount() == 2);
		assertTrue(shown(t).contains("River temple"));
		assertFalse(shown(t).contains("Market temple"));
		// Clicking the second row starts a view intent whose geo query is that temple's address.
		click(l.getChildAt(1));
		Intent map = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=22 River Street, Springfield", map.getDataString());
	}

	@Test
	public void faqShowsTheServersAnswers() {
		FaqActivity f = fromMenu(startApp(), "faq", FaqActivity.class);
		settle();
		assertTrue(text(f, "text_desc").contains("How do I post on the fan wall?"));
		// The FAQ screen's player panel must stay hidden.
		assertEquals(View.GONE, find(f, "player_main").getVisibility());
	}

	@Test
	public void fundaWithSponsorThenReply() {
		TVFMainActivity home = startApp();
		// The screen opens only after the single funda ad is stored.
		waitFor(() -> dba.getAdData("funda").size() == 1);
		FundaSessionActivity f = fromMenu(home, "funda", FundaSessionActivity.class);
		settle();
		WebView w = find(f, "funda");
		// The latest funda (highest id), its truth first.
		assertEquals("<p>Truth: which talk changed your mind?</p>", shadowOf(w).getLastLoadDataWithBaseURL().data);
		// The dare and truth buttons swap the web view's content between the funda's two texts.
		click(find(f, "dare_btn"));
		assertEquals("<p>Dare: invite three friends to the app.</p>", shadowOf(w).getLastLoadDataWithBaseURL().data);
		click(find(f, "truth_btn"));
		assertEquals("<p>Truth: which talk changed your mind?</p>", shadowOf(w).getLastLoadDataWithBaseURL().data);
		// The sponsor logo once downloaded, the banner on the ad timer.
		waitForTimed(() -> find(f, "main_sponsor").getVisibility() == View.VISIBLE && find(f, "ticker").getVisibility() == View.VISIBLE);
		// The banner carries the link it opens in its view tag.
		assertEquals("https://cms-host.example/news/2.html", find(f, "ticker").getTag());

		click(find(f, "funda_reply"));
		FundaReplyActivity r = follow(f, FundaReplyActivity.class);
		settle();
		assertTrue(text(r, "user_comment").startsWith("Truth: which talk changed your mind?"));
		ListView replies = r.getListView();
		waitFor(() -> replies.getChildCount() == 1);
		assertTrue(shown(r).contains("I pick truth."));
		// A logged-in user is needed before posting, so the test logs in and waits until getMe
		// returns a profile.
		FacebookConnector.getInst().login(r, null);
		waitFor(() -> FacebookConnector.getInst().getMe() != null);
		try {
			EditText in = find(r, "fanwall_text");
			in.setText("I sang it!");
			in.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// The server's fan_wall_reply table must gain a row with the typed comment and the
			// main post and source values this reply belongs to.
			waitFor(() -> server.cms.rows("fan_wall_reply").stream().anyMatch(x -> "I sang it!".equals(x.get("comment"))
				&& "FS".equals(x.get("main_post_src")) && "3".equals(x.get("main_post_ext_id")) && "FB".equals(x.get("source"))));
		} finally {
			FacebookConnector.getInst().logout();
			// Logging out leaves no active session, which home's next start does not survive (reported); the JVM's
			// later tests get the fresh session the app starts with.
			com.facebook.Session.setActiveSession(new com.facebook.Session.Builder(r).build());
		}
	}

	@Test
	public void fundaSponsorBannerStopsWithItsScreen() {
		startApp();
		waitFor(() -> dba.getAdData("funda").size() == 1);
		ActivityController<FundaSessionActivity> c = Robolectric.buildActivity(FundaSessionActivity.class,
			new Intent(RuntimeEnvironment.getApplication(), FundaSessionActivity.class)).setup();
		View banner = find(c.get(), "ticker");
		// The banner must be showing before the screen is closed.
		waitForTimed(() -> banner.getVisibility() == View.VISIBLE);
		c.get().finish();
		c.pause().stop().destroy();
		Drawable shown = banner.getBackground();
		// Twelve seconds of main-looper time pass after destroy. The banner's background must be
		// the same drawable, so its timer no longer runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertSame(shown, banner.getBackground());
	}

	@Test
	public void meditationPlaysItsVideo() {
		OneVideoActivity o = fromMenu(startApp(), "meditation", OneVideoActivity.class);
		assertEquals("Guru Dhyaan", text(o, "moreCategory"));
		VideoView v = find(o, "dhyaanVideo");
		assertEquals("/sdcard/dhyaan.mp4", shadowOf(v).getVideoPath());
		// The video must already be started on opening.
		assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
	}

	@Test
	public void readingStreamsTheServersAudio() throws Exception {
		TextReadActivity t = fromMenu(startApp(), "reading", TextReadActivity.class);
		assertEquals("Guru Paath", text(t, "moreCategory"));
		assertEquals(169, ((SeekBar) find(t, "progressBar")).getMax());
		File mp3 = new File(server.dir, "media/1.mp3");
		// Opening the screen starts streaming the server's 1.mp3; playing waits until a started
		// player's stream file holds its bytes.
		waitFor(() -> playing(mp3) != null);
		ShadowMediaPlayer p = playing(mp3);
		assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
		click(find(t, "playOrPause"));
		assertEquals(ShadowMediaPlayer.State.PAUSED, p.getState());
		click(find(t, "playOrPause"));
		assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
	}

	@Test
	public void closingTheReadingScreenEndsItsStream() {
		startApp();
		ActivityController<TextReadActivity> c = Robolectric.buildActivity(TextReadActivity.class,
			new Intent(RuntimeEnvironment.getApplication(), TextReadActivity.class)).setup();
		File mp3 = new File(server.dir, "media/1.mp3");
		waitFor(() -> playing(mp3) != null);
		ShadowMediaPlayer p = playing(mp3);
		c.get().finish();
		// Destroying the screen must release its player, leaving it in END.
		c.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, p.getState());
	}

	// ---- rules ----

	/** Book, Chapter and Section rows go through the reflective DBAccess.addEntry/readAllEntry by column name. */
	@Test
	public void bookPartsRoundTripThroughTheirTables() throws Exception {
		Book b = new Book();
		b.setId("7001");
		b.setTitle("Local book");
		b.setTag("jobf-local");
		Chapter c = new Chapter();
		c.setId("7002");
		c.setTag("jobf-local");
		c.setBookid("7001");
		Section s = new Section();
		s.setId("7003");
		s.setTitle("Local section");
		s.setImg("https://cms-host.example/media/red.png");
		s.setTag("jobf-local");
		s.setDescription("Read me.");
		s.setChapterid("7002");
		// The rows are added parent first, book, then chapter, then section, each linked to its
		// parent by an id given as a string.
		assertTrue(dba.addEntry("books", null, b));
		assertTrue(dba.addEntry("chapters", null, c));
		assertTrue(dba.addEntry("sections", null, s));
		// A book has no getBookid, so it is no chapter: nothing is stored.
		Book wrong = new Book();
		wrong.setId("7004");
		assertFalse(dba.addEntry("chapters", null, wrong));
		assertEquals(0, dba.readAllEntry("chapters", null, Chapter.class, "id=?", new String[] {"7004"}, null, null, null).size());

		// Read back, the ids come out as numbers, such as 7001, and columns never set come back as
		// null.
		List<Chapter> cs = dba.readAllEntry("chapters", null, Chapter.class, "tag=?", new String[] {"jobf-local"}, null, null, null);
		assertEquals(1, cs.size());
		assertEquals(7001, cs.get(0).getBookid());
		assertNull(cs.get(0).getTitle());
		assertNull(cs.get(0).getImg());
		List<Section> ss = dba.readAllEntry("sections", null, Section.class, "tag=?", new String[] {"jobf-local"}, null, null, null);
		assertEquals(7002, ss.get(0).getChapterid());
		assertEquals("Read me.", ss.get(0).getDescription());
		assertEquals("https://cms-host.example/media/red.png", ss.get(0).getImg());

		// The tree of a tag the server does not know shows the stored rows; the untitled chapter takes its book's title.
		BookListActivity l = launch(BookListActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookListActivity.class).putExtra("tag", "jobf-local"));
		settle();
		clickRow(l.getListView(), 0);
		clickRow(l.getListView(), 1);
		String shown = shown(l);
		assertTrue(shown, shown.contains("Local book\nLocal book\nLocal section"));
	}

	/** A tag the server does not know: the wait dialog shows while nothing is stored, then the screens are empty. */
	@Test
	public void unknownTagsShowNothingAndStopWaiting() {
		startApp();
		QuotesActivity q = launch(QuotesActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class).putExtra("tag", "jobf-none"));
		settle();
		// After settle the wait dialog must already be closed, although nothing was stored for the
		// tag.
		assertFalse(waitDialog(q).isShowing());
		assertEquals(0, ((AdapterView<?>) find(q, "gallery")).getCount());

		BookListActivity b = launch(BookListActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookListActivity.class).putExtra("tag", "jobf-none"));
		settle();
		assertFalse(waitDialog(b).isShowing());
		assertEquals(0, b.getListView().getCount());
	}

	/** A track whose file the server does not have: the row tells the error and nothing plays. */
	@Test
	public void failedStreamShowsTheError() {
		// Negative ids keep the stored maximum, from which the app asks for newer audio, as it was.
		Map<String, Object> audio = Json.obj("id", -7101, "url", "https://cms-host.example/media/jobf-missing.mp3", "title", "Lost",
			"description", "Lost track", "duration", "0:09", "like_cnt", 0, "size", 40, "tag", "jobf-missing");
		// The track links to audio -7101 and belongs to album 7100, which the screen is opened
		// with below.
		Map<String, Object> track = Json.obj("id", -7101, "title", "Lost track", "audioid", -7101, "textandimgid", 7100, "link", "");
		server.cms.rows("audio").add(audio);
		server.cms.rows("tracks").add(track);
		try {
			startApp();
			// The audio must be stored under its tag before the album screen opens.
			waitFor(() -> dba.getAllAudio("jobf-missing").size() == 1);
			AudioListActivity a = launch(AudioListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AudioListActivity.class).putExtra("AUX_ID", 7100));
			settle();
			ListView l = a.getListView();
			waitFor(() -> l.getChildCount() == 1);
			View row = l.getChildAt(0);
			click(row.findViewById(R.id.play_pause_btn));
			TextView info = row.findViewById(R.id.buffering);
			// The buffering label reports the failure in place of the loaded size.
			waitFor(() -> info.getText().toString().startsWith("Error"));
			// No player may have any stream file as its data source, so nothing was handed to a
			// player.
			assertTrue(players.stream().allMatch(p -> streamFile(p) == null));
		} finally {
			server.cms.rows("audio").remove(audio);
			server.cms.rows("tracks").remove(track);
		}
	}

	// ---- helpers ----

	/** Waits until the app's requests so far are answered (AsyncTasks run one after the other) and shown. */
	static void settle() {
		boolean[] done = {false};
		// This empty task joins the back of the serial AsyncTask queue. Its onPostExecute sets the
		// flag only after every task queued before it has finished and posted its result.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	/** Lets the app's downloads in flight arrive. */
	static void pause() throws InterruptedException {
		// A real one-second sleep gives background downloads wall-clock time; the empty waitFor
		// then lets their posted results show.
		Thread.sleep(1000);
		waitFor(() -> true);
	}

	/** waitFor with the clock running, for the app's timers. */
	static void waitForTimed(java.util.function.BooleanSupplier cond) {
		waitFor(() -> {
			// Each poll advances the main looper's clock by 200 ms, running the delayed messages
			// due in that span, so the app's timers fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return cond.getAsBoolean();
		});
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V find(Activity a, String name) {
		// The id is looked up by name at run time; an unknown name gives id 0. The unchecked cast
		// fails only where the caller uses the view as the wrong type.
		return (V) a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	/** The bitmap an image view shows, or null. */
	static Bitmap bitmap(Activity a, String name) {
		Drawable d = ((ImageView) find(a, name)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	static String text(Activity a, String name) {
		return ((TextView) find(a, name)).getText().toString();
	}

	static String shown(Activity a) {
		StringBuilder b = new StringBuilder();
		texts(a.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		// Only TextViews that are shown, meaning visible and with every ancestor visible,
		// contribute, each followed by a newline in depth-first order. Tests can therefore check
		// neighbouring lines such as "Local book\nLocal section".
		if (v instanceof TextView && v.isShown()) {
			b.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), b);
		}
	}

	/** The dialog the activity showed (it must have shown one). */
	static Dialog waitDialog(Activity a) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A dialog's context may wrap the activity in several ContextWrappers, such as a theme
			// wrapper. The loop unwraps base contexts until it reaches the activity or something
			// that is not a wrapper.
			for (android.content.Context c = d.getContext(); c instanceof android.content.ContextWrapper; c = ((android.content.ContextWrapper) c).getBaseContext()) {
				if (c == a) {
					return d;
				}
			}
		}
		throw new AssertionError("no dialog shown");
	}

	static void clickRow(ListView l, int pos) {
		// The row's view is built fresh from the adapter, with the position doubling as id.
		// performItemClick returns true only when a click listener was called.
		assertTrue(l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos));
		waitFor(() -> true);
	}

	/** The app's player that plays a stream file holding the bytes of the server's file f, or null. */
	private ShadowMediaPlayer playing(File f) {
		try {
			byte[] want = Files.readAllBytes(f.toPath());
			for (ShadowMediaPlayer p : players) {
				File s = streamFile(p);
				// The first started player that has a stream file is taken. Its file must then
				// hold exactly the server file's bytes, otherwise the assertion fails rather than
				// trying the next player.
				if (s != null && p.getState() == ShadowMediaPlayer.State.STARTED) {
					assertArrayEquals(want.length + "", want, Files.readAllBytes(s.toPath()));
					return p;
				}
			}
			return null;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The StreamingMediaPlayer file a player was given, if any. */
	private static File streamFile(ShadowMediaPlayer p) {
		// Stream files are found by name in the app's cache directory. listFiles returns null when
		// the directory cannot be listed, which is treated as no files.
		File[] files = RuntimeEnvironment.getApplication().getCacheDir().listFiles((d, n) -> n.startsWith("stream") && n.endsWith(".dat"));
		for (File s : files == null ? new File[0] : files) {
			// A player matches a file when its data source equals the DataSource Robolectric
			// builds from that file's path.
			if (DataSource.toDataSource(s.getPath()).equals(p.getDataSource())) {
				return s;
			}
		}
		return null;
	}
}
