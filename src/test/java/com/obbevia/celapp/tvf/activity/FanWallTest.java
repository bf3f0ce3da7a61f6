/*
 * End-to-end tests of the fan wall and the hate wall. Each test opens a wall screen, either by
 * launching it with the drawer's intent or through the drawer itself, and waits until rows loaded
 * from the replacement server appear. It then acts through the UI by typing a post, tapping a like
 * or opening replies. Finally it checks both the list rows and the records the server kept. Row
 * texts are read through the list adapter's getView, and server records are matched by string
 * value while holding the server's lock, because the app's background threads add to them. Sign-in
 * state lives in process-wide connectors, so @Before and @After put it back to Facebook only.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.obbevia.celapp.activity.FanWallActivity;
import com.obbevia.celapp.activity.FanWallReplyActivity;
import com.obbevia.celapp.activity.HateWallActivity;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.DBHelper;
import com.obbevia.celapp.utils.db.types.FanWallEntry;
import com.obbevia.celapp.utils.db.types.WallEntry;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.celapp.utils.twitter.TwitterConnector;
import com.obbevia.celapp.view.FanWallRowWidgetView;
import com.obbevia.lib.utils.MenuManager;
import com.obbevia.lib.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.Json;
import server.Server;

/**
 * The fan wall and the hate wall, opened as the drawer menu opens them, with the wall
 * properties Gen_R sets, against the replacement server. The fan is signed in with Facebook
 * unless a test says otherwise.
 */
public class FanWallTest extends AppTestBase {
	/**
	 * The link a like of CMS post 1 shares on Facebook; the shared Graph post is found by this
	 * value.
	 */
	private static final String LIKE_LINK = "http://host.example/cms_web/CelAppCMS/src/admin/magazine.php?cid=1&item=wall&id=1";

	/** The connectors are process-wide: every test starts signed in with Facebook only. */
	@Before
	public void signInWithFacebookOnly() {
		// Drops any Twitter session a previous test left, so only the tests that call twitterLogin
		// are signed in with it.
		TwitterConnector.getInst().logOut(RuntimeEnvironment.getApplication());
		fbLogin();
	}

	/** A Facebook log-out drops the session that a later start of the app expects. */
	@After
	public void signInWithFacebookAgain() {
		fbLogin();
	}

	// ---- the walls ----

	@Test
	public void wallMergesCmsPostsPagePostsAndTweetsNewestFirst() {
		// Goes through the home screen and its drawer, so the menu path is exercised as well.
		FanWallActivity wall = openFromHome("fan_wall", FanWallActivity.class);
		waitFor(() -> index(wall, "Rehearsals start today.") >= 0 && index(wall, "Thank you all") >= 0);
		List<String> rows = texts(wall);
		// Tweet, CMS post, page post, tweet: one list in date order whatever the source.
		assertTrue(rows.toString(), index(wall, "Live chat tonight at eight.") < index(wall, "See you at the charity evening")
				&& index(wall, "See you at the charity evening") < index(wall, "New season starts next month.")
				&& index(wall, "New season starts next month.") < index(wall, "Rehearsals start today."));
		// The row of that post shows its link at the end of its text.
		assertTrue(rows.get(index(wall, "Read the interview:")).endsWith("https://cms-host.example/news/1.html"));
		// The hate wall's post stays off; a tweet shows once, though now also a hidden CMS post.
		assertEquals(-1, index(wall, "Not my favourite interview."));
		// Tweet 700001 is also stored in the CMS as a hidden TW row, yet it must show as a single
		// row.
		assertEquals(1, rows.stream().filter(t -> t.equals("Rehearsals start today.")).count());
		Map<String, Object> tweetPost = serverRow("fan_wall", "ext_id", "700001");
		assertEquals("TW", tweetPost.get("source"));
		assertEquals(1, Server.num(tweetPost.get("hidden")));
	}

