/*
 * Part of the replacement server (see Server): it stands in for the app's CMS, the entry point
 * /cms_web/CelAppCMS/src/mvc/entry.php. Every request is signed as CMSConnector signs it (the
 * legacy C2DM reg_device, with no ts and no hash, is taken unsigned); a bad signature gets
 * {"error":"bad signature"}. A request with a mode gets that mode's answer; one without gets the
 * start-up batch: {"min_version_code":N,"data":{mode:answer,...}} for the modes in "modes".
 * Answers are computed from a store seeded from data/cms.json (tables of rows in the shapes the
 * app reads), and what the app posts is stored there. cid and the secret key come from that file.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Cms {
	private static class Failure extends Exception {
		Failure(String msg) {
			super(msg);
		}
	}

	private final Server server;
	private final Map<String, Object> conf;
	private final Map<String, Object> tables;
	private int minVersionCode;

	@SuppressWarnings("unchecked")
	Cms(Server server, Map<String, Object> conf) {
		this.server = server;
		this.conf = conf;
		tables = (Map<String, Object>)conf.get("tables");
		minVersionCode = Server.num(conf.get("min_version_code"));
	}

	public void setMinVersionCode(int code) {
		minVersionCode = code;
	}

	/**
	 * The refresh knob: whether the answers of a list mode carry "refresh": true.
	 */
	@SuppressWarnings("unchecked")
	public void setRefresh(String mode, boolean on) {
		((Map<String, Object>)conf.get("refresh")).put(mode, on);
	}

	/**
	 * The live rows of a table (fan_wall, devices, invites, fans, ...).
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> rows(String table) {
		Object t = tables.get(table);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			tables.put(table, t);
		}
		return (List<Map<String, Object>>)t;
	}

	Server.Response handle(Server.Request r) {
		Map<String, String> p = r.params;
		Object answer;
		try {
			boolean legacy = "reg_device".equals(p.get("mode")) && p.get("ts") == null && p.get("hash") == null;
			if (!legacy && !Server.signed(p, (String)conf.get("secret_key"))) {
				throw new Failure("bad signature");
			}
			if (!conf.get("cid").toString().equals(p.get("cid"))) {
				throw new Failure("unknown cid");
			}
			Map<String, Object> fan = fan(p);
			answer = p.get("mode") != null ? mode(p.get("mode"), p, fan) : batch(p, fan);
		} catch (Failure e) {
			answer = Json.obj("error", e.getMessage());
		}
		return Server.json(200, answer);
	}

	@SuppressWarnings("unchecked")
	private Object batch(Map<String, String> p, Map<String, Object> fan) throws Failure {
		if (p.get("modes") == null) {
			throw new Failure("no mode");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		List<Object> params = (List<Object>)Json.parseObject(p.get("modes")).get("params");
		for (Object o : params) {
			Map<String, String> sub = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>)o).entrySet()) {
				if (e.getValue() != null) {
					sub.put(e.getKey(), e.getValue().toString());
				}
			}
			String mode = sub.get("mode");
			try {
				data.put(mode, mode(mode, sub, fan));
			} catch (Failure e) {
				data.put(mode, Json.obj("error", e.getMessage(), "data", new ArrayList<Object>()));
			}
		}
		return Json.obj("min_version_code", minVersionCode, "data", data);
	}

	private Object mode(String mode, Map<String, String> p, Map<String, Object> fan) throws Failure {
		switch (mode) {
		case "get_resource":
			return list(mode, rows("resources"), "id", p);
		case "get_imgs":
		case "get_videos":
		case "get_news":
		case "get_audio":
			return list(mode, rows(mode.substring(4)), "id", p);
		case "get_timeline_img":
			return list(mode, rows("timeline"), "timeline_id", p);
		case "get_announcements": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(rows("announcements"));
			l.sort((a, b) -> ((String)b.get("pub_date")).compareTo((String)a.get("pub_date")));
			return list(mode, l, "id", p);
		}
		case "get_ads": {
			String now = Server.cmsDate(new Date());
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> ad : rows("ads")) {
				if (((String)ad.get("start")).compareTo(now) <= 0 && ((String)ad.get("expires")).compareTo(now) > 0) {
					l.add(ad);
				}
			}
			return list(mode, l, "ad_id", p);
		}
		case "get_fbmyrotoken":
			return Json.obj("data", server.graph.readOnlyToken());
		case "get_twittermyrotoken":
			return Json.obj("data", server.twitter.readOnlyKeys());
		case "get_funda":
			return list(mode, rows("funda"), "id", p);
		case "get_faq":
			return Json.obj("data", conf.get("faq"));
		case "get_obj":
			return Json.obj("data", rows(objTable(p.get("obj"), "Event", "events", "People", "people", "Tracks", "tracks", "Temples", "temples")));
		case "get_textandimg":
			return Json.obj("data", tagged(rows("textandimg"), p.get("tag")));
		case "get_taggeddata":
			return Json.obj("data", tagged(rows(objTable(p.get("obj"), "Books", "books", "Chapters", "chapters", "Sections", "sections", "Randomimg", "random_img")), p.get("tag")));
		case "get_fw":
			return getFw(p);
		case "get_ext_fw_replies":
			return getReplies(p);
		case "add_to_fw":
			return addToFw(p, fan);
		case "multi_add_to_fw":
			return multiAddToFw(p);
		case "add_to_ext_fw":
			return addToExtFw(p, fan);
		case "like":
			return like(p, fan);
		case "auth_fan":
			return authFan(p, fan);
		case "unauth_fan":
			return unauthFan(p);
		case "reg_device":
			return regDevice(p, fan);
		case "send_invite":
			return sendInvite(p, fan);
		case "post_talent":
			return postTalent(p);
		case "get_top_fans":
			return topFans();
		case "get_points":
			return points(fan);
		default:
			throw new Failure("unknown mode " + mode);
		}
	}

	private String objTable(String obj, String... pairs) throws Failure {
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i].equals(obj)) {
				return pairs[i + 1];
			}
		}
		throw new Failure("unknown obj " + obj);
	}

	private static List<Map<String, Object>> tagged(List<Map<String, Object>> rows, String tag) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			if (tag == null || tag.equals(row.get("tag"))) {
				l.add(row);
			}
		}
		return l;
	}

	/**
	 * Rows with idKey above min_id, at most limit of them, in the given order, optionally of one
	 * tag; "refresh": true when the data file (or setRefresh) asks it for this mode, and then
	 * every row whatever min_id, since the app empties its table first.
	 */
	private Map<String, Object> list(String mode, List<Map<String, Object>> rows, String idKey, Map<String, String> p) {
		@SuppressWarnings("unchecked")
		boolean refresh = Boolean.TRUE.equals(((Map<String, Object>)conf.get("refresh")).get(mode));
		int minId = p.get("min_id") == null || refresh ? Integer.MIN_VALUE : Server.num(p.get("min_id"));
		int limit = p.get("limit") == null ? Integer.MAX_VALUE : Server.num(p.get("limit"));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : tagged(rows, p.get("tag"))) {
			if (l.size() < limit && Server.num(row.get(idKey)) > minId) {
				l.add(row);
			}
		}
		Map<String, Object> answer = Json.obj("data", l);
		if (refresh) {
			answer.put("refresh", true);
		}
		return answer;
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, Object... kv) {
		for (Map<String, Object> row : rows) {
			boolean match = true;
			for (int i = 0; i < kv.length; i += 2) {
				match &= String.valueOf(row.get((String)kv[i])).equals(String.valueOf(kv[i + 1]));
			}
			if (match) {
				return row;
			}
		}
		return null;
	}

	private static int nextId(List<Map<String, Object>> rows, String idKey) {
		int max = 0;
		for (Map<String, Object> row : rows) {
			max = Math.max(max, Server.num(row.get(idKey)));
		}
		return max + 1;
	}

	// ---- fan wall ----

	private Object getFw(Map<String, String> p) {
		int mark = p.get("mark") == null ? 0 : Server.num(p.get("mark"));
		int limit = p.get("limit") == null ? Integer.MAX_VALUE : Server.num(p.get("limit"));
		List<Map<String, Object>> all = rows("fan_wall");
		List<Object> l = new ArrayList<Object>();
		for (int i = all.size() - 1; i >= 0 && l.size() < limit; i--) {
			if (Server.num(all.get(i).get("mark")) == mark) {
				l.add(withReplies(all.get(i)));
			}
		}
		return Json.obj("data", l);
	}

	/**
	 * A post with "replies": the reply count and the latest three replies. A post's replies are
	 * those made to its CMS id ("FW") or to its own source's id (a tweet's replies are "TW").
	 */
	private Map<String, Object> withReplies(Map<String, Object> post) {
		List<Object> replies = new ArrayList<Object>();
		for (Map<String, Object> r : rows("fan_wall_reply")) {
			Object src = r.get("main_post_src");
			Object ext = r.get("main_post_ext_id");
			if (("FW".equals(src) && ext.equals("" + post.get("id")))
				|| (src.equals(post.get("source")) && ext.equals(post.get("ext_id")))) {
				replies.add(r);
			}
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>(post);
		o.put("replies", Json.obj("count", replies.size(), "data", replies.subList(Math.max(0, replies.size() - 3), replies.size())));
		return o;
	}

	private Object getReplies(Map<String, String> p) {
		int limit = p.get("limit") == null ? Integer.MAX_VALUE : Server.num(p.get("limit"));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows("fan_wall_reply")) {
			if (r.get("main_post_ext_id").equals(p.get("main_post_ext_id")) && r.get("main_post_src").equals(p.get("main_post_src"))) {
				l.add(r);
			}
		}
		return Json.obj("data", l.subList(Math.max(0, l.size() - limit), l.size()));
	}

	/**
	 * Stores one post, or finds the one already stored for the same source post.
	 */
	private Map<String, Object> storeFw(Map<String, Object> in, boolean[] isNew) {
		List<Map<String, Object>> fw = rows("fan_wall");
		Map<String, Object> row = find(fw, "source", in.get("source"), "ext_id", in.get("ext_id"));
		isNew[0] = row == null;
		if (row == null) {
			row = Json.obj("id", nextId(fw, "id"), "comment", in.get("comment"), "like_cnt", 0, "pic", in.get("pic"),
				"create_time", in.get("create_time"), "name", in.get("name"), "ext_uid", in.get("uid"),
				"source", in.get("source"), "mark", Server.num(in.get("mark")), "ext_id", in.get("ext_id"),
				"hidden", Server.num(in.get("hidden")));
			fw.add(row);
		}
		return row;
	}

	private Object addToFw(Map<String, String> p, Map<String, Object> fan) {
		boolean[] isNew = new boolean[1];
		Map<String, Object> row = storeFw(new LinkedHashMap<String, Object>(p), isNew);
		if (isNew[0]) {
			award(fan, "posts");
		}
		return Json.obj("data", row);
	}

	@SuppressWarnings("unchecked")
	private Object multiAddToFw(Map<String, String> p) {
		List<Object> out = new ArrayList<Object>();
		for (Object o : (List<Object>)Json.parseObject(p.get("data")).get("data")) {
			out.add(withReplies(storeFw((Map<String, Object>)o, new boolean[1])));
		}
		return Json.obj("data", out);
	}

	private Object addToExtFw(Map<String, String> p, Map<String, Object> fan) {
		List<Map<String, Object>> replies = rows("fan_wall_reply");
		int id = nextId(replies, "id");
		replies.add(Json.obj("id", id, "comment", p.get("comment"), "like_cnt", 0, "pic", p.get("pic"),
			"create_time", p.get("create_time"), "name", p.get("name"), "ext_uid", p.get("uid"),
			"source", p.get("source"), "ext_id", p.get("ext_id"), "main_post_ext_id", p.get("main_post_ext_id"),
			"main_post_src", p.get("main_post_src")));
		award(fan, "replies");
		return Json.obj("id", id);
	}

	/**
	 * One more like on a stored item; Facebook items, which the CMS does not hold, are counted in
	 * the likes table by obj and id.
	 */
	private Object like(Map<String, String> p, Map<String, Object> fan) throws Failure {
		String obj = p.get("obj");
		Map<String, Object> row;
		if (obj.equals("fb") || obj.equals("fb_reply")) {
			row = find(rows("likes"), "obj", obj, "id", p.get("id"));
			if (row == null) {
				row = Json.obj("obj", obj, "id", p.get("id"), "like_cnt", 0);
				rows("likes").add(row);
			}
		} else {
			row = find(rows(objTable(obj, "img", "imgs", "video", "videos", "fanwall", "fan_wall",
				"ext_fanwall_reply", "fan_wall_reply", "news", "news")), "id", p.get("id"));
			if (row == null) {
				throw new Failure("no " + obj + " " + p.get("id"));
			}
		}
		row.put("like_cnt", Server.num(row.get("like_cnt")) + 1);
		award(fan, "likes");
		return Json.obj("like_cnt", row.get("like_cnt"));
	}

	// ---- fans, devices, invites, talent ----

	/**
	 * The fan whose session the request carries (client_id and access_token), or null.
	 */
	private Map<String, Object> fan(Map<String, String> p) {
		if (p.get("client_id") == null || p.get("access_token") == null) {
			return null;
		}
		return find(rows("fans"), "id", p.get("client_id"), "token", p.get("access_token"));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> fanByLogin(String uid, String src) {
		for (Map<String, Object> f : rows("fans")) {
			if (find((List<Map<String, Object>>)f.get("logins"), "uid", uid, "src", src) != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Signs a fan in with an outside account: the fan that has this login, else the fan of the
	 * current session, else a new fan. A new login earns the login points.
	 */
	@SuppressWarnings("unchecked")
	private Object authFan(Map<String, String> p, Map<String, Object> session) {
		Map<String, Object> fan = fanByLogin(p.get("uid"), p.get("src"));
		if (fan == null) {
			fan = session;
			if (fan == null) {
				fan = Json.obj("id", nextId(rows("fans"), "id"), "ts", Server.cmsDate(new Date()),
					"logins", new ArrayList<Object>(), "points", new LinkedHashMap<String, Object>());
				rows("fans").add(fan);
			}
			((List<Object>)fan.get("logins")).add(Json.obj("uid", p.get("uid"), "src", p.get("src")));
			award(fan, "login");
		}
		fan.put("name", p.get("name"));
		fan.put("pic", p.get("pic"));
		if (p.get("email") != null) {
			fan.put("email", p.get("email"));
		}
		if (p.get("device_id") != null) {
			fan.put("device_id", p.get("device_id"));
		}
		if (fan.get("token") == null) {
			fan.put("token", Server.token());
		}
		return Json.obj("client_id", fan.get("id"), "access_token", fan.get("token"));
	}

	/**
	 * Drops the login; "remove" when the fan has no login left, which also ends its session.
	 */
	@SuppressWarnings("unchecked")
	private Object unauthFan(Map<String, String> p) {
		Map<String, Object> fan = fanByLogin(p.get("uid"), p.get("src"));
		if (fan == null) {
			return Json.obj("data", "ok");
		}
		List<Map<String, Object>> logins = (List<Map<String, Object>>)fan.get("logins");
		logins.remove(find(logins, "uid", p.get("uid"), "src", p.get("src")));
		if (!logins.isEmpty()) {
			return Json.obj("data", "ok");
		}
		fan.put("token", null);
		return Json.obj("data", "remove");
	}

	private Object regDevice(Map<String, String> p, Map<String, Object> fan) {
		Map<String, Object> d = find(rows("devices"), "device_id", p.get("device_id"));
		if (d == null) {
			d = Json.obj("device_id", p.get("device_id"));
			rows("devices").add(d);
		}
		d.put("code", p.get("code"));
		d.put("registered", !"false".equals(p.get("register")));
		d.put("client_id", fan == null ? null : fan.get("id"));
		d.put("ts", Server.cmsDate(new Date()));
		return Json.obj("data", "ok");
	}

	@SuppressWarnings("unchecked")
	private Object sendInvite(Map<String, String> p, Map<String, Object> fan) {
		List<Object> failed = new ArrayList<Object>();
		int pass = 0;
		int points = 0;
		for (Object t : (List<Object>)Json.parseObject(p.get("data")).get("targets")) {
			String email = (String)t;
			if (email.indexOf('@') <= 0) {
				failed.add(email);
				continue;
			}
			pass++;
			rows("invites").add(Json.obj("email", email, "client_id", fan == null ? null : fan.get("id"), "ts", Server.cmsDate(new Date())));
			points += award(fan, "invites");
		}
		return Json.obj("data", Json.obj("fail_cnt", failed.size(), "data", failed, "pass_cnt", pass, "points", points));
	}

	/**
	 * A talent entry becomes a video tagged "talent" that plays its YouTube link.
	 */
	private Object postTalent(Map<String, String> p) {
		List<Map<String, Object>> videos = rows("videos");
		Map<String, Object> v = Json.obj("id", nextId(videos, "id"), "title", p.get("name"),
			"description", "Recommended by " + p.get("reco") + ". Handicap " + p.get("handicap") + ", club " + p.get("club")
				+ ", age " + p.get("age") + ", playing since " + p.get("started") + ".",
			"screen_shot", conf.get("talent_screen_shot"), "path", p.get("video"), "src", "youtube", "duration", "",
			"like_cnt", 0, "is_playlist", 0, "publish_date", Server.cmsDate(new Date()), "youtube_like_cnt", 0, "tag", "talent");
		videos.add(v);
		Map<String, Object> t = new LinkedHashMap<String, Object>(p);
		t.keySet().retainAll(List.of("name", "reco", "handicap", "club", "age", "started", "video"));
		t.put("video_id", v.get("id"));
		rows("talent").add(t);
		return Json.obj("data", v);
	}

	/**
	 * Adds the rule's points for cat to the fan (none without a session); returns them.
	 */
	@SuppressWarnings("unchecked")
	private int award(Map<String, Object> fan, String cat) {
		if (fan == null) {
			return 0;
		}
		int pts = Server.num(((Map<String, Object>)conf.get("point_rules")).get(cat));
		Map<String, Object> points = (Map<String, Object>)fan.get("points");
		points.put(cat, (points.containsKey(cat) ? Server.num(points.get(cat)) : 0) + pts);
		fan.put("ts", Server.cmsDate(new Date()));
		return pts;
	}

	@SuppressWarnings("unchecked")
	private static int total(Map<String, Object> fan) {
		int sum = 0;
		for (Object v : ((Map<String, Object>)fan.get("points")).values()) {
			sum += Server.num(v);
		}
		return sum;
	}

	private Object topFans() {
		List<Map<String, Object>> fans = new ArrayList<Map<String, Object>>(rows("fans"));
		fans.sort((a, b) -> total(b) - total(a));
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> f : fans.subList(0, Math.min(10, fans.size()))) {
			l.add(Json.obj("name", f.get("name"), "points", total(f), "ts", f.get("ts"), "pic", f.get("pic")));
		}
		return Json.obj("data", l);
	}

	@SuppressWarnings("unchecked")
	private Object points(Map<String, Object> fan) throws Failure {
		if (fan == null) {
			throw new Failure("not signed in");
		}
		List<Object> l = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : ((Map<String, Object>)fan.get("points")).entrySet()) {
			l.add(Json.obj("cat", e.getKey(), "point", e.getValue()));
		}
		l.add(Json.obj("cat", "total", "point", total(fan)));
		return Json.obj("data", Json.obj("points", l));
	}

	// ---- RSS ----

	/**
	 * An RSS 2.0 feed of the news, newest first.
	 */
	String rss() {
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
		b.append("<title>").append(xml(conf.get("feed_title"))).append("</title>");
		b.append("<link>https://cms-host.example/feed.xml</link>");
		b.append("<description>").append(xml(conf.get("feed_description"))).append("</description>");
		b.append("<lastBuildDate>").append(rfc822.format(new Date())).append("</lastBuildDate>");
		List<Map<String, Object>> news = rows("news");
		for (int i = news.size() - 1; i >= 0; i--) {
			Map<String, Object> n = news.get(i);
			b.append("<item><title>").append(xml(n.get("title"))).append("</title>");
			b.append("<link>").append(xml(n.get("link"))).append("</link>");
			b.append("<description>").append(xml(n.get("description"))).append("</description>");
			b.append("<pubDate>").append(rfc822.format(Server.parseCmsDate((String)n.get("created_time")))).append("</pubDate>");
			b.append("<guid isPermaLink=\"false\">news-").append(n.get("id")).append("</guid></item>");
		}
		return b.append("</channel></rss>\n").toString();
	}

	/**
	 * The page a news item links to.
	 */
	String article(int id) {
		Map<String, Object> n = find(rows("news"), "id", id);
		return n == null ? null : "<html><head><title>" + xml(n.get("title")) + "</title></head><body><h1>" + xml(n.get("title"))
			+ "</h1><p><img src=\"" + n.get("img") + "\"/></p><p>" + xml(n.get("description")) + "</p></body></html>";
	}

	private static String xml(Object s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
