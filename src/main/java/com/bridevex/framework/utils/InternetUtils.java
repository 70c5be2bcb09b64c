/*
 * Checks connectivity and, when needed, shows a confirm dialog that sends the user to the system
 * settings screen. The first-page flag switches the message, changes the negative button from
 * cancel to quit, and decides whether a cancel listener is attached. The group flag routes the
 * dialog and the settings request through the parent activity when one exists. Settings is started
 * for a result with Constants.SET_INTERNET_REQUEST, so the launching activity or its parent
 * receives that request code on return.
 */
package com.bridevex.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.bridevex.framework.Constants;
import com.bridevex.framework.dialog.CustomeDialog;
import com.bridevex.framework.resource.R;

public class InternetUtils {
	public static boolean hasInternet(Context context){
		return NetworkTools.isNetworkAvailable(context);
	}
	public static void setInternet(final boolean isFormFirstPage,final boolean isGroup,final Activity activity,final Runnable mRunOnCancel){
		// For a group child, the dialog is shown on the parent activity when one exists, falling
		// back to the activity itself.
		CustomeDialog.showConfirmDialog(isGroup?(activity.getParent()==null?activity:activity.getParent()):activity, R.string.dialog_title_prompt, isFormFirstPage?R.string.dialog_netstate_message_first:R.string.dialog_netstate_message, R.string.btn_set_internet, isFormFirstPage?R.string.btn_quit:R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent mIntent;				
						// Devices above API level 10 open the general settings screen; older ones
						// open the wireless settings screen.
						if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
							mIntent = new Intent( android.provider.Settings.ACTION_SETTINGS);
						}else{
							mIntent = new Intent( android.provider.Settings.ACTION_WIRELESS_SETTINGS);							
						}
						if(isGroup && activity.getParent()!=null){
							activity.getParent().startActivityForResult(mIntent, Constants.SET_INTERNET_REQUEST);
						}else{
							activity.startActivityForResult(mIntent, Constants.SET_INTERNET_REQUEST);							
						}
					}
				},
				isFormFirstPage?new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,  int which) {
						dialog.dismiss();
						// From the first page, the negative button closes the activity instead of
						// running the callback.
						activity.finish();
					}
				}:new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,  int which) {
						dialog.dismiss();
						if(mRunOnCancel!=null){
							// The callback runs on a new background thread, so it must not touch
							// views directly.
							new Thread(mRunOnCancel).start();
						}
					}
				},isFormFirstPage,isFormFirstPage?null:new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if(mRunOnCancel!=null){
							new Thread(mRunOnCancel).start();
						}			
					}
				}
			);
	}

}