	@Test
	public void postViaFacebookAppearsOnTheWallAndIsStored() {
		// openWall skips the home screen and launches the wall with the drawer's intent.
		FanWallActivity wall = openWall(FanWallActivity.class, "fan_wall");
		waitFor(() -> index(wall, "Loved the opening talk!") >= 0);
		send(wall, "Great show last night");
		waitFor(() -> serverRow("fan_wall", "comment", "Great show last night") != null);
		Map<String, Object> row = serverRow("fan_wall", "comment", "Great show last night");
		assertEquals("FB", row.get("source"));
		assertEquals("100001", row.get("ext_uid"));
		// mark 0 marks a fan wall post; the hate wall test expects 1.
		assertEquals(0, Server.num(row.get("mark")));
		assertEquals("Great show last night -- posted on The Star's Mobile Application",
				byField(server.graph.posts(), "id", row.get("ext_id")).get("message"));
		assertEquals("Great show last night", texts(wall).get(0));
		// The title keeps its trailing space, as the row shows it.
		assertEquals("Local Fan ", row(wall, 0).getContent().getTitle().getText().toString());
		// The new post is also in the app's local database, found by the id the CMS gave it.
		assertNotNull(DBAccess.getInst(wall).findFanWallEntry(Server.num(row.get("id"))));
	}

	@Test
	public void postViaTwitterAppearsOnTheWallAndIsStoredOnce() throws Exception {
		// Signs out of Facebook so the post can only go out through Twitter.
		FacebookConnector.getInst().logout();
		FanWallActivity wall = openWall(FanWallActivity.class, "fan_wall");
		twitterLogin(wall);
		waitFor(() -> index(wall, "Loved the opening talk!") >= 0);
		send(wall, "Tweeting to the wall");
		waitFor(() -> serverRow("fan_wall", "comment", "Tweeting to the wall") != null);
		Map<String, Object> row = serverRow("fan_wall", "comment", "Tweeting to the wall");
		assertEquals("TW", row.get("source"));
		assertEquals("localfan", row.get("ext_uid"));
		assertEquals("thefigure Tweeting to the wall via @obbevia #TheStar",
				byField(server.twitter.statuses(), "id", row.get("ext_id")).get("text"));
		assertEquals("Tweeting to the wall", texts(wall).get(0));
		// The screen name was known already: the post still goes out once.
		settle();
		synchronized (server) {
			// The lock is held because the app's threads may still be adding rows to this list.
			assertEquals(1, server.cms.rows("fan_wall").stream().filter(r -> "Tweeting to the wall".equals(r.get("comment"))).count());
		}
	}

	@Test
	public void repliesOfACmsPostAreListedAndAReplyIsStored() {
		FanWallActivity wall = openWall(FanWallActivity.class, "fan_wall");
		waitFor(() -> index(wall, "Loved the opening talk!") >= 0);
		FanWallReplyActivity replies = openReplies(wall, "Loved the opening talk!");
		assertEquals("Loved the opening talk!", ((TextView)replies.findViewById(R.id.user_comment)).getText().toString());
		waitFor(() -> index(replies, "Me too!") >= 0 && index(replies, "Best talk so far.") >= 0);
		send(replies, "Agreed, wonderful");
		waitFor(() -> serverRow("fan_wall_reply", "comment", "Agreed, wonderful") != null);
		Map<String, Object> reply = serverRow("fan_wall_reply", "comment", "Agreed, wonderful");
		// The reply points at CMS post 1, with FW as the source of the main post.
		assertEquals("1", reply.get("main_post_ext_id"));
		assertEquals("FW", reply.get("main_post_src"));
		assertEquals("FB", reply.get("source"));
		String fbPost = (String)byField(server.graph.posts(), "id", reply.get("ext_id")).get("message");
		assertTrue(fbPost, fbPost.startsWith("Replied \"Agreed, wonderful\" to Asha Fan (http://www.facebook.com/100002)"));
		assertEquals("Agreed, wonderful", texts(replies).get(0));
	}

	@Test
	public void commentsOfAPagePostAreListedAndAReplyGoesToItsThread() {
		FanWallActivity wall = openWall(FanWallActivity.class, "fan_wall");
		waitFor(() -> index(wall, "Thank you all for coming tonight!") >= 0);
		FanWallReplyActivity replies = openReplies(wall, "Thank you all for coming tonight!");
		waitFor(() -> index(replies, "It was wonderful.") >= 0 && index(replies, "Come back soon!") >= 0);
		send(replies, "See you next time");
		waitFor(() -> byField(server.graph.comments(), "message", "See you next time") != null);
		// The comment belongs to the Graph thread of page post 200100300_11.
		assertEquals("200100300_11", byField(server.graph.comments(), "message", "See you next time").get("post_id"));
		assertEquals("See you next time", texts(replies).get(0));
	}

