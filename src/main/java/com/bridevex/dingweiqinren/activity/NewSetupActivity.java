/*
 * A settings menu whose single onClick switch sends each tapped row to its action. Two rows open
 * ILocateOthersActivity in its two modes. One row checks the order state through OrderUtil, and
 * mHandler handles the reply. Another row starts RecommendFriendService; its reply comes back as a
 * broadcast to the receiver registered in init and then to onResult. One progress dialog is shared
 * by the order check and the recommend request, and the matching reply closes it. Logout and an
 * expired session, code 408, both reset login_type to 0 and send the user to FirstActivity.
 */
package com.bridevex.dingweiqinren.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevex.dingweiqinren.AppActivity;
import com.bridevex.dingweiqinren.FirstActivity;
import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.setup.ILocateOthersActivity;
import com.bridevex.dingweiqinren.activity.zone.OrderActivity;
import com.bridevex.dingweiqinren.util.MyLog;
import com.bridevex.dingweiqinren.util.OrderUtil;
import com.bridevex.framework.Framework;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.receiver.RecommendFriendReceiver;
import com.bridevex.framework.service.RecommendFriendService;
import com.bridevex.framework.utils.MobileTools;

public class NewSetupActivity extends AppActivity implements
		RecommendFriendReceiver.OnRecommendFriendListener, View.OnClickListener,
		DialogInterface.OnCancelListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_main);
		// Adds this screen to the shared NewBaseActivity.lists before wiring the views.
		NewBaseActivity.lists.add(this);
		init();
	}

	private void init() {
		findViewById(R.id.lay_ilocateother2).setOnClickListener(this);
		findViewById(R.id.lay_ilocateother3).setOnClickListener(this);
		findViewById(R.id.lay_ilocateother).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.lay_recommend_rel).setOnClickListener(this);
		findViewById(R.id.lay_clockLocate).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.txt.new_title);
		title.setText("设置");
		// One dialog serves both the recommend request and the order check; only its message
		// changes.
		waitForRecoomendDialog = new ProgressDialog(this);
		waitForRecoomendDialog.setOnCancelListener(this);
		// Registered here and unregistered in onDestroy. The filter's action string must match the
		// action set on the service intent in onClick, or the reply never reaches onResult.
		recommendFriendReceiver = new RecommendFriendReceiver(this);
		registerReceiver(recommendFriendReceiver, new IntentFilter(
				"com.bridevex.framework.receiver.query.recommendfriend300126"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_clockLocate:
			// The service gets the same action string the receiver listens for, plus the session
			// id and the IMSI and version read through MobileTools. The dialog shown below stays
			// up until onResult closes it.
			Intent service = new Intent(this, RecommendFriendService.class);
			service.setAction("com.bridevex.framework.receiver.query.recommendfriend300126");
			Log.e("发送广播时的ACTION_NAME：",
					"com.bridevex.framework.receiver.query.recommendfriend300126");
			MyLog.writeLogtoFile("发送广播时的ACTION_NAME", "ACTION_NAME:",
					"com.bridevex.framework.receiver.query.recommendfriend300126");
			Bundle extras = new Bundle();
			// x-session-id is copied from the package-named preferences, or an empty string if
			// none is stored.
			extras.putString(
					"x-session-id",
					getSharedPreferences(getPackageName(),
							Context.MODE_PRIVATE).getString("x-session-id", ""));
			MobileTools mt = new MobileTools(this);
			PhoneInfo info = mt.readPhoneInfo();
			extras.putString("x-dp-imsi", info.getImsi());
			extras.putString("svn", info.getVersion());
			service.putExtras(extras);
			startService(service);
			waitForRecoomendDialog.setMessage(getResources().getString(
					R.string.dialog_wait_request_recoomed_url));
			waitForRecoomendDialog.show();
			break;
		case R.id.lay_ilocateother2:
			Intent intent_location_other = new Intent(this,
					ILocateOthersActivity.class);
			// true selects the mode started for a result under request code 6, handled in
			// onActivityResult. The false mode below is started without expecting a result.
			intent_location_other.putExtra("i_other_locate", true);
			startActivityForResult(intent_location_other, 6);
			break;
		case R.id.lay_ilocateother3:
			Intent intent_location_me = new Intent(this,
					ILocateOthersActivity.class);
			intent_location_me.putExtra("i_other_locate", false);
			startActivity(intent_location_me);
			break;
		case R.id.lay_ilocateother:
			waitForRecoomendDialog.setMessage(getString(R.string.str_searching));
			waitForRecoomendDialog.show();
			OrderUtil ou = new OrderUtil();
			// The reply arrives on mHandler, which closes the dialog shown above.
			ou.checkOrdered(mHandler, NewSetupActivity.this);
			break;
		case R.id.lay_recommend_rel:
			Intent intent_about = new Intent(this, AboutActivity.class);
			startActivity(intent_about);
			break;
		case R.id.logout:
			new AlertDialog.Builder(
					NewSetupActivity.this)
					.setTitle(
							getString(R.string.str_logout_account))
					.setNegativeButton(
							getString(R.string.str_tip_sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Logging out clears the access token and sets login_type to
									// 0, opens FirstActivity and closes the screens of this
									// session (this one and the zone screen with its MainActivity).
									SharedPreferences sharedPreferences = NewSetupActivity.this
											.getSharedPreferences(
													NewSetupActivity.this
															.getPackageName(),
													Context.MODE_PRIVATE);

									SharedPreferences.Editor editor = sharedPreferences
											.edit();
									editor.putString("accessToken", "");
									editor.commit();
									SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
									sp.edit().putInt("login_type", 0).commit();
									Intent loginIntent = new Intent(
											NewSetupActivity.this,
											FirstActivity.class);
									NewSetupActivity.this
											.startActivity(loginIntent);
									NewBaseActivity.goEndlogin();
								}
							}).setPositiveButton(R.string.str_tip_cancel, null)
					.setMessage("确定要" + getString(R.string.str_logout_account))
					.show();
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	// 是否推荐好友
	private RecommendFriendReceiver recommendFriendReceiver;

	private ProgressDialog waitForRecoomendDialog;

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned data, whatever the request code, passes its number extra to this screen's
		// caller with result code 102 and closes this screen. With null data nothing is passed on.
		if(data != null){
			Intent intent = new Intent();
			intent.putExtra("number", data.getStringExtra("number"));
			setResult(102, intent );
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Framework.init runs on every resume, not only on first creation.
		Framework.init(this);
	}

	@Override
	public void onResult(String result, String url, String desc) {
		com.bridevex.dingweiqinren.utils.Log.e("result = " + result);
		com.bridevex.dingweiqinren.utils.Log.e("url = " + url);
		com.bridevex.dingweiqinren.utils.Log.e("desc = " + desc);
		if (waitForRecoomendDialog != null && waitForRecoomendDialog.isShowing()) {
			waitForRecoomendDialog.dismiss();
		}
		if (!result.equals("200")) {
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body",
				getResources().getString(R.string.str_message_send_info)
						+ "http://share.example/r.jsp");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(recommendFriendReceiver);
		super.onDestroy();
	}
	
	
	/**
	 * Receives the OrderUtil.checkOrdered reply keyed by msg.what. Every branch runs after the
	 * wait dialog is closed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (waitForRecoomendDialog != null
					&& waitForRecoomendDialog.isShowing())
				waitForRecoomendDialog.dismiss();
			switch (msg.what) {
			// 200, 410 and 411 all open OrderActivity, passing the code as order_type and msg.obj
			// as the content, which must then be a String.
			case 200:
			case 410:
			case 411:
				Intent intent = new Intent();
				intent.setClass(NewSetupActivity.this, OrderActivity.class);
				intent.putExtra("order_type", msg.what);
				intent.putExtra("order_content", (String) msg.obj);
				startActivity(intent);
				break;
			case -1:
				Toast.makeText(NewSetupActivity.this, (int)R.string.err_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(NewSetupActivity.this, (int)R.string.err_server_other_exception,
						Toast.LENGTH_SHORT).show();
				break;
			case 408:
				// 408 drops the login state and restarts at FirstActivity. FLAG_ACTIVITY_CLEAR_TOP
				// clears the screens above FirstActivity if it is already in the task.
				SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
				sp.edit().putInt("login_type", 0).commit();
				Toast.makeText(NewSetupActivity.this,  (int)R.string.str_error_session_lost,
						Toast.LENGTH_LONG).show();
				Intent loginIntent = new Intent(NewSetupActivity.this,
						FirstActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				finish();
				break;
			default:
				// Other codes show msg.obj as the message text.
				Toast.makeText(NewSetupActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}

			super.handleMessage(msg);
		}
	};
}
