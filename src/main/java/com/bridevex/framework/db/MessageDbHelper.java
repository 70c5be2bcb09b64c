/*
 * Creates the message table, whose three columns match Message's id, content and update time; any
 * version change drops and recreates the table, so stored messages are lost on upgrade.
 */
package com.bridevex.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息数据库
 */
public class MessageDbHelper extends SQLiteOpenHelper {

	public MessageDbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message(MsgID TEXT, MsgContent TEXT, UpdateTime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS message");
		onCreate(db);
	}
}
