/*
 * Plays a local video in a loop and holds a text panel with two variants per funda. loadData
 * requests "get_funda" and hands the data to the converter with DBAccess. It then reads the funda
 * list back, configures the WebView and shows the first funda's "T" text. onClick switches between
 * the current funda's "T" and "D" texts or opens the reply screen for it, and does nothing while
 * fundaList has no entries.
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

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

public class OneVideoActivity extends ActivityWithFooter 
		implements View.OnClickListener {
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
	 * Records the funda and tag even when no text matches, in which case the WebView keeps its
	 * previous content. Only the first text with the tag is loaded, as UTF-8 HTML.
	 */
	private void setFundaText(Funda f, String tag) {
		curFunda = f;
		curTag = tag;
		
		for (FundaText t : curFunda.getTexts()) {
			if (tag.equals(t.getTag()) == true) {
				text.loadDataWithBaseURL(null, t.getDesc(), "text/html", "UTF-8", null);
				break;
			}
		}
	}
	
	private void highlight(Button b) {
	}
	
	private void loadData() {
		// Runs after the request and reads the list from the database rather than the response, so
		// it shows whatever rows dba then holds.
		NestedProcessResult<Object, Void> proc = new NestedProcessResult<Object, Void>(null) {
			@Override
			protected Void workload(Object res, Object state) throws Exception {
				fundaList = dba.getFundaList();
				
				if (fundaList != null && fundaList.size() != 0) {
					Funda f = fundaList.get(0);
					
					WebSettings settings = text.getSettings();
					
					settings.setLoadsImagesAutomatically(true);
					text.setBackgroundColor(Color.TRANSPARENT);
					
					settings.setAllowFileAccess(true);
					settings.setJavaScriptCanOpenWindowsAutomatically(true);
					settings.setDomStorageEnabled(true);
					settings.setJavaScriptEnabled(true);
					settings.setUseWideViewPort(true);
					settings.setSavePassword(false);
					
					setFundaText(f, "T");
					highlight(truth);
				}
				
				return null;
			}
		};
		Map<String, String> args = new HashMap<String, String>();
		
		CMSConnector.getInst().asyncRequest(Utils.createDialog(this,  "Loading...", ProgressDialog.STYLE_SPINNER), this, "get_funda", 
				args, new DefaultResponseListener() {
					@Override
					public void onComplete(JSONObject obj, Object state) throws Exception {
						// A missing "refresh" key counts as false; when true, both funda tables
						// are emptied before the new data is converted.
						boolean refresh = obj.has("refresh") ? 
								obj.getBoolean("refresh") : false;
						
						if (refresh) {
							dba.clearTable("funda_text");
							dba.clearTable("funda");
						}
						
						JSONArray data = obj.getJSONArray("data");
								
						List<Funda> list = new ArrayList<Funda>();
						// The filled list is not kept here; proc reads the funda list back from
						// dba afterwards.
						ConvertJSONToLocal.toFundaList(list, dba, data);
					}
					
				}, proc, null, "GET");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_video);
		
		((TextView) findViewById(R.id.moreCategory)).setText("Guru Dhyaan");
		final VideoView videoView = (VideoView) findViewById(R.id.dhyaanVideo);
		// Plays a file from a fixed path on external storage; looping is turned on once the player
		// reports it is prepared.
		videoView.setVideoPath("/sdcard/dhyaan.mp4");
		videoView.start();
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
	}
	
	@Override
	public void onClick(View v) {
		// Truth and dare each swap the text variant and both button backgrounds so exactly one
		// shows as selected; reply passes the current funda's id and tag to FundaReplyActivity.
		if (fundaList != null && fundaList.size() != 0) {
			if (v == truth) {
				setFundaText(curFunda, "T");
				highlight(truth);
				truth.setBackgroundResource(R.drawable.btn_truth_sel);
				dare.setBackgroundResource(R.drawable.btn_dare_def);
			}
			else if (v == dare) {
				setFundaText(curFunda, "D");
				highlight(dare);
				truth.setBackgroundResource(R.drawable.btn_truth_def);
				dare.setBackgroundResource(R.drawable.btn_dare_sel);
			}
			else if (v == reply) {
				Intent i = new Intent(getApplicationContext(), FundaReplyActivity.class);
				
				i.putExtra("funda_id", curFunda.getId());
				i.putExtra("funda_tag", curTag);
				
			    startActivity(i);
			}
		}
	}
}
