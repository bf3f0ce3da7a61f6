/*
 * Makes the GCM library's broadcast receiver start the service class named in R.app_specific.
 */
package com.obbevia.celapp.utils.c2dm;

import android.content.Context;

import com.obbevia.celapp.utils.R;
import com.google.android.gcm.GCMBroadcastReceiver;

public class MyGCMBroadcastReceiver extends GCMBroadcastReceiver {
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		
		return R.app_specific.GCM_INTENT_SERVICE;
	}
}
