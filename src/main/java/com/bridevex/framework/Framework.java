/*
 * Loads three optional settings from the application's manifest meta-data into the mutable statics
 * of Constants, then sets the SMS number and shared key for test or normal mode; call init once
 * before other framework code reads them.
 */
package com.bridevex.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bridevex.framework.utils.SerialNumberUtils;
import com.bridevex.framework.utils.StringUtils;

public class Framework {
	public static void init(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Absent or blank values leave SPID_VALUE and the serial prefix unchanged, while TEST
			// resets to false unless the value is the text true in any letter case.
			if (info != null && info.metaData != null) {
				Object spid = info.metaData.get("com.bridevex.framework.spid");
				if (spid != null) {
					String id = String.valueOf(spid);
					if (!StringUtils.isNullOrBlank(id))
						Constants.SPID_VALUE = id;
				}

				Object serialNumberPrefix = info.metaData.get("com.bridevex.framework.serialnumber.prefix");
				if (serialNumberPrefix != null) {
					String prefix = String.valueOf(serialNumberPrefix);
					if (!StringUtils.isNullOrBlank(prefix))
						SerialNumberUtils.setSerialNumberPrefix(prefix);
				}

				Object test = info.metaData.get("com.bridevex.framework.test");
				if (test != null) {
					String testStr = String.valueOf(test);
					if (!StringUtils.isNullOrBlank(testStr)) {
						if (testStr.toLowerCase().equals("true")) {
							Constants.TEST = true;
						} else {
							Constants.TEST = false;
						}
					} else {
						Constants.TEST = false;
					}
				} else {
					Constants.TEST = false;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, TEST keeps its previous value, which then decides the
			// branch below.
			e.printStackTrace();
		}

		if (Constants.TEST) {
			Constants.SMS_SERVER_NUMBER = "1065802523";
			Constants.SHARED_KEY = "YOUR_TEST_SHARED_KEY";
		} else {
			Constants.SMS_SERVER_NUMBER = "10658426";
			Constants.SHARED_KEY = "YOUR_SHARED_KEY";
		}
	}
}
