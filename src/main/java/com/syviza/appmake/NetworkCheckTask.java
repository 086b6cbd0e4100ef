/*
 * Startup step for WebActivity. Without a network it sends message 1 to the activity's handler,
 * otherwise it configures the WebView and loads the home URL.
 */
package com.syviza.appmake;

class NetworkCheckTask implements Runnable {    
	final WebActivity activity;
	
	NetworkCheckTask(WebActivity activity) {
		this.activity = activity;
	}

	@Override    
	public void run() {
		if(!activity.isNetworkAvailable()) {
			activity.handler.sendEmptyMessage(1);
		} else {
			activity.initWebView();
			activity.loadUrlInBackground(activity.webView, activity.homeUrl);
		}
	}
}
