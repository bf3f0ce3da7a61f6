/*
 * Presents one FundaText of a Funda as a wall entry written by the configured celebrity. The
 * text's id and description become the entry's id and message, the Funda's posted date serves as
 * both creation and cache time, and likes start at 0 and false.
 */
package com.obbevia.celapp.utils.db.types;

import android.util.Log;

import com.obbevia.celapp.utils.R;

public class FundaMainEntry extends WallEntry {

	private Funda funda = null;
	private FundaText text = null;
	
	/**
	 * Prefers the Facebook page id over the Twitter handle; when neither is configured it logs an
	 * error and then dereferences null, so the constructor throws NullPointerException.
	 */
	private static String getMyExtUid() 
	{
		String extUid = null;
		if (R.app_specific.CELEB_FB_PAGE_ID != null) {
			extUid = R.app_specific.CELEB_FB_PAGE_ID;
		} else if (R.app_specific.CELEB_TWITTER_HANDLE != null) {
			extUid = R.app_specific.CELEB_TWITTER_HANDLE;
		} else {
			Log.e("FundaMainEntry", "celeb must have twitter/fb id specified");
			extUid.charAt(0); // should throw exception
		}
		return extUid;
	}

	private static String getUidSrc() 
	{
		if (R.app_specific.CELEB_FB_PAGE_ID != null) {
		} else if (R.app_specific.CELEB_TWITTER_HANDLE != null) {
		} else {
			Log.e("FundaMainEntry", "celeb must have twitter/fb id specified");
			String extUid = null;
			extUid.charAt(0); // should throw exception
		}
		return null;
	}

	public FundaMainEntry(Funda f, FundaText t) {
		super(t.getId(), t.getDesc(), R.app_specific.CELEB_NAME, R.app_specific.CELEB_PIC,
				0, false, f.getPostedOn(), getMyExtUid(), getUidSrc(), f.getPostedOn());
		this.funda = f;
		this.text = t;
	}
	
	/**
	 * No profile link is offered for these entries.
	 */
	@Override
	public String getProfilePageLink() {
		return null;
	}	
}
