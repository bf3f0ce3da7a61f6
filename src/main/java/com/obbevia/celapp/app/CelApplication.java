/*
 * Runs setup when the process starts. onCreate stores the application context in Utils and calls
 * initialize. initialize sets the content directory and registers a UrlCache helper whose
 * callbacks read and write the url cache through DBAccess. It then restores the CMS client,
 * creates the Facebook connector and starts the download service. An exception in any step after
 * initResources is logged, and the steps after it are skipped.
 */
package com.obbevia.celapp.app;

import android.app.Application;
import android.util.Log;

import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.service.download.UrlCache;
import com.obbevia.lib.utils.Utils;

import java.util.Map;

public abstract class CelApplication extends Application {
	
	public void initialize() {
		Utils.initResources(R.app_specific.CONTENT_DIR);
		try {
			UrlCache.initialize(getApplicationContext(), new UrlCache.Helper() {
				@Override
				public void putToCache(String url, String fileName) {
					DBAccess dba = DBAccess.getInst(getApplicationContext());
					dba.putToCache(url, fileName);
				}
	
				@Override
				public Map<String, String> getUrlCache() {
					DBAccess dba = DBAccess.getInst(getApplicationContext());
					return dba.getUrlCache();
				}
	
				@Override
				public String getResourceDir() {
					return Utils.getResourceDir(R.app_specific.CONTENT_DIR,  Utils.ResourceType.RESOURCE);
				}
	
				@Override
				public int getMaxCacheId() {
					return DBAccess.getInst(getApplicationContext()).getMaxId("img_cache");
				}
	
			});
			
			CMSConnector.restoreClient(getApplicationContext());
			// The connector is created only when none exists, so a second initialize call keeps
			// the first one.
			if (FacebookConnector.getInst() == null)
				FacebookConnector.create(R.app_specific.FB_APP_ID, this, R.app_specific.FB_READ_PERMISSIONS, R.app_specific.FB_WRITE_PERMISSIONS);
			DownloadServiceClient.startDownloadService(this);
		} catch(Exception e) {
			Log.e("CelApplication", e.getMessage(), e);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Utils.setContext(getApplicationContext());
		
		initialize();
	}
}
