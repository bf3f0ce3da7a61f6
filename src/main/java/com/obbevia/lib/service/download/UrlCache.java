/*
 * Assigns local file paths for downloaded URLs and keeps a map from URL to path. A Helper supplies
 * the stored map, the resource directory and the highest used id, and persists new entries.
 * initialize creates the single instance, which getInst then returns.
 */
package com.obbevia.lib.service.download;

import android.content.Context;
import android.util.Log;

import com.obbevia.lib.utils.Utils;

import java.io.File;
import java.util.Map;

public class UrlCache {
	private static UrlCache _inst = null;
	
	public interface Helper {
		Map<String, String> getUrlCache();
		String getResourceDir();
		int getMaxCacheId();
		void putToCache(String urlKey, String pathValue);
	}
	
	private Map<String, String> urlCache = null;
	private int maxCacheId = 0;
	private Helper helper = null;
	
	private File dir = null;
	
	private UrlCache(Context context, Helper helper) {
		this.helper = helper;
		urlCache = helper.getUrlCache();
		// Starts one past the stored maximum: if the helper reports 7, the first new file is named
		// 8 plus the URL's extension.
		maxCacheId = helper.getMaxCacheId() + 1;
	}
	
	public static UrlCache initialize(Context context, Helper helper) {
		Utils.debugAssert(_inst == null);
		_inst = new UrlCache(context, helper);
		return _inst;
	}

	public static UrlCache getInst(Context context) {
		Utils.debugAssert(_inst != null);
		return _inst;
	}
	
	/**
	 * Synchronized so that concurrent callers never receive the same id.
	 */
	private synchronized int getNewCacheId() {
		int curId = maxCacheId;
		maxCacheId++;
		return curId;
	}
	
	public String createUrlCachePathName(String url) {
		if (dir == null) {
			dir = new File(helper.getResourceDir());
		}
		
		String ext = Utils.getExtensionFromUrl(url);
		String filename = "" + getNewCacheId() + "." + ext;
		File newFile = new File(dir, filename);
		return newFile.getAbsolutePath();
	}
	
	public String findInCache(String url) {
		final String cacheHit = urlCache.get(url);
		Log.d("UrlCache", "findCache : " + (cacheHit == null ? "not found" : cacheHit));
		return cacheHit;
	}
	
	public synchronized void putInCache(String url, String path) {
		urlCache.put(url, path);
		// Updates the in-memory map and then the helper, so later findInCache calls hit without
		// reloading.
		helper.putToCache(url, path);
		Log.d("UrlCache", "putInCache : " + url + " -> " + path );
	}	
}
