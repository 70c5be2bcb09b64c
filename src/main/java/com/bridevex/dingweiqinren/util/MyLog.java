/*
 * Appends one timestamped line per call to a text file for that day on external storage. The file
 * is opened and closed on every call, so nothing stays open between calls.
 */
package com.bridevex.dingweiqinren.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 写日志到文件：每次调用在当天的日志文件末尾追加一行
 * "yyyy-MM-dd HH:mm:ss.SSS  tag  key  text"。
 * 文件与 FirstActivity 的 System.out 日志放在同一目录：外部存储下的 BridevexFramework/，
 * 文件名 yyyy-MM-dd_log.txt。写失败只打印异常，不影响调用方。
 */
@SuppressLint("SimpleDateFormat")
public class MyLog {

	private static final String LOG_DIR = "BridevexFramework";

	/**
	 * Synchronized so concurrent callers in this process cannot interleave their lines in the
	 * file.
	 */
	public static synchronized void writeLogtoFile(String tag, String key, String text) {
		// One Date supplies both the line's timestamp and the file name, so a line written just
		// after midnight lands in the file for the date it shows.
		Date now = new Date();
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now) + "  "
				+ tag + "  " + key + "  " + text + "\n";
		Writer writer = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
			// If the folder is missing and cannot be created, the line is dropped after a message
			// on standard error.
			if (!dir.exists() && !dir.mkdirs()) {
				System.err.println("MyLog: cannot create " + dir);
				return;
			}
			File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(now) + "_log.txt");
			// 追加的方式写入
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(line);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file even when the write fails; a null writer means
			// the stream never opened.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
