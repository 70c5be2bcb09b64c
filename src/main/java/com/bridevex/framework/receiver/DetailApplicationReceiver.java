/*
 * Delivers the outcome of an application-detail lookup to a listener. The broadcast's "result"
 * extra is checked first. Only the code "200" reads the "list" extra of parcelable App objects.
 * Blank and other codes reach the listener with a null list.
 */
package com.bridevex.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridevex.framework.entity.App;
import com.bridevex.framework.utils.StringUtils;

import java.util.ArrayList;

/**
 * 应用详情获取广播接收器
 * 
 * 
 */
public class DetailApplicationReceiver extends BroadcastReceiver {
	public static final String ACTION_NAME = "com.bridevex.framework.receiver.app.detail";
	private OnDetailApplicationListener listener;

	public DetailApplicationReceiver(OnDetailApplicationListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("result");
			if (StringUtils.isNullOrBlank(result)) {
				// 系统错误
				listener.onResult("100003", null);
			} else if (result.equals("200")) {
				// 解析应用集合
				ArrayList<App> list = bundle.getParcelableArrayList("list");
				// The list may still be null on success if the sender put no "list" extra.
				listener.onResult(result, list);
			} else {
				listener.onResult(result, null);
			}
		}
	}

	public interface OnDetailApplicationListener {
		public void onResult(String result, ArrayList<App> list);
	}
}
