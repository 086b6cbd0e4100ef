/*
 * Positive-button handler for the exit dialog that finishes WebActivity and then terminates the
 * whole process.
 */
package com.syviza.appmake;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final WebActivity activity;
	ExitClickListener(WebActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
		System.exit(0);
	}
}
