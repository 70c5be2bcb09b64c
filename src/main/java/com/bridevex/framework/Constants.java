/*
 * Holds the shared keys and codes of the framework: intent-extra and header names, server result
 * codes as strings, XML tag names, preference keys and activity request codes. Most are final, but
 * SMS_SERVER_NUMBER, SPID_VALUE, SHARED_KEY and TEST are plain statics that Framework.init
 * overwrites from manifest meta-data, so code reading them should run after init. CheckVersion
 * compares reply codes with equals against the SERVER_RESULT_* strings, so a reply matches only on
 * the exact text.
 */
package com.bridevex.framework;

import android.os.Environment;

import java.io.File;

public class Constants {

	/** 获取AppType需要的 */
	public static final String APP_TYPE = "appType";
	/** 获取version需要使用到 */
	public static final String SVN = "svn";
	public static final String RANDOM = "random";// 随机数
	public static final String SPID = "spid";
	public static final String SYS_VERSION = "sysVersion";

	/** http请求所需的cookie */
	public static final String X_SESSION_ID = "x-session-id";

	/** http请求所需的cookie */
	public static final String X_AGENT_VERSION = "x-agent-version";

	/** 短信服务号码 */
	public static String SMS_SERVER_NUMBER = "10658426";

	/** http请求所需的cookie */
	public static final String X_DP_PROTOCOL_VERSION = "x-dp-protocol-version";
	/** http请求所需的cookie */
	public static final String X_DP_IMSI = "x-dp-imsi";
	/** http请求所需的cookie */
	public static final String X_DP_TKC = "x-dp-tkc";

	/** http请求所需的cookie */
	public static final String X_DP_COUNTER = "x-dp-counter";
	/** http请求所需的cookie */
	public static final String X_SERIALNUM = "x-serialnum";
	/** http请求所需的cookie */
	public static final String X_UP_BEAR_TYPE = "x-up-bear-type";

	/** http请求所需的SPID */
	public static String SPID_VALUE = "YOUR_SPID";

	/** 请求异常 */
	public static final String SERVER_RESULT_CODE_REQUEST_EXCEPTION = "100001";
	/** 服务端错误 */
	public static final String SERVER_RESULT_CODE_SERVER_ERROR = "100002";
	/** 服务端没有找到结果 */
	public static final String SERVER_RESULT_CODE_SERVER_NOFOUND_RESULT = "100003";
	/** 号码未注册 */
	public static final String SERVER_RESULT_CODE_ERROR_NOT_REGISTER_MSISDN = "1204";
	/** 验证码错误 */
	public static final String SERVER_RESULT_CODE_ERROR_VERCODED = "1203";
	/** 帐号或密码错误 */
	public static final String SERVER_RESULT_CODE_ERROR_ACCOUNT_OR_PASSWORD = "1204";
	/** 该号码已经被使用 */
	public static final String SERVER_RESULT_CODE_MSISDN_ALREADY_REGISTER = "1201";
	/** 登录失败 */
	public static final String SERVER_RESULT_LOGIN_FAILED = "100004";
	/** 不需要升级版本 */
	public static final String SERVER_RESULT_CODE_NOT_NEED_UPDATE_VERSION = "1206";
	/** 访问接口成功 */
	public static final String SERVER_RESULT_CODE_SUCCESS = "200";
	/** 超时，也包括连接超时 */
	public static final String SERVER_RESULT_CODE_TIME_OUT = "100000";
	/** 没有找到sim卡 */
	public static final String SERVER_RESULT_NOT_HAS_SIM = "100005";
	/** 没有更多应用 */
	public static final String SERVER_RESULT_NOT_HAVE_MORE_APPLICATION = "1101";
	/** 服务端返回没有找到短信中心消息列表信息 */
	public static final String SERVER_RESULT_CODE_NOT_HAS_MESSAGE_LIST = "1102";
	/** sessionId 校验失败 */
	public static final String SERVER_RESULT_CODE_NOT_HAS_SESSIONID = "408";

	/**
	 * Like the codes above, these are strings, so "401" and 401 as a number would not compare
	 * equal.
	 */
	public static final String SERVER_RESULT_CODE_NOT_FIND_TOKEN = "401";
	public static final String SERVER_RESULT_CODE_FAILED_TOKEN = "402"; // 访问令牌不对应
	public static final String SERVER_RESULT_CODE_LESS_THEN_COUNTER = "403"; // 短信验证码输入错误小于counter

	/** 缺少必须的参数 */
	public static final String SERVER_RESULT_CODE_REQUIRED_PARAMETER_MISSING = "400";

	/**
	 * Int request codes; they stay distinct from each other and from the 5001–5006 codes below.
	 */
	public static final int SET_INTERNET_REQUEST = 100;
	public static final int SET_SEARCH_KEY_REQUEST = 101;
	/**
	 * Tag passed to every Log.i call in CheckVersion.
	 */
	public static final String LOG_TAG = "framework";
	public static final String RESULT = "result";
	public static final String DESCRIPTION = "description";

	/**
	 * Not final because Framework.init assigns the value for test or normal mode.
	 */
	public static String SHARED_KEY = "YOUR_SHARED_KEY";

