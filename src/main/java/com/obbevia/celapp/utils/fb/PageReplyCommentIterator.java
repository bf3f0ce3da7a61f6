/*
 * Loads the replies to one stored page comment, identified by its local mainCommentId: on the
 * first page request it checks the newest stored reply for staleness, fetches up to 50 replies and
 * their authors from FQL using the parent's Graph id, saves or updates them through DBAccess, and
 * returns all stored replies for that comment.
 */
package com.obbevia.celapp.utils.fb;

import android.util.Log;

import com.obbevia.celapp.utils.PageIterator;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.FBComment;
import com.obbevia.celapp.utils.db.types.FBReplyComment;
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

public class PageReplyCommentIterator extends PageIterator<FBReplyComment> {
	private DBAccess dba = null;
	private int mainCommentId = -1;
	private boolean first = true;
	
	public PageReplyCommentIterator(DBAccess dba, int mainCommentId) {
		this.dba = dba;
		this.mainCommentId = mainCommentId;
	}

	private FBReplyComment oneFBReplyComment(Map<String, User> userMap, 
		JSONObject obj) throws Exception {
		// A reply may already be stored under its post_fbid or under its id; both lookups run so
		// either match is updated.
		String oldId = obj.getString("post_fbid");
		String id = obj.getString("id");
		FBReplyComment f = dba.getFBReplyComment(id);
		FBReplyComment oldF = dba.getFBReplyComment(oldId);
		String msg = obj.getString("text");
		
		int time = obj.getInt("time");
		Date createdDt = Utils.convertUnixTimeStampToDate(time);
		String extUid = obj.getString("fromid");
		int likeCnt = obj.getInt("likes");
		boolean iLike = obj.getBoolean("user_likes");
		
		if (f != null || oldF != null) {
			// When both match, the record found by post_fbid wins and is given id as its new Graph
			// id.
			if (oldF != null) {
				f = oldF;
			}
			f.setFbId(id);
			// Only like count and cache time are refreshed; text and iLike stay as stored.
			f.setLikeCnt(likeCnt);
			f.setCacheTime(new Date());
			dba.updateFBReplyComment(f);
		} else {
			// The author must be in the users result; a null here throws and aborts the fetch.
			User u = userMap.get(extUid);
			f = new FBReplyComment(mainCommentId, id, msg, extUid, u.getUname(), 
				u.getPic(), likeCnt, iLike, createdDt, new Date());
			dba.addFBReplyComment(f);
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
			// A stored user with this uid and source FB is used as is; only unknown ones are built
			// with id -1 and added.
			User u = dba.findUser(uid, "FB");
			if (u == null) {
				u = new User(-1, name, pic, uid, "FB");
				dba.addUser(u);
			}
			
			map.put(uid, u);
		}
		
		return map;
	}
	
	private List<FBReplyComment> getCommentReplyList(JSONObject res) throws Exception {
		List<FBReplyComment> list = new ArrayList<FBReplyComment>();
		JSONArray data = res.getJSONArray("data");
		JSONArray comments = null;
		JSONArray users = null;
		
		for (int i=0; i<data.length(); i++) {
			JSONObject obj = data.getJSONObject(i);
			if (obj.getString("name").equals("users")) {
				users = obj.getJSONArray("fql_result_set");
			} else if (obj.getString("name").equals("comments")) {
				comments = obj.getJSONArray("fql_result_set");
			}
		}

		Map<String, User> userMap = getUsers(users);
		
		// Results arrive newest first by time, so the reverse walk adds oldest first.
		for (int i=comments.length()-1; i>=0; i--) {
			JSONObject obj = comments.getJSONObject(i);
			FBReplyComment f = oneFBReplyComment(userMap, obj);
			
			list.add(f);
		}
		
		return list;
	}
	
	private List<FBReplyComment> fetch(String postId, FBReplyComment latest) throws Exception {
		String[] fields = new String[] {
			"id", "post_fbid", "text", "fromid", "time", 
			"likes", "user_likes"
		};
		// postId is placed inside single quotes in the filter as given.
		FQLQuery comments = new FQLQuery("comment", fields, 
			"post_id='" + postId + "'", "time desc", 50);
		FQLQuery users = new FQLQuery("profile", new String[] {
				"id", "name", "pic_small"
			}, "id in (select fromid from #comments)");
		FQLQuery q = new FQLQuery(new ArrayList());
		q.addQuery("comments", comments);
		q.addQuery("users", users);
		
		// Same fallback as the page iterator: with no session token the configured read-only token
		// is used.
		String access_token = FacebookConnector.getInst().getAccessToken(); 
		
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
		
		if (res.has("error")) {
			throw new Exception(res.getJSONObject("error").getString("message"));
		}
		
		return getCommentReplyList(res);
	}

	@Override
	public List<FBReplyComment> loadNextPage() {
		List<FBReplyComment> allFBReplyComment = null;
		
		if (first) {
			// Staleness is judged on the newest stored reply of this comment only; with none
			// stored a fetch always runs.
			FBReplyComment f = dba.getLatestFBReplyComment(mainCommentId);
			boolean fetch = true;
			
			if (f != null && !f.needsCacheRefresh()) {
				fetch = false;
			}
			
			if (fetch) {
				try {
					// The parent comment's Graph id is needed for the query; if the parent is not
					// stored, the resulting exception is logged and only stored replies are
					// returned.
					FBComment fc = dba.getFBComment(mainCommentId);
					fetch(fc.getFbId(), f);
				} catch (Exception e) {
					Log.e("PageReplyCommentIterator", e.getMessage(), e);
				}
			}
			
			allFBReplyComment = dba.getAllFBReplyComment(mainCommentId);
			first = false;
		}
		
		// Null on every call after the first.
		return allFBReplyComment;
	}
}
