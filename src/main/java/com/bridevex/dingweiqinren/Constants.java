/*
 * Holds app-wide constants: activity request and result codes, integer and string error codes,
 * preference, extra and response-field keys, HTTP header names, broadcast actions and a computed
 * download cache path. A few fields are mutable statics changed through static setters, which
 * makes them shared process-wide state that any class can read or write. These fields are not
 * volatile or synchronized and are not persisted, so they go back to their initial values when the
 * process restarts. Server result codes are Strings, so callers compare them with equals rather
 * than ==.
 */
package com.bridevex.dingweiqinren;

import android.os.Environment;

import java.io.File;

public class Constants {
	/**
	 * Login uses request code 5001 with one of three result codes: 5002 for success, 5003 for
	 * error and 5004 for cancel. Registration uses 5005 and 5006.
	 */
	public static final int OTHER_USER_LOGIN_REQUEST = 5001;
	public static final int OTHER_USER_LOGIN_OK_RESULT = 5002;
	public static final int OTHER_USER_LOGIN_ERROR_RESULT = 5003;
	public static final int OTHER_USER_LOGIN_CANCEL_RESULT = 5004;
	public static final int OTHER_USER_REGISTER_REQUEST = 5005;
	public static final int OTHER_USER_REGISTER_RESULT = 5006;
	
	
	/**
	 * Integer failure codes in the range 992 to 1002 are kept apart from the String server codes
	 * further down, so an int code is never confused with a server result string.
	 */
	public static final int CE_EXCEPTION = 996;

	public static final int CTE_EXCEPTION = 995;
	
	
	public static final int LOCATE_FAILED_SEARCH = 997;
	
	public static final int PARSE_EXCEPTION = 1002;
	
	public static final int IO_EXCEPTION = 1001;
	
	public static final int LOCATE_REQUEST_FAILED = 1000;

	public static final int LOCATE_ERROR_408 = 992;

	public static final int LOCATE_ERROR_TRAN = 993;

	public static final int LOCATE_NO_RESPONSE = 994;
	

	public static final int LOCATE_FAILED = 999;

	public static final int LOCATE_FAILED_REFUSE = 998;

	/**
	 * DOING (0) and FINISH (1) are not final, but nothing here changes them. Treat them as fixed
	 * values to compare against LOCATION_STATE_CURRENT.
	 */
	public static int LOCATION_STATE_DOING = 0;// 正在定位

	public static int LOCATION_STATE_FINISH = 1;

	/**
	 * Starts at -1, which equals neither DOING nor FINISH, so it reads as no location state until
	 * serLocationState is first called.
	 */
	public static int LOCATION_STATE_CURRENT = -1;

	/**
	 * Starts true, so location counts as stopped until setStopLocation(false) is called.
	 */
	public static boolean STOP_LOCATION = true;// 手动关闭定位

	public static int LOGIN_FLAG = 0;

	/**
	 * The default of 300 is overwritten in FirstActivity.onCreate according to screen density.
	 */
	public static int POPUP_WIDTH = 300;

	public static boolean ADDRESS_DETAIL = false;

	public static boolean HIS_DETAIL = false;

	/**
	 * A plain static write with no synchronization, so a reader on another thread is only
	 * guaranteed to see the new value if something else orders the two threads.
	 */
	public static void serLocationState(int state) {
		LOCATION_STATE_CURRENT = state;
	}

	public static void setStopLocation(boolean x) {
		STOP_LOCATION = x;
	}

	public static void setLoginFlag(int flag) {
		LOGIN_FLAG = flag;
	}

	public static void setPopupWidth(int x) {
		POPUP_WIDTH = x;
	}

	public static void setAddressDetail(boolean x) {
		ADDRESS_DETAIL = x;
	}

	public static void setHisDetail(boolean x) {
		HIS_DETAIL = x;
	}

	/**
	 * Field names are sent or read exactly as written and are case-sensitive. For example,
	 * DOWN_URL is "downURL" while WAP_URL is all lower case.
	 */
	public static final String APP_TYPE = "appType";

