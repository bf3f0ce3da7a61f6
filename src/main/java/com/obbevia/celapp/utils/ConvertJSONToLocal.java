/*
 * Turns JSON objects and arrays from the server into local model objects and, for most kinds,
 * writes them to the local database through DBAccess as it goes. Most kinds have a single-object
 * parser that reads fixed keys with the strict JSON getters, so a missing or mistyped key throws.
 * Each kind also has a list method that walks the array in order and either appends to a
 * caller-supplied list or returns a new one. An exception stops the loop, but items already stored
 * stay stored. Several list methods keep an item only when the database add call returns true, and
 * some record a named update time in UpdateInfo after the loop. toEntry fills arbitrary classes by
 * reflection instead of fixed keys.
 */
package com.obbevia.celapp.utils;

import android.content.Context;
import android.util.Log;

import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.AdData;
import com.obbevia.celapp.utils.db.types.Announcement;
import com.obbevia.celapp.utils.db.types.Audio;
import com.obbevia.celapp.utils.db.types.Event;
import com.obbevia.celapp.utils.db.types.FanWallEntry;
import com.obbevia.celapp.utils.db.types.FanWallReplyEntry;
import com.obbevia.celapp.utils.db.types.Funda;
import com.obbevia.celapp.utils.db.types.FundaText;
import com.obbevia.celapp.utils.db.types.Image;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.celapp.utils.db.types.NewsItem;
import com.obbevia.celapp.utils.db.types.People;
import com.obbevia.celapp.utils.db.types.Point;
import com.obbevia.celapp.utils.db.types.Resource;
import com.obbevia.celapp.utils.db.types.TextAndImg;
import com.obbevia.celapp.utils.db.types.TimelineImg;
import com.obbevia.celapp.utils.db.types.TimelineImg.TimelineImgData;
import com.obbevia.celapp.utils.db.types.TopFan;
import com.obbevia.lib.utils.GetSetHelper;
import com.obbevia.lib.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvertJSONToLocal {	
	
	public static TimelineImgData toTimelineImgData(JSONObject obj) throws Exception {
		
		int id = obj.getInt("id");
		String img = obj.getString("img");
		int timelineId = obj.getInt("timeline_id");
		// is_logo is an int flag: any value above zero becomes true, so 1 gives true and 0 or a
		// negative number gives false.
		int isLogo = obj.getInt("is_logo");
		
		return new TimelineImgData(id, timelineId, img, isLogo > 0);
	}
	
	public static void toTimelineImgDataList(DBAccess dba, JSONArray data, 
			List<TimelineImgData> list, List<String> urls) throws Exception {
		
		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			TimelineImgData d = toTimelineImgData(obj);
			
			// Only entries for which addTimelineImgData returns true reach list and urls; any
			// other parsed object is dropped. urls is appended to, not cleared, so one list can
			// collect URLs across several arrays.
			if (dba.addTimelineImgData(d)) {
				list.add(d);
				urls.add(d.getImg());
			}
		}
	}
	
	public static TimelineImg toTimelineImg(DBAccess dba, JSONObject obj, List<String> urls) 
			throws Exception {
		
		int tId = obj.getInt("timeline_id");
		String desc = obj.getString("description");
		String tag = obj.getString("tag");
		JSONArray imgs = obj.getJSONArray("imgs");
		
		List<TimelineImgData> list = new ArrayList<TimelineImg.TimelineImgData>();
		// The nested images are written to the database here, before the caller adds the
		// TimelineImg itself. Their URLs land in the same urls list the caller passed in.
		toTimelineImgDataList(dba, imgs, list, urls);
		
		return new TimelineImg(tId, desc, tag, list);
	}
	
	public static void toTimelineImgList(DBAccess dba, JSONArray data,
			List<TimelineImg> list, List<String> urls) throws Exception {
		
		Set<Integer> ids = new HashSet<Integer>();
		
		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			
			TimelineImg t = toTimelineImg(dba, obj, urls);
			// A timeline whose add returns false is left out of list, though toTimelineImg has
			// already stored its images.
			if (dba.addTimelineImg(t)) {
				list.add(t);
			}
		}
		
		// The get_timeline_img update time is set and saved only after every element parsed; an
		// exception in the loop skips both calls.
		UpdateInfo.getInst().setUpdateTime("get_timeline_img", new Date());
		UpdateInfo.getInst().save();
	}
	
	public static Resource toResource(JSONObject obj) throws Exception {
		
		int id = obj.getInt("id");
		int version = obj.getInt("version");
		String key = obj.getString("key");
		String img = obj.getString("img");
		
		return new Resource(id, version, key, img);
		
	}
	
	public static void toResourceList(JSONArray data, List<Resource> list) throws Exception {
		
		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			
			Resource t = toResource(obj);
			// Resources are not written to the database here; every parsed entry is appended.
			list.add(t);	
		}
		
		// As with the timeline list, the get_resource time is recorded only when the whole array
		// parses.
		UpdateInfo.getInst().setUpdateTime("get_resource", new Date());
		UpdateInfo.getInst().save();	
		
	}
	
	public static FanWallReplyEntry toFanWallReplyEntry(DBAccess dba, JSONObject obj) throws Exception {
		
		int id = obj.getInt("id");
		String msg = obj.getString("comment");		
		int likeCnt = obj.getInt("like_cnt");
		String pic = obj.getString("pic");
		String createTime = obj.getString("create_time");
		String name = obj.getString("name");
		String extUid = obj.getString("ext_uid");
		String src = obj.getString("source");
		
		// create_time goes through parseCMSDate with no catch, so a bad date aborts this reply and
		// the list that contains it.
		Date d = Utils.parseCMSDate(createTime);
		
		String mainPostExtId = obj.getString("main_post_ext_id");
		String mainPostSrc = obj.getString("main_post_src");
		
		// This is a lookup by id. A new reply is built with the current time as its cache time and
		// added. A known one only has its cache time and like count refreshed from the JSON, and
		// its other fields keep their stored values.
		FanWallReplyEntry e = dba.getFanWallReplyEntry(id);
		
		if (e == null) {
			
			e = new FanWallReplyEntry(id, msg, name, pic,
					likeCnt, false, d, extUid, src, new Date(), mainPostExtId,
					mainPostSrc);
			
			dba.addFanWallReplyEntry(e);
			
		} else {
			
			e.setCacheTime(new Date());
			e.setLikeCnt(likeCnt);
			
			dba.updateFanWallReplyEntry(e);
		}
			
		
		return e;	
	}
	
	public static void toFanWallReplyEntryList(DBAccess dba, JSONArray data,
			List<FanWallReplyEntry> list) throws Exception
	{
		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			
			FanWallReplyEntry t = toFanWallReplyEntry(dba, obj);
			list.add(t);	
		}
	}
	

	public static FanWallEntry toFanWallEntry(DBAccess dba, JSONObject obj) throws Exception {
		
		int id = obj.getInt("id");
		String msg = obj.getString("comment");		
		int likeCnt = obj.getInt("like_cnt");
		String pic = obj.getString("pic");
		String createTime = obj.getString("create_time");
		String name = obj.getString("name");
		String extUid = obj.getString("ext_uid");
		String src = obj.getString("source");
		int mark = obj.getInt("mark");
		String extId = obj.getString("ext_id");
		int hidden = obj.getInt("hidden");
		
		Date d = Utils.parseCMSDate(createTime);
				
		int replyCnt = 0;
		// replies is optional. Without it, replyCnt stays 0. With it, the count comes from
		// replies.count, and each sample reply is stored or refreshed through toFanWallReplyEntry
		// while replyList is built.
		if (obj.has("replies")) {
			JSONObject replies = obj.getJSONObject("replies");
			replyCnt = replies.getInt("count");
			
			JSONArray replySamples = replies.getJSONArray("data");
			List<FanWallReplyEntry> replyList = new LinkedList<FanWallReplyEntry>();
			toFanWallReplyEntryList(dba, replySamples, replyList);
		}
		
		// This follows the same add-or-update pattern as replies. A new entry is stored together
		// with mark, and hidden becomes true for any nonzero value. An existing entry only gets
		// its reply count, like count and cache time updated, so its other fields keep their
		// stored values.
		FanWallEntry e = dba.findFanWallEntry(id);
				
		if (e == null) {
			
			e = new FanWallEntry(id, msg, name, pic, likeCnt,
					false, d, extUid, src, replyCnt, new Date(),
					hidden != 0, extId);
			
			dba.addFanWallEntry(e, mark);
			
		} else {
			
			e.setReplyCnt(replyCnt);
			e.setLikeCnt(likeCnt);
			e.setCacheTime(new Date());
			
			dba.updateFanWallEntry(e);
		}
			
		
		return e;
	}
	
	public static void toFanWallEntryList(DBAccess dba, JSONArray data, List<FanWallEntry> list) 
			throws Exception {
		
		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			
			FanWallEntry e = toFanWallEntry(dba, obj);
			list.add(e);	
		}
		
	}
	
	public static Image toImage(JSONObject res) throws Exception {
		
		int id = res.getInt("id");
		String url = res.getString("url");
		String desc = res.getString("description");
		int likeCnt = res.getInt("like_cnt");
		String tag = res.getString("tag");
		
		// localPath starts null; images, like audio and videos below, are only built here and not
		// stored.
		String localPath = null;

		return new Image(id, localPath, url, desc, likeCnt, false, tag);
	}
	
	public static void toImageList(JSONArray data, List<Image> list) throws Exception {
		
		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			
			Image m = toImage(obj);
			list.add(m);
		
		}
	}
	
	public static Audio toAudio(JSONObject obj) throws Exception {
		
		int id = obj.getInt("id");
		String url = obj.getString("url");
		String title = obj.getString("title");
		String desc = obj.getString("description");
		String duration = obj.getString("duration");
		int likeCnt = obj.getInt("like_cnt");
		int size = obj.getInt("size");
		String tag = obj.getString("tag");
		
		return new Audio(id, url, title, desc, duration, 
				likeCnt, false, null, size, tag);
		
	}
	
	public static void toAudioList(JSONArray data, List<Audio> list) throws Exception {
		
		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			
			Audio m = toAudio(obj);
			list.add(m);
		
		}
	}
	
	public static MusicOrVideo toVideo(JSONObject obj) throws Exception {
				
		int id = obj.getInt("id");		
		String title = obj.getString("title");
		String desc = obj.getString("description");
		String img = obj.getString("screen_shot");
		String url = obj.getString("path");
		String src = obj.getString("src");
		String duration = obj.getString("duration");
		int likeCnt = obj.getInt("like_cnt");
		boolean isPlayList = false;
		
		// Only is_playlist values above zero mark a playlist.
		if (obj.getInt("is_playlist") > 0) {
			isPlayList = true;
		}
		
		String pubDateStr = obj.getString("publish_date");
		int youtubeLikeCnt = obj.getInt("youtube_like_cnt");
		
		String tag = obj.getString("tag");		
		
		MusicOrVideo m = new MusicOrVideo(id, url, title, desc, 
				duration, img, src, likeCnt, false, -1);		
		
		m.setIsPlaylist(isPlayList);
		m.setYoutubeLikeCnt(youtubeLikeCnt);
		m.setTag(tag);
		
		// An empty publish_date leaves the publish date unset. A value that parseCMSDate rejects
		// is logged and ignored instead of failing the video.
		try {
		
			if (!pubDateStr.equals("")) {
				m.setPublishDate(Utils.parseCMSDate(pubDateStr));
			}
				
		} catch (Exception e) {
			
			Log.e("ConvertJSONToLocal", e.getMessage(), e);
		}
		
		return m;
		
	}
	
	public static void toVideoList(JSONArray data, List<MusicOrVideo> list) throws Exception {
		
		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			
			MusicOrVideo m = toVideo(obj);
			list.add(m);
		
		}
	}
	
	public static AdData toAdData(DBAccess dba, JSONObject obj) throws Exception {
		
		int adId = obj.getInt("ad_id");
		int bannerId = obj.getInt("banner_id");
		String logo = obj.getString("logo");
		String tag = obj.getString("tag");
		String img = obj.getString("img");
		String link = obj.getString("link");
		int duration = obj.getInt("duration");
		String start = obj.getString("start");
		String expires = obj.getString("expires");
		
		// Both start and expires must parse, or the exception propagates and aborts the ad list.
		Date startDt = Utils.parseCMSDate(start);
		Date expDt = Utils.parseCMSDate(expires);		
		
		return new AdData(-1, adId, bannerId, tag, logo, img, link, duration,
				startDt, expDt);
		
	}
	
	public static void toAdDataList(List<AdData> list, DBAccess dba, JSONArray data) 
			throws Exception {
		
		// Banner ids of ads already in the database are collected first. An incoming ad whose
		// banner id is among them is skipped entirely, neither stored nor returned. For example,
		// with stored banners 3 and 5, incoming ads for banners 5 and 7 yield only the banner-7
		// ad.
		Set<Integer> bannerIds = new HashSet<Integer>();
		List<AdData> origList = dba.getAdData();
		
		for (AdData ad : origList) {
			bannerIds.add(ad.getBannerId());
		}
		
		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			AdData ad = toAdData(dba, obj);
			
			if (!bannerIds.contains(ad.getBannerId())) {
				dba.addAdData(ad);
				list.add(ad);
			}
			
		}
	}
	
	public static NewsItem toNews(JSONObject obj) throws Exception {
		
		int id = obj.getInt("id");
		String title = obj.getString("title");
		String desc 	= obj.getString("description");
		String img = obj.getString("img");
		String link = obj.getString("link");
		int likeCnt = obj.getInt("like_cnt");
		String date = obj.getString("created_time");
		String tag = obj.getString("tag");

		// created_time must begin with text in the form yyyy-MM-dd HH:mm:ss. SimpleDateFormat
		// reads it in the device's default time zone and throws ParseException on a mismatch.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = f.parse(date);

		return new NewsItem(id, title, link, desc, img, likeCnt, 
				false, d, tag);
		
	}

	public static void toNewsList(JSONArray data, List<NewsItem> newList, DBAccess dba) 
			throws Exception {
		
		// Each NewsItem is built inline with the same keys and date format as toNews. Every
		// element is appended and passed to addNewsItem, and no result is checked.
		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			
			int id = obj.getInt("id");
			String title = obj.getString("title");
			String desc 	= obj.getString("description");
			String img = obj.getString("img");
			String link = obj.getString("link");
			int likeCnt = obj.getInt("like_cnt");
			String date = obj.getString("created_time");
			String tag = obj.getString("tag");
			
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = f.parse(date);
			
			NewsItem item = new NewsItem(id, title, link, desc, img, likeCnt, 
					false, d, tag);
			
			newList.add(item);
			
			dba.addNewsItem(item);
		}
	}


	/*
	 * Fundas
	 * */

	public static FundaText toFundaText(JSONObject obj) throws Exception {

		int id = obj.getInt("id");
		String desc = obj.getString("description");
		String tag = obj.getString("tag");
		int fundaId = obj.getInt("funda_id");

		return new FundaText(id, fundaId, desc, tag);
	}
	
	public static void toFundaTextList(List<FundaText> list, DBAccess dba, JSONArray data) 
			throws Exception {

		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			
			FundaText f = toFundaText(obj);
			
			// Only texts that addFundaText accepts, by returning true, are returned.
			if (dba.addFundaText(f)) {
				list.add(f);
			}
		}
	}

	public static Funda toFunda(DBAccess dba, JSONObject obj) throws Exception {

		int id = obj.getInt("id");
		String post = obj.getString("posted_on");

		Date dt = null;

		// An unparsable posted_on leaves the date null instead of failing; the error is logged
		// under the DBAccess tag.
		try {

			dt = Utils.parseCMSDate(post);

		} catch (Exception ex) {

			Log.e("DBAccess", ex.getMessage(), ex);
		}

		// The funda's texts are stored here, before the caller adds the Funda, and only accepted
		// texts end up in its list.
		List<FundaText> list = new ArrayList<FundaText>();
		ConvertJSONToLocal.toFundaTextList(list, dba,
				obj.getJSONArray("texts"));
		return new Funda(id, dt, list);

	}

	public static void toFundaList(List<Funda> list, DBAccess dba, JSONArray data) 
			throws Exception {

		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			
			Funda f = toFunda(dba, obj);
			
			if (dba.addFunda(f)) {
				list.add(f);
			}
		}
		
		// The get_funda time is recorded only after the whole array succeeds.
		UpdateInfo.getInst().setUpdateTime("get_funda", new Date());
		UpdateInfo.getInst().save();	
	}

	public static TopFan toTopFan(DBAccess dba, JSONObject obj) throws Exception {

		String name = obj.getString("name");
		int points = obj.getInt("points");
		String dt = obj.getString("ts");
		// ts has no catch, so a bad value aborts the list. Each parsed fan is passed to addTopFan
		// with no prior lookup.
		Date ts = Utils.parseCMSDate(dt);
		String pic = obj.getString("pic");

		TopFan t = new TopFan(name, points, ts, pic);

		dba.addTopFan(t);

		return t;
	}

	public static void toTopFanList(DBAccess dba, JSONArray data, List<TopFan> list) 
			throws Exception {

		for (int i = 0; i < data.length(); i++) {

			JSONObject obj = data.getJSONObject(i);

			TopFan t = toTopFan(dba, obj);
			
			list.add(t);
		}
	}

	public static Point getPoint(Context context, JSONObject obj) throws Exception {

		String cat = obj.getString("cat");
		int point = obj.getInt("point");

		Point p = new Point(cat, point);

		// Takes the DBAccess instance from the context instead of a passed-in one, and stores the
		// point before returning it.
		DBAccess.getInst(context).addPoint(p);

		return p;
	}

	public static List<Point> getPoints(Context context, JSONArray data) throws Exception {

		List<Point> pts = new ArrayList<Point>();

		for (int i = 0; i < data.length(); i++) {

			JSONObject obj = data.getJSONObject(i);

			Point p = getPoint(context, obj);
			pts.add(p);
		}

		return pts;
	}
	
	public static List<TextAndImg> getTextAndImg(JSONArray data) 
			throws Exception {
				
		Map<String, String> map = new HashMap<String, String>();
		// The map renames the JSON key description to desc when toEntry looks up setters.
		map.put("description", "desc");
				
		return toEntry(data, map, TextAndImg.class);
		
	}
	
	public static Announcement toAnnouncement(JSONObject obj) throws Exception {
		
		int id = obj.getInt("id");
		String title = obj.getString("title");
		String img = obj.getString("img");
		String link = obj.getString("link");
		String pubDt = obj.getString("pub_date");
		
		return new Announcement(id, title, img, link, Utils.parseCMSDate(pubDt));
	}
	
	public static void toAnnouncements(DBAccess dba, List<Announcement> list, JSONArray data) 
			throws Exception {

		for (int i = 0; i < data.length(); i++) {

			JSONObject obj = data.getJSONObject(i);

			Announcement a = toAnnouncement(obj);
			
			// Every announcement is stored and appended; no result of addAnnouncement is checked.
			dba.addAnnouncement(a);
			list.add(a);
		}
	}
	
	/**
	 * Creates an instance through the public no-argument constructor of cls. For each JSON key it
	 * asks GetSetHelper for a setter that takes a String, with map able to rename keys, and calls
	 * it with the value from getString. A key without such a setter raises NoSuchMethodException,
	 * which is logged and skipped, so extra JSON keys are tolerated. Any other failure, a missing
	 * constructor included, propagates.
	 */
	private static <T> T toEntry(JSONObject obj, Class<?> cls, 
			Map<String, String> map)
			throws Exception {
		
		Constructor<?> con = cls.getConstructor();
		// The cast is unchecked, so a caller whose T differs from cls gets a ClassCastException
		// only where the result is used.
		T data = (T)con.newInstance();
		
		Iterator<String> i = obj.keys();
		
		while (i.hasNext()) {
			
			String key = i.next();
			
			try {
				
				Method m = GetSetHelper.getSetter(cls, map, key, String.class);
				
				String s = obj.getString(key);			
								
				m.invoke(data, s);
				
			} catch (NoSuchMethodException e) {
				
				Log.e("ConvertJSONToLocal", e.getMessage());				
			}
		}	
		
		return data;	
	}
	
	/**
	 * Applies the single-object toEntry to each element in order; nothing is stored in the
	 * database.
	 */
	public static <T> List<T> toEntry(JSONArray data, Map<String, String> map, 
			Class<?> cls) 
			throws Exception {

		List<T> list = new ArrayList<T>();
						
		for (int i = 0; i < data.length(); i++) {

			JSONObject o = data.getJSONObject(i);
						
			T t = toEntry(o, cls, map);
			list.add(t);
		}
		
		return list;
	}
	
	public static Event toEvent(JSONObject obj) throws Exception {
		
		int id = obj.getInt("id");
		String title = obj.getString("title");
		String start = obj.getString("start_time");
		String end = obj.getString("end_time");
		String address = obj.getString("address");
		// An event without a link has null there, not the text "null".
		String link = obj.isNull("link") ? null : obj.getString("link");
		String linkName = obj.isNull("link_name") ? null : obj.getString("link_name");
		String imgTag = obj.getString("img_tag");		
		int likeCnt = obj.getInt("like_cnt");		
		String desc = obj.getString("description");
		
		// Start and end must both parse. Unlike the publish and birth dates elsewhere, a bad value
		// here throws.
		Date startDt = Utils.parseCMSDate(start);
		Date endDt = Utils.parseCMSDate(end);
		
		return new Event(id, title, startDt, endDt, address, link, linkName, 
				imgTag, likeCnt, desc, false);
						
	}
	
	/**
	 * Events are only returned, not written to the database.
	 */
	public static List<Event> toEvents(JSONArray data) 
			throws Exception {
		
		List<Event> list = new ArrayList<Event>();
		
		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			
			Event e = toEvent(obj);		
			
			list.add(e);
		}
		
		return list;
	}
	
	public static People toPeople(DBAccess dba, JSONObject obj) throws Exception {
		
		int id = obj.getInt("id");
		String name = obj.getString("name");
		String desc = obj.getString("description");
		String photo = obj.getString("photo");
		String dobStr = obj.getString("dob");
		
		Date dob = null;
		
		// A dob that fails to parse leaves dob null and is only logged.
		try {
		
			dob = Utils.parseCMSDate(dobStr);	
					
		} catch(Exception e) {
			
			Log.e("ConvertJSONToLocal::toPeople",
					e.getMessage(), e);
		}
		
		People p = new People(id, name, desc, dob, photo);
		
		// Works as insert-or-update: when addPeople returns false, the same object goes to
		// updatePeople, so the returned People holds the JSON values either way.
		if (!dba.addPeople(p)) {
			dba.updatePeople(p);
		}
		
		return p;
	}
	
	/**
	 * This array overload stores or updates each person in order. A missing required key stops the
	 * loop, and people saved before it stay saved.
	 */
	public static List<People> toPeople(DBAccess dba, JSONArray data) 
			throws Exception {
		
		List<People> list = new ArrayList<People>();
		
		for (int i = 0; i < data.length(); i++) {
			
			JSONObject obj = data.getJSONObject(i);
			
			People p = toPeople(dba, obj);		
			
			list.add(p);
		}
		
		return list;
	}
}