	public static final String TOKEN = "token";
	public static final String WAP_URL = "wapurl";
	/**
	 * Mixed-case names, matched only by their exact string value.
	 */
	public static final String TAG_DO_SCORE = "DoScore";
	public static final String TAG_USER_SCORE_RSP = "UserScoreRsp";
	public static final String TAG_GLORY_LEVEL = "GloryLevel";
	public static final String TAG_GLORY_SCORE = "GloryScore";
	public static final String TAG_INTER_AMN = "InterAMN";
	public static final String TAG_LEVEL_NO = "LevelNo";

	public static final String TAG_MSG_ID = "MsgID";
	public static final String TAG_MESSAGE = "Message";
	public static final String TAG_MSISDN = "msisdn";
	public static final String TAG_PASSWORD = "password";
	public static final String TAG_NEW_PASSWORD = "newpassword";
	public static final String TAG_OLD_PASSWORD = "oldpassword";

	public static final String TAG_IP = "ip";
	public static final String TAG_PORT = "port";

	public static final String TAG_APP_INFO = "AppInfo";
	public static final String TAG_APPLICATION = "Application";
	public static final String TAG_APP_ID = "AppID";
	public static final String TAG_APP_NAME = "AppName";
	public static final String TAG_APP_IMAGE_URL = "AppImageURL";
	public static final String TAG_APP_DOWN_URL = "AppDownURL";
	public static final String TAG_APP_TYPE_ID = "AppTypeId";
	public static final String TAG_APP_TYPE_NAME = "AppTypeName";
	public static final String TAG_APP_SVN = "AppSVN";

	public static final String TAG_APP_PKG_NAME = "AppPkgName";
	public static final String TAG_APP_PKG_SIGN = "AppPkgSign";

	public static final String TAG_MSG_CONTENT = "MsgContent";
	public static final String TAG_UPDATE_TIME = "UpdateTime";
	public static final String TAG_MSG_CONT = "MsgCont";
	public static final String TAG_LIST = "list";

	public static final String TAG_SMSCODE = "smscode";
	public static final String TAG_VERCODE = "vercode";

	/**
	 * Extra names for the download service; CheckVersion passes path and randomName when starting
	 * a download.
	 */
	public static final String TAG_DOWNLOAD_FILE_NAME = "name";
	public static final String TAG_DOWNLOAD_FILE_LENGTH = "length";
	public static final String TAG_DOWNLOAD_FILE_PATH = "path";
	public static final String TAG_DOWNLOAD_FILE_RANDOM_NAME = "randomName";
	public static final String TAG_DOWNLOAD_FILE_READ_LENGTH = "readLength";
	public static final String TAG_DOWNLOAD_FILE_STATUS = "status";

	// 更新等级
	public static final int FORCED_UPDATES = 1;// 强制更新

	/**
	 * Fixed value sent for the sysVersion field.
	 */
	public static final String SYS_VERSION_VALUE = "Android";

	public static final String SOFTWARE_TITLE = "softwareTitle";
	public static final String SOFTWARE_CONTENT = "softwareContent";
	public static final String SOFTWARE_LEVEL = "softwareLevel";

	/**
	 * Extra name under which the download URL goes to DownloadFileService.
	 */
	public static final String DOWN_URL = "downURL";
	public static final String NOTIFICATION_ICON_ID = "notificationIconId";
	/**
	 * Preference key where UserLoginListener stores the session end time next to the session id.
	 */
	public static final String END_TIME = "endtime";

	public static final String DEVICE_MODEL = "deviceModel";

	/**
	 * Evaluated once when the class loads, from the external storage directory; it ends with a
	 * separator so a file name can be appended directly.
	 */
	public static final String DOWNLOAD_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "com.bridevex.framework" + File.separator + "cache" + File.separator;

	/** 当前是否处与测试模式 */
	public static boolean TEST = false;

	/**
	 * CheckVersion and UserLoginListener open the preferences file named after the app package,
	 * not this value.
	 */
	public static final String SHARED_PREFERENCES = "com.bridevex.framework";
	public static final String SHARED_PREFERENCES_MSISDN = "userMsisdn";
	public static final String SHARED_PREFERENCES_PASSWORD = "userPassword";
	public static final String SHARED_PREFERENCES_IMSI = "userIMSI";
	public static final String SHARED_PREFERENCES_TOKEN = "accessToken";
	/**
	 * Read with a default of true; CheckVersion writes false only when the user declines with the
	 * checkbox ticked.
	 */
	public static final String SHARED_PREFERENCES_SHOW_NEW_VERSION_DIALOG = "showNewVersionDialog";

	/** 其他用户登录、注册的请求码与结果码 */
	public static final int OTHER_USER_LOGIN_REQUEST = 5001;
	/**
	 * Result codes paired with the 5001 login and 5005 register requests.
	 */
	public static final int OTHER_USER_LOGIN_OK_RESULT = 5002;
	public static final int OTHER_USER_LOGIN_ERROR_RESULT = 5003;
	public static final int OTHER_USER_LOGIN_CANCEL_RESULT = 5004;
	public static final int OTHER_USER_REGISTER_REQUEST = 5005;
	public static final int OTHER_USER_REGISTER_RESULT = 5006;

}
