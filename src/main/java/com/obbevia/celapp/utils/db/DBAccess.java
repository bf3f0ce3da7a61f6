package com.obbevia.celapp.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obbevia.celapp.utils.db.types.AdData;
import com.obbevia.celapp.utils.db.types.Announcement;
import com.obbevia.celapp.utils.db.types.Audio;
import com.obbevia.celapp.utils.db.types.Event;
import com.obbevia.celapp.utils.db.types.FBComment;
import com.obbevia.celapp.utils.db.types.FBReplyComment;
import com.obbevia.celapp.utils.db.types.FanWallEntry;
import com.obbevia.celapp.utils.db.types.FanWallReplyEntry;
import com.obbevia.celapp.utils.db.types.Friend;
import com.obbevia.celapp.utils.db.types.Funda;
import com.obbevia.celapp.utils.db.types.FundaText;
import com.obbevia.celapp.utils.db.types.Image;
import com.obbevia.celapp.utils.db.types.LoginUser;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.celapp.utils.db.types.NewsItem;
import com.obbevia.celapp.utils.db.types.People;
import com.obbevia.celapp.utils.db.types.Point;
import com.obbevia.celapp.utils.db.types.Resource;
import com.obbevia.celapp.utils.db.types.TextAndImg;
import com.obbevia.celapp.utils.db.types.TimelineImg;
import com.obbevia.celapp.utils.db.types.TimelineImg.TimelineImgData;
import com.obbevia.celapp.utils.db.types.TopFan;
import com.obbevia.celapp.utils.db.types.TwitterComment;
import com.obbevia.celapp.utils.db.types.User;
import com.obbevia.lib.utils.GetSetHelper;
import com.obbevia.lib.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single access point for the app's SQLite cache. Every method uses one writable connection opened
 * in the constructor. Rows are mapped by column position, so each read helper must follow its
 * table's column order.
 */
public class DBAccess {
	private static DBAccess _inst = null;
	private DBHelper helper = null;
	private SQLiteDatabase db = null;
	private Context context = null;
	
	/**
	 * The first call creates the instance with its Context; later calls return that same instance
	 * and ignore c.
	 */
	public static DBAccess getInst(Context c) {
		if(_inst != null) {
			return _inst;
		}
		_inst = new DBAccess(c);
		return _inst;
	}
	
	private DBAccess(Context context) {
		this.context = context;
		this.helper = new DBHelper(context);
		// The writable connection is opened once here and reused by every method.
		this.db = helper.getWritableDatabase();
	}
	
	public void begin() {
		// Use as begin(), then the work, then commit(), then end(). end() rolls back unless
		// commit() ran first, and it must still run after an exception.
		this.db.beginTransaction();
	}
	
	public void end() {
		this.db.endTransaction();
	}
	
	public void commit() {
		// Only marks the transaction as successful; nothing becomes permanent until end() runs.
		this.db.setTransactionSuccessful();
	}
	
	public Context getContext() {
		return this.context;
	}
	
	public void clearTable(String table) {
		DBHelper.clearTable(this.db, table);
	}
	
	/*-------------------------------------------Utility-------------------------------------------*/

	private Cursor getAllFromTable(String t) {
		// Null columns selects all columns, which the positional read helpers rely on.
		return db.query(t, null, null, null, null, null, null);
	}

	private Cursor getAllFromTable(String t, String sel, String[] selArgs, String orderBy) {
		return db.query(t, null, sel, selArgs, null, null, orderBy);
	}
	

	
	/*-------------------------------------------Videos-------------------------------------------*/
	private MusicOrVideo getVideo(Cursor cur, int pos) {
		// Columns are read by position, so this order must follow the column order of the videos
		// table. pos is the caller's list index, or -1 when the video is not read as part of a
		// list.
		int i=0;
		int id = cur.getInt(i++);
		String path = cur.getString(i++);
		String title = cur.getString(i++);
		String desc = cur.getString(i++);
		String src = cur.getString(i++);
		String duration = cur.getString(i++);
		String shot = cur.getString(i++);
		int likeCnt = cur.getInt(i++);
		boolean iLike = (cur.getInt(i++) > 0)? true:false;
		boolean isPlaylist = (cur.getInt(i++) > 0)? true:false;
		String pubDateStr = cur.getString(i++);
		int youtubeLikeCnt = cur.getInt(i++);
		String tag = cur.getString(i++);
		
		// MusicOrVideo takes duration, shot and src in a different order from the columns read
		// above, so keep both orders in step when changing either.
		MusicOrVideo m = new MusicOrVideo(id, path, title, desc, duration, shot, src, likeCnt, iLike, pos);
		m.setIsPlaylist(isPlaylist);
		m.setTag(tag);
		try {
			// An empty string is the marker addVideo writes for no publish date. A date that fails
			// to parse is logged and left unset.
			if(!pubDateStr.equals("")) {
				m.setPublishDate(Utils.parseCMSDate(pubDateStr));
			}
		} catch (Exception e) {
			Log.e("DBAccess", e.getMessage(), e);
		}
		m.setYoutubeLikeCnt(youtubeLikeCnt);
		
		return m;
	}
	
	/**
	 * Get all the videos from DB.
	 * @return The List of MusicOrVideo objects are returned.
	 */
	public List<MusicOrVideo> getVideoList() {
		Cursor cur = getAllFromTable("videos");
		List<MusicOrVideo> list = new ArrayList<MusicOrVideo>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			// The video's position is its index in the returned list, counting from 0.
			MusicOrVideo m = getVideo(cur, list.size());
			list.add(m);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}

	/**
	 * Add a video to the DB.
	 * @param m The video details.
	 * @return true if the video was saved and false on failure.
	 */
	public boolean addVideo(MusicOrVideo m) {
		boolean success = false;
		ContentValues vals = new ContentValues();
		vals.put("id", m.getId());
		vals.put("path", m.getPath());
		vals.put("title", m.getTitle());
		vals.put("description", m.getDescription());
		vals.put("src", m.getSource());
		vals.put("duration", m.getDuration());
		vals.put("screen_shot", m.getScreenShot());
		vals.put("like_cnt", m.getLikeCnt());
		vals.put("i_like", (m.getILike()? 1:0));
		vals.put("is_playlist", (m.getIsPlaylist()? 1:0));
		if(m.getPublishDate() != null) {
			vals.put("publish_date", Utils.convertToCMSDateString(m.getPublishDate()));
		}
		else {
			// Stores an empty string instead of NULL, which getVideo treats as no date.
			vals.put("publish_date", "");
		}
		vals.put("youtube_like_cnt", m.getYoutubeLikeCnt());
		vals.put("tag", m.getTag());
		
		// insert returns -1 on an error such as a constraint conflict instead of throwing.
		success = (db.insert("videos", null, vals) != -1)? true : false;
		
		return success;
	}
	
	/**
	 * Find a video with given id.
	 * @param id The id to search for.
	 * @return null if not found or the video details will be returned.
	 */
	public MusicOrVideo findVideo(int id) {
		Cursor cur = db.query("videos", null, "id = ?", new String[]{""+id}, null, null, null);
		MusicOrVideo m = null;
		int pos = -1;
		// If several rows share the id, the last one read is returned.
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			m = getVideo(cur, pos);
			cur.moveToNext();
		}
		cur.close();
		
