/*
 * Splits a login broadcast into two callbacks. "200" calls onLogin with the session id and end
 * time. A blank result calls onError with "100003". Any other code calls onError with that code.
 */
package com.bridevex.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridevex.framework.utils.StringUtils;

/**
 * 平台登录广播接收器
 * 
 */
public class UserLoginReceiver extends BroadcastReceiver {
	public static final String ACTION_NAME = "com.bridevex.framework.receiver.userlogin";
	private OnUserLoginListener listener;

	public UserLoginReceiver(OnUserLoginListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// This line prints to standard output on every broadcast, even when no listener is set.
		System.out.println("接收到登录完成的广播");
		if (listener != null) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("result");
			if (StringUtils.isNullOrBlank(result)) {
				// 系统错误
				listener.onError("100003");
			} else if (result.equals("200")) {
				// 成功
				String sessionid = bundle.getString("x-session-id");
				String endtime = bundle.getString("endtime");
				// The session id comes from the "x-session-id" key. Either value can be null if
				// the sender left it out.
				listener.onLogin(sessionid, endtime);
			} else {
				listener.onError(result);
			}
		}
	}

	public interface OnUserLoginListener {
		public void onError(String result);

		public void onLogin(String sessionid, String endtime);
	}
}
