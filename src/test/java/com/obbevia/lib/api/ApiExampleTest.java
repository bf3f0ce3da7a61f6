/*
 * Shows how a caller wires up lib.api and lib.crud. NotesApi gives the endpoint and signing key,
 * Notes ties every object name to Note and keeps local rows in a database the test creates, and
 * Result records what each CRUD call reports. The calls answer later, so each step polls with
 * waitFor until its listener or the database shows the answer. CrudManager and AuthSession
 * singletons are set here and reset by TestTVFApplication before the next test. RSS parsing points
 * the JAXP system property at AndroidSaxParserFactory only while a feed is read.
 */
package com.obbevia.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obbevia.celapp.tvf.activity.AppTestBase;
import com.obbevia.celapp.utils.rss.Feed;
import com.obbevia.celapp.utils.rss.Item;
import com.obbevia.celapp.utils.rss.RSSFeedHandler;
import com.obbevia.lib.crud.CrudManager;
import com.obbevia.lib.crud.CrudObj;
import com.obbevia.lib.crud.CrudQuery;
import com.obbevia.lib.crud.CrudResponseListener;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Example of a caller of lib.api and lib.crud: it gives Api the server's URL and key, maps one
 * object type ("note") to a class, and runs log-in, schema, create, read, update and delete
 * against the replacement server; then it reads the server's RSS feed with RSSFeedHandler.
 * Run it with: mvn -B test -Dtest=ApiExampleTest
 */
public class ApiExampleTest extends AppTestBase {
	/** The caller's API: where the "requests" entry point is and the key that signs requests. */
	public static class NotesApi extends Api {
		@Override
		public String getApiUrl() {
			// failuresReachTheirOwnListeners overrides this with a page URL, to get an answer that
			// is not JSON.
			return "https://cms-host.example/api/entry.php";
		}

		@Override
		public String getPrivateKey() {
			// Signs every request, so it must match the server's key or the calls are refused.
			return "local-api-secret";
		}
	}

	/** One object type: each @Key field is a column, read and written through String accessors. */
	public static class Note extends CrudObj {
		@Key(map = "title")
		private String title;
		@Key(map = "body")
		private String body;
		/**
		 * Kept as a String, so an increment by 1 on "0" is checked as "1".
		 */
		@Key(map = "likes")
		private String likes;

		@Override
		public String getObj() {
			// Also the name of the local table: the test counts rows in table "note".
			return "note";
		}

		public String getStringTitle() {
			return title;
		}

		public void setStringTitle(String v) {
			title = v;
		}

		public String getStringBody() {
			return body;
		}

		public void setStringBody(String v) {
			body = v;
		}

		public String getStringLikes() {
			return likes;
		}

		public void setStringLikes(String v) {
			likes = v;
		}
	}

	/** The caller's CrudManager: its Api, and the class of each object name. */
	public static class Notes extends CrudManager {
		public Notes(SQLiteDatabase db) {
			super(db);
		}

		@Override
		public Api createApi() {
			return new NotesApi();
		}

		@Override
		public Class<?> getObjClass(String obj) {
			// Every name maps to Note; the last test overrides this to throw for any name other
			// than "note".
			return Note.class;
		}
	}

	/** Keeps what a CRUD call reports: the local rows first (queries only), then the server's. */
	static class Result implements CrudResponseListener {
		List<CrudObj> local;
		List<CrudObj> remote;

		@Override
		public void onSuccess(List<CrudObj> list, boolean isLocalDb) {
			if (isLocalDb) {
				local = list;
			} else {
				remote = list;
			}
		}

		@Override
		public void onFailure(Exception e) {
			// Throws on whatever thread reports the failure.
			throw new AssertionError(e);
		}
	}

	/**
	 * The host's part: Android's default SAX parser processes namespaces, so handlers get local
	 * names; the JDK's default one does so only when asked.
	 */
	public static class AndroidSaxParserFactory extends SAXParserFactory {
		/**
		 * newDefaultInstance ignores the javax.xml.parsers.SAXParserFactory property. newInstance
		 * would read that property while it names this class and build another wrapper instead of
		 * a JDK parser factory.
		 */
		private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

		public AndroidSaxParserFactory() {
			jdk.setNamespaceAware(true);
		}

