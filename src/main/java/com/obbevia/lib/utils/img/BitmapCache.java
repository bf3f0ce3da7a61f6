/*
 * Keeps one shared image cache per type index (THUMBNAIL, FULLSCREEN or ADS), each wrapping an
 * ImageCache that getInst builds lazily with settings from getCacheParams. Alongside bitmaps, it
 * keeps a path-to-size map so callers can skip reading image bounds again.
 */
package com.obbevia.lib.utils.img;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
	
	private static BitmapCache[] _instMap = null;
	public static final int THUMBNAIL = 0;
	public static final int FULLSCREEN = 1;
	public static final int ADS = 2;
	public static final int LAST = 3;
	
	private ImageCache imgCache = null;
	/**
	 * Keyed by image path; a repeated put replaces the stored size, and nothing here removes
	 * entries.
	 */
	private Map<String, Dimension> dimCache = new HashMap<String, Dimension>();
	
	/**
	 * memClass is the app's heap limit in megabytes, so a memClass of 48 gives 4 MB to thumbnails,
	 * 16 MB to fullscreen and about 2.7 MB to ads; a type with no case returns null.
	 */
	private static ImageCache.ImageCacheParams getCacheParams(final Context c, int type) {
		ImageCache.ImageCacheParams params = null;
		ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
	    int memClass = am.getMemoryClass();
	    
		switch(type) {
			case THUMBNAIL:
				params = new ImageCache.ImageCacheParams("thumbnail");
				params.clearDiskCacheOnStart = true;
				params.memCacheSize = 1024 * 1024 * memClass / 12;
				break;
				
			case FULLSCREEN:
				params = new ImageCache.ImageCacheParams("fullscreen");
				params.clearDiskCacheOnStart = true;
				params.memCacheSize = 1024 * 1024 * memClass / 3;
				break;
			
			case ADS:
				params = new ImageCache.ImageCacheParams("ads");
				params.clearDiskCacheOnStart = true;
				params.memCacheSize = 1024 * 1024 * memClass / 18;
				break;
		}
		
		return params;
	}
	
	/**
	 * Later calls ignore the context and return the first instance made for that type; a type
	 * outside 0 to LAST-1 throws ArrayIndexOutOfBoundsException.
	 */
	public static BitmapCache getInst(final Context context, int type) {
		if (_instMap == null ) {
			_instMap = new BitmapCache[LAST];
		}
		
		if (_instMap[type] == null) {
			_instMap[type] = new BitmapCache(context, getCacheParams(context, type));
		}

		return _instMap[type];
	}
	
	
	public static class Dimension {
        public int width;
        public int height;
        public Dimension(int w, int h) {
        	this.width = w; this.height = h;
        }
	}

	private BitmapCache(final Context context, ImageCache.ImageCacheParams params) {
		this.imgCache = new ImageCache(context, params);
	}
	
	public void addToDimensionCache(final String path, int width, int height) {
		this.dimCache.put(path, new Dimension(width, height));
	}
	
	public Dimension getDimension(final String path) {
		return this.dimCache.get(path);
	}
	
	public void addToBitmapCache(final String path, Bitmap bmp) {
		this.imgCache.addBitmapToCache(path, bmp);
	}

	public Bitmap getFromBitmapMemCache(final String path) {
		return this.imgCache.getBitmapFromMemCache(path);
	}
	
	/**
	 * A disk hit is handed back to addBitmapToCache, the same call addToBitmapCache uses; a miss
	 * returns null.
	 */
	public Bitmap getFromBitmapDiskCache(final String path) {
		Bitmap b = this.imgCache.getBitmapFromDiskCache(path);
		if (b != null) {
			this.imgCache.addBitmapToCache(path, b);
		}
		return b;
	}
	
	/**
	 * Returns nothing: a new ImageResizer sized to the request and sharing this cache loads the
	 * path into imgView.
	 */
	public void getFromBitmapCache(Context c, final String path, final ImageView imgView, int reqWidth , int reqHeight) {
		ImageResizer res = new ImageResizer(c, reqWidth, reqHeight);
		res.setImageCache(this.imgCache);
		res.loadImage(path, imgView);
	}
	
}
