/*
 * Turns a version-check result delivered by broadcast into a single listener callback. The result
 * string decides the case. A blank result is reported as "100003". "200" unpacks the download and
 * update details from the extras. Any other code is passed through with nulls and a softwareLevel
 * of -1.
 */
package com.bridevex.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridevex.framework.utils.StringUtils;

/**
 * Registering under ACTION_NAME is left to the caller. The listener is fixed at construction, and
 * a null listener makes every broadcast a no-op.
 */
public class CheckVersionReceiver extends BroadcastReceiver {
	public static final String ACTION_NAME = "com.bridevex.framework.receiver.checkversion";
	private OnCheckVersionListener listener;

	public CheckVersionReceiver(OnCheckVersionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("result");
			// A missing "result" key reads as null, so it takes this branch as well as an empty or
			// blank value.
			if (StringUtils.isNullOrBlank(result)) {
				// 系统错误
				listener.onResult("100003", null, null, null, -1, null, null);
			} else if (result.equals("200")) {
				String downURL = bundle.getString("downURL");
				String softwareTitle = bundle.getString("softwareTitle");
				String softwareContent = bundle.getString("softwareContent");
				// Bundle.getInt returns 0 when the key is absent, so a successful result without
				// "softwareLevel" reports 0 rather than -1.
				int softwareLevel = bundle.getInt("softwareLevel");
				String svn = bundle.getString("svn");
				String description = bundle.getString("description");
				listener.onResult(result, downURL, softwareTitle, softwareContent, softwareLevel, svn, description);
			} else {
				// Use -1 to distinguish a failure from a real level.
				listener.onResult(result, null, null, null, -1, null, null);
			}
		}
	}

	public interface OnCheckVersionListener {
		public void onResult(String result, String downURL, String softwareTitle, String softwareContent, int softwareLevel,
				String svn, String description);
	}

}
