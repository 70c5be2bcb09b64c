/*
 * Checks connectivity and, when needed, asks the user to open the system wireless settings.
 * setInternet builds a two-button confirm dialog whose message, second button and cancel handling
 * depend on whether the caller is the first page. For an activity hosted inside a group activity,
 * both the dialog and the settings launch go through the parent.
 */
package com.bridevex.dingweiqinren.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.R;
import com.bridevex.framework.dialog.CustomeDialog;
import com.bridevex.framework.utils.NetworkTools;

public class InternetUtils {
	/**
	 * 是否有网络
	 */
	public static boolean hasInternet(Context context){
		return NetworkTools.isNetworkAvailable(context);
	}
	
	/**
	 * 设置网络
	 */
	public static void setInternet(final boolean firstPage, final boolean inGroupActivity, final Activity activity, final Runnable onCancelCallBack) {
		// Inside a group activity the parent hosts the dialog, and it also starts the settings
		// screen, so the result arrives in the parent's onActivityResult.
		CustomeDialog.showConfirmDialog(inGroupActivity ? activity.getParent() : activity,
				activity.getResources().getString(R.string.dialog_netstate_title),
				firstPage ? activity.getResources().getString(R.string.dialog_netstate_message_first) : activity.getResources().getString(R.string.dialog_netstate_message),
				R.string.btn_set_internet, firstPage ? R.string.btn_quit : R.string.btn_cancel,
				//设置网络
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// 打开网络设置界面
						Intent mIntent = new Intent("/");
						// Opens the system wireless settings screen by its explicit component.
						// The request code lets onActivityResult recognise the return.
						ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
						mIntent.setComponent(comp);
						mIntent.setAction("android.intent.action.VIEW");
						if(inGroupActivity){
							activity.getParent().startActivityForResult(mIntent, Constants.SET_INTERNET_REQUEST); // 如果操作成功,回调setResult()方法,否则onActivityResult()方法data为null
						} else {
							activity.startActivityForResult(mIntent, Constants.SET_INTERNET_REQUEST); // 如果操作成功,回调setResult()方法,否则onActivityResult()方法data为null
						}
					}
				},
				firstPage ? new DialogInterface.OnClickListener() {//退出
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				} : new DialogInterface.OnClickListener() {//取消
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The callback runs on a new thread, not the UI thread, so it must not
						// touch views directly; a back-press cancel on pages other than the first
						// does the same.
						if(onCancelCallBack != null)
							new Thread(onCancelCallBack).start();
					}
				},
				firstPage,
				firstPage ? null : new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if(onCancelCallBack != null)
							new Thread(onCancelCallBack).start();
					}
				}
		);
	}
}
