/*
 * FBComment variant for a reply, tagged with the numeric id of the comment it answers and always
 * created with a reply count of 0.
 */
package com.obbevia.celapp.utils.db.types;

import java.util.Date;

public class FBReplyComment extends FBComment {

	private String fbId = null;
	private int commentId = 0;
	
	public FBReplyComment(int commentId, String fbId, String msg,
			String extUid, String usrName, 
			String pic, int likeCnt, boolean iLike, Date createDate, Date cacheTime) {
		super(fbId, msg, extUid, usrName, pic, likeCnt, iLike, createDate, cacheTime, 0);
		this.commentId = commentId;
	}
	
	public int getCommentId() {
		return commentId;
	}
	
	/**
	 * Delegates to FBComment, so getFbId returns the new value.
	 */
	@Override
	public void setFbId(String fbId) {
		super.setFbId(fbId);
	}

}
