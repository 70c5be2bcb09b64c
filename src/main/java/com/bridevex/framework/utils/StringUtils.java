/*
 * Null-safe string checks: a blank test, an 11-digit mobile number test and a timestamp parse that
 * never throws.
 */
package com.bridevex.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/** 11位手机号码 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isNullOrBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * yyyyMMddHHmmss 格式的时间转为毫秒数，格式不对时取当前时间
	 */
	public static long getTime(String str) {
		// Any string that is not exactly 14 characters, or that fails to parse, yields the current
		// time; parsing uses the default time zone.
		if (str != null && str.length() == 14) {
			try {
				return new SimpleDateFormat("yyyyMMddHHmmss").parse(str).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return System.currentTimeMillis();
	}

	/**
	 * The number must be a 1, then a digit from 3 to 9, then nine more digits, with nothing before
	 * or after.
	 */
	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}
}