	@Test
	public void inFacebookOnlyModeAReplyToACmsPostGoesOutViaFacebook() {
		// Sets the app-wide login mode to Facebook only before the wall is opened.
		com.obbevia.celapp.utils.R.app_specific.loginMode = com.obbevia.celapp.utils.R.LoginMode.FB_ONLY;
		FanWallActivity wall = openWall(FanWallActivity.class, "fan_wall");
		waitFor(() -> index(wall, "Loved the opening talk!") >= 0);
		send(openReplies(wall, "Loved the opening talk!"), "Only on Facebook");
		waitFor(() -> serverRow("fan_wall_reply", "comment", "Only on Facebook") != null);
		Map<String, Object> reply = serverRow("fan_wall_reply", "comment", "Only on Facebook");
		assertEquals("FW FB", reply.get("main_post_src") + " " + reply.get("source"));
	}

	/** Signed in with both: a reply to a page post goes to its thread, and out as a tweet rather than a second Facebook post. */
	@Test
	public void withBothNetworksAReplyToAPagePostIsInItsThreadOnceAndTweeted() throws Exception {
		FanWallActivity wall = openWall(FanWallActivity.class, "fan_wall");
		twitterLogin(wall);
		waitFor(() -> index(wall, "Thank you all for coming tonight!") >= 0);
		send(openReplies(wall, "Thank you all for coming tonight!"), "Both networks here");
		// Waits for both records, because the assertions below read the CMS row and the Graph
		// comment.
		waitFor(() -> serverRow("fan_wall_reply", "comment", "Both networks here") != null
				&& byField(server.graph.comments(), "message", "Both networks here") != null);
		assertEquals("TW", serverRow("fan_wall_reply", "comment", "Both networks here").get("source"));
		// No Facebook post announces the reply; the reply leaves as a tweet instead.
		assertNull(byPrefix(server.graph.posts(), "message", "Replied \"Both networks here\""));
	}

	/** Links in a post open as links: a www link with its scheme added, a secure one as written. */
	@Test
	public void linksInAPostOpenWithTheirScheme() {
		// Puts a post with id 9101 straight into the server's rows; the finally block removes it,
		// so other tests never list it.
		Map<String, Object> post = Json.obj("id", 9101, "comment", "Tickets: www.tickets.example/a and https://www.stage.example/faq",
				"like_cnt", 0, "pic", "https://graph.facebook.com/100003/picture", "create_time", Server.cmsDate(new Date()),
				"name", "Meera Fan", "ext_uid", "100003", "source", "FB", "mark", 0, "ext_id", "100003_91", "hidden", 0);
		server.cms.rows("fan_wall").add(post);
		try {
			FanWallActivity wall = openWall(FanWallActivity.class, "fan_wall");
			waitFor(() -> index(wall, "Tickets:") >= 0);
			TextView msg = (TextView)openReplies(wall, "Tickets:").findViewById(R.id.user_comment);
			List<String> urls = new ArrayList<String>();
			for (URLSpan u : ((Spanned)msg.getText()).getSpans(0, msg.length(), URLSpan.class)) {
				urls.add(u.getURL());
			}
			assertEquals("[http://www.tickets.example/a, https://www.stage.example/faq]", urls.toString());
			// Only the spans are added; the displayed text is the same as the comment.
			assertEquals(post.get("comment"), msg.getText().toString());
		} finally {
			server.cms.rows("fan_wall").remove(post);
		}
	}

