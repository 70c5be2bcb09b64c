/*
 * Passes a friend-recommendation result to a listener. "200" supplies the "wapurl" and
 * "description" extras. A blank result becomes "100003". Other codes are forwarded with both
 * strings null.
 */
package com.bridevex.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridevex.framework.utils.StringUtils;

/**
 * 推荐好友广播接收器
 * 
 * 
 */
public class RecommendFriendReceiver extends BroadcastReceiver {
	public static final String ACTION_NAME = "com.bridevex.framework.receiver.query.recommendfriend";
	private OnRecommendFriendListener listener;

	public RecommendFriendReceiver(OnRecommendFriendListener listener) {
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
				String wapurl = bundle.getString("wapurl");
				String description = bundle.getString("description");
				// Either string may be null on success if the broadcast omitted it.
				listener.onResult(result, wapurl, description);
			} else {
				listener.onResult(result, null, null);
			}
		}
	}

	public interface OnRecommendFriendListener {
		public void onResult(String result, String wapurl, String description);
	}
}
