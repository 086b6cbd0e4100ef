/*
 * Hosts one WebView that shows a fixed home page. onCreate inflates the layout and schedules
 * NetworkCheckTask on the handler two seconds later. That task either starts ConnectionHandler's
 * exit path or calls initWebView and loadUrlInBackground, and AppChromeClient swaps the welcome
 * layout for the WebView at full progress. The back-key and menu handlers test webView for null
 * because only initWebView assigns it.
 */
package com.syviza.appmake;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebActivity extends Activity {
	WebView webView;
	RelativeLayout welcomeLayout;
	TextView loadText;
	String homeUrl = null;
	/**
	 * Created during field initialization on the thread that constructs the activity, so its
	 * messages and posted tasks run there; NetworkCheckTask and onDestroy both use it.
	 */
	Handler handler = new ConnectionHandler(this);
	/**
	 * 初始化webSetting
	 */
	private void initWebSettings() {
		//启用DOM存储
		webView.getSettings().setDomStorageEnabled(true);
		//允许使用缓存
		//设置Application缓存 8M数据
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		// The cache path is built from the package name, so a package a.b gives
		// /data/data/a.b/cache.
		webView.getSettings().setAppCachePath("/data/data/" + this.getPackageName()
						+ "/cache");
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存策略 
	}
	/**
	 * 初始化WebView
	 */
	@SuppressLint("JavascriptInterface")
	public void initWebView() {
        webView = findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheEnabled(true);
        // 设置Web视图
        webSettings.setLayoutAlgorithm(
        		WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setSupportZoom(true); 
        webSettings.setBuiltInZoomControls(true); 
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setInitialScale(65);//初始缩放比例，填100则为100%
        webView.setScrollbarFadingEnabled(true);//滚动条自动隐藏

        // The cache and file settings are applied after the layout settings, and then both clients
        // are attached so page events reach this activity.
        this.initWebSettings();
        webView.setWebViewClient(new AppWebViewClient(this));
        webView.setWebChromeClient(new AppChromeClient(this));
	}
	/**
	 * 后台加载URL
	 */
	public void loadUrlInBackground(WebView webView, String url) {
		new UrlLoaderThread(this, webView, url).start();
	}
	
	/**
	 * 判断网络是否可用
	 */
    public boolean isNetworkAvailable() {
		// Returns true when the mobile network is connected and otherwise falls back to Wi-Fi; a
		// missing info object or any exception leaves the result false.
		boolean netstate = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobNetInfo != null && mobNetInfo.getState() == NetworkInfo.State.CONNECTED) {// 检查网络状态
				netstate = true;
			} else {// 未连接移动网络
				NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiNetInfo != null) {
					netstate = wifiNetInfo.getState() == NetworkInfo.State.CONNECTED;
				} else {
					netstate = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netstate;
	}
	
	public void showExitDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("确定退出程序吗？");
		builder.setPositiveButton("确定",new ExitClickListener(this));
		//如果点击取消，则不会退出程序
		builder.setNegativeButton("取消", null);
		builder.show();		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		welcomeLayout = findViewById(R.id.welcome_layout);
        loadText = findViewById(R.id.load_text);
        homeUrl = "http://app.example";
		// The two-second delay keeps the welcome layout visible before the network check runs.
		handler.postDelayed(new NetworkCheckTask(this), 2000);
	}
	
	@Override
	protected void onDestroy() {
		// Drops the pending NetworkCheckTask and any queued failure messages so they cannot run
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1, 2 and 3 are the cases matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, "刷新");
		menu.add(Menu.NONE, 2, Menu.NONE, "清空缓存");
		menu.add(Menu.NONE, 3, Menu.NONE, "退出");
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			// Back walks the WebView history first and opens the exit dialog only when there is
			// none; returning true consumes the key either way.
			if(webView!=null&&webView.canGoBack()){
				webView.goBack();
			} else {
				showExitDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){   
		switch (item.getItemId()) {
		case 1:
			if(webView != null) {
				webView.reload();
			}
			break;
		case 2:
			if(webView != null) {
				// Passing true also removes the cache files on disk, and the reload then fetches
				// the page again.
				webView.clearCache(true);
				webView.reload();
			}
			break;
		case 3:
			showExitDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
