/*
 * Handles the older C2DM registration broadcast: when it carries a registration id, onReceive
 * keeps the Context and hands the id to sendToServer, which posts it with the app's cid and device
 * id on a background task. The reply callback reads that same Context field and gets the id back
 * as the task state. It writes the id to the global_pref preferences only after the server accepts
 * it, so the stored c2dm_code tracks the last id the server confirmed.
 */
package com.obbevia.celapp.utils.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.process.AsyncTaskHelper;
import com.obbevia.celapp.utils.process.HttpPostProcess;
import com.obbevia.celapp.utils.process.JSONObjectResult;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives the C2DM registration id and reports it to the backend
 */
public class C2DMRegistrationReceiver extends BroadcastReceiver {
	/**
	 * Set on each onReceive and read later by the asynchronous callback, so it has to be assigned
	 * before sendToServer runs.
	 */
	private Context context = null;
							
	private void sendToServer(String code) {
		HttpPostProcess postProcess = 
			new HttpPostProcess(
				new JSONObjectResult(
					new NestedProcessResult<JSONObject, Object>(null) {
						@Override
						protected Object workload(JSONObject res, Object state) throws Exception {
							// A JSON reply with an error key stops here and leaves the previously
							// stored c2dm_code untouched.
							if(res.has("error"))
								throw new Exception(res.getString("error"));
							
							String code = (String)state;
							
							SharedPreferences.Editor editor = context.getSharedPreferences("global_pref", Context.MODE_PRIVATE).edit();
							
							editor.putString("c2dm_code", code);
							editor.commit();
							
							return null;
						}
					}
				)
			);
	
		Map<String, String> args = new HashMap<String, String>();
		args.put("PostProcess_url", "https://cms.example/cms_web/CelAppCMS/src/mvc/entry.php");
		args.put("model", "celapp");
		args.put("view", "celapp");
		args.put("mode", "reg_device");
		args.put("cid",  String.valueOf(R.app_specific.getCid()));

		args.put("code", code);
		args.put("device_id",  Utils.getDeviceId(context));
		
		AsyncTaskHelper<Map<String, String>> task = new AsyncTaskHelper<Map<String, String>>(postProcess, null);
		// The registration id travels as task state and comes back as the workload's state
		// argument, which is how the callback knows which code to store.
		task.setState(code);
		task.execute(args);
	}
	
	/**
	 * Handles a C2DM registration intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context; 
		
		String action = intent.getAction();

		Log.w("C2DM", "Registration Receiver called");
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			Log.w("C2DM", "Received registration ID");
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			Log.d("C2DM", "dmControl: registrationId = " + registrationId + ", error = " + error);
			
			//  submit the registrationId to the server; an error or unregistration result carries none
			if (registrationId != null)
				sendToServer(registrationId);
		}
	}
}
