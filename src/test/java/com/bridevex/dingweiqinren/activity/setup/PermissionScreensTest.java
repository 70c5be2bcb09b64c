/*
 * Checks the two permission lists and the SMS screens that grant or revoke locating, driving them
 * through Robolectric against a family list seeded into PublicUtil's static state. Each test opens
 * a list screen with open(), which polls the main looper until the loading bar is gone. It then
 * reads rows from the adapter and clicks views in them. SMS results are replayed by firing the
 * captured sent and delivery PendingIntents. The @Before and @After pair must bracket every test,
 * because the seeded list and its changed flag outlive a single test.
 */
package com.bridevex.dingweiqinren.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.util.PublicUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** 定位名单（我可定位的 / 可定位我的，短信取消）和短信开通/取消定位页。 */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {

	/**
	 * Seeds the list as a logged-in user would see it; setFamilyNumberChanged(1) is what lets the
	 * screens treat the list as loaded rather than failed.
	 */
	@Before
	public void familyListLoaded() {
		// 登录后取到的亲情号码（FamilyNumberUtil 存入的样子）
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(member("13800000041", "01", "", "1"));
		rows.add(member("13800000041", "01", "", "1"));
		rows.add(member("13800000042", "02", "", "1"));
		// The only direction-2 row that is type 01 with a non-empty src_id; it is the one row
		// whose delete button should be visible.
		rows.add(member("13800000043", "01", "10658888", "2"));
		rows.add(member("13800000044", "02", "10658888", "2"));
		rows.add(member("13800000045", "01", "", "2"));
		PublicUtil.syncFamilyNumbers(true, false, rows);
		PublicUtil.setFamilyNumberChanged(1);
	}

	/**
	 * Resets the static list to its pre-login state so later tests in the same JVM start clean.
	 */
	@After
	public void familyListAsBeforeLogin() {
		PublicUtil.syncFamilyNumbers(true, false, null);
		PublicUtil.setFamilyNumberChanged(0);
	}

	/**
	 * Direction-1 rows give 2 entries: the duplicated number once, plus the type 02 number.
	 */
	@Test
	public void pickingANumberICanLocateReturnsIt() throws Exception {
		ILocateOthersActivity screen = open(true);
		ListView list = (ListView) screen.findViewById(R.id.i_locate_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.i_locate_bar).getVisibility());
		assertEquals("您可选择如下号码", text(screen, R.id.i_locate_title_txt));
		// Row 1 is the type 02 number, so the result intent must carry that number with result
		// code 102.
		list.getChildAt(1).findViewById(R.id.i_locate_bg).performClick();
		assertEquals(102, shadowOf(screen).getResultCode());
		assertEquals("13800000042", shadowOf(screen).getResultIntent().getStringExtra("number"));
		assertTrue(screen.isFinishing());
	}

	/**
	 * Direction-2 rows give 3 entries, in seed order: the deletable one, the type 02 one, and the
	 * one with no src_id.
	 */
	@Test
	public void revokingBySmsRemovesTheRowOnDelivery() throws Exception {
		ILocateOthersActivity screen = open(false);
		ListView list = (ListView) screen.findViewById(R.id.i_locate_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(screen.getString(R.string.str_other_locate_title), text(screen, R.id.i_locate_title_txt));
		// 02 类和没有 src_id 的号码不能在这里删除
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.other_locate_delete).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.other_locate_delete).getVisibility());
		// 滚动时这一行的视图拿去显示能删除的那一行：删除按钮又显示
		View reused = list.getAdapter().getView(0, list.getChildAt(2), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.other_locate_delete).getVisibility());

		list.getChildAt(0).findViewById(R.id.other_locate_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.delete_other_locate_me), shadowOf(confirm).getMessage().toString());
		// Confirming must send one SMS to the row's src_id, with a body of "d" followed by the
		// row's number.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10658888", sms.getDestinationAddress());
		assertEquals("d13800000043", sms.getText());

		// A sent report alone must leave the row in place; only the delivery report removes it and
		// shows the prompt toast.
		sms.getSentIntent().send(screen, Activity.RESULT_OK, null);
		idle();
		assertEquals(3, list.getAdapter().getCount());
		sms.getDeliveryIntent().send(screen, Activity.RESULT_OK, null);
		idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(screen.getString(R.string.delete_other_locate_prompt), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Flag -1 makes the screen show the failure title and hide the list instead of loading it.
	 */
	@Test
	public void failedOrEmptyFamilyList() throws Exception {
		PublicUtil.setFamilyNumberChanged(-1);
		ILocateOthersActivity screen = open(true);
		assertEquals(screen.getString(R.string.str_yinsi_failed), text(screen, R.id.i_locate_title_txt));
		assertEquals(View.GONE, screen.findViewById(R.id.i_locate_list).getVisibility());

		// An empty list marked as loaded gives the "null" title; the bar must still hide, or
		// open() would time out.
		PublicUtil.syncFamilyNumbers(true, false, new ArrayList<Map<String, String>>());
		PublicUtil.setFamilyNumberChanged(1);
		screen = open(false);
		assertEquals(screen.getString(R.string.str_other_locate_title_null), text(screen, R.id.i_locate_title_txt));
		assertEquals(View.GONE, screen.findViewById(R.id.i_locate_bar).getVisibility());
	}

	/**
	 * In ADD mode, confirming with no number only toasts; a number picked from the contact screen
	 * enables sending.
	 */
	@Test
	public void locateTipOpensTheSmsComposer() {
		LocateTipActivity add = Robolectric.buildActivity(LocateTipActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LocateTipActivity.class).putExtra("ADD", true)).setup().get();
		add.findViewById(R.id.tip_sure).performClick();
		assertEquals(add.getString(R.string.str_tip_no_num), ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.tip_contact).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals("com.bridevex.dingweiqinren.activity.AddresslistActivity", pick.getComponent().getClassName());
		// Feeds the pick back as if AddresslistActivity had returned OK with a "number" extra.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("number", "13800000046"));
		assertEquals(View.VISIBLE, add.findViewById(R.id.edt_right_add).getVisibility());
		add.findViewById(R.id.tip_sure).performClick();
		assertSms(add, "GK13800000046");

		// In delete mode the number comes from DELETE_NUMBER; the contact input is hidden, and
		// text typed into tip_input must not reach the SMS body.
		LocateTipActivity delete = Robolectric.buildActivity(LocateTipActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LocateTipActivity.class).putExtra("ADD", false)
						.putExtra("DELETE_NUMBER", "13800000047")).setup().get();
		assertEquals(View.GONE, delete.findViewById(R.id.tip_contact_input).getVisibility());
		((EditText) delete.findViewById(R.id.tip_input)).setText("13800000048");
		delete.findViewById(R.id.tip_sure).performClick();
		assertSms(delete, "MR13800000047");
	}

	/**
	 * Both tip modes hand off to the system composer with ACTION_SENDTO to a fixed short number,
	 * with the body in "sms_body", and the tip screen finishes itself.
	 */
	private static void assertSms(Activity screen, String body) {
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10650000", sms.getDataString());
		assertEquals(body, sms.getStringExtra("sms_body"));
		assertTrue(screen.isFinishing());
	}

	/** 像设置页那样打开名单（i_other_locate），等名单显示 */
	private static ILocateOthersActivity open(boolean iLocate) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ILocateOthersActivity.class)
				.putExtra("i_other_locate", iLocate);
		ILocateOthersActivity screen = Robolectric.buildActivity(ILocateOthersActivity.class, intent).setup().get();
		// Gives loading up to 10 seconds, sleeping in real time between looper idles; the extra
		// idle afterwards lets the ListView lay out its children, so getChildAt works.
		long end = System.currentTimeMillis() + 10000;
		while (screen.findViewById(R.id.i_locate_bar).getVisibility() != View.GONE) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			idle();
		}
		idle();
		return screen;
	}

	/**
	 * Builds one row with the keys the screens read; name is left empty because no test checks it.
	 */
	private static Map<String, String> member(String number, String type, String srcId, String direction) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("number", number);
		map.put("name", "");
		map.put("business_type", type);
		map.put("src_id", srcId);
		map.put("direction", direction);
		return map;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Advances the paused main looper by 50 ms, running every message that falls due in that
	 * window.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
