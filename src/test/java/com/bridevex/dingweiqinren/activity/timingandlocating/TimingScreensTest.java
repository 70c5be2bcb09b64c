/*
 * Drives the timed-locating screens against the stub server: the rule list, the add and edit
 * screen, batch delete, and the shared-location link page. Each test seeds rules on the server
 * with an A04 request, then opens the list with a child number and a session. Work finishes off
 * the main thread, so the tests poll with waitFor and a Callable condition instead of asserting at
 * once. A pause and resume of the list controller is what makes it show rules saved elsewhere.
 * Tests that swap a server route put back the original in finally, because the server is shared.
 */
package com.bridevex.dingweiqinren.activity.timingandlocating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.entity.TimingInfo;
import com.bridevex.dingweiqinren.util.IpiClient;
import com.bridevex.stubserver.Gateway;
import com.bridevex.stubserver.Reply;
import com.bridevex.stubserver.Request;
import com.bridevex.stubserver.SharedLocations;
import com.bridevex.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 定时定位：规则列表（A024）、添加/修改（A04）、批量删除；分享位置链接。 */
@RunWith(RobolectricTestRunner.class)
public class TimingScreensTest extends ServerTestCase {

	/**
	 * The session owner; the child numbers differ per test, so rules seeded in one test do not
	 * show up in another.
	 */
	private static final String USER = "13900000031";

	@Test
	public void addEditAndBatchDeleteRules() throws Exception {
		// Rules use the list's own "HHMM*days" format; this one has every weekday digit from 0 to
		// 6.
		String session = rules("13800000031", "2100*0123456");
		ActivityController<TimingAndLocatingActivity> controller = list("13800000031", session);
		TimingAndLocatingActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.timing_list);
		waitFor(rows(list, 1));

		screen.findViewById(R.id.add_btn).performClick();
		// opr_type "1" marks the save screen as adding rather than editing.
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals("1", add.getStringExtra("opr_type"));
		TimingLocatingSaveActivity save = Robolectric.buildActivity(TimingLocatingSaveActivity.class, add).setup().get();
		setTime(save, 7, 30);
		// Days start empty, so clicking boxes 1 and 3 gives period "13", and the new rule reads
		// "0730*13".
		check(save, R.id.checkbox1, R.id.checkbox3);
		save.findViewById(R.id.save_btn).performClick();
		waitFor(toast("设置成功"));
		assertTrue(save.isFinishing());
		controller.pause().resume();
		waitFor(rows(list, 2));
		// The new rule appears at row 1, after the seeded 2100 rule, so rows are not sorted by
		// time.
		assertEquals("0730*13", rule(list, 1));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent edit = shadowOf(screen).getNextStartedActivity();
		save = Robolectric.buildActivity(TimingLocatingSaveActivity.class, edit).setup().get();
		// Editing loads period "13", so box 3 starts ticked. Clicking 3 clears it and clicking 7
		// adds it, which leaves {1, 7}; box 7 stands for digit 0, so the rule becomes "0745*01".
		assertTrue(((CheckBox) save.findViewById(R.id.checkbox3)).isChecked());
		setTime(save, 7, 45);
		check(save, R.id.checkbox3, R.id.checkbox7);
		// The earlier success toast is still the latest one, so it must be cleared or waitFor
		// would pass at once.
		ShadowToast.reset();
		save.findViewById(R.id.save_btn).performClick();
		waitFor(toast("设置成功"));
		controller.pause().resume();
		waitFor(rule(list, 1, "0745*01"));

