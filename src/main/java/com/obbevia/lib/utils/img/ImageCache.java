/*
 * Keeps decoded bitmaps in two tiers keyed by a string: a memory LRU cache bounded by the bitmaps'
 * byte sizes, and PNG files in a per-name directory under the app's cache directory. The
 * constructor builds both tiers and may empty the directory first. addBitmapToCache fills both
 * tiers, while each read goes to one tier only, so a caller checks memory before disk. Disk file
 * names come from the key's MD5.
 */
package com.obbevia.lib.utils.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps by key, in a memory LRU cache limited in bytes and in a disk cache directory named after
 * the params' uniqueName under the app's cache dir.
 */
public class ImageCache {
	
	public static class ImageCacheParams {
		public String uniqueName;
		public boolean clearDiskCacheOnStart;
		/**
		 * In bytes.
		 */
		public int memCacheSize;
		
		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}
	
	private LruCache<String, Bitmap> memCache = null;
	private File diskDir = null;
	
	public ImageCache(Context c, ImageCacheParams params) {
		// memCacheSize becomes the LruCache limit, and LruCache rejects a size that is not
		// positive, so the params must set it.
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap b) {
				// Counted in bytes to match the limit: a 100×100 bitmap at 4 bytes per pixel has
				// 400 row bytes, so it counts 40,000.
				return b.getRowBytes() * b.getHeight();
			}
		};
		
		diskDir = new File(c.getCacheDir(), params.uniqueName);
		if (params.clearDiskCacheOnStart) {
			// listFiles is null while the directory does not exist yet, as on the first start;
			// mkdirs then creates it.
			File[] files = diskDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
		diskDir.mkdirs();
	}
	
	/**
	 * A null bitmap is not cached. The disk copy is written only when the key has none yet.
	 */
	public void addBitmapToCache(String key, Bitmap b) {
		if (b == null) {
			return;
		}
		// put replaces any memory entry for the key.
		memCache.put(key, b);
		
		File f = getDiskFile(key);
		// An existing disk copy is kept as is, so a new bitmap for the same key changes only the
		// memory tier.
		if (!f.exists()) {
			try {
				FileOutputStream out = new FileOutputStream(f);
				try {
					b.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				Log.e("ImageCache", e.getMessage(), e);
				// Removes a partly written file so later reads do not find it.
				f.delete();
			}
		}
	}
	
	public Bitmap getBitmapFromMemCache(String key) {
		return memCache.get(key);
	}
	
	/**
	 * Null when the key has no disk copy.
	 */
	public Bitmap getBitmapFromDiskCache(String key) {
		File f = getDiskFile(key);
		if (!f.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(f.getAbsolutePath());
	}
	
	/**
	 * Keys are paths or URLs, so the file is named after the key's MD5 in hex.
	 */
	private File getDiskFile(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// BigInteger(1, …) reads the digest as positive and %032x zero-pads it, so every name
			// is 32 hex digits, even when the digest starts with a zero byte.
			return new File(diskDir, String.format("%032x", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
