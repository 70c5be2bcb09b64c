/*
 * Shows a short toast through the activity's UI thread, so showMessage may be called from any
 * thread, such as a network worker.
 */
package com.bridevex.framework;

import android.app.Activity;
import android.widget.Toast;

/**
 * 在界面上提示信息
 */
public class MessageHandler {

	private Activity activity;

	public MessageHandler(Activity activity) {
		this.activity = activity;
	}

	public void showMessage(final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
