/*
 * Collects app-wide values: the server address, history database names, message codes, broadcast
 * action names and preference keys. It also holds a few mutable static fields with setters, which
 * act as a single shared value for every caller in the process.
 */
package com.bridevex.dingweiqinren.util;

/**
 * 常量类 包含常用常量项
 *
 */
public class Constants
{
	public static final String CLIENT_SVN = "1.1.26.13.5.20130228";
	public static final int CLIENT_NO = 1;

	/**
	 * 请求服务器接口地址
	 */
	public static final String CLIENT_URL = "http://203.0.113.1:8084/msp/TerminalGate";
	/**
	 * 第一次进来加载历史数据 最多条数
	 */
	public static final int FAMILY_NUM = 900;
	/**
	 * 数据库
	 */
	public static final String HISTORY_DB_NAME = "history_db";
	public static final String HISTORY_DB_TABLE = "history";
	public static final int HISTORY_DB_Version = 1;
	/**
	 * 数据库 列名
	 */
	public static final String DB_COLUMN_ID = "_id";
	public static final String DB_COLUMN_NUMBER = "number";
	public static final String DB_COLUMN_NAME = "name";
	/**
	 * 一些其他常量
	 */
	public static final String CHINA_MOBILE = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
	public static final String KEY_LOGIN_TYPE = "login_type";
	public static final String KEY_SP_LOGIN_TYPE = "login";//通讯录过来 直接登陆时 标识
	/**
	 * 消息码 或 标记
	 */
	public static final int IO_EXCEPTION = 1001;
	public static final int PARSE_EXCEPTION = 1002;
	public static final int LOCATE_REQUEST_FAILED = 1000;
	public static final int LOCATE_FAILED = 999;
	public static final int LOCATE_FAILED_REFUSE = 998;
	public static final int LOCATION_STEP_2 = 1009;
	public static final int CONTROL_DISAPPEAR = 10;
	/**
	 * These state values are not final; the current state starts at -1, which matches neither
	 * DOING nor FINISH until serLocationState is called.
	 */
	public static int LOCATION_STATE_DOING = 0;
	public static int LOCATION_STATE_FINISH = 1;
	public static int LOCATION_STATE_CURRENT = -1;

	public static void serLocationState(int variable)
	{
		LOCATION_STATE_CURRENT = variable;
	}

	public static boolean LOGIN_FLAG = false;

	public static void setLoginFlag(boolean flag)
	{
		LOGIN_FLAG = flag;
	}

	/**
	 * Starts true, so a stop counts as requested until setStopLocation(false) is called.
	 */
	public static boolean STOP_LOCATION = true;

	public static void setStopLocation(boolean flag)
	{
		STOP_LOCATION = flag;
	}

	public static int POPUP_WIDTH = 300;

	public static void setPopupWidth(int width)
	{
		POPUP_WIDTH = width;
	}

	public static final String LOCATION_RESULT_ACTION = "com.bridevex.dingweiqinren.locationresult";
	public static final String LOCATION_FAILED_ACTION = "com.bridevex.dingweiqinren.locationfailed";
	/**
	 * 属性key值
	 */
	public static final String KEY_ADDRESS = "location";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lon";
	public static final String KEY_NAME = "name";
	public static final String KEY_NUMBER = "number";
	public static final String KEY_TYPE = "type";
	public static final String KEY_ORDER = "order";
	public static final String KEY_CLOCK = "clock";
	public static final String KEY_RELATION = "relation";
	public static final String KEY_X = "x";
	public static final String KEY_Y = "y";
	public static boolean ADDRESS_DETAIL = false;

	public static void setAddressDetail(boolean state)
	{
		ADDRESS_DETAIL = state;
	}
}
