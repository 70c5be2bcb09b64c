/*
 * Shows which login method is current and lets the user log out after a confirmation dialog.
 * Confirming empties accessToken in the package-named preferences, sets login_type to 0 in the
 * login preferences, opens FirstActivity and returns result code 1 to the caller before finishing.
 * The back button only finishes.
 */
package com.bridevex.dingweiqinren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bridevex.dingweiqinren.FirstActivity;
import com.bridevex.dingweiqinren.R;

public class LogoutActivity extends Activity {

	private Button logout;
	private TextView title;
	private Button back;
	private SharedPreferences sp;
	private TextView tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logout_activity);
		title = (TextView) findViewById(R.txt.new_title);
		title.setText(R.string.str_setup_account);
		logout = (Button) findViewById(R.id.logout_btn);
		back = (Button) findViewById(R.id.back_btn);
		tip = (TextView) findViewById(R.id.logout_tip_title);
		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(
						LogoutActivity.this)
						.setTitle(
								getString(R.string.str_logout_account))
						.setNegativeButton(
								getString(R.string.str_tip_sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The token lives in the preferences file named after the
										// package, while login_type lives in the separate login
										// file, so each file is written on its own.
										SharedPreferences sharedPreferences = getSharedPreferences(
												getPackageName(),
												Context.MODE_PRIVATE);

										SharedPreferences.Editor editor = sharedPreferences
												.edit();
										editor.putString("accessToken", "");
										editor.commit();
										// sp is read only after a click, and by then onCreate has
										// assigned it.
										LogoutActivity.this.sp.edit().putInt("login_type", 0).commit();
										Intent loginIntent = new Intent(LogoutActivity.this, FirstActivity.class);
										startActivity(loginIntent);
										Intent intentR = new Intent();
										LogoutActivity.this.setResult(1, intentR);// 注销
										LogoutActivity.this.finish();
									}
								})
						.setPositiveButton(
								R.string.str_tip_cancel,
								null)
						.setMessage(
								"确定要" + getString(R.string.str_logout_account))
						.show();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogoutActivity.this.finish();
			}
		});
		
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		// login_type 2 shows str_login_one and 1 shows str_login_sms after the current-login
		// prefix. Any other value, including the default 0, keeps the layout's tip text.
		int login_type = sp.getInt("login_type", 0);
		if (login_type == 2) {
			tip.setText(getString(R.string.str_current_login)+getString(R.string.str_login_one));
		}
		if (login_type == 1) {
			tip.setText(getString(R.string.str_current_login)+getString(R.string.str_login_sms));
		}
		super.onCreate(savedInstanceState);
	}

}
