/*
 * Wall entry that may come from Facebook or Twitter, depending on its src, and adds a reply count,
 * hidden flag, external id and optional hashtag; FanWallReplyEntry overrides isReply to mark
 * replies.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.Date;

public class FanWallEntry extends WallEntry {

	private int replyCnt = 0;
	private boolean hidden = true;
	private String extId = null;
	/**
	 * Not set by the constructor; stays null until setTwitterHashTag is called.
	 */
	private String twHashTag = null;
	
	public FanWallEntry(int id, String msg, String usrName, String pic, int likeCnt, boolean iLike,
			Date createDate, String extUid, String src, int replyCnt, Date cacheTime, boolean hidden, String extId) {
		super(id, msg, usrName, pic, likeCnt, iLike, createDate, extUid, src, cacheTime);
		this.replyCnt = replyCnt;
		this.hidden = hidden;
		this.extId = extId;
	}
	
	public String getTwitterHashTag() {
		return twHashTag;
	}
	
	public void setTwitterHashTag(String tag) {
		twHashTag = tag;
	}
	
	/**
	 * Returns false here; FanWallReplyEntry returns true.
	 */
	public boolean isReply() {
		return false;
	}
	
	public boolean isHidden() {
		return this.hidden;
	}
	
	public String getExtId() {
		return this.extId;
	}
	
	public void setExtId(String extId) {
		this.extId = extId;
	}
	
	public void setReplyCnt(int cnt) {
		this.replyCnt = cnt;
	}
	
	public int getReplyCnt() {
		return this.replyCnt;
	}
	
	/**
	 * "FB" gives a Facebook profile URL, "TW" gives a Twitter one, and any other source gives
	 * null; a null source throws NullPointerException from equals.
	 */
	@Override
	public String getProfilePageLink() {
		return getSrc().equals("FB") ? "http://www.facebook.com/" + getExtUid() :
				getSrc().equals("TW") ? "https://twitter.com/" + getExtUid() :
					null;
	}
}
