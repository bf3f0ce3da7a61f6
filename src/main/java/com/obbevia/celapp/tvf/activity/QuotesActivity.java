/*
 * Shows a gallery of text-and-image items for one tag taken from the intent extras, first from the
 * local database and then refreshed from the CMS. onCreate fills the adapter with the cached rows
 * and calls fetch, which shows a spinner only when the cache was empty. fetch writes the response
 * to the database and re-reads the rows for the tag before replacing the adapter's data. A tap on
 * an item goes through MyAdapter to onItemClick, which opens the audio list for the tag "music"
 * and the text-and-photos screen for any other tag.
 */
package com.obbevia.celapp.tvf.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.obbevia.celapp.activity.ActivityWithFooter;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.TextAndImg;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.celapp.view.TextThumbnailGalleryView;
import com.obbevia.lib.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuotesActivity extends ActivityWithFooter {
	/**
	 * Extra key for the item tag; its value matches the "tag" key that onItemClick puts into the
	 * next activity's bundle.
	 */
	public static String TAG_ARG = "tag";

	private TextThumbnailGalleryView.HolderAdapter adapter = null;
	private String tag = null;
	private DBAccess dba = null;

	/**
	 * Keeps the gallery's own click handling, then looks up the tapped item by position in the
	 * adapter data and passes it to the activity.
	 */
	private class MyAdapter extends TextThumbnailGalleryView.HolderAdapter {

		public MyAdapter(Context c, int rowId, TextThumbnailGalleryView g) {
			super(c, rowId, g);
		}

		@Override
		public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
			super.onItemClick(a, v, pos, id);
			TextThumbnailGalleryView.Item i = getData().get(pos);
			QuotesActivity.this.onItemClick(pos, i);
		}
	}

	private TextThumbnailGalleryView gallery = null;

	/**
	 * Sends the item's description, or its aux description when the item is a TextAndImg, together
	 * with its id and the current tag; tag must be non-null, since compareTo is called on it.
	 */
	public void onItemClick(int pos, TextThumbnailGalleryView.Item i) {
		String desc = i.getDesc();
		int auxId = i.getId();
		if (i instanceof TextAndImg) {
			TextAndImg t = (TextAndImg) i;
			desc = t.getAuxdesc();
		}
		Bundle b = new Bundle();
		b.putString("tag", tag);
		b.putString("TEXT", desc);
		b.putInt("AUX_ID", auxId);
		if (tag.compareTo("music") == 0) {
			launchActivity(AudioListActivity.class, false, b);
		} else {
			launchActivity(TextAndPhotosActivity.class, false, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quotes);

		Bundle args = getIntent().getExtras();
		tag = args.getString(TAG_ARG);

		gallery = (TextThumbnailGalleryView) findViewById(R.id.gallery);
		adapter = new MyAdapter(getApplicationContext(), gallery.getRowId(),
				gallery);
		gallery.setOnItemClickListener(adapter);
		dba = DBAccess.getInst(getApplicationContext());
		List<TextAndImg> list = dba.getAllTextAndImg(tag);
		adapter.setData(list);
		gallery.setAdapter(adapter);

		try {
			// An empty cache means nothing is on screen yet, so only then does the request show a
			// blocking spinner.
			fetch(list.size() == 0, tag);
		} catch (Exception e) {
			Log.e("QuotesActivity", e.getMessage(), e);
		}
	}

	private void fetch(boolean first, String tag) throws Exception {
		// Carries the tag and the re-read list from onComplete to workload through the state
		// argument of asyncRequest.
		class State {
			String tag;
			List<TextAndImg> list = null;
			Context context = null;
		}

		final State s = new State();
		s.context = getApplicationContext();
		s.tag = tag;
		ProgressDialog wait = null;
		if (first) {
			wait = Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
		}
		Map<String, String> args = new HashMap<String, String>();
		args.put("tag", tag);
		CMSConnector
				.getInst()
				.asyncRequest(wait, getApplicationContext(), "get_textandimg",
						args, new DefaultResponseListener() {
							@Override
							public void onComplete(JSONObject obj, Object state)
									throws Exception {
								State s = (State) state;
								JSONArray data = obj.getJSONArray("data");
								List<TextAndImg> list = ConvertJSONToLocal.getTextAndImg(data);
								Map<String, String> map = new HashMap<String, String>();
								map.put("description", "desc");
								dba.addAllEntry("textandimg",
										map, list);
								// Reads back from the database by tag instead of using the parsed
								// list, so the adapter gets the stored rows for this tag.
								s.list = dba.getAllTextAndImg(s.tag);
							}
						}, new NestedProcessResult<Object, Void>(null) {
							@Override
							protected Void workload(Object res, Object state)
									throws Exception {
								State s = (State) state;
								adapter.setData(s.list);
								return null;
							}
						}, s, "GET");
	}
}
