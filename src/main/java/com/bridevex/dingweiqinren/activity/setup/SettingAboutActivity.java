/*
 * Shows an About screen with a fixed title and the installed package's version name, plus a back
 * button that closes it. initFrameView must run before initFrameData, because the data step writes
 * into the views the first step looks up.
 */
package com.bridevex.dingweiqinren.activity.setup;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;

public class SettingAboutActivity extends NewBaseActivity {
	private TextView tvVerNum;
	private TextView titleTextView;
	private Button back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setting_about);

		initFrameView();
		initFrameData();
	}

	private void initFrameView() {
		tvVerNum = (TextView) this.findViewById(R.id.version_num);
		titleTextView = (TextView) this.findViewById(R.txt.new_title);
		back = (Button) this.findViewById(R.id.back_btn);
	}

	private void initFrameData() {
		titleTextView.setText("关于");
		tvVerNum.setText(getVersionName());
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SettingAboutActivity.this.finish();
			}
		});
		
	}

	/**
	 * Looks up this app's own package info and returns its versionName; "1.0" is returned only
	 * when the lookup throws NameNotFoundException, which is logged and otherwise ignored.
	 */
	public String getVersionName() {
		PackageManager manager = this.getPackageManager();
		String appVersion = "1.0";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}
}
