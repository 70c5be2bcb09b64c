/*
 * Runs an about screen whose entries either open other screens or ask background services for a
 * share link or a version check, then reacts to their broadcast replies. A click starts
 * RecommendFriendService or CheckVersionService with the session id from the app's private
 * preferences plus the phone's IMSI and version. Each reply reaches one of the three onResult
 * overloads through a receiver registered in init. A version reply can start DownloadFileService,
 * whose status broadcasts drive the horizontal progress dialog until the package installer opens.
 * The three receivers registered in init are unregistered in onDestroy.
 */
package com.bridevex.dingweiqinren.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bridevex.dingweiqinren.AppActivity;
import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.setup.SetNewUserHelpActivity;
import com.bridevex.dingweiqinren.activity.setup.SetShowTextActivity;
import com.bridevex.dingweiqinren.activity.setup.SettingAboutActivity;
import com.bridevex.dingweiqinren.util.MyLog;
import com.bridevex.framework.activity.MessageActivity;
import com.bridevex.framework.dialog.CustomeDialog;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.receiver.CheckVersionReceiver;
import com.bridevex.framework.receiver.DownloadFileReceiver;
import com.bridevex.framework.receiver.RecommendFriendReceiver;
import com.bridevex.framework.service.CheckVersionService;
import com.bridevex.framework.service.DownloadFileService;
import com.bridevex.framework.service.RecommendFriendService;
import com.bridevex.framework.utils.MobileTools;

import java.io.File;

/**
 * The three listener interfaces each call back through an onResult overload, told apart only by
 * parameter lists: three strings for the share link, seven values for the version check, and a
 * status with lengths for the download.
 */
