/*
 * Lists events in two stages. Events already stored in the local database are shown at once, then
 * an asynchronous CMS "get_obj" request for Event objects refreshes them. The response listener
 * converts the JSON "data" array, stores each event, and rereads the full list from the database.
 * The nested result then hands that list to the adapter. A State instance carries the list from
 * the listener to the result.
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.obbevia.celapp.adapter.EventAdapter;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Event;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventActivity extends ListActivityWithFooter {

	private EventAdapter	adapter = null;
	private DBAccess		dba = null;
	
	/**
	 * The spinner appears only when the database holds no events; otherwise wait stays null and
	 * the request runs without a dialog.
	 */
	private void fetch() {
		ProgressDialog wait = null;
		
		List <com.obbevia.celapp.utils.db.types.Event> list = dba.getEvents();
		if (list.size() > 0) {
			adapter.setItems(list);
		} else {
			wait = Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
		}
		
		Map<String, String> args = new HashMap<String, String>();
		args.put("obj", "Event");
		
		class State {
			List<com.obbevia.celapp.utils.db.types.Event> list = null;
		}
				
		CMSConnector.getInst().asyncRequest(wait, this, "get_obj", args, new DefaultResponseListener() {

			@Override
			public void onComplete(JSONObject obj, Object state) throws Exception {
				JSONArray data = obj.getJSONArray("data");
				State s = (State)state;
				s.list = ConvertJSONToLocal.toEvents(data);
				
				for(com.obbevia.celapp.utils.db.types.Event e : s.list) {
					// A failed insert is treated as an existing row, so the event is updated
					// instead.
					if (!dba.addEvent(e)) {
						dba.updateEvent(e);
					}
				}
				// Rereading the database gives the adapter the merged contents, including stored
				// events that were not in this response.
				s.list = dba.getEvents();
			}
		}, new NestedProcessResult<Object, Void>(null) {
			
			@Override
			protected Void workload(Object res, Object state) throws Exception {
				State s = (State)state;
				adapter.setItems(s.list);
				return null;
			}
		}, new State(), "GET");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list);
		// The adapter and dba must exist before fetch runs, because fetch uses both.
		adapter = new EventAdapter(this, R.layout.event_row, null);
		dba = DBAccess.getInst(getApplicationContext());
		setListAdapter(adapter);
		
		fetch(); 
	}
}
