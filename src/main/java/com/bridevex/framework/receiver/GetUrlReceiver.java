/*
 * Receives the outcome of a server-address lookup. "200" passes the "ip" and "port" extras to the
 * listener. A blank result becomes "100003". Any other code arrives with null address parts.
 */
package com.bridevex.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridevex.framework.utils.StringUtils;

/**
 * 地址获取广播接收器
 * 
 * 
 */
public class GetUrlReceiver extends BroadcastReceiver {
	public static final String ACTION_NAME = "com.bridevex.framework.receiver.geturl";
	private OnGetUrlListener listener;

	public GetUrlReceiver(OnGetUrlListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("result");
			if (StringUtils.isNullOrBlank(result)) {
				// 系统错误
				listener.onResult("100003", null, null);
			} else if (result.equals("200")) {
				// 成功
				String ip = bundle.getString("ip");
				// The port is read as a String, so a sender that stored it as an int yields null
				// here.
				String port = bundle.getString("port");
				listener.onResult(result, ip, port);
			} else {
				listener.onResult(result, null, null);
			}
		}
	}

	public interface OnGetUrlListener {
		public void onResult(String result, String ip, String port);
	}
}
