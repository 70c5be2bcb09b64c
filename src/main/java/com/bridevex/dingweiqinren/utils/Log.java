/*
 * Wraps android.util.Log with one fixed tag and a compile-time DEBUG switch that silences every
 * method when false. Only the one-argument i splits long messages into 1024-character pieces; the
 * other methods pass text through whole.
 */
package com.bridevex.dingweiqinren.utils;

public class Log {
	public final static boolean DEBUG = true;

	public static final String LOG_TAG = "com.youdi.localask";

	public static void i(String str) {
		if (DEBUG) {
			log(str);
		}
	}

	public static void i(String str, Throwable e) {
		if (DEBUG) {
			android.util.Log.i(LOG_TAG, str, e);
		}
	}

	public static void d(String str) {
		if (DEBUG) {
			android.util.Log.d(LOG_TAG, str);
		}
	}

	public static void d(String str, Throwable e) {
		if (DEBUG) {
			android.util.Log.d(LOG_TAG, str, e);
		}
	}

	public static void e(String str) {
		if (DEBUG) {
			android.util.Log.e(LOG_TAG, str);
		}
	}

	public static void e(String str, Throwable e) {
		if (DEBUG) {
			android.util.Log.e(LOG_TAG, str, e);
		}
	}

	// 超长日志按1024个字符分段输出
	private static void log(String str) {
		if (str.length() <= 1024) {
			android.util.Log.i(LOG_TAG, str);
		} else {
			int begin = 0;
			int end = 1024;
			while (end < str.length()) {
				String subStr = str.substring(begin, end);
				android.util.Log.i(LOG_TAG, subStr);
				begin = end;
				end += 1024;
				if (end >= str.length()) {
					end = str.length();
					String lastStr = str.substring(begin, end);
					android.util.Log.i(LOG_TAG, lastStr);
				}
			}
		}
	}
}
