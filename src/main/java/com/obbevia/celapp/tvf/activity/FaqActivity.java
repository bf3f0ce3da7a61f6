/*
 * Shows FAQ text, first from the local database cache, then always requests a fresh copy from the
 * content server with GET. The listener saves the reply to the cache and to a State holder, which
 * the result step reads to update the view.
 */
package com.obbevia.celapp.tvf.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbevia.celapp.activity.ActivityWithFooter;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaqActivity extends ActivityWithFooter {
	/**
	 * Set in fetchAndSet and read again by the listener to save the downloaded text.
	 */
	private DBAccess dba = null;
	
	private void fetchAndSet(TextView tv) {
		dba = DBAccess.getInst(getApplicationContext());
		String faq = dba.getFaq();
		ProgressDialog wait = null;
		// With a cached copy there is no dialog; otherwise the spinner dialog goes to the request.
		if (faq != null) 
			tv.setText(Html.fromHtml(faq));
		else 
			wait = Utils.createDialog(getApplicationContext(), "Loading...", ProgressDialog.STYLE_SPINNER);
		// Handed to asyncRequest as its state, then cast back in both callbacks.
		class State { 
			String faq = null;
			TextView tv = null;
		}
		State s = new State();
		s.tv = tv;
		Map<String, String> args = new HashMap<String, String>();
		CMSConnector.getInst().asyncRequest(wait, getApplicationContext(), "get_faq", args, 
				new DefaultResponseListener() {
					@Override
					public void onComplete(JSONObject obj, Object state) throws Exception {
						String f = obj.getString("data");
						if (f != null) {
							// Replacing the cache lets the next visit show this text at once.
							dba.saveFaq(f);
							State s = (State)state;
							s.faq = f;
						}
					}
				},
				
				new NestedProcessResult<Object, Void>(null) {
					@Override
					protected Void workload(Object res, Object state) throws Exception {
						State s = (State) state;
						// When no text was stored, any cached text stays on screen.
						if (s.faq != null)
							s.tv.setText(Html.fromHtml(s.faq));
						return null;
					}
				},
				s,
				"GET"
			);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_read);
		getIntent().getExtras();
		TextView tv = (TextView) findViewById(R.id.text_desc);
		Button linkButton = (Button) findViewById(R.id.buy_btn);
		View player = findViewById(R.id.player_main);
		
		// Each view is checked before hiding, since the layout may lack it.
		if (linkButton != null)
			linkButton.setVisibility(View.GONE);
		
		if (player != null) 
			player.setVisibility(View.GONE);
		
		if (tv != null)
			fetchAndSet(tv);
	}
}
