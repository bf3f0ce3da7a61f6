/*
 * Exercises library classes that no screen reaches, each on its own. It covers ranged and saved
 * downloads fetched from the stub server's media folder, a JSON processing chain, and fan wall
 * replies cached in DBAccess. It also covers three adapters and a view holder, a ternary prefix
 * search, two custom views, and a sync table with its strategy over an in-memory SQLite database.
 * The DBAccess tests clear their table first, so that rows left by other tests cannot change the
 * counts.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbevia.celapp.adapter.MusicAndVideoAdapter;
import com.obbevia.celapp.adapter.TextAudioGalleryAdapter;
import com.obbevia.celapp.adapter.dynamic.AdapterItem;
import com.obbevia.celapp.adapter.dynamic.ViewHolder;
import com.obbevia.celapp.utils.DownloadRange;
import com.obbevia.celapp.utils.cms.PageFanWallReplyIterator;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Audio;
import com.obbevia.celapp.utils.db.types.FanWallReplyEntry;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.celapp.utils.process.DownloadAndSaveProcess;
import com.obbevia.celapp.utils.process.JSONArrayResult;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.service.download.Downloader;
import com.obbevia.lib.sync.SyncChange;
import com.obbevia.lib.sync.SyncObj;
import com.obbevia.lib.sync.SyncPendingAction;
import com.obbevia.lib.sync.SyncStrategy;
import com.obbevia.lib.sync.SyncTable;
import com.obbevia.lib.sync.impl.DefaultSyncModelImpl;
import com.obbevia.lib.sync.impl.DefaultSyncStrategyImpl;
import com.obbevia.lib.sync.impl.DefaultSyncTableImpl;
import com.obbevia.lib.utils.SimpleTernarySearch;
import com.obbevia.lib.view.ExpandCollapseSignView;
import com.obbevia.lib.view.flip.FlipTileView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Library parts that no screen uses, each through its own code against the replacement server.
 */
public class LibraryPartsTest extends AppTestBase {
	/**
	 * Media URLs resolve to files in the server's media folder, which media() reads directly for
	 * comparison.
	 */
	private static final String MEDIA = "https://cms-host.example/media/";

	/**
	 * Reads the file as the server holds it, giving the expected bytes for each download.
	 */
	private static byte[] media(String name) throws Exception {
		return Files.readAllBytes(new File(server.dir, "media/" + name).toPath());
	}

