/*
 * 代替中国移动定位SDK (com.cmcc.api.fpp) 的 Config：SDK的运行环境。LocationUtil2 按它选择
 * 小区/wifi串的分隔符（ENV_LANXUN 用 "|"，其它用 "+"）。
 */
package com.cmcc.api.fpp.login;

public class Config {

	public enum AppEnv {
		ENV_DEFAULT, ENV_LANXUN
	}

	public static AppEnv appEnv = AppEnv.ENV_DEFAULT;
}
