/*
 * Logs a user in with an account and password through LoginUtil, whose results come back as
 * Handler messages keyed by msg.what. The SMS code button is enabled only while the account passes
 * PublicUtil.isMobileNO. After a code request the button stays disabled through a Timer-driven
 * countdown, which time_handler shows on screen and ends by re-enabling the button. A successful
 * login stores the account in the login_account preferences so it is prefilled next time, then
 * opens MainActivity and finishes. A separate link skips login and opens MainActivity after a
 * confirmation dialog.
 */
package com.bridevex.dingweiqinren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevex.dingweiqinren.MainActivity;
import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.util.LoginUtil;
import com.bridevex.dingweiqinren.util.PublicUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class FirstLoginActivity extends Activity {

	private Button dtPassword;
	private Button login;
	private EditText edtAccount;
	private EditText edtPassword;
	private InputMethodManager imm;
	private TextView txtLoginOne;

	/**
	 * Seconds left before another code can be requested. sms_time decrements it on the timer
	 * thread, and time_handler shows it and resets it to 60 on the main thread.
	 */
	private int time_begin = 60;

	private ProgressDialog waitDialog;

	private TextView sms_again_time;
	
	private SharedPreferences sp;

	/**
	 * Read from the login_account preferences in onCreate; show_disclaimer writes "1" to the same
	 * key when the terms are accepted.
	 */
	private String disclaimer_show_flag;//服务条款标志
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside a field hides the keyboard. getCurrentFocus returns null when no view
		// has focus, and the exception that follows is swallowed so the touch still reaches the
		// default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), 0);
			} catch (Exception e) {

			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Receives the outcome of an SMS code request started with LoginUtil.sms. Every message first
	 * closes the wait dialog, then msg.what picks the toast: -1 timeout, -2 server error, 200 code
	 * on its way, 1203 SMS error.
	 */
	private Handler handlerSms = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			switch (msg.what) {
			case -1:
				com.bridevex.dingweiqinren.utils.Log.e("sms -1");
				Toast.makeText(FirstLoginActivity.this,
						R.string.err_timeout, Toast.LENGTH_SHORT).show();
				break;
			case -2:
				com.bridevex.dingweiqinren.utils.Log.e("sms -2");
				Toast.makeText(FirstLoginActivity.this,
						R.string.err_server_other_exception, Toast.LENGTH_SHORT).show();
				break;
			case 200:
				com.bridevex.dingweiqinren.utils.Log.e("sms 200");
				Toast.makeText(FirstLoginActivity.this, R.string.str_first_login_waitingsms, Toast.LENGTH_SHORT).show();
				break;
			case 1203:
				com.bridevex.dingweiqinren.utils.Log.e("sms 1203");
				Toast.makeText(FirstLoginActivity.this, R.string.err_sms_error, Toast.LENGTH_SHORT).show();
				break;
			// Any other code shows msg.obj, which must then be a String for the cast to hold.
			default:
				com.bridevex.dingweiqinren.utils.Log.e("sms " + msg.what);
				Toast.makeText(FirstLoginActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the outcome of LoginUtil.login. Only code 200 leaves the screen; the error codes
	 * show the same toasts as handlerSms.
	 */
	private Handler handlerLogin = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			switch (msg.what) {
			case -1:
				com.bridevex.dingweiqinren.utils.Log.e("login -1");
				Toast.makeText(FirstLoginActivity.this,
						R.string.err_timeout, Toast.LENGTH_SHORT).show();
				break;
			case -2:
				com.bridevex.dingweiqinren.utils.Log.e("login -2");
				Toast.makeText(FirstLoginActivity.this,
						R.string.err_server_other_exception, Toast.LENGTH_SHORT).show();
				break;
			case 200:
				com.bridevex.dingweiqinren.utils.Log.e("login 200");
				String newAccount = edtAccount.getText().toString();
				// The preference is rewritten only when the entered account differs from the
				// stored one, and onCreate reads it back to prefill the field.
				if(!newAccount.equals(sp.getString("sms_account", ""))) {
					sp.edit().putString("sms_account", newAccount).commit();
				}
				Intent intent = new Intent(FirstLoginActivity.this, MainActivity.class);
				// The skip link starts MainActivity with no extras, so sms_login=1 is what sets
				// this path apart.
				intent.putExtra("sms_login", 1);
				startActivity(intent);
				finish();
				break;
			default:
				com.bridevex.dingweiqinren.utils.Log.e("login " + msg.what);
				Toast.makeText(FirstLoginActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_login_activity);
		NewBaseActivity.goEndlogin();
		// The account prefill comes from the login_account file, which is separate from the login
		// file where the other screens keep login_type.
		sp = getSharedPreferences("login_account", Context.MODE_PRIVATE);
		disclaimer_show_flag = sp.getString("disclaimer_show_flag", "");
		String account = sp.getString("sms_account", "");
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		txtLoginOne = (TextView) this.findViewById(R.id.login_one);
		sms_again_time = (TextView) this.findViewById(R.id.count_down);
		// Wrapping the label in <u> makes Html.fromHtml render it underlined.
		txtLoginOne.setText(Html.fromHtml("<u>" + getString(R.string.str_login_one) + "</u>"));
		txtLoginOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm label sits on the negative button, which opens MainActivity and
				// finishes. The positive button, labelled cancel, has no listener and only closes
				// the dialog.
				new AlertDialog.Builder(FirstLoginActivity.this)
						.setTitle(getString(R.string.str_login_one))
						.setNegativeButton(
								getString(R.string.str_tip_sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setClass(FirstLoginActivity.this, MainActivity.class);
										startActivity(intent);
										FirstLoginActivity.this.finish();
									}
								})
						.setPositiveButton(
								getString(R.string.str_tip_cancel),
								null)
						.setMessage(getString(R.string.str_login_dt_msg))
						.show();
			}
		});
		dtPassword = (Button) this.findViewById(R.id.login_dt_password);
		dtPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// waitDialog is built at the end of onCreate, before any click can arrive. The
				// isShowing check avoids showing it twice.
				if (waitDialog != null && !waitDialog.isShowing()) {
					waitDialog.setMessage(getString(R.string.str_sending_request));
					waitDialog.show();
				}
				// The button is disabled here and re-enabled by time_handler when the countdown
				// ends.
				dtPassword.setEnabled(false);
				sms_again_time.setVisibility(View.VISIBLE);
				sms_time();
				LoginUtil lu = new LoginUtil();
				lu.sms(handlerSms,  FirstLoginActivity.this , edtAccount.getText().toString());
			}
		});
		edtAccount = (EditText) this.findViewById(R.id.login_account_edt);
		edtAccount.setText(account);
		// Moves the cursor to the end of the prefilled account.
		edtAccount.setSelection(account.length());
		// Sets the code button to the state the watcher would give it, because the watcher fires
		// only on later edits.
		if (PublicUtil.isMobileNO(account)) {
			dtPassword.setEnabled(true);
		} else {
			dtPassword.setEnabled(false);
		}
		edtAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Re-checked on every edit, so the button follows the text, for example becoming
				// enabled only once the typed number passes isMobileNO.
				if (PublicUtil.isMobileNO(s.toString())) {
					dtPassword.setEnabled(true);
				} else {
					dtPassword.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		// The password field is read only by the login button.
		edtPassword = (EditText) this.findViewById(R.id.login_password_edt);
		edtPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		login = (Button) this.findViewById(R.id.login_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order, account first, so with both fields empty only the
				// account tip appears. Only emptiness is checked here, not the number format.
				if(edtAccount.getText().length()==0){
					Toast.makeText(FirstLoginActivity.this, R.string.str_first_login_account_tip, Toast.LENGTH_SHORT).show();
					return;
				}
				if(edtPassword.getText().length()==0){
					Toast.makeText(FirstLoginActivity.this, R.string.str_first_login_pass_tip, Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				waitDialog.setMessage(getString(R.string.str_logingin));
				if (waitDialog != null && !waitDialog.isShowing()) {
					waitDialog.show();
				}
				// A new LoginUtil is made for each request. Its result arrives on handlerLogin,
				// which closes the dialog shown above.
				LoginUtil lu = new LoginUtil();
				lu.login(handlerLogin,  FirstLoginActivity.this , edtAccount.getText().toString(), edtPassword.getText().toString());
			}
		});
		// Created last in onCreate; the click handlers above run only later, once it exists.
		waitDialog = new ProgressDialog(this);
		
		if(disclaimer_show_flag != null){
			disclaimer_show_flag.equals("");
		}
	}
	/**
	 * 加载服务条款
	 */
	private void show_disclaimer(){
		// Shows the terms in a dialog. Accepting saves disclaimer_show_flag as "1", opens
		// MainActivity and finishes; refusing calls NewBaseActivity.goEndlogin and finishes.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.disclamer_content_dialog, null);
		TextView text_disclamer_content = (TextView) layout.findViewById(R.id.disclamer_content);
		// ScrollingMovementMethod lets long terms text scroll inside the TextView.
		text_disclamer_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		  AlertDialog.Builder b = new AlertDialog.Builder(this)
		  .setIcon(null)
		.setTitle("服务条款")
		.setView(layout)
		.setPositiveButton("接受", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sp.edit().putString("disclaimer_show_flag", "1").commit();
				dialog.dismiss();

				Intent intent = new Intent();
				intent.setClass(FirstLoginActivity.this, MainActivity.class);
				startActivity(intent);
				FirstLoginActivity.this.finish();
			}
		})
		.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				NewBaseActivity.goEndlogin();
				FirstLoginActivity.this.finish();
			}
		});

		b.show();
	}
	
	
	/**
	 * Schedules a single tick one second ahead on a new Timer. Each tick decrements and schedules
	 * the next, so starting from 60 the counter shows 59 down to 0, and one more tick (about 61 s
	 * in total) sends message 1. Ticks run on the timer thread, so UI changes go through
	 * time_handler. Each Timer ends with its tick, and no tick runs once the screen is finishing.
	 */
	private void sms_time() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				if (isFinishing()) {
					return;
				}
				if (time_begin != 0) {
					time_begin--;
					time_handler.sendEmptyMessage(0);
					sms_time();
				} else {
					time_handler.sendEmptyMessage(1);
				}
			}
		};
		timer.schedule(task,1000);
	}

	/**
	 * Runs on the main thread so it can change the countdown view. Message 0 shows the current
	 * count, for example 59 after the first tick. Message 1 resets the count to 60, hides the view
	 * and re-enables the code button.
	 */
	private Handler time_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				sms_again_time.setText(time_begin+"");
			} else if (msg.what == 1) {
				// Resetting to 60 here lets the next request run a full countdown.
				time_begin = 60;
				sms_again_time.setText(time_begin+"");
				sms_again_time.setVisibility(View.GONE);
				dtPassword.setEnabled(true);
			}
		}
	};
}
