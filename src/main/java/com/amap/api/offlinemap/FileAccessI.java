/*
 * Opens a file for writing at a byte offset, first creating the file and its parent directories if
 * absent. Synchronized writes then go to the current position.
 */
package com.amap.api.offlinemap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 离线地图文件写入
 */
public class FileAccessI {
	RandomAccessFile randomAccessFile;
	long offset;

	public FileAccessI() throws IOException {
		this("", 0);
	}

	public FileAccessI(String sName, long nPos) throws IOException {
		File file = new File(sName);
		if (!file.exists()) {
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
			} catch (IOException e) {
				// Creation failure is only logged; the RandomAccessFile below, opened with mode
				// rw, still attempts to create the file and throws if it cannot.
				e.printStackTrace();
			}
		}

		randomAccessFile = new RandomAccessFile(sName, "rw");
		offset = nPos;
		// Writes begin at nPos; an offset past the end is allowed.
		randomAccessFile.seek(offset);
	}

	public synchronized int write(byte[] b, int nStart, int nCount) {
		int returnValue = nCount;
		try {
			randomAccessFile.write(b, nStart, nCount);
		} catch (IOException e) {
			e.printStackTrace();
			// Returns nCount on success and -1 on any IOException.
			returnValue = -1;
		}
		return returnValue;
	}
}
