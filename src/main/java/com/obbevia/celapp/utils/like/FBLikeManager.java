package com.obbevia.celapp.utils.like;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obbevia.celapp.utils.ActivityInterfaceWithFooter;

/**
 * Like manager for FB comment and replies to FB comment which are exclusively
 * managed by FB. Meaning that no work needs to be done on CMS at this end
 */
public class FBLikeManager extends LikeManager {
	/**
	 * Facebook object id that the like is sent to. It is separate from id, the local row id that
	 * the local database update uses.
	 */
	private String fbId;
	
	public FBLikeManager(ActivityInterfaceWithFooter act, Context context,
			TextView likeCnt, View like, String tbl, int id, String fbId) {
		// No story is passed. This path never shares a story; it likes the Facebook object
		// directly.
		super(act, context, likeCnt, like, tbl, id, null);
		this.fbId = fbId;
	}

	/**
	 * Skips the base class's login-mode check, sharing and CMS call. The like goes only to
	 * Facebook, and the result is cached locally.
	 */
	@Override
	public void like() throws Exception {
		fbLike(this.getAct(), this.getContext(), this.getLikeCnt(), this.getLike(), this.getTbl(), this.getId(), fbId);
	}
}
