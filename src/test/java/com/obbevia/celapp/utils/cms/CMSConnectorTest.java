/*
 * Each test calls the app's CMSConnector singleton and checks the answer against the rows in
 * server.cms. The send helper reads its result array as soon as request returns, so the tests rely
 * on the listener having been called by then. A slot that is still null means that callback never
 * ran.
 */
package com.obbevia.celapp.utils.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obbevia.celapp.tvf.activity.AppTestBase;
import com.obbevia.celapp.utils.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's CMSConnector against the replacement server: signed GET and POST requests and the
 * start-up batch round-trip, and a request signed with another key is refused.
 */
public class CMSConnectorTest extends AppTestBase {
	/** What the listener got: [0] the answer of onComplete, [1] that of onError. */
	private static JSONObject[] send(String mode, Map<String, String> args, String method) throws Exception {
		// An array, because the anonymous listener can only write into an effectively final local.
		JSONObject[] got = new JSONObject[2];
		CMSConnector.getInst().request(mode, args, new DefaultResponseListener() {
			@Override
			public void onComplete(JSONObject res, Object state) {
				got[0] = res;
			}

			@Override
			public void onError(JSONObject res, Object state) {
				got[1] = res;
			}
		}, null, method);
		return got;
	}

	@Test
	public void theStartupBatchAnswersEveryMode() throws Exception {
		Map<String, String> args = new HashMap<String, String>();
		// A null mode with a "modes" list sends a batch. Here min_id 1 is expected to leave out
		// only the first news row, so the answer has one row fewer than the store and starts at id
		// 2. The limit of 1 caps the announcements at one row.
		args.put("modes", "{\"params\":[{\"mode\":\"get_news\",\"min_id\":1},{\"mode\":\"get_announcements\",\"limit\":1}]}");
		JSONObject res = send(null, args, "GET")[0];
		assertEquals(0, res.getInt("min_version_code"));
		JSONArray news = res.getJSONObject("data").getJSONObject("get_news").getJSONArray("data");
		assertEquals(server.cms.rows("news").size() - 1, news.length());
		assertEquals(2, news.getJSONObject(0).getInt("id"));
		assertEquals(1, res.getJSONObject("data").getJSONObject("get_announcements").getJSONArray("data").length());
	}

	@Test
	public void aGetModeAnswersFromTheStore() throws Exception {
		Map<String, String> args = new HashMap<String, String>();
		args.put("tag", "event");
		JSONArray imgs = send("get_imgs", args, "GET")[0].getJSONArray("data");
		// The expected count is worked out from the store itself, so adding rows to the store does
		// not break the test.
		assertEquals(server.cms.rows("imgs").stream().filter(i -> "event".equals(i.get("tag"))).count(), imgs.length());
		assertEquals("event", imgs.getJSONObject(0).getString("tag"));
	}

	@Test
	public void aPostedFanWallEntryIsStoredAndReadBack() throws Exception {
		// The server's live list: the post appends to it, which is what the size check sees.
		List<Map<String, Object>> wall = server.cms.rows("fan_wall");
		int before = wall.size();
		JSONObject[] got = new JSONObject[1];
		CMSConnector.getInst().addToFanWall("cms-test-1", "TW", "fan9", "A Fan", "Round trip & back", "https://cms-host.example/media/red.png",
				new Date(), 0, false, new DefaultResponseListener() {
					@Override
					public void onComplete(JSONObject res, Object state) {
						got[0] = res;
					}
				}, null);
		try {
			assertEquals(before + 1, wall.size());
			// The & must arrive unchanged, which shows the form was encoded and decoded correctly.
			assertEquals("Round trip & back", wall.get(before).get("comment"));
			// The new entry is expected first in get_fw's answer, and its id must match the one
			// onComplete received.
			JSONObject read = send("get_fw", null, "GET")[0].getJSONArray("data").getJSONObject(0);
			assertEquals(got[0].getJSONObject("data").getInt("id"), read.getInt("id"));
			assertEquals("Round trip & back", read.getString("comment"));
		} finally {
			// Removes the added row so that other tests see the store as they expect.
			wall.remove(before);
		}
	}

	@Test
	public void aWrongSignatureIsRefused() throws Exception {
		// The key is a mutable static, so it is restored in finally; otherwise every later test
		// would sign with the wrong key.
		String key = R.app_specific.CMS_SECRET_KEY;
		R.app_specific.CMS_SECRET_KEY = "not-the-key";
		try {
			JSONObject[] got = send("get_news", null, "GET");
			assertNull(got[0]);
			// The refusal comes through onError, and onComplete is never called.
			assertEquals("bad signature", got[1].getString("error"));
		} finally {
			R.app_specific.CMS_SECRET_KEY = key;
		}
	}
}