		// The menu key puts the list into batch mode, which shows the row checkboxes and the
		// delete button.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		screen.findViewById(R.id.delete_id).performClick();
		assertEquals("请选择删除项", ShadowToast.getTextOfLatestToast());
		// Ticks row 0, the seeded 2100 rule, so only the edited 0745 rule remains afterwards.
		list.getChildAt(0).findViewById(R.id.checkbox_id).performClick();
		screen.findViewById(R.id.delete_id).performClick();
		waitFor(toast("删除成功"));
		controller.pause().resume();
		waitFor(rows(list, 1));
		assertEquals("0745*01", rule(list, 0));
	}

	@Test
	public void limitDuplicateAndWeekdayChecks() throws Exception {
		// Six rules is the limit, so the add button must refuse with a toast and start nothing.
		String session = rules("13800000032", "0100*1", "0200*1", "0300*1", "0400*1", "0500*1", "0600*1");
		TimingAndLocatingActivity screen = list("13800000032", session).get();
		ListView list = (ListView) screen.findViewById(R.id.timing_list);
		waitFor(rows(list, 6));
		screen.findViewById(R.id.add_btn).performClick();
		assertEquals("最多设置6个", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		list.performItemClick(list.getChildAt(0), 0, 0);
		TimingLocatingSaveActivity save = Robolectric.buildActivity(TimingLocatingSaveActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		// Moving the 0100 rule to 02:00 clashes with the existing 0200 rule, so saving is refused
		// and the list keeps its original value.
		setTime(save, 2, 0);
		save.findViewById(R.id.save_btn).performClick();
		assertEquals("定位时间已存在", ShadowToast.getTextOfLatestToast());
		// 列表里的这一条没有被改掉
		assertEquals("0100*1", rule(list, 0));
		// Unticking the only day leaves no weekday; the weekday prompt appears even though the
		// time still clashes.
		check(save, R.id.checkbox1);
		save.findViewById(R.id.save_btn).performClick();
		assertEquals("请选择星期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedSaveOrDeleteLeavesTheRules() throws Exception {
		// Seeding runs before the route is swapped, so it still reaches the real gateway.
		String session = rules("13800000033", "0800*12", "0900*3");
		final Gateway gateway = server.route(Gateway.class);
		// Only A04 is refused, with error 20001; every other action goes to the original gateway,
		// so the list still loads.
		server.route("/msp/DWTRTerminalGate", new StubServer.Route() {
			public Reply handle(Request request) throws Exception {
				return "A04".equals(request.param("action_code"))
						? new Reply(200).text("{\"error_code\":\"20001\",\"error_desc\":\"设置失败\"}", "UTF-8")
						: gateway.handle(request);
			}
		});
		try {
			TimingAndLocatingActivity screen = list("13800000033", session).get();
			ListView list = (ListView) screen.findViewById(R.id.timing_list);
			waitFor(rows(list, 2));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			list.getChildAt(0).findViewById(R.id.checkbox_id).performClick();
			// Batch delete gets the same refusal toast, and both rows must stay as they were.
			screen.findViewById(R.id.delete_id).performClick();
			waitFor(toast("设置失败"));
			assertEquals(2, list.getAdapter().getCount());
			assertEquals("0800*12", rule(list, 0));

			list.performItemClick(list.getChildAt(1), 1, 1);
			TimingLocatingSaveActivity save = Robolectric.buildActivity(TimingLocatingSaveActivity.class,
					shadowOf(screen).getNextStartedActivity()).setup().get();
			// An edit that is refused must leave row 1 unchanged in the list.
			setTime(save, 22, 15);
			ShadowToast.reset();
			save.findViewById(R.id.save_btn).performClick();
			waitFor(toast("设置失败"));
			assertEquals("0900*3", rule(list, 1));
		} finally {
			server.route("/msp/DWTRTerminalGate", gateway);
		}
	}

	@Test
	public void sharedLocationLinkShowsTheRecord() throws Exception {
		// The record's time is stored as yyyyMMddHHmmss and must be shown as "yyyy/MM/dd
		// HH:mm:ss", with two spaces.
		String id = server.route(SharedLocations.class).add(null, "小明", "116.397", "39.908", "20240102030405", "北京市东城区");
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/ugc?from=sms&id=" + id));
		// The link must resolve through the manifest to TimingAndLocatingURLParse, not only open
		// when the activity is started directly.
		assertEquals(TimingAndLocatingURLParse.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(view, 0).activityInfo.name);
		TimingAndLocatingURLParse screen = Robolectric.buildActivity(TimingAndLocatingURLParse.class, view).setup().get();
		waitFor(text(screen, R.id.sub_nickName, "小明"));
		assertEquals("北京市东城区", ((TextView) screen.findViewById(R.id.sub_address)).getText().toString());
		assertEquals("2024/01/02  03:04:05", ((TextView) screen.findViewById(R.id.sub_dingshi)).getText().toString());
		// Back from a shared link goes to FirstActivity rather than just finishing.
		screen.findViewById(R.id.sub_back_layout).performClick();
		assertEquals("com.bridevex.dingweiqinren.FirstActivity",
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// An id with no record ends in the "no location" toast.
		Robolectric.buildActivity(TimingAndLocatingURLParse.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/ugc?id=999"))).setup();
		waitFor(toast("暂无定位信息"));
	}

	@Test
	public void aSharedRecordWithoutCoordinates() throws Exception {
		SharedLocations records = server.route(SharedLocations.class);
		// Replaces the record endpoint with a reply that has a name, time and empty address but no
		// coordinates; the page must treat this like a missing record.
		server.route("/ugc/", new StubServer.Route() {
			public Reply handle(Request request) throws Exception {
				return new Reply(200).text("{\"name\":\"小明\",\"vatidTime\":\"20240102030405\",\"address\":\"\"}", "UTF-8");
			}
		});
		try {
			Robolectric.buildActivity(TimingAndLocatingURLParse.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/ugc?id=1"))).setup();
			waitFor(toast("暂无定位信息"));
		} finally {
			server.route("/ugc/", records);
		}
	}

	/** 服务器上这个号码的定时定位设为 data（A04），返回会话 */
	private static String rules(String number, String... data) {
		String session = server.store.openSession(USER);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action_code", "A04"));
		params.add(new BasicNameValuePair("sessionid", session));
		params.add(new BasicNameValuePair("child_mobile", number));
		for (String rule : data) {
			params.add(new BasicNameValuePair("data", rule));
		}
		assertEquals("{}", IpiClient.getJson2String(params, RuntimeEnvironment.getApplication()));
		return session;
	}

	/** 像地图页那样打开规则列表 */
	private static ActivityController<TimingAndLocatingActivity> list(String number, String session) {
		// The list reads the child number and session from the "childMobile" and "sessionid"
		// extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimingAndLocatingActivity.class)
				.putExtra("childMobile", number).putExtra("sessionid", session);
		return Robolectric.buildActivity(TimingAndLocatingActivity.class, intent).setup();
	}

	/**
	 * Sets the TimePicker with the older setCurrentHour and setCurrentMinute calls, which set the
	 * same time as setHour and setMinute.
	 */
	private static void setTime(Activity save, int hour, int minute) {
		TimePicker picker = (TimePicker) save.findViewById(R.id.locate_time);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	/** 点这些星期（已选的变成不选） */
	private static void check(Activity save, int... boxes) {
		for (int box : boxes) {
			save.findViewById(box).performClick();
		}
	}

	/**
	 * Formats an adapter item as "time*period", the same format used to seed rules, so assertions
	 * can compare with seed strings.
	 */
	private static String rule(ListView list, int row) {
		TimingInfo info = (TimingInfo) list.getAdapter().getItem(row);
		return info.getTime() + "*" + info.getPeriod();
	}

	private static Callable<Boolean> rule(final ListView list, final int row, final String rule) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Checks the adapter and the row count before reading, because the list may not
				// have loaded or may still be shorter than the row index.
				return list.getAdapter() != null && list.getAdapter().getCount() > row && rule.equals(rule(list, row));
			}
		};
	}

	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		};
	}

	private static Callable<Boolean> text(final Activity screen, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) screen.findViewById(id)).getText().toString());
			}
		};
	}

	/**
	 * Compares only the latest toast, so a test expecting the same text twice must call
	 * ShadowToast.reset in between.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** 等后台请求的结果回到主线程（最多20秒） */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The do-while runs at least one sleep and idle before checking, which gives a fresh
		// request time to finish; the deadline is checked first, so the test fails with "timed
		// out" after about 20 seconds.
		do {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// 到期的消息和下一帧的布局
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (!done.call());
	}
}
