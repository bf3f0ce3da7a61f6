/*
 * Loads a Facebook page's stream posts: on the first page request it checks whether the newest
 * stored comment is stale, and if so runs one FQL multi-query for recent posts plus their authors,
 * writes new or updated rows through DBAccess, then returns every stored comment from the
 * database. Authors are resolved first so each new comment takes its author's name and picture.
 */
package com.obbevia.celapp.utils.fb;

import android.util.Log;

import com.obbevia.celapp.utils.PageIterator;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.FBComment;
import com.obbevia.celapp.utils.db.types.User;
import com.obbevia.celapp.utils.process.DownloadTextProcess;
import com.obbevia.celapp.utils.process.GetUrlBuilderProcess;
import com.obbevia.celapp.utils.process.JSONObjectResult;
import com.obbevia.lib.fb.FQLQuery;
import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageCommentIterator extends PageIterator<FBComment> {
	private DBAccess dba = null;
	/**
	 * Only the first loadNextPage call does any work; it is cleared after that.
	 */
	private boolean first = true;
	
	public PageCommentIterator(DBAccess dba) {
		this.dba = dba;
	}

	private FBComment oneFBComment(Map<String, User> userMap, JSONObject obj) 
		throws Exception {
		String id = obj.getString("post_id");
		FBComment f = dba.getFBComment(id);
		int type = obj.getInt("type");
		String msg = obj.getString("message");
		
		// For type 80 entries the attachment href, if present, is appended after a space; a
		// missing attachment is only logged and the bare message kept.
		if (type == 80) {
			try {
				String link = obj.getJSONObject("attachment").getString("href");
				if (link != null) {
					msg = msg + " " + link; 
				}
			} catch (Exception e) { 
				Log.e("PageCommentIterator", e.getMessage(), e);
			}
		}
		
		int time = obj.getInt("created_time");
		Date createdDt = Utils.convertUnixTimeStampToDate(time);
		JSONObject likeInfo = obj.getJSONObject("like_info");
		JSONObject replies = obj.getJSONObject("comments");
		String extUid = obj.getString("actor_id");
		int likeCnt = likeInfo.getInt("like_count");
		boolean iLike = likeInfo.getBoolean("user_likes");
		int repliesCnt = replies.getInt("count");
		
		// An already stored comment only gets its reply count, like count and cache time
		// refreshed; its message and iLike stay as stored.
		if (f != null) {
			f.setReplyCnt(repliesCnt);
			f.setLikeCnt(likeCnt);
			f.setCacheTime(new Date());
			dba.updateFBComment(f);
		} else {
			// The author must be in the users result; a null here makes getUname throw and aborts
			// the whole fetch.
			User u = userMap.get(extUid);
			f = new FBComment(id, msg, extUid, u.getUname(), 
				u.getPic(), likeCnt, iLike, createdDt, new Date(), repliesCnt);
			dba.addFBComment(f);
		}
		
		return f;
	}
	
	private Map<String, User> getUsers(JSONArray users) throws Exception {
		Map<String, User> map = new HashMap<String, User>();
		for (int i=0; i<users.length(); i++) {
			JSONObject obj = users.getJSONObject(i);
			String uid = obj.getString("id");
			String name = obj.getString("name");
			String pic = obj.getString("pic_small");
			// A stored user with this uid and source FB is used as is, keeping its stored name and
			// picture; only unknown ones are built with id -1 and added.
			User u = dba.findUser(uid, "FB");
			if (u == null) {
				u = new User(-1, name, pic, uid, "FB");
				dba.addUser(u);
			}
			
			map.put(uid, u);
		}
		
		return map;
	}
	
	private List<FBComment> getCommentList(JSONObject res) throws Exception {
		List<FBComment> list = new ArrayList<FBComment>();
		JSONArray data = res.getJSONArray("data");
		JSONArray comments = null;
		JSONArray users = null;
		
		for (int i=0; i<data.length(); i++) {
			JSONObject obj = data.getJSONObject(i);
			// Picks each result set by its name rather than its position.
			if (obj.getString("name").equals("users")) {
				users = obj.getJSONArray("fql_result_set");
			} else if (obj.getString("name").equals("comments")) {
				comments = obj.getJSONArray("fql_result_set");
			}
		}

		Map<String, User> userMap = getUsers(users);
		
		// The query sorts newest first, so walking backwards adds the oldest comment to the list
		// first.
		for (int i=comments.length()-1; i>=0; i--) {
			JSONObject obj = comments.getJSONObject(i);
			FBComment f = oneFBComment(userMap, obj);
			
			list.add(f);
		}
		
		return list;
	}
	
	private List<FBComment> fetch(FBComment latest) throws Exception {
		String[] fields = new String[] {
			"post_id", "actor_id", "message", "comments", 
			"like_info", "created_time", "type", "attachment"
		};
		// At most 30 posts of type 46 or 80 from the configured page, newest first.
		FQLQuery comments = new FQLQuery("stream", fields, 
			"source_id=" + R.app_specific.CELEB_FB_PAGE_ID + 
			" and (type = 46 or type = 80)",
			" created_time desc", 30);
		// This query reads actor ids from the comments query's result, so both must go into one
		// multi-query under those names.
		FQLQuery users = new FQLQuery("profile", new String[] {
				"id", "name", "pic_small"
			}, "id in (select actor_id from #comments)");
		FQLQuery q = new FQLQuery(new ArrayList());
		q.addQuery("comments", comments);
		q.addQuery("users", users);
		
		String access_token = FacebookConnector.getInst().getAccessToken(); 
		
		// Without a logged-in session a configured read-only token is used instead.
		if (access_token == null) {
			access_token = R.app_specific.FB_MY_RO_ACCESS_TOKEN;
		}
	
		DownloadTextProcess dp = new DownloadTextProcess(new JSONObjectResult(null));
		dp.setRetry(3);
		GetUrlBuilderProcess p = new GetUrlBuilderProcess(dp);
		Map<String, String> args = new HashMap<String, String>();
		args.put("GetUrlBuilderProcess_url", "https://graph.facebook.com/fql");
		args.put("q", q.toString());
		args.put("access_token", access_token);
		JSONObject res = (JSONObject)p.process(args, null);
		
		// A Graph error in the body becomes an exception with its message, which loadNextPage
		// logs.
		if (res.has("error")) {
			throw new Exception(res.getJSONObject("error").getString("message"));
		}
		
		return getCommentList(res);
	}

	@Override
	public List<FBComment> loadNextPage() {
		List<FBComment> allFBComment = null;
		
		if (first) {
			FBComment f = dba.getLatestFBComment();
			boolean fetch = true;
			
			if (f != null && !f.needsCacheRefresh()) {
				fetch = false;
			}
			
			if (fetch) {
				try {
					// The returned list is not used; the database read below picks up whatever
					// fetch stored, and after a failed fetch it returns the older rows.
					fetch(f);
				} catch (Exception e) {
					Log.e("PageCommentIterator", e.getMessage(), e);
				}
			}
			
			allFBComment = dba.getAllFBComment();
			first = false;
		}
		
		// Null on every call after the first.
		return allFBComment;
	}
}