	/**
	 * Drains a DownloadRange until read() returns null, checks that no chunk exceeds bufSz, and
	 * closes it before returning the chunks joined in order.
	 */
	private static byte[] readAll(DownloadRange d, int bufSz) throws Exception {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] b = d.read(); b != null; b = d.read()) {
			assertTrue(b.length <= bufSz);
			all.write(b);
		}
		d.close();
		return all.toByteArray();
	}

	@Test
	public void downloadRangeReadsInChunksAndResumesFromAnOffset() throws Exception {
		byte[] file = media("1.mp3");
		// Read from offset 0 in chunks of at most 100 bytes, the whole file comes back unchanged.
		DownloadRange whole = new DownloadRange(MEDIA + "1.mp3", 3, 100);
		assertTrue(whole.init(0));
		assertArrayEquals(file, readAll(whole, 100));
		DownloadRange rest = new DownloadRange(MEDIA + "1.mp3", 3, 1000);
		// Started at offset 4000, only the bytes from 4000 on come back, so a download can resume
		// where it stopped.
		assertTrue(rest.init(4000));
		assertArrayEquals(Arrays.copyOfRange(file, 4000, file.length), readAll(rest, 1000));
		// init reports false for a file the server lacks, rather than throwing.
		assertFalse(new DownloadRange(MEDIA + "missing.mp3", 2, 100).init(0));
	}

	@Test
	public void downloadAndSaveProcessSavesTheFileAndRethrowsTheLastFailure() throws Exception {
		File out = File.createTempFile("tone", ".wav");
		// process returns the path it wrote to, and the file then holds the served bytes.
		assertEquals(out.getPath(), new DownloadAndSaveProcess(null, out.getPath(), true).process(MEDIA + "tone.wav", null));
		assertArrayEquals(media("tone.wav"), Files.readAllBytes(out.toPath()));
		DownloadAndSaveProcess missing = new DownloadAndSaveProcess(null, out.getPath(), true);
		missing.setRetry(2);
		// With setRetry(2), the missing file still fails, and a FileNotFoundException reaches the
		// caller.
		assertThrows(FileNotFoundException.class, () -> missing.process(MEDIA + "missing.wav", null));
		File feed = File.createTempFile("feed", ".xml");
		// With false as the last constructor argument, the saved feed reads back as two lines, the
		// first being the XML declaration.
		new DownloadAndSaveProcess(null, feed.getPath(), false).process("https://cms-host.example/feed.xml", null);
		List<String> lines = Files.readAllLines(feed.toPath());
		assertEquals(2, lines.size());
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", lines.get(0));
	}

	@Test
	public void jsonArrayResultHandsTheParsedArrayOn() throws Exception {
		// A nested step that returns the length of the array it is handed.
		NestedProcessResult<JSONArray, Integer> count = new NestedProcessResult<JSONArray, Integer>(null) {
			@Override
			protected Integer workload(JSONArray a, Object state) {
				return a.length();
			}
		};
		// "[1,\"two\",{}]" holds three elements of mixed types, so the chain yields 3.
		assertEquals(3, new JSONArrayResult(count).process("[1,\"two\",{}]", null));
		// A JSON object, even one holding an array, is not taken as an array, and the
		// JSONException propagates.
		assertThrows(JSONException.class, () -> new JSONArrayResult(count).process("{\"data\":[]}", null));
	}

	@Test
	public void fanWallReplyIteratorFetchesAPostsRepliesIntoTheCacheAsOnePage() {
		DBAccess dba = DBAccess.getInst(RuntimeEnvironment.getApplication());
		dba.clearTable("fan_wall_reply");
		Set<Object> expected = new HashSet<Object>();
		// The expected comments are the server's replies whose post is "1" from source "FW".
		for (Map<String, Object> r : server.cms.rows("fan_wall_reply")) {
			if ("1".equals(r.get("main_post_ext_id")) && "FW".equals(r.get("main_post_src"))) {
				expected.add(r.get("comment"));
			}
		}
		Set<Object> got = new HashSet<Object>();
		// Iterating pulls the replies from the server and, as the last assertion shows, stores
		// them in DBAccess.
		PageFanWallReplyIterator replies = new PageFanWallReplyIterator(dba, "1", "FW");
		while (replies.hasNext()) {
			got.add(replies.next().getMsg());
		}
		assertTrue(got.contains("Me too!"));
		assertEquals(expected, got);
		// The cache holds exactly as many rows for the post as there are distinct expected
		// comments.
		assertEquals(expected.size(), dba.getAllFanWallReplyEntry("1", "FW").size());
	}

	@Test
	public void fanWallRepliesAreFoundByTheirPostsId() {
		DBAccess dba = DBAccess.getInst(RuntimeEnvironment.getApplication());
		dba.clearTable("fan_wall_reply");
		Date now = new Date();
		dba.addFanWallReplyEntry(new FanWallReplyEntry(7, "Me too!", "Ravi Fan", null, 0, false, now, "ravifan", "TW", now, "1", "FW"));
		// A reply to a different post, "700003" from "TW", which the lookup must leave out.
		dba.addFanWallReplyEntry(new FanWallReplyEntry(8, "Thank you!", "Asha Fan", null, 0, false, now, "100002", "FB", now, "700003", "TW"));
		// Looked up by the numeric post id 1, only the reply whose post is "1" comes back.
		List<FanWallReplyEntry> replies = dba.getAllFanWallReplyEntry(1);
		assertEquals(1, replies.size());
		assertEquals("Me too!", replies.get(0).getMsg());
	}

	@Test
	public void musicAndVideoAdapterAlternatesRowsAndKeepsTheirPositionForThePlayButton() {
		Context c = RuntimeEnvironment.getApplication();
		// Two songs, so that rows 0 and 1 take the two alternating backgrounds.
		List<MusicOrVideo> songs = Arrays.asList(new MusicOrVideo("a.mp3", "Song A", 0), new MusicOrVideo("b.mp3", "Song B", 1));
		List<Integer> played = new ArrayList<Integer>();
		// The listener reads the row position from the PositionHolder tagged on the play button's
		// parent, which is the row.
		MusicAndVideoAdapter adapter = new MusicAndVideoAdapter(c, R.layout.music_row, R.id.title, songs, R.drawable.tile_bg1,
				R.drawable.tile_bg2, R.id.play_pause_btn,
				v -> played.add(((MusicAndVideoAdapter.PositionHolder)((View)v.getParent()).getTag()).getPosition()));
		ListView list = new ListView(c);
		View row = adapter.getView(0, null, list);
		assertEquals("Song A", ((TextView)row.findViewById(R.id.title)).getText().toString());
		assertSame(c.getDrawable(R.drawable.tile_bg1).getConstantState(), row.getBackground().getConstantState());
		// The row background is drawn at alpha 150 of 255.
		assertEquals(150, row.getBackground().getAlpha());
		click(row.findViewById(R.id.play_pause_btn));
		// Passing the row back as convertView reuses it instead of inflating another.
		assertSame(row, adapter.getView(1, row, list));
		assertEquals("Song B", ((TextView)row.findViewById(R.id.title)).getText().toString());
		assertSame(c.getDrawable(R.drawable.tile_bg2).getConstantState(), row.getBackground().getConstantState());
		click(row.findViewById(R.id.play_pause_btn));
		// The second click reports 1, although the same view reported 0 before, so rebinding
		// updates the position in the holder.
		assertEquals(Arrays.asList(0, 1), played);
	}

	/** The caller adds to the list it gave the adapter and hands that list back to refresh. */
	@Test
	public void textAudioGalleryAdapterRefreshesFromItsOwnList() {
		Context c = RuntimeEnvironment.getApplication();
		List<Audio> sayings = new ArrayList<Audio>();
		// The adapter starts on an empty list; calling setData with that same list after an add
		// makes the new item count.
		TextAudioGalleryAdapter adapter = new TextAudioGalleryAdapter(c, sayings, R.layout.gallery_text_row);
		sayings.add(new Audio(4, MEDIA + "tone.wav", "Saying one", "A saying, read aloud", "0:01", 0, false, null, 4, "vachan"));
		adapter.setData(sayings);
		assertEquals(1, adapter.getCount());
		// The row's text view shows the fourth Audio argument.
		assertEquals("A saying, read aloud", ((TextView)adapter.getView(0, null, new ListView(c)).findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void dynamicViewHolderIsFoundFromItsViewAndRendersAnItem() {
		class Title implements AdapterItem {
			final String text = "Tour dates";
		}
		TextView v = new TextView(RuntimeEnvironment.getApplication());
		// The holder is not kept in a variable: constructing it sets it as the view's tag, where
		// the test finds it again.
		new ViewHolder(v, R.layout.music_row) {
			@Override
			public void render(AdapterItem obj) {
				((TextView)view).setText(((Title)obj).text);
			}
		};
		ViewHolder h = (ViewHolder)v.getTag();
		// resourceId keeps the layout id that was given to the constructor.
		assertEquals(R.layout.music_row, h.resourceId);
		h.render(new Title());
		assertEquals("Tour dates", v.getText().toString());
	}

	@Test
	public void ternarySearchFindsEveryWordOfAPrefix() {
		// Values are stored per whole word, and findAll returns the values of every word that
		// starts with the prefix.
		SimpleTernarySearch<Integer> words = new SimpleTernarySearch<Integer>();
		words.add("car", 1);
		words.add("cart", 2);
		words.add("cat", 3);
		words.add("dog", 4);
		// Adding "car" again replaces its value, so 1 is never returned.
		words.add("car", 5);
		// Results come in word order (car, cart, cat), and "dog" is not under "ca".
		assertEquals(Arrays.asList(5, 2, 3), words.findAll("ca"));
		assertEquals(Arrays.asList(5, 2), words.findAll("car"));
		assertEquals(Arrays.asList(4), words.findAll("d"));
		// When no stored word starts with the prefix, findAll gives null rather than an empty
		// list.
		assertNull(words.findAll("cow"));
		assertNull(words.findAll("carts"));
	}

	@Test
	public void aSavedTextFileKeepsItsLines() throws Exception {
		File out = File.createTempFile("feed", ".xml");
		Downloader.saveTextFile("https://cms-host.example/feed.xml", out.getPath());
		String saved = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// The declaration is followed by a plain newline before the rss tag; the saved text serves
		// as the failure message.
		assertTrue(saved, saved.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss "));
	}

	@Test
	public void flipTileAndSignViewsTakeTheirAttributesAndDoWithoutTheOptionalOnes() {
		Context c = RuntimeEnvironment.getApplication();
		// The attributes are given as strings: a delay of 2000 and two tile ids resolved from @id
		// references, whose views are added just after.
		FlipTileView flip = new FlipTileView(c, Robolectric.buildAttributeSet().addAttribute(R.attr.delay, "2000")
				.addAttribute(R.attr.tile_1_id, "@id/title").addAttribute(R.attr.tile_2_id, "@id/play_pause_btn").build());
		for (int id : new int[] {R.id.title, R.id.play_pause_btn}) {
			View tile = new View(c);
			tile.setId(id);
			flip.addView(tile);
		}
		assertEquals(2000, flip.getDelay());
		flip.setDataSource(new FlipTileView.DataSource() {
			@Override
			public void onClick(View v) {
			}

			@Override
			public void populateNext(FlipTileView f, View v) {
			}
		});
		// Stops the flip timer, so nothing keeps running after the test.
		flip.stopAnimationTimer();
		// Built from a context alone, the sign view expands and collapses and keeps a null
		// background.
		ExpandCollapseSignView sign = new ExpandCollapseSignView(c);
		sign.expand();
		sign.collapse();
		assertNull(sign.getBackground());
	}

	/** Ends the test at a second report: a sync reports once here. */
	private static SyncPendingAction reportOnce(List<Object> reports) {
		// Each callback records its argument and fails the test if it is not the first report.
		return new SyncPendingAction() {
			@Override
			public void onPageSuccess(SyncTable table) {
				reports.add(table);
				assertEquals(1, reports.size());
			}

			@Override
			public void onFailure(SyncTable table, Exception e) {
				reports.add(e);
				assertEquals(1, reports.size());
			}

			@Override
			public boolean isPersistent(SyncTable table) {
				return false;
			}

			@Override
			public void onPersistToTryLater() {
			}

			@Override
			public void onRestore() {
			}
		};
	}

	@Test
	public void aSyncStopsAtAFailureAndClearsTheChangesItPublished() throws Exception {
		// A null path gives a fresh in-memory database for each test.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		DefaultSyncTableImpl songs = new DefaultSyncTableImpl(db, "song", new String[] {"id", "title"}, Song.class);
		// A pending change stored in song_chng: id 3, already applied locally, replacing column 1
		// with "Main theme".
		new SyncChange(true, 3, SyncChange.Type.UPDATE, SyncChange.Operation.REPLACE, 1, "Main theme").save(db, "song_chng");
		List<Object> reports = new ArrayList<Object>();
		SyncStrategy offline = new DefaultSyncStrategyImpl();
		offline.registerSyncRemoteModel(new DefaultSyncModelImpl() {
			@Override
			public void publishLocalChanges(SyncTable table) throws Exception {
				throw new IOException("offline");
			}
		});
		// The model throws while publishing, so the strategy reports onFailure with that exception
		// instead of a page success.
		offline.sync(songs, 1, reportOnce(reports));
		assertEquals("offline", ((Exception)reports.get(0)).getMessage());
		// The failed publish leaves the change pending for the next sync.
		assertTrue(songs.isAnyLocalChangesPending());

		reports.clear();
		SyncStrategy strategy = new DefaultSyncStrategyImpl();
		strategy.registerSyncRemoteModel(new DefaultSyncModelImpl());
		// With a model that publishes, one page success for the table is reported and song_chng is
		// emptied.
		strategy.sync(songs, 1, reportOnce(reports));
		assertEquals(Arrays.asList(songs), reports);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "song_chng"));
	}

	/** A synced row: String accessors for each column. */
	public static class Song implements SyncObj {
		/**
		 * Column values are kept as strings, and each column is read and written through its
		 * getString/setString pair.
		 */
		private String id;
		private String title;

		public String getStringId() {
			return id;
		}

		public void setStringId(String v) {
			id = v;
		}

		public String getStringTitle() {
			return title;
		}

		public void setStringTitle(String v) {
			title = v;
		}
	}

	@Test
	public void defaultSyncTableKeepsRowsAndPendingChangesUntilTheStrategyPublishesThem() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		DefaultSyncTableImpl songs = new DefaultSyncTableImpl(db, "song", new String[] {"id", "title"}, Song.class);
		// Converting JSON to a row and back gives the same string, with keys in the table's column
		// order.
		songs.insert(songs.convert(new JSONObject("{\"id\":\"7\",\"title\":\"Theme\"}")), false);
		assertEquals("{\"id\":\"7\",\"title\":\"Theme\"}", songs.convert(songs.getAllRows(true).get(0)).toString());
		// A plain insert leaves no change pending.
		assertFalse(songs.isAnyLocalChangesPending());

		new SyncChange(true, 3, SyncChange.Type.UPDATE, SyncChange.Operation.REPLACE, 1, "Main theme").save(db, "song_chng");
		songs.clearLocalChanges();
		// Each field reads back as it was saved: id 3, applied locally, and an update by replace
		// of column 1 with "Main theme".
		SyncChange change = songs.getLocalChanges().get(0);
		assertEquals(3, change.getId());
		assertTrue(change.appliedToLocal());
		assertEquals(SyncChange.Type.UPDATE, change.getType());
		assertEquals(SyncChange.Operation.REPLACE, change.getOp());
		assertEquals(1, change.getColumn());
		assertEquals("Main theme", change.getValue());

		SyncStrategy strategy = new DefaultSyncStrategyImpl();
		strategy.registerSyncRemoteModel(new DefaultSyncModelImpl());
		List<Object> pages = new ArrayList<Object>();
		// The sync publishes the change, reports one page for the table and leaves nothing
		// pending.
		strategy.sync(songs, 1, reportOnce(pages));
		assertEquals(Arrays.asList(songs), pages);
		assertFalse(songs.isAnyLocalChangesPending());
	}
}
