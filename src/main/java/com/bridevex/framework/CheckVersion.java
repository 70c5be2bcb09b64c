/*
 * Runs an app version check in the background and acts on its reply. The constructor registers
 * three broadcast receivers whose action strings end in a per-instance random suffix, and start()
 * launches CheckVersionService with the stored session id and phone details. The reply arrives in
 * OnCheckVersionListener, which offers a forced in-app download, offers a link to the new package,
 * logs in again once and repeats the check, or gives up. Download progress feeds a horizontal
 * ProgressDialog through DownloadFileListener, and every end point calls unRegisterReceiver, so
 * the constructor must run before start() and one instance serves one check.
 */
package com.bridevex.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridevex.framework.dialog.CustomeDialog;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.receiver.CheckVersionReceiver;
import com.bridevex.framework.receiver.DownloadFileReceiver;
import com.bridevex.framework.receiver.DownloadFileReceiver.OnDownloadFileListener;
import com.bridevex.framework.receiver.UserLoginReceiver;
import com.bridevex.framework.receiver.UserLoginReceiver.OnUserLoginListener;
import com.bridevex.framework.resource.R;
import com.bridevex.framework.service.CheckVersionService;
import com.bridevex.framework.service.DownloadFileService;
import com.bridevex.framework.service.UserLoginService;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.framework.utils.XmlInflater;

import java.io.File;
import java.util.Random;

public class CheckVersion {

	/**
	 * 版本检查服务中 这里的reLogin请求，为保证不出现死循环情况, reLogin 失败的话，只能放弃版本检查
	 */
	private int reLoginCount = 1;
	private Activity activity;
	/**
	 * 取消监听
	 */
	private OnClickListener listener;
	/**
	 * Receivers are kept in fields so unRegisterReceiver can remove exactly the instances
	 * registered in the constructor.
	 */
	private CheckVersionReceiver checkVersionReceiver;
	private DownloadFileReceiver downloadFileReceiver;
	private UserLoginReceiver userLoginReceiver;
	private ProgressDialog downloadDialog;
	private String randomName;

	/**
	 * 注册版本检测相关的receiver param activity：界面 listener：弹出升级框，如果不升级，会执行这个
	 */
	public CheckVersion(Activity activity, OnClickListener listener) {
		this.activity = activity;
		this.listener = listener;
		// Suffix added to every action string this instance uses; milliseconds plus a random
		// double make it unlikely that two CheckVersion objects share a filter and receive each
		// other's broadcasts.
		randomName = System.currentTimeMillis() + String.valueOf(new Random().nextDouble());
		checkVersionReceiver = new CheckVersionReceiver(new OnCheckVersionListener());
		activity.registerReceiver(checkVersionReceiver, new IntentFilter("com.bridevex.framework.receiver.checkversion."
				+ activity.getPackageName() + "." + randomName));
		downloadFileReceiver = new DownloadFileReceiver(new DownloadFileListener());
		activity.registerReceiver(downloadFileReceiver, new IntentFilter("com.bridevex.framework.receiver.downloadfile."
				+ activity.getPackageName() + "." + randomName));
		// 如果当前session 无效，重新登录，版本检查再重新走一遍
		userLoginReceiver = new UserLoginReceiver(new UserLoginListener());
		// The login filter adds a .checkversion segment; the UserLoginService intent started in
		// onResult carries the same string.
		activity.registerReceiver(userLoginReceiver, new IntentFilter("com.bridevex.framework.receiver.userlogin."
				+ activity.getPackageName() + ".checkversion." + randomName));
		// Created non-cancelable with max and progress at 0; the first START status of a download
		// sets the real max and position.
		downloadDialog = new ProgressDialog(activity);
		downloadDialog.setTitle(R.string.dialog_title_dowanload);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setCancelable(false);
		downloadDialog.setMax(0);
		downloadDialog.setProgress(0);
	}

