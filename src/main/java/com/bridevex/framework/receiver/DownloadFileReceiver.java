/*
 * Forwards download progress from a broadcast to a listener. Status, total length, bytes read and
 * file path are read from the extras and passed on without any checks.
 */
package com.bridevex.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DownloadFileReceiver extends BroadcastReceiver {
	public static final String ACTION_NAME = "com.bridevex.framework.receiver.downloadfile";
	private OnDownloadFileListener listener;

	public DownloadFileReceiver(OnDownloadFileListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unlike the other receivers, the extras are read before the listener check. Missing longs
		// and ints read as 0, and a missing path reads as null.
		Bundle bundle = intent.getExtras();
		int status = bundle.getInt("status");
		long length = bundle.getLong("length");
		long readLength = bundle.getLong("readLength");
		String filePath = bundle.getString("path");
		if (listener != null) {
			listener.onResult(status, length, readLength, filePath);
		}
	}

	public interface OnDownloadFileListener {
		public void onResult(int status, long length, long readLength, String filePath);
	}
}