		@Override
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			// Every parser comes from the one JDK factory, which was made namespace-aware in the
			// constructor.
			return jdk.newSAXParser();
		}

		@Override
		public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException,
				SAXNotSupportedException {
			// Forwarded so that features a caller sets reach the factory that actually builds the
			// parsers.
			jdk.setFeature(name, value);
		}

		@Override
		public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException,
				SAXNotSupportedException {
			return jdk.getFeature(name);
		}
	}

	@Test
	public void notesThroughTheApiAndTheNewsFeed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Log in with an outside account: the server answers with the user and a token.
		AuthSession.authenticate(new NotesApi(), context, null, "100007", "FB", "Asha Fan", "asha@example.com",
				"https://graph.facebook.com/100007/picture", "fb-token", null);
		// The listener is null, so the log-in is only seen through AuthSession.getInst() becoming
		// non-null.
		waitFor(() -> AuthSession.getInst() != null);
		assertEquals("Asha Fan", AuthSession.getInst().getUser().getName());

		// Local rows live in the caller's database; the first call for "note" fetches its schema.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// Must come before save, which uses the current CrudManager.
		CrudManager.setInst(new Notes(db));

		Note note = new Note();
		note.setStringTitle("Hello");
		note.setStringBody("My first note.");
		note.setStringLikes("0");
		Result created = new Result();
		note.save(created);
		waitFor(() -> created.remote != null);
		// The id is read only after the server has answered, and the local row must carry both
		// this id and the title.
		String id = note.getStringId();
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "note", "id=? and title=?", new String[] {id, "Hello"}));

		CrudQuery query = new CrudQuery("note");
		query.whereEqualsTo("title", "Hello");
		Result read = new Result();
		query.query(read);
		waitFor(() -> read.remote != null);
		// Only remote is waited on; local is read afterwards because the local rows are reported
		// first.
		assertEquals(1, read.local.size());
		Note mine = (Note)read.remote.get(0);
		assertEquals(id, mine.getStringId());
		assertEquals("My first note.", mine.getStringBody());

		Result liked = new Result();
		mine.increment("likes", 1, liked);
		waitFor(() -> liked.remote != null);
		// The increment changes mine itself: its likes go from "0" to "1".
		assertEquals("1", mine.getStringLikes());

		// No listener is set for delete, so the wait polls the local table until the row is gone.
		mine.setResponseListener(null);
		mine.delete();
		waitFor(() -> DatabaseUtils.queryNumEntries(db, "note", "id=?", new String[] {id}) == 0);
		CrudQuery gone = new CrudQuery("note");
		gone.whereEqualsTo("id", id);
		Result none = new Result();
		gone.query(none);
		waitFor(() -> none.remote != null);
		// An empty remote answer for the id shows the server deleted the note as well.
		assertTrue(none.remote.isEmpty());

		// The server's news feed, newest first.
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		Feed feed = RSSFeedHandler.create("https://cms-host.example/feed.xml").getFeed();
		// Cleared right after the read, so later code gets the JDK's default factory again.
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
		assertEquals("The Figure: news", feed.getTitle());
		List<Map<String, Object>> news = server.cms.rows("news");
		List<Item> items = feed.getItems();
		assertEquals(news.size(), items.size());
		// Newest first: the last row in the store becomes the first item.
		assertEquals(news.get(news.size() - 1).get("title"), items.get(0).getTitle());
	}

	@Test
	public void rssFeedReadsEnglishDatesInAnyLocalePastTheChannelsPubDate() throws Exception {
		File xml = File.createTempFile("feed", ".xml");
		// The channel's pubDate is 5 March and the item's is 6 March. The item must keep its own
		// date: 6 March 2013 10:00 UTC is 15770 days after 1970, which gives 1362564000 seconds,
		// or 1362564000000 ms.
		Files.write(xml.toPath(), ("<rss><channel><title>News</title><pubDate>Tue, 5 Mar 2013 10:00:00 +0000</pubDate>"
				+ "<item><title>Tour</title><pubDate>Wed, 6 Mar 2013 10:00:00 +0000</pubDate></item></channel></rss>").getBytes("UTF-8"));
		Locale locale = Locale.getDefault();
		// With a German default, the English "Wed" and "Mar" parse only if the date parser does
		// not use the default locale.
		Locale.setDefault(Locale.GERMANY);
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		try {
			Feed feed = RSSFeedHandler.create(xml).getFeed();
			assertEquals("Tour", feed.getItems().get(0).getTitle());
			assertEquals(1362564000000L, feed.getItems().get(0).getPubDate().getTime());
		} finally {
			System.clearProperty("javax.xml.parsers.SAXParserFactory");
			Locale.setDefault(locale);
		}
	}

	/** Keeps how a log-in was answered: its session or its failure. */
	static class LogIn implements AuthSession.AuthResponseListener {
		/**
		 * Holds the session on success or the exception on failure; it stays null until an answer
		 * arrives.
		 */
		Object answer;

		@Override
		public void onSyncSuccess(AuthSession session) {
			answer = session;
		}

		@Override
		public void onSyncFailure(Exception e) {
			answer = e;
		}
	}

	@Test
	public void failuresReachTheirOwnListeners() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// An answer that is not JSON: the entry point's URL gives a web page.
		LogIn page = new LogIn();
		AuthSession.authenticate(new NotesApi() {
			@Override
			public String getApiUrl() {
				return "https://cms-host.example/news/1.html";
			}
		}, context, null, "100007", "FB", "Asha Fan", "asha@example.com", "", "fb-token", page);
		waitFor(() -> page.answer != null);
		// The page body reaches the listener as a JSONException, not as a session.
		assertTrue(page.answer instanceof JSONException);

		// A second log-in is not answered with the first one's session.
		LogIn first = new LogIn();
		AuthSession.authenticate(new NotesApi(), context, null, "100007", "FB", "Asha Fan", "asha@example.com", "", "fb-token", first);
		waitFor(() -> first.answer != null);
		LogIn second = new LogIn();
		AuthSession.authenticate(new NotesApi(), context, null, "100008", "FB", "Ravi Fan", "ravi@example.com", "", "fb-token2", second);
		waitFor(() -> second.answer != null);
		// Compares identity: the second listener must get its own answer, not the object handed to
		// the first.
		assertNotSame(first.answer, second.answer);

		// A request the server refuses: a like for a note it does not have.
		CrudManager.setInst(new Notes(SQLiteDatabase.create(null)));
		Note gone = new Note();
		// The server has no note 99, so it refuses the increment with the message checked below.
		gone.setStringId("99");
		List<Exception> refused = new ArrayList<Exception>();
		gone.increment("likes", 1, new CrudResponseListener() {
			@Override
			public void onSuccess(List<CrudObj> list, boolean isLocalDb) {
				// A success here would mean the server took a like for a note it does not have.
				throw new AssertionError("liked a missing note");
			}

			@Override
			public void onFailure(Exception e) {
				refused.add(e);
			}
		});
		waitFor(() -> !refused.isEmpty());
		assertEquals("no row 99", refused.get(0).getMessage());

		// Local rows of a table whose class the caller cannot give: the other queries still get their own.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// The tables are made by hand, so local rows exist without any schema fetch; draft has no
		// class.
		db.execSQL("create table draft (id integer primary key)");
		db.execSQL("create table note (id integer primary key, title text, body text, likes text)");
		db.execSQL("insert into note (id, title) values (4, 'Kept')");
		Notes notes = new Notes(db) {
			@Override
			public Class<?> getObjClass(String obj) {
				if (!obj.equals("note")) {
					throw new IllegalArgumentException("no class for " + obj);
				}
				return Note.class;
			}
		};
		CrudQuery draft = new CrudQuery("draft");
		Result drafts = new Result();
		// Listeners are set on the queries themselves because queryLocal takes only the list.
		draft.setResponseListener(drafts);
		CrudQuery note = new CrudQuery("note");
		Result kept = new Result();
		note.setResponseListener(kept);
		// Draft comes first, so its failed class lookup must not stop the note query that follows.
		notes.queryLocal(Arrays.asList(draft, note));
		waitFor(() -> kept.local != null);
		// The draft query gets no local rows reported at all.
		assertNull(drafts.local);
		assertEquals("Kept", ((Note)kept.local.get(0)).getStringTitle());
	}
}