	/**
	 * 启动版本检查服务
	 */
	public void start() {
		Log.i(Constants.LOG_TAG, getClass().getName() + "启动版本检测服务");
		// The session id is read from preferences on every call, so a retry after
		// UserLoginListener stores a new id sends the new one; with none stored an empty string is
		// sent.
		Intent service = new Intent(activity, CheckVersionService.class);
		service.setAction("com.bridevex.framework.receiver.checkversion." + activity.getPackageName() + "." + randomName);
		Bundle bundle = new Bundle();
		SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(),
				Activity.MODE_PRIVATE);
		bundle.putString(Constants.X_SESSION_ID, sp.getString(Constants.X_SESSION_ID, ""));
		MobileTools mt = new MobileTools(activity);
		PhoneInfo phoneInfo = mt.readPhoneInfo();
		bundle.putString(Constants.X_DP_IMSI, phoneInfo.getImsi());
		bundle.putString(Constants.SVN, phoneInfo.getVersion());
		// The device model is sent as brand and model joined by a hyphen.
		bundle.putString(Constants.DEVICE_MODEL,phoneInfo.getBrand()+"-"+phoneInfo.getModel());
		service.putExtras(bundle);
		activity.startService(service);
	}

	/**
	 * 解除注册receiver
	 */
	private void unRegisterReceiver() {
		Log.i(Constants.LOG_TAG, getClass().getName() + "解除注册receiver开始");
		// All three receivers are removed together, so after this runs no later reply, progress or
		// login broadcast reaches this instance.
		activity.unregisterReceiver(checkVersionReceiver);
		activity.unregisterReceiver(downloadFileReceiver);
		activity.unregisterReceiver(userLoginReceiver);
		Log.i(Constants.LOG_TAG, getClass().getName() + "解除注册receiver完成");
	}

	private class OnCheckVersionListener implements CheckVersionReceiver.OnCheckVersionListener {

		@Override
		public void onResult(String code, String downURL, String softwareTitle, String softwareContent, int softwareLevel,
				String svn, String description) {
			Log.i(Constants.LOG_TAG, getClass().getName() + "版本检测服务返回状态:" + code);
			// Only a success code leads to an update prompt; any code other than success or the
			// session-failure code just unregisters and ends the check without UI.
			if (code.equals(Constants.SERVER_RESULT_CODE_SUCCESS)) {
				boolean forceDown = false;
				// Only a softwareLevel equal to FORCED_UPDATES (1) forces the download; any other
				// level, such as 0 or 2, takes the optional-dialog branch.
				if (softwareLevel == Constants.FORCED_UPDATES) {
					forceDown = true;
				}
				// The string resource is used as a format pattern taking the new version first and
				// the content text second.
				String content = String.format(R.string.dialog_message_checkversion, svn,
						softwareContent);
				if (forceDown) {// 检测到有最新的APK，点击后会自动下载最新的安装包
					// Confirming downloads in the app: the service gets the URL, the cache
					// directory and a timestamp file name, and the progress dialog appears;
					// receivers stay registered so DownloadFileListener gets the progress.
					CustomeDialog.showFocedUpdateDialog(activity, content, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 开启DownloadFileService下载文件
							Intent service = new Intent(activity, DownloadFileService.class);
							service.setAction("com.bridevex.framework.receiver.downloadfile." + activity.getPackageName()
									+ "." + randomName);
							service.putExtra(Constants.DOWN_URL, downURL);
							service.putExtra(Constants.TAG_DOWNLOAD_FILE_PATH, Constants.DOWNLOAD_CACHE_PATH);
							service.putExtra(Constants.TAG_DOWNLOAD_FILE_RANDOM_NAME, System.currentTimeMillis() + "");
							activity.startService(service);
							downloadDialog.show();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining a forced update unregisters and then hands the click to
							// the caller's listener, the only path that calls it.
							dialog.dismiss();
							unRegisterReceiver();
							listener.onClick(dialog, which);
						}
					});
				} else {// 检测到有最新的APK,点击后会自动跳转到下载新APK的页面
					// The flag defaults to true, so this dialog keeps showing until the user
					// declines once with the checkbox ticked.
					boolean showNewVersionDialog = activity.getSharedPreferences(activity.getPackageName(),
							Activity.MODE_PRIVATE).getBoolean(Constants.SHARED_PREFERENCES_SHOW_NEW_VERSION_DIALOG,
							true);
					if (showNewVersionDialog) {
						final View viewLayout = XmlInflater.inflate(activity, R.layout.dialog_new_version, null);
						// Views in the inflated layout are looked up by tag, not by id.
						TextView tv_content = (TextView) viewLayout.findViewWithTag(R.id.content);
						tv_content.setText(content);
						final CheckBox notPrompt = (CheckBox) viewLayout.findViewWithTag(R.id.notPrompt);
						CustomeDialog.showNewVersionDialog(activity, viewLayout, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Opens the download URL with ACTION_VIEW, so whichever app
								// handles the link does the download and no download progress is
								// expected here.
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(downURL);
								intent.setData(content_url);
								activity.startActivity(intent);
								unRegisterReceiver();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								unRegisterReceiver();
								// The choice is stored only on declining; confirming or cancelling
								// leaves the flag unchanged.
								if (notPrompt.isChecked()) {
									SharedPreferences sp = activity.getSharedPreferences(
											activity.getPackageName(), Activity.MODE_PRIVATE);
									Editor editor = sp.edit();
									editor.putBoolean(Constants.SHARED_PREFERENCES_SHOW_NEW_VERSION_DIALOG, false);
									editor.commit();
								}
							}
						}, new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								unRegisterReceiver();
							}
						});
					} else {
						// With prompting turned off, a successful check ends here with no UI.
						unRegisterReceiver();
					}
				}
			} else if (code.equals(Constants.SERVER_RESULT_CODE_NOT_HAS_SESSIONID)) {
				// reLoginCount starts at 1: the first 408 lowers it to 0 and triggers one login, a
				// second 408 lowers it to -1 and the check is abandoned, so at most one retry
				// happens.
				reLoginCount--;
				if (reLoginCount < 0) {
					Log.i(Constants.LOG_TAG, getClass().getName() + "版本检测服务返回状态:" + code + "，sessionId 校验失败"
							+ "，重新登录次数小于0，放弃版本检测");
					unRegisterReceiver();
				} else {
					Log.i(Constants.LOG_TAG, getClass().getName() + "版本检测服务返回状态:" + code + "，sessionId 校验失败"
							+ "，重新登录");
					// The login result returns through UserLoginListener, which either repeats
					// start() or unregisters.
					Intent service = new Intent(activity, UserLoginService.class);
					service.setAction("com.bridevex.framework.receiver.userlogin." + activity.getPackageName()
							+ ".checkversion." + randomName);
					activity.startService(service);
				}
			} else {
				unRegisterReceiver();
			}
		}

	}

	private class DownloadFileListener implements OnDownloadFileListener {

		@Override
		public void onResult(int status, long length, long readLength, String fileName) {
			// START arrives repeatedly while reading; length and readLength are cast to int for
			// the dialog's max and progress.
			if (status == DownloadFileService.DOWNLOAD_STATUS_START) {// 下载中
				downloadDialog.setMax((int) length);
				downloadDialog.setProgress((int) readLength);
			} else if (status == DownloadFileService.DOWNLOAD_STATUS_FINISH) {// 下载完成，安装新的APK
				downloadDialog.dismiss();
				// Hands the downloaded file to the package installer, then stops the download
				// service using the same action and finishes the calling activity.
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
				activity.startActivity(install);
				unRegisterReceiver();
				Intent service = new Intent(activity, DownloadFileService.class);
				service.setAction("com.bridevex.framework.receiver.downloadfile." + activity.getPackageName() + "."
						+ randomName);
				activity.stopService(service);
				activity.finish();
			} else if (status == DownloadFileService.DOWNLOAD_STATUS_TIME_OUT || status == DownloadFileService.DOWNLOAD_STATUS_EXCEPTION) {// 下载失败或取消
				downloadDialog.dismiss();
				unRegisterReceiver();
				Intent service = new Intent(activity, DownloadFileService.class);
				service.setAction("com.bridevex.framework.receiver.downloadfile." + activity.getPackageName() + "."
						+ randomName);
				activity.stopService(service);
			}
		}

	}

	private class UserLoginListener implements OnUserLoginListener {

		@Override
		public void onLogin(String sessionId, String endTime) {
			// The new session id and end time are committed synchronously before start(), because
			// start() reads the session id back from these same preferences.
			SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(),
					Activity.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString(Constants.X_SESSION_ID, sessionId);
			editor.putString(Constants.END_TIME, endTime);
			editor.commit();
			Log.i(Constants.LOG_TAG, getClass().getName() + "版本检测服务返回，重新登录成功");
			start();
		}

		@Override
		public void onError(String code) {
			// Any login error ends the check; the code itself is not inspected.
			Log.i(Constants.LOG_TAG, getClass().getName() + "版本检测服务,重新登录失败，放弃版本检测");
			unRegisterReceiver();
		}

	}

}
