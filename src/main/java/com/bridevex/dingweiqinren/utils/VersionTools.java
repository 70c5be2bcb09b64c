/*
 * Compares dotted version strings part by part as integers, so 1.10 ranks above 1.9.
 * needMustUpdate looks at the first two parts and needUpdate at three; both return true only when
 * the server's version is higher, and throw if a needed part is missing or not numeric.
 */
package com.bridevex.dingweiqinren.utils;

public class VersionTools {
	/**
	 * 判断是否强制升级,只判断前两位版本号
	 */
	public static boolean needMustUpdate(String versionName, String serverVersionName){
		boolean update = true;
		String[] versionNames=versionName.split("\\.");
		String[] serverVersionNames=serverVersionName.split("\\.");
		// Example: local 2.3.9 against server 2.4.0 gives true, but against 2.3.10 it gives false
		// here while needUpdate gives true.
		if(Integer.parseInt(serverVersionNames[0])>Integer.parseInt(versionNames[0])){
			update = true;
		} else if(Integer.parseInt(serverVersionNames[0])==Integer.parseInt(versionNames[0])
				&& Integer.parseInt(serverVersionNames[1])>Integer.parseInt(versionNames[1])){
			update = true;
		} else{
			update = false;
		}
		return update;
	}
	/**
	 * 判断是否有更新
	 */
	public static boolean needUpdate(String versionName, String serverVersionName){
		boolean update = true;
		String[] versionNames=versionName.split("\\.");
		String[] serverVersionNames=serverVersionName.split("\\.");
		if(Integer.parseInt(serverVersionNames[0])>Integer.parseInt(versionNames[0])){
			update = true;
		} else if(Integer.parseInt(serverVersionNames[0])==Integer.parseInt(versionNames[0])
				&& Integer.parseInt(serverVersionNames[1])>Integer.parseInt(versionNames[1])){
			update = true;
		} else if(Integer.parseInt(serverVersionNames[0])==Integer.parseInt(versionNames[0])
				&& Integer.parseInt(serverVersionNames[1])==Integer.parseInt(versionNames[1])
				&& Integer.parseInt(serverVersionNames[2])>Integer.parseInt(versionNames[2])){
			update = true;
		} else{
			update = false;
		}
		return update;
	}
}
