package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.obbevia.celapp.activity.CopyrightActivity;
import com.obbevia.celapp.activity.LinksActivity;
import com.obbevia.celapp.activity.StoreActivity;
import com.obbevia.celapp.activity.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Links, the in-app browser, copyright and store. */
public class MediaPagesTest extends MediaTestBase {
	/**
	 * The WebView inside a WebActivity, whose shadow records the last URL or data it loaded.
	 */
	private static WebView page(WebActivity a) {
		return (WebView)a.findViewById(R.id.web_engine);
	}

	@Test
	public void aLinkOpensInTheBrowser() {
		LinksActivity links = open("links");
		click(links.findViewById(R.id.l_facebook));
		WebActivity web = follow(links, WebActivity.class);
		assertEquals("Facebook", text(web, R.id.moreCategory));
		// The page loads the link constant the app keeps for Facebook.
		assertEquals(com.obbevia.celapp.utils.R.app_specific.Links.FB_LINK, shadowOf(page(web)).getLastLoadedUrl());
	}

	/** The browser shows a URL under its header, or inline text without one. */
	@Test
	public void browserShowsAUrlOrText() {
		WebActivity site = open("website");
		assertEquals("Official Website", text(site, R.id.moreCategory));
		assertEquals("http://www.official-site.example", shadowOf(page(site)).getLastLoadedUrl());
		String html = "<html><body><p>Hello fans</p></body></html>";
		// Started with a "text" extra instead of a menu item, the browser loads the HTML as data
		// and hides its header.
		WebActivity text = launch(WebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("text", html));
		assertEquals(View.GONE, text.findViewById(R.id.header_main).getVisibility());
		assertEquals(html, shadowOf(page(text)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void copyrightPage() {
		CopyrightActivity c = open("copyright");
		assertEquals("Copyright", text(c, R.id.moreCategory));
		assertTrue(text(c, R.id.copyright).contains("belong to their owners"));
	}

	@Test
	public void storePage() {
		StoreActivity s = open("store");
		assertEquals("Store", text(s, R.id.moreCategory));
		// The store list's text only needs to mention "store".
		assertTrue(text(s, R.id.l_store_items).contains("store"));
	}
}
