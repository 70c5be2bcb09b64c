/*
 * Keeps a local SQLite store of app entries and app types that ships prebuilt in the assets and is
 * copied into a private db directory on first use. The constructor decides whether the existing
 * file survives. When the version stored in shared preferences is lower than version, it deletes
 * the file so the asset copy replaces it. It then opens the database read-write for the handler's
 * lifetime. The add methods upsert by checking for an existing key first, and the list methods map
 * every cursor row back into entity objects; close ends use of the single db field that all of
 * them share.
 */
package com.bridevex.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridevex.framework.entity.App;
import com.bridevex.framework.entity.AppType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppDbHandler {

    private SQLiteDatabase db;
    /**
     * Schema number of the bundled asset; raising it above the stored value forces every installed
     * copy to be deleted and recopied on the next construction.
     */
    private int version = 5;
    /**
     * Shared-preferences key for the last applied version, kept in the preferences file named
     * after the package.
     */
    private final String VERSTION_TAG = "com.bridevex.framework.db.version";
    private String dbName = "app.db";

    public AppDbHandler(Context context) {
        // The db directory sits beside files, under the app's private data directory (the parent
        // of getFilesDir).
        String path = context.getFilesDir().getParent() + File.separator + "db";
        File fPath = new File(path);
        if (!fPath.exists()) {
            fPath.mkdirs();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key reads as 1, so a first install with version 5 takes the delete branch,
        // where delete on an absent file simply returns false. Example: stored 4 with version 5
        // deletes and recopies, stored 5 keeps the current file.
        int oldVersion = sharedPreferences.getInt(VERSTION_TAG, 1);
        if (version > oldVersion) {
            File f = new File(fPath, dbName);
            f.delete();
        }
        // The new version is recorded before the copy, so a failed copy is retried only through
        // the missing-file check below, not through the version check.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VERSTION_TAG, version);
        editor.commit();

        File f = new File(fPath,dbName);
        // 如果数据库不存在，则从资源中复制
        if (!f.exists()) {
            try {
                InputStream is = context.getAssets().open("com.bridevex.framework/app/" + dbName);
                FileOutputStream fos = new FileOutputStream(f);
                byte[] buffer = new byte[1024];
                int c = 0;

                // read returns -1 at end of stream, ending the loop; each chunk of up to 1024
                // bytes is written with its exact length c.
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

        // The file is opened directly rather than through a helper, so no table creation or
        // upgrade runs here and the tables must already exist in the asset.
        db = SQLiteDatabase.openDatabase(f.toString(),null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        db.close();
    }

    /**
     * Deletes every row of the app table; the apptype table is left untouched.
     */
    public void clearApp() {
        db.delete(App.TABLE_NAME, null, null);
    }

    /**
     * Upserts by package name: a row with the same package name is overwritten in place, otherwise
     * a new row is inserted. appPkgSign and the bitmap are not stored.
     */
    public void addApp(App app) {
        ContentValues v = new ContentValues();
        v.put(App.APP_DOWNURL, app.getAppDownURL());
        v.put(App.APP_ID, app.getAppId());
        v.put(App.APP_IMAGEURL, app.getAppImageURL());
        v.put(App.APP_INFO, app.getAppInfo());
        v.put(App.APP_NAME, app.getAppName());
        v.put(App.APP_PKGNAME, app.getAppPkgName());
        v.put(App.APP_SIZE, app.getAppSize());
        v.put(App.APP_SVN, app.getAppSvn());
        v.put(App.APP_TYPE_ID, app.getAppTypeId());
        v.put(App.APP_TYPE_NAME, app.getAppTypeName());
        v.put(App.UPDATE_TIME, app.getUpdateTime());
        if (hasApp(app.getAppPkgName())) {
            db.update(App.TABLE_NAME, v, App.APP_PKGNAME + "=?", new String[]{String.valueOf(app.getAppPkgName())});
        } else {
            db.insert(App.TABLE_NAME, null, v);
        }
    }

    /**
     * True when at least one row has the given package name; String.valueOf turns a null name into
     * the text null, which is then matched literally.
     */
    private boolean hasApp(String pkgName) {
        String sql = "select * from " + App.TABLE_NAME + " where " + App.APP_PKGNAME + "=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(pkgName)});
        boolean has = false;
        if (c.moveToNext()) {
            has = true;
        }

        c.close();
        return has;
    }

    /**
     * Same check-then-update-or-insert pattern as addApp, keyed on the apptype id column.
     */
    public void addType(AppType type) {
        ContentValues v = new ContentValues();
        v.put("id", type.getId());
        v.put("name", type.getName());
        if (hasType(type.getId())) {
            db.update("apptype", v, "id=?", new String[]{String.valueOf(type.getId())});
        } else {
            db.insert("apptype", null, v);
        }
    }

    /**
     * All types sorted by id; an empty table gives an empty list, never null.
     */
    public List<AppType> listType() {
        String sql = "select * from apptype order by id";
        List<AppType> ts = new ArrayList<AppType>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            AppType t = new AppType();
            t.setId(c.getString(c.getColumnIndexOrThrow("id")));
            t.setName(c.getString(c.getColumnIndexOrThrow("name")));
            ts.add(t);
        }
        c.close();
        return ts;
    }

    private boolean hasType(String id) {
        String sql = "select * from apptype where id=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id)});
        boolean has = false;
        if (c.moveToNext()) {
            has = true;
        }

        c.close();
        return has;
    }

    /**
     * Every stored app, newest updateTime first; an empty table yields an empty list.
     */
    public List<App> listApp() {
        String sql = "select * from " + App.TABLE_NAME + " order by " + App.UPDATE_TIME + " desc";
        Cursor c = db.rawQuery(sql, null);
        List<App> apps = new ArrayList<App>();
        while (c.moveToNext()) {
            App app = new App();
            app.setAppDownURL(c.getString(c.getColumnIndexOrThrow(App.APP_DOWNURL)));
            app.setAppId(c.getString(c.getColumnIndexOrThrow(App.APP_ID)));
            app.setAppImageURL(c.getString(c.getColumnIndexOrThrow(App.APP_IMAGEURL)));
            app.setAppInfo(c.getString(c.getColumnIndexOrThrow(App.APP_INFO)));
            app.setAppName(c.getString(c.getColumnIndexOrThrow(App.APP_NAME)));
            app.setAppPkgName(c.getString(c.getColumnIndexOrThrow(App.APP_PKGNAME)));
            app.setAppSize(c.getString(c.getColumnIndexOrThrow(App.APP_SIZE)));
            app.setAppSvn(c.getString(c.getColumnIndexOrThrow(App.APP_SVN)));
            app.setAppTypeId(c.getString(c.getColumnIndexOrThrow(App.APP_TYPE_ID)));
            app.setAppTypeName(c.getString(c.getColumnIndexOrThrow(App.APP_TYPE_NAME)));
            app.setUpdateTime(c.getLong(c.getColumnIndexOrThrow(App.UPDATE_TIME)));
            apps.add(app);
        }
        c.close();
        return apps;
    }

    /**
     * Apps of one type except the given package, oldest updateTime first, the reverse of the
     * unfiltered listApp. Example: type 3 and package a.b returns every type-3 row whose package
     * is not a.b.
     */
    public List<App> listApp(String typeId, String pkgName) {
        String sql = "select * from " + App.TABLE_NAME + " where " + App.APP_TYPE_ID + "=? and " + App.APP_PKGNAME + "<>? order by " + App.UPDATE_TIME;
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(typeId), String.valueOf(pkgName)});
        List<App> apps = new ArrayList<App>();
        while (c.moveToNext()) {
            App app = new App();
            app.setAppDownURL(c.getString(c.getColumnIndexOrThrow(App.APP_DOWNURL)));
            app.setAppId(c.getString(c.getColumnIndexOrThrow(App.APP_ID)));
            app.setAppImageURL(c.getString(c.getColumnIndexOrThrow(App.APP_IMAGEURL)));
            app.setAppInfo(c.getString(c.getColumnIndexOrThrow(App.APP_INFO)));
            app.setAppName(c.getString(c.getColumnIndexOrThrow(App.APP_NAME)));
            app.setAppPkgName(c.getString(c.getColumnIndexOrThrow(App.APP_PKGNAME)));
            app.setAppSize(c.getString(c.getColumnIndexOrThrow(App.APP_SIZE)));
            app.setAppSvn(c.getString(c.getColumnIndexOrThrow(App.APP_SVN)));
            app.setAppTypeId(c.getString(c.getColumnIndexOrThrow(App.APP_TYPE_ID)));
            app.setAppTypeName(c.getString(c.getColumnIndexOrThrow(App.APP_TYPE_NAME)));
            app.setUpdateTime(c.getLong(c.getColumnIndexOrThrow(App.UPDATE_TIME)));
            apps.add(app);
        }
        c.close();
        return apps;
    }
}
