/*
 * Shows the timeline entries from the database as a horizontal row of thumbnails, each with a tag
 * button below it and a description area. populateData runs first: it picks each entry's logo from
 * images already in the URL cache and queues downloads of the rest. onCreate then builds one
 * thumbnail and one tag button per entry, in list order. thumbnailMap and mBioBtn are both keyed
 * by entry id. The download handler uses the first map to redraw a thumbnail when its logo
 * arrives, and onClick uses both to show an entry's description and highlight its button. urlCache
 * and bmpCache must be set before populateData or any thumbnail is built.
 */
package com.obbevia.celapp.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.TimelineImg;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.service.download.UrlCache;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.utils.img.BitmapCache;
import com.obbevia.lib.utils.img.ImageResizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimelineActivity extends ActivityWithFooter implements View.OnClickListener {

	private UrlCache urlCache=null;
	
	private BitmapCache bmpCache = null;
	
	private Gallery gallery=null;

	/**
	 * Tag buttons by entry id, filled in createOneThumbnail; onClick swaps their backgrounds
	 * between selected and normal.
	 */
	private Map<Integer, Button> mBioBtn = new HashMap<Integer, Button>();

	private List<TimelineImg> timelineEntries = null;
	
	/**
	 * Thumbnail layouts by entry id; onClick matches the clicked view against these, and the
	 * download handler redraws their thumb button.
	 */
	private Map<Integer, View> thumbnailMap = new HashMap<Integer, View>();

	/**
	 * Both the layout and each direct child get the listener, so onClick may receive either one
	 * and must also check the view's parent.
	 */
	private void setClickListenerOnChildren(RelativeLayout l) {		
		l.setOnClickListener(this);
		int cnt = l.getChildCount();
		for (int i = 0; i < cnt; i++) {
			View v = l.getChildAt(i);
			v.setOnClickListener(this);
		}
	}

	private DownloadServiceClient.ResponseHandler handler = new DownloadServiceClient.ResponseHandler() {

		@Override
		public void handleResponse(DownloadService.Response resp) throws Exception {
			@SuppressWarnings("unchecked")
			List<TimelineImg.TimelineImgData> missingImgs = 
			(List<TimelineImg.TimelineImgData>)resp.request.cbData;
			// resp.position indexes missingImgs, the callback data, whose order matches the URL
			// array built in populateData.
			TimelineImg.TimelineImgData t=missingImgs.get(resp.position);
			// Only logo images replace a thumbnail; the entry is found through its timeline id as
			// a key of thumbnailMap.
			if(t.getIsLogo()) {
				View v=thumbnailMap.get(t.getTimelineId());
				Button thumb=(Button)v.findViewById(R.id.thumb);
				String imgPath=urlCache.findInCache(t.getImg());
				Bitmap bmp=getBitmap(imgPath);
				thumb.setBackgroundDrawable(new BitmapDrawable(bmp));
			}
		}

		@Override
		public void handleErrorResponse(DownloadService.Response resp) throws Exception {
			Log.e("TimelineActivity", resp.e.getMessage(), resp.e);
		}

	};
	
	private TextView bio_text = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeline);
		
		urlCache = UrlCache.getInst(getApplicationContext());
		bmpCache = BitmapCache.getInst(getApplicationContext(), BitmapCache.THUMBNAIL);
		
		// Must run before the loop, since it loads timelineEntries and sets each entry's logo used
		// for the thumbnails.
		populateData();
		
		RelativeLayout hscroll_thumbs = (RelativeLayout) findViewById(R.id.hscroll_thumbs_rl);

		LinearLayout hscroll_btns = (LinearLayout) findViewById(R.id.hscroll_timeline_btn_ll);
		LinearLayout hscroll_tags = null;

		int prev_len = 0;
		int i = 0;
		
		for (TimelineImg t : timelineEntries) {			
			RelativeLayout thumb_rl = createOneThumbnail(i, hscroll_thumbs,
					hscroll_btns, hscroll_tags, prev_len, t);
			thumbnailMap.put(t.getId(), thumb_rl);
			i++;

			// createOneThumbnail returns the tag width in the view tag; it is read here and then
			// replaced by the entry itself.
			Integer l = (Integer) thumb_rl.getTag();
			thumb_rl.setTag(t);
			prev_len = l.intValue();
		}
		
		gallery=(Gallery)findViewById(R.id.timeline_grid);
		gallery.setVisibility(View.GONE);
				
		bio_text = (TextView) findViewById(R.id.bio_text);
		// The first entry's description shows at start; with no entries the text view keeps its
		// layout content.
		if(timelineEntries.size()>0) {
			bio_text.setText(Html.fromHtml(timelineEntries.get(0).getDescription()));
		}
	}

	/**
	 * Looks in the memory cache, then the disk cache, and only then decodes the file, sampled for
	 * a 66 by 46 dp thumbnail. The decoded bitmap is added to the cache, so later calls for the
	 * same path find it there.
	 */
	private Bitmap getBitmap(String path) {
		Bitmap bmp=bmpCache.getFromBitmapMemCache(path);
		if(bmp==null) {
			bmp=bmpCache.getFromBitmapDiskCache(path);
		}
		if(bmp==null) {
			bmp=ImageResizer.decodeSampledBitmapFromFile(path, 
					Utils.getPixelFromDp(66),Utils.getPixelFromDp(46));
			bmpCache.addToBitmapCache(path,bmp);
		}
		return bmp;
	}

	private RelativeLayout createOneThumbnail(int i, ViewGroup hscroll_thumbs,
			ViewGroup hscroll_btns, ViewGroup hscroll_tags, int prev_len, 
			TimelineImg t) {

		RelativeLayout thumb_rl = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.timeline_thumbs, hscroll_thumbs, false);
		// Ids start at 1, so a thumbnail at index i sits right of id i, which is the previous
		// thumbnail: index 2 gets id 3 and lies right of id 2, set on index 1.
		thumb_rl.setId(i + 1);

		RelativeLayout.LayoutParams thumb_rl_params = (RelativeLayout.LayoutParams) thumb_rl
				.getLayoutParams();
		if (i == 0) {
			thumb_rl_params.setMargins(Utils.getPixelFromDp(20), 0, 0, Utils
					.getPixelFromDp(6));
			thumb_rl_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			thumb_rl_params.addRule(RelativeLayout.RIGHT_OF, i);
		}
		thumb_rl.setLayoutParams(thumb_rl_params);

		Button thumb=(Button)thumb_rl.findViewById(R.id.thumb);
		String imgPath=null;
		if(t.getLogo()!=null) {
			imgPath = urlCache.findInCache(t.getLogo().getImg());
		}
		
		// With no cached logo the launcher icon stands in until the download handler draws the
		// real logo.
		if(imgPath==null) {
			thumb.setBackgroundResource(R.drawable.ic_launcher);
			Log.e("TimelineActivity", "img not found in cache "+imgPath);
		} else {
			Bitmap bmp=getBitmap(imgPath);
			thumb.setBackgroundDrawable(new BitmapDrawable(bmp));
		}
		hscroll_thumbs.addView(thumb_rl);
		setClickListenerOnChildren(thumb_rl);

		RelativeLayout btn_tag_rl = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.timeline_buttons, hscroll_btns, false);

		Button btn = (Button) btn_tag_rl.getChildAt(0);
		hscroll_btns.addView(btn_tag_rl);

		// The first button shifts left by 20 dp: 30 px at density 1.5.
		float phoneDensity = getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams btn_tag_params = (LinearLayout.LayoutParams) btn_tag_rl.getLayoutParams();
		if (i == 0) {
			btn_tag_params.setMargins(-(int) (phoneDensity * 20), 0, 0, 0);
		}
		btn_tag_rl.setLayoutParams(btn_tag_params);
		mBioBtn.put(t.getId(), btn);

		TextView tag = (TextView) btn_tag_rl.getChildAt(1);

		String txt = t.getTag().trim();
		Paint textPaint = tag.getPaint();

		int len = (int) textPaint.measureText(txt);
		tag.setText(txt);
		RelativeLayout.LayoutParams tag_params = (RelativeLayout.LayoutParams) (tag.getLayoutParams());
		// A negative left margin of half the measured width shifts the tag left by half its
		// length: text 80 px wide gets a margin of -40.
		tag_params.setMargins(-(len / 2), 0, 0, 0);
		tag.setLayoutParams(tag_params);
		tag.setWidth(len);
		// the measured tag width is handed back to the caller through the view tag
		thumb_rl.setTag(len);

		return thumb_rl;
	}
	
	private void populateData() {
		timelineEntries=DBAccess.getInst(getApplicationContext()).getTimeLineImgs();
		List<TimelineImg.TimelineImgData> missingImgs = 
			new ArrayList<TimelineImg.TimelineImgData>();
		for(TimelineImg t:timelineEntries) {
			// Entries without images keep whatever logo they had and queue no downloads.
			if(t.getImgs()==null)
				continue;
			for(TimelineImg.TimelineImgData d:t.getImgs()) {
				String locPath=urlCache.findInCache(d.getImg());
				if(locPath==null) {
					missingImgs.add(d);
				} else {
					// A cached image becomes the logo if it is flagged as one, or if the entry has
					// no logo yet. The first cached image is therefore the fallback, and a later
					// flagged logo overrides it.
					if(d.getIsLogo() || t.getLogo()==null) {
						t.setLogo(d);
					}
				}
			}
		}
		if(missingImgs.size()>0) {
			String[] imgs = new String[missingImgs.size()];
			int i = 0;
			for (TimelineImg.TimelineImgData d : missingImgs) {
				imgs[i] = d.getImg();
				++i;
			}
			try {
				// missingImgs goes along as callback data so the handler can map each response
				// position back to its image entry.
				DownloadServiceClient.putRequest(
						DownloadService.Priority.HIGH, 
						imgs, null, handler, missingImgs);
			} catch (Exception ex) {
				Log.e("TimelineActivity", ex.getMessage(), ex);
			}
		}
	}
	
	public void onClick(View v) {

		TextView bio_text = (TextView) findViewById(R.id.bio_text);
		v.getTag();
		View parent = (View) v.getParent();
		parent.getTag();

		for (Integer i : thumbnailMap.keySet()) {
			View th = thumbnailMap.get(i);

			Button btn = mBioBtn.get(i);

			// v is either a thumbnail layout or one of its direct children. Every other button is
			// reset to the normal background, so only one stays selected.
			if (v == th || v.getParent() == th) {
				for(TimelineImg t:timelineEntries) {
					if(i.intValue()==t.getId()) {
						bio_text.setText(Html.fromHtml(t.getDescription()));
					}
				}
				btn.setBackgroundResource(R.drawable.select_timeline_btn);
			} else {
				btn.setBackgroundResource(R.drawable.timeline_btn);
			}
		}
	}
	
}
