/*
 * Loads image files into ImageViews at a reduced size, through an optional ImageCache. loadImage
 * checks the memory cache on the calling thread. Otherwise an AsyncTask reads the disk cache or
 * decodes the file off the UI thread, stores the result in the cache and sets it on the view back
 * on the UI thread. The static pending map ties each view to its latest path, so an older task
 * cannot overwrite a newer request. decodeSampledBitmapFromFile and calculateInSampleSize also
 * work on their own.
 */
package com.obbevia.lib.utils.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Decodes image files scaled down to a requested size. An instance loads into an ImageView
 * asynchronously through an ImageCache.
 */
public class ImageResizer {
	
	/**
	 * The path each ImageView asked for last, so a recycled view is not filled with an older
	 * request's bitmap. Only touched on the UI thread.
	 */
	private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	
	private int reqWidth;
	private int reqHeight;
	/**
	 * Null means no caching: every load decodes the file.
	 */
	private ImageCache imageCache = null;
	
	/**
	 * The context is not needed by this implementation.
	 */
	public ImageResizer(Context c, int reqWidth, int reqHeight) {
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}
	
	public void setImageCache(ImageCache cache) {
		this.imageCache = cache;
	}
	
	/**
	 * A memory cache hit fills the view at once; otherwise the disk cache or the file is read in
	 * the background, the result goes into the cache and into the view, unless the view has asked
	 * for another path meanwhile.
	 */
	public void loadImage(Object data, ImageView imageView) {
		// A null data becomes the path "null".
		final String path = String.valueOf(data);
		Bitmap b = imageCache != null ? imageCache.getBitmapFromMemCache(path) : null;
		if (b != null) {
			// Clears any earlier request for this view, so that request's task, when it finishes,
			// leaves this bitmap in place.
			pending.remove(imageView);
			imageView.setImageBitmap(b);
			return;
		}
		
		pending.put(imageView, path);
		// Weakly held so a queued task does not keep a discarded view alive.
		final WeakReference<ImageView> viewRef = new WeakReference<ImageView>(imageView);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap b = null;
				if (imageCache != null) {
					b = imageCache.getBitmapFromDiskCache(path);
				}
				if (b == null) {
					b = decodeSampledBitmapFromFile(path, reqWidth, reqHeight);
				}
				if (imageCache != null) {
					// A disk hit goes back into memory; its disk file already exists, so it is not
					// written again. A null result is skipped by the cache.
					imageCache.addBitmapToCache(path, b);
				}
				return b;
			}
			
			@Override
			protected void onPostExecute(Bitmap b) {
				ImageView v = viewRef.get();
				// Only the newest request for the view is applied.
				if (v != null && path.equals(pending.get(v))) {
					pending.remove(v);
					if (b != null) {
						v.setImageBitmap(b);
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Reads the bounds first, then decodes with the sample size for the requested size. Null when
	 * the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * The largest power of two that keeps both sides of the decoded image (options.outWidth and
	 * outHeight) at least as large as requested; 1 when a requested side is not positive.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Example: a 2000×1500 image asked at 400×300 passes for 2 (1000×750) and 4 (500×375) but
		// not 8 (250 < 400), giving 4. Bounds that are not positive stop the loop at 1.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
