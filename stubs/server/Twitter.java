/*
 * Part of the replacement server (see Server): it stands in for Twitter's API on api.twitter.com
 * as twitter4j 4.0.7 calls it. OAuth 1.0a sign-in: POST /oauth/request_token, the sign-in page
 * GET /oauth/authenticate (or /oauth/authorize) whose "Authorize app" link calls the app's
 * callback with oauth_token and oauth_verifier, POST /oauth/access_token. REST 1.1:
 * account/verify_credentials, users/show, statuses/user_timeline and statuses/update, in the JSON
 * shapes twitter4j parses. OAuth signatures are not checked; the consumer key must be one of the
 * apps in data/twitter.json and the access token one this server issued or one listed there.
 * The sign-in page signs in data's "login_user": a request token is authorized for that user.
 */
package server;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Twitter {
	private final Map<String, Object> conf;
	private final List<Map<String, Object>> users;
	private final List<Map<String, Object>> statuses;
	/**
	 * Access token -> screen name.
	 */
	private final Map<String, String> tokens = new LinkedHashMap<String, String>();
	/**
	 * Request token -> its callback, verifier and consumer key.
	 */
	private final Map<String, Map<String, Object>> requestTokens = new LinkedHashMap<String, Map<String, Object>>();

	@SuppressWarnings("unchecked")
	Twitter(Map<String, Object> conf) {
		this.conf = conf;
		users = (List<Map<String, Object>>)conf.get("users");
		statuses = (List<Map<String, Object>>)conf.get("statuses");
		for (Map<String, Object> u : users) {
			if (u.get("token") != null) {
				tokens.put((String)u.get("token"), (String)u.get("screen_name"));
			}
		}
	}

	/**
	 * The read-only keys the CMS hands out: consumer_key, consumer_secret, user_token, user_secret.
	 */
	public Object readOnlyKeys() {
		return conf.get("read_only");
	}

	public String verifierFor(String requestToken) {
		Map<String, Object> t = requestTokens.get(requestToken);
		return t == null ? null : (String)t.get("verifier");
	}

	public List<Map<String, Object>> statuses() {
		return statuses;
	}

	private static Server.Response error(int status, int code, String msg) {
		return Server.json(status, Json.obj("errors", List.of(Json.obj("code", code, "message", msg))));
	}

	Server.Response handle(Server.Request r) {
		// OAuth parameters come in the Authorization header; twitter4j may also send some as form
		// fields.
		Map<String, String> p = new LinkedHashMap<String, String>(r.params);
		String auth = r.headers.get("authorization");
		if (auth != null) {
			for (Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth); m.find();) {
				p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		if (!knownApp(p.get("oauth_consumer_key")) && !r.path.startsWith("/oauth/authenticate") && !r.path.startsWith("/oauth/authorize")) {
			return error(401, 32, "Could not authenticate you.");
		}
		switch (r.method + " " + r.path) {
		case "POST /oauth/request_token": {
			String token = Server.token();
			requestTokens.put(token, Json.obj("callback", p.getOrDefault("oauth_callback", "oob"), "verifier", Server.token(),
				"consumer_key", p.get("oauth_consumer_key")));
			return Server.text(200, "text/html; charset=utf-8", "oauth_token=" + token + "&oauth_token_secret=" + Server.token()
				+ "&oauth_callback_confirmed=true");
		}
		case "GET /oauth/authenticate":
		case "GET /oauth/authorize": {
			Map<String, Object> t = requestTokens.get(p.get("oauth_token"));
			if (t == null) {
				return Server.text(401, "text/html; charset=utf-8", "<html><body>This page is no longer valid.</body></html>");
			}
			String cb = (String)t.get("callback");
			String target = cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + enc(p.get("oauth_token"))
				+ "&oauth_verifier=" + enc((String)t.get("verifier"));
			return Server.text(200, "text/html; charset=utf-8", "<html><head><title>Authorize app</title></head><body>"
				+ "<p>Signed in as @" + conf.get("login_user") + ".</p><p><a id=\"allow\" href=\"" + target.replace("&", "&amp;")
				+ "\">Authorize app</a></p></body></html>");
		}
		case "POST /oauth/access_token": {
			Map<String, Object> t = requestTokens.get(p.get("oauth_token"));
			if (t == null || !t.get("verifier").equals(p.get("oauth_verifier"))) {
				return Server.text(401, "text/plain", "Invalid request token.");
			}
			requestTokens.remove(p.get("oauth_token"));
			Map<String, Object> u = user("screen_name", conf.get("login_user"));
			String token = u.get("id") + "-" + Server.token();
			tokens.put(token, (String)u.get("screen_name"));
			return Server.text(200, "text/html; charset=utf-8", "oauth_token=" + token + "&oauth_token_secret=" + Server.token()
				+ "&user_id=" + u.get("id") + "&screen_name=" + u.get("screen_name"));
		}
		}
		Map<String, Object> me = user("screen_name", tokens.get(p.get("oauth_token")));
		if (me == null) {
			return error(401, 89, "Invalid or expired token.");
		}
		switch (r.method + " " + r.path) {
		case "GET /1.1/account/verify_credentials.json":
			return Server.json(200, userJson(me));
		case "GET /1.1/users/show.json": {
			Map<String, Object> u = p.containsKey("user_id") ? user("id", p.get("user_id")) : user("screen_name", p.get("screen_name"));
			return u == null ? error(404, 50, "User not found.") : Server.json(200, userJson(u));
		}
		case "GET /1.1/statuses/user_timeline.json": {
			Map<String, Object> u = p.containsKey("user_id") ? user("id", p.get("user_id"))
				: p.containsKey("screen_name") ? user("screen_name", p.get("screen_name")) : me;
			if (u == null) {
				return error(404, 34, "Sorry, that page does not exist.");
			}
			// Any count is honoured here, while Twitter returns at most 200 tweets for one
			// user_timeline request.
			int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : 20;
			long since = p.containsKey("since_id") ? Long.parseLong(p.get("since_id")) : 0;
			long max = p.containsKey("max_id") ? Long.parseLong(p.get("max_id")) : Long.MAX_VALUE;
			List<Object> l = new ArrayList<Object>();
			for (int i = statuses.size() - 1; i >= 0 && l.size() < count; i--) {
				Map<String, Object> s = statuses.get(i);
				long id = ((Number)s.get("id")).longValue();
				if (s.get("user").equals(u.get("screen_name")) && id > since && id <= max) {
					l.add(statusJson(s));
				}
			}
			return Server.json(200, l);
		}
		case "POST /1.1/statuses/update.json": {
			String text = p.get("status");
			// Only a missing or empty status is refused here; Twitter also rejects text over 280
			// characters and a duplicate of a recent tweet, both of which this stub stores.
			if (text == null || text.isEmpty()) {
				return error(403, 170, "Missing required parameter: status.");
			}
			long id = 0;
			for (Map<String, Object> s : statuses) {
				id = Math.max(id, ((Number)s.get("id")).longValue());
			}
			// A new id is one above the largest stored id, so with ids 5 and 9 the next is 10;
			// Twitter's ids are time-based Snowflake values, not consecutive.
			Map<String, Object> s = Json.obj("id", id + 1, "user", me.get("screen_name"), "text", text,
				"created", Server.cmsDate(new java.util.Date()));
			statuses.add(s);
			return Server.json(200, statusJson(s));
		}
		default:
			return error(404, 34, "Sorry, that page does not exist.");
		}
	}

	@SuppressWarnings("unchecked")
	private boolean knownApp(String consumerKey) {
		for (Object a : (List<Object>)conf.get("apps")) {
			if (((Map<String, Object>)a).get("consumer_key").equals(consumerKey)) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> user(String key, Object value) {
		for (Map<String, Object> u : users) {
			if (String.valueOf(u.get(key)).equalsIgnoreCase(String.valueOf(value))) {
				return u;
			}
		}
		return null;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * A CMS date as Twitter writes dates: "Wed Aug 27 13:08:45 +0000 2008".
	 */
	private static String twitterDate(Object cmsDate) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(Server.parseCmsDate((String)cmsDate));
	}

	private Map<String, Object> userJson(Map<String, Object> u) {
		int count = 0;
		for (Map<String, Object> s : statuses) {
			count += s.get("user").equals(u.get("screen_name")) ? 1 : 0;
		}
		String pic = "cms-host.example/media/" + u.get("pic");
		// Apart from statuses_count, which is counted from the stored statuses, and
		// followers_count, which is taken from data, the counters and flags are fixed here, while
		// Twitter reports the account's real figures for fields such as friends_count,
		// favourites_count and verified.
		return Json.obj("id", u.get("id"), "id_str", "" + u.get("id"), "name", u.get("name"), "screen_name", u.get("screen_name"),
			"location", "", "description", u.getOrDefault("description", ""), "url", null, "protected", false,
			"followers_count", u.getOrDefault("followers", 0), "friends_count", 0, "listed_count", 0,
			"created_at", twitterDate(u.get("created")), "favourites_count", 0, "utc_offset", null, "time_zone", null,
			"geo_enabled", false, "verified", false, "statuses_count", count, "lang", "en",
			"profile_image_url", "http://" + pic, "profile_image_url_https", "https://" + pic,
			"default_profile", true, "default_profile_image", false, "following", false, "follow_request_sent", false);
	}

	private Map<String, Object> statusJson(Map<String, Object> s) {
		return Json.obj("created_at", twitterDate(s.get("created")), "id", s.get("id"), "id_str", "" + s.get("id"),
			"text", s.get("text"), "source", "web", "truncated", false, "in_reply_to_status_id", null,
			"in_reply_to_status_id_str", null, "in_reply_to_user_id", null, "in_reply_to_user_id_str", null,
			"in_reply_to_screen_name", null, "user", userJson(user("screen_name", s.get("user"))), "geo", null,
			"coordinates", null, "place", null, "contributors", null, "is_quote_status", false, "retweet_count", 0,
			"favorite_count", 0, "favorited", false, "retweeted", false, "lang", "en",
			"entities", Json.obj("hashtags", List.of(), "symbols", List.of(), "user_mentions", List.of(), "urls", List.of()));
	}
}
