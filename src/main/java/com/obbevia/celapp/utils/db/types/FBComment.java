/*
 * Facebook-sourced wall entry: it hands WallEntry an id of -1 and the source tag "FB", keeps the
 * Facebook id and reply count itself, and builds the profile link from the external user id.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.Date;

public class FBComment extends WallEntry {

	private String fbId = null;
	private int replyCnt = 0;

	public FBComment(String fbId, 
			String msg, 
			String extUid,
			String usrName, 
			String pic, 
			int likeCnt, 
			boolean iLike, 
			Date createDate, 
			Date cacheTime,
			int replyCnt)
	{
		// extUid is the third parameter here but the eighth argument in the WallEntry call.
		super(-1, msg, usrName, pic, likeCnt, iLike, createDate, extUid, "FB", cacheTime);
		this.fbId = fbId;
		this.replyCnt = replyCnt;
	}

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public int getReplyCnt() {
		return replyCnt;
	}
	
	public void setReplyCnt(int c) {
		this.replyCnt = c;
	}
	
	/**
	 * Returns a Facebook profile URL ending in getExtUid(); a null uid is appended as the text
	 * "null".
	 */
	@Override
	public String getProfilePageLink() {
		return "http://www.facebook.com/" + this.getExtUid();
	}
}
