/*
 * Relays a message query result to a listener. A blank result is reported as "100003". "200" reads
 * a parcelable list of Message objects from the "list" extra. Any other code is forwarded with a
 * null list.
 */
package com.bridevex.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridevex.framework.entity.Message;
import com.bridevex.framework.utils.StringUtils;

import java.util.ArrayList;

/**
 * 消息查询广播接收器
 * 
 */
public class QueryMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_NAME = "com.bridevex.framework.receiver.query.message";
	private OnQueryMessageListener listener;

	public QueryMessageReceiver(OnQueryMessageListener listener) {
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
				// 解析消息集合
				ArrayList<Message> list = bundle.getParcelableArrayList("list");
				// The list reference is whatever the Bundle returns for "list", including null
				// when the key is absent.
				listener.onResult(result, list);
			} else {
				listener.onResult(result, null);
			}
		}
	}

	public interface OnQueryMessageListener {
		public void onResult(String result, ArrayList<Message> msgList);
	}
}
