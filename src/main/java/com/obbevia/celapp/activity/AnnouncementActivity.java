/*
 * Shows a single announcement. onCreate loads it from the local database by the "id" intent extra,
 * or takes the first stored announcement when that extra is absent, then queues its image with the
 * download service at high priority. When the download completes, the response handler decodes the
 * file at a size suited to the image view, using a shared full-screen bitmap cache for both
 * decoded bitmaps and image bounds, and displays it. A non-empty link shows a button with a
 * blinking label that opens the link in WebActivity. The handler reads the image field, so
 * onCreate assigns that field before queuing the request.
 */
package com.obbevia.celapp.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Announcement;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.utils.img.BitmapCache;
import com.obbevia.lib.utils.img.ImageResizer;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementActivity extends ActivityWithFooter {

	private Announcement an = null;
	private ImageView image = null;
	private Animation animation = null;
	
	private DownloadServiceClient.ResponseHandler handler = new DownloadServiceClient.ResponseHandler() {

		@Override
		public void handleResponse(DownloadService.Response resp) throws Exception {
			BitmapCache bmpCache = null;
			Bitmap bmp = null;
			BitmapFactory.Options options = null;
			BitmapCache.Dimension d = null; 
			
			// The cache is keyed by the downloaded file path, so repeated visits reuse either the
			// bitmap or its stored bounds.
			bmpCache = BitmapCache.getInst(getApplicationContext(), BitmapCache.FULLSCREEN);
			
			bmp = bmpCache.getFromBitmapMemCache(resp.path);
			if (bmp == null) {
				options = new BitmapFactory.Options();
				d = bmpCache.getDimension(resp.path);

				// With no cached bounds, a bounds-only decode fills outWidth and outHeight without
				// allocating pixels, and those values are remembered for the next time.
				if (d == null) {
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(resp.path, options);
					bmpCache.addToDimensionCache(resp.path, options.outWidth, options.outHeight);
				}else{
					options.outHeight = d.height;
					options.outWidth = d.width;
				}
				
				// The target size comes from the view's layout params, which are read only after
				// onCreate has assigned image.
				int w = image.getLayoutParams().width;
				int h = image.getLayoutParams().height;

				options.inSampleSize = ImageResizer.calculateInSampleSize(options, w, h);
				// This must be reset before the second decode, or decodeFile would again return
				// only bounds and no bitmap.
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(resp.path, options);
				bmpCache.addToBitmapCache(resp.path, bmp);
			}
			image.setImageBitmap(bmp);
		}

		@Override
		public void handleErrorResponse(DownloadService.Response resp) throws Exception {}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcements);
		DBAccess dba = DBAccess.getInst(getApplicationContext());
		// -1 marks a missing extra and is handled by falling back to the first stored
		// announcement.
		int id = getIntent().getIntExtra("id", -1);
		
		if (id == -1) {
			Log.e("AnnouncementActivity", "invalid id " + id);
			
			/* invalid id
			 * display the first announcement
			 */

			List<Announcement> ans = new ArrayList<Announcement>();			
			dba.getAnnouncements(ans);
			if (ans.size() == 0) {
				Log.e("AnnouncementActivity", "no announcement");
				// Returning here leaves the layout without an image or a link button.
				return;
			}
			
			an = ans.get(0);
		} else {
			an = dba.getAnnouncement(id);
		}
		
		if (an != null) {
			image = (ImageView)findViewById(R.id.announce_img);
			try {
				DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, an.getImg(), "announcement_img", handler, an);
			} catch (Exception e) {
				Log.e("AnnouncementActivity", e.getMessage(), e);
			}
			
			RelativeLayout btn = (RelativeLayout)findViewById(R.id.l_btn);
			
			if (an.getLink().length() != 0) {
				btn.setVisibility(View.VISIBLE);
				TextView btn_help_txt = (TextView) findViewById(R.id.btn_txt);
				if (btn_help_txt != null) {
					// Alpha goes from 1 to 0 over 500 ms, and REVERSE with INFINITE fades it back
					// in and repeats, giving one full blink every 1000 ms.
					animation = new AlphaAnimation(1, 0);
					animation.setDuration(500);
					animation.setInterpolator(new LinearInterpolator());
				    animation.setRepeatCount(Animation.INFINITE);
				    animation.setRepeatMode(Animation.REVERSE);	
				    
				    btn_help_txt.startAnimation(animation);
				}

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bundle b = new Bundle();
						// The link is read when the button is clicked, from the announcement held
						// in the field.
						b.putString("url" , an.getLink());
						launchActivity(WebActivity.class, false, b);
					}
				});
			}
		}
	}
}
