/*
 * Shows the top fans. The first fan after sorting fills a header, and the adapter shows the whole
 * list. onCreate first shows the rows cached in the database, then asks the CMS for a fresh list.
 * When that request completes, the table is cleared and the JSON is converted into a list, which
 * then replaces what is on screen. displayData queues downloads of every fan's picture. The
 * download handler loads the first picture into the header image and refreshes the list for the
 * others.
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevia.celapp.adapter.TopFanAdapter;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.TopFan;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.utils.img.BitmapCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopFanActivity extends ListActivityWithFooter {

	private DBAccess dba = null;
	
	private TopFanAdapter adapter = null;
	
	@Override
	public int getHelpImgId() {
		return R.drawable.help_topfan;
	}
	
	/**
	 * resp.position indexes the list passed as callback data. Position 0 is the header fan, whose
	 * picture is loaded into the header image at 40 by 40 dp. Any other position only redraws the
	 * list.
	 */
	private DownloadServiceClient.ResponseHandler handler = new DownloadServiceClient.ResponseHandler() {

		@Override
		public void handleResponse(DownloadService.Response resp) throws Exception {
			@SuppressWarnings("unchecked")
			List<TopFan> list = (List<TopFan>) resp.request.cbData;
			TopFan f = list.get(resp.position);
			if (f != null & resp.position==0) {
				ImageView v=(ImageView)findViewById(R.id.topfan_profile_pic);
				BitmapCache bmpCache=BitmapCache.getInst(TopFanActivity.this, BitmapCache.THUMBNAIL);
				int h=Utils.getPixelFromDp(40);
				int w=Utils.getPixelFromDp(40);
				bmpCache.getFromBitmapCache(getApplicationContext(), resp.path, v, h, w);
			} else if(f!=null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void handleErrorResponse(DownloadService.Response resp) throws Exception {
		}

	};
	
	private void displayData(List<TopFan> list) {
		// An empty list leaves the header views as the layout has them and starts no downloads.
		if(list.size()==0)
			return;
		// The sort works in place, so the caller's list, which onCreate also hands to the adapter,
		// takes the sorted order.
		Collections.sort(list, TopFan.COMPARATOR);
		TopFan t = list.get(0);
		TextView name=(TextView)findViewById(R.id.topfan_name);
		TextView era=(TextView)findViewById(R.id.topfan_era);
		TextView pts=(TextView)findViewById(R.id.topfan_total_stats);
		name.setVisibility(View.VISIBLE);
		name.setText(t.getName()+"  ");
		era.setVisibility(View.VISIBLE);
		era.setText(t.getDisplayTs()+"  ");
		pts.setVisibility(View.VISIBLE);
		pts.setText("Points "+t.getPoints()+"  ");
		
		// URLs are in list order so a response position in the handler picks the matching fan.
		String[] urls = new String[list.size()];
		int i = 0;
		for (TopFan f : list) {
			urls[i] = f.getPic();
			++i;
		}
		try {
			DownloadServiceClient.putRequest(
					DownloadService.Priority.HIGH, 
					urls, "imgs", handler, list);
		} catch (Exception ex) {
			Log.e("TopFanActivity", ex.getMessage(), ex);
		}
	}
	
	private void syncData() {
		Map<String, String> args = new HashMap<String, String>();
		
		ProgressDialog wait = Utils.createDialog(this, 
				"Loading...", 
				ProgressDialog.STYLE_SPINNER);
		
		// A mutable holder passed as the request state lets the response listener and the result
		// step share one list.
		final class State {
			List<TopFan> list=null;
		}
		State s=new State(); 
		s.list=new LinkedList<TopFan>();
		
		CMSConnector.getInst().asyncRequest(wait,
				this, "get_top_fans", args, new DefaultResponseListener() {

					@Override
					public void onComplete(JSONObject obj, Object state)
							throws Exception {
						// The stored top_fan rows are dropped before the response is converted
						// into s.list.
						DBAccess.getInst(getApplicationContext()).clearTable("top_fan");
						State s=(State)state;
						
						JSONArray data = obj.getJSONArray("data");
						ConvertJSONToLocal.toTopFanList(dba, data, s.list);
					}
				
				},
				new NestedProcessResult<Object, Void>(null) {
			
					@Override
					protected Void workload(Object res, 
							Object state)
							throws Exception {
						State s = (State) state;
						// Uses the list built in onComplete, reached through the same State object
						// given as s.
						displayData(s.list);
						adapter.setItems(s.list);
						return null;
					}
				}, s, "GET");
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_fan);
		
		TextView txt=(TextView)findViewById(R.id.moreCategory);
		txt.setText("Top Fan");
		
		dba = DBAccess.getInst(getApplicationContext());
		List<TopFan> list = new ArrayList<TopFan>();
		dba.getTopFans(list);
		displayData(list);
		syncData();
		
		// The adapter wraps the list loaded from the database, which displayData has already
		// sorted.
		adapter = new TopFanAdapter(getApplicationContext(), list);
		setListAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
