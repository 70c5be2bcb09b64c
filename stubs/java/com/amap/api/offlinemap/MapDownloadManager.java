/*
 * 代替旧版高德离线地图库 (com.amap.api.offlinemap) 的 MapDownloadManager：离线包下载目录。
 */
package com.amap.api.offlinemap;

import android.os.Environment;

import java.io.File;

public class MapDownloadManager {

	/** 离线包下载目录（外部存储 amap/offlinemap，不存在时创建），以 "/" 结尾 */
	public static String GetDIR() {
		File dir = new File(Environment.getExternalStorageDirectory(), "amap/offlinemap");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath() + "/";
	}
}
