/*
 * Holds one city's offline map download: its identity fields, temp-file path, byte counts, state
 * code and version strings. Constructors derive the temp path from MapDownloadManager.GetDIR() and
 * the code, and may create an empty temp file. Both save methods write the fields as JSON under
 * the key "file" to the temp path plus ".dt". readFileToJSONObject reads the same keys back, so
 * the key names must stay in step. IsNewVersion compares version against a newer value.
 */
package com.amap.api.offlinemap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载子任务
 */
public class UpdateItem {
	/**
	 * State codes are kept in mState and persisted under the JSON key mState. A new item starts as
	 * STATE_PAUSE.
	 */
	public static final int STATE_LOADING = 0;
	/**
	 * 解压
	 */
	public static final int STATE_UNZIP = 1;
	public static final int STATE_WAITING = 2;
	public static final int STATE_PAUSE = 3;
	public static final int STATE_COMPLETE = 4;

	/**
	 * 下载状态{@link #STATE_LOADING},{@link #STATE_UNZIP},{@link #STATE_WAITING}
	 * ,{@link #STATE_PAUSE},{@link #STATE_COMPLETE}
	 */
	public int mState = STATE_PAUSE;
	private String title = null;
	private String url = null;
	private String code = null;
	private String pinyin = null; // 城市拼音
	private String fileName = null;
	public String jianpin = null;// 城市简拼
	public String version = "";// 当前版本号
	public String newVersion = "";// 新版本号
	/**
	 * downloadedSize and size are persisted under the JSON keys lLocalLength and lRemoteLength
	 * respectively.
	 */
	long downloadedSize = 0; // 已下载文件大小
	long size = 0; // 下载文件大小
	/**
	 * 下载进度
	 */
	long schedule = 0;
	/**
	 * Set and read only through setIndex and getIndex, and never persisted to JSON.
	 */
	private int index;

	public UpdateItem() {
	}

