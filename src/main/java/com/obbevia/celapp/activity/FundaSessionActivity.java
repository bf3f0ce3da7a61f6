/*
 * Shows a truth-or-dare style prompt in a WebView. Two toggle buttons choose which text variant
 * ("T" or "D") of the current Funda is rendered, and a reply button opens FundaReplyActivity with
 * that Funda's id and tag. onCreate wires the buttons and calls loadData, which sends "get_funda"
 * to the CMS and stores the response through ConvertJSONToLocal. A NestedProcessResult handed to
 * the same request reads the list back from the database and shows the first entry's "T" text.
 * curFunda and curTag hold the selection that onClick and the reply intent read, and clicks do
 * nothing until fundaList has at least one entry.
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.ad.AdManager;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Funda;
import com.obbevia.celapp.utils.db.types.FundaText;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundaSessionActivity extends ActivityWithFooter implements View.OnClickListener {
	
	private AdManager adManager = null;
	private WebView text = null;
	private Button truth = null;
	private Button dare = null;
	private Button reply = null;
	private DBAccess dba = null;
	private List<Funda> fundaList = null;
	private Funda curFunda = null;
	private String curTag = null;
	
	/**
	 * Records f and tag as the current selection even when no text matches, then renders the first
	 * FundaText whose tag equals the given one. If none matches, the WebView keeps what it showed
	 * before. tag must be non-null because equals is called on it.
	 */
	private void setFundaText(Funda f, String tag) {
		curFunda = f;
		curTag = tag;
		
		for( FundaText t : curFunda.getTexts()) {
			if( tag.equals(t.getTag()) ) {
				text.loadDataWithBaseURL(null, t.getDesc(), "text/html", "UTF-8", null);
				break;
			}
		}
	}

	@Override
	public int getHelpImgId() {
		return R.drawable.help_general;
	}

	private void highlight(Button b)
	{
	}

	private void loadData()
	{
		// Handed to asyncRequest together with the listener. It reads the stored Funda rows rather
		// than the JSON just received, and it returns early when fundaList is null or empty, which
		// leaves onClick doing nothing.
		NestedProcessResult<Object, Void> proc = new NestedProcessResult<Object, Void>(null) {
			@Override
			protected Void workload(Object res, Object state) throws Exception {
				fundaList = dba.getFundaList();
				if( fundaList == null || fundaList.size() == 0 )
				 return null;

				Funda f = fundaList.get(0);
				// The settings are applied before the first text is loaded, so the HTML from
				// setFundaText renders with JavaScript, DOM storage and automatic image loading
				// on, over a transparent background.
				WebSettings settings = text.getSettings();
				settings.setLoadsImagesAutomatically(true);
				text.setBackgroundColor(Color.TRANSPARENT);
				settings.setAllowFileAccess(false);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setDomStorageEnabled(true);
				settings.setJavaScriptEnabled(true);
				settings.setUseWideViewPort(true);
				settings.setSavePassword(false);
				setFundaText(f, "T");
				highlight(truth);
				return null;
			}
		};
		
		Map<String, String> args = new HashMap<String, String>();
		CMSConnector.getInst().asyncRequest(
		Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER), this, "get_funda", args, 
		new DefaultResponseListener() {
			@Override
			public void onComplete(JSONObject obj, Object state) throws Exception {
				// A missing "refresh" key counts as false. When it is true, both tables are
				// emptied, funda_text before funda, before the new rows are converted.
				boolean refresh = obj.has("refresh") ? obj.getBoolean("refresh") : false;
				if( refresh ) {
					dba.clearTable("funda_text");
					dba.clearTable("funda");
				}
				
				JSONArray data = obj.getJSONArray("data");
				List<Funda> list = new ArrayList<Funda>();
				// The converted rows are stored through dba, which is where proc's getFundaList
				// reads them back.
				ConvertJSONToLocal.toFundaList(list, dba, data);
			}
		}, proc, null, "GET");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funda_session);
		
		truth = (Button) findViewById(R.id.truth_btn);
		dare = (Button) findViewById(R.id.dare_btn);
		text = (WebView) findViewById(R.id.funda);
		reply= (Button) findViewById(R.id.funda_reply);
		
		// truth and dare are null-checked, but reply is used directly, so the layout must contain
		// funda_reply. The starting backgrounds mark truth as selected, which matches the "T" text
		// that loadData shows first.
		if( truth != null ) {
			truth.setOnClickListener(this);
			truth.setBackgroundResource(R.drawable.btn_truth_sel);
		}
		
		if( dare != null ) {
			dare.setOnClickListener(this);
			dare.setBackgroundResource(R.drawable.btn_dare_def);
		}

		reply.setOnClickListener(this);
		dba = DBAccess.getInst(getApplicationContext());
		
		// dba must be assigned before this call, because both the listener and proc use it.
		loadData();

		ImageView sponsor = (ImageView) findViewById(R.id.main_sponsor);
		ImageView banner = (ImageView) findViewById(R.id.ticker);
		adManager = new AdManager(this, "funda", sponsor, banner);
	}

	@Override
	protected void onDestroy()
	{
		adManager.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		// Ignores clicks before loading has produced a list, which also keeps curFunda non-null in
		// the branches below.
		if( fundaList == null || fundaList.size() == 0 )
		 return;
		
		if(v == truth)
		{
			setFundaText(curFunda, "T");
			highlight(truth);
			// The background pair is swapped by hand so that only one of the two buttons shows its
			// "_sel" drawable.
			truth.setBackgroundResource(R.drawable.btn_truth_sel);
			dare.setBackgroundResource(R.drawable.btn_dare_def);
		}
		else if(v == dare)
		{
			setFundaText(curFunda, "D");
			highlight(dare);
			truth.setBackgroundResource(R.drawable.btn_truth_def);
			dare.setBackgroundResource(R.drawable.btn_dare_sel);
		} else if( v == reply ) {
			Intent i = new Intent(getApplicationContext(), FundaReplyActivity.class);
			// curTag is whichever variant was last shown, so the reply screen receives "T" or "D"
			// along with the id.
			i.putExtra("funda_id", curFunda.getId());
			i.putExtra("funda_tag", curTag);
			startActivity(i);
		}
	}
}
