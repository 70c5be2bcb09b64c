/*
 * Robolectric tests of the timed-locate editor against the stub server. A number comes either from
 * an address-book pick result or from a tip list fed by PublicUtil's cached family numbers; sync
 * reads rules with A024, rows are added, changed and deleted only locally, and save sends them
 * with A04. The rules helper reads and writes server state directly through IpiClient, so
 * assertions compare it as "time*week" strings. The screen takes its session from shared
 * preferences, which logIn writes, and the After hook resets PublicUtil's static family state so
 * later tests start clean.
 */
package com.bridevex.dingweiqinren.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.util.IpiClient;
import com.bridevex.dingweiqinren.util.PublicUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 定时定位编辑（没有界面启动它，从清单里的入口打开）：同步（A024）、本地增改删、保存（A04）。 */
@RunWith(RobolectricTestRunner.class)
public class ClockLocateActivityTest extends ServerTestCase {

	private static final String USER = "13900000051";

	@After
	public void familyListAsBeforeLogin() {
		// Family cache and changed flag are static, so without this reset one test's members would
		// leak into the next.
		PublicUtil.syncFamilyNumbers(true, false, null);
		PublicUtil.setFamilyNumberChanged(0);
	}

	@Test
	public void syncEditAndSaveTheRulesOfANumberFromTheAddressBook() throws Exception {
		String session = logIn();
		rules(session, "13800000051", "0730*13");
		ClockLocateActivity screen = Robolectric.buildActivity(ClockLocateActivity.class).setup().get();
		// 号码从通讯录选来（不经过号码提示）
		screen.findViewById(R.id.id_clock_qinqing).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Request code 1 with a "number" extra stands in for the contact picker's answer.
		shadowOf(screen).receiveResult(pick, 1, new Intent().putExtra("number", "13800000051"));
		ListView list = (ListView) screen.findViewById(R.id.id_clock_list);

		screen.findViewById(R.id.id_clock_sync).performClick();
		waitFor(toast("同步成功"));
		// The one seeded rule, 0730*13, arrives as one row.
		assertEquals(1, list.getAdapter().getCount());
		screen.findViewById(R.id.id_clock_add).performClick();
		screen.findViewById(R.id.id_clock_panel_week0).performClick();
		screen.findViewById(R.id.id_clock_panel_week6).performClick();
		// A new row starts at 0730 with all seven days (see the last check), so toggling days 0
		// and 6 leaves 0730*12345.
		screen.findViewById(R.id.id_clock_panel_sure).performClick();
		idle();
		list.getChildAt(0).findViewById(R.id.id_clock_item_layout).performClick();
		screen.findViewById(R.id.id_clock_panel_week5).performClick();
		// Toggling day 5 on the synced row turns 0730*13 into 0730*135.
		screen.findViewById(R.id.id_clock_panel_sure).performClick();
		idle();
		// Child 1 is the row added above, so only the synced row remains before the next add.
		list.getChildAt(1).findViewById(R.id.id_clockitem_delete).performClick();
		screen.findViewById(R.id.id_clock_add).performClick();
		screen.findViewById(R.id.id_clock_panel_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(21, 5);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The added row is 21:05 with all days, giving 2105*0123456 next to 0730*135 on the
		// server.
		screen.findViewById(R.id.id_clock_panel_sure).performClick();
		screen.findViewById(R.id.id_clock_save).performClick();
		waitFor(toast("保存成功"));
		assertEquals("[0730*135, 2105*0123456]", rules(session, "13800000051"));
		// A successful save hides the save button until the next change.
		assertEquals(View.GONE, screen.findViewById(R.id.id_clock_save).getVisibility());
		// 改了又没变
		idle();
		list.getChildAt(0).findViewById(R.id.id_clock_item_layout).performClick();
		screen.findViewById(R.id.id_clock_panel_sure).performClick();
		screen.findViewById(R.id.id_clock_save).performClick();
		// Confirming an unchanged row leaves nothing to send, so the no-change toast comes back at
		// once.
		assertEquals("数据无变化", ShadowToast.getTextOfLatestToast());

		// 别处清空了规则：同步后本地的旧规则不再跟着保存
		rules(session, "13800000051", "");
		// Without this reset the wait below could match the earlier sync toast before the new sync
		// answers.
		ShadowToast.reset();
		screen.findViewById(R.id.id_clock_sync).performClick();
		waitFor(toast("同步成功"));
		// With no rules on the server the list is hidden.
		assertEquals(View.GONE, list.getVisibility());
		screen.findViewById(R.id.id_clock_add).performClick();
		screen.findViewById(R.id.id_clock_panel_sure).performClick();
		screen.findViewById(R.id.id_clock_save).performClick();
		waitFor(toast("保存成功"));
		assertEquals("[0730*0123456]", rules(session, "13800000051"));
	}

	@Test
	public void numberTipLimitAndLostSession() throws Exception {
		String session = logIn();
		// Six rules on the server, so adding a seventh is refused with the limit toast.
		rules(session, "13800000052", "0100*1", "0200*1", "0300*1", "0400*1", "0500*1", "0600*1");
		List<Map<String, String>> family = new ArrayList<Map<String, String>>();
		Map<String, String> member = new HashMap<String, String>();
		member.put("number", "13800000052");
		member.put("name", "妈妈");
		member.put("direction", "1");
		family.add(member);
		PublicUtil.syncFamilyNumbers(true, false, family);
		// Marks the cached family list as loaded, so the tips show this member instead of a
		// loading row.
		PublicUtil.setFamilyNumberChanged(1);

		ClockLocateActivity screen = Robolectric.buildActivity(ClockLocateActivity.class).setup().get();
		screen.findViewById(R.id.id_clock_sync).performClick();
		// Sync with an empty number field only shows the number error and sends nothing.
		assertEquals(screen.getString(R.string.str_error_number), ShadowToast.getTextOfLatestToast());
		ListView tips = openTips(screen);
		// Position 0 is the family heading; position 1 is its first member, whose number fills the
		// field.
		tips.performItemClick(null, 1, 0);
		assertEquals("13800000052", ((EditText) screen.findViewById(R.id.id_clock_edt)).getText().toString());
		assertEquals(View.GONE, tips.getVisibility());
		screen.findViewById(R.id.id_clock_sync).performClick();
		waitFor(toast("同步成功"));
		screen.findViewById(R.id.id_clock_add).performClick();
		assertEquals(screen.getString(R.string.str_error_clock_limit), ShadowToast.getTextOfLatestToast());

		// A session the store never opened, so the next sync gets the lost-session answer.
		prefs().edit().putString("x-session-id", "lost").commit();
		screen.findViewById(R.id.id_clock_sync).performClick();
		waitFor(toast(screen.getString(R.string.str_error_session_lost)));
		assertEquals("com.bridevex.dingweiqinren.FirstActivity",
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Losing the session sends the user to FirstActivity and closes the editor.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tappingTheLoadingRowOfTheTips() throws Exception {
		// 亲情号码还在取：提示里“亲情号码”下面是进度条那一行
		PublicUtil.setFamilyNumberChanged(0);
		ClockLocateActivity screen = Robolectric.buildActivity(ClockLocateActivity.class).setup().get();
		ListView tips = openTips(screen);
		tips.performItemClick(null, 1, 0);
		assertEquals(View.GONE, tips.getVisibility());
		// Tapping the loading row only hides the tips; the field stays empty.
		assertEquals("", ((EditText) screen.findViewById(R.id.id_clock_edt)).getText().toString());
	}

	/** 点号码输入框，等提示列表出来 */
	private static ListView openTips(ClockLocateActivity screen) throws Exception {
		screen.findViewById(R.id.id_clock_edt).performClick();
		final ListView tips = (ListView) screen.findViewById(R.id.id_clock_tip);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tips show after the click's handling runs on the main looper, so the test
				// polls instead of checking at once.
				return tips.getVisibility() == View.VISIBLE;
			}
		});
		return tips;
	}

