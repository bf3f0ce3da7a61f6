/*
 * Part of the replacement server (see Server): it stands in for Facebook's Graph API on
 * graph.facebook.com, for the calls the app and the Facebook SDK stand-in make: GET /me, POST
 * /me/feed and /me/links, POST /<id>/comments, POST /<id>/likes, GET /<id>/picture, and the FQL
 * multiqueries GET /fql?q={...} over the tables stream, comment and profile. Users, the page,
 * posts and comments come from data/graph.json; every access token there belongs to one user,
 * and the read-only token the CMS hands out belongs to the page. Errors are answered as Graph
 * does: status 400 and {"error":{"message":...}}.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Graph {
	private final Server server;
	private final Map<String, Object> conf;
	/**
	 * Users and the page, by id.
	 */
	private final Map<String, Map<String, Object>> profiles = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> posts;
	private final List<Map<String, Object>> comments;
	private int nextId = 5000;

	@SuppressWarnings("unchecked")
	Graph(Server server, Map<String, Object> conf) {
		this.server = server;
		this.conf = conf;
		Map<String, Object> page = (Map<String, Object>)conf.get("page");
		profiles.put((String)page.get("id"), page);
		for (Object u : (List<Object>)conf.get("users")) {
			profiles.put((String)((Map<String, Object>)u).get("id"), (Map<String, Object>)u);
		}
		posts = (List<Map<String, Object>>)conf.get("posts");
		comments = (List<Map<String, Object>>)conf.get("comments");
	}

	public String readOnlyToken() {
		return (String)((Map<?, ?>)conf.get("page")).get("token");
	}

	public String pageId() {
		return (String)((Map<?, ?>)conf.get("page")).get("id");
	}

	public List<Map<String, Object>> posts() {
		return posts;
	}

	public List<Map<String, Object>> comments() {
		return comments;
	}

	private static Server.Response error(String msg) {
		// Every error gets status 400, type OAuthException and code 190, even for unknown paths,
		// unknown objects and FQL parse errors, while Graph keeps code 190 for access-token
		// errors.
		return Server.json(400, Json.obj("error", Json.obj("message", msg, "type", "OAuthException", "code", 190)));
	}

	private Map<String, Object> userOf(String token) {
		for (Map<String, Object> p : profiles.values()) {
			if (token != null && token.equals(p.get("token"))) {
				return p;
			}
		}
		return null;
	}

	Server.Response handle(Server.Request r) throws Exception {
		String[] path = r.path.substring(1).split("/");
		if (r.method.equals("GET") && path.length == 2 && path[1].equals("picture")) {
			Map<String, Object> p = profiles.get(path[0]);
			// The picture bytes are sent directly with status 200, while Graph by default answers
			// /<id>/picture with a redirect to the image.
			return p == null ? error("Unknown id " + path[0]) : server.media((String)p.get("pic"), null);
		}
		String auth = r.headers.get("authorization");
		String token = r.params.containsKey("access_token") ? r.params.get("access_token")
			: auth != null ? auth.replaceFirst("^(?i)(OAuth|Bearer) ", "") : null;
		Map<String, Object> me = userOf(token);
		if (me == null) {
			return error(token == null ? "An active access token must be used to query information about the current user."
				: "Invalid OAuth access token.");
		}
		String id = path[0].equals("me") ? (String)me.get("id") : path[0];
		if (r.method.equals("GET") && path.length == 1 && path[0].equals("fql")) {
			return fql(r.params.get("q"), (String)me.get("id"));
		}
		if (r.method.equals("GET") && path.length == 1 && path[0].equals("me")) {
			// The fields parameter is ignored here: the answer always holds id and name, plus
			// email and location when the profile has them.
			Map<String, Object> o = Json.obj("id", me.get("id"), "name", me.get("name"));
			if (me.get("email") != null) {
				o.put("email", me.get("email"));
			}
			if (me.get("city") != null) {
				o.put("location", Json.obj("city", me.get("city")));
			}
			return Server.json(200, o);
		}
		// No publishing permission is checked here, unlike Graph, and every parameter except
		// message and link is dropped.
		if (r.method.equals("POST") && path.length == 2 && path[0].equals("me") && (path[1].equals("feed") || path[1].equals("links"))) {
			String link = r.params.get("link");
			Map<String, Object> post = Json.obj("id", id + "_" + nextId++, "source_id", id, "actor_id", id,
				"message", r.params.getOrDefault("message", ""), "type", link == null ? 46 : 80, "link", link,
				"created", Server.cmsDate(new java.util.Date()), "likes", new ArrayList<Object>());
			posts.add(post);
			return Server.json(200, Json.obj("id", post.get("id")));
		}
		if (r.method.equals("POST") && path.length == 2 && path[1].equals("comments")) {
			Map<String, Object> post = byId(posts, id);
			if (post == null) {
				Map<String, Object> parent = byId(comments, id);
				post = parent == null ? null : byId(posts, (String)parent.get("post_id"));
			}
			if (post == null) {
				return error("Unsupported post request: no object " + id);
			}
			String postId = (String)post.get("id");
			int n = nextId++;
			Map<String, Object> c = Json.obj("id", postId.substring(postId.indexOf('_') + 1) + "_" + n, "post_fbid", "" + n,
				"post_id", postId, "from", me.get("id"), "message", r.params.getOrDefault("message", ""),
				"created", Server.cmsDate(new java.util.Date()), "likes", new ArrayList<Object>());
			comments.add(c);
			return Server.json(200, Json.obj("id", c.get("id")));
		}
		if (r.method.equals("POST") && path.length == 2 && path[1].equals("likes")) {
			Map<String, Object> o = byId(posts, id);
			if (o == null) {
				o = byId(comments, id);
			}
			if (o == null) {
				return error("Unsupported post request: no object " + id);
			}
			@SuppressWarnings("unchecked")
			List<Object> likes = (List<Object>)o.get("likes");
			if (!likes.contains(me.get("id"))) {
				likes.add(me.get("id"));
			}
			return Server.json(200, Json.obj("success", true));
		}
		return error("Unknown path components: " + r.method + " " + r.path);
	}

	private static Map<String, Object> byId(List<Map<String, Object>> l, String id) {
		for (Map<String, Object> o : l) {
			if (o.get("id").equals(id) || id.equals(o.get("post_fbid"))) {
				return o;
			}
		}
		return null;
	}

	private static int unix(Object cmsDate) {
		return (int)(Server.parseCmsDate((String)cmsDate).getTime() / 1000);
	}

	private static final Pattern SELECT = Pattern.compile(
		"(?i)SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+?))?(?:\\s+ORDER\\s+BY\\s+(.+?))?(?:\\s+LIMIT\\s+(\\d+))?\\s*");

	/**
	 * A multiquery: each named SELECT in turn, later ones able to read earlier results with
	 * "id in (select <field> from #<name>)".
	 */
	@SuppressWarnings("unchecked")
	private Server.Response fql(String q, String me) {
		Map<String, Object> queries;
		try {
			queries = Json.parseObject(q);
		} catch (Exception e) {
			return error("(#601) Parser error: a multiquery object is expected");
		}
		Map<String, List<Map<String, Object>>> results = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map.Entry<String, Object> e : queries.entrySet()) {
			Matcher m = SELECT.matcher((String)e.getValue());
			if (!m.matches()) {
				return error("(#601) Parser error: " + e.getValue());
			}
			String where = m.group(3) == null ? "" : m.group(3);
			// ORDER BY is matched but never applied, unlike FQL. Stream and comment rows are
			// always sorted newest first, and profile rows keep the order of the earlier result
			// they come from.
			int limit = m.group(5) == null ? Integer.MAX_VALUE : Integer.parseInt(m.group(5));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			switch (m.group(2).toLowerCase()) {
			case "stream": {
				Matcher src = Pattern.compile("source_id\\s*=\\s*'?(\\w+)'?").matcher(where);
				List<String> types = new ArrayList<String>();
				for (Matcher t = Pattern.compile("type\\s*=\\s*(\\d+)").matcher(where); t.find();) {
					types.add(t.group(1));
				}
				String source = src.find() ? src.group(1) : null;
				for (Map<String, Object> p : posts) {
					if ((source == null || source.equals(p.get("source_id"))) && (types.isEmpty() || types.contains("" + p.get("type")))) {
						int count = 0;
						for (Map<String, Object> c : comments) {
							count += c.get("post_id").equals(p.get("id")) ? 1 : 0;
						}
						List<Object> likes = (List<Object>)p.get("likes");
						rows.add(Json.obj("post_id", p.get("id"), "actor_id", p.get("actor_id"), "message", p.get("message"),
							"comments", Json.obj("count", count), "like_info", Json.obj("like_count", likes.size(), "user_likes", likes.contains(me)),
							"created_time", unix(p.get("created")), "type", p.get("type"),
							"attachment", p.get("link") == null ? new ArrayList<Object>() : Json.obj("href", p.get("link"))));
					}
				}
				rows.sort((a, b) -> (Integer)b.get("created_time") - (Integer)a.get("created_time"));
				break;
			}
			case "comment": {
				Matcher post = Pattern.compile("post_id\\s*=\\s*'([^']*)'").matcher(where);
				String postId = post.find() ? post.group(1) : null;
				for (Map<String, Object> c : comments) {
					if (c.get("post_id").equals(postId)) {
						List<Object> likes = (List<Object>)c.get("likes");
						rows.add(Json.obj("id", c.get("id"), "post_fbid", c.get("post_fbid"), "text", c.get("message"),
							"fromid", c.get("from"), "time", unix(c.get("created")), "likes", likes.size(), "user_likes", likes.contains(me)));
					}
				}
				rows.sort((a, b) -> (Integer)b.get("time") - (Integer)a.get("time"));
				break;
			}
			case "profile": {
				Matcher in = Pattern.compile("id\\s+in\\s*\\(\\s*select\\s+(\\w+)\\s+from\\s+#(\\w+)\\s*\\)", Pattern.CASE_INSENSITIVE).matcher(where);
				if (!in.find() || !results.containsKey(in.group(2))) {
					return error("(#601) Parser error: unsupported profile condition " + where);
				}
				List<Object> seen = new ArrayList<Object>();
				for (Map<String, Object> row : results.get(in.group(2))) {
					Object uid = row.get(in.group(1));
					Map<String, Object> p = profiles.get(uid);
					if (p != null && !seen.contains(uid)) {
						seen.add(uid);
						rows.add(Json.obj("id", uid, "name", p.get("name"), "pic_small", "https://graph.facebook.com/" + uid + "/picture"));
					}
				}
				break;
			}
			default:
				return error("(#602) unsupported table " + m.group(2));
			}
			List<String> fields = new ArrayList<String>();
			for (String f : m.group(1).split(",")) {
				fields.add(f.trim());
			}
			for (Map<String, Object> row : rows) {
				// A selected column that is not built above is simply missing from the rows, while
				// FQL rejects an unknown column with an error.
				row.keySet().retainAll(fields);
			}
			results.put(e.getKey(), rows.subList(0, Math.min(limit, rows.size())));
		}
		List<Object> data = new ArrayList<Object>();
		for (Map.Entry<String, List<Map<String, Object>>> e : results.entrySet()) {
			data.add(Json.obj("name", e.getKey(), "fql_result_set", e.getValue()));
		}
		return Server.json(200, Json.obj("data", data));
	}
}