	@Test
	public void likingAPostAndAReplyCountsUpAndShares() throws Exception {
		FanWallActivity wall = openWall(FanWallActivity.class, "fan_wall");
		waitFor(() -> index(wall, "Loved the opening talk!") >= 0);
		FanWallRowWidgetView post = row(wall, index(wall, "Loved the opening talk!"));
		// The count is read from the row's like view before the tap, so the expected value is
		// relative.
		int before = likes(post);
		click(post.getContent().getLike());
		waitFor(() -> likes(post) == before + 1);
		// The server's like_cnt for post 1 has gone up by the same one.
		assertEquals(before + 1, Server.num(serverRow("fan_wall", "id", 1).get("like_cnt")));
		waitFor(() -> byField(server.graph.posts(), "link", LIKE_LINK) != null);
		// The shared message is the post's text in quotes.
		assertEquals("\"Loved the opening talk!\"", byField(server.graph.posts(), "link", LIKE_LINK).get("message"));

		// A reply, liked by a fan signed in with Twitter only: shared as a tweet.
		FacebookConnector.getInst().logout();
		twitterLogin(wall);
		FanWallReplyActivity replies = openReplies(wall, "Loved the opening talk!");
		waitFor(() -> index(replies, "Best talk so far.") >= 0);
		FanWallRowWidgetView reply = row(replies, index(replies, "Best talk so far."));
		int replyBefore = likes(reply);
		click(reply.getContent().getLike());
		waitFor(() -> likes(reply) == replyBefore + 1);
		assertEquals(replyBefore + 1, Server.num(serverRow("fan_wall_reply", "id", 2).get("like_cnt")));
		// The tweet is matched by prefix, since its text goes on past the host part of the link.
		waitFor(() -> byPrefix(server.twitter.statuses(), "text", "Liked \"\"Best talk so far.\" -- http://host.example/") != null);
	}

	@Test
	public void hateWallListsAndPostsItsOwnEntries() {
		HateWallActivity wall = openWall(HateWallActivity.class, "hate_wall");
		// The header comes from the HEADER_TEXT extra that openWall puts on the intent.
		assertEquals("Hate Wall", ((TextView)wall.findViewById(R.id.moreCategory)).getText().toString());
		waitFor(() -> index(wall, "Not my favourite interview.") >= 0);
		// Entries of the fan wall, from the CMS and from Twitter alike, are absent from the hate
		// wall.
		assertEquals(-1, index(wall, "Loved the opening talk!"));
		assertEquals(-1, index(wall, "Rehearsals start today."));
		send(wall, "You were late again");
		waitFor(() -> serverRow("fan_wall", "comment", "You were late again") != null);
		Map<String, Object> row = serverRow("fan_wall", "comment", "You were late again");
		// mark 1 marks a hate wall post in the same fan_wall table.
		assertEquals(1, Server.num(row.get("mark")));
		assertEquals("I just gave The Star a piece of my mind on his Mobile Application",
				byField(server.graph.posts(), "id", row.get("ext_id")).get("message"));
		assertEquals("You were late again", texts(wall).get(0));
	}

	// ---- the rules they rest on ----

	@Test
	public void withNoLoginPostingLikingAndReplyingAskToLogIn() {
		FanWallActivity wall = openFromHome("fan_wall", FanWallActivity.class);
		waitFor(() -> index(wall, "Loved the opening talk!") >= 0 && index(wall, "Thank you all for coming tonight!") >= 0);
		FacebookConnector.getInst().logout();
		TwitterConnector.getInst().logOut(RuntimeEnvironment.getApplication());
		// The row count taken after loading; a refused post must leave it unchanged.
		int rows = wall.getListAdapter().getCount();
		send(wall, "Nobody sees this");
		assertEquals("Login: To post this message", loginPrompt());
		// The text was not added to the list while the prompt was showing.
		assertEquals(rows, wall.getListAdapter().getCount());

		FanWallRowWidgetView post = row(wall, index(wall, "Loved the opening talk!"));
		int before = likes(post);
		// Closes the first prompt, so loginPrompt below reads the dialog the like opens.
		ShadowDialog.getLatestDialog().dismiss();
		click(post.getContent().getLike());
		assertEquals("Login: To post this message", loginPrompt());
		assertEquals(before, likes(post));

		// A Facebook post's replies go to its thread, so only Facebook will do.
		FanWallReplyActivity replies = openReplies(wall, "Thank you all for coming tonight!");
		send(replies, "Nobody sees this");
		// The page post's replies go into its Graph thread, so the prompt asks for Facebook in
		// particular.
		assertEquals("Login: To post this message to Facebook", loginPrompt());
		assertNull(serverRow("fan_wall", "comment", "Nobody sees this"));
		assertNull(byField(server.graph.comments(), "message", "Nobody sees this"));
	}

