/*
 * Lookups over a citycode table whose six-digit gid codes form a hierarchy: xx0000 for a province,
 * xxyy00 for a city, and longer-tailed codes beneath. The constructor copies citycode.db from
 * assets into the app's database directory on first use and opens it. The list and get methods
 * query that one open connection, and close releases it once the caller is done. Results are
 * CityInfo objects holding gid, level, name and a parent id.
 */
package com.bridevex.dingweiqinren.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridevex.dingweiqinren.entity.geo.CityInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityCodeDbHandler {
	private String dbPath = "/data/data/";
	private String dbName = "citycode.db";
	private SQLiteDatabase db;
	
	public CityCodeDbHandler(Context context) {
		// Replaces the initial path with the directory the platform uses for this app's databases.
		dbPath = context.getDatabasePath(dbName).getParent() + "/";
		
		File dbpathFile = new File(dbPath);
		if (!dbpathFile.exists()) {
			dbpathFile.mkdirs();
		}
		
		// 首次使用时从assets复制数据库
		File dbFileLocal = new File(dbPath + dbName);
		// The copy happens only once; a file already in place is kept as it is.
		if (!dbFileLocal.exists()) {
			try {
				InputStream dbPlatformInputstream = context.getAssets().open(dbName);
				FileOutputStream fos = new FileOutputStream(dbFileLocal);
				byte buf[] = new byte[1024];
				int len;
				// read returns -1 at the end of the asset, which ends the loop.
				while ((len = dbPlatformInputstream.read(buf)) >= 0) {
					fos.write(buf, 0, len);
				}
				fos.flush();
				fos.close();
				dbPlatformInputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
				// 复制不完整的文件删去，下次再复制
				dbFileLocal.delete();
			}
		}
		
		// OPEN_READWRITE without CREATE_IF_NECESSARY does not create a missing file, so opening
		// depends on the copy above having succeeded at some point.
		db = SQLiteDatabase.openDatabase(dbPath + dbName, null,
				SQLiteDatabase.OPEN_READWRITE);
	}
	
	public void close() {
		if (db != null) {
			db.close();
		}
	}
	
	public List<CityInfo> listProvince() {
		// Provinces are codes ending in 0000, e.g. 440000. 100000 and 900000 also fit that pattern
		// and are excluded explicitly.
		String sql = "select * from citycode "
				+ "where gid like '%0000' "
				+ "and gid <> '100000' "
				+ "and gid <> '900000' "
				+ "order by sortlevel desc";
		List<CityInfo> cityCodes = new ArrayList<CityInfo>();
		
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			CityInfo cityCode = new CityInfo();
			cityCode.setGid(cursor.getString(cursor.getColumnIndexOrThrow("gid")));
			cityCode.setLevel(cursor.getString(cursor.getColumnIndexOrThrow("LOCATIONLEVEL")));
			cityCode.setName(cursor.getString(cursor.getColumnIndexOrThrow("LOCATIONNAME")));
			cityCode.setPid(cursor.getString(cursor.getColumnIndexOrThrow("PARENTID")));
			cityCodes.add(cityCode);
		}
		cursor.close();
		
		return cityCodes;
	}

	public List<CityInfo> listCity(String gid) {
		String sql = "select * from citycode "
				+ "where gid like ? "
				+ "and gid<>? "
				+ "order by sortlevel desc, gid";
		List<CityInfo> cityCodes = new ArrayList<CityInfo>();
		
		// For gid 440000 the pattern is 44%00, which matches city codes such as 440100, and the
		// second parameter drops 440000 itself. The parent id is set to the gid passed in, not
		// read from the row.
		Cursor cursor = db.rawQuery(sql, new String[] { gid.substring(0, 2) + "%00", gid });
		while (cursor.moveToNext()) {
			CityInfo cityCode = new CityInfo();
			cityCode.setGid(cursor.getString(cursor.getColumnIndexOrThrow("gid")));
			cityCode.setLevel(cursor.getString(cursor.getColumnIndexOrThrow("LOCATIONLEVEL")));
			cityCode.setName(cursor.getString(cursor.getColumnIndexOrThrow("LOCATIONNAME")));
			cityCode.setPid(gid);
			cityCodes.add(cityCode);
		}
		cursor.close();
		
		return cityCodes;
	}

	public List<CityInfo> listDistrict(String gid) {
		String prefix;
		// 直辖市的区县编码只按前三位匹配
		if (gid.equals("110000") || gid.equals("310000") || gid.equals("120000") || gid.equals("500000")) {
			// These four gids match districts on three digits, e.g. 110000 gives prefix 110 and so
			// matches 110101. Other gids use four, e.g. 440100 gives 4401, matching 440103.
			prefix = gid.substring(0, 3);
		} else {
			prefix = gid.substring(0, 4);
		}
		String sql = "select * from citycode "
				+ "where gid like ? "
				+ "and gid<>? "
				+ "order by sortlevel desc, gid";
		List<CityInfo> cityCodes = new ArrayList<CityInfo>();
		
		// The trailing % also matches the parent code itself, which the second parameter excludes.
		Cursor cursor = db.rawQuery(sql, new String[] { prefix + "%", gid });
		while (cursor.moveToNext()) {
			CityInfo cityCode = new CityInfo();
			cityCode.setGid(cursor.getString(cursor.getColumnIndexOrThrow("gid")));
			cityCode.setLevel(cursor.getString(cursor.getColumnIndexOrThrow("LOCATIONLEVEL")));
			cityCode.setName(cursor.getString(cursor.getColumnIndexOrThrow("LOCATIONNAME")));
			cityCode.setPid(gid);
			cityCodes.add(cityCode);
		}
		cursor.close();
		
		return cityCodes;
	}

	public CityInfo getCity(String gid) {
		String sql = "select * from citycode where gid=?";
		Cursor cursor = db.rawQuery(sql, new String[] { gid });
		// When no row matches, an empty CityInfo is returned, not null.
		CityInfo cityCode = new CityInfo();
		if (cursor.moveToNext()) {
			cityCode.setGid(cursor.getString(cursor.getColumnIndexOrThrow("gid")));
			cityCode.setLevel(cursor.getString(cursor.getColumnIndexOrThrow("LOCATIONLEVEL")));
			cityCode.setName(cursor.getString(cursor.getColumnIndexOrThrow("LOCATIONNAME")));
			cityCode.setPid(cursor.getString(cursor.getColumnIndexOrThrow("PARENTID")));
		}
		cursor.close();
		if (cityCode != null) {
			sql = "select * from citycode where gid=?";
			// The province name comes from the first two digits plus 0000, e.g. 440103 looks up
			// 440000. For a province gid this is the province itself.
			cursor = db.rawQuery(sql, new String[] { gid.substring(0, 2) + "0000" });
			if (cursor.moveToNext()) {
				cityCode.setParentName(cursor.getString(cursor.getColumnIndexOrThrow("LOCATIONNAME")));
			}
			cursor.close();
		}
		
		return cityCode;
	}
}
