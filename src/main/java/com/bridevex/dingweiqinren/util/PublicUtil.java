/*
 * Groups static helpers shared across screens: a regex check for mobile numbers, a contacts lookup
 * by number, and a process-wide cache of family numbers with a status flag. The cache is written
 * and read through one synchronized method that copies rows both ways, so callers never share Map
 * objects with it or with each other. The status flag is a separate volatile int, and no lock ties
 * its value to the cache's contents.
 */
package com.bridevex.dingweiqinren.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.bridevex.dingweiqinren.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公共方法：号码校验、通讯录姓名、亲情号码缓存。
 */
public class PublicUtil {

	/** 亲情号码方向：我可以定位的号码 */
	private static final String DIRECTION_I_LOCATE = "1";
	/** 亲情号码方向：可以定位我的号码 */
	private static final String DIRECTION_LOCATE_ME = "2";

	/**
	 * 亲情号码获取状态：0 获取中，1 获取成功，-1 获取失败。
	 * Starts at 0: ZoneActivity starts the first fetch as soon as the login is done, and the
	 * screens show the loading row until then.
	 */
	public static volatile int hasFamilyNumberChanged = 0;

	/** 最近一次从服务器取到的亲情号码（两个方向都在内），未取到前为 null */
	private static List<Map<String, String>> familyNumbers = null;

	/**
	 * Compiled once when the class loads; matches() requires the whole string to fit the pattern,
	 * not just a part of it.
	 */
	private static final Pattern MOBILE = Pattern.compile(Constants.CHINA_MOBILE);

	/**
	 * 是否为手机号码，规则见 Constants.CHINA_MOBILE。null 返回 false。
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		return MOBILE.matcher(mobiles).matches();
	}

	public static void setFamilyNumberChanged(int changed) {
		// A plain write to the volatile field; it does not touch the cached numbers.
		hasFamilyNumberChanged = changed;
	}

	/**
	 * 按号码从通讯录查联系人姓名。号码结尾匹配（通讯录里带前缀的号码也能找到），多条时取最后一条；
	 * 找不到或无法读取通讯录时返回 ""，从不返回 null。
	 */
	public static String getNameFromNumber(String number, Context context) {
		String name = "";
		if (number == null || number.equals("") || context == null) {
			return name;
		}
		Cursor cr = null;
		try {
			// The LIKE pattern is the number with a leading %, so "13800138000" also finds a
			// contact stored as "+8613800138000".
			cr = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { "display_name", "data1" }, "data1 like ?",
					new String[] { "%" + number }, null);
			// Every row is read and the last non-null name wins, so with several matching contacts
			// the result depends on the order of the provider's rows.
			while (cr != null && cr.moveToNext()) {
				String found = cr.getString(0);
				if (found != null) {
					name = found;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a SecurityException when contacts cannot be read, leaves the
			// default empty name.
			e.printStackTrace();
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return name;
	}

	/**
	 * 亲情号码缓存的读写。
	 * store 为 true 时用 list 替换缓存（FamilyNumberUtil 取到的全部号码，每行带 direction）。
	 * 返回缓存中该方向的号码：iLocate 为 true 返回 direction "1"（我可以定位的），
	 * false 返回 direction "2"（可以定位我的）。每行是新的 Map 副本，调用方可随意修改；
	 * 缓存从未写入过时返回 null。
	 */
	public static synchronized List<Map<String, String>> syncFamilyNumbers(boolean store,
			boolean iLocate, List<Map<String, String>> list) {
		if (store) {
			// Storing null resets the cache, so later reads return null again, as if nothing had
			// been fetched.
			if (list == null) {
				familyNumbers = null;
			} else {
				familyNumbers = new ArrayList<Map<String, String>>();
				for (Map<String, String> map : list) {
					// Rows are copied on the way in, so later edits to the caller's maps do not
					// reach the cache.
					familyNumbers.add(new HashMap<String, String>(map));
				}
			}
		}
		if (familyNumbers == null) {
			return null;
		}
		String direction = iLocate ? DIRECTION_I_LOCATE : DIRECTION_LOCATE_ME;
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> map : familyNumbers) {
			// Example: cached rows with direction "1", "2" and "1" give two copies when iLocate is
			// true and one when it is false. Rows without a direction are never returned, and an
			// empty cache gives an empty list, not null.
			if (direction.equals(map.get("direction"))) {
				result.add(new HashMap<String, String>(map));
			}
		}
		return result;
	}
}
