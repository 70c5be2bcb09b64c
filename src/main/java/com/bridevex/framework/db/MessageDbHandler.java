/*
 * Stores and reads message records in a database named message.framework.db, which MessageDbHelper
 * supplies in writable form at construction and which is held until close. addMessage always
 * inserts and makes no check for an existing MsgID. clear empties the table, and list returns all
 * rows with the newest UpdateTime first.
 */
package com.bridevex.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridevex.framework.entity.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDbHandler {

    private SQLiteDatabase db;

    public MessageDbHandler(Context context) {
        MessageDbHelper dbHelper = new MessageDbHelper(context, "message.framework.db", null, 1);
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        db.close();
    }

    public void addMessage(Message m) {
        ContentValues values = new ContentValues();
        values.put("MsgContent", m.getMsgContent());
        values.put("MsgID", m.getMsgId());
        values.put("UpdateTime", m.getUpdateTime());
        db.insert("message", null, values);
    }

    public void clear() {
        db.delete("message", null, null);
    }

    /**
     * An empty table gives an empty list; each row maps MsgContent, MsgID and UpdateTime back into
     * a Message.
     */
    public List<Message> list() {
        String sql = "select * from message order by UpdateTime desc";
        Cursor c = db.rawQuery(sql, null);
        List<Message> ms = new ArrayList<Message>();
        while (c.moveToNext()) {
            Message m = new Message();
            m.setMsgContent(c.getString(c.getColumnIndexOrThrow("MsgContent")));
            m.setMsgId(c.getString(c.getColumnIndexOrThrow("MsgID")));
            m.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("UpdateTime")));
            ms.add(m);
        }

        c.close();
        return ms;
    }

}
