/*
 * Lists temples from the local database, lets the user search them by address, and refreshes them
 * from the CMS. onCreate shows the cached temples and calls fetch, which shows a spinner only when
 * none were cached; fetch stores the response and re-reads all temples into the adapter. Tapping
 * anywhere in a row opens a map app on the temple's address through a geo: intent. The search
 * button filters the stored temples with a LIKE match on the address.
 */
package com.obbevia.celapp.tvf.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbevia.celapp.activity.ListActivityWithFooter;
import com.obbevia.celapp.adapter.GenericHolderAdapter;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Temple;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TempleListActivity extends ListActivityWithFooter implements
		View.OnClickListener {
	private EditText searchTxt = null;
	private Button search_btn = null;
	private String searchStr = null;
	private DBAccess dba = null;

	private class TempleAdapter extends GenericHolderAdapter<Temple> {

		public TempleAdapter(Context c, List<? extends Temple> data, int rowId) {
			super(c, data, rowId);
		}

		@Override
		public GenericHolderAdapter.Holder<Temple> createHolder(View v) {
			return new TempleHolder(TempleListActivity.this.getApplicationContext(), v);
		}

		/**
		 * Holder reused across rows; curPos records the row it currently shows, so onClick opens
		 * the right temple.
		 */
		class TempleHolder extends GenericHolderAdapter.Holder<Temple> {
			TextView title = null;
			TextView address = null;
			int curPos = -1;

			public TempleHolder(Context c, View v) {
				super(c, v);
			}

			/**
			 * Registers the holder on the view and recursively on every descendant, so a tap on
			 * any child view in the row also reaches onClick.
			 */
			private void setClickListener(View v) {
				if (v != null) {
					v.setOnClickListener(this);
					if (v instanceof ViewGroup) {
						ViewGroup vg = (ViewGroup) v;
						for (int i = 0; i < vg.getChildCount(); i++) {
							setClickListener(vg.getChildAt(i));
						}
					}
				}
			}

			@Override
			public void onClick(View v) {
				Temple t = TempleAdapter.this.getData().get(curPos);
				String address = t.getAddress();
				// The 0,0 coordinates with a q parameter ask the map app to search for the address
				// text.
				final String uriStr = "geo:0,0?q="
						+ prepareAddressForMap(address);
				final Uri uri = Uri.parse(uriStr);
				Intent map = new Intent(android.content.Intent.ACTION_VIEW, uri);
				TempleListActivity.this.startActivity(map);
			}

			@Override
			public void init() {
				View v = getView();
				title = (TextView) v.findViewById(com.obbevia.celapp.utils.R.id.title);
				address = (TextView) v.findViewById(com.obbevia.celapp.utils.R.id.address);
				setClickListener(v);
			}

			@Override
			public void updatePosition(List<? extends Temple> data, int pos) {
				super.updatePosition(data, pos);
				curPos = pos;
				Temple t = data.get(pos);
				title.setText(t.getTitle());
				address.setText(t.getAddress());
			}
		}

		/**
		 * Does nothing; taps reach TempleHolder.onClick through the listeners set on each row
		 * view.
		 */
		@Override
		public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
		}

		/**
		 * Returns the address unchanged for the geo query.
		 */
		private String prepareAddressForMap(String address) {
			return address;
		}
	}

	List<? extends Temple> getTemples() throws Exception {
		return dba.readAllEntry("temple", null,
				Temple.class, null, null, null, null, null);
	}

	/**
	 * A null key lists every temple; otherwise the key is wrapped in %, so any address containing
	 * it matches, and % or _ typed into the key act as LIKE wildcards. On a database error the
	 * list stays null and the adapter receives null.
	 */
	void search(String key) {
		List<? extends Temple> list = null;
		try {
			if (key == null) {
				list = getTemples();
			} else {
				list = dba.readAllEntry("temple", null, Temple.class,
						"address like ?",
						new String[] { "%" + key + "%" }, null, null, null);
			}
		} catch (Exception e) {
			Log.e("TempleList", e.getMessage(), e);
		}
		adapter.setData(list);
	}

	private TempleAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.obbevia.celapp.utils.R.layout.temple_list);

		searchTxt = (EditText) findViewById(com.obbevia.celapp.utils.R.id.temple_search);
		search_btn = (Button) findViewById(com.obbevia.celapp.utils.R.id.search_btn);
		if (search_btn != null) {
			search_btn.setOnClickListener(this);
		}
		dba = DBAccess.getInst(getApplicationContext());
		List<? extends Temple> list = null;
		try {
			list = getTemples();
		} catch (Exception e) {
			Log.e("TempleList", e.getMessage(), e);
		}
		adapter = new TempleAdapter(getApplicationContext(), list,
				com.obbevia.celapp.utils.R.layout.temple_row);
		ListView l = getListView();
		l.setAdapter(adapter);

		// Null covers a failed read, so the spinner also shows when the cache could not be read.
		fetch(list == null || list.size() == 0);
	}

	private void fetch(boolean first) {
		class State {
			List<? extends Temple> list = null;
		}

		final State s = new State();
		ProgressDialog wait = null;
		if (first) {
			wait = Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
		}
		Map<String, String> args = new HashMap<String, String>();
		// Requests the Temples object set; the rows are stored with a null column map and then all
		// temples are re-read, so the adapter shows the whole table rather than only the response.
		args.put("obj", "Temples");
		CMSConnector
				.getInst()
				.asyncRequest(wait, getApplicationContext(), "get_obj",
						args, new DefaultResponseListener() {
							@Override
							public void onComplete(JSONObject obj, Object state)
									throws Exception {
								JSONArray data = obj.getJSONArray("data");
								State s = (State) state;
								List<Temple> list = ConvertJSONToLocal.toEntry(
										data, null, Temple.class);
								dba.addAllEntry("temple", null, list);
								s.list = getTemples();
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

	@Override
	public void onClick(View v) {
		// Only the search button is handled; text from an EditText is never null, so this always
		// takes the LIKE branch, and an empty search matches every temple with a non-null address.
		if (v == search_btn) {
			String s = searchTxt.getText().toString();
			search(s);
		}
	}
}
