/*
 * Reuses the reply screen for one text of a funda session. onCreate finds the funda by id and its
 * text by tag, wraps both in a FundaMainEntry, and only then runs the parent setup, which reads
 * that entry through getParentEntry and getFanWallEntryId. Replies are loaded and posted under the
 * "FS" tag, the main like widget is hidden, and Facebook posts carry a link to the magazine page
 * for the funda.
 */
package com.obbevia.celapp.activity;

import android.os.Bundle;

import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Funda;
import com.obbevia.celapp.utils.db.types.FundaMainEntry;
import com.obbevia.celapp.utils.db.types.FundaText;
import com.obbevia.celapp.utils.db.types.WallEntry;

public class FundaReplyActivity extends FanWallReplyActivity {
	
	public static final String FUNDA_ID = "funda_id";
	public static final String FUNDA_TAG = "funda_tag";
	
	private Funda funda = null;
	private FundaText text = null;
	private FundaMainEntry entry = null;

	@Override
	public int getHelpImgId() {
		return R.drawable.help_fanwall;
	}

	@Override
	public boolean hasLikeInMainEntry() {
		return false;
	}
	
	public String getMagazineUrl() {
		// The argument is ignored; the override below always returns the wrapped entry.
		WallEntry e = getParentEntry(0);
		return "http://cms.sampleapps.example/cms_web/CelAppCMS/src/admin/magazine.php?cid=" + 
							R.app_specific.getCid() +
							"&mark=0&funda_id=" + e.getId() +
							"&item=funda";
	}
	
	@Override
	public String getHashTag() {
		return "#FundaSession";
	}
	
	@Override
	public String getFBPostMessage(String msg) {
		return msg + " " + getMagazineUrl();
	}
	
	@Override
	public String getTwitterPostMessage(String msg, String extUid, String hashTag) {
		return super.getTwitterPostMessage(msg, extUid, hashTag);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The FUNDA_TAG extra must be present, since equals is called on it. If no text has that
		// tag, text stays null.
		int id = getIntent().getIntExtra(FUNDA_ID, -1);
		String tag = getIntent().getStringExtra(FUNDA_TAG);

		DBAccess dba = DBAccess.getInst(getApplicationContext());
		
		funda = dba.getFunda(id);
		for (FundaText t: funda.getTexts()) {
			if (tag.equals(t.getTag())) {
				text = t;
				break;
			}
		}
		
		entry = new FundaMainEntry(funda, text);
		
		// Must come last because the parent's onCreate reads entry through the overridden getters.
		super.onCreate(savedInstanceState);
	}

	@Override
	public WallEntry getParentEntry(int id) {
		return entry;
	}
	
	@Override
	public String getFanWallTag() {
		return "FS";
	}

	@Override
	public int getFanWallEntryId() {
		return entry.getId();
	}
}
