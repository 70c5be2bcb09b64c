/*
 * Robolectric tests drive the history flow against the stub server: the query form starts the list
 * screen, the list pulls pages of ten records from the gateway route and grows when scrolled to
 * the bottom, and rows or the map button open the single-point or all-points map. History is
 * seeded by locates, whose real-time locate calls the stub gateway records. Requests run off the
 * main thread, so every check that follows a network step goes through waitFor, which sleeps and
 * idles the paused main looper until a condition holds. Two tests wrap the gateway route and
 * restore it in finally so later tests see the plain gateway.
 */
package com.bridevex.dingweiqinren.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.util.IpiClient;
import com.bridevex.stubserver.FamilyNumbers;
import com.bridevex.stubserver.Gateway;
import com.bridevex.stubserver.Reply;
import com.bridevex.stubserver.Request;
import com.bridevex.stubserver.StubServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 历史查询：条件页 -> 列表（A13，每页10条）-> 单点地图 / 全部点地图。 */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest extends ServerTestCase {

	/**
	 * Account that owns every session here and whose family list receives the located numbers.
	 */
	private static final String USER = "13900000011";

	@Test
	public void queryListLoadMoreAndBothMaps() throws Exception {
		// 21 records fill page 1 and page 2 with ten each and leave one row for page 3, which the
		// footer checks below count on.
		String session = locates("13800000021", 21);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), History_tiaojian.class)
				.putExtra("childMobile", "13800000021").putExtra("sessionid", session);
		History_tiaojian form = Robolectric.buildActivity(History_tiaojian.class, start).setup().get();
		((Spinner) form.findViewById(R.id.spinner_City)).setSelection(1);
		// Lets the spinner's selection callback run before the query click reads it; without it
		// the form could still pass the default type.
		idle();
		form.findViewById(R.id.chaxun).performClick();
		Intent toList = shadowOf(form).getNextStartedActivity();
		assertEquals("1", toList.getStringExtra("query_type"));

		History_About about = Robolectric.buildActivity(History_About.class, toList).setup().get();
		final ListView list = (ListView) about.findViewById(R.id.history_list);
		// rows leaves out headers and the footer, so 10 means exactly the first page has arrived.
		waitFor(rows(list, 10));
		scrollToBottom(list);
		waitFor(rows(list, 20));
		// 满页之后表尾还在；点它不打开地图
		assertEquals(1, list.getFooterViewsCount());
		// A page of ten was returned, so the list keeps its footer; tapping it must start nothing.
		showLastRow(list);
		View footer = list.getChildAt(list.getChildCount() - 1);
		tap(list, footer.getLeft() + 5, footer.getTop() + 5);
		assertEquals(null, shadowOf(about).getNextStartedActivity());
		// 再滚到底：表尾不再加第二次，取第3页
		scrollToBottom(list);
		assertEquals(1, list.getFooterViewsCount());
		waitFor(rows(list, 21));
		// Page 3 brought back fewer than ten rows (one), so the list drops its footer.
		assertEquals(0, list.getFooterViewsCount());

		// The row under child 1 is tapped, and the single-point map it opens must show the located
		// number and the stub address.
		View first = list.getChildAt(1);
		tap(list, first.getLeft() + 5, first.getTop() + 5);
		Intent toMap = shadowOf(about).getNextStartedActivity();
		History_Map map = Robolectric.buildActivity(History_Map.class, toMap).setup().get();
		idle();
		// Two spaces sit between the number and the suffix; the comparison is exact.
		assertEquals("13800000021  的位置", text(map, R.id.nickName));
		assertEquals("北京市海淀区", text(map, R.id.address));
		assertTrue(text(map, R.id.dingshi).endsWith("实时定位"));
		// The list button only finishes the map, taking the user back to the list.
		map.findViewById(R.id.liebiao_btn).performClick();
		assertTrue(map.isFinishing());

		about.findViewById(R.id.ditu).performClick();
		History_ditu all = Robolectric.buildActivity(History_ditu.class, shadowOf(about).getNextStartedActivity()).setup().get();
		idle();
		// Taps go to the map fragment's own view, whose centre is where the camera puts the shared
		// point.
		View mapView = all.getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
		assertEquals(View.GONE, all.findViewById(R.id.screen_below1).getVisibility());
		// 21 个点在同一处：相机对准它，标记在地图中央
		tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
		assertEquals(View.VISIBLE, all.findViewById(R.id.screen_below1).getVisibility());
		assertEquals("13800000021", text(all, R.id.nickName));
		all.findViewById(R.id.forth_back_btn).performClick();
		// The back button must finish both the all-points map and the list under it.
		assertTrue(all.isFinishing() && about.isFinishing());
	}

	@Test
	public void dateChecksOfTheQueryForm() {
		// The session is never used, because both date checks stop the form before any request.
		History_tiaojian form = Robolectric.buildActivity(History_tiaojian.class,
				new Intent().putExtra("childMobile", "13800000022").putExtra("sessionid", "x")).setup().get();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		// Tomorrow as the end date is one day past today, which trips the end-date check.
		pickDate(form, R.id.eee3, day);
		form.findViewById(R.id.chaxun).performClick();
		assertEquals("结束日期不能大于当前日期", ShadowToast.getTextOfLatestToast());
		day.add(Calendar.DATE, 1);
		// A begin date of the day after tomorrow is later than the end date (tomorrow), which
		// trips the order check.
		pickDate(form, R.id.begin_time, day);
		form.findViewById(R.id.chaxun).performClick();
		assertEquals("结束日期必须大于开始日期", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void emptyHistoryAndLostSession() throws Exception {
		// A fresh session with no locate calls, so the query finds no records.
		String session = server.store.openSession(USER);
		History_About about = list("13800000023", session);
		waitFor(toast("暂无数据"));
		about.findViewById(R.id.ditu).performClick();
		assertEquals("无历史数据，无法显示地图", ShadowToast.getTextOfLatestToast());
		// A session the store never opened, so the list gets the lost-session answer.
		list("13800000023", "lost");
		waitFor(toast("您的登录状态已失效，请重新登录"));
	}

	@Test
	public void loadMoreErrorAndOneRetryOfAnUnreadableList() throws Exception {
		// Exactly ten records: page 1 is full, so scrolling asks for page 2, which the wrapper
		// below answers with an error.
		String session = locates("13800000024", 10);
		final Gateway gateway = server.route(Gateway.class);
		final AtomicInteger requests = new AtomicInteger();
		server.route("/msp/DWTRTerminalGate", new StubServer.Route() {
			public Reply handle(Request request) throws Exception {
				requests.incrementAndGet();
				if ("2".equals(request.param("page_no"))) {
					return new Reply(200).text("{\"error_code\":\"20001\",\"error_desc\":\"查询失败\"}", "UTF-8");
				}
				// An empty JSON array is the unreadable answer for this number; any other number
				// and page go to the real gateway.
				return "13800000025".equals(request.param("child_mobile")) ? new Reply(200).text("[]", "UTF-8")
						: gateway.handle(request);
			}
		});
		try {
			ListView list = (ListView) list("13800000024", session).findViewById(R.id.history_list);
			waitFor(rows(list, 10));
			scrollToBottom(list);
			waitFor(toast("查询失败"));
			// After a failed load-more the footer is gone.
			assertEquals(0, list.getFooterViewsCount());

			// Clears the counter so only the requests for the next number are counted.
			requests.set(0);
			list("13800000025", session);
			waitFor(toast("网络不给力，请稍后再试"));
			Thread.sleep(300);
			idle();
			// The sleep gives any further retry time to reach the server; exactly two requests
			// means one first try and one retry, no more.
			assertEquals(2, requests.get());
		} finally {
			server.route("/msp/DWTRTerminalGate", gateway);
		}
	}

	@Test
	public void oneLoadMoreAtATimeAndAFailedPageIsAskedAgain() throws Exception {
		String session = locates("13800000026", 21);
		final Gateway gateway = server.route(Gateway.class);
		final CountDownLatch answer = new CountDownLatch(1);
		final AtomicInteger more = new AtomicInteger();
		server.route("/msp/DWTRTerminalGate", new StubServer.Route() {
			public Reply handle(Request request) throws Exception {
				// Only the first request for a later page blocks until the latch opens and then
				// fails; every later one, including its retry, passes to the gateway.
				if (!"1".equals(request.param("page_no")) && more.incrementAndGet() == 1) {
					answer.await();
					return new Reply(200).text("{\"error_code\":\"20001\",\"error_desc\":\"查询失败\"}", "UTF-8");
				}
				return gateway.handle(request);
			}
		});
		try {
			ListView list = (ListView) list("13800000026", session).findViewById(R.id.history_list);
			waitFor(rows(list, 10));
			// 第2页还没回来时又滚到底：不再发请求
			scrollToBottom(list);
			scrollToBottom(list);
			// Gives a duplicate load-more request time to reach the server before the first one is
			// answered.
			Thread.sleep(300);
			answer.countDown();
			waitFor(toast("查询失败"));
			// One counted request proves the second scroll sent nothing while page 2 was pending.
			assertEquals(1, more.get());
			// 再滚到底：重取第2页
			scrollToBottom(list);
			// The retry of page 2 passes through the gateway and fills the list to 20.
			waitFor(rows(list, 20));
		} finally {
			server.route("/msp/DWTRTerminalGate", gateway);
		}
	}

	/** 对方手机开着、在我的亲情号码里：每次实时定位（A034）都记入历史。返回会话。 */
	private static String locates(String number, int times) {
		String session = server.store.openSession(USER);
		server.route(FamilyNumbers.class).addMember(USER, number, "1", "01", "");
		// The stub reports this number at these coordinates and address, which the single-point
		// map shows.
		server.route(Gateway.class).phone(number, "116.3", "39.98", "北京市海淀区");
		server.route(Gateway.class).subscribe(USER, "month", 0);
		for (int i = 0; i < times; i++) {
			// Each call runs on the test thread and returns before the next, so all records exist
			// before any screen opens.
			IpiClient.getJson2String(Arrays.<NameValuePair>asList(new BasicNameValuePair("action_code", "A034"),
					new BasicNameValuePair("sessionid", session), new BasicNameValuePair("child_mobile", number)),
					RuntimeEnvironment.getApplication());
		}
		return session;
	}

	/** 像条件页那样打开列表：昨天0点到现在，全部类型 */
	private static History_About list(String number, String session) {
		Calendar day = Calendar.getInstance();
		// Ten digits: year, month, day, hour; the begin time below uses yesterday with hour 00.
		String now = String.format("%tY%<tm%<td%<tH", day);
		day.add(Calendar.DATE, -1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), History_About.class)
				.putExtra("childmobile", number).putExtra("sessionid", session).putExtra("query_type", "0")
				.putExtra("btime", String.format("%tY%<tm%<td00", day)).putExtra("etime", now);
		return Robolectric.buildActivity(History_About.class, intent).setup().get();
	}

	private static void pickDate(Activity form, int view, Calendar day) {
		form.findViewById(view).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button delivers the chosen date to the form's listener; the idle lets its
		// effects run.
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** 用户把列表滚到底后停下 */
	private static void scrollToBottom(ListView list) {
		showLastRow(list);
		// Firing the idle state on the list's own scroll listener triggers the load-more check;
		// moving the selection alone does not.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 表尾不可选，所以选中最后一条数据：列表靠底，表尾在它下面 */
	private static void showLastRow(ListView list) {
		// With ten rows and one footer the count is 11, so row 9, the last data row, is selected.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		idle();
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A full second of idling lets the click, delivered through posted messages, run before
		// the test looks for a started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the screen sets it, so the check waits instead of
				// failing.
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
			}
		};
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 主线程上到期的消息和下一帧的布局 */
	private static void idle() {
		// Runs main-thread messages due within 50 ms, including the next layout pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** 等后台请求的结果回到主线程（最多20秒） */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		do {
			// Checked before each pass, so a condition that never holds fails with "timed out"
			// after 20 seconds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep lets background request threads progress; idle then runs the callbacks
			// they posted.
			Thread.sleep(20);
			idle();
		} while (!done.call());
	}
}
