/*
 * Launch screen that prepares shared state and then hands off to MainActivity. onCreate
 * initialises Framework and sets Constants' popup width from screen density. If the activity was
 * opened with a data URI, it extracts an id and resolves it to a location on a worker thread;
 * otherwise it continues straight on. The worker's outcome arrives in mHandler: a code of 1
 * carries JSON whose coordinates and address are stored in fields before delayStartingActivity
 * runs, while the negative codes show a toast and finish. delayStartingActivity redirects
 * System.out to a dated log file, then after 1.5 seconds starts MainActivity with the location
 * extras and finishes.
 */
package com.bridevex.dingweiqinren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridevex.dingweiqinren.util.SmsUrlUtil;
import com.bridevex.dingweiqinren.widget.DRRBean;
import com.bridevex.framework.Framework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak") public class FirstActivity extends AppActivity {

	/**
	 * Coordinates are stored in microdegrees (degrees × 1E6) as ints. They stay at 0, with an
	 * empty address, when the activity is not opened through a URI.
	 */
	private int lat = 0;
	private int lon = 0;
	private String address = "";
	private String clock = "";

	private boolean isByURL = false;

	/**
	 * The handler is created while the activity is constructed on the main thread, so messages
	 * sent to it from the worker thread are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				try {
					Gson gson = new Gson();
					DRRBean drrbean = gson.fromJson(result,
							new TypeToken<DRRBean>() {
							}.getType());

					// The Y coordinate becomes latitude and the X coordinate becomes longitude.
					// For example, 39.9 becomes 39900000, and the cast truncates toward zero.
					lat = (int) (drrbean.getYcoord() * 1E06);
					lon = (int) (drrbean.getXcoord() * 1E06);
					address = drrbean.getAddress();
					clock = "  ";
				} catch (Exception e) {
					e.printStackTrace();
					// 数据不完整或格式不对：与 -3 一样提示并关闭
					sendEmptyMessage(-3);
					// This break skips delayStartingActivity, so MainActivity is never started
					// after a parse failure. The queued -3 message then shows a toast and finishes
					// the activity. A null result from Gson also ends up here, through the
					// resulting NullPointerException.
					break;
				}
				delayStartingActivity();
				break;
			case -2:
				Toast.makeText(FirstActivity.this, R.string.err_timeout,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case -3:
				Toast.makeText(FirstActivity.this, R.string.err_data,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case -4:
				Toast.makeText(FirstActivity.this, R.string.err_data,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case -1:
				Toast.makeText(FirstActivity.this,
						R.string.err_server_other_exception, Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void delayStartingActivity() {
		// When external storage is not mounted, the method only logs this and still goes on to
		// start MainActivity.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			Log.e("是否存在SD卡：", "否");
		} else {

			try {
				String pathname = Environment.getExternalStorageDirectory()
						.getPath() + "/BridevexFramework/";// 文件路径

				File path = new File(pathname);
				// 文件夹不存在
				if (!path.exists()) {
					path.mkdirs();// 创建文件夹
				}

				// One file per day, named by the date; later runs on the same day append to it.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String forDate = formatter.format(new Date());
				File file = new File(pathname + forDate + "_onelogin_log.txt");// 文件名
				// 文件不存在
				if (!file.exists()) {
					// 创建文件
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// 存放未用于写入数据时的输出流
				OutputStream out = null;
				// 存放用于写入输出流中的数据信息
				PrintStream print = null;

				//追加的方式
				// 实例化输出流
				out = new FileOutputStream(file, true);
				// 实例化输出信息
				print = new PrintStream(out);
				// Replaces System.out for the whole process, so every later System.out write
				// anywhere goes to this file.
				System.setOut(print);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		final Intent intent = new Intent(FirstActivity.this, MainActivity.class);

		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		intent.putExtra("location", address);
		intent.putExtra("clock", clock);

		// The Timer runs the task on its own thread after 1500 ms. cancel() stops that thread once
		// the task has run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(isByURL){//隐式启动（渠道）
					startActivity(intent);
				}else{
					SharedPreferences sp_type = getSharedPreferences(Constants.KEY_SP_LOGIN_TYPE, MODE_PRIVATE);
					int login_type = sp_type.getInt(Constants.KEY_LOGIN_TYPE, 0);
					if (login_type == 0) {
						startActivity(intent);
					} else {
						startActivity(intent);
					}
				}
				
				FirstActivity.this.finish();
				timer.cancel();
			}
		}, 1500);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Framework.init(this);
		setContentView(R.layout.first_activity);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int densityDpi = dm.densityDpi;
		// The thresholds are checked in ascending order, so the last one that matches wins. A
		// density of 320 gives 300 and then 380; 400 or more ends at 520. Below 240 the current
		// POPUP_WIDTH is kept.
		if (densityDpi >= 240) {
			Constants.setPopupWidth(300);
		}
		if (densityDpi >= 320) {
			Constants.setPopupWidth(380);
		}
		if (densityDpi >= 400) {
			Constants.setPopupWidth(520);
		}

		/* step 1：处理通过链接方式获取位置信息 */
		/* 捕获intent里面的信息(隐式意图的方式) */

		final Uri url = getIntent().getData();

		if (url != null) {
			String u = url.toString();
			// Takes everything after the first "id=". For example, "...?id=abc" gives "abc". If
			// "id=" is absent, indexOf returns -1, so the id becomes the whole URI minus its first
			// two characters.
			final String id = u.substring(u.indexOf("id=") + 3);
			com.bridevex.dingweiqinren.utils.Log.e("id= " + id);

			// The lookup runs off the UI thread, and its result comes back through mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					SmsUrlUtil smsUrlUtil = new SmsUrlUtil();
					smsUrlUtil.smsToLocation(mHandler, FirstActivity.this, id);
				}
			}).start();

		} else {
			/*
			 * 如果不是隐式启动，则执行原来的操作，
			 */
			delayStartingActivity();
		}

	}

}
