/*
 * Reports a score query to a listener. On "200", four score fields are read as Strings from
 * capitalised extra keys. On a blank or other result, every field is sent as "0".
 */
package com.bridevex.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridevex.framework.utils.StringUtils;

/**
 * 积分查询广播接收器
 * 
 */
public class QueryScoreReceiver extends BroadcastReceiver {
	public static final String ACTION_NAME = "com.bridevex.framework.receiver.query.score";
	private OnQueryScoreListener listener;

	public QueryScoreReceiver(OnQueryScoreListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("result");
			if (StringUtils.isNullOrBlank(result)) {
				// 系统错误
				listener.onResult("100003", "0", "0", "0", "0");
			} else if (result.equals("200")) {
				// 成功
				String doScore = bundle.getString("DoScore");
				String gloryScore = bundle.getString("GloryScore");
				String gloryLevel = bundle.getString("GloryLevel");
				// The keys are case-sensitive: "LevelNo" must match the sender's spelling exactly.
				String LevelNo = bundle.getString("LevelNo");
				listener.onResult(result, doScore, gloryScore, gloryLevel, LevelNo);
			} else {
				// Failures pass "0" rather than null, so listeners get non-null strings there. On
				// success, a missing key still yields null.
				listener.onResult(result, "0", "0", "0", "0");
			}
		}
	}

	public interface OnQueryScoreListener {
		public void onResult(String result, String doScore, String gloryScore, String gloryLevel, String levelNo);
	}
}
