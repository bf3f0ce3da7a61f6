/*
 * Lists people from the local database and refreshes them from the CMS. fetch shows any cached
 * rows at once, or a spinner when there are none, then always sends "get_obj" with obj "People".
 * onComplete writes the returned data into the database and rereads all people into a State
 * object. The workload step then hands that list to the adapter.
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.obbevia.celapp.adapter.PeopleAdapter;
import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.People;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeoplesActivity extends ListActivityWithFooter {
	private PeopleAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		// The adapter starts with no items; fetch fills it.
		adapter = new PeopleAdapter(this, null, R.layout.user_list_row);
		setListAdapter(adapter);
		fetch();
	}

	void fetch() {
		final DBAccess dba = DBAccess.getInst(getApplicationContext());
		ProgressDialog _progress = null;
		List<People> list = dba.getAllPeople();
		if(list.size() > 0) {
			adapter.setItems(list);
		}
		else {
			_progress = Utils.createDialog(this, "Loading...",
                ProgressDialog.STYLE_SPINNER);
		}
		Map<String, String> args = new HashMap<String, String>();
		args.put("obj", "People");

		// Carries the reread list from onComplete to the workload step, which receives the same
		// object as its state.
		class State {
			List<People> list = null;
		}

		CMSConnector.getInst().asyncRequest(_progress, this,
			"get_obj", args, new DefaultResponseListener() {
				@Override
				public void onComplete(JSONObject obj, Object state)
					throws Exception {
					JSONArray data = obj.getJSONArray("data");
					State s = (State)state;
					ConvertJSONToLocal.toPeople(dba, data);
					s.list = dba.getAllPeople();
				}
			}, new NestedProcessResult<Object, Void>(null) {
				@Override
				protected Void workload(Object res, Object state)
					throws Exception {
					State s = (State)state;
					adapter.setItems(s.list);
					return null;
				}
			}, new State(), "GET");
	}
}
