/*
 * Hosts the app's tabbed main screen: child activities are started through the local activity
 * manager and their decor views are swapped into containerBody, while a row of image buttons
 * toggles between normal and selected drawables. On creation it registers four broadcast receivers
 * and starts the URL service. It clears stored credentials when the SIM's IMSI differs from the
 * saved one and picks a token from an SMS login or from preferences. After a half-second delay it
 * starts the login service if the network is up. Login results come back through onLogin and
 * onError, which save the session or fall back to a login screen.
 */
package com.bridevex.dingweiqinren;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridevex.dingweiqinren.activity.FirstLoginActivity;
import com.bridevex.dingweiqinren.activity.SetupActivity;
import com.bridevex.dingweiqinren.activity.ZoneActivity;
import com.bridevex.dingweiqinren.util.MyLog;
import com.bridevex.framework.utils.NetworkTools;
import com.bridevex.framework.utils.StringUtils;
import com.bridevex.framework.CheckVersion;
import com.bridevex.framework.Framework;
import com.bridevex.framework.activity.MoreActivity;
import com.bridevex.framework.activity.other.UserLoginActivity;
import com.bridevex.framework.dialog.CustomeDialog;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.receiver.GetUrlReceiver;
import com.bridevex.framework.receiver.GetUrlReceiver.OnGetUrlListener;
import com.bridevex.framework.receiver.UserLoginReceiver;
import com.bridevex.framework.receiver.UserLoginReceiver.OnUserLoginListener;
import com.bridevex.framework.service.GetUrlService;
import com.bridevex.framework.service.UserLoginService;
import com.bridevex.framework.utils.AESUtils;
import com.bridevex.framework.utils.MobileTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MainActivity extends ActivityGroup implements
		View.OnClickListener, OnUserLoginListener, OnGetUrlListener {
	private LinearLayout containerBody;
	private ImageButton zone;
	private ImageButton history;
	private ImageButton setup;
	private ImageButton more;
	/**
	 * Receiver for the main_locate broadcast; it selects the zone tab exactly as a click would.
	 */
	private LocateReceiver switchToZone;
	private UserLoginReceiver receiver;
	// 退出程序广播
	private DestroyReceiver closeMain;
	/**
	 * Kept in a field so onActivityResult can show the no-network dialog again after it was
	 * dismissed.
	 */
	private AlertDialog dialog;
	/**
	 * Created only when no token is available, and dismissed in onLogin.
	 */
	private ProgressDialog waitDialog;
	private GetUrlReceiver getUrlReceiver;
	// Map对象，用来存放按键与Drawable对象的绑定关系
	private Map<ImageButton, List<Drawable>> buttonMap = new ConcurrentHashMap<ImageButton, List<Drawable>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects window feature requests
		// once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		containerBody = (LinearLayout) findViewById(R.id.containerBody);
		// Runs before the zone child is shown, so the buttons exist and zone already shows its
		// selected image.
		init();

		// Reuses the launching intent, so its extras such as sms_login reach ZoneActivity; the
		// same object is read again below for sms_login.
		Intent i = getIntent();
		i.setClass(this, ZoneActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		containerBody.removeAllViews();
		containerBody.addView(getLocalActivityManager()
				.startActivity("zone", i).getDecorView());

		// 检测版本
		new CheckVersion(this, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.this.finish();
			}
		}).start();
		PhoneInfo info = new MobileTools(this).readPhoneInfo();

		SharedPreferences sp = this.getSharedPreferences(
				this.getPackageName(), Activity.MODE_PRIVATE);

		receiver = new UserLoginReceiver(this);
		// Registered before startApp can run, so the login result broadcast reaches this
		// activity's onLogin and onError.
		this.registerReceiver(receiver, new IntentFilter("com.bridevex.framework.receiver.userlogin300126"));

		closeMain = new DestroyReceiver();
		this.registerReceiver(closeMain, new IntentFilter(
				"com.bridevex.dingweiqinren.main_finish_and_exit"));

		switchToZone = new LocateReceiver();
		this.registerReceiver(switchToZone, new IntentFilter(
				"com.bridevex.dingweiqinren.main_locate"));
		
		getUrlReceiver = new GetUrlReceiver(this);
		this.registerReceiver(getUrlReceiver, new IntentFilter("com.bridevex.framework.receiver.geturl300126"));
		
		// The service action matches the filter registered just above; the extras carry the app
		// version and the IMSI.
		Intent service = new Intent(this, GetUrlService.class);
		service.setAction("com.bridevex.framework.receiver.geturl300126");
		Log.e("发送广播时的ACTION_NAME：","com.bridevex.framework.receiver.geturl"+"300126");

		MyLog.writeLogtoFile("发送广播时的ACTION_NAME","ACTION_NAME:", "com.bridevex.framework.receiver.geturl"+"300126");
		Bundle b = new Bundle();
		b.putString("svn", info.getVersion());
		b.putString("x-dp-imsi", info.getImsi());
		service.putExtras(b);
		startService(service);

		String preIMSI = sp.getString("userIMSI", "");
		// A blank saved IMSI, such as on first run, skips the check. For example, saved "A" and
		// current "B" reset all five credential keys to "".
		if (!StringUtils.isNullOrBlank(preIMSI)) {
			// 如果换卡使用应用，清空之前的token信息
			if (!info.getImsi().equals(preIMSI)) {
				Editor editor = sp.edit();
				editor.putString("accessToken", "");
				editor.putString("userIMSI", "");
				editor.putString("userPassword", "");
				editor.putString("userMsisdn", "");
				editor.putString("x-session-id", "");
				editor.commit();
				com.bridevex.dingweiqinren.utils.Log.i("换卡使用应用，清空之前的token信息");
			}
		}

		String token = "";

		SharedPreferences sp_type = getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		Intent intent = getIntent();
		// A value of 1 means an SMS login: the token comes from login_account, is decrypted with
		// the version-derived key, and login_type becomes 1. Any other value uses the saved token
		// and sets login_type to 2.
		int is_switch = intent.getIntExtra("sms_login", 0);
		if (is_switch == 1) {
			SharedPreferences sp_switch = getSharedPreferences("login_account",
					Activity.MODE_PRIVATE);
			token = sp_switch.getString("sms_token", "");
			String version = info.getVersion();
			String key = version + "YOUR_AES_KEY_SUFFIX";
			com.bridevex.dingweiqinren.utils.Log.e("version = " + version);

			token = AESUtils.decrypt(token, key);
			sp_type.edit().putInt("login_type", 1).commit();
			// 本次短信登陆进来的token存储到本地，在退出应用前，使用本地token
			sp.edit().putString("accessToken", token).commit();
		} else {
			// 运营商的token或者非短信方式登陆的token
			token = sp.getString("accessToken", "");

			sp_type.edit().putInt("login_type", 2).commit();
		}

		// The dialog cannot be cancelled, so it stays on screen until onLogin dismisses it or the
		// activity finishes.
		if (token == null || (token != null && token.equals(""))) {
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getResources().getString(
					R.string.dialog_wait_userlogin));
			waitDialog.setCancelable(false);
			waitDialog.show();
		}

		// Waits 500 ms off the UI thread, then checks the network on the UI thread. An interrupt
		// only shortens the wait.
		new Thread() {

			@Override
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					// Ignored.
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (hasInternet()) {
							startApp();
						} else {
							setInternet(true, true);
						}
					}
				});
			}
		}.start();
	}

	protected boolean hasInternet() {
		return NetworkTools.isNetworkAvailable(this);
	}

	/**
	 * The dialog offers only a quit button, which opens FirstLoginActivity and finishes this
	 * screen.
	 */
	protected void setInternet(boolean firstPage, boolean firstSet) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_netstate_title);
		builder.setMessage(R.string.dialog_netstate_message);

		builder.setNegativeButton(R.string.btn_quit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(MainActivity.this,
						FirstLoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Starts UserLoginService with the action that the registered UserLoginReceiver listens for;
	 * the outcome arrives later through onLogin or onError.
	 */
	private void startApp() {
		Intent loginIntent = new Intent(this, UserLoginService.class);
		loginIntent.setAction("com.bridevex.framework.receiver.userlogin300126");
		Log.e("发送广播时的ACTION_NAME：","com.bridevex.framework.receiver.userlogin300126");

		MyLog.writeLogtoFile("发送广播时的ACTION_NAME","ACTION_NAME:", "com.bridevex.framework.receiver.userlogin300126");
		System.out.println("================loginStart====================");
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date()));
		
		startService(loginIntent);
	}

	private void init() {
		zone = (ImageButton) findViewById(R.btn.zone);
		history = (ImageButton) findViewById(R.btn.history);
		setup = (ImageButton) findViewById(R.btn.setup);
		more = (ImageButton) findViewById(R.btn.more);

		// 每个按钮绑定普通与选中两种Drawable对象
		List<Drawable> dwList1 = new ArrayList<Drawable>();
		dwList1.add(getResources().getDrawable(R.drawable.menu_zone_normal));
		dwList1.add(getResources().getDrawable(R.drawable.menu_zone_sel));
		buttonMap.put(zone, dwList1);

		// 默认显示zone按钮的选中图片
		zone.setBackgroundDrawable(dwList1.get(1));

		List<Drawable> dwList2 = new ArrayList<Drawable>();
		dwList2.add(getResources().getDrawable(R.drawable.menu_history_normal));
		dwList2.add(getResources().getDrawable(R.drawable.menu_history_sel));
		buttonMap.put(history, dwList2);

		List<Drawable> dwList3 = new ArrayList<Drawable>();
		dwList3.add(getResources().getDrawable(R.drawable.menu_setup_normal));
		dwList3.add(getResources().getDrawable(R.drawable.menu_setup_sel));
		buttonMap.put(setup, dwList3);

		List<Drawable> dwList4 = new ArrayList<Drawable>();
		dwList4.add(getResources().getDrawable(R.drawable.menu_more_normal));
		dwList4.add(getResources().getDrawable(R.drawable.menu_more_sel));
		buttonMap.put(more, dwList4);

		zone.setOnClickListener(this);
		history.setOnClickListener(this);
		setup.setOnClickListener(this);
		more.setOnClickListener(this);
		// Login flag states: 0 before login, 1 after onLogin, -1 after onError gives up.
		Constants.setLoginFlag(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The dialog is re-shown only if the device is still offline and the dialog is no longer
		// visible.
		case Constants.SET_INTERNET_REQUEST:
			if (!hasInternet()) {
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			}
			break;

		case Constants.OTHER_USER_LOGIN_REQUEST:
			// On success the credentials are saved and onLogin runs. Otherwise onError(null) is
			// called, and the null code skips the retry branch, so the user lands on
			// FirstLoginActivity instead of another retry.
			if (resultCode == Constants.OTHER_USER_LOGIN_OK_RESULT) {
				Bundle bundle = data.getExtras();
				String sessionId = bundle
						.getString("x-session-id");
				String endtime = bundle.getString("endtime");
				String msisdn = bundle.getString("userMsisdn");
				String password = bundle.getString("userPassword");

				SharedPreferences sp = getSharedPreferences(getPackageName(),
						Activity.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("x-session-id", sessionId);
				editor.putString("userMsisdn", msisdn);
				editor.putString("userPassword", password);
				editor.putString("endtime", endtime);

				editor.commit();
				onLogin(sessionId, endtime);
			} else {
				onError(null);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Each tab always uses the same id ("zone", "setup", "more"), so the local activity manager
	 * keeps one child per tab. An id with no case leaves the container unchanged.
	 */
	private void startActivity(int id) {
		switch (id) {
		case R.btn.zone:
			Intent intent0 = new Intent(MainActivity.this, ZoneActivity.class);
			intent0.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			containerBody.removeAllViews();
			containerBody.addView(getLocalActivityManager()
					.startActivity("zone", intent0).getDecorView());
			break;
		case R.btn.setup:
			Intent intent2 = new Intent(MainActivity.this, SetupActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			containerBody.removeAllViews();
			containerBody.addView(getLocalActivityManager()
					.startActivity("setup", intent2).getDecorView());
			break;
		case R.btn.more:
			Intent intent3 = new Intent(MainActivity.this, MoreActivity.class);
			intent3.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			containerBody.removeAllViews();
			containerBody.addView(getLocalActivityManager()
					.startActivity("more", intent3).getDecorView());
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// Every button is reset on each click. For example, clicking setup gives setup
		// menu_setup_sel and zone, history and more their normal images.
		for (ImageButton ib : buttonMap.keySet()) {
			Drawable normal = buttonMap.get(ib).get(0);
			Drawable select = buttonMap.get(ib).get(1);
			if (ib.getId() == v.getId()) {
				ib.setBackgroundDrawable(select);
			} else {
				ib.setBackgroundDrawable(normal);
			}
		}
		startActivity(v.getId());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back返回键
		if (Constants.ADDRESS_DETAIL && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& getCurrentActivity() instanceof ZoneActivity) {
			return getCurrentActivity().dispatchKeyEvent(event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
			return getCurrentActivity().dispatchKeyEvent(event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			DialogInterface.OnClickListener lListenerQUIT = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface paramDialogInterface,
						int paramInt) {
					paramDialogInterface.dismiss();

					SharedPreferences sp_token = getSharedPreferences(
							"login", Activity.MODE_PRIVATE);
					
					// Only an SMS login (type 1) clears accessToken on quit; an operator or saved
					// token (type 2) is kept for the next start.
					if (sp_token.getInt("login_type", 0) == 1) {
						SharedPreferences sp = getSharedPreferences(
								getPackageName(), Activity.MODE_PRIVATE);
						Editor editor = sp.edit();
						editor.putString("accessToken", "");
						editor.commit();
					}

					Intent i = new Intent();
					i.setClass(MainActivity.this, UserLoginService.class);
					// The login service is stopped before finishing, so no login result arrives
					// after the screen is gone.
					MainActivity.this.stopService(i);
					finish();
				}
			};
			DialogInterface.OnClickListener lListenerCANCEL = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface paramDialogInterface,
						int paramInt) {
					paramDialogInterface.dismiss();
				}
			};
			CustomeDialog.showExitDialog(this,
					getString(R.string.str_exit_dialog_title),
					getString(R.string.str_exit_dialog_content),
					lListenerQUIT, lListenerCANCEL);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Finishes the main screen when the main_finish_and_exit broadcast arrives.
	 */
	class DestroyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.finish();
		}

	}

	class LocateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reuses onClick so the button images and the container change together.
			MainActivity.this.onClick(zone);
		}

	}

	@Override
	protected void onDestroy() {
		// Each of the four receivers is registered once in onCreate and unregistered here before
		// the superclass teardown.
		this.unregisterReceiver(receiver);
		this.unregisterReceiver(closeMain);
		this.unregisterReceiver(switchToZone);
		this.unregisterReceiver(getUrlReceiver);
		super.onDestroy();
	}

	/**
	 * Results from the URL service are not acted on here.
	 */
	@Override
	public void onResult(String res, String ip, String port) {

	}

	/**
	 * Stores the session id and end time in the package preferences, closes the wait dialog if it
	 * is showing, and marks the login flag as 1.
	 */
	@Override
	public void onLogin(String sessionId, String endTime) {
		System.out.println("登录成功，使用获取到的sessionId进行版本检测操作");
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date()));
		System.out.println("================loginEnd====================");
		SharedPreferences sp = this.getSharedPreferences(
				this.getPackageName(), Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("x-session-id", sessionId);
		editor.putString("endtime", endTime);
		editor.commit();

		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}

		Constants.setLoginFlag(1);
	}

	@Override
	public void onError(String code) {
		System.out.println("登录失败，等待用户响应");
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date()));
		System.out.println("================loginEnd====================");

		// 异网（联通/电信）用户用保存的号码和密码自动登录失败：重新输入（结果见onActivityResult 5001）
		if (code != null && !StringUtils.isNullOrBlank(getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE).getString("userMsisdn", ""))) {
			startActivityForResult(new Intent(this, UserLoginActivity.class), Constants.OTHER_USER_LOGIN_REQUEST);
			return;
		}
		// Fallback path: show a toast, open FirstLoginActivity, finish this screen, and set the
		// login flag to -1.
		Toast.makeText(this, "登录失败，请手动登入", Toast.LENGTH_SHORT).show();
		Intent service = new Intent(this, FirstLoginActivity.class);
		this.startActivity(service);
		this.finish();
		Constants.setLoginFlag(-1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first one.
		Framework.init(this);
	}
}
