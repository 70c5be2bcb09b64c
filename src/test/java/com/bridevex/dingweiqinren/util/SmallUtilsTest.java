/*
 * Runs without a Robolectric runner, so these helpers are used as plain Java. Dates are compared,
 * shifted and turned into weekdays under a given pattern. Error bodies fall back to a default
 * description. History points map one to one onto LatLng with their gaps kept. The static page
 * list is emptied before and after use.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.bridevex.dingweiqinren.activity.history.History_jihePrase;
import com.bridevex.dingweiqinren.entity.ErrorMessageEntity;
import com.bridevex.dingweiqinren.entity.HistoryInfo;
import com.bridevex.dingweiqinren.widget.LocationPage;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** DateUtil, ErrorMessageParse, History_jihePrase and HistoryDataManager. */
public class SmallUtilsTest {

	@Test
	public void datesCompareCountAndGiveTheWeekday() throws Exception {
		// DateCompare answers 前 when the first date is earlier, 后 when it is later, 等于 when both
		// are equal and 非法参数 when a date fails to parse; with the yyyyMMddHH pattern the
		// comparison goes down to the hour.
		assertEquals("前", DateUtil.DateCompare("20130730", "20130731", "yyyyMMdd"));
		assertEquals("后", DateUtil.DateCompare("2013073112", "2013073108", "yyyyMMddHH"));
		assertEquals("等于", DateUtil.DateCompare("20130731", "20130731", "yyyyMMdd"));
		assertEquals("非法参数", DateUtil.DateCompare("x", "20130731", "yyyyMMdd"));

		// 31 Jan + 1 month is 28 Feb, + 1 day is 1 Mar
		assertEquals("20130301", DateUtil.DateCount("20130131", "yyyyMMdd", 0, 1, 1));
		// The three numbers after the pattern are the years, months and days to add, here one year
		// back.
		assertEquals("20121231", DateUtil.DateCount("20131231", "yyyyMMdd", -1, 0, 0));
		assertEquals("非法参数", DateUtil.DateCount("", "yyyyMMdd", 0, 0, 1));

		// Weekdays count from Sunday as 0, so a Wednesday gives 3 and the following Sunday gives
		// 0.
		assertEquals(3, DateUtil.Date2Week("20130731", "yyyyMMdd"));
		assertEquals(0, DateUtil.Date2Week("20130804", "yyyyMMdd"));
	}

	@Test
	public void errorRepliesFallBackToAnUnknownError() {
		ErrorMessageEntity error = ErrorMessageParse.getErrorEntity("{\"error_code\":\"20002\",\"error_desc\":\"会话失效\"}");
		assertEquals("20002", error.getError_code());
		assertEquals("会话失效", error.getError_desc());

		error = ErrorMessageParse.getErrorEntity("{\"error_code\":20008}");
		// A numeric error_code is read back as a string, and a missing error_desc becomes 未知错误.
		assertEquals("20008", error.getError_code());
		assertEquals("未知错误", error.getError_desc());

		error = ErrorMessageParse.getErrorEntity("<html>");
		// A body that is not JSON gives an empty code with the same default description.
		assertEquals("", error.getError_code());
		assertEquals("未知错误", error.getError_desc());
	}

	@Test
	public void historyPointsKeepTheirIndexesAndPagesCollect() throws Exception {
		HistoryInfo good = new HistoryInfo();
		good.setX("116.3975");
		good.setY("39.9087");
		HistoryInfo bad = new HistoryInfo();
		bad.setX("");
		bad.setY("null");

		// One entry per input: a point that cannot be parsed becomes null in its slot, so later
		// indexes still line up with the input list.
		List<LatLng> points = History_jihePrase.parseGeoPointData(Arrays.asList(good, bad, good));
		assertEquals(3, points.size());
		assertEquals(39.9087, points.get(0).latitude, 1e-5);
		assertEquals(116.3975, points.get(0).longitude, 1e-5);
		assertNull(points.get(1));
		assertTrue(History_jihePrase.parseGeoPointData(null).isEmpty());

		// listPage is static, so it is cleared first in case another test left pages in it.
		HistoryDataManager.clearList();
		HistoryDataManager.appendList(new LocationPage());
		HistoryDataManager.appendList(new LocationPage());
		assertEquals(2, HistoryDataManager.listPage.size());
		HistoryDataManager.clearList();
		assertTrue(HistoryDataManager.listPage.isEmpty());
	}
}
