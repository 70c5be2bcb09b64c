/*
 * Calls IpiClient.getJson2String directly with hand-built action parameters: the history query A13
 * after eleven locates, and the timed-rule save A04. It checks the paging, the newest-first order
 * and the exact body a save returns.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertEquals;

import com.bridevex.dingweiqinren.activity.history.HistoryParse;
import com.bridevex.dingweiqinren.entity.HistoryInfo;
import com.bridevex.stubserver.FamilyNumbers;
import com.bridevex.stubserver.Gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

public class IpiClientTest extends GatewayTestCase {

	@Test
	public void theHistoryPagesCompletedLocatesNewestFirst() throws Exception {
		server.route(FamilyNumbers.class).addMember(USER, "13800000005", "1", null, null);
		server.route(Gateway.class).subscribe(USER, "month", 0);
		// Eleven locates of one number, each at a new position and place name, so the history
		// holds one row more than a page of ten.
		for (int i = 0; i < 11; i++) {
			server.route(Gateway.class).phone("13800000005", "116.3" + i, "39.9", "第" + i + "处");
			new ActualLocationUtil().locate("13800000005", "", context);
		}
		// Page 2 of size 10 holds only the 11th row; with the newest first, that row is the first
		// locate, place 第0处.
		String json = IpiClient.getJson2String(a13("0", "2"), context);
		assertEquals("11", new JSONObject(json).getString("total_size"));
		// DatePrase expects an array, so the single object is wrapped in brackets before its
		// history info is parsed into rows.
		List<HistoryInfo> rows = HistoryParse.dateInfo(HistoryParse.DatePrase("[" + json + "]").get(0).getHistoryinfo());
		assertEquals(1, rows.size());
		assertEquals("第0处", rows.get(0).getLocDesc());
		assertEquals("实时定位", rows.get(0).getLogType());
		// With query type "2" the same day and number give a total of 0, so that type does not
		// match these locates.
		assertEquals("0", new JSONObject(IpiClient.getJson2String(a13("2", "1"), context)).getString("total_size"));
	}

	@Test
	public void savingTimedRulesAnswersExactlyAnEmptyObject() {
		List<NameValuePair> params = params("A04");
		params.add(new BasicNameValuePair("data", "0730*13"));
		params.add(new BasicNameValuePair("data", "2100*0123456"));
		// The save answers exactly "{}", which CheckJsonStatus.checkStatus counts as success.
		assertEquals("{}", IpiClient.getJson2String(params, context));
	}

	private List<NameValuePair> a13(String type, String page) {
		// start_time and end_time take the form yyyyMMddHH and span hours 00 to 23 of today, so
		// the locates just made fall inside the range.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		List<NameValuePair> params = params("A13");
		params.add(new BasicNameValuePair("start_time", today + "00"));
		params.add(new BasicNameValuePair("end_time", today + "23"));
		params.add(new BasicNameValuePair("query_type", type));
		params.add(new BasicNameValuePair("page_no", page));
		params.add(new BasicNameValuePair("page_size", "10"));
		return params;
	}

	private List<NameValuePair> params(String action) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", action));
		// Reads the session id that GatewayTestCase stored, so every call carries the live
		// session.
		params.add(new BasicNameValuePair("sessionid", prefs().getString("x-session-id", "")));
		params.add(new BasicNameValuePair("child_mobile", "13800000005"));
		return params;
	}
}
