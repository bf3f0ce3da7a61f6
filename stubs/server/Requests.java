/*
 * Part of the replacement server (see Server): it stands in for the server of the signed
 * "requests" protocol that com.obbevia.lib.api.Api speaks (used by lib/crud and lib/sync), at
 * https://cms-host.example/api/entry.php. A caller's Api.getApiUrl() returns that URL and its
 * getPrivateKey() the key in data/api.json ("local-api-secret"); requests are signed with it as
 * the CMS ones are, and a bad signature gets {"status":"fail","error":"bad signature"}.
 * "requests" is a JSON array of {"method":...,args}; the answer is {"status":"success","data":[one
 * {"status":...,"data"|"error"} per request, in order]}. Methods: login, schema, read (eq, gt, lt
 * or like on ["col","val"], in_key + in_set, limit), create, update (op inc), delete, on a
 * generic object store whose objects and seed rows come from data/api.json; values are strings.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Requests {
	private static class Failure extends Exception {
		Failure(String msg) {
			super(msg);
		}
	}

	private final Map<String, Object> conf;
	private final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();

	Requests(Map<String, Object> conf) {
		this.conf = conf;
	}

	Server.Response handle(Server.Request r) {
		if (!Server.signed(r.params, (String)conf.get("secret_key"))) {
			return Server.json(200, Json.obj("status", "fail", "error", "bad signature"));
		}
		List<Object> answers = new ArrayList<Object>();
		for (Object o : (List<?>)Json.parse(r.params.get("requests"))) {
			Map<String, String> a = new LinkedHashMap<String, String>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>)o).entrySet()) {
				a.put((String)e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
			try {
				answers.add(Json.obj("status", "success", "data", call(a)));
			} catch (Failure e) {
				answers.add(Json.obj("status", "fail", "error", e.getMessage()));
			}
		}
		return Server.json(200, Json.obj("status", "success", "data", answers));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> object(String name) throws Failure {
		Map<String, Object> o = (Map<String, Object>)((Map<String, Object>)conf.get("objects")).get(name);
		if (o == null) {
			throw new Failure("unknown obj " + name);
		}
		return o;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Map<String, Object> o) {
		return (List<Map<String, Object>>)o.get("rows");
	}

	private static Map<String, Object> row(Map<String, Object> o, String id) throws Failure {
		for (Map<String, Object> row : rows(o)) {
			if (row.get("id").equals(id)) {
				return row;
			}
		}
		throw new Failure("no row " + id);
	}

	private Object call(Map<String, String> a) throws Failure {
		String method = a.get("method");
		switch (method) {
		case "login": {
			Map<String, Object> u = null;
			for (Map<String, Object> x : users) {
				if (x.get("ext_id").equals(a.get("ext_id")) && x.get("src").equals(a.get("src"))) {
					u = x;
				}
			}
			if (u == null) {
				u = Json.obj("id", users.size() + 1, "ext_id", a.get("ext_id"), "src", a.get("src"), "access_token", Server.token());
				users.add(u);
			}
			u.put("name", a.get("name"));
			u.put("email", a.get("email"));
			u.put("pic", a.get("pic"));
			u.put("platform", a.get("platform"));
			return Json.obj("id", u.get("id"), "name", u.get("name"), "email", u.get("email"), "pic", u.get("pic"),
				"access_token", u.get("access_token"));
		}
		case "schema":
			return object(a.get("obj")).get("columns");
		case "read":
			return read(object(a.get("obj")), a);
		case "create": {
			Map<String, Object> o = object(a.get("obj"));
			int id = 0;
			for (Map<String, Object> row : rows(o)) {
				id = Math.max(id, Server.num(row.get("id")));
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : Json.parseObject(a.get("row")).entrySet()) {
				row.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
			row.put("id", "" + (id + 1));
			rows(o).add(row);
			return row;
		}
		case "update": {
			if (!"inc".equals(a.get("op"))) {
				throw new Failure("unknown op " + a.get("op"));
			}
			Map<String, Object> row = row(object(a.get("obj")), a.get("id"));
			Object old = row.get(a.get("col"));
			row.put(a.get("col"), "" + ((old == null ? 0 : Server.num(old)) + Server.num(a.get("value"))));
			return row;
		}
		case "delete": {
			Map<String, Object> o = object(a.get("obj"));
			rows(o).remove(row(o, a.get("id")));
			return Json.obj("id", a.get("id"));
		}
		default:
			throw new Failure("unknown method " + method);
		}
	}

	/**
	 * Rows matching the one comparison and the "in" set, newest first, at most limit.
	 */
	private static List<Object> read(Map<String, Object> o, Map<String, String> a) {
		String op = null;
		List<?> cmp = null;
		for (String k : new String[] {"eq", "gt", "lt", "like"}) {
			if (a.get(k) != null) {
				op = k;
				cmp = (List<?>)Json.parse(a.get(k));
			}
		}
		List<?> in = a.get("in_key") == null ? null : (List<?>)Json.parse(a.get("in_set"));
		int limit = a.get("limit") == null ? Integer.MAX_VALUE : Server.num(a.get("limit"));
		List<Object> l = new ArrayList<Object>();
		List<Map<String, Object>> all = rows(o);
		for (int i = all.size() - 1; i >= 0 && l.size() < limit; i--) {
			Map<String, Object> row = all.get(i);
			if (in != null && !in.contains(row.get(a.get("in_key")))) {
				continue;
			}
			if (op != null) {
				String v = String.valueOf(row.get((String)cmp.get(0)));
				String w = String.valueOf(cmp.get(1));
				int c = v.matches("-?\\d+") && w.matches("-?\\d+") ? Long.compare(Long.parseLong(v), Long.parseLong(w)) : v.compareTo(w);
				boolean ok = op.equals("eq") ? c == 0 : op.equals("gt") ? c > 0 : op.equals("lt") ? c < 0
					: v.toLowerCase().matches(w.toLowerCase().replaceAll("([^%_\\w])", "\\\\$1").replace("%", ".*").replace("_", "."));
				if (!ok) {
					continue;
				}
			}
			l.add(row);
		}
		return l;
	}
}
