/*
 * A worker thread that only posts view.loadUrl back to the activity's UI thread, because WebView
 * methods must be called on that thread.
 */
package com.syviza.appmake;

import android.webkit.WebView;

class UrlLoaderThread extends Thread {
	final WebActivity activity;
	private final WebView view;
	private final String url;
	
	UrlLoaderThread(WebActivity activity, WebView view, String url) {
		super();
		this.activity = activity;
		this.view = view;
		this.url = url;
	}
	
	@Override
	public void run() {
		activity.runOnUiThread(() -> view.loadUrl(url));
	}
}
