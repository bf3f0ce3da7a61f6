/*
 * Shows a gallery of text-and-image entries for the tag passed in the launching intent, filled
 * first from the local database and then refreshed from the CMS. onCreate gives the adapter the
 * stored rows and calls fetch, which shows a spinner only when nothing was stored. The response
 * listener saves the server rows and re-reads the tag's rows into a State object; the second
 * callback passes that list to the adapter. A tap goes through MyAdapter to onItemClick, which
 * opens the target screen with the tag, description and id.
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

public class TextAndPhotoGalleryActivity extends ActivityWithFooter {
	/**
	 * Intent extra keys: the tag selects the rows, and the optional target is a fully qualified
	 * class name for the detail screen.
	 */
	public static String TAG_ARG = "tag";
	public static String TARGET_ARG = "target";

	private TextThumbnailGalleryView.HolderAdapter adapter = null;
	private String tag = null;
	private String target = null;
	private DBAccess dba=null;
	private TextThumbnailGalleryView gallery = null;

	/**
	 * Builds the detail screen's extras from the tapped item. TextAndImg items send their auxdesc
	 * in place of the plain description.
	 */
	public void onItemClick(int pos, TextThumbnailGalleryView.Item i) {
		String desc = i.getDesc();
		int auxId = i.getId();
		if(i instanceof TextAndImg) {
			TextAndImg t = (TextAndImg)i;
			desc = t.getAuxdesc();
		}

		Bundle b = new Bundle();
		b.putString(TAG_ARG, tag);
		b.putString(TextAndPhotosActivity.TEXT, desc);
		b.putInt(TextAndPhotosActivity.AUXID_ARG, auxId);

		// If Class.forName fails, the error is logged and targetClass keeps its default, so the
		// tap still opens TextAndPhotosActivity.
		Class<?> targetClass = TextAndPhotosActivity.class;
		if(target!=null) {
			try {
				targetClass = Class.forName(target);
			} catch (Exception e) {
				Log.e("TextAndPhotoGalleryActivity", e.getMessage(), e);
			}
		}
		// Passing false for finishSelf keeps this gallery on the back stack.
		launchActivity(targetClass, false, b);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reforms);

		// Extras are required here, since both keys are read from the bundle at once.
		Bundle args = getIntent().getExtras();
		tag = args.getString(TAG_ARG);
		target = args.getString(TARGET_ARG);

		gallery = (TextThumbnailGalleryView) findViewById(R.id.gallery);
		adapter = new MyAdapter(getApplicationContext(), gallery.getRowId(),
				gallery);
		gallery.setOnItemClickListener(adapter);
		dba = DBAccess.getInst(getApplicationContext());

		List<TextAndImg> list = dba.getAllTextAndImg(tag);
		adapter.setData(list);
		gallery.setAdapter(adapter);

		try {
			// An empty local list means first use, so only then does the request show a blocking
			// "Loading..." dialog.
			fetch(list.size()==0, tag);
		}catch(Exception e) {
			Log.e("ReformActivity", e.getMessage(), e);
		}
	}

	private void fetch(final boolean first, final String tag) throws Exception {
		// Travels as cbData between the two callbacks, so the list saved by the listener can reach
		// the adapter update.
		class State {
			List<TextAndImg> list = null;
			Context context = null;
			String tag;
		}
		final State s = new State();
		s.context = getApplicationContext();
		s.tag = tag;
		ProgressDialog wait = null;
		if(first) {
			wait = Utils.createDialog(TextAndPhotoGalleryActivity.this, "Loading...", ProgressDialog.STYLE_SPINNER);
		}
		Map<String, String> args = new HashMap<String, String>();
		args.put("tag", tag);

		CMSConnector.getInst().asyncRequest(wait, getApplicationContext(), "get_textandimg", args, 
			new DefaultResponseListener() {
				@Override
				public void onComplete(JSONObject obj, Object cbData) throws Exception {
					State s = (State) cbData;
					JSONArray data = obj.getJSONArray("data");

					List<TextAndImg> list = ConvertJSONToLocal.getTextAndImg(data);

					Map<String, String> map = new HashMap<String, String>();
					map.put("description", "desc");
					TextAndPhotoGalleryActivity.this.dba.addAllEntry("textandimg", map,
							list);
					// The tag's rows are re-read from the database rather than taken from the
					// parsed server list, so the adapter shows what was stored.
					s.list = TextAndPhotoGalleryActivity.this.dba.getAllTextAndImg(s.tag);
				}
			},
			new NestedProcessResult<Object, Void>(null) {
				@Override
				protected Void workload(Object obj, Object cbData)
						throws Exception {
					State s = (State) cbData;
					adapter.setData(s.list);
					return null;
				}
			},
			s, "GET");
	}

	private class MyAdapter extends TextThumbnailGalleryView.HolderAdapter {

		public MyAdapter(Context context, int rowId, TextThumbnailGalleryView g) {
			super(context, rowId, g);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			super.onItemClick(parent, view, pos, id);
			// The tapped item is looked up by position in the adapter's current data.
			TextThumbnailGalleryView.Item i = getData().get(pos);
			TextAndPhotoGalleryActivity.this.onItemClick(pos, i);
		}
	}
}
