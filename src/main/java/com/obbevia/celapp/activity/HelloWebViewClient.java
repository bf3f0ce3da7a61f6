/*
 * A WebViewClient that keeps every link inside the same WebView by loading it there and returning
 * true, so the host app handles the URL.
 */
package com.obbevia.celapp.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelloWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