	@Test
	public void aFailedPostOrLikeIsTakenBackFromTheWall() {
		FanWallActivity wall = openWall(FanWallActivity.class, "fan_wall");
		waitFor(() -> index(wall, "New season starts next month.") >= 0);
		int rows = wall.getListAdapter().getCount();
		FanWallRowWidgetView pagePost = row(wall, index(wall, "New season starts next month."));
		int before = likes(pagePost);
		// The fan's Facebook token is revoked meanwhile.
		Session.getActiveSession().open(AccessToken.createFromExistingAccessToken("revoked-token", null, null, null,
				com.obbevia.celapp.utils.R.app_specific.FB_WRITE_PERMISSIONS), null);
		// The count goes up at the tap, before the request's answer is handled.
		assertTrue(pagePost.getContent().getLike().performClick());
		assertEquals(before + 1, likes(pagePost));
		// After the failure is handled, the count falls back to the value before the tap.
		waitFor(() -> likes(pagePost) == before);
		send(wall, "This will not go through");
		// The toast carries the Graph error message.
		waitFor(() -> "Invalid OAuth access token.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(rows, wall.getListAdapter().getCount());
		assertEquals(-1, index(wall, "This will not go through"));
		assertNull(serverRow("fan_wall", "comment", "This will not go through"));
		// Leaves the revoked session closed; @After signs in again with a valid one.
		FacebookConnector.getInst().logout();
	}

	@Test
	public void theWallRefreshesOnlyOnceItsCacheIsSixteenMinutesOld() {
		FanWallActivity first = openWall(FanWallActivity.class, "fan_wall");
		waitFor(() -> index(first, "Loved the opening talk!") >= 0);
		String now = Server.cmsDate(new Date());
		synchronized (server) {
			List<Map<String, Object>> fw = server.cms.rows("fan_wall");
			// The new id is one more than the largest CMS id, so it cannot clash with an existing
			// row.
			fw.add(Json.obj("id", fw.stream().mapToInt(r -> Server.num(r.get("id"))).max().getAsInt() + 1, "comment", "Fresh from the CMS",
					"like_cnt", 0, "pic", "https://graph.facebook.com/100003/picture", "create_time", now, "name", "Meera Fan",
					"ext_uid", "100003", "source", "FB", "mark", 0, "ext_id", "100003_98", "hidden", 0));
			server.graph.posts().add(Json.obj("id", "200100300_99", "source_id", "200100300", "actor_id", "200100300",
					"message", "Fresh from the page", "type", 46, "link", null, "created", now, "likes", new ArrayList<Object>()));
			server.twitter.statuses().add(Json.obj("id", 700099, "user", "thefigure", "text", "Fresh from the timeline", "created", now));
		}
		String[] fresh = { "Fresh from the CMS", "Fresh from the page", "Fresh from the timeline" };
		// With a cache 15 minutes old the wall is shown from cache, so none of the three new
		// entries appears.
		ageCaches(15);
		FanWallActivity second = openWall(FanWallActivity.class, "fan_wall");
		waitFor(() -> index(second, "Loved the opening talk!") >= 0);
		for (String f : fresh) {
			assertEquals(f, -1, index(second, f));
		}
		// At 17 minutes the cache is stale, and the wall fetches all three sources again.
		ageCaches(17);
		FanWallActivity third = openWall(FanWallActivity.class, "fan_wall");
		waitFor(() -> index(third, "Loved the opening talk!") >= 0);
		for (String f : fresh) {
			assertTrue(f, index(third, f) >= 0);
		}
	}

	@Test
	public void aPagePostsRepliesRefreshedLaterShowTheFansReplyOnceAndNewLikes() {
		FanWallActivity wall = openWall(FanWallActivity.class, "fan_wall");
		waitFor(() -> index(wall, "Thank you all for coming tonight!") >= 0);
		FanWallReplyActivity replies = openReplies(wall, "Thank you all for coming tonight!");
		waitFor(() -> index(replies, "It was wonderful.") >= 0);
		send(replies, "Until next year");
		DBAccess dba = DBAccess.getInst(wall);
		// The local id of the page post, under which its replies are cached.
		int post = dba.getFBComment("200100300_11").getId();
		// Waits until the fan's reply is cached locally, so the refresh below has a local copy to
		// merge with.
		waitFor(() -> dba.getAllFBReplyComment(post).stream().anyMatch(r -> "Until next year".equals(r.getMsg())));
		@SuppressWarnings("unchecked")
		List<Object> likes = (List<Object>)byField(server.graph.comments(), "message", "It was wonderful.").get("likes");
		// Adds a like by user 100003 to a Graph comment; the finally block takes it out again for
		// later tests.
		likes.add("100003");
		try {
			ageCaches(17);
			FanWallReplyActivity again = openReplies(wall, "Thank you all for coming tonight!");
			waitFor(() -> index(again, "It was wonderful.") >= 0);
			// The refreshed reply shows the new like: one, counting only 100003.
			assertEquals(1, likes(row(again, index(again, "It was wonderful."))));
			// The fan's reply is both cached and returned by the refresh, yet shows once.
			assertEquals(1, texts(again).stream().filter(t -> t.equals("Until next year")).count());
		} finally {
			likes.remove("100003");
		}
	}

	@Test
	public void entriesOfTheSameTimeKeepTheirOrderWhenTheWallIsSorted() {
		List<WallEntry> entries = new ArrayList<WallEntry>();
		for (int i = 0; i < 64; i++) {
			// Even i get time 0 and odd i get 60000 ms, so each time is shared by 32 entries.
			Date at = new Date(i % 2 * 60000L);
			entries.add(new FanWallEntry(i, "Post " + i, "A Fan", null, 0, false, at, "fan", "FB", 0, at, false, null));
		}
		Collections.sort(entries);
		for (int i = 0; i < 64; i++) {
			// Even ids 0, 2, …, 62 must come first in insertion order, then the odd ones. For
			// example position 32 expects 2*32-63 = 1, and position 63 expects 63.
			assertEquals(i < 32 ? 2 * i : 2 * i - 63, entries.get(i).getId());
		}
	}

	// ---- helpers ----

	/** Starts the app, then opens a menu item from the home screen's drawer menu. */
	private static <T extends Activity> T openFromHome(String menuId, Class<T> cls) {
		TVFMainActivity main = startApp();
		// Waits for the read-only token that the app's start sets, which the wall's loading needs.
		waitFor(() -> com.obbevia.celapp.utils.R.app_specific.FB_MY_RO_ACCESS_TOKEN != null);
		// Empties the started-intent queue, since each call removes one. The later follow then
		// reads the intent the menu tap started.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the start opened by itself
		}
		return fromMenu(main, menuId, cls);
	}

