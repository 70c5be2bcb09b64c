/*
 * Opens the SQLite database that stores recently located phone numbers with their names, and
 * creates the history table on first use.
 */
package com.bridevex.dingweiqinren.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridevex.dingweiqinren.Constants;

/**
 * 定位历史号码库 history_db：表 history(_id, number, name)。
 * 写入方先按号码删除再插入，读取方按 _id DESC 取最近的号码。
 */
public class HistoryDatabase extends SQLiteOpenHelper {

	public HistoryDatabase(Context context) {
		// Name and version both come from Constants; raising the version makes the helper run
		// onUpgrade.
		super(context, Constants.HISTORY_DB_NAME, null, Constants.HISTORY_DB_Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Constants.HISTORY_DB_TABLE + " ("
				+ Constants.DB_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Constants.DB_COLUMN_NUMBER + " TEXT, "
				+ Constants.DB_COLUMN_NAME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第1版，升级时重建表
		db.execSQL("DROP TABLE IF EXISTS " + Constants.HISTORY_DB_TABLE);
		onCreate(db);
	}
}
