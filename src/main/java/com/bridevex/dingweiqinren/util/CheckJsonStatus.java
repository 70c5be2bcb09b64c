/*
 * Classifies a server response string by parsing it once and looking for an error_code field,
 * either on the object itself or on any object inside a top-level array. checkStatus treats
 * anything unparseable as a failure, while checkSessionStatus treats it as a live session, so the
 * two can disagree on the same input.
 */
package com.bridevex.dingweiqinren.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 检查接口返回的JSON。出错时服务器返回 {"error_code":"…","error_desc":"…"}，
 * 正常时返回不带 error_code 的对象（如 {}、{"timing_locations":…}）或数组。
 */
public class CheckJsonStatus {

	/** 会话失效的错误码 */
	private static final String SESSION_INVALID = "20002";

	/**
	 * 是否成功：能解析为JSON对象或数组，且没有 error_code（数组时每个对象元素都没有）。
	 * null、空串和非JSON都算失败。
	 */
	public static boolean checkStatus(String json) {
		// Example: "{}" and "[1,{}]" pass, while {"error_code":"1"} and [{},{"error_code":"1"}]
		// fail.
		Object value = parse(json);
		if (value == null) {
			return false;
		}
		return errorCode(value) == null;
	}

	/**
	 * 会话是否有效：只有 error_code 为 20002 时返回 false，其他（包括无法解析）返回 true。
	 */
	public static boolean checkSessionStatus(String json) {
		Object value = parse(json);
		if (value == null) {
			return true;
		}
		// Only the first error_code found is compared, so an array whose first code is something
		// else counts as a valid session even if a later element carries 20002.
		return !SESSION_INVALID.equals(errorCode(value));
	}

	/** 解析为 JSONObject 或 JSONArray，不是这两者时返回 null */
	private static Object parse(String json) {
		if (json == null || json.trim().equals("")) {
			return null;
		}
		try {
			// nextValue reads only the first JSON value, so any text after it is not checked; a
			// bare string or number is returned but rejected below.
			Object value = new JSONTokener(json.trim()).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return value;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 取第一个 error_code，没有时返回 null */
	private static String errorCode(Object value) {
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			if (obj.has("error_code")) {
				return obj.optString("error_code");
			}
			return null;
		}
		JSONArray array = (JSONArray) value;
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null && obj.has("error_code")) {
				return obj.optString("error_code");
			}
		}
		return null;
	}
}
