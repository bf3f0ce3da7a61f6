/*
 * Rotates ad banners for one ad tag in an ImageView, shows the first ad's logo in another, and
 * opens the ad's link when either is tapped. The constructor reads the ads from the database,
 * queues downloads of the first logo and every banner image, and starts a self-rescheduling
 * Runnable on a Handler. That Runnable waits until the next banner image is in the URL cache, then
 * messages the Handler, whose handler calls updateBanner to show it and advance currentPos.
 * onDestroy stops the loop.
 */
package com.obbevia.celapp.utils.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.AdData;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.service.download.UrlCache;
import com.obbevia.lib.utils.img.BitmapCache;
import com.obbevia.lib.utils.img.ImageResizer;

import java.util.List;

public class AdManager implements View.OnClickListener {
	private static final String BANNER_TAG = "banner";
	private static final String LOGO_TAG = "logo";
	public static final String FUNDA_AD_TAG = "funda";
	
	
	private List<AdData> ads = null;
	/**
	 * Starts at -1 so that the first getNextBannerPos call yields position 0.
	 */
	private int currentPos = -1;

	private AdData curAd = null;
	
	private ImageView logo=null, banner=null;
	
	private DownloadServiceClient.ResponseHandler handler = null;
	private BitmapCache bmpCache = null;
	private UrlCache urlCache = null;
	
	private Context context = null;
	
	
	/**
	 * Created without an explicit Looper, so it runs on the looper of the thread that constructs
	 * AdManager; timerTask sends it a message only once the next banner image is cached.
	 */
	private Handler timerHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	Log.e("AdManager", "handleMessage");
	    	int pos = getNextBannerPos(currentPos);
			AdData ad = ads.get(pos);			
			updateBanner(pos, ad);
	    }
	};
	
	// Polls quickly while the next banner image is not cached yet, otherwise waits the ad's duration
	private Runnable timerTask = new Runnable() {
		private int failedTryCnt = 0
		            , threshold = 2*1000;
		
	    @Override
	    public void run() {
	    	Log.e("AdManager", "run");
	    	int pos = getNextBannerPos(currentPos);
			AdData ad = ads.get(pos);
			int duration;
			
			String path = urlCache.findInCache(ad.getImg());
			if(path == null) {
				failedTryCnt++;
				// The retry delay grows by 200 ms per miss up to 2000 ms and then restarts. Misses
				// 1 to 10 wait 200 to 2000 ms; the 11th would give 2200, so the count resets to 1
				// and waits 200 ms.
				int nextDelay = failedTryCnt * 200;
				if(nextDelay > threshold) {
					failedTryCnt = 1;
				} 
				duration = failedTryCnt * 200;
			} else {
				failedTryCnt = 0;
				duration = ad.getDuration() * 1000;
				// The message is queued before the reschedule below, so the banner switches now
				// and the next check waits the ad's full duration, given in seconds.
				timerHandler.sendEmptyMessage(0);
			}
	    	Log.e("AdManager", "run next " + duration);
	    	// Reschedules itself, so the rotation keeps going. The constructor and onDestroy
	    	// remove pending runs.
	    	timerHandler.postDelayed(timerTask, duration);
	    }
	};
	
	
	public AdManager(Context context, String adTag, ImageView logo, ImageView banner) {
		this.context = context;
		ads = DBAccess.getInst(context).getAdData(adTag);
		this.logo = logo;
		this.banner = banner;
		
		urlCache = UrlCache.getInst(context);
		
		handler = new DownloadServiceClient.ResponseHandler() {
			
			@Override
			public void handleResponse(DownloadService.Response resp) throws Exception {
				// Only the logo response is acted on; its callback data is the first ad's link,
				// stored as the view tag for onClick. Banner downloads carry no callback data, and
				// the timer picks them up from the URL cache instead.
				if((AdManager.this.logo != null)
						&& (resp.request.tag.equals(LOGO_TAG))) {
					AdManager.this.logo.setBackgroundDrawable(new BitmapDrawable(resp.path));
					AdManager.this.logo.setOnClickListener(AdManager.this);
					AdManager.this.logo.setTag(resp.request.cbData);
					AdManager.this.logo.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void handleErrorResponse(DownloadService.Response resp) throws Exception {
				Log.e("AdManager", resp.e.getMessage(), resp.e);
			}
		};
		
		try {
			boolean first = true;
			String[] imgs = new String[ads.size()];
			int index=0;
			for(AdData ad:ads) {
				// Only the first ad's logo is requested, while every ad adds its banner image to
				// the single batch request below, in list order.
				if(first) {
					DownloadServiceClient
									.putRequest(DownloadService.Priority.HIGH, ad.getLogo()
												, LOGO_TAG, handler, ad.getLink());
				}				
				first = false;
					
				imgs[index]=ad.getImg();
				index++;				
			}
			DownloadServiceClient
							.putRequest(DownloadService.Priority.HIGH, imgs
									, BANNER_TAG, handler, null);
			
		} catch (Exception ex) {
			Log.e("AdManager", ex.getMessage(), ex);
		}
		
		if((ads != null) && (ads.size() > 0)) {
			// Clearing any queued run first keeps a single rotation loop alive.
			timerHandler.removeCallbacks(timerTask);
	        timerHandler.postDelayed(timerTask, 200);
		}
	}
	
	/**
	 * Returns false and changes nothing if the image is not cached yet, so currentPos stays put
	 * and the same position is tried again. It is synchronized with onClick, so the tag read there
	 * matches the banner shown.
	 */
	private synchronized boolean updateBanner(int pos, AdData ad) {
		boolean result=false;
		
		String path = urlCache.findInCache(ad.getImg());
		if(path != null) {
			currentPos = pos;		
			curAd = ad;
			
			banner.setBackgroundDrawable(new BitmapDrawable(path));
			banner.setVisibility(View.VISIBLE);
			banner.setOnClickListener(this);
			banner.setTag(ad.getLink());	
			
			result=true;			
		}
		
		return result;
	}
	
	private Bitmap loadBitmap(String tag, String path) {
		Bitmap bmp = bmpCache.getFromBitmapMemCache(path);
		if(bmp == null) {
			bmp = bmpCache.getFromBitmapDiskCache(path);			
		}  
		if(bmp == null) {
			int width, height;
			if(!tag.equals(LOGO_TAG)) {
				width = banner.getWidth();
				height = banner.getHeight();				
			} else {
				width = logo.getWidth();
				height =logo.getHeight();				
			}
			bmp = ImageResizer
						.decodeSampledBitmapFromFile(path, width, height);
			bmpCache.addToBitmapCache(path, bmp);
		}
		
		return bmp;
	}
	
	/**
	 * Stops the banner rotation. The owning screen calls this when it is destroyed.
	 */
	public void onDestroy() {
		timerHandler.removeCallbacksAndMessages(null);
	}
	
	private int getNextBannerPos(int curPos) {
		// Wraps around the list: with three ads, position 2 goes to 0.
		return (curPos+1) % ads.size();
	}
	
	@Override
	public void onClick(View v) {
		if((v == logo)
				|| (v == banner)) {
			synchronized(this) {
				String link = (String) v.getTag();
				
				// A view with no link in its tag opens nothing.
				if(link != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse(link));
					context.startActivity(intent);
				}
			}
		}
	}
}