	public static final String DEVICE_MODEL = "deviceModel";

	public static final String SVN = "svn";

	public static final String RESULT = "result";

	public static final String TOKEN = "token";

	public static final String RANDOM = "random";

	public static final String DESCRIPTION = "description";

	public static final String SOFTWARE_TITLE = "softwareTitle";

	public static final String SOFTWARE_LEVEL = "softwareLevel";

	public static final String SOFTWARE_CONTENT = "softwareContent";

	public static final String DOWN_URL = "downURL";

	public static final String WAP_URL = "wapurl";

	/**
	 * Serves as the SharedPreferences file name and also as a directory name inside
	 * DOWNLOAD_CACHE_PATH, so changing it moves the cache directory too.
	 */
	public static final String SHARED_PREFERENCES = "com.bridevex.framework";

	public static final String SHARED_PREFERENCES_TOKEN = "accessToken";

	public static final String SHARED_PREFERENCES_MSISDN = "userMsisdn";

	public static final String SHARED_PREFERENCES_PASSWORD = "userPassword";

	public static final String SHARED_PREFERENCES_IMSI = "userIMSI";

	public static final String SHARED_PREFERENCES_SHOW_NEW_VERSION_DIALOG = "showNewVersionDialog";

	public static final String SHARED_PREFERENCES_CITY_CODE = "cityCode";
	
	public static final String SHARED_PREFERENCES_CITY_Name = "cityName";
	
	/**
	 * FirstActivity reads KEY_LOGIN_TYPE as an int from the preferences file named by
	 * KEY_SP_LOGIN_TYPE, and gets 0 when the key is absent.
	 */
	public static final String KEY_LOGIN_TYPE = "login_type";
	
	public static final String KEY_SMS_TOKEN = "sms_token";
	
	public static final String KEY_SMS_ACCOUNT = "sms_account";
	
	public static final String KEY_SP_LOGIN_TYPE = "login";
	
	/**
	 * An anchored pattern that must match the whole string: a three-character prefix followed by
	 * exactly eight digits, eleven characters in total.
	 */
	public static final String CHINA_MOBILE = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

	/**
	 * "_id" is the primary-key column name that Android cursor adapters require.
	 */
	public static final String DB_COLUMN_NAME = "name";
	public static final String DB_COLUMN_NUMBER = "number";
	public static final String DB_COLUMN_ID = "_id";
	public static final String HISTORY_DB_NAME = "history_db";
	public static final String HISTORY_DB_TABLE = "history";
	public static final int HISTORY_DB_Version = 1;
	
	public static final String SHARED_KEY = "YOUR_SHARED_KEY";

	// key
	public static final String X_SESSION_ID = "x-session-id";

	/**
	 * The sysVersion field is always sent with the fixed value SYS_VERSION_VALUE.
	 */
	public static final String SYS_VERSION = "sysVersion";

	public static final String SYS_VERSION_VALUE = "Android";

	public static final String TAG_VERCODE = "vercode";

	public static final String TAG_PASSWORD = "password";

	public static final String TAG_MSISDN = "msisdn";

	public static final String SPID = "spid";

	public static final String SPID_VALUE = "YOUR_SPID";

	public static final String TAG_OLD_PASSWORD = "oldpassword";
	
	public static final String TAG_NEW_PASSWORD = "newpassword";
	
	public static final String TAG_LIST = "list";

	public static final String TAG_IP = "ip";

	public static final String TAG_PORT = "port";

	/**
	 * Capitalised tag names must match the response element names exactly.
	 */
	public static final String TAG_USER_SCORE_RSP = "UserScoreRsp";

	public static final String TAG_GLORY_SCORE = "GloryScore";
	
	public static final String TAG_DO_SCORE = "DoScore";
	
	public static final String TAG_GLORY_LEVEL = "GloryLevel";
	
	public static final String TAG_LEVEL_NO = "LevelNo";
	
	public static final String TAG_UPDATE_TIME = "UpdateTime";
	
