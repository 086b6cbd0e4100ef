/*
 * Handles connection-failure messages for WebActivity. Message 1 shows the failure text and
 * schedules message 2 two seconds later, and message 2 ends the process.
 */
package com.syviza.appmake;

import android.os.Handler;
import android.os.Message;

class ConnectionHandler extends Handler {
	final WebActivity activity;
	
	ConnectionHandler(WebActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg.what == 1) {
			if(activity.loadText != null) {
				activity.loadText.setText("网络连接失败！程序即将退出...");
			}
			this.sendEmptyMessageDelayed(2, 2000);
		} else if(msg.what == 2) {
			System.exit(0);
			activity.finish();
		}
	}
}
