/*
 * Detail screen driven by intent extras: it shows a short text, an optional downloaded icon, and
 * either a main text or a downloaded main image, plus a buy view that opens a web link or another
 * activity. The layout is chosen from the extras. Each image is then requested from the download
 * service and set by a response handler that decodes it at a fixed size and keeps it in a memory
 * cache keyed by file path. The buy view is hidden when neither a link nor a loadable activity
 * class is given; otherwise onClick prefers the link.
 */
package com.obbevia.celapp.tvf.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevia.celapp.activity.ActivityWithFooter;
import com.obbevia.celapp.activity.WebActivity;
import com.obbevia.lib.service.download.DownloadService;
import com.obbevia.lib.service.download.DownloadServiceClient;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.utils.img.BitmapCache;
import com.obbevia.lib.utils.img.ImageResizer;

public class TextAndLinkActivity extends ActivityWithFooter implements
		View.OnClickListener {
	/**
	 * Extra keys read in onCreate; LINK_ACTIVITY_ARG holds a fully qualified class name and
	 * ACT_BUNDLE_ARG a bundle passed on to that activity.
	 */
	public static final String MAIN_TEXT_ARG = "main_text";
	public static final String LINK_ARG = "link";
	public static final String LINK_ACTIVITY_ARG = "link_act";
	public static final String ACT_BUNDLE_ARG = "act_bundle";
	public static final String SHORT_TEXT_ARG = "short_text";
	public static final String ICON_ARG = "icon";
	public static final String MAIN_IMG_ARG = "main_img";

	private BitmapCache thumbCache = null;

	private BitmapCache fullImgCache = null;

	private Button linkButton = null;

	private String link = null;
	private Class<?> actClass = null;
	private Bundle actBundleArg = null;

	/**
	 * Uses the cached bitmap for the downloaded file when one exists; otherwise decodes it sampled
	 * to about 30 dp square and caches it before showing it in the icon view.
	 */
	private DownloadServiceClient.ResponseHandler thumbHandler = new DownloadServiceClient.ResponseHandler() {
		@Override
		public void handleResponse(DownloadService.Response resp) throws Exception {
			Bitmap bmp = thumbCache.getFromBitmapMemCache(resp.path);
			if (bmp == null) {
				int size = Utils.getPixelFromDp(30);
				bmp = ImageResizer.decodeSampledBitmapFromFile(
						resp.path, size, size);
				thumbCache.addToBitmapCache(resp.path, bmp);
			}
			iconView.setImageBitmap(bmp);
		}

		@Override
		public void handleErrorResponse(DownloadService.Response resp) throws Exception {
		}
	};

	/**
	 * Same flow as the thumbnail handler, but with the full-screen cache and the main image view.
	 */
	DownloadServiceClient.ResponseHandler fullImgHandler = new DownloadServiceClient.ResponseHandler() {
		@Override
		public void handleResponse(DownloadService.Response resp) throws Exception {
			Bitmap bmp = fullImgCache.getFromBitmapMemCache(resp.path);
			if (bmp == null) {
				// Decoded to fit the screen's width, which the image view fills.
				int size = getResources().getDisplayMetrics().widthPixels;
				bmp = ImageResizer.decodeSampledBitmapFromFile(
						resp.path, size, size);
				fullImgCache.addToBitmapCache(resp.path, bmp);
			}
			mainImgView.setImageBitmap(bmp);
		}

		@Override
		public void handleErrorResponse(DownloadService.Response resp) throws Exception {
		}
	};

	private ImageView iconView = null;
	private ImageView mainImgView = null;

	/**
	 * Sets this activity as the click listener on v and recursively on every descendant view, so a
	 * tap anywhere inside the buy view reaches onClick.
	 */
	void setOnClickListener(View v, View.OnClickListener l) {
		if (v != null) {
			if (v != null) {
				v.setOnClickListener(this);
				if (v instanceof ViewGroup) {
					ViewGroup vg = (ViewGroup) v;
					for (int i = 0; i < vg.getChildCount(); i++) {
						View c = vg.getChildAt(i);
						setOnClickListener(c, l);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		String mainText = b.getString(MAIN_TEXT_ARG);
		link = b.getString(LINK_ARG);
		String actClassName = b.getString(LINK_ACTIVITY_ARG);
		actBundleArg = b.getBundle(ACT_BUNDLE_ARG);
		String shortText = b.getString(SHORT_TEXT_ARG);
		String icon = b.getString(ICON_ARG);
		String mainImg = b.getString(MAIN_IMG_ARG);

		// The image layout is used only when there is no main text but a main image; with neither,
		// the text layout is used.
		if (mainText != null) {
			setContentView(R.layout.text);
		} else if (mainImg != null) {
			setContentView(R.layout.image);
		} else {
			setContentView(R.layout.text);
		}

		thumbCache = BitmapCache.getInst(getApplicationContext(), BitmapCache.THUMBNAIL);
		fullImgCache = BitmapCache.getInst(getApplicationContext(), BitmapCache.FULLSCREEN);

		TextView shortTextView = (TextView) findViewById(R.id.item_desc);
		if (shortTextView != null && shortText != null) {
			shortTextView.setText(shortText);
		}

		iconView = (ImageView) findViewById(R.id.item_pic);
		if (icon != null && iconView != null) {
			// Placeholder until the download handler replaces it; iconView must be assigned before
			// the request, since the handler writes to it.
			iconView.setImageResource(R.drawable.no_image);
			try {
				DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, icon, "icon",
						thumbHandler, null);
			} catch (Exception e) {
				Log.e("TextAndLinkActivity", e.getMessage(), e);
			}
		}

		View buy = findViewById(R.id.buy_main);

		if (actClassName != null) {
			try {
				// An unknown class name is logged and leaves actClass null, which counts as no
				// target below.
				actClass = Class.forName(actClassName);
			} catch (Exception e) {
				Log.e("TextAndLinkActivity", e.getMessage(), e);
			}
		}

		if (link == null && actClass == null) {
			buy.setVisibility(View.GONE);
		} else {
			setOnClickListener(buy, this);
		}

		TextView mainTextView = (TextView) findViewById(R.id.text_desc);
		if (mainTextView != null && mainText != null) {
			mainTextView.setText(mainText);
		}

		mainImgView = (ImageView) findViewById(R.id.img);
		if (mainImg != null && mainImgView != null) {
			try {
				DownloadServiceClient.putRequest(DownloadService.Priority.HIGH, mainImg,
						"full", fullImgHandler, null);
			} catch (Exception e) {
				Log.e("TextAndLinkActivity", e.getMessage(), e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A link wins over an activity class when both are given; the web screen gets the URL and
		// a null header.
		if (link != null) {
			Intent i = new Intent(this, WebActivity.class);
			i.putExtra("header", (String) null);
			i.putExtra("url", link);
			startActivity(i);
		} else if (actClass != null) {
			Intent i = new Intent(this, actClass);
			if (actBundleArg != null) {
				i.putExtras(actBundleArg);
			}
			startActivity(i);
		}
	}

	/**
	 * Loads each requested URL in the same WebView and returns true, so links open there instead
	 * of in another app.
	 */
	class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
