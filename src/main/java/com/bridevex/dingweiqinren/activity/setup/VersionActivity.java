/*
 * Runs a version check and, for a forced update, an in-app download followed by the installer.
 * Tapping update starts CheckVersionService with session and device extras and shows a wait
 * dialog. CheckVersionReceiver reports the check back through the seven-argument onResult, which
 * picks a forced, optional or failure dialog. A forced update starts DownloadFileService, whose
 * progress comes back through DownloadFileReceiver to the four-argument onResult. The cancelCheck
 * flag links the wait dialog's cancel to the next check result.
 */
package com.bridevex.dingweiqinren.activity.setup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridevex.dingweiqinren.AppActivity;
import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.AboutActivity;
import com.bridevex.framework.dialog.CustomeDialog;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.receiver.CheckVersionReceiver;
import com.bridevex.framework.receiver.DownloadFileReceiver;
import com.bridevex.framework.service.CheckVersionService;
import com.bridevex.framework.service.DownloadFileService;
import com.bridevex.framework.utils.MobileTools;

import java.io.File;

public class VersionActivity extends AppActivity implements View.OnClickListener,
		CheckVersionReceiver.OnCheckVersionListener, DownloadFileReceiver.OnDownloadFileListener,
		DialogInterface.OnCancelListener {

	/**
	 * Both receivers are registered in onCreate and unregistered in onDestroy, so they deliver
	 * results only while this activity exists.
	 */
	private CheckVersionReceiver checkVersionReceiver;
	private DownloadFileReceiver downloadFileReceiver;
	private ProgressDialog checkVersionDialog;
	private ProgressDialog downloadDialog;
	/**
	 * Set when the user cancels the wait dialog, so that the next check result is dropped once
	 * instead of opening dialogs.
	 */
	private boolean cancelCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity);

		findViewById(R.id.update).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) this.findViewById(R.txt.new_title)).setText("软件升级");
		checkVersionReceiver = new CheckVersionReceiver(this);
		registerReceiver(checkVersionReceiver, new IntentFilter(
				"com.bridevex.framework.receiver.checkversion"));
		downloadFileReceiver = new DownloadFileReceiver(this);
		registerReceiver(downloadFileReceiver, new IntentFilter(
				"com.bridevex.framework.receiver.downloadfile"));
		// Built once and made non-cancelable, so only a status from the download service can close
		// it. Max and progress start at 0 until the first START status arrives.
		downloadDialog = new ProgressDialog(this);
		downloadDialog.setTitle(R.string.dialog_title_dowanload);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setCancelable(false);
		downloadDialog.setMax(0);
		downloadDialog.setProgress(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Balances the registrations made in onCreate; leaving a receiver registered past destroy
		// would leak this activity.
		unregisterReceiver(checkVersionReceiver);
		unregisterReceiver(downloadFileReceiver);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.back_btn:
			finish();
			break;

		case R.id.update:
			Intent checkVersionService = new Intent(this,
					CheckVersionService.class);
			// Uses the same action string as the filter on checkVersionReceiver.
			checkVersionService.setAction("com.bridevex.framework.receiver.checkversion");

			Bundle checkVersionExtras = new Bundle();
			// Reads the session id from preferences named after the package, sending an empty
			// string if none was stored.
			String sessionid = getSharedPreferences(getPackageName(), MODE_PRIVATE)
					.getString("x-session-id", "");
			checkVersionExtras.putString("x-session-id", sessionid);

			MobileTools mt = new MobileTools(this);
			PhoneInfo pi = mt.readPhoneInfo();
			checkVersionExtras.putString("x-dp-imsi", pi.getImsi());
			checkVersionExtras.putString("svn", pi.getVersion());
			checkVersionExtras.putString("deviceModel",
					pi.getBrand() + "-" + pi.getModel());

			checkVersionService.putExtras(checkVersionExtras);
			startService(checkVersionService);

			// A new wait dialog is created on every tap. onResult dismisses it, and cancelling it
			// marks the pending result to be ignored.
			checkVersionDialog = new ProgressDialog(this);
			checkVersionDialog.setMessage(getResources().getString(
					R.string.dialog_wait_check_version));
			checkVersionDialog.setOnCancelListener(this);
			checkVersionDialog.show();
			break;

		case R.id.about:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;

		}
	}

	@Override
	public void onResult(String status, final String downURL, String title,
			String message, int type, String newVersion, String desc) {
		// Resetting the flag here means only the one result after a cancel is discarded, and later
		// checks are handled normally.
		if (cancelCheck) {
			cancelCheck = false;
			return;
		}
		checkVersionDialog.dismiss();

		// Any status other than the string "200" shows the generic version message dialog.
		if (status.equals("200")) {
			// level 1 means a forced update
			boolean isForceUpdate = ((type == Constants.FORCED_UPDATES) ? true : false);

			// Fills the new version and the server message, in that order, into the format
			// resource.
			String msg = String.format(getResources().getString(
					R.string.dialog_message_checkversion), newVersion, message);
			if (isForceUpdate) {
				// The positive button downloads the update inside the app. The negative button
				// finishes this activity, so the user cannot stay on it without updating.
				CustomeDialog.showFocedUpdateDialog(this, msg,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								Intent downloadService = new Intent(
										VersionActivity.this,
										DownloadFileService.class);
								downloadService
										.setAction("com.bridevex.framework.receiver.downloadfile");
								downloadService.putExtra("downURL", downURL);
								downloadService
										.putExtra(
												"path",
												Constants.DOWNLOAD_CACHE_PATH);
								// The current millisecond count is passed as a name, so each
								// download request gets a distinct value.
								downloadService.putExtra("randomName",
										String.valueOf(System
												.currentTimeMillis()));
								startService(downloadService);
								// Shown empty here; the first START status gives it a real
								// maximum.
								downloadDialog.show();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
			} else {
				// An optional update does not use the download service: the URL goes to an
				// ACTION_VIEW intent for whatever app handles it, and declining just closes the
				// dialog.
				CustomeDialog.showNewVersionDialog(this, msg,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri ConUri = Uri.parse(downURL);
								intent.setData(ConUri);
								startActivity(intent);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						});
			}

		} else {
			CustomeDialog.showConfirmDialog(this,
					R.string.dialog_message_version, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}

	@Override
	public void onResult(int type, long filelength, long hasread,
			String fileName) {
		// Each START status copies the total length and bytes read into the bar. Both are cast to
		// int, so lengths above Integer.MAX_VALUE would not show correctly.
		if (type == DownloadFileService.DOWNLOAD_STATUS_START) {
			downloadDialog.setMax((int) filelength);
			downloadDialog.setProgress((int) hasread);
		} else if (type == DownloadFileService.DOWNLOAD_STATUS_FINISH) {
			// On finish, the file is handed to the package installer through ACTION_VIEW with the
			// APK MIME type. The service is then stopped and this activity closes.
			downloadDialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(fileName)),
					"application/vnd.android.package-archive");
			startActivity(intent);

			Intent stopDownloadService = new Intent(this,
					DownloadFileService.class);
			stopDownloadService.setAction("com.bridevex.framework.receiver.downloadfile");
			stopService(stopDownloadService);
			finish();
		} else if (type == DownloadFileService.DOWNLOAD_STATUS_TIME_OUT
				|| type == DownloadFileService.DOWNLOAD_STATUS_EXCEPTION) {
			// On timeout or exception the service is stopped but the activity stays open, so the
			// user can tap update again.
			downloadDialog.dismiss();
			Intent stopDownloadService = new Intent(this,
					DownloadFileService.class);
			stopDownloadService.setAction("com.bridevex.framework.receiver.downloadfile");
			stopService(stopDownloadService);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the check wait dialog has this listener. Marking the flag lets onResult ignore the
		// reply that still arrives later.
		cancelCheck = true;
		dialog.dismiss();
	}
}
