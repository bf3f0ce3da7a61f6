/*
 * Shows a web page from the "url" extra, or the HTML in the "text" extra when no URL is given,
 * under an optional header. Each link the page follows goes through shouldOverrideUrlLoading to
 * the callbacks built in setUpCallbacks, which decide whether to load it in the same view. With
 * the "callback" extra set to "twitter", a link starting with the Twitter callback URL is not
 * loaded; instead the activity finishes with RESULT_OK and the link's oauth_verifier parameter. A
 * spinner is shown at start and dismissed when a page finishes loading.
 */
package com.obbevia.celapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;
import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WebActivity extends ActivityWithFooter {
	
	private ProgressDialog waitDialog = null;
	/**
	 * Filled by setUpCallbacks from the intent; callCallbacks skips the loop while it is still
	 * null.
	 */
	private List<UrlCallBack> callbacks = null;
	public static final String CALLBACK = "callback";
	public static final String CALLBACK_TWITTER = "twitter";
	public static final String ARG_URL = "url";
	public static final String ARG_HEADER = "header";
	public static final String ARG_TEXT = "text";
	
	/**
	 * Gets each URL the web view is about to open; implementations must load it themselves, since
	 * the client always returns true.
	 */
	public static interface UrlCallBack {
		public void callback(WebView view, String url);
	}
	
	/**
	 * Exactly one callback is registered: the Twitter one when the "callback" extra is "twitter",
	 * otherwise a plain loader.
	 */
	private void setUpCallbacks() {
		
		Intent intent = this.getIntent();
		String cb = intent.getStringExtra(CALLBACK);
		callbacks = new ArrayList<UrlCallBack>();
		if ( cb != null && cb.equals(CALLBACK_TWITTER) ) {
			callbacks.add(new UrlCallBack() {
				@Override
				public void callback(WebView view, String url) {
					String callBackURL = com.obbevia.celapp.utils.twitter.TwitterConnector.CALLBACK_URL;
					if ( url.startsWith(callBackURL) ) {
					   Intent resultIntent = new Intent();
					   // Reads oauth_verifier from the redirect URL and hands it back to the
					   // calling activity; it is null when the parameter is absent.
					   String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					   resultIntent.putExtra("oauth_verifier", verifier);                                             
					   setResult(Activity.RESULT_OK, resultIntent);
					   finish();
					 // callback on the main window is here done.                                                                                            
					} else {						
						view.loadUrl(url);
					}
				}
			});
		} else {
			callbacks.add(new UrlCallBack() {
				@Override
				public void callback(WebView view, String url) {
					view.loadUrl(url);
				}
			});
		}
	}
	
	private void callCallbacks(WebView v, String url) {
		if ( callbacks != null ) {
			for ( UrlCallBack cb : callbacks ) {
				cb.callback(v, url);
			}
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpCallbacks();
        // set the waiting dialog up
        waitDialog = Utils.createDialog(this, "Loading Website...", ProgressDialog.STYLE_SPINNER);
        waitDialog.show();
        // display the url
        Intent intent = this.getIntent();
        String header = intent.getStringExtra(ARG_HEADER);
        String url = intent.getStringExtra(ARG_URL);
        String text = intent.getStringExtra(ARG_TEXT);
        
        setContentView(R.layout.webpage);
        TextView tv = (TextView)findViewById(R.id.moreCategory);
        // Without a header extra the whole header view is hidden.
        if ( header == null ) {
        	View view = findViewById(R.id.header_main);
        	view.setVisibility(View.GONE);
        } else {
        	tv.setText(header);
        }
        WebView engine = (WebView)findViewById(R.id.web_engine);
		WebSettings settings = engine.getSettings();
		settings.setLoadsImagesAutomatically(true);
		engine.setBackgroundColor(Color.TRANSPARENT);
		settings.setAllowFileAccess(true);
		// File URLs may be loaded, but scripts in file pages may not reach other file or
		// cross-origin content.
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSavePassword(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Initial scale 1, together with overview mode and a wide viewport, starts the page zoomed
		// out to fit its width.
		engine.setInitialScale(1);
		engine.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		engine.setScrollbarFadingEnabled(false);
		if ( url != null ) {
			engine.loadUrl(url);
		} else {
			// With no URL, the text extra is loaded as HTML with no base URL.
			engine.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
		}
		engine.setWebViewClient(new HelloWebViewClient());
    }

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			callCallbacks(view, url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if ( waitDialog != null && waitDialog.isShowing() ) {
				waitDialog.dismiss();
			}
		}
	}

}