	private static String logIn() {
		String session = server.store.openSession(USER);
		// The screen reads its session from the package-named preferences file under this key.
		prefs().edit().putString("x-session-id", session).commit();
		return session;
	}

	private static android.content.SharedPreferences prefs() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** 服务器上的规则：给了 data 时先设成它们（A04），返回读到的规则（A024） */
	private static String rules(String session, String number, String... data) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionid", session));
		params.add(new BasicNameValuePair("child_mobile", number));
		if (data.length > 0) {
			// A copy, so the A024 request that follows carries no data values.
			List<NameValuePair> set = new ArrayList<NameValuePair>(params);
			set.add(new BasicNameValuePair("action_code", "A04"));
			for (String rule : data) {
				set.add(new BasicNameValuePair("data", rule));
			}
			// The stub answers a successful A04 with an empty JSON object.
			assertEquals("{}", IpiClient.getJson2String(set, RuntimeEnvironment.getApplication()));
		}
		params.add(new BasicNameValuePair("action_code", "A024"));
		org.json.JSONArray found = new org.json.JSONObject(IpiClient.getJson2String(params, RuntimeEnvironment.getApplication()))
				.getJSONArray("timing_locations");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < found.length(); i++) {
			out.add(found.getJSONObject(i).getString("time") + "*" + found.getJSONObject(i).getString("week"));
		}
		// Rules come back in server order as a list string, e.g. "[0730*13]".
		return out.toString();
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** 等后台请求的结果回到主线程（最多20秒） */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		do {
			// Checked before each pass, so a condition that never holds fails with "timed out"
			// after 20 seconds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		} while (!done.call());
	}
}