	/**
	 * KEY_LAT, KEY_LON, KEY_ADDRESS and KEY_CLOCK hold the same strings that FirstActivity writes
	 * literally as intent extras ("lat", "lon", "location", "clock"). If these values change, the
	 * two sides no longer agree.
	 */
	public static final String KEY_LOCATE = "i_other_locate";

	public static final String KEY_LAT = "lat";
	
	public static final String KEY_LON = "lon";
	
	public static final String KEY_ADDRESS = "location";
	
	public static final String KEY_CLOCK = "clock";
	
	public static final String KEY_TYPE = "type";

	/**
	 * KEY_NAME and KEY_NUMBER have the same values as DB_COLUMN_NAME and DB_COLUMN_NUMBER.
	 */
	public static final String KEY_NAME = "name";
	
	public static final String KEY_NUMBER = "number";

	public static final String KEY_X = "x";
	
	public static final String KEY_Y = "y";

	public static final String KEY_RELATION = "relation";

	public static final String KEY_ORDER = "order";

	public static final String END_TIME = "endtime";
	
	public static final String TAG_MESSAGE = "Message";

	public static final String TAG_MSG_ID = "MsgID";

	public static final String TAG_MSG_CONT = "MsgCont";

	public static final String TAG_MSG_CONTENT = "MsgContent";

	/**
	 * Keys for a download record: total length, bytes read so far, name, status, random name and
	 * path.
	 */
	public static final String TAG_DOWNLOAD_FILE_LENGTH = "length";

	public static final String TAG_DOWNLOAD_FILE_READ_LENGTH = "readLength";

	public static final String TAG_DOWNLOAD_FILE_NAME = "name";

	public static final String TAG_DOWNLOAD_FILE_STATUS = "status";

	public static final String TAG_DOWNLOAD_FILE_RANDOM_NAME = "randomName";

	public static final String TAG_DOWNLOAD_FILE_PATH = "path";

	public static final String TAG_INTER_AMN = "InterAMN";

	public static final String TAG_APP_TYPE_ID = "AppTypeId";

	public static final String TAG_APP_TYPE_NAME = "AppTypeName";

	public static final String TAG_APPLICATION = "Application";

	public static final String TAG_APP_SVN = "AppSVN";

	public static final String TAG_APP_ID = "AppID";

	public static final String TAG_APP_NAME = "AppName";

	public static final String TAG_APP_PKG_NAME = "AppPkgName";

	public static final String TAG_APP_PKG_SIGN = "AppPkgSign";

	public static final String TAG_APP_DOWN_URL = "AppDownURL";

	public static final String TAG_APP_IMAGE_URL = "AppImageURL";

	public static final String TAG_APP_INFO = "AppInfo";

	// server return status code
	public static final String SERVER_RESULT_CODE_SUCCESS = "200";

	// server response error code
	public static final String SERVER_RESULT_CODE_NOT_NEED_UPDATE_VERSION = "1206";

	public static final int CONTROL_DISAPPEAR = 10;

	public static final int FORCED_UPDATES = 1;

	// server response error code
	public static final String SERVER_RESULT_CODE_MSISDN_ALREADY_REGISTER = "1201";

	/**
	 * Checks of these server codes are exact String comparisons.
	 */
	public static final String SERVER_RESULT_CODE_ERROR_VERCODED = "1203";

	/**
	 * ERROR_ACCOUNT_OR_PASSWORD and ERROR_NOT_REGISTER_MSISDN share the value "1204", so a
	 * comparison against either one matches the same response.
	 */
	public static final String SERVER_RESULT_CODE_ERROR_ACCOUNT_OR_PASSWORD = "1204";

	public static final String SERVER_RESULT_CODE_ERROR_NOT_REGISTER_MSISDN = "1204";

	/**
	 * The codes 401, 402, 403 and 408 are Strings, not ints, so they are compared with equals.
	 */
	public static final String SERVER_RESULT_CODE_NOT_FIND_TOKEN = "401";

	public static final String SERVER_RESULT_CODE_NOT_HAS_SESSIONID = "408";

	public static final String SERVER_RESULT_CODE_FAILED_TOKEN = "402";