		return m;
	}
	
	/**
	 * Search for videos with given pattern.
	 * @param t target pattern to search for. Search will be done in title or description or in tags.
	 * @param list The videos matching search pattern will be appended to the list.
	 */
	public void searchVideos(String t, List<MusicOrVideo> list) {
		// Wrapping in % makes this a substring match, for example "rain" matches "Rain dance". Any
		// % or _ inside t also act as LIKE wildcards, and SQLite LIKE ignores case only for ASCII
		// letters.
		String s = "%" + t + "%";
		Cursor cur = db.query("videos", null, "title like ? or description like ? or tag like ?", new String[]{s, s, s}, null, null, null);
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			MusicOrVideo m = getVideo(cur, -1);
			cur.moveToNext();
			list.add(m);
		}
		cur.close();
	}

	/**
	 * Find videos with given tag.
	 * @param tag The tag to search for.
	 * @param retList The videos with given tag is added to this list and returned.
	 */
	public void findVideoByTag(String tag, List<MusicOrVideo> retList) {
		Cursor cur = db.query("videos", null, "tag = ?", new String[]{tag}, null, null, null);
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			MusicOrVideo m = getVideo(cur, -1);
			cur.moveToNext();
			retList.add(m);
		}
		cur.close();
	}
	
	/*-----------------------------------------------Image-----------------------------------------------*/
	private Image getImage(Cursor cur) {
		int i=0;
		int id = cur.getInt(i++);
		String localPath = cur.getString(i++);
		String url = cur.getString(i++);
		String desc = cur.getString(i++);
		int likeCnt = cur.getInt(i++);
		boolean iLike = (cur.getInt(i++) > 0);
		String tag = cur.getString(i++);
		
		return new Image(id, localPath, url, desc, likeCnt, iLike, tag);
	}
	
	public List<Image> getImgList(String tag) {
		Cursor cur;
		// A null tag returns every image in table order. With a tag, images come highest id first.
		if(tag == null) {
			cur = getAllFromTable("imgs");
		}
		else {
			cur = getAllFromTable("imgs", "tag=?", new String[] {tag}, "id DESC");
		}
		List<Image> list = new ArrayList<Image>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			Image m = getImage(cur);
			list.add(m);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}

	/**
	 * Add a image to the DB.
	 * @param m The image details.
	 * @return true on success and false on failure.
	 */
	public boolean addImage(Image m) {
		ContentValues vals = new ContentValues();
		vals.put("id", m.getId());
		vals.put("local_path", m.getLocalPath());
		vals.put("url", m.getUrl());
		vals.put("description", m.getDescription());
		vals.put("like_cnt", m.getLikeCnt());
		vals.put("i_like", (m.getILike()? 1:0));
		vals.put("tag", m.getTag());
		boolean success = (db.insert("imgs", null, vals) != -1)? true : false;
		
		return success;
	}
	
	public boolean saveImage(Image m) {
		// Rewrites the editable fields of the row whose id matches m; the id itself is not changed
		// here.
		ContentValues vals = new ContentValues();
		vals.put("local_path", m.getLocalPath());
		vals.put("url", m.getUrl());
		vals.put("description", m.getDescription());
		vals.put("like_cnt", m.getLikeCnt());
		vals.put("i_like", (m.getILike()? 1:0));
		//Tag cannot be modifed. So do not change it.
		
		int id = db.update("imgs", vals, "id="+m.getId(), null);
		
		return (id != -1);
	}
	
	/**
	 * Find a image with given id.
	 * @param id The id to search for.
	 * @return null if not found or the image details will be returned.
	 */
	public Image findImage(int id) {
		Cursor cur = db.query("imgs", null, "id = ?", new String[]{""+id}, null, null, null);
		Image m = null;
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			m = getImage(cur);
			cur.moveToNext();
		}
		cur.close();
		
		return m;
	}
	
	/*-------------------------------------------User-------------------------------------------*/
	private User getUser(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String uname = cur.getString(i++);
		String pic = cur.getString(i++);
		String extUid = cur.getString(i++);
		String source = cur.getString(i++);
		
		return new User(id, uname, pic, extUid, source);
	}
	
	public List<User> getUserList() {
		Cursor cur = getAllFromTable("users");
		List<User> list = new ArrayList<User>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			User u = getUser(cur);
			list.add(u);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}

	/**
	 * Add a user.
	 * @param u The user details.
	 * @return true on success and false on failure.
	 */
	public boolean addUser(User u) {
		// The id is left to the database. On success the new row id is copied into u so callers
		// can store it as a reference.
		ContentValues vals = new ContentValues();
		vals.put("name", u.getUname());
		vals.put("pic", u.getPic());
		vals.put("ext_uid", u.getExtUid());
		vals.put("source", u.getSource());
		long id = db.insert("users", null, vals);
		boolean success = (id == -1)? false : true;
		if(success) {
			// Row ids are long, and the cast keeps only the low 32 bits, so the value is exact
			// only below 2^31.
			u.setId((int)(id));
		}
		
		return success;
	}
	
	/**
	 * Find a user with given id.
	 * @param id The id to search for.
	 * @return null if not found or the user details will be returned.
	 */
	public User findUser(int id) {
		Cursor cur = db.query("users", null, "id = ?", new String[]{""+id}, null, null, null);
		User u = null;
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			u = getUser(cur);
			cur.moveToNext();
		}
		cur.close();
		
		return u;
	}

	/**
	 * Find a user with given extUid & source.
	 * @param extUid The unique id from external source.
	 * @param src The source e.g. FB etc.
	 * @return null if not found or the user details will be returned.
	 */
	public User findUser(String extUid, String src) {
		// With duplicate external id and source pairs, the last row read wins.
		Cursor cur = db.query("users", null, "ext_uid = ? and source = ?", new String[]{extUid, src}, null, null, null);
		User u = null;
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			u = getUser(cur);
			cur.moveToNext();
		}
		cur.close();
		
		return u;
	}
	
	/*-------------------------------------------Fan Wall Comment-------------------------------------------*/
	private FanWallEntry getFanWallEntry(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String comment = cur.getString(i++);
		int likeCnt = cur.getInt(i++);
		boolean iLike = (cur.getInt(i++) > 0)? true: false;
		String dt = cur.getString(i++);
		int uid = cur.getInt(i++);
		String cacheDt = cur.getString(i++);
		int replyCnt = cur.getInt(i++);
		// Column 8 holds the mark, which FanWallEntry does not keep. It is skipped so that the
		// positions of the later columns stay right.
		i++;	//Skip mark.
		// Only the exact value 1 counts as hidden, matching the 1/0 written by addFanWallEntry.
		boolean hidden = (cur.getInt(i++) == 1)? true: false;
		String extId = cur.getString(i++);
		
		java.util.Date createdDate;
		java.util.Date cacheDate;
		// If either stored date fails to parse, the whole entry becomes null, and the list methods
		// add that null as is.
		try {
			createdDate = Utils.parseCMSDate(dt);
			cacheDate = Utils.parseCMSDate(cacheDt);
		} catch (Exception e) {
			Utils.debugMsg(e.getMessage(), Utils.MsgTypes.MSG_ERROR);
			return null;
		}
		// One extra query per entry resolves the author. Name, picture, external id and source
		// come from the users row, not from fan_wall.
		User u = findUser(uid);
		
		return new FanWallEntry(
				id, comment, u.getUname(), u.getPic(), 
				likeCnt, iLike, createdDate, u.getExtUid(), 
				u.getSource(), replyCnt, cacheDate, hidden, extId);
	}
	
	/**
	 * Get all the fan wall comments cached in DB.
	 * @param mark The mark i.e fan wall comment type.
	 * @param hidden Only hidden or non hidden cached comments should be returned.
	 * @return The fan wall comments. No ordering is guaranteed here.
	 */
	public List<FanWallEntry> getAllFanWallEntry(int mark, boolean hidden) {
		// hidden is bound as "1" or "0", the same values addFanWallEntry writes.
		Cursor cur = getAllFromTable("fan_wall", "mark=? and hidden=?", new String[]{""+mark, (hidden? "1":"0")}, null);
		List<FanWallEntry> list = new ArrayList<FanWallEntry>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			FanWallEntry f = getFanWallEntry(cur);
			list.add(f);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}
	
	/**
	 * Get the latest fan wall comment.
	 * @param mark The mark i.e fan wall comment type.
	 * @return The latest fan wall comment will be returned if no entry null will be returned.
	 */
	public FanWallEntry getLatestFanWallEntry(int mark) {
		// Latest here means the highest id, not the newest create_time.
		String sql = "select * from fan_wall where mark=" + mark + " order by id DESC limit 1";
		Cursor cur = db.rawQuery(sql, null);
		FanWallEntry f = null;
		cur.moveToFirst();
		if(!cur.isAfterLast()) {
			f = getFanWallEntry(cur);
		}
		cur.close();
		
		return f;
	}
	
	/**
	 * Add a fan wall comment to DB.
	 * @param f The comment details.
	 * @param mark The mark i.e fan wall comment type.
	 * @return true for success and false on failure.
	 */
	public boolean addFanWallEntry(FanWallEntry f, int mark) {
		boolean success = false;
		ContentValues vals = new ContentValues();
		vals.put("id", f.getId());
		vals.put("comment", f.getMsg());
		vals.put("like_cnt", f.getLikeCnt());
		// SQLite binds a Boolean as 1 or 0, so this stores the same values as the explicit 1:0
		// used elsewhere.
		vals.put("i_like", f.getILike());
		String dt = Utils.convertToCMSDateString(f.getCreatedAt());
		vals.put("create_time", dt);
		dt = Utils.convertToCMSDateString(f.getCacheTime());
		vals.put("cache_time", dt);
		vals.put("reply_cnt", f.getReplyCnt());
		vals.put("mark", mark);
		vals.put("hidden", f.isHidden()? 1:0);
		vals.put("ext_id", f.getExtId());
		
		// Authors are shared through the users table, keyed by external id and source. A missing
		// author is inserted first so that uid can point at it. The two inserts are separate, so
		// wrap the call in begin, commit and end to make them all-or-nothing.
		User u = findUser(f.getExtUid(), f.getSrc());
		if(u == null) {
			u = new User(-1, f.getUserName(), f.getPic(), f.getExtUid(), f.getSrc());
			// If this insert does not succeed, u keeps id -1 and that value is stored as uid.
			this.addUser(u);
		}
		vals.put("uid", u.getId());
		
		success = (db.insert("fan_wall", null, vals) != -1)? true : false;
		
		return success;
	}
	
	public FanWallEntry findFanWallEntry(int id) {
		Cursor cur = db.query("fan_wall", null, "id = ?", new String[]{""+id}, null, null, null);
		FanWallEntry f = null;
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			f = getFanWallEntry(cur);
			cur.moveToNext();
		}
		cur.close();
		
		return f;
	}

	/**
	 * Finds a fan wall comment matching the external id & source. 
	 * @param externalId The comment id from the external source.
	 * @param src The source of the comment.
	 * @return null or the fan wall comment will be returned.
	 */
	public FanWallEntry findFanWallEntry(String externalId, String src) {
		Cursor cur = getAllFromTable("fan_wall", "ext_id=?", new String[]{externalId}, null);
		FanWallEntry retF = null;
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			FanWallEntry f = getFanWallEntry(cur);
			// The source is not a fan_wall column; it lives on the linked users row. Rows matching
			// ext_id are therefore filtered by source here, and the first row with the right
			// source wins.
			if(f.getSrc().equals(src)) {
				retF = f;
				break;
			}
			cur.moveToNext();
		}
		cur.close();
		return retF;
	}
	
	/**
	 * Update a fan wall comment details in the cache.
	 * @param f The comment whose details should be updated.
	 */
	public void updateFanWallEntry(FanWallEntry f) {
		// Only the counters, like flag and cache time change. Comment text, author and hidden flag
		// stay as first cached.
		ContentValues vals = new ContentValues();
		vals.put("like_cnt", f.getLikeCnt());
		vals.put("i_like", f.getILike()? 1:0);
		String dt = Utils.convertToCMSDateString(f.getCacheTime());
		vals.put("cache_time", dt);
		vals.put("reply_cnt", f.getReplyCnt());
		db.update("fan_wall", vals, "id="+f.getId(), null);
	}
	
	/*-------------------------------------------Fan Wall Reply Comment-------------------------------------------*/
	
	private FanWallReplyEntry getFanWallReplyEntry(Cursor cur) {
		// Columns are read by position as id, comment, like_cnt, i_like, create_time, uid,
		// cache_time, main_post_ext_id, main_post_src. As with fan wall entries, a bad date makes
		// the whole reply null.
		int i = 0;
		int id = cur.getInt(i++);
		String comment = cur.getString(i++);
		int likeCnt = cur.getInt(i++);
		boolean iLike = (cur.getInt(i++) > 0)? true: false;
		String dt = cur.getString(i++);
		int uid = cur.getInt(i++);
		String cacheDt = cur.getString(i++);
		String mainPostExtId = cur.getString(i++);
		String mainPostSrc = cur.getString(i++);
		
		java.util.Date createdDate;
		java.util.Date cacheDate;
		try {
			createdDate = Utils.parseCMSDate(dt);
			cacheDate = Utils.parseCMSDate(cacheDt);
		} catch (Exception e) {
			Utils.debugMsg(e.getMessage(), Utils.MsgTypes.MSG_ERROR);
			return null;
		}
		User u = findUser(uid);
		
		return new FanWallReplyEntry(
				id, comment, u.getUname(), u.getPic(), 
				likeCnt, iLike, createdDate, u.getExtUid(), 
				u.getSource(), cacheDate, mainPostExtId, mainPostSrc);
	}
	
	/**
	 * Get all the reply to fan wall comments cached in DB that is associated with given 
	 * fan wall comment.
	 * @param fanWallId Main fan wall comment id which is associated.
	 * @return The reply comments cached in the DB.
	 */
	public List<FanWallReplyEntry> getAllFanWallReplyEntry(int fanWallId) {
		Cursor cur = getAllFromTable("fan_wall_reply", "main_post_ext_id=? and main_post_src=?", new String[]{""+fanWallId, "FW"}, null);
		List<FanWallReplyEntry> list = new ArrayList<FanWallReplyEntry>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			FanWallReplyEntry f = getFanWallReplyEntry(cur);
			list.add(f);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}
	
	/**
	 * 
	 * @param mainPostExternalId The external id of the main post to which this comment was reply to.
	 * @param src One of the valid values from User source list.
	 * @return A list of reply comments matching given main post details.
	 */
	public List<FanWallReplyEntry> getAllFanWallReplyEntry(String mainPostExternalId, String src) {
		Cursor cur = getAllFromTable("fan_wall_reply", "main_post_ext_id=? and main_post_src=?", new String[]{mainPostExternalId, src}, null);
		List<FanWallReplyEntry> list = new ArrayList<FanWallReplyEntry>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			FanWallReplyEntry f = getFanWallReplyEntry(cur);
			list.add(f);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}
	
	/**
	 * Retrieve a reply comment from the id.
	 * @param id The comment id will match this.
	 * @return null if not found or the comment details will be returned.
	 */
	public FanWallReplyEntry getFanWallReplyEntry(int id) {
		Cursor cur = db.query("fan_wall_reply", null, "id = ?", new String[]{""+id}, null, null, null);
		FanWallReplyEntry f = null;
		cur.moveToFirst();
		if(!cur.isAfterLast()) {
			f = getFanWallReplyEntry(cur);
		}
		cur.close();
		
		return f;
	}

	/**
	 * Get the latest comment associated with the fan wall comment.
	 * @param mainPostExtId The external id of the main post to which this comment was reply to.
	 * @param src One of the valid values from User source list.
	 * @return null if there is no comment or the latest cached comment will be returned.
	 */
	public FanWallReplyEntry getLatestFanWallReplyEntry(String mainPostExtId, String src) {
		String sql = "select * from fan_wall_reply where main_post_ext_id=?"
				+ " and main_post_src=? order by id DESC limit 1";
		// String.valueOf turns a null id or source into the text "null" instead of passing a null
		// bind argument. The query still runs and matches only rows holding that text.
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(mainPostExtId), String.valueOf(src)});
		FanWallReplyEntry f = null;
		cur.moveToFirst();
		if(!cur.isAfterLast()) {
			f = getFanWallReplyEntry(cur);
		}
		cur.close();
		
		return f;
	}
	
	/**
	 * Add a reply comment associated with the fan wall comment to DB.
	 * @param f The reply comment details.
	 * @return true for success and false on failure.
	 */
	public boolean addFanWallReplyEntry(FanWallReplyEntry f) {
		ContentValues vals = new ContentValues();
		vals.put("id", f.getId());
		vals.put("comment", f.getMsg());
		vals.put("like_cnt", f.getLikeCnt());
		vals.put("i_like", f.getILike());
		String dt = Utils.convertToCMSDateString(f.getCreatedAt());
		vals.put("create_time", dt);
		dt = Utils.convertToCMSDateString(f.getCacheTime());
		vals.put("cache_time", dt);
		
		vals.put("main_post_ext_id", f.getMainPostExtId());
		vals.put("main_post_src", f.getMainPostSrc());
		
		// Same author lookup or insert as addFanWallEntry, keyed on the reply's own external id
		// and source.
		User u = findUser(f.getExtUid(), f.getSrc());
		if(u == null) {
			u = new User(-1, f.getUserName(), f.getPic(), f.getExtUid(), f.getSrc());
			this.addUser(u);
		}
		vals.put("uid", u.getId());
		
		boolean success = (db.insert("fan_wall_reply", null, vals) != -1)? true : false;
		
		return success;
	}
	
	/**
	 * Update a reply comment details.
	 * @param f The comment whose details should be updated.
	 */
	public void updateFanWallReplyEntry(FanWallReplyEntry f) {
		ContentValues vals = new ContentValues();
		vals.put("like_cnt", f.getLikeCnt());
		vals.put("i_like", f.getILike()? 1:0);
		String dt = Utils.convertToCMSDateString(f.getCacheTime());
		vals.put("cache_time", dt);
		// Only the like state and cache time are refreshed.
		db.update("fan_wall_reply", vals, "id="+f.getId(), null);
	}
	
	/*-------------------------------------------News-------------------------------------------*/
	private NewsItem getNewsItem(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String title = cur.getString(i++);
		String desc = cur.getString(i++);
		String img = cur.getString(i++);
		String link = cur.getString(i++);
		int likeCnt = cur.getInt(i++);
		boolean iLike = (cur.getInt(i++) > 0)? true : false;
		String dt = cur.getString(i++);
		// The date is parsed before the tag is read, and a bad date makes the whole item null.
		java.util.Date d;
		try {
			d = Utils.parseCMSDate(dt);
		} catch (Exception e) {
			Utils.debugMsg(e.getMessage(), Utils.MsgTypes.MSG_ERROR);
			return null;
		}
		String tag = cur.getString(i++);
		
		return new NewsItem(id, title, link, desc, img, likeCnt, iLike, d, tag);
	}
	
	/**
	 * Get all the news items cached in DB.
	 * @return News items are retrieved and returned. No ordering is guaranteed.
	 */
	public List<NewsItem> getAllNewsItems(String tag) {
		Cursor cur;
		if(tag == null) {
			cur = getAllFromTable("news");
		}
		else {
			// With a tag, items come lowest id first; without one, in table order.
			cur = getAllFromTable("news", "tag=?", new String[]{tag}, "id ASC");
		}
		List<NewsItem> list = new ArrayList<NewsItem>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			NewsItem n = getNewsItem(cur);
			list.add(n);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}

	/**
	 * Add a news item to DB. If an entry with the given id already exists then the news cache
	 * will not be over written.
	 * @param n The news details.
	 * @return true for success and false on failure.
	 */
	public boolean addNewsItem(NewsItem n) {
		ContentValues vals = new ContentValues();
		vals.put("id", n.getId());
		vals.put("title", n.getTitle());
		// The description column holds the value from getComments().
		vals.put("description", n.getComments());
		vals.put("img", n.getImg());
		vals.put("link", n.getLink());
		vals.put("like_cnt", n.getLikeCnt());
		vals.put("i_like", n.getILike()? 1:0);
		vals.put("tag", n.getTag());
		String dt = Utils.convertToCMSDateString(n.getPubDate());
		vals.put("created_time", dt);
		
		boolean success = (db.insert("news", null, vals) != -1)? true : false;
		
		return success;
	}
	
	public NewsItem findNewsItem(int id) {
		Cursor cur = db.query("news", null, "id = ?", new String[]{""+id}, null, null, null);
		NewsItem n = null;
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			n = getNewsItem(cur);
			cur.moveToNext();
		}
		cur.close();
		
		return n;
	}
	
	/*--------------------------------------------------Generic update---------------------------------------------------*/
	
	/**
	 * Marks an entry as liked in the DB. The DB must have the following fields - i_like & like_cnt.
	 * @param tblName The table to update.
	 * @param id The id to do the update on.
	 * @param likeCnt The current like count. 
	 * @return true for success and false on failure.
	 */
	public boolean like(String tblName, int id, int likeCnt) {
		ContentValues vals = new ContentValues();
		vals.put("i_like", 1);
		vals.put("like_cnt", likeCnt);
		// The count is set to the value given, not incremented here. Returns true only when at
		// least one row matched id.
		return (db.update(tblName, vals, "id="+id, null) != 0);
	}
	
	/**
	 * Get the current maximum id of a table.
	 * @param tblName The name of the table whose maximum id needs to be retrieved.
	 * @return 0 on failure or the maximum id if found.
	 */
	public int getMaxId(String tblName) {
		String q = "select max(id) as max_id from " + tblName;
		Cursor cur = db.rawQuery(q, null);
		cur.moveToFirst();
		int max = 0;
		while(!cur.isAfterLast()) {
			// max(id) on an empty table returns one row holding NULL, and getInt reads that NULL
			// as 0, so an empty table also gives 0.
			max = cur.getInt(0);
			cur.moveToNext();
		}
		cur.close();
		
		return max;
	}
	
	/*-------------------------------------------URL Image Cache-------------------------------------------*/
	public Map<String, String> getUrlCache() {
		Cursor cur = db.query("img_cache", null, null, null, null, null, null);
		cur.moveToFirst();
		Map<String, String> cache = new HashMap<String, String>();
		while(!cur.isAfterLast()) {
			// Column 0 is not read; column 1 is the url and column 2 the path.
			String url = cur.getString(1);
			String path = cur.getString(2);
			
			// Empty and missing paths both come back as null, so callers test one case. A later
			// row with the same url overwrites an earlier one in the map.
			if(path == null || path.equals("")) {
				path = null;
			}
			
			cache.put(url, path);
			cur.moveToNext();
		}
		cur.close();
		
		return cache;
	}
	
	public boolean putToCache(String url, String path) {
		ContentValues vals = new ContentValues();
		vals.put("url", url);
		vals.put("path", path);
		boolean success = (db.insert("img_cache", null, vals) != -1)? true : false;
		
		return success;
	}
	
	public void updateCache(String url, String path) {
		ContentValues vals = new ContentValues();
		vals.put("url", url);
		vals.put("path", path);
		// Changes every row with this url and inserts nothing when none match, so new urls go
		// through putToCache.
		db.update("img_cache", vals, "url=?", new String[]{url});
	}

	/*---------------------------------------------------Resources---------------------------------------------*/
	private Resource getResource(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		int ver = cur.getInt(i++);
		String key = cur.getString(i++);
		String img = cur.getString(i++);
		return new Resource(id, ver, key, img);
	}
	
	/**
	 * Get all the resources.
	 * @return All the resources will be returned.
	 */
	public List<Resource> getAllResources() {
		List<Resource> list = new ArrayList<Resource>();
		Cursor cur = db.query("resources", null, null, null, null, null, null);
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			Resource r = getResource(cur);
			list.add(r);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	
	/**
	 * Adds a resource to DB.
	 * @param r The resource to add with all the required details.
	 * @return true on success or false on failure.
	 */
	public boolean addResource(Resource r) {
		boolean success;
		ContentValues vals = new ContentValues();
		vals.put("id", r.getId());
		vals.put("version", r.getVersion());
		vals.put("key", r.getKey());
		vals.put("img", r.getImg());
		success = (db.insert("resources", null, vals) != -1)? true : false;
		return success;
	}
	
	/*---------------------------------------------------Timeline images---------------------------------------------*/
	private TimelineImgData getTimelineImgData(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		int timelineId = cur.getInt(i++);
		String img = cur.getString(i++);
		boolean isLogo = (cur.getInt(i++) > 0)? true:false;
		return new TimelineImgData(id, timelineId, img, isLogo);
	}

	private Map<Integer, List<TimelineImgData>> getTimelineImgData() {
		// Groups all image rows by timeline id in one query, so timelines need no query per row.
		Map<Integer, List<TimelineImgData>> data = new HashMap<Integer, List<TimelineImgData>>();
		Cursor cur = db.query("timeline_img", null, null, null, null, null, null);
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			TimelineImgData t = getTimelineImgData(cur);
			List<TimelineImgData> list = data.get(t.getTimelineId());
			if(list == null) {
				list = new ArrayList<TimelineImgData>();
				data.put(t.getTimelineId(), list);
			}
			list.add(t);
			cur.moveToNext();
		}
		cur.close();
		return data;
	}
	
	/**
	 * Adds image details for a single timeline image.
	 * @param data The TimelineImgData object that needs to be added.
	 * @return true for success or false for failure.
	 */
	public boolean addTimelineImgData(TimelineImgData data) {
		ContentValues vals = new ContentValues();
		vals.put("id", data.getImgId());
		vals.put("timeline_id", data.getTimelineId());
		vals.put("img", data.getImg());
		vals.put("is_logo", data.getIsLogo());
		boolean success = (db.insert("timeline_img", null, vals) != -1)? true : false;
		return success;
	}
	
	private TimelineImg getTimelineImg(Map<Integer, List<TimelineImgData>> map, Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String desc = cur.getString(i++);
		String tag = cur.getString(i++);
		// map.get gives null for a timeline with no image rows, so TimelineImg receives null, not
		// an empty list.
		List<TimelineImgData> list = map.get(id);
		return new TimelineImg(id, desc, tag, list);
	}
	
	/**
	 * Get all the image records from the DB.
	 * @return List of TimelineImg objects will be returned.
	 */
	public List<TimelineImg> getTimeLineImgs() {
		List<TimelineImg> list = new ArrayList<TimelineImg>();
		// All image rows are loaded once before the timelines are read, highest id first.
		Map<Integer, List<TimelineImgData>> map = getTimelineImgData();
		Cursor cur = db.query("timeline", null, null, null, null, null, "id DESC");
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			TimelineImg t = getTimelineImg(map, cur);
			list.add(t);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	
	/**
	 * Adds a single TimelineImg object to DB. If the entry for the id already exists
	 * then the creation will fail.
	 * @param t TimelineImg object to add to the DB.
	 * @return true for success or else false on failure.
	 */
	public boolean addTimelineImg(TimelineImg t) {
		ContentValues vals = new ContentValues();
		vals.put("id", t.getId());
		vals.put("description", t.getDescription());
		vals.put("tag", t.getTag());
		boolean success = (db.insert("timeline", null, vals) != -1)? true : false;
		return success;
	}
	
	/*---------------------------------------------------Audio---------------------------------------------*/
	private Audio getAudio(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String url = cur.getString(i++);
		String title = cur.getString(i++);
		String description = cur.getString(i++);
		String duration = cur.getString(i++);
		int likeCnt = cur.getInt(i++);
		boolean iLike = (cur.getInt(i++) > 0)? true:false;
		String path = cur.getString(i++);
		int size = cur.getInt(i++);
		String tag = cur.getString(i++);
		
		return new Audio(id, url, title, description, duration, likeCnt, iLike, path, size, tag); 
	}
	
	/**
	 * Get all the Audio records from the DB.
	 * @return List of Audio objects will be returned.
	 */
	public List<Audio> getAllAudio(String tag) {
		Cursor cur;
		if(tag == null) {
			cur = db.query("audio", null, null, null, null, null, null);
		}
		else {
			cur = db.query("audio", null, "tag=?", new String[]{tag}, null, null, null);
		}
		List<Audio> list = new ArrayList<Audio>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			Audio a = getAudio(cur);
			list.add(a);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}

	/**
	 * Adds a single Audio object to DB. If the entry for the id already exists
	 * then the creation will fail.
	 * @param a Audio object to add to the DB.
	 * @return true for success or else false on failure.
	 */
	public boolean addAudio(Audio a) {
		ContentValues vals = new ContentValues();
		vals.put("id", a.getId());
		vals.put("url", a.getUrl());
		vals.put("title", a.getTitle());
		vals.put("description", a.getDescription());
		vals.put("duration", a.getDuration());
		vals.put("like_cnt", a.getLikeCnt());
		vals.put("i_like", a.getILike() ? 1 : 0);
		vals.put("path", a.getLocalPath());
		vals.put("size", a.getSizeInKb());
		vals.put("tag", a.getTag());
		boolean success = (db.insert("audio", null, vals) != -1)? true : false;
		return success;
	}
	
	/**
	 * Updates a single Audio object in the DB.
	 * @param a The audio object to update.
	 */
	public void updateAudio(Audio a) {
		ContentValues vals = new ContentValues();
		// Writes every field, including id, to the row matching a's id.
		vals.put("id", a.getId());
		vals.put("url", a.getUrl());
		vals.put("title", a.getTitle());
		vals.put("description", a.getDescription());
		vals.put("duration", a.getDuration());
		vals.put("like_cnt", a.getLikeCnt());
		vals.put("i_like", a.getILike() ? 1 : 0);
		vals.put("path", a.getLocalPath());
		vals.put("size", a.getSizeInKb());
		vals.put("tag", a.getTag());
		db.update("audio", vals, "id="+a.getId(), null);
	}
	
	/*-------------------------------------------Facebook comments-------------------------------------------*/
	private FBComment getFBComment(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String fbId = cur.getString(i++);
		String msg = cur.getString(i++);
		int likeCnt = cur.getInt(i++);
		boolean iLike = (cur.getInt(i++) > 0)? true : false;
		String dt = cur.getString(i++);
		String cachedt = cur.getString(i++);
		// Unlike fan wall entries, a bad date leaves that date null and the comment is still
		// returned. If the first date fails, the second is not parsed.
		Date created = null;
		Date cached = null;
		try {
			created = Utils.parseCMSDate(dt);
			cached = Utils.parseCMSDate(cachedt);
		}
		catch(Exception e) {
			Log.e("DBAccess", e.getMessage(), e);
		}
		// uid and reply_cnt follow the two date columns in the table.
		int uid = cur.getInt(i++);
		int replyCnt = cur.getInt(i++);
		
		User u = findUser(uid);
		FBComment f = new FBComment(fbId, msg, u.getExtUid(), u.getUname(), u.getPic(), likeCnt, 
				iLike, created, cached, replyCnt);
		f.setId(id);
		
		return f;
	}
	
	/**
	 * Get all the cached Facebook comments.
	 * @return The list of comments retrieved. No ordering is guaranteed.
	 */
	public List<FBComment> getAllFBComment() {
		Cursor cur = db.query("fb_comment_cache", null, null, null, null, null, null);
		List<FBComment> list = new ArrayList<FBComment>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			FBComment f = getFBComment(cur);
			list.add(f);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}
	
	/**
	 * Get the latest Facebook comment
	 * @return The latest comment cached. If there is no entry then null will be returned.
	 */
	public FBComment getLatestFBComment() {
		// create_time is compared as stored text, so this row is the newest only as far as the
		// date string format sorts in time order.
		String sql = "select * from fb_comment_cache order by create_time DESC limit 1";
		Cursor cur = db.rawQuery(sql, null);
		cur.moveToFirst();
		FBComment f = null;
		if(!cur.isAfterLast()) {
			f = getFBComment(cur);
		}
		cur.close();
		
		return f;
	}
	
	/**
	 * Search for a FB comment by its Facebook id.
	 * @param fbId The external id of the comment to search for.
	 * @return null if no comment could be found or the FBComment reference will be returned.
	 */
	public FBComment getFBComment(String fbId) {
		Cursor cur = db.query("fb_comment_cache", null, "fb_id=?", new String[] {fbId}, null, null, null);
		cur.moveToFirst();
		FBComment f = null;
		if(!cur.isAfterLast()) {
			f = getFBComment(cur);
		}
		cur.close();
		
		return f;
	}
	
	/**
	 * Search for a FB comment by id.
	 * @param id The id of the comment to search for.
	 * @return null if no comment could be found or the FBComment reference will be returned.
	 */
	public FBComment getFBComment(int id) {
		Cursor cur = db.query("fb_comment_cache", null, "id=?", new String[] {""+id}, null, null, null);
		cur.moveToFirst();
		FBComment f = null;
		if(!cur.isAfterLast()) {
			f = getFBComment(cur);
		}
		cur.close();
		
		return f;
	}

	/**
	 * Adds a FB comment to the cache.
	 * @param f The FBComment object to add.
	 * @return true for success and false on failure.
	 */
	public boolean addFBComment(FBComment f) {
		boolean success = false;
		ContentValues vals = new ContentValues();
		vals.put("fb_id", f.getFbId());
		vals.put("comment", f.getMsg());
		vals.put("like_cnt", f.getLikeCnt());
		vals.put("i_like", f.getILike() ? 1 : 0);
		String dt = Utils.convertToCMSDateString(f.getCreatedAt());
		vals.put("create_time", dt);
		dt = Utils.convertToCMSDateString(f.getCacheTime());
		vals.put("cache_time", dt);
		vals.put("reply_cnt", f.getReplyCnt());
		
		// Facebook comment authors always use the source "FB".
		User u = findUser(f.getExtUid(), "FB");
		if(u == null) {
			u = new User(-1, f.getUserName(), f.getPic(), f.getExtUid(), "FB");
			this.addUser(u);
		}
		vals.put("uid", u.getId());
		
		// The row id is assigned by the database and copied into f on success.
		long id = db.insert("fb_comment_cache", null, vals);
		if(id != -1) {
			f.setId((int)id);
			success = true;
		}
		
		return success;
	}
	
	/**
	 * Update a FacebookComment object in the cache.
	 * @param f The comment whose details needs to be updated.
	 */
	public void updateFBComment(FBComment f) {
		ContentValues vals = new ContentValues();
		vals.put("like_cnt", f.getLikeCnt());
		vals.put("i_like", f.getILike()? 1:0);
		vals.put("reply_cnt", f.getReplyCnt());
		String dt = Utils.convertToCMSDateString(f.getCacheTime());
		vals.put("cache_time", dt);
		db.update("fb_comment_cache", vals, "id="+f.getId(), null);
	}
	
	/*------------------------------------Facebook reply comments-----------------------------------------*/
	private FBReplyComment getFBReplyComment(Cursor cur) {
		int i = 0;
		// The returned reply carries its row id from column 0 and the main comment id from the
		// last column.
		int id = cur.getInt(i++);
		String fbId = cur.getString(i++);
		String msg = cur.getString(i++);
		int likeCnt = cur.getInt(i++);
		boolean iLike = (cur.getInt(i++) > 0)? true : false;
		String dt = cur.getString(i++);
		String cachedt = cur.getString(i++);
		Date created = null;
		Date cached = null;
		try {
			created = Utils.parseCMSDate(dt);
			cached = Utils.parseCMSDate(cachedt);
		}
		catch(Exception e) {
			Log.e("DBAccess", e.getMessage(), e);
		}
		int uid = cur.getInt(i++);
		int commentId = cur.getInt(i++);
		
		User u = findUser(uid);
		FBReplyComment f = new FBReplyComment(commentId, fbId, msg, u.getExtUid(), u.getUname(), u.getPic(), likeCnt, 
				iLike, created, cached);
		f.setId(id);
		
		return f;
	}
	
	/**
	 * Get all the reply comments from cache for given comment.
	 * @param mainCommentId
	 * @return The list of reply comments retrieved. No ordering is guaranteed.
	 */
	public List<FBReplyComment> getAllFBReplyComment(int mainCommentId) {
		Cursor cur = db.query("fb_reply_cache", null, "fb_comment_id=?", new String[] {""+mainCommentId}, null, null, null);
		List<FBReplyComment> list = new ArrayList<FBReplyComment>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			FBReplyComment f = getFBReplyComment(cur);
			list.add(f);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}

	public FBReplyComment getFBReplyComment(String fbId) {
		Cursor cur = db.query("fb_reply_cache", null, "fb_id=?", new String[] {""+fbId}, null, null, null);
		cur.moveToFirst();
		FBReplyComment f = null;
		if(!cur.isAfterLast()) {
			f = getFBReplyComment(cur);
		}
		cur.close();
		
		return f;
	}
	
	/**
	 * Get the latest comment entry.
	 * @param mainCommentId
	 * @return The latest comment cached. If there is no entry then null will be returned.
	 */
	public FBReplyComment getLatestFBReplyComment(int mainCommentId) {
		// mainCommentId is an int and is placed in the SQL text directly. create_time is compared
		// as text, as in getLatestFBComment.
		String q = "select * from fb_reply_cache where fb_comment_id=" + mainCommentId 
				+ " order by create_time DESC limit 1";
		Cursor cur = db.rawQuery(q, null);
		FBReplyComment f = null;
		cur.moveToFirst();
		if(!cur.isAfterLast()) {
			f = getFBReplyComment(cur);
		}
		cur.close();
		
		return f;
	}

	/**
	 * Adds reply comment cache for a particular comment.
	 * @param f The reply comment.
	 * @return true on success and false on failure.
	 */
	public boolean addFBReplyComment(FBReplyComment f) {
		boolean success = false;
		ContentValues vals = new ContentValues();
		vals.put("fb_id", f.getFbId());
		vals.put("comment", f.getMsg());
		vals.put("like_cnt", f.getLikeCnt());
		vals.put("i_like", f.getILike() ? 1 : 0);
		String dt = Utils.convertToCMSDateString(f.getCreatedAt());
		vals.put("create_time", dt);
		dt = Utils.convertToCMSDateString(f.getCacheTime());
		vals.put("cache_time", dt);
		
		User u = findUser(f.getExtUid(), "FB");
		if(u == null) {
			u = new User(-1, f.getUserName(), f.getPic(), f.getExtUid(), "FB");
			this.addUser(u);
		}
		vals.put("uid", u.getId());
		// Links the reply to its main comment through the comment id held by f.
		vals.put("fb_comment_id", f.getCommentId());
		
		long id = db.insert("fb_reply_cache", null, vals);
		if(id != -1) {
			f.setId((int)id);
			success = true;
		}
		
		return success;
	}

	/**
	 * Updae a FacebookReplyComment in the cache.
	 * @param f The comment whose details needs to be updated.
	 */
	public void updateFBReplyComment(FBReplyComment f) {
		ContentValues vals = new ContentValues();
		// Besides the like state and cache time, the Facebook id is rewritten too.
		vals.put("fb_id", f.getFbId());
		vals.put("like_cnt", f.getLikeCnt());
		vals.put("i_like", f.getILike()? 1:0);
		String dt = Utils.convertToCMSDateString(f.getCacheTime());
		vals.put("cache_time", dt);
		db.update("fb_reply_cache", vals, "id="+f.getId(), null);
	}
	
	
	/*-------------------------------------------Twitter comments-------------------------------------------*/
	private TwitterComment getTwitterComment(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String twId = cur.getString(i++);
		String msg = cur.getString(i++);
		int likeCnt = cur.getInt(i++);
		boolean iLike = (cur.getInt(i++) > 0)? true : false;
		String dt = cur.getString(i++);
		String cachedt = cur.getString(i++);
		Date created = null;
		Date cached = null;
		try {
			created = Utils.parseCMSDate(dt);
			cached = Utils.parseCMSDate(cachedt);
		}
		catch(Exception e) {
			Log.e("DBAccess", e.getMessage(), e);
		}
		int uid = cur.getInt(i++);
		int replyCnt = cur.getInt(i++);
		// fw_id is the last column, and TwitterComment receives it through setFwId.
		int fwId = cur.getInt(i++);
		
		User u = findUser(uid);
		TwitterComment f = new TwitterComment(twId, msg, u.getExtUid(), u.getUname(), u.getPic(), likeCnt, 
				iLike, created, cached, replyCnt);
		f.setId(id);
		f.setFwId(fwId);
		
		return f;
	}

	/**
	 * Get all the cached Twitter comments.
	 * @return The list of comments retrieved. No ordering is guaranteed.
	 */
	public List<TwitterComment> getAllTwitterComment() {
		Cursor cur = db.query("twitter_comment_cache", null, null, null, null, null, null);
		List<TwitterComment> list = new ArrayList<TwitterComment>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			TwitterComment f = getTwitterComment(cur);
			list.add(f);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}
	
	public TwitterComment getLatestTwitterComment() {
		// Uses the same text ordering on create_time as getLatestFBComment.
		String sql = "select * from twitter_comment_cache order by create_time DESC limit 1";
		Cursor cur = db.rawQuery(sql, null);
		cur.moveToFirst();
		TwitterComment f = null;
		if(!cur.isAfterLast()) {
			f = getTwitterComment(cur);
		}
		cur.close();
		
		return f;
	}

	/**
	 * Search for a Twitter comment by its Twitter id.
	 * @param twitterId The twitter assigned id of the comment to search for.
	 * @return null if no comment could be found or the TwitterComment reference will be returned.
	 */
	public TwitterComment getTwitterComment(String twitterId) {
		Cursor cur = db.query("twitter_comment_cache", null, "twitter_id=?", new String[] {twitterId}, null, null, null);
		cur.moveToFirst();
		TwitterComment f = null;
		if(!cur.isAfterLast()) {
			f = getTwitterComment(cur);
		}
		cur.close();
		
		return f;
	}
	
	/**
	 * Search for a Twitter comment by id.
	 * @param id The id of the comment to search for.
	 * @return null if no comment could be found or the TwitterComment reference will be returned.
	 */
	public TwitterComment getTwitterComment(int id) {
		Cursor cur = db.query("twitter_comment_cache", null, "id=?", new String[] {""+id}, null, null, null);
		cur.moveToFirst();
		TwitterComment f = null;
		if(!cur.isAfterLast()) {
			f = getTwitterComment(cur);
		}
		cur.close();
		
		return f;
	}

	/**
	 * Adds a Twitter comment to the cache.
	 * @param f TwitterComment object to add.
	 * @return true on success and false on failure.
	 */
	public boolean addTwitterComment(TwitterComment f) {
		boolean success = false;
		ContentValues vals = new ContentValues();
		vals.put("twitter_id", f.getTwitterId());
		vals.put("comment", f.getMsg());
		vals.put("like_cnt", f.getLikeCnt());
		vals.put("i_like", f.getILike() ? 1 : 0);
		String dt = Utils.convertToCMSDateString(f.getCreatedAt());
		vals.put("create_time", dt);
		dt = Utils.convertToCMSDateString(f.getCacheTime());
		vals.put("cache_time", dt);
		vals.put("reply_cnt", f.getReplyCnt());
		vals.put("fw_id", f.getFwId());
		
		// Twitter comment authors always use the source "TW".
		User u = findUser(f.getExtUid(), "TW");
		if(u == null) {
			u = new User(-1, f.getUserName(), f.getPic(), f.getExtUid(), "TW");
			this.addUser(u);
		}
		vals.put("uid", u.getId());
		
		long id = db.insert("twitter_comment_cache", null, vals);
		if(id != -1) {
			f.setId((int)id);
			success = true;
		}
		
		return success;
	}

	/**
	 * Updae a TwitterComment in the cache.
	 * @param f The comment whose details needs to be updated.
	 */
	public void updateTwitterComment(TwitterComment f) {
		ContentValues vals = new ContentValues();
		vals.put("like_cnt", f.getLikeCnt());
		vals.put("i_like", f.getILike()? 1:0);
		vals.put("reply_cnt", f.getReplyCnt());
		String dt = Utils.convertToCMSDateString(f.getCacheTime());
		vals.put("cache_time", dt);
		// Unlike the Facebook update, fw_id is also refreshed here.
		vals.put("fw_id", f.getFwId());
		db.update("twitter_comment_cache", vals, "id="+f.getId(), null);
	}

	/*-----------------------------------------Ads----------------------------------------*/
	private AdData getAdData(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		int adId = cur.getInt(i++);
		int bannerId = cur.getInt(i++);
		String logo = cur.getString(i++);
		String startDt = cur.getString(i++);
		String expiresDt = cur.getString(i++);
		String tag = cur.getString(i++);
		String img = cur.getString(i++);
		String link = cur.getString(i++);
		int duration = cur.getInt(i++);
		
		Date starts = null, expires = null;
		// A parse failure leaves the failing date, and any date after it, null when AdData is
		// built.
		try {
			starts = Utils.parseCMSDate(startDt);
			expires = Utils.parseCMSDate(expiresDt);
		} catch (Exception e) {
			Log.e("DBAccess", e.getMessage(), e);
		}
		// AdData takes tag before logo, img and link, unlike the column order read above.
		return new AdData(id, adId, bannerId, tag, logo, img, link, duration, starts, expires);
	}
	
	public List<AdData> getAdData(String forTag) {
		Cursor cur = db.query("ads", null, "tag=?", new String[] {forTag}, null, null, null);
		List<AdData> list = new ArrayList<AdData>();
		cur.moveToFirst();
		Date now = new Date();
		while(!cur.isAfterLast()) {
			AdData ad = getAdData(cur);
			// The cursor moves on before the date checks, so each continue still reaches the next
			// row. Moving it after the checks would loop forever on the first ad that is skipped.
			cur.moveToNext();
			// Drops ads whose expiry is older than now and ads whose start still lies after now,
			// as judged by Utils.isDateOlder.
			if(Utils.isDateOlder(ad.getExpires(), now)) {
				continue;
			}
			if(Utils.isDateOlder(now, ad.getStart())) {
				continue;
			}
			list.add(ad);
		}
		cur.close();
		return list;
	}
	
	public List<AdData> getAdData() {
		Cursor cur = db.query("ads", null, null, null, null, null, null);
		List<AdData> list = new ArrayList<AdData>();
		cur.moveToFirst();
		Date now = new Date();
		while(!cur.isAfterLast()) {
			AdData ad = getAdData(cur);
			// As in the tagged variant, the cursor moves before the filters so continue cannot
			// stall on one row.
			cur.moveToNext();
			if(Utils.isDateOlder(ad.getExpires(), now)) {
				continue;
			}
			if(Utils.isDateOlder(now, ad.getStart())) {
				continue;
			}
			list.add(ad);
		}
		cur.close();
		return list;
	}
	
	public boolean addAdData(AdData ad) {
		boolean success;
		ContentValues vals = new ContentValues();
		vals.put("ad_id", ad.getAdId());
		vals.put("banner_id", ad.getBannerId());
		vals.put("logo", ad.getLogo());
		vals.put("start", Utils.convertToCMSDateString(ad.getStart()));
		vals.put("expires", Utils.convertToCMSDateString(ad.getExpires()));
		vals.put("tag", ad.getTag());
		vals.put("img", ad.getImg());
		vals.put("link", ad.getLink());
		vals.put("duration", ad.getDuration());
		
		// The id is assigned by the database, while ad_id and banner_id are stored as given.
		long id = db.insert("ads", null, vals);
		success = (id != -1)? true : false;
		
		if(success) {
			ad.setId((int)id);	//Set id
		}
		return success;
	}
	
	/*-----------------------------------------Funda----------------------------------------*/
	private FundaText getFundaText(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		int funda_id = cur.getInt(i++);
		String tag = cur.getString(i++);
		String desc = cur.getString(i++);
		
		return new FundaText(id, funda_id, desc, tag);
	}
	
	public Map<Integer, List<FundaText>> getFundaTextList() {
		//Get all the text from all funda's.
		Map<Integer, List<FundaText>> map = new HashMap<Integer, List<FundaText>>();
		// Groups every text row by funda id in one query.
		Cursor cur = db.query("funda_text", null, null, null, null, null, null);
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			FundaText f = getFundaText(cur);
			List<FundaText> list = map.get(f.getFundaId());
			if(list == null) {
				list = new ArrayList<FundaText>();
				map.put(f.getFundaId(), list);
			}
			list.add(f);
			cur.moveToNext();
		}
		cur.close();
		
		return map;
	}

	public List<FundaText> getFundaTexts(int fundaId) {
		List<FundaText> list = new ArrayList<FundaText>();
		//Get all the text of the given funda.
		Cursor cur = db.query("funda_text", null, "funda_id=?", new String[]{""+fundaId}, null, null, null);
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			FundaText f = getFundaText(cur);
			list.add(f);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}
	
	public boolean addFundaText(FundaText f) {
		boolean success;
		ContentValues vals = new ContentValues();
		vals.put("id", f.getId());
		vals.put("funda_id", f.getFundaId());
		vals.put("tag", f.getTag());
		vals.put("description", f.getDesc());
		
		success = (db.insert("funda_text", null, vals) != -1)? true:false;

		return success;
	}
	
	private Funda getFunda(Map<Integer, List<FundaText>> map, Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String post = cur.getString(i++);
		// A funda with no text rows gets a null list through getFundaList, but an empty list
		// through getFunda(int).
		List<FundaText> list = map.get(id);
		Date dt = null;
		try {
			// A bad posted_on date is logged, and the funda is built with a null date.
			dt = Utils.parseCMSDate(post);
		}catch(Exception ex) {
			Log.e("DBAccess", ex.getMessage(), ex);
		}
		
		return new Funda(id, dt, list);
	}
	
	public List<Funda> getFundaList() {
		List<Funda> list = new ArrayList<Funda>();
		Cursor cur = db.query("funda", null, null, null, null, null, "id DESC");
		cur.moveToFirst();
		
		// Texts for all fundas are read once before the funda rows, which come highest id first.
		Map<Integer, List<FundaText>> map = getFundaTextList();

		while(!cur.isAfterLast()) {
			Funda f = getFunda(map, cur);
			list.add(f);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}
	
	public Funda getFunda(int id) {
		Cursor cur = db.query("funda", null, "id=?", new String[] {""+id}, null, null, null);
		cur.moveToFirst();
		Funda f = null;
		
		// A one-entry map lets this reuse getFunda(map, cur).
		Map<Integer, List<FundaText>> map = new HashMap<Integer, List<FundaText>>();
		List<FundaText> list = getFundaTexts(id);
		map.put(id, list);
		
		if(!cur.isAfterLast()) {
			f = getFunda(map, cur);
		}
		cur.close();
		
		return f;
	}
	
	public boolean addFunda(Funda f) {
		boolean success;
		ContentValues vals = new ContentValues();
		vals.put("id", f.getId());
		String dt = Utils.convertToCMSDateString(f.getPostedOn());
		vals.put("posted_on", dt);
		
		success = (db.insert("funda", null, vals) != -1)? true:false;
		
		return success;
	}

	/*----------------------------------------Friends---------------------------------*/
	private Friend getFriend(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String email = cur.getString(i++);
		boolean invited = (cur.getInt(i++) > 0)? true:false;
		return new Friend(id, email, invited);
	}
	
	public List<Friend> getFriendList() {
		Cursor cur = db.query("frnds", null, null, null, null, null, null);
		List<Friend> list = new ArrayList<Friend>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			Friend f = getFriend(cur);
			list.add(f);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}

	/**
	 * Finds a friend with given email.
	 * @param email The email to use to find the friend.
	 * @return null will be returned on failure or else the details of the friend will be returned.
	 */
	public Friend findFriend(String email) {
		String w = "email=?";
		Cursor cur = db.query("frnds", null, w, new String[] {email}, null, null, null);
		cur.moveToFirst();
		// Only the first matching row is used.
		Friend friend;
		if(!cur.isAfterLast()) {
			friend = getFriend(cur);
			cur.close();
		}
		else {
			cur.close();
			friend = null;
		}

		return friend;
	}

	/**
	 * Add a new friend.
	 * @param f The friend details.
	 * @return true for success and false for failure.
	 */
	public boolean addFriend(Friend f) {
		boolean retVal = false;
		ContentValues vals = new ContentValues();
		vals.put("email", f.getEmail());
		vals.put("invited", f.isInvited() ? 1 : 0);
		// The row id is cast to int before the -1 check, so ids are exact only below 2^31.
		int id = (int) db.insert("frnds", null, vals);
		if(id != -1) {
			f.setId(id);
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Updates the "invited" field of the Friend object.
	 * @param f The friend whose invited field to update.
	 * @return true on success and false on failure.
	 */
	public boolean updateFriend(Friend f) {
		ContentValues vals = new ContentValues();
		// Only the invited flag is written, and the email stays as stored.
		vals.put("invited", f.isInvited() ? 1 : 0);
		int count = db.update("frnds", vals, "id=" + f.getId(), null);

		return (count != -1);
	}

	/*---------------------------------------------------Login user given id and source------------------------------------------------------*/
	private LoginUser getLoginUser(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String extUid = cur.getString(i++);
		String src = cur.getString(i++);

		return new LoginUser(id, extUid, src);
	}

	/**
	 * Find whether user with given external id & source exists in the user table.
	 * @param extUid the external id of the user.
	 * @param src the source of the user registration.
	 * @return null if user with the given id & source does not exist. If the user exists then the details of
	 * the user is returned.
	 */
	public LoginUser findLoginUser(String extUid, String src) {
		String w = "ext_uid=? and src=?";
		Cursor cur = db.query("login_users", null, w, new String[] {extUid, src}, null, null, null);
		LoginUser loginUser;
		cur.moveToFirst();
		if(!cur.isAfterLast()) {
			loginUser = getLoginUser(cur);
			cur.close();
		}
		else {
			cur.close();
			loginUser = null;
		}

		return loginUser;
	}

	/**
	 * Add a new login user to the DB.
	 * @param u The external id & source combination of the user.
	 * @return true on success and false on failure.
	 */
	public boolean addLoginUser(LoginUser u) {
		boolean retVal;
		ContentValues vals = new ContentValues();
		vals.put("ext_uid", u.getExtUid());
		vals.put("src", u.getSrc());
		retVal = (db.insert("login_users", null, vals) != -1);

		return retVal;
	}
	
	/**
	 * Remove a login user from the DB given the external uid and source.
	 * @param u The user combination to remove.
	 */
	public void removeLoginUser(LoginUser u) {
		String w = "ext_uid=? and src=?";
		// Deletes every row with this external id and source, whatever id u holds.
		db.delete("login_users", w, new String[] {u.getExtUid(), u.getSrc()});
	}

	/*-------------------------------------------------Experience points------------------------------------------------*/
	private Point getPoint(Cursor cur) {
		int i = 0;
		// Points carry no id here: column 0 is the description and column 1 the value.
		String desc = cur.getString(i++);
		int pt = cur.getInt(i++);

		return new Point(desc, pt);
	}

	/**
	 * Get all the experience points in the DB.
	 * @param list All the entries will be appended to this list.
	 */
	public void getAllPoints(List<Point> list) {
		Cursor cur = db.query("points", null, null, null, null, null, null);
		cur.moveToFirst();

		while(!cur.isAfterLast()) {
			Point p = getPoint(cur);
			list.add(p);
			cur.moveToNext();
		}
		cur.close();
	}

	/**
	 * Add a point to the DB.
	 * @param p The details of the point to add.
	 * @return true on success and false on failure.
	 */
	public boolean addPoint(Point p) {
		boolean retVal;
		ContentValues vals = new ContentValues();
		vals.put("description", p.getDescription());
		vals.put("points", p.getPoints());
		retVal = (db.insert("points", null, vals) != -1);
		
		return retVal;
	}
	
	/**
	 * Delete all the points in DB.
	 */
	public void deleteAllPoints() {
		// A null where clause deletes every row.
		db.delete("points", null, null);
	}
	
	/*-------------------------------------------------Top fans------------------------------------------------*/
	private TopFan getTopFan(Cursor cur) {
		int i = 0;
		String name = cur.getString(i++);
		int points = cur.getInt(i++);
		String dt = cur.getString(i++);
		String pic = cur.getString(i++);

		Date ts = null;
		try {
			// A bad timestamp is logged, and the fan is returned with a null ts.
			ts = Utils.parseCMSDate(dt);
		} catch (Exception e) {
			Utils.debugMsg(e.getMessage(), Utils.MsgTypes.MSG_ERROR);
		}
		return new TopFan(name, points, ts, pic);
	}
	
	/**
	 * Get all the top fans.
	 * @param list All the fans will be appended to this list.
	 */
	public void getTopFans(List<TopFan> list) {
		Cursor cur = db.query("top_fan", null, null, null, null, null, null);
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			TopFan p = getTopFan(cur);
			list.add(p);
			cur.moveToNext();
		}
		cur.close();
	}

	/**
	 * Add a fan to the DB.
	 * @param t The details of the fan to add.
	 * @return true on success and false on failure.
	 */
	public boolean addTopFan(TopFan t) {
		ContentValues vals = new ContentValues();
		vals.put("name", t.getName());
		vals.put("points", t.getPoints());
		vals.put("ts", Utils.convertToCMSDateString(t.getTs()));
		vals.put("pic", t.getPic());
		return (db.insert("top_fan", null, vals) != -1);
	}
	
	/*------------------------------------Announcement-------------------------------------*/
	public Announcement getAnnouncement(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String title = cur.getString(i++);
		String img = cur.getString(i++);
		String link = cur.getString(i++);
		String pubDt = cur.getString(i++);
		Date dt = null;
		try {
			dt = Utils.parseCMSDate(pubDt);
		} catch (Exception e) {
			Log.e("DBAccess", e.getMessage(), e);
		}
		return new Announcement(id, title, img, link, dt);
	}
	
	public void getAnnouncements(List<Announcement> list) {
		// Highest id first.
		Cursor cur = db.query("announcements", null, null, null, null, null, "id DESC");
		cur.moveToFirst();

		while(!cur.isAfterLast()) {
			Announcement a = getAnnouncement(cur);
			list.add(a);
			cur.moveToNext();
		}
		cur.close();
	}
	
	public Announcement getAnnouncement(int id) {
		Cursor cur = db.query("announcements", null, "id=?", new String[] {""+id}, null, null, "id DESC");
		cur.moveToFirst();
		Announcement an = null;
		if(!cur.isAfterLast()) {
			an = getAnnouncement(cur);
		}
		cur.close();
		return an;
	}
	
	public boolean addAnnouncement(Announcement a) {
		ContentValues vals = new ContentValues();
		vals.put("id", a.getId());
		vals.put("title", a.getTitle());
		vals.put("img", a.getImg());
		vals.put("link", a.getLink());
		vals.put("pub_date", Utils.convertToCMSDateString(a.getPubDate()));
		return (db.insert("announcements", null, vals) != -1);
	}
	
	/*------------------------------------Text and image-------------------------------------*/
	public List<TextAndImg> getAllTextAndImg(String tag) {
		Map<String, String> map = new HashMap<String, String>();
		// Maps the column "description" onto the property "desc" for the reflective reader.
		map.put("description", "desc");

		List<TextAndImg> list;
		try {
			list = readAllEntry("textandimg", map, TextAndImg.class, "tag=?", new String[] {tag}, null, null, null);
		} catch (Exception e) {
			Log.e("DBAccess", e.getMessage(), e);
			// Any reflection or query failure yields null, which callers must tell apart from an
			// empty list.
			list = null;
		}

		return list;
	}
	
	public boolean addTextAndImg(TextAndImg t) {
		Map<String, String> map = new HashMap<String, String>();
		// Uses the same column-to-property mapping as getAllTextAndImg, so reads and writes both
		// go through the desc property.
		map.put("description", "desc");
		return addEntry("textandimg", map, t);
	}
	
	private String[] getColumns(String table) {
		// LIMIT 1 keeps the query small. The column names come from the result metadata, so they
		// are returned even when the table holds no rows.
		Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 1", null);
		String[] colNames = cursor.getColumnNames();
		cursor.close();

		return colNames;
	}

	/**
	 * Generic method to add an entry to a table. The object entry must follow standard
	 * return type of get & set methods named after the table column names. The name mapping
	 * is done using map.
	 * @param table The name of the table to add entry to.
	 * @param map The mapping between column names and the object properties.
	 * @param data The object which is added to the DB.
	 * @return true for success and false for failure.
	 */
	public boolean addEntry(String table, Map<String, String> map, Object data) {
		boolean success = false;
		// Column names come from the live table, so a column added to the schema also needs a
		// getter on every class stored through this method.
		String[] cols = getColumns(table);
		ContentValues vals = new ContentValues();

		for(int i=0 ; i<cols.length ; i++) {
			try {
				// Each table column, including any id column, needs a getter on data's class after
				// mapping through map. The first column without one ends the method with false,
				// and nothing is inserted.
				Method m = GetSetHelper.getGetter(data.getClass(), map, cols[i]);
				Object ret = m.invoke(data, (Object[])null);
				if(ret != null) {
					// Every value is stored as its toString() text, so the column's type affinity
					// decides how SQLite keeps it.
					vals.put(cols[i], ret.toString());
				}
				else {
					// The cast picks the put(String, String) overload, since a bare null would
					// match several overloads. The column is then written as SQL NULL.
					vals.put(cols[i], (String)null);
				}
			} catch (Exception e) {
				return success;
			}
		}
		
		success = (db.insert(table, null, vals) != -1)? true : false;

		return success;
	}

	/**
	 * Add all the entries from given list to the table.
	 * @param table The name of the table to which the entries should be added.
	 * @param map The map used to convert the column name to get and set methods.
	 * @param list The data which will be added to the table.
	 */
	public <T> void addAllEntry(String table, Map<String, String> map, List<T> list) {
		for(T t:list) {
			// The result of each insert is ignored, so one failed entry does not stop the rest.
			// Each call reads the table's columns again.
			addEntry(table, map, t);
		}
	}
	
	private <T> T readEntry(Cursor cur, String[] cols, Class<?> cls, Map<String, String> map) throws Exception {
		// cls needs a public no-argument constructor. Every column is then passed as a String to a
		// setter that takes a String, and a NULL column arrives as null.
		Constructor<?> con = cls.getConstructor((Class<?> [])null);
		@SuppressWarnings("unchecked")
		T data = (T)con.newInstance((Object[])null);

		for(int i=0 ; i<cols.length ; i++) {
			Method m = GetSetHelper.getSetter(cls, map, cols[i], String.class);
			// Cursor position i lines up with cols[i] because both this cursor and getColumns
			// select all columns of the same table.
			String s = cur.getString(i);
			m.invoke(data, s);
		}

		return data;
	}

	/**
	 * Generic method to read all the entires from a table. The object entry must follow standard
	 * return type of get & set methods named after the table column names. The name mapping
	 * is done using map.
	 * @param table The name of the table to read entries from.
	 * @param map The map used to convert the column name to get and set methods.
	 * @param cls The type of list to get.
	 * @return A List of objects will be returned.
	 */
	public <T> List<T> readAllEntry(String table, Map<String, String> map, Class<?> cls, 
			String selection, String[] selArgs, String groupBy, String having, String orderBy) throws Exception {
		List<T> list = new ArrayList<T>();
		Cursor cur = db.query(table, null, selection, selArgs, groupBy, having, orderBy);
		cur.moveToFirst();
		// cols come from a separate SELECT * on the same table, so they are listed in the same
		// order as the columns of this cursor.
		String[] cols = getColumns(table);

		while(!cur.isAfterLast()) {
			T t = readEntry(cur, cols, cls, map);
			list.add(t);
			cur.moveToNext();
		}
		cur.close();

		return list;
	}
	
	/*-----------------------------------FAQ--------------------------------*/
	public String getFaq() {
		Cursor cur = db.query("faq", null, null, null, null, null, null);
		cur.moveToFirst();
		String faq = null;
		if(!cur.isAfterLast()) {
			// Only the first column of the first row is read.
			faq = cur.getString(0);
		}
		cur.close();
		
		return faq;
	}
	
	public void saveFaq(String faq) {
		// Delete then insert keeps at most one FAQ row. Wrap the call in begin, commit and end to
		// make the swap atomic.
		db.delete("faq", null, null);
		
		ContentValues vals = new ContentValues();
		vals.put("faq", faq);
		db.insert("faq", null, vals);
	}
	
	/*-----------------------------------Events--------------------------------*/
	public boolean addEvent(Event e) {
		ContentValues vals = new ContentValues();
		vals.put("id", e.getId());
		vals.put("title", e.getTitle());
		vals.put("start", Utils.convertToCMSDateString(e.getStart()));
		vals.put("end", Utils.convertToCMSDateString(e.getEnd()));
		vals.put("address", e.getAddress());
		vals.put("link", e.getLink());
		vals.put("link_name", e.getLinkName());
		vals.put("img_tag", e.getImgTag());
		vals.put("like_cnt", e.getLikeCnt());
		vals.put("i_like", e.getILike()? 1 : 0);
		vals.put("description", e.getDescription());
		return (db.insert("events", null, vals) != -1);
	}

	public boolean updateEvent(Event e) {
		ContentValues vals = new ContentValues();
		// i_like is not written, so the local like flag survives a refresh. Returns true only if a
		// row with this id changed.
		vals.put("title", e.getTitle());
		vals.put("start", Utils.convertToCMSDateString(e.getStart()));
		vals.put("end", Utils.convertToCMSDateString(e.getEnd()));
		vals.put("address", e.getAddress());
		vals.put("link", e.getLink());
		vals.put("link_name", e.getLinkName());
		vals.put("img_tag", e.getImgTag());
		vals.put("like_cnt", e.getLikeCnt());
		vals.put("description", e.getDescription());
		return (db.update("events", vals, "id=?", new String[] {""+e.getId()}) > 0);
	}

	public Event getEvent(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String title = cur.getString(i++);
		String start = cur.getString(i++);
		String end = cur.getString(i++);
		String address = cur.getString(i++);
		String link = cur.getString(i++);
		String linkName = cur.getString(i++);
		String imgTag = cur.getString(i++);
		int likeCnt = cur.getInt(i++);
		int iLike = cur.getInt(i++);
		String desc = cur.getString(i++);

		Date startDt = null, endDt = null;
		try {
			startDt = Utils.parseCMSDate(start);
			endDt = Utils.parseCMSDate(end);
		}
		catch(Exception ex) {
			Log.e("DBAccess", ex.getMessage(), ex);
		}
		// Any non-zero stored value counts as liked, and the constructor takes desc before that
		// flag.
		return new Event(id, title, startDt, endDt, address, link, linkName, imgTag, likeCnt, desc, (iLike != 0));
	}

	public List<Event> getEvents() {
		Cursor cur = db.query("events", null, null, null, null, null, "id DESC");
		cur.moveToFirst();
		
		List<Event> list = new ArrayList<Event>();
		while(!cur.isAfterLast()) {
			Event e = getEvent(cur);
			list.add(e);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	
	public Event getEvent(int id) {
		Cursor cur = db.query("events", null, "id=?", new String[] {""+id}, null, null, null);
		cur.moveToFirst();
		Event e = null;
		if(!cur.isAfterLast()) {
			e = getEvent(cur);
		}
		cur.close();
		
		return e;
	}
	
	/*-----------------------------------People--------------------------------*/
	public People getPeople(Cursor cur) {
		int i = 0;
		int id = cur.getInt(i++);
		String name = cur.getString(i++);
		String desc = cur.getString(i++);
		String dobStr = cur.getString(i++);
		String photo = cur.getString(i++);
		Date dob = null;
		try {
			// A date that fails to parse is logged, and the person is built with a null dob.
			dob = Utils.parseCMSDate(dobStr);
		}
		catch(Exception e) {
			Log.e("DBAccess", e.getMessage(), e);
		}
		
		return new People(id, name, desc, dob, photo);
	}
	
	public List<People> getAllPeople() {
		// Lowest id first.
		Cursor cur = db.query("people", null, null, null, null, null, "id ASC");
		cur.moveToFirst();
		
		List<People> list = new ArrayList<People>();
		while(!cur.isAfterLast()) {
			People p = getPeople(cur);
			list.add(p);
			cur.moveToNext();
		}
		cur.close();
		
		return list;
	}
	
	public boolean addPeople(People p) {
		ContentValues vals = new ContentValues();
		vals.put("id", p.getId());
		vals.put("name", p.getName());
		vals.put("description", p.getDescription());
		vals.put("photo", p.getPhoto());
		// A missing date of birth is stored as SQL NULL rather than an empty string.
		vals.put("dob", (p.getDOB() == null)? null : Utils.convertToCMSDateString(p.getDOB()));
		
		return (db.insert("people", null, vals) != -1);
	}

	public boolean updatePeople(People p) {
		ContentValues vals = new ContentValues();
		vals.put("id", p.getId());
		vals.put("name", p.getName());
		vals.put("description", p.getDescription());
		vals.put("photo", p.getPhoto());
		vals.put("dob", (p.getDOB() == null)? null : Utils.convertToCMSDateString(p.getDOB()));
		
		// True only when exactly one row changed.
		return (db.update("people", vals, "id=?", new String[]{""+p.getId()}) == 1);
	}
}
