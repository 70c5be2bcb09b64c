/*
 * Pins PublicUtil's mobile-number check, its family-number cache and its name lookup.
 * syncFamilyNumbers stores the given rows when its first argument is true and otherwise reads them
 * back; the second argument picks direction "1" when true and direction "2" when false.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublicUtilTest {

	@Test
	public void mobileNumbersFollowTheChinaMobileRule() {
		assertTrue(PublicUtil.isMobileNO("13812345678"));
		assertTrue(PublicUtil.isMobileNO("18712345678"));
		// A 154 prefix is refused even at eleven digits, while 138 and 187 pass.
		assertFalse(PublicUtil.isMobileNO("15412345678"));
		assertFalse(PublicUtil.isMobileNO("1381234567"));
		// Only a bare eleven-digit number passes: a country prefix fails, and so does null.
		assertFalse(PublicUtil.isMobileNO("+8613812345678"));
		assertFalse(PublicUtil.isMobileNO(null));
	}

	@Test
	public void storedFamilyNumbersAreSplitByDirection() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(row("13800000001", "1"));
		rows.add(row("13800000002", "2"));
		rows.add(row("13800000003", "1"));
		PublicUtil.syncFamilyNumbers(true, false, rows);
		// Clearing the caller's list after storing shows that the cache keeps rows of its own.
		rows.clear();

		List<Map<String, String>> iLocate = PublicUtil.syncFamilyNumbers(false, true, null);
		// The direction 1 rows come back in their stored order, without the direction 2 row
		// between them.
		assertEquals(2, iLocate.size());
		assertEquals("13800000001", iLocate.get(0).get("number"));
		assertEquals("13800000003", iLocate.get(1).get("number"));
		List<Map<String, String>> locateMe = PublicUtil.syncFamilyNumbers(false, false, null);
		assertEquals(1, locateMe.size());
		assertEquals("13800000002", locateMe.get(0).get("number"));

		// 调用方改动返回的列表不影响缓存
		iLocate.get(0).put("number", "x");
		iLocate.clear();
		assertEquals("13800000001", PublicUtil.syncFamilyNumbers(false, true, null).get(0).get("number"));
	}

	@Test
	public void unknownNumberHasAnEmptyName() {
		// A number with no stored name gives an empty string, not null.
		assertEquals("", PublicUtil.getNameFromNumber("13812345678",
				RuntimeEnvironment.getApplication()));
	}

	private static Map<String, String> row(String number, String direction) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", number);
		map.put("business_type", "01");
		map.put("src_id", "");
		map.put("direction", direction);
		return map;
	}
}