public class AboutActivity extends AppActivity implements View.OnClickListener,DialogInterface.OnCancelListener,RecommendFriendReceiver.OnRecommendFriendListener,CheckVersionReceiver.OnCheckVersionListener,DownloadFileReceiver.OnDownloadFileListener{
	/**
	 * Shown while RecommendFriendService works; cancelling it calls this activity's onCancel,
	 * which stops that service.
	 */
	private ProgressDialog waitForRecoomendDialog;
	private RecommendFriendReceiver recommendFriendReceiver;
	/**
	 * Set when the user cancels the version-check dialog, so the next version result is dropped
	 * once and the flag is reset.
	 */
	private boolean cancelCheck=false;
	private CheckVersionReceiver checkVersionReceiver;	
	private DownloadFileReceiver downloadFileReceiver;
	/**
	 * Assigned only in the lay_customeScore click branch, so the version onResult relies on that
	 * click having created it.
	 */
	private ProgressDialog checkVersionDialog;
	/**
	 * Built once in init and not cancelable, so only a download status broadcast can dismiss it.
	 */
	private ProgressDialog downloadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		NewBaseActivity.lists.add(this);
		init();
	}

	private void init() {
		((TextView) findViewById(R.txt.new_title)).setText("关于");
		this.findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.lay_huodong).setOnClickListener(this);
		findViewById(R.id.lay_recommend).setOnClickListener(this);
		findViewById(R.id.lay_custome).setOnClickListener(this);
		findViewById(R.id.lay_clockLocate).setOnClickListener(this);
		findViewById(R.id.lay_actionMessage).setOnClickListener(this);
		findViewById(R.id.lay_customeScore).setOnClickListener(this);
		
		// One dialog is reused for every share request; its message is set at click time.
		waitForRecoomendDialog=new ProgressDialog(this);
		waitForRecoomendDialog.setOnCancelListener(this);
		// 注册推荐接收器
		recommendFriendReceiver = new RecommendFriendReceiver(this);
		// The same action string is set on the service intent in the lay_clockLocate branch.
		registerReceiver(recommendFriendReceiver, new IntentFilter(
				"com.bridevex.framework.receiver.query.recommendfriend300126"));
		
		checkVersionReceiver=new CheckVersionReceiver(this);
		registerReceiver(checkVersionReceiver, new IntentFilter("com.bridevex.framework.receiver.checkversion"));
		downloadFileReceiver =new DownloadFileReceiver(this);
		registerReceiver(downloadFileReceiver, new IntentFilter("com.bridevex.framework.receiver.downloadfile"));
		
		// Max and progress start at 0 until the first START status supplies the real length.
		this.downloadDialog=new ProgressDialog(this);
		this.downloadDialog.setTitle(R.string.dialog_title_dowanload);
		this.downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.downloadDialog.setCancelable(false);
		this.downloadDialog.setMax(0);
		this.downloadDialog.setProgress(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each receiver was registered in init; unregistering one that was never registered throws
		// IllegalArgumentException.
		unregisterReceiver(recommendFriendReceiver);
		recommendFriendReceiver = null;
		unregisterReceiver(checkVersionReceiver);
		unregisterReceiver(downloadFileReceiver);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lay_huodong:
			Intent intent_huodong=new Intent(AboutActivity.this,MessageActivity.class);
			startActivity(intent_huodong);
			break;
		case R.id.lay_clockLocate:
			// Sends the session id (empty string if none was stored), the IMSI and the version,
			// then shows the wait dialog until the three-string onResult arrives.
			Intent service = new Intent(this, RecommendFriendService.class);
			service.setAction("com.bridevex.framework.receiver.query.recommendfriend300126");
			Log.e("发送广播时的ACTION_NAME：", "com.bridevex.framework.receiver.query.recommendfriend300126");
			MyLog.writeLogtoFile("发送广播时的ACTION_NAME", "ACTION_NAME:", "com.bridevex.framework.receiver.query.recommendfriend300126"); 
			Bundle extras = new Bundle();
			SharedPreferences sharedPreferences=getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
			extras.putString("x-session-id", sharedPreferences.getString("x-session-id", ""));
			MobileTools mt = new MobileTools(this);
			PhoneInfo info = mt.readPhoneInfo();
			extras.putString("x-dp-imsi", info.getImsi());
			extras.putString("svn",info.getVersion());
			
			service.putExtras(extras);
			startService(service);
			waitForRecoomendDialog.setMessage(getResources().getString(R.string.dialog_wait_request_recoomed_url));
			waitForRecoomendDialog.show();
			break;
		
		case R.id.lay_actionMessage:
			Intent intent_ff=new Intent(AboutActivity.this,SetShowTextActivity.class);
        	intent_ff.putExtra("from_type", 1006);
			startActivity(intent_ff);
			break;
		case R.id.lay_custome:
			Intent intent_custome=new Intent(AboutActivity.this,SetNewUserHelpActivity.class);
			startActivity(intent_custome);
			break;
		case R.id.lay_customeScore:
			// Same extras as the share request plus deviceModel joined as brand-model, e.g. brand
			// "A" and model "B" give "A-B".
			Intent sub_service=new Intent(AboutActivity.this,CheckVersionService.class);
			sub_service.setAction("com.bridevex.framework.receiver.checkversion");
			Bundle sub_extras=new Bundle();
			String sessionId=getSharedPreferences(this.getPackageName(),Context.MODE_PRIVATE).getString("x-session-id", "");
			sub_extras.putString("x-session-id",sessionId );
			PhoneInfo phoneInfo=new MobileTools(this).readPhoneInfo();
			sub_extras.putString("x-dp-imsi", phoneInfo.getImsi());
			sub_extras.putString("svn", phoneInfo.getVersion());
			sub_extras.putString("deviceModel", new StringBuilder().append(phoneInfo.getBrand()).append("-").append(phoneInfo.getModel()).toString());
			
			sub_service.putExtras(sub_extras);
			startService(sub_service);
			
			// A new dialog is made per click; its anonymous cancel listener sets cancelCheck
			// instead of stopping the service.
			this.checkVersionDialog=new ProgressDialog(AboutActivity.this);
			this.checkVersionDialog.setMessage(getResources().getString(R.string.dialog_wait_check_version));
			this.checkVersionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelCheck=true;
					dialog.dismiss();
				}
			});
			this.checkVersionDialog.show();
			break;
		case R.id.lay_recommend:
			Intent intent_recommend=new Intent(AboutActivity.this,SettingAboutActivity.class);
			startActivity(intent_recommend);
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		// 停止服务
		final Intent service = new Intent(this, RecommendFriendService.class);
		stopService(service);
		
	}

	@Override
	public void onResult(String result, String url, String desc) {
		com.bridevex.dingweiqinren.utils.Log.e("result = " + result);
		com.bridevex.dingweiqinren.utils.Log.e("url = " + url);
		com.bridevex.dingweiqinren.utils.Log.e("desc = " + desc);
		
		// The dialog may already be gone if the user cancelled it, hence the isShowing check.
		if (waitForRecoomendDialog != null && waitForRecoomendDialog.isShowing()) {
			waitForRecoomendDialog.dismiss();
		}
		
		// the SMS page is opened whatever the result
		if (!result.equals("200")) {
		}
		
		// An "smsto:" URI with no recipient opens the messaging composer so the user picks the
		// contact; the body is a string resource followed by the link.
		Uri smsToUri = Uri.parse("smsto:");
		
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		
		intent.putExtra("sms_body", new StringBuilder().append(getResources().getString(R.string.str_message_send_info)).append("http://dhwap.example/r.jsp").toString());
		startActivity(intent); 
		
	}

	@Override
	public void onResult(String result, final String url, String title,String content,int level,String version,String desc) {
		// A result that arrives after the user cancelled is ignored, and the flag is cleared for
		// the next check.
		if (cancelCheck) {
			cancelCheck=false;
			return;
		}
		this.checkVersionDialog.dismiss();
		if (result.equals("200")) {
			// Only a level equal to Constants.FORCED_UPDATES chooses the forced dialog; any other
			// level shows the optional one.
			final boolean focedUpdate=(level==Constants.FORCED_UPDATES)?true:false;
			// The resource template takes the version first and the content second.
			String text=String.format(getResources().getString(R.string.dialog_message_checkversion), version,content);
			if (focedUpdate) {
				CustomeDialog.showFocedUpdateDialog(this, text, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Accepting a forced update downloads in-app; the timestamp used as
						// randomName gives each download a distinct name.
						final Intent service = new Intent(AboutActivity.this, DownloadFileService.class);
						service.setAction("com.bridevex.framework.receiver.downloadfile");
						service.putExtra("downURL", url);
						service.putExtra("path", Constants.DOWNLOAD_CACHE_PATH);
						service.putExtra("randomName", String.valueOf(System.currentTimeMillis()));
						startService(service);
						downloadDialog.show();
					}
				},new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining a forced update closes this screen.
						dialog.dismiss();
						finish();
					}
				});
			}else {
				CustomeDialog.showNewVersionDialog(this, text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// An optional update opens the URL with ACTION_VIEW instead of downloading
						// it in-app.
						Intent intent = new Intent();  
				        intent.setAction("android.intent.action.VIEW");  
				        Uri content_url = Uri.parse(url);  
				        intent.setData(content_url);  
				        startActivity(intent);  
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		}else {
			// Any result other than "200" only shows a confirm dialog.
			CustomeDialog.showConfirmDialog(this, R.string.dialog_message_version, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		
	}

	@Override
	public void onResult(int status, long length,long readLength,String file) {
		// Every START broadcast carries progress; e.g. length 2048 and readLength 512 put the bar
		// at 512 of 2048.
		if (status == DownloadFileService.DOWNLOAD_STATUS_START) {
			this.downloadDialog.setMax((int)length);
			this.downloadDialog.setProgress((int)readLength);
		}else if (status == DownloadFileService.DOWNLOAD_STATUS_FINISH){
			this.downloadDialog.dismiss();
			// Opens the downloaded file with the APK MIME type so the system installer handles it,
			// then stops the service and closes the screen.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
			startActivity(intent);
			final Intent service = new Intent(AboutActivity.this, DownloadFileService.class);
			service.setAction("com.bridevex.framework.receiver.downloadfile");
			stopService(service);
			finish();
		}else if (status == DownloadFileService.DOWNLOAD_STATUS_TIME_OUT || status == DownloadFileService.DOWNLOAD_STATUS_EXCEPTION) {
			this.downloadDialog.dismiss();
			final Intent service = new Intent(AboutActivity.this, DownloadFileService.class);
			service.setAction("com.bridevex.framework.receiver.downloadfile");
			stopService(service);
		}
	}
}
