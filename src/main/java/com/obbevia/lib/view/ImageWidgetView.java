/*
 * Shows a remote image: setImgUrl queues a download at the configured priority, and the handler
 * decodes the downloaded file at resp.path, downsampled toward the view's target size, and then
 * displays it. Decoded bitmaps and source sizes go through the process-wide THUMBNAIL BitmapCache,
 * so a path seen before skips decoding or the bounds pass. The target width and height are pixels
 * converted from dp, and -1 in one of them means it is derived from the image's aspect ratio.
 */
package com.obbevia.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.obbevia.celapp.R;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.utils.img.BitmapCache;
import com.obbevia.lib.utils.img.ImageResizer;

public class ImageWidgetView extends ImageView {

	private BitmapCache bmpCache = null;
	private int width = -1;
	private int height = -1;
	private DownloadService.Priority priority = DownloadService.Priority.HIGH;
	
	public ImageWidgetView(final Context context, AttributeSet attrs, int w, int h) {
		super(context, attrs);
		
		this.width = Utils.getPixelFromDp(w);
		this.height = Utils.getPixelFromDp(h);
		
		this.bmpCache = BitmapCache.getInst(context, BitmapCache.THUMBNAIL);
		initOpt(context, attrs);
	}
	
	public ImageWidgetView(final Context context, AttributeSet attrs, int defStyle, int w, int h) {
		super(context, attrs, defStyle);

		this.width = Utils.getPixelFromDp(w);
		this.height = Utils.getPixelFromDp(h);
		
		this.bmpCache = BitmapCache.getInst(context, BitmapCache.THUMBNAIL);
		initOpt(context, attrs);
	}
	
	
	private void initOpt(final Context c, AttributeSet attrs) {
		TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ImageWidgetView);
		final int N = a.getIndexCount();
        for (int i = 0; i < N; i++)
        {
            int attr = a.getIndex(i);
            switch (attr)
            {
                case R.styleable.ImageWidgetView_high_priority:
                	// The value is matched case-insensitively against "high" and "low"; anything
                	// else is logged and the HIGH default stays.
                	String p = a.getString(attr);
        			if (p != null) {
        				p = p.toLowerCase();
        				if (p.equals("high")) {
        					this.priority = DownloadService.Priority.HIGH;
        				} else if (p.equals("low")) {
        					this.priority = DownloadService.Priority.LOW;
        				} else {
        					Log.e("ImageWidgetView", "Unknown priority value " + p);
        				}
        			}
                    break;

            }
        }
        a.recycle();	
	}

	public void setWidth(int w) {
		this.width = Utils.getPixelFromDp(w);
	}
	
	public void setHeight(int h) {
		this.height = Utils.getPixelFromDp(h);
	}
	
	private DownloadServiceClient.ResponseHandler handler = new DownloadServiceClient.ResponseHandler() {
		
		@Override
		public void handleResponse(DownloadService.Response resp) throws Exception {
			Log.e("DECODING_IMG begin", resp.path);
			Bitmap bmp = null;
			bmp = bmpCache.getFromBitmapMemCache(resp.path);
			if (bmp == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				BitmapCache.Dimension d = bmpCache.getDimension(resp.path);
				// Without a cached size, a bounds-only decode reads the source size and stores it
				// for the next request of this path.
				if (d == null) {
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(resp.path, options);
					bmpCache.addToDimensionCache(resp.path, options.outWidth, options.outHeight);
				} else {
					// Filling the out-sizes by hand gives calculateInSampleSize the same inputs a
					// bounds decode would.
					options.outHeight = d.height;
					options.outWidth = d.width;
				}
				
				double aspect = (double)options.outWidth / (double)options.outHeight;
				
				// For example, an 800x600 image with height 90 px and width -1 gives aspect 1.33
				// and width 120; the result is stored in the field, so later responses on this
				// view reuse it.
				if (width == -1) {
					double w = height * aspect;
					width = (int)w;
				} else if (height == -1) {
					double h = width / aspect;
					height = (int)h;
				}
				
				options.inSampleSize = ImageResizer.calculateInSampleSize(options, width, height);
				// Reset so the second decode produces pixels rather than just bounds.
				options.inJustDecodeBounds = false;

				bmp = BitmapFactory.decodeFile(resp.path, options);
				bmpCache.addToBitmapCache(resp.path, bmp);
			}
			setImageBitmap(bmp);
			Log.e("DECODING_IMG end", resp.path);
		}
	
		@Override
		public void handleErrorResponse(DownloadService.Response resp) throws Exception {
			
		}
	};
	
	public void setImgUrl(final String url) throws Exception {
		DownloadServiceClient.putRequest(priority, url, null, handler, null);
	}

}
