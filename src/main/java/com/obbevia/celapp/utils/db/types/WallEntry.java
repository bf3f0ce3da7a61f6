/*
 * Abstract base for a cached wall post: it carries message, author, picture, like state, creation
 * date and a cache timestamp, decides from that timestamp when the cached copy is stale, and
 * orders entries by creation date so they can be sorted oldest first. Subclasses supply only the
 * profile link.
 */
package com.obbevia.celapp.utils.db.types;

import com.obbevia.lib.utils.Utils;

import java.util.Date;

public abstract class WallEntry implements Comparable<WallEntry> {
	private int id = 0;
	private String msg = null;
	private String usrName = null;
	private String pic = null;
	private int likeCnt = 0;
	private boolean iLike = false;
	private Date createdAt = null;
	private String extUid = null;
	private String src = null;
	private Date cacheTime = null;
	
	public WallEntry(int id, String msg, String usrName,
			String pic, int likeCnt, boolean iLike, 
			Date createdAt, String extUid, String src, 
			Date cacheTime) {
		this.id = id;
		this.msg = msg;
		this.usrName = usrName;
		this.pic = pic;
		this.likeCnt = likeCnt;
		this.iLike = iLike;
		this.createdAt = createdAt;
		this.extUid = extUid;
		this.src = src;
		this.cacheTime = cacheTime;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public String getUserName() {
		return usrName;
	}
	
	public String getPic() {
		return pic;
	}
	
	public void setLikeCnt(int cnt) {
		likeCnt = cnt;
	}
	
	public int getLikeCnt() {
		return likeCnt;
	}
	
	public void setILike(boolean iLike) {
		this.iLike = iLike;
	}
	
	public boolean getILike() {
		return iLike;
	}
	
	public String getExtUid() {
		return extUid;
	}
	
	public Date getCreatedAt() {
		return createdAt;
	}
	
	public String getSrc() {
		return src;
	}
	
	public Date getCacheTime() {
		return cacheTime;
	}
	
	public void setCacheTime(Date d) {
		cacheTime = d;
	}
	
	public abstract String getProfilePageLink();
	
	public void setUser(String extUid, String src, String usrName, String pic) {
		this.extUid = extUid;
		this.src = src;
		this.usrName = usrName;
		this.pic = pic;
	}
	
	/**
	 * Splits the time since the cache timestamp into whole days, leftover hours and leftover
	 * minutes, and reports stale when any one part exceeds its own limit; the parts are compared
	 * separately, so with limits (0, 2, 15) an age of 1 h 10 min gives false. Needs a non-null
	 * cache time, since getTime is called on it.
	 */
	public boolean needsCacheRefresh(long minDays, long minHrs, long minMins) {
		Date curDate = new Date();
		Date dt = getCacheTime();
		long diff = curDate.getTime() - dt.getTime();
		long days = diff / (24 * 60 * 60 * 1000);
		long r = diff % (24 * 60 * 60 * 1000);
		long hrs = r / (60 * 60 * 1000);
		long mins = (r % (60 * 60 * 1000)) / (60 * 1000);
		return days > minDays || hrs > minHrs || mins > minMins;
	}
	
	public boolean needsCacheRefresh() {
		// Stale at 16 or more leftover minutes or at any full hour or day, e.g. 20 min gives true,
		// 15 min 59 s gives false, 1 h 2 min gives true.
		return needsCacheRefresh(0, 0, 15);
	}
	
	public String createdSince() {
		return Utils.formatDateDiff(new Date(), createdAt);
	}
	public String toString() {
		return msg + "\n - " + usrName;
	}
	
	public boolean isOlderThan(WallEntry w) {
		return Utils.isDateOlder(createdAt, w.getCreatedAt());
	}

	/**
	 * -1 when this was created before w, 1 when after, and 0 for equal dates.
	 */
	@Override
	public int compareTo(WallEntry w) {
		return isOlderThan(w) ? -1 : (w.isOlderThan(this) ? 1 : 0);
	}
}
