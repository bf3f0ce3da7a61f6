/*
 * Checks the top-fans screen against the server's fans table. Fans are ranked by the sum of their
 * per-category points; the leader appears in the header with name, points and a picture, and the
 * next ranks fill the list.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.obbevia.celapp.activity.TopFanActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Server;

public class MediaTopFansTest extends MediaTestBase {
	private static int points(Map<String, Object> fan) {
		@SuppressWarnings("unchecked")
		Map<String, Object> p = (Map<String, Object>)fan.get("points");
		// A fan's points are a map of values, each turned into an int by Server.num and summed;
		// values 3 and 4 give 7.
		return p.values().stream().mapToInt(Server::num).sum();
	}

	@Test
	public void showsTheLeaderboard() {
		List<Map<String, Object>> fans = new ArrayList<Map<String, Object>>(stored("fans"));
		fans.sort((a, b) -> points(b) - points(a));
		List<String> others = new ArrayList<String>();
		// Index 0 is the leader, shown apart. subList(1, min(10, size)) takes at most nine others,
		// so with four fans it takes indices 1 to 3, and with one fan it takes none.
		for (Map<String, Object> f : fans.subList(1, Math.min(10, fans.size()))) {
			others.add((String)f.get("name"));
		}
		TopFanActivity top = open("top_fans");
		waitFor(() -> texts(rows(top), R.id.topfan_name).equals(others));
		// The header texts end in two spaces, which the expected strings must include.
		assertEquals(fans.get(0).get("name") + "  ", text(top, R.id.topfan_name));
		assertEquals("Points " + points(fans.get(0)) + "  ", text(top, R.id.topfan_total_stats));
		waitFor(() -> ((ImageView)top.findViewById(R.id.topfan_profile_pic)).getDrawable() != null);
	}
}