	public static final String SERVER_RESULT_CODE_LESS_THEN_COUNTER = "403";

	public static final String SERVER_RESULT_NOT_HAVE_MORE_APPLICATION = "1101";

	/**
	 * Codes 100000 through 100005 are six digits long, so they cannot collide with the three- and
	 * four-digit server codes above.
	 */
	public static final String SERVER_RESULT_CODE_TIME_OUT = "100000";

	public static final String SERVER_RESULT_CODE_REQUEST_EXCEPTION = "100001";

	public static final String SERVER_RESULT_CODE_SERVER_ERROR = "100002";

	public static final String SERVER_RESULT_CODE_SERVER_NOFOUND_RESULT = "100003";

	public static final String SERVER_RESULT_LOGIN_FAILED = "100004";

	public static final String SERVER_RESULT_NOT_HAS_SIM = "100005";

	// client state
	public static final int CLIENT_NO = 1;

	public static final int FAMILY_NUM = 900;

	// use dp http headers

	public static final String X_DP_PROTOCOL_VERSION = "x-dp-protocol-version";

	/**
	 * Header names are lower case.
	 */
	public static final String X_SERIALNUM = "x-serialnum";

	public static final String X_DP_COUNTER = "x-dp-counter";

	public static final String X_UP_BEAR_TYPE = "x-up-bear-type";

	public static final String X_DP_IMSI = "x-dp-imsi";

	public static final String X_AGENT_VERSION = "x-agent-version";

	public static final String X_DP_TKC = "x-dp-tkc";

	// 请求访问MLOC代理接口验证接口（SSO）
	public static final String REQUEST_TOKEN_URL = "http://203.0.113.180:8390/amnaccess/getToken";

	public static final String CLIENT_URL = "http://203.0.113.32:8084/msp/TerminalGate";

	/**
	 * Broadcast action strings are prefixed with the application package name, and the sender and
	 * the receiver must use the same string.
	 */
	public static final String MAIN_FINISH_ACTION = "com.bridevex.dingweiqinren.main_finish_and_exit";

	public static final String LOG_TAG = "framework";

	public static final String CLIENT_SVN = "1.1.26.13.5.20130228";

	public static final String TAG_SMSCODE = "smscode";

	/**
	 * This is computed once, when the class is first loaded, so later changes to external storage
	 * are not reflected. It ends with a separator, so a file name can be appended directly:
	 * <external>/com.bridevex.framework/cache/.
	 */
	public static final String DOWNLOAD_CACHE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ Constants.SHARED_PREFERENCES
			+ File.separator
			+ "cache"
			+ File.separator;

	public final static String MAIN_LOCATE_ACTION = "com.bridevex.dingweiqinren.main_locate";

	public final static String LOCATION_RESULT_ACTION = "com.bridevex.dingweiqinren.locationresult";

	public final static String LOCATION_ERROR_ACTION = "com.bridevex.dingweiqinren.locationerror";

	public final static String LOCATION_FAILED_ACTION = "com.bridevex.dingweiqinren.locationfailed";

	/**
	 * Request codes 100 and 101 differ from the login and registration request codes above.
	 */
	public static final int SET_INTERNET_REQUEST = 100;

	public static final int SET_SEARCH_KEY_REQUEST = 101;

	/**
	 * The step codes 1009 and 1010 sit just above the 1000 to 1002 failure codes and do not
	 * overlap them.
	 */
	public static final int LOCATION_STEP_2 = 1009;

	public static final int LOCATION_STEP_3 = 1010;

	public static final String SMS_SERVER_NUMBER = "10650000";// 短信服务器号码

	/**
	 * KEY_ORDAR_TYPE and KEY_ORDAR_CONTENT are a pair of keys: the type of an SMS order and its
	 * content.
	 */
	public static final String KEY_ORDAR_TYPE = "order_type";// 短信指令类型

	public static final String KEY_ORDAR_CONTENT = "order_content";// 短信指令内容

	public static final String FPP_SERVICE_ID = "YOUR_FPP_SERVICE_ID";// 获取FPP Token的服务ID

}
