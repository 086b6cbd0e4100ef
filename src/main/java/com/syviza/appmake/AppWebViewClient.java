/*
 * A WebViewClient for WebActivity that keeps link navigation in the same WebView by loading each
 * requested URL there and returning true.
 */
package com.syviza.appmake;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class AppWebViewClient extends WebViewClient {
	final WebActivity activity;
	
	AppWebViewClient(WebActivity activity) {
		super();
		this.activity = activity;
	}
	/**
	 * 页面内的链接在本WebView中打开
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
	
}
