/*
 * Robolectric tests that launch WebActivity with the launcher intent, move the paused main
 * looper's clock forward with later(), and inspect the WebView's shadow. UrlLoaderThread posts its
 * load back to the main thread, so loadedUrl() first waits for those threads to end and then
 * drains the looper. noMobile() rewrites the fake connectivity state before launch. exitStatus()
 * catches System.exit through a SecurityManager, so exit paths can be asserted without ending the
 * test JVM.
 */
package com.syviza.appmake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import java.security.Permission;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	/** 如桌面启动器一样启动 */
	static WebActivity launch() {
		// setup() takes the activity through create, start and resume, as a home-screen launch
		// would.
		Context context = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(WebActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
	}

	static void later(long millis) {
		// Runs every main-looper task due within millis of fake time; later(0) runs only the tasks
		// that are already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** 没有移动网络，Wi-Fi是否连上由wifi决定 */
	static void noMobile(boolean wifi) {
		ShadowConnectivityManager cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
		// With no mobile entry, Wi-Fi is the only network the activity can see, and its state
		// follows the flag.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
				wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	static void loaderDone() throws InterruptedException {
		// Polls every 20 ms until no live thread is a UrlLoaderThread; if none was started it
		// returns at once.
		while(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof UrlLoaderThread)) {
			Thread.sleep(20);
		}
	}

	/** 等UrlLoaderThread交给主线程加载 */
	static String loadedUrl(WebView view) throws InterruptedException {
		loaderDone();
		// The load is posted to the main looper, so it appears only after this drain.
		later(0);
		return shadowOf(view).getLastLoadedUrl();
	}

	static WebActivity loaded() throws InterruptedException {
		WebActivity activity = launch();
		// 2000 ms is the welcome delay the first test pins down: no WebView at 1000 ms, loaded at
		// 2000 ms.
		later(2000);
		assertEquals("http://app.example", loadedUrl(activity.webView));
		return activity;
	}

	/** System.exit的状态码，没有退出则为-1 */
	static int exitStatus(Runnable action) {
		// An array lets the anonymous SecurityManager hand the code back; -1 stays when exit is
		// never called.
		int[] status = {-1};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}
			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing stops the real exit, and the catch below swallows the exception.
				throw new SecurityException();
			}
		});
		try {
			action.run();
		} catch(SecurityException e) {
		} finally {
			// Cleared in finally so the next test runs without the manager.
			System.setSecurityManager(null);
		}
		return status[0];
	}

	@Test
	public void launchShowsWelcomeThenLoadsHomeAfterTwoSeconds() throws InterruptedException {
		WebActivity activity = launch();
		assertTrue(activity.findViewById(R.id.load_text).isShown());
		assertFalse(activity.findViewById(R.id.wv).isShown());
		later(1000);
		assertNull(activity.webView);
		later(1000);
		assertEquals("http://app.example", loadedUrl(activity.webView));
	}

	@Test
	public void noNetworkShowsFailureThenExits() {
		noMobile(false);
		WebActivity activity = launch();
		// At 3000 ms the failure text is up but there is no exit yet; exit status 0 follows within
		// the next 1000 ms.
		assertEquals(-1, exitStatus(() -> later(3000)));
		assertEquals("网络连接失败！程序即将退出...", activity.loadText.getText().toString());
		assertEquals(0, exitStatus(() -> later(1000)));
	}

	@Test
	public void wifiAloneSetsUpWebViewAndLoadsHome() throws InterruptedException {
		noMobile(true);
		WebActivity activity = launch();
		// Runs only the next queued main-looper task, which the test expects to build the WebView
		// when only Wi-Fi is connected.
		shadowOf(Looper.getMainLooper()).runOneTask();
		WebView view = activity.findViewById(R.id.wv);
		WebSettings settings = view.getSettings();
		assertTrue(settings.getJavaScriptEnabled() && settings.supportZoom() && settings.getCacheMode() == WebSettings.LOAD_DEFAULT);
		assertTrue(shadowOf(view).getWebViewClient() instanceof AppWebViewClient);
		assertTrue(shadowOf(view).getWebChromeClient() instanceof AppChromeClient);
		loaderDone();
		// The loader has finished, but its load waits on the main looper until loadedUrl drains
		// it.
		assertNull("WebView只能在主线程调用", shadowOf(view).getLastLoadedUrl());
		assertEquals("http://app.example", loadedUrl(view));
	}

	@Test
	public void pageShowsOnlyAtProgress100() throws InterruptedException {
		WebActivity activity = loaded();
		WebView view = activity.webView;
		// Progress 99 must leave the welcome layout up; only 100 swaps the two views.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 99);
		assertTrue(activity.welcomeLayout.isShown() && !view.isShown());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertTrue(!activity.welcomeLayout.isShown() && view.isShown());
	}

	@Test
	public void alertShowsLongToastAndConfirms() throws InterruptedException {
		WebView view = loaded().webView;
		// A no-op receiver is enough, since getResult() reads true once the client calls
		// confirm().
		JsResult result = new JsResult(r -> { });
		assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, "http://app.example", "你好", result));
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertTrue(result.getResult());
	}

	@Test
	public void linkLoadsInSameWebView() throws InterruptedException {
		WebView view = loaded().webView;
		// Returning true tells WebView that the client handled the link itself.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://app.example/page2.html"));
		assertEquals("http://app.example/page2.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void menuRefreshesAndClearsCacheOnceWebViewExists() throws InterruptedException {
		WebActivity activity = launch();
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("刷新清空缓存退出", "" + menu.getItem(0).getTitle() + menu.getItem(1).getTitle() + menu.getItem(2).getTitle());
		// Before the two seconds pass there is no WebView, so refresh and clear-cache clicks must
		// do nothing and not fail.
		shadowOf(activity).clickMenuItem(1);
		shadowOf(activity).clickMenuItem(2);
		later(2000);
		WebView view = activity.webView;
		shadowOf(activity).clickMenuItem(1);
		assertEquals(1, shadowOf(view).getReloadInvocations());
		assertFalse(shadowOf(view).wasClearCacheCalled());
		shadowOf(activity).clickMenuItem(2);
		// Clear cache includes disk files and reloads, so the reload count goes from 1 to 2.
		assertTrue(shadowOf(view).didClearCacheIncludeDiskFiles());
		assertEquals(2, shadowOf(view).getReloadInvocations());
	}

	@Test
	public void backGoesBackInHistoryElseAsksToExit() throws InterruptedException {
		WebActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		// Before a WebView exists, back goes straight to the exit dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// reset() forgets the latest dialog, so the next assertions only see dialogs opened after
		// it.
		ShadowAlertDialog.reset();
		// Item id 3, exit, opens the same dialog as back.
		shadowOf(activity).clickMenuItem(3);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.reset();
		later(2000);
		// Once history can go back, back calls goBack() and opens no dialog.
		shadowOf(activity.webView).setCanGoBack(true);
		activity.dispatchKeyEvent(back);
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exitDialogCancelStaysConfirmExits() {
		WebActivity activity = launch();
		activity.showExitDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示确定退出程序吗？", "" + shadowOf(dialog).getTitle() + shadowOf(dialog).getMessage());
		assertEquals("确定取消", "" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		later(0);
		// Cancel closes the dialog and leaves the activity running.
		assertFalse(dialog.isShowing() || activity.isFinishing());
		activity.showExitDialog();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Confirm both finishes the activity and calls System.exit(0).
		assertEquals(0, exitStatus(() -> {
			again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			later(0);
		}));
		assertTrue(activity.isFinishing());
	}
}
