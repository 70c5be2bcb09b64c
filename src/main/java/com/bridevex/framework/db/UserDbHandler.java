/*
 * Keeps a single user record in a database file copied from the assets onto external storage,
 * under com.bridevex.framework/db. The constructor runs only when external storage is mounted. It
 * applies the same version check and asset copy as the app database and opens the file only if it
 * exists, so db otherwise stays null. Every other method tests db for null first, so each becomes
 * a no-op or returns null when storage or the file was unavailable.
 */
package com.bridevex.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.bridevex.framework.entity.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UserDbHandler {

    private SQLiteDatabase db = null;
    /**
     * Compared with the value stored under the plain key version; since both default to 1, the
     * file is replaced only once this number is raised above the stored value.
     */
    private int version = 1;
    private String dbName = "user.db";

    public UserDbHandler(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com.bridevex.framework" + File.separator
                    + "db";
            File fPath = new File(path);
            if (!fPath.exists()) {
                fPath.mkdirs();
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            int oldVersion = sharedPreferences.getInt("version", 1);
            if (version > oldVersion) {
                File f = new File(fPath, dbName);
                f.delete();
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("version", version);
            editor.commit();

            File f = new File(fPath, dbName);
            // 如果数据库不存在，则从资源中复制
            if (!f.exists()) {
                try {
                    InputStream is = context.getAssets().open("com.bridevex.framework/user/" + dbName);
                    FileOutputStream fos = new FileOutputStream(f);
                    byte[] buffer = new byte[1024];
                    int c = 0;

                    while ((c = is.read(buffer)) >= 0) {
                        fos.write(buffer, 0, c);
                        fos.flush();
                    }
                    fos.close();
                    is.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    f.delete();// 复制不完整的数据库不保留，下次重新复制
                }
            }

            // This check covers a failed or missing asset copy, leaving db null instead of opening
            // an absent file.
            if (f.exists()) {
                db = SQLiteDatabase.openDatabase(f.toString(), null, SQLiteDatabase.OPEN_READWRITE);
            }
        }
    }

    public void close() {
        if (db != null) {
            db.close();
        }
        // Nulling the field makes later calls no-ops and makes a second close do nothing.
        db = null;
    }

    /**
     * The table is cleared before the insert, so it holds only the user most recently passed in.
     */
    public void addUser(UserInfo info) {
        if (db != null) {
            db.delete("user", null, null);
            ContentValues values = new ContentValues();
            values.put("msisdn", info.getMsisdn());
            values.put("password", info.getPassword());
            values.put("session", info.getSession());
            values.put("imsi", info.getImsi());
            db.insert("user", null, values);
        }
    }

    /**
     * Reads the first row only, or returns null when the table is empty or no database is open.
     */
    public UserInfo getUser() {
        UserInfo info = null;

        if (db != null) {
            String sql = "select * from user";
            Cursor c = db.rawQuery(sql, null);

            if (c.moveToNext()) {
                info = new UserInfo();
                info.setMsisdn(c.getString(c.getColumnIndexOrThrow("msisdn")));
                info.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
                info.setSession(c.getString(c.getColumnIndexOrThrow("session")));
                info.setImsi(c.getString(c.getColumnIndexOrThrow("imsi")));
            }
            c.close();
        }
        return info;
    }
}
