/*
 * Waiting screen shown while a location request for a phone number is pending. A chronometer shows
 * how long the user has waited, and the call button dials that number. A broadcast receiver
 * registered in onStart and removed in onStop closes the screen. It only reacts while the activity
 * is started, and any of the three location broadcasts finishes it.
 */
package com.bridevex.dingweiqinren.activity.zone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;

import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.utils.Log;

public class SendActivity extends Activity implements View.OnClickListener {
	private Chronometer chronometer;
	private Button mBack;
	private Button mCall;
	private String number;
	private long chronnometer_time;
	private LocationReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_request_activity);
		number = getIntent().getStringExtra("number");
		// Without the extra the base is the current time, so the count starts at zero. A base
		// passed in keeps counting from when the request was first sent.
		chronnometer_time = getIntent().getLongExtra("chronometer_time", SystemClock.elapsedRealtime());
		chronometer = (Chronometer)this.findViewById(R.id.chronometer);
		// %s is replaced by the elapsed time, so the text reads 已等待 followed by the count.
		chronometer.setFormat("已等待%s");
		chronometer.setBase(chronnometer_time);
		chronometer.start();
		mBack = (Button)findViewById(R.id.send_back);
		mBack.setOnClickListener(this);
		mCall = (Button)findViewById(R.id.send_call);
		mCall.setOnClickListener(this);
	}
	
	/**
	 * 注册获取到位置信息网络请求返回的消息
	 */
	@Override
	protected void onStart() {
		// A new receiver is created on each start, and onStop unregisters that same instance,
		// which keeps the two calls paired.
		mReceiver = new LocationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bridevex.dingweiqinren.locationresult");
		filter.addAction("com.bridevex.dingweiqinren.locationfailed");
		filter.addAction("com.bridevex.dingweiqinren.locationerror");
		registerReceiver(mReceiver, filter);
		Log.e("start receiver : sendactivity");
		super.onStart();
	}
	
	/**
	 * 注销获取到位置信息网络请求返回的消息
	 */
	@Override
	protected void onStop() {
		// Removes the receiver registered in onStart.
		unregisterReceiver(mReceiver);
		Log.e("end receiver : sendactivity");
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_back:
			Log.d("-----点击关闭按钮finish-----");
			finish();
			break;
		case R.id.send_call:
			Intent intent = new Intent();
			// ACTION_CALL places the call directly instead of opening the dialer. The number comes
			// from the "number" extra.
			intent.setAction("android.intent.action.CALL");
			intent.setData(Uri.parse("tel:"+number));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Ignores the action and any payload: success, failure and error broadcasts all just finish
	 * the activity.
	 */
	class LocationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("-----接收广播后finish-----");
			finish();
		}
	}
}
