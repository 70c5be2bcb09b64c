/*
 * Generates string serial numbers from a shared static prefix, the current time to the
 * millisecond, and a running counter.
 */
package com.bridevex.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 序列号生成工真类
 * 
 * 
 */
public class SerialNumberUtils {

	/**
	 * Shared across all calls; getCounter increments it on every call.
	 */
	public static long counter = 0;// 作为当毫秒相同的时候的顺序号

	public static String prefix = "";

	public static void setSerialNumberPrefix(String prefixStr) {
		prefix = prefixStr;
	}

	/**
	 * 生成序列号
	 * 
	 * @return
	 */
	public static String getSerialNumber() {
		SimpleDateFormat number = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss_SSS");
		Date myDate = new Date(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();
		// The result is the prefix, an underscore, the underscore-separated timestamp, then the
		// counter with no separator. An empty prefix gives a leading underscore.
		sb.append(prefix).append("_").append(number.format(myDate))
				.append(getCounter());
		return sb.toString();
	}

	public static long getCounter() {
		// Once the counter passes half of Long.MAX_VALUE it restarts at 0, so the next value
		// returned is 1.
		if (counter > Long.MAX_VALUE / 2) {
			counter = 0;
		}
		counter += 1;
		return counter;
	}

	public static void setCounter(long c) {
		counter = c;
	}

}
