/*
 * Checks that the news screen lists the stub server's default-tag news newest first, and that a
 * row opens its link in the in-app browser. A second test adds an item to the server's list while
 * holding the server lock and checks that it shows up exactly once. It then turns on refresh for
 * get_news to check that stored news is replaced. The list and the flag are restored in finally,
 * whatever fails.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obbevia.celapp.activity.NewsActivity;
import com.obbevia.celapp.activity.WebActivity;
import com.obbevia.celapp.utils.db.DBAccess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.Json;
import server.Server;

public class MediaNewsTest extends MediaTestBase {
	/** The server's news of the item's tag, newest first. */
	private static List<String> serverTitles() {
		// Inserting at the front reverses the stored order; for example, stored A, B, C gives C,
		// B, A.
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> n : stored("news")) {
			if ("default".equals(n.get("tag"))) {
				l.add(0, (String)n.get("title"));
			}
		}
		return l;
	}

	@Test
	public void listsTheNewsAndOpensAnArticle() {
		NewsActivity news = open("news");
		waitFor(() -> texts(rows(news), R.id.news_title).equals(serverTitles()));
		assertEquals("News", text(news, R.id.moreCategory));
		// The last stored item is the newest, so it is the first row.
		Map<String, Object> first = stored("news").get(stored("news").size() - 1);
		click(rows(news).get(0));
		WebActivity article = follow(news, WebActivity.class);
		assertEquals("News", text(article, R.id.moreCategory));
		assertEquals(first.get("link"), shadowOf((WebView)article.findViewById(R.id.web_engine)).getLastLoadedUrl());
	}

	/** Only news above the highest stored id is asked for, so each shows once; "refresh" replaces what is stored. */
	@Test
	public void newerNewsOnceAndRefresh() {
		DBAccess dba = DBAccess.getInst(RuntimeEnvironment.getApplication());
		List<Map<String, Object>> news = stored("news");
		// The last stored item carries the highest id; the late item takes the next one.
		int max = Server.num(news.get(news.size() - 1).get("id"));
		Map<String, Object> late = Json.obj("id", max + 1, "title", "Late news", "description", "Just in.",
			"img", "https://cms-host.example/media/grey.png", "link", "https://cms-host.example/news/" + (max + 1) + ".html",
			"like_cnt", 0, "created_time", Server.cmsDate(new Date()), "tag", "default");
		try {
			NewsActivity seen = open("news");
			// Waits until the first visit has stored everything up to max before the late item
			// exists.
			waitFor(() -> dba.getMaxId("news") == max);
			synchronized (server) {
				news.add(late);
			}
			NewsActivity again = open("news");
			waitFor(() -> texts(rows(again), R.id.news_title).contains("Late news"));
			// Equality with the server's full list shows that no title appears twice.
			assertEquals(serverTitles(), texts(rows(again), R.id.news_title));
			synchronized (server) {
				news.remove(late);
				server.cms.setRefresh("get_news", true);
			}
			// With refresh on, stored news is replaced, so the removed late item drops and the max
			// id falls back to max.
			open("news");
			waitFor(() -> dba.getMaxId("news") == max);
			server.cms.setRefresh("get_news", false);
			assertEquals(serverTitles(), texts(rows(open("news")), R.id.news_title));
		} finally {
			synchronized (server) {
				news.remove(late);
				server.cms.setRefresh("get_news", false);
			}
		}
	}
}