	/** The screen of a menu item, started with the intent the drawer menu builds for it. */
	private static <T extends Activity> T openWall(Class<T> cls, String menuId) {
		MenuManager.MenuItem m = com.obbevia.celapp.utils.R.app_specific.menuManager.getMenuItem(menuId);
		// Fails early if the menu item opens a different screen than the test expects.
		assertEquals(cls, m.toOpen);
		// The same extras the drawer puts on the intent: the menu id, the header and the tag text.
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), m.toOpen).putExtra("MENU_ID", m.id)
				.putExtra("HEADER_TEXT", m.header).putExtra("TAG_TEXT", m.tagText));
	}

	private static FanWallReplyActivity openReplies(ListActivity wall, String text) {
		// Tapping the row's text view is what opens the replies screen.
		click(row(wall, index(wall, text)).getContent().getText());
		return follow(wall, FanWallReplyActivity.class);
	}

	private static FanWallRowWidgetView row(ListActivity a, int pos) {
		// Passes no view to reuse, so every call gets a row bound to position pos at that moment.
		return (FanWallRowWidgetView)a.getListAdapter().getView(pos, null, a.getListView());
	}

	private static List<String> texts(ListActivity a) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.getListAdapter().getCount(); i++) {
			l.add(row(a, i).getContent().getText().getText().toString());
		}
		return l;
	}

	/**
	 * Matches by prefix and returns the first row that starts with it, or -1 when none does.
	 */
	private static int index(ListActivity a, String prefix) {
		List<String> l = texts(a);
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).startsWith(prefix)) {
				return i;
			}
		}
		return -1;
	}

	private static int likes(FanWallRowWidgetView row) {
		// Parses the like count shown on the row; text that is not an integer throws
		// NumberFormatException.
		return Integer.parseInt(row.getContent().getLike().getLikeCnt().getText().toString());
	}

	/** Types into the post box and sends it with the keyboard's action key. */
	private static void send(Activity a, String text) {
		EditText inp = (EditText)a.findViewById(R.id.fanwall_text);
		inp.setText(text);
		// Sends the action to the field's editor-action listener, as the keyboard's send key
		// would.
		inp.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// An always-true condition makes waitFor drain the looper once, so the send is handled
		// before the caller goes on.
		waitFor(() -> true);
	}

	private static String loginPrompt() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails unless the latest dialog is an AlertDialog that is still showing.
		assertTrue(d instanceof AlertDialog && d.isShowing());
		return shadowOf((AlertDialog)d).getMessage().toString();
	}

	/** Lets the app's background work run for two seconds. */
	private static void settle() {
		long end = System.currentTimeMillis() + 2000;
		// The condition turns true once two seconds have passed; until then waitFor keeps draining
		// the looper.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static void fbLogin() {
		// Starts a login only when the connector has no user, with no activity and a callback that
		// does nothing.
		if (FacebookConnector.getInst().getMe() == null) {
			FacebookConnector.getInst().login(null, noop());
		}
		// Returns once the user is known, whether it was known already or the login just finished.
		waitFor(() -> FacebookConnector.getInst().getMe() != null);
	}

	/**
	 * The Twitter sign-in: the connector opens the sign-in page, the fan authorizes there and the
	 * page's callback hands the verifier back; then the screen name is fetched, as the accounts
	 * screen does.
	 */
	private static void twitterLogin(Activity act) throws Exception {
		TwitterConnector t = TwitterConnector.getInst();
		t.initiateLogIn(act);
		// The sign-in page opens as a started activity whose url extra carries the oauth_token,
		// and the server gives out its verifier.
		String token = Uri.parse(shadowOf(act).getNextStartedActivity().getStringExtra("url")).getQueryParameter("oauth_token");
		// handleAuthResult must return true for a result of RESULT_OK that carries a verifier.
		assertTrue(t.handleAuthResult(act, new Intent().putExtra(TwitterConnector.OAUTH_VERIFIER, server.verifierFor(token)),
				Activity.RESULT_OK));
		t.fetchAsyncScreenName(new NestedProcessResult<String, Void>(null) {
			@Override
			protected Void workload(String res, Object state) {
				return null;
			}
		}, act);
		// The screen-name callback does nothing; completion is seen through getUser.
		waitFor(() -> t.getUser() != null);
	}

	private static NestedProcessResult<Object, Object> noop() {
		return new NestedProcessResult<Object, Object>(null) {
			@Override
			protected Object workload(Object res, Object state) {
				return null;
			}
		};
	}

	/** Sets the cache time of every cached wall entry to minutes ago. */
	private static void ageCaches(int minutes) {
		// Opens the app's own database by a second helper and closes it again after the updates.
		SQLiteDatabase db = new DBHelper(DBAccess.getInst(RuntimeEnvironment.getApplication()).getContext()).getWritableDatabase();
		// The long literal keeps the multiplication in long arithmetic: 17 minutes is 1,020,000 ms
		// before now.
		String then = Utils.convertToCMSDateString(new Date(System.currentTimeMillis() - minutes * 60000L));
		for (String table : new String[] { "fan_wall", "fb_comment_cache", "fb_reply_cache", "twitter_comment_cache" }) {
			// Sets the same cache_time on every row of each cache table.
			db.execSQL("update " + table + " set cache_time=?", new Object[] { then });
		}
		db.close();
	}

	private static Map<String, Object> serverRow(String table, String key, Object value) {
		return byField(server.cms.rows(table), key, value);
	}

	private static Map<String, Object> byField(List<Map<String, Object>> rows, String key, Object value) {
		synchronized (server) {
			for (Map<String, Object> r : rows) {
				// Values are compared as strings, so the number 1 matches "1", and a null value
				// matches a missing field.
				if (String.valueOf(value).equals(String.valueOf(r.get(key)))) {
					return r;
				}
			}
		}
		return null;
	}

	private static Map<String, Object> byPrefix(List<Map<String, Object>> rows, String key, String prefix) {
		// The lock keeps the list from being changed by the app's threads while it is scanned.
		synchronized (server) {
			for (Map<String, Object> r : rows) {
				if (String.valueOf(r.get(key)).startsWith(prefix)) {
					return r;
				}
			}
		}
		return null;
	}
}
