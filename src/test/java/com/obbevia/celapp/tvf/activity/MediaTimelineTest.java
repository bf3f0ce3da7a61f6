/*
 * Tests the timeline screen against the replacement server. The start-up sync must store every
 * server timeline row, and the screen must show one thumbnail per row that leaves the
 * launcher-icon placeholder once its image arrives. Clicking a thumbnail shows its description and
 * marks its matching button, and converting a server list keeps only timelines not already stored.
 * An image that cannot be fetched keeps its placeholder. Every test starts through startAndSync;
 * the failure test restores the server table and resyncs in finally, so later tests see the stored
 * timeline as the server has it.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obbevia.celapp.activity.TimelineActivity;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.TimelineImg;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Json;
import server.Server;

public class MediaTimelineTest extends MediaTestBase {
	/**
	 * Starts the app and waits for its start-up sync, which stores the timeline, to end (home's
	 * latest-update tiles are filled then); a sync left waiting would hold up the app's later requests.
	 */
	private static DBAccess startAndSync() {
		TVFMainActivity main = startApp();
		waitFor(() -> {
			// All three tiles must have an adapter with at least one item; a tile whose adapter is
			// not set yet counts as unfinished.
			for (int id : new int[] { R.id.tile1, R.id.tile2, R.id.tile3 }) {
				ListView tile = (ListView)main.findViewById(id);
				if (tile.getAdapter() == null || tile.getAdapter().getCount() == 0) {
					return false;
				}
			}
			return true;
		});
		return DBAccess.getInst(main);
	}

	private static List<Integer> storedIds(DBAccess dba) {
		List<Integer> ids = new ArrayList<Integer>();
		for (TimelineImg t : dba.getTimeLineImgs()) {
			ids.add(t.getId());
		}
		return ids;
	}

	/**
	 * Checks one direction only: every server row's timeline_id must be among the stored ids.
	 * Extra stored rows are not looked for.
	 */
	private static void syncTimeline() {
		List<Integer> ids = storedIds(startAndSync());
		for (Map<String, Object> r : stored("timeline")) {
			assertTrue(ids.contains(Server.num(r.get("timeline_id"))));
		}
	}

	/** The thumbnail of a timeline row. */
	private static View thumb(TimelineActivity a, Object id) {
		ViewGroup thumbs = (ViewGroup)a.findViewById(R.id.hscroll_thumbs_rl);
		for (int i = 0; i < thumbs.getChildCount(); i++) {
			// Each thumbnail carries its TimelineImg as the view tag, so rows are matched by id,
			// with the server's value passed through Server.num first. A missing id fails the test
			// below instead of returning null.
			if (((TimelineImg)thumbs.getChildAt(i).getTag()).getId() == Server.num(id)) {
				return thumbs.getChildAt(i);
			}
		}
		throw new AssertionError("no thumbnail for timeline row " + id);
	}

	private static boolean showsPlaceholder(View thumb) {
		// The placeholder is recognised by the resource the thumb's background drawable was
		// created from, as Robolectric's shadow records it.
		return shadowOf(thumb.findViewById(R.id.thumb).getBackground()).getCreatedFromResId() == R.drawable.ic_launcher;
	}

	@Test
	public void showsTheRowsAndTheirImages() {
		syncTimeline();
		TimelineActivity t = open("timeline");
		for (Map<String, Object> row : stored("timeline")) {
			// Every row's image must have arrived before the first row is clicked.
			waitFor(() -> !showsPlaceholder(thumb(t, row.get("timeline_id"))));
		}
		Map<String, Object> row = stored("timeline").get(0);
		View thumb = thumb(t, row.get("timeline_id"));
		click(thumb);
		assertEquals(Html.fromHtml((String)row.get("description")).toString(), text(t, R.id.bio_text));
		// The buttons sit in a second strip with one child per thumbnail at the same index. The
		// thumbnail's index in its own parent picks the matching child, whose first child is the
		// button; the marker text lives beside it under the same parent.
		View button = ((ViewGroup)((ViewGroup)t.findViewById(R.id.hscroll_timeline_btn_ll))
			.getChildAt(((ViewGroup)thumb.getParent()).indexOfChild(thumb))).getChildAt(0);
		assertEquals(R.drawable.select_timeline_btn, shadowOf(button.getBackground()).getCreatedFromResId());
		assertEquals(row.get("tag"), text((View)button.getParent(), R.id.marker));
	}

	/** A sync lists each timeline that it stores, once: a new one, not one already stored. */
	@Test
	public void aSyncListsEachNewTimelineOnce() throws Exception {
		DBAccess dba = startAndSync();
		// Row 999 is a timeline the app has not stored. It is converted after an already-stored
		// row, so only 999 may come back in listed.
		Map<String, Object> fresh = Json.obj("timeline_id", 999, "description", "<p>New.</p>", "tag", "2030", "imgs", List.of());
		List<TimelineImg> listed = new ArrayList<TimelineImg>();
		ConvertJSONToLocal.toTimelineImgList(dba, new JSONArray(Json.write(List.of(stored("timeline").get(0), fresh))), listed,
			new ArrayList<String>());
		assertEquals(1, listed.size());
		assertEquals(999, listed.get(0).getId());
	}

	/** A timeline image that cannot be downloaded leaves its row on the placeholder. */
	@Test
	public void aFailedImageKeepsThePlaceholder() {
		List<Map<String, Object>> timeline = stored("timeline");
		// The added row's id is 1000 plus the current row count, for example 1005 for five rows.
		// Its single logo image points at a file meant not to download.
		int id = 1000 + timeline.size();
		Map<String, Object> lost = Json.obj("timeline_id", id, "description", "<p>Lost photo.</p>", "tag", "2020",
			"imgs", List.of(Json.obj("id", id, "img", "https://cms-host.example/media/missing.png", "timeline_id", id, "is_logo", 1)));
		try {
			// The server's table is changed only while holding the server object's lock.
			synchronized (server) {
				timeline.add(lost);
			}
			syncTimeline();
			TimelineActivity t = open("timeline");
			for (Map<String, Object> row : timeline) {
				if (row != lost) {
					waitFor(() -> !showsPlaceholder(thumb(t, row.get("timeline_id"))));
				}
			}
			// Once every other thumbnail has loaded, the test still waits two wall-clock seconds,
			// giving a late download of the lost image time to replace the placeholder before the
			// check.
			long end = System.currentTimeMillis() + 2000;
			waitFor(() -> System.currentTimeMillis() > end);
			assertTrue(showsPlaceholder(thumb(t, id)));
		} finally {
			synchronized (server) {
				timeline.remove(lost);
				// With refresh set for get_timeline_img, the next sync must drop the added id from
				// the store. The inner finally clears the flag even when that assertion fails.
				server.cms.setRefresh("get_timeline_img", true);
			}
			// Leaves the stored timeline as the server has it.
			try {
				assertFalse(storedIds(startAndSync()).contains(id));
			} finally {
				server.cms.setRefresh("get_timeline_img", false);
			}
		}
	}
}
