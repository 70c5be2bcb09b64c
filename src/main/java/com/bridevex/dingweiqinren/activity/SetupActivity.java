/*
 * Settings screen whose rows, once Constants.LOGIN_FLAG is nonzero, open sub-screens or start
 * background requests. Two requests finish asynchronously. The recommend-friend service answers
 * through the broadcast receiver registered in onCreate, which calls onResult. The order check in
 * OrderUtil answers through mHandler. Both requests share waitForRecoomendDialog: each request
 * shows it and each reply dismisses it, and cancelling it stops the recommend service. Numbers
 * returned by the launched picker screens arrive in onActivityResult and are passed on, either by
 * broadcast or as this activity's own result.
 */
package com.bridevex.dingweiqinren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevex.dingweiqinren.AppActivity;
import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.FirstActivity;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.setup.ILocateOthersActivity;
import com.bridevex.dingweiqinren.activity.setup.SetNewUserHelpActivity;
import com.bridevex.dingweiqinren.activity.setup.SetShowTextActivity;
import com.bridevex.dingweiqinren.activity.setup.SettingAboutActivity;
import com.bridevex.dingweiqinren.activity.setup.VersionActivity;
import com.bridevex.dingweiqinren.activity.zone.OrderActivity;
import com.bridevex.dingweiqinren.util.MyLog;
import com.bridevex.dingweiqinren.util.OrderUtil;
import com.bridevex.framework.utils.StringUtils;
import com.bridevex.framework.Framework;
import com.bridevex.framework.activity.MessageActivity;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.receiver.RecommendFriendReceiver;
import com.bridevex.framework.service.RecommendFriendService;
import com.bridevex.framework.utils.MobileTools;

