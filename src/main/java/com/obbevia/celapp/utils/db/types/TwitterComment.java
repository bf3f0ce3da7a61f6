/*
 * Twitter wall entry: WallEntry receives id -1 and the source "TW", while the tweet id, reply
 * count and fwId are kept here.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.Date;

// Twitter counterpart of FBComment, keyed by twitterId
public class TwitterComment extends WallEntry {

	private String twitterId = null;
	private int replyCnt = 0;
	/**
	 * Stays -1 until setFwId is called; the constructor does not set it.
	 */
	private int fwId = -1;
	
	public TwitterComment(String twitterId, 
			String msg, 
			String extUid, 
			String usrName, 
			String pic,
			int likeCnt, boolean iLike, Date createDate, Date cacheTime, int replyCnt)
	{
		super(-1, msg, usrName, pic, likeCnt, iLike, createDate, extUid, "TW", cacheTime);
		this.twitterId = twitterId;
		this.replyCnt = replyCnt;
	}

	public void setFwId(int fwId) {
		this.fwId = fwId;
	}

	public int getFwId() {
		return fwId;
	}
	public String getTwitterId() {
		return twitterId;
	}

	public void setTwitterId(String twitterId) {
		this.twitterId = twitterId;
	}

	public int getReplyCnt() {
		return replyCnt;
	}
	
	public void setReplyCnt(int c) {
		this.replyCnt = c;
	}
	
	/**
	 * Builds a Twitter profile URL from getExtUid(); a null uid is appended as the text "null".
	 */
	@Override
	public String getProfilePageLink() {
		return "https://twitter.com/" + this.getExtUid();
	}
}