	/**
	 * fileName becomes GetDIR() + code + ".zip.tmp"; for directory D and code 0101, the result is
	 * D + "0101.zip.tmp".
	 */
	public UpdateItem(DownCity mDownCity) {
		pinyin = mDownCity.getPinyin();
		jianpin = mDownCity.getJianpin();
		title = mDownCity.getCity();
		code = mDownCity.getCode();
		url = mDownCity.getDurl();
		size = mDownCity.getSize();
		String sdir = MapDownloadManager.GetDIR();
		fileName = sdir + code + ".zip" + ".tmp";
		try {
			// An empty temp file is created only when neither dir + code nor the temp file exists.
			// IO failures are logged, and the item is still built.
			if (!(new File(sdir + code).exists())
					&& !(new File(sdir + code + ".zip" + ".tmp").exists())) {
				new File(fileName).createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		version = mDownCity.getVersion();
	}

	public UpdateItem(String title, String code, String pinyin, String jianpin,
			String durl, long fileLength, String version) {
		super();
		this.jianpin = jianpin;
		this.pinyin = pinyin;
		this.title = title;
		this.code = code;
		url = durl;
		size = fileLength;
		String sdir = MapDownloadManager.GetDIR();
		fileName = sdir + this.code + ".zip" + ".tmp";
		try {
			if (!(new File(sdir + code).exists())
					&& !(new File(sdir + code + ".zip" + ".tmp").exists())) {
				new File(sdir + code + ".zip" + ".tmp").createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.version = version;
	}

	public String getTitle() {
		return title;
	}

	public String getVersion() {
		return version;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * This also moves the state file, since both save methods write to fileName + ".dt".
	 */
	public void SetFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getCode() {
		return code;
	}

	public String getUrl() {
		return url;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long fileLength) {
		this.size = fileLength;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Overwrites each field found under "file". A missing or mistyped key leaves that field
	 * unchanged. Malformed JSON or a missing "file" object is caught and logged, and all fields
	 * are left as they were.
	 */
	public void readFileToJSONObject(String mString) {

		JSONObject mJSONObject;
		try {
			mJSONObject = new JSONObject(mString);

			if (mJSONObject != null) {
				JSONObject file = mJSONObject.getJSONObject("file");
				if (file != null) {
					try {
						title = file.getString("title");
					} catch (Exception e) {

					}
					try {
						code = file.getString("code");
					} catch (Exception e) {

					}
					try {
						url = file.getString("url");
					} catch (Exception e) {

					}
					try {
						pinyin = file.getString("pinyin");
					} catch (Exception e) {

					}
					try {
						jianpin = file.getString("jianpin");
					} catch (Exception e) {

					}
					try {
						fileName = file.getString("fileName");
					} catch (Exception e) {

					}
					// The JSON keys differ from the field names: lLocalLength fills
					// downloadedSize, lRemoteLength fills size, and Schedule fills schedule.
					try {
						downloadedSize = file.getLong("lLocalLength");
					} catch (Exception e) {

					}
					try {
						size = file.getLong("lRemoteLength");
					} catch (Exception e) {

					}
					try {
						mState = file.getInt("mState");
					} catch (Exception e) {

					}
					try {
						schedule = file.getLong("Schedule");
					} catch (Exception e) {

					}
					try {
						version = file.getString("version");
					} catch (Exception e) {

					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Serialises the fields into {"file": {...}} and replaces fileName + ".dt" with it; index and
	 * newVersion are not saved.
	 */
	public void saveJSONObjectToFile() {
		JSONObject mJSONObjectall = new JSONObject();
		try {
			JSONObject mJSONObject = new JSONObject();
			mJSONObject.put("title", title);
			mJSONObject.put("code", code);
			mJSONObject.put("url", url);
			mJSONObject.put("pinyin", pinyin);
			mJSONObject.put("jianpin", jianpin);
			mJSONObject.put("fileName", fileName);
			mJSONObject.put("lLocalLength", downloadedSize);
			mJSONObject.put("lRemoteLength", size);
			mJSONObject.put("mState", mState);
			mJSONObject.put("Schedule", schedule);
			mJSONObject.put("version", version);
			mJSONObjectall.put("file", mJSONObject);
			// When the delete succeeds, the append-mode writer below leaves only this JSON text in
			// the file.
			File mFile = new File(fileName + ".dt");
			mFile.delete();
			FileWriter mFileWriter;
			try {
				mFileWriter = new FileWriter(mFile, true);
				mFileWriter.write(mJSONObjectall.toString());
				// Write errors are only logged, so callers get no signal of failure.
				mFileWriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

	}

	/**
	 * Produces the same JSON and file as saveJSONObjectToFile, so changes to keys must be made in
	 * both methods and in readFileToJSONObject.
	 */
	public void saveToFile() {
		JSONObject mJSONObjectall = new JSONObject();
		try {
			JSONObject mJSONObject = new JSONObject();
			mJSONObject.put("title", title);
			mJSONObject.put("code", code);
			mJSONObject.put("url", url);
			mJSONObject.put("pinyin", pinyin);
			mJSONObject.put("jianpin", jianpin);
			mJSONObject.put("fileName", fileName);
			mJSONObject.put("lLocalLength", downloadedSize);
			mJSONObject.put("lRemoteLength", size);
			mJSONObject.put("mState", mState);
			mJSONObject.put("Schedule", schedule);
			mJSONObject.put("version", version);
			mJSONObjectall.put("file", mJSONObject);
			File mFile = new File(fileName + ".dt");
			mFile.delete();
			try {
				FileWriter mFileWriter = new FileWriter(mFile, true);
				mFileWriter.write(mJSONObjectall.toString());
				mFileWriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

	}

	/**
	 * Returns false if newVersion is null or empty, and true if version is empty. If both parse as
	 * int, the result comes from a numeric comparison; otherwise it is true whenever the strings
	 * differ. For example, "9" against "10" gives true numerically, and "a1" against "a2" gives
	 * true through the equality test.
	 */
	public boolean IsNewVersion() {
		if (!(null != newVersion && newVersion.length() > 0)) {
			return false;
		}
		if (!(null != version && version.length() > 0)) {
			return true;
		}
		try {
			// Integer.valueOf throws NumberFormatException on non-numeric or out-of-range text,
			// which sends control to the string comparison below.
			int mOldVersion = Integer.valueOf(version);
			int mNewVersion = Integer.valueOf(newVersion);
			if (mOldVersion < mNewVersion) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// 非数字版本号：不相同即视为新版本
			if (!newVersion.equals(version)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Uses the same rules as IsNewVersion(), but compares against the argument, which shadows the
	 * newVersion field and leaves it unchanged.
	 */
	public boolean IsNewVersion(String newVersion) {
		if (!(null != newVersion && newVersion.length() > 0)) {
			return false;
		}
		if (!(null != version && version.length() > 0)) {
			return true;
		}
		try {
			int mOldVersion = Integer.valueOf(version);
			int mNewVersion = Integer.valueOf(newVersion);
			if (mOldVersion < mNewVersion) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// 非数字版本号：不相同即视为新版本
			if (!newVersion.equals(version)) {
				return true;
			} else {
				return false;
			}
		}

	}

}
