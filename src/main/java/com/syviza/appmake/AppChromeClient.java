/*
 * Routes page-script alerts and load progress from the WebView back into WebActivity. Alerts
 * become long toasts, and when progress reaches full the welcome layout is swapped for the web
 * view.
 */
package com.syviza.appmake;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

class AppChromeClient extends WebChromeClient {
	final WebActivity activity;
	
	AppChromeClient(WebActivity activity) {
		super();
		this.activity = activity;
	}
	/**
	 * 覆盖JS的alert事件的处理
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// The alert is confirmed at once and true is returned, so the WebView shows no dialog of
		// its own.
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        result.confirm();
		return true;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Only the exact value 100 triggers the swap, and lower values leave the welcome layout
		// showing.
		if(newProgress == 100) {
			activity.welcomeLayout.setVisibility(View.GONE);
			activity.webView.setVisibility(View.VISIBLE);
		}
		super.onProgressChanged(view, newProgress);
	}
	
}
