/*
 * News list that shows stored items at once and then asks the server for newer ones. populateItems
 * reads the cached news for the tag and requests "get_news" after the highest stored id. It then
 * stores the response, filters it by tag and prepends the results to the same list the adapter
 * displays.
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.obbevia.celapp.adapter.NewsAdapter;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.NewsItem;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends ListActivityWithFooter {
	private NewsAdapter adapter = null;
	private List<NewsItem> items = new ArrayList<NewsItem>();
	private DBAccess dba = null;
	private String tag = null;
	
	/**
	 * Inserts at the front, so items added in sequence end up reversed: adding A then B gives [B,
	 * A].
	 */
	private void addItem(NewsItem i) {
		items.add(0, i);
	}
	
	public static void populateNews(JSONObject res, DBAccess dba, List<NewsItem> newList) 
			throws Exception {
		// The mere presence of a "refresh" key empties the news table, whatever its value, before
		// the new data is converted.
		if (res.has("refresh")) {
			dba.clearTable("news");
		}
			
		JSONArray data = res.getJSONArray("data");
		
		ConvertJSONToLocal.toNewsList(data, newList, dba);
	}
	
	private void populateItems(final String tag) {
		int maxId = dba.getMaxId("news");
		final Map<String, String> args = new HashMap<String, String>();
		
		// Asks for at most 20 items after the largest stored id; with a max id of 57 the request
		// carries min_id=57.
		args.put("min_id", "" + maxId);
		args.put("limit", "20");
		
		final List<NewsItem> list = dba.getAllNewsItems(tag);
		
		for (NewsItem n : list) {
			addItem(n);
		}

		List<NewsItem> newList = new ArrayList<NewsItem>();
		ProgressDialog wait = null;
		
		// The blocking spinner appears only when nothing cached is on show.
		if (items.size() == 0) {
			wait = Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
		}
		
		CMSConnector.getInst().asyncRequest(wait, getApplicationContext(),
				"get_news", args, new DefaultResponseListener() {
					@Override
					public void onComplete(JSONObject res, Object state) throws Exception {
						// newList is passed to asyncRequest as the state and comes back here and
						// in workload. When a tag is set, items with another tag are dropped; with
						// a null tag all are kept.
						List<NewsItem> newList = (List<NewsItem>) state;
						List<NewsItem> list = new ArrayList<NewsItem>();
						
						populateNews(res, dba, list);
						
						for (NewsItem n : list) {
							if (tag != null && !tag.equals(n.getTag())) {
								continue;
							}
							
							newList.add(n);
						}
					}
				}, new NestedProcessResult<Object, Void>(null) {
					@Override
					protected Void workload(Object res, Object state) throws Exception {
						// Prepends the fetched items to items and refreshes the adapter.
						List<NewsItem> newList = (List<NewsItem>) state;
						
						for (NewsItem item : newList) {
							addItem(item);
						}
						
						adapter.updateItems(items);
						return null;
					}
				}, newList, "GET");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		
		dba = DBAccess.getInst(this);
		tag = getIntent().getStringExtra("tag");
		
		adapter = new NewsAdapter(this, R.layout.news_row, items);
		setListAdapter(adapter);
		
		populateItems(tag);
		adapter.updateItems(items);
	}
}
