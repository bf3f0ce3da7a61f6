/*
 * Tests the video list screens against the server's videos table. The by-date list runs newest id
 * first and the popular list runs by total likes. A search narrows the list, and a click hands the
 * chosen video to the player. The second test adds a video on the server, sees it arrive on top
 * and tries matchless and empty searches. It then sets the server's refresh flag so the stored
 * list matches the server again, and undoes its change in finally.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obbevia.celapp.activity.VideoListActivity;
import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.obbevia.celapp.utils.db.DBAccess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.Json;
import server.Server;

public class MediaVideosTest extends MediaTestBase {
	/** The server's video titles in the given order. */
	private static List<String> serverTitles(Comparator<Map<String, Object>> order) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(stored("videos"));
		l.sort(order);
		List<String> titles = new ArrayList<String>();
		for (Map<String, Object> v : l) {
			titles.add((String)v.get("title"));
		}
		return titles;
	}

	/**
	 * Higher ids come first: ids 3 and 5 sort as 5, 3.
	 */
	private static final Comparator<Map<String, Object>> NEWEST = (a, b) -> Server.num(b.get("id")) - Server.num(a.get("id"));

	private static List<String> titles(VideoListActivity a) {
		return texts(rows(a), R.id.video_title);
	}

	private static void search(VideoListActivity a, String text) {
		EditText box = (EditText)a.findViewById(R.id.invite_search);
		box.setText(text);
		// After setting the text, fires the search editor action on the box, as the keyboard's
		// search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void sortsSearchesAndPlays() {
		VideoListActivity byDate = open("videos");
		waitFor(() -> titles(byDate).equals(serverTitles(NEWEST)));
		VideoListActivity popular = open("popular_videos");
		// Popularity is like_cnt plus youtube_like_cnt, largest first: 2 plus 5 ranks above 4 plus
		// 1.
		List<String> mostLiked = serverTitles((a, b) -> Server.num(b.get("like_cnt")) + Server.num(b.get("youtube_like_cnt"))
			- Server.num(a.get("like_cnt")) - Server.num(a.get("youtube_like_cnt")));
		waitFor(() -> titles(popular).equals(mostLiked));
		search(popular, "interview");
		// The lower-case query must still match the single title "Interview".
		waitFor(() -> titles(popular).equals(List.of("Interview")));
		click(rows(popular).get(0));
		OpenYouTubePlayerActivity player = follow(popular, OpenYouTubePlayerActivity.class);
		assertEquals("ytv://localvideo2", player.getIntent().getDataString());
	}

	/** A new video comes in on top, once; a search with no match shows nothing, an empty one all; "refresh" replaces what is stored. */
	@Test
	public void newVideoEmptySearchAndRefresh() {
		DBAccess dba = DBAccess.getInst(RuntimeEnvironment.getApplication());
		List<Map<String, Object>> videos = stored("videos");
		// The last row's id is taken as the largest, which assumes the table's rows run in
		// ascending id order; the fresh video gets the next id.
		int max = Server.num(videos.get(videos.size() - 1).get("id"));
		Map<String, Object> fresh = Json.obj("id", max + 1, "title", "Fresh upload", "description", "Just uploaded.",
			"screen_shot", "https://cms-host.example/media/grey.png", "path", "https://www.youtube.com/watch?v=localfresh",
			"src", "youtube", "duration", "1:00", "like_cnt", 0, "is_playlist", 0, "publish_date", Server.cmsDate(new Date()),
			"youtube_like_cnt", 0, "tag", "default");
		try {
			open("videos");
			// The first open must have stored the server's videos up to max before the fresh row
			// is added on the server.
			waitFor(() -> dba.getMaxId("videos") == max);
			synchronized (server) {
				videos.add(fresh);
			}
			VideoListActivity a = open("videos");
			waitFor(() -> titles(a).contains("Fresh upload"));
			assertEquals(serverTitles(NEWEST), titles(a));
			search(a, "no such video");
			waitFor(() -> titles(a).isEmpty());
			search(a, "");
			waitFor(() -> titles(a).equals(serverTitles(NEWEST)));
			synchronized (server) {
				videos.remove(fresh);
				// With the fresh row removed and refresh set for get_videos, the next open must
				// replace what is stored, so the largest stored id falls back to max.
				server.cms.setRefresh("get_videos", true);
			}
			open("videos");
			waitFor(() -> dba.getMaxId("videos") == max);
			server.cms.setRefresh("get_videos", false);
			// The flag is cleared before the final open, whose titles must equal the server's,
			// newest first.
			assertEquals(serverTitles(NEWEST), titles(open("videos")));
		} finally {
			// Undoes the server change even when an assertion above fails, so later tests see the
			// original table.
			synchronized (server) {
				videos.remove(fresh);
				server.cms.setRefresh("get_videos", false);
			}
		}
	}
}
