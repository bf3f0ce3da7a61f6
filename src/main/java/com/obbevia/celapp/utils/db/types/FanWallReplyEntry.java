/*
 * Reply on the fan wall: it fixes replyCnt to 0, hidden to false and extId to null in the parent,
 * and instead records the external id and source of the post it replies to.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.Date;

public class FanWallReplyEntry extends FanWallEntry {

	private String mainPostExtId = null;
	private String mainPostSrc = null;
	
	public FanWallReplyEntry(int id, String msg, String usrName, String pic, int likeCnt, boolean iLike,
			Date createDate, String extUid, String src, Date cacheTime, String mainPostExtId, String mainPostSrc) {
		super(id, msg, usrName, pic, likeCnt, iLike, createDate, extUid, src, 0, cacheTime, false, null);
		this.mainPostExtId = mainPostExtId;
		this.mainPostSrc = mainPostSrc;
	}
	
	/**
	 * Lets callers tell replies from main posts without a type check.
	 */
	@Override
	public boolean isReply() {
		return true;
	}

	public String getMainPostExtId() {
		return this.mainPostExtId;
	}	
	
	public String getMainPostSrc() {
		return this.mainPostSrc;
	}
}