@SuppressLint("HandlerLeak")
public class SetupActivity extends AppActivity implements View.OnClickListener,
		RecommendFriendReceiver.OnRecommendFriendListener, DialogInterface.OnCancelListener {

	/**
	 * Created and registered in onCreate with this activity as its listener, then unregistered and
	 * nulled in onDestroy.
	 */
	private RecommendFriendReceiver recommendFriendReceiver;
	/**
	 * One wait dialog serves both the recommend request and the order check. This activity is its
	 * cancel listener, so backing out of the dialog runs onCancel.
	 */
	private ProgressDialog waitForRecoomendDialog;
	/**
	 * Images swapped by the lay_recommend_rel toggle: the up arrow with the gray background when
	 * the list is open, and the down arrow with the white background when it is closed.
	 */
	private Drawable up, down, gray, white;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_activity_new);

		// Every row goes through onClick, which ignores the tap while not logged in. The back
		// button below has its own listener, so it works either way.
		findViewById(R.id.lay_actionMessage).setOnClickListener(this);
		findViewById(R.id.lay_recommend).setOnClickListener(this);
		findViewById(R.id.lay_ilocateother2).setOnClickListener(this);
		findViewById(R.id.lay_ilocateother3).setOnClickListener(this);
		findViewById(R.id.lay_otherlocateme).setOnClickListener(this);
		findViewById(R.id.lay_ilocateother).setOnClickListener(this);
		findViewById(R.id.lay_clockLocate).setOnClickListener(this);
		findViewById(R.id.lay_huodong).setOnClickListener(this);
		findViewById(R.id.lay_customeScore).setOnClickListener(this);
		findViewById(R.id.lay_custome).setOnClickListener(this);
		findViewById(R.id.lay_recommend_rel).setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.txt.new_title);
		titleView.setText(R.string.str_setup);

		up = getResources().getDrawable(R.drawable.up);
		down = getResources().getDrawable(R.drawable.down);
		white = getResources().getDrawable(R.drawable.setting_list);
		gray = getResources().getDrawable(R.drawable.setting_list_bg);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Built once and reused; only its message text changes between the two requests that show
		// it.
		waitForRecoomendDialog = new ProgressDialog(this);
		waitForRecoomendDialog.setOnCancelListener(this);
		// register recommend function receiver
		recommendFriendReceiver = new RecommendFriendReceiver(this);
		// Uses the same action string that onClick sets on the RecommendFriendService intent.
		registerReceiver(recommendFriendReceiver, new IntentFilter(
				"com.bridevex.framework.receiver.query.recommendfriend300126"));

		SharedPreferences sharedPreferences = getSharedPreferences(
				getPackageName(), MODE_PRIVATE);
		String userName = sharedPreferences.getString("userMsisdn", "");
		String userPhone = sharedPreferences.getString("userPassword", "");

		if (!StringUtils.isNullOrBlank(userName)
				&& !StringUtils.isNullOrBlank(userPhone))
			;
	}

	/**
	 * Receives the order-check outcome from OrderUtil.checkOrdered: msg.what holds a status code
	 * and msg.obj a String. The handler is created as a field, so it binds to the looper of the
	 * thread that constructs the activity, the main thread. That is why handleMessage can touch
	 * views and start activities.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome ends the wait, so the dialog is closed before the switch.
			if (waitForRecoomendDialog != null && waitForRecoomendDialog.isShowing()) {
				waitForRecoomendDialog.dismiss();
			}
			switch (msg.what) {
			// Codes 200, 410 and 411 all open OrderActivity, passing the code itself as
			// order_type. For example, 410 arrives with order_type 410 and msg.obj as
			// order_content.
			case 200:
			case 410:
			case 411:
				Intent intent = new Intent();
				intent.setClass(SetupActivity.this, OrderActivity.class);
				intent.putExtra("order_type", msg.what);

				intent.putExtra("order_content", (String) msg.obj);
				startActivity(intent);
				break;
			case -1:
				Toast.makeText(SetupActivity.this, R.string.err_timeout, 0).show();
				break;
			case -2:
				Toast.makeText(SetupActivity.this, R.string.err_server_other_exception, Toast.LENGTH_SHORT)
						.show();
				break;
			// session lost: reset the login state and go back to the first screen
			case 408:
				final SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
				sp.edit().putInt("login_type", 0).commit();
				Toast.makeText(SetupActivity.this, R.string.str_error_session_lost, Toast.LENGTH_LONG).show();
				Intent loginIntent = new Intent(SetupActivity.this, FirstActivity.class);
				// CLEAR_TOP closes the activities above an existing FirstActivity in the task
				// instead of stacking a new one, and finish() removes this screen as well.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				finish();
				break;
			default:
				// Any other code is shown as a toast using msg.obj as its text.
				Toast.makeText(SetupActivity.this, (String) msg.obj, 0).show();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View view) {
		// 如果没登录，不能点击其他按钮。
		if (Constants.LOGIN_FLAG == 0) {
			Toast.makeText(this, R.string.str_waiting_login, Toast.LENGTH_SHORT).show();
		} else {

			switch (view.getId()) {
			case R.id.lay_huodong:
				Intent intent_huodong = new Intent(this, MessageActivity.class);
				startActivity(intent_huodong);
				break;
			case R.id.lay_actionMessage:
				Intent intent_ff = new Intent(this, SetShowTextActivity.class);
				intent_ff.putExtra("from_type", 1006);
				startActivity(intent_ff);
				break;
			// asks the service for the recommend result, answered through onResult
			case R.id.lay_clockLocate:
				Intent service = new Intent(this,
						com.bridevex.framework.service.RecommendFriendService.class);
				service.setAction("com.bridevex.framework.receiver.query.recommendfriend300126");
				Log.e("发送广播时的ACTION_NAME：", "com.bridevex.framework.receiver.query.recommendfriend300126");
				MyLog.writeLogtoFile("发送广播时的ACTION_NAME", "ACTION_NAME:",
						"com.bridevex.framework.receiver.query.recommendfriend300126");
				// The service receives three extras: the stored session id (an empty string when
				// none is saved), and the IMSI and version read from the phone.
				Bundle extras = new Bundle();
				SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
				extras.putString("x-session-id", sharedPreferences.getString("x-session-id", ""));

				MobileTools mt = new MobileTools(this);
				PhoneInfo info = mt.readPhoneInfo();
				extras.putString("x-dp-imsi", info.getImsi());
				extras.putString("svn", info.getVersion());
				service.putExtras(extras);
				startService(service);

				// The dialog stays up until onResult dismisses it or the user cancels it, and
				// cancelling stops the service.
				waitForRecoomendDialog.setMessage(getResources().getString(
						R.string.dialog_wait_request_recoomed_url));
				waitForRecoomendDialog.show();
				break;
			case R.id.lay_customeScore:
				Intent intentVersion = new Intent(this, VersionActivity.class);
				startActivity(intentVersion);
				break;
			case R.id.lay_recommend:
				Intent intent = new Intent(this, SettingAboutActivity.class);
				startActivity(intent);
				break;
			case R.id.lay_custome:
				Intent intentCustome = new Intent(this, SetNewUserHelpActivity.class);
				startActivity(intentCustome);
				break;
			case R.id.lay_otherlocateme:
				Intent interlocateme = new Intent(this, LogoutActivity.class);
				// Request code 1 is not the picker case, so any data this screen returns is sent
				// up with result 102 and this activity finishes.
				startActivityForResult(interlocateme, 1);
				break;
			case R.id.lay_ilocateother2:

				// Request 6 with i_other_locate true is the pick that onActivityResult can
				// broadcast. The false variant below is started without a request code, so it
				// returns nothing here.
				Intent intent_location_other = new Intent(this, ILocateOthersActivity.class);
				intent_location_other.putExtra("i_other_locate", true);
				startActivityForResult(intent_location_other, 6);

				break;
			case R.id.lay_ilocateother3:

				Intent intent_location_me = new Intent(this, ILocateOthersActivity.class);
				intent_location_me.putExtra("i_other_locate", false);
				startActivity(intent_location_me);
				break;
			// checks the order state, answered through mHandler
			case R.id.lay_ilocateother:
				waitForRecoomendDialog.setMessage(getString(R.string.str_searching));
				waitForRecoomendDialog.show();
				OrderUtil ou = new OrderUtil();
				ou.checkOrdered(mHandler, this);
				break;
			// expands or collapses the recommend item list
			case R.id.lay_recommend_rel:
				View recommend = findViewById(R.id.lay_recommend_rel);
				View recommendItem = findViewById(R.id.lay_item);
				View recommendImg = findViewById(R.id.lay_recommend_down);
				// The current visibility of lay_item decides the direction, so repeated taps
				// alternate. GONE becomes VISIBLE with the up arrow and gray row; anything else
				// becomes GONE with the down arrow and white row.
				if (recommendItem.getVisibility() == View.GONE) {
					recommendItem.setVisibility(View.VISIBLE);
					recommendImg.setBackgroundDrawable(up);
					recommend.setBackgroundDrawable(gray);
				} else {
					recommendItem.setVisibility(View.GONE);
					recommendImg.setBackgroundDrawable(down);
					recommend.setBackgroundDrawable(white);
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate; without it the receiver would stay
		// registered after this activity is gone.
		unregisterReceiver(recommendFriendReceiver);
		recommendFriendReceiver = null;
	}

	/**
	 * Called by the receiver when the recommend request answers. It closes the wait dialog, then
	 * opens a messaging app with a body made of str_message_send_info followed by a fixed link.
	 */
	@Override
	public void onResult(String result, String url, String desc) {

		com.bridevex.dingweiqinren.utils.Log.e("result = " + result);
		com.bridevex.dingweiqinren.utils.Log.e("url = " + url);
		com.bridevex.dingweiqinren.utils.Log.e("desc = " + desc);

		if (waitForRecoomendDialog != null && waitForRecoomendDialog.isShowing()) {
			waitForRecoomendDialog.dismiss();
		}

		if (result.equals("200")) {
		} else {
		}
		// smsto: with no number leaves the choice of recipient to the user in the messaging app.
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		smsIntent.putExtra("sms_body", getResources().getString(R.string.str_message_send_info)
				+ "http://recommend.example/r.jsp");
		startActivity(smsIntent);
	}

	/**
	 * Runs when the wait dialog is cancelled, for example with the back key, and stops the service
	 * onClick started for the recommend request. After a cancelled order check there is no running
	 * service, and stopService simply has nothing to stop.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		Intent service = new Intent(this, RecommendFriendService.class);
		stopService(service);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A number picked (request 6) while this screen is a tab of MainActivity goes to the zone tab
		// through main_locate: finish() here would close MainActivity. Otherwise any data passes
		// "number" (may be null) up with result code 102.
		if (data != null && requestCode == 6 && isChild()) {
			sendBroadcast(new Intent("com.bridevex.dingweiqinren.main_locate").putExtra("number",
					data.getStringExtra("number")));
		} else if (data != null) {
			Intent intent = new Intent();
			intent.putExtra("number", data.getStringExtra("number"));
			setResult(102, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static Activity setupInstance;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, not only after creation.
		Framework.init(this);
	}

}
