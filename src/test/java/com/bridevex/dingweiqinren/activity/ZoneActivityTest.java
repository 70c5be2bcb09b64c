/*
 * Tests ZoneActivity, the map tab, both on its own and inside MainActivity. The server is set up
 * once per class with a family member at a known place and a positioning entry for the device's
 * cell. Each test resets the static login, family-number and address flags, puts the device in
 * that cell with GPS off, and gives USER a monthly subscription; after each test any LocateTask
 * threads are stopped. zone() builds the screen and waits for its first own-position answer. The
 * helpers type a number, wait for dialogs, toasts and headers, and read started intents from the
 * application's queue.
 */
package com.bridevex.dingweiqinren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bridevex.Host;
import com.bridevex.Waits;
import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.FirstActivity;
import com.bridevex.dingweiqinren.MainActivity;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.history.History_tiaojian;
import com.bridevex.dingweiqinren.activity.timingandlocating.TimingAndLocatingActivity;
import com.bridevex.dingweiqinren.activity.zone.OrderActivity;
import com.bridevex.dingweiqinren.activity.zone.SendActivity;
import com.bridevex.dingweiqinren.db.HistoryDatabase;
import com.bridevex.dingweiqinren.service.LocateTask;
import com.bridevex.dingweiqinren.util.GatewayTestCase;
import com.bridevex.dingweiqinren.util.LocationUtil;
import com.bridevex.dingweiqinren.util.PublicUtil;
import com.bridevex.framework.utils.MD5;
import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.fun.RequestToken;
import com.bridevex.framework.utils.AESUtils;
import com.bridevex.framework.utils.ServerAddress;
import com.bridevex.stubserver.Access;
import com.bridevex.stubserver.FamilyNumbers;
import com.bridevex.stubserver.Gateway;
import com.bridevex.stubserver.GisAbility;
import com.bridevex.stubserver.Positioning;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The zone screen (map tab): own position, locating a number, ordering, dropdown, menu, map controls. */
public class ZoneActivityTest extends GatewayTestCase {

	/** a family number of USER, its phone on */
	private static final String CHILD = "13800000041";
	/**
	 * The gateway is given these same coordinates, longitude first, and the marker must land on
	 * them exactly, so gateway positions are plotted without conversion.
	 */
	private static final LatLng CHILD_AT = new LatLng(39.9087, 116.3975);
	/**
	 * The address the gateway returns for CHILD; it appears in the header and in the saved
	 * position.
	 */
	private static final String CHILD_PLACE = "北京市东城区天安门";
	/** the cell the device is in, and where the positioning server puts it (WGS-84) */
	private static final int LAC = 4301, CID = 20442;
	/**
	 * Markers for the cell are expected at gcj() of these values, not at the raw ones.
	 */
	private static final double CELL_LAT = 31.2304, CELL_LON = 121.4737;

	/**
	 * Kept so a test can pause and resume the screen it built.
	 */
	private ActivityController<ZoneActivity> controller;

	@BeforeClass
	public static void world() {
		// Class-wide: the server keeps these entries for every test, and tests add their own
		// numbers on top.
		server.route(FamilyNumbers.class).addMember(USER, CHILD, "1", "01", "");
		server.route(Gateway.class).phone(CHILD, "116.3975", "39.9087", CHILD_PLACE);
		// The key 460 and 00 is what the operator string 46000 set by inCell splits into, so a
		// device in CID finds this entry and any other cid finds none.
		server.route(Positioning.class).putCell("460", "00", LAC, CID, CELL_LAT, CELL_LON, "上海市黄浦区");
	}

	@Before
	public void device() {
		Host.allowActivityGroup();
		context.getSharedPreferences("login_account", 0).edit().putString("disclaimer_show_flag", "1").commit();
		// Constants and PublicUtil hold static state that would otherwise carry over from the
		// previous test.
		Constants.setLoginFlag(1);
		Constants.setAddressDetail(false);
		PublicUtil.syncFamilyNumbers(true, false, null);
		PublicUtil.setFamilyNumberChanged(0);
		inCell(CID);
		gps(null);
		// locating needs a subscription, which only the billing stand-in's call gives
		server.route(Gateway.class).subscribe(USER, "month", 0);
	}

	/** Stops any LocateTask still polling, so that it cannot answer into the next test. */
	@After
	public void stopLocating() throws Exception {
		// The flag asks polling tasks to stop; each live LocateTask gets up to 8000 ms to end, and
		// one still running after that is left behind.
		Constants.setStopLocation(true);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof LocateTask) {
				thread.join(8000);
			}
		}
	}

	// ---- the device and the user ----

	private void inCell(int cid) {
		// Only the cid varies; the LAC and the 46000 operator stay fixed.
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setNetworkOperator("46000");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(LAC, cid);
		shadowOf(phone).setCellLocation(cell);
	}

	/**
	 * null disables the GPS provider and delivers no fix; a pair enables it and delivers latitude
	 * fix[0] and longitude fix[1], stamped with the current time.
	 */
	private void gps(double[] fix) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, fix != null);
		if (fix != null) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(fix[0]);
			location.setLongitude(fix[1]);
			location.setTime(System.currentTimeMillis());
			shadowOf(manager).simulateLocation(location);
		}
	}

	/** The token the family-number service checks, as the login leaves it in the preferences. */
	private void grantFamilyToken() throws Exception {
		// Registers the hash with USER, asks for a token with version 1.0, and decrypts it with a
		// key built from that same version and SHARED_KEY, so the two 1.0 values must match.
		String imsi = "460001234567890";
		String hash = MD5.toMD5(imsi.getBytes()).toUpperCase();
		server.route(Access.class).sim(hash, USER);
		HttpResponse token = new RequestToken().doPost(hash, "1", "1.0");
		String accessToken = AESUtils.decrypt(token.getBody().get("token"),
				"1.0" + com.bridevex.framework.Constants.SHARED_KEY);
		prefs().edit().putString("userIMSI", imsi).putString("accessToken", accessToken).commit();
	}

	/**
	 * Inserts one row straight into the history table; an empty name is allowed.
	 */
	private void history(String number, String name) {
		ContentValues row = new ContentValues();
		row.put("number", number);
		row.put("name", name);
		new HistoryDatabase(context).getWritableDatabase().insert("history", null, row);
	}

	// ---- the screen ----

	/** The zone screen on its own, after its first own-position request has been answered. */
	private ZoneActivity zone() throws Exception {
		// setup() runs create, start and resume, which fires the first own-position request.
		controller = Robolectric.buildActivity(ZoneActivity.class).setup();
		final ZoneActivity zone = controller.get();
		// Either a marker or the failure toast ends the wait, so tests with an unknown cell also
		// get their screen.
		Waits.until("own position", () -> !map(zone).getMapScreenMarkers().isEmpty()
				|| "定位失败".equals(ShadowToast.getTextOfLatestToast()));
		return zone;
	}

	private static AMap map(ZoneActivity zone) {
		return ((MapView) zone.findViewById(R.id.locate_mapView)).getMap();
	}

	/**
	 * The cast is unchecked; a view of another type fails with ClassCastException where it is
	 * used.
	 */
	private static <T extends View> T view(ZoneActivity zone, int id) {
		return (T) zone.findViewById(id);
	}

	private static void locate(ZoneActivity zone, String number) {
		((EditText) view(zone, R.id.locate_input_edt)).setText(number);
		view(zone, R.id.locate_location_btn).performClick();
	}

	private static void waitForHeader(final ZoneActivity zone) throws Exception {
		Waits.until("the address header", () -> view(zone, R.id.address_content).getVisibility() == View.VISIBLE);
	}

	/**
	 * Returns the resource id the background was created from, for comparison with R.drawable ids.
	 */
	private static int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Drains the started-activity queue up to the first match; intents before it are consumed, so
	 * checks must follow the order of starting.
	 */
	private static Intent started(Class<?> screen) {
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
				return intent;
			}
		}
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	/**
	 * Drains the queue the same way as started(), but matches on the action.
	 */
	private static Intent startedAction(String action) {
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		throw new AssertionError(action + " was not started");
	}

	/** The latest dialog that is not the progress dialog, once it shows. */
	private static AlertDialog alert(String what) throws Exception {
		// A ProgressDialog is also an AlertDialog, so it is excluded, and the dialog must be
		// showing as well.
		Waits.until(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Locates a number that is not in the family: the waiting dialog, then the failure dialog's message. */
	private static String failureAfterWaiting(ZoneActivity zone, String number) throws Exception {
		// Clears the latest dialog so one left from an earlier call is not taken as the waiting
		// dialog.
		ShadowAlertDialog.reset();
		locate(zone, number);
		final AlertDialog waiting = alert("the waiting dialog");
		// The failure dialog is the next alert after the waiting one, which must have been
		// dismissed by then.
		Waits.until("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != waiting);
		assertFalse(waiting.isShowing());
		AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(zone.getString(R.string.str_wait_locate_andfail), shadowOf(failure).getTitle().toString());
		return shadowOf(failure).getMessage().toString();
	}

	/** A dialog button posts its click to the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toast(final String text) throws Exception {
		Waits.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void tap(MapView mapView, Point at) {
		// Down then up at one point, 50 ms apart, so the map sees a tap and not a drag.
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
	}

	private static void assertAt(LatLng expected, LatLng actual) {
		// A tolerance of 1e-9 degrees demands the exact coordinate.
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}

	private static LatLng gcj(double lat, double lon) {
		// Converts WGS-84 to the GCJ frame with the server's own routine, giving where the app
		// must plot a cell or GPS position.
		double[] p = GisAbility.wgsToGcj(lat, lon);
		return new LatLng(p[0], p[1]);
	}

	// ---- own position ----

	@Test
	public void ownPositionIsMarkedFromTheCellWithACircleAndFromAGpsFixWithout() throws Exception {
		final ZoneActivity zone = zone();
		AMap map = map(zone);
		// One own marker with a circle of radius 500 at the converted cell position, and the
		// camera centred there at zoom 15.
		LatLng cell = gcj(CELL_LAT, CELL_LON);
		assertEquals(1, map.getMapScreenMarkers().size());
		assertAt(cell, map.getMapScreenMarkers().get(0).getPosition());
		Circle circle = map.getCircles().get(0);
		assertAt(cell, circle.getCenter());
		assertEquals(500, circle.getRadius(), 0);
		assertAt(cell, map.getCameraPosition().target);
		assertEquals(15, map.getCameraPosition().zoom, 0);
		assertEquals(R.drawable.sub_map_return_btn, backgroundOf(view(zone, R.id.center_locate)));

		// With a GPS fix, the centre button moves the own marker to the converted fix and drops
		// the circle.
		gps(new double[] {39.9, 116.4});
		view(zone, R.id.center_locate).performClick();
		final LatLng fix = gcj(39.9, 116.4);
		// Polls the marker's latitude until it reaches the fix within 1e-9.
		Waits.until("the gps position", () -> Math.abs(map(zone).getMapScreenMarkers().get(0).getPosition().latitude - fix.latitude) < 1e-9);
		assertEquals(1, map.getMapScreenMarkers().size());
		assertTrue(map.getCircles().isEmpty());
	}

	// ---- locating a number ----

	@Test
	public void checksRunBeforeLocatingAndAnUnknownCellFailsTheOwnPosition() throws Exception {
		// cid 99 has no positioning entry, so the own position fails with the toast and no marker.
		inCell(99);
		ZoneActivity zone = zone();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertTrue(map(zone).getMapScreenMarkers().isEmpty());

		// The checks run in this order: login first, so a valid number still gets the waiting
		// toast, then an empty number, then a malformed one.
		Constants.setLoginFlag(0);
		locate(zone, CHILD);
		assertEquals(zone.getString(R.string.str_waiting_login), ShadowToast.getTextOfLatestToast());
		Constants.setLoginFlag(1);
		locate(zone, "");
		assertEquals(zone.getString(R.string.str_num_empty), ShadowToast.getTextOfLatestToast());
		locate(zone, "10086");
		assertEquals(zone.getString(R.string.str_error_number), ShadowToast.getTextOfLatestToast());
		// None of the refused attempts opened a dialog.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFamilyNumberIsShownAtOnceWithItsAddress() throws Exception {
		ZoneActivity zone = zone();
		// CHILD is a family number, so it is located without asking and without a waiting dialog.
		locate(zone, CHILD);
		waitForHeader(zone);

		AMap map = map(zone);
		// One marker, the located party, at the unconverted gateway position.
		assertEquals(1, map.getMapScreenMarkers().size());
		assertAt(CHILD_AT, map.getMapScreenMarkers().get(0).getPosition());
		assertAt(CHILD_AT, map.getCircles().get(0).getCenter());
		assertAt(CHILD_AT, map.getCameraPosition().target);
		assertEquals(CHILD + " 的位置", ((TextView) view(zone, R.id.content_txt1)).getText().toString());
		assertEquals(CHILD_PLACE, ((TextView) view(zone, R.id.content_txt2)).getText().toString());
		// The header takes the place of the input while it shows.
		assertEquals(View.GONE, view(zone, R.id.locate_input_edt).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The located number becomes the newest history row.
		assertEquals(CHILD, new LocationUtil().getHistoryLocate(context).get(0).get("number"));
		android.content.SharedPreferences saved = context.getSharedPreferences(zone.getString(R.string.str_position_sp), 0);
		// The latitude is saved as an int in millionths of a degree: 39.9087 × 1,000,000 =
		// 39908700.
		assertEquals(39908700, saved.getInt("lat", 0));
		assertEquals(CHILD_PLACE, saved.getString("location", ""));
	}

	@Test
	public void anotherNumberWaitsForConsentOnBothWaitingScreens() throws Exception {
		// A number outside the family must consent before it is located.
		String other = "13800000042";
		server.route(Gateway.class).phone(other, "116.4500", "39.9300", "北京市朝阳区");
		ZoneActivity zone = zone();
		locate(zone, other);

		AlertDialog waiting = alert("the waiting dialog");
		// The chronometers on the dialog and on SendActivity both start at zero and carry
		// different prefixes.
		assertEquals("您已等待00:00", ((Chronometer) waiting.findViewById(R.id.chronometer)).getText().toString());
		Intent send = started(SendActivity.class);
		assertEquals(other, send.getStringExtra("number"));
		// Robolectric only records a started activity, so SendActivity is built by hand from its
		// intent.
		SendActivity sendScreen = Robolectric.buildActivity(SendActivity.class, send).setup().get();
		assertEquals("已等待00:00", ((Chronometer) sendScreen.findViewById(R.id.chronometer)).getText().toString());

		// Consent closes both waiting screens, and the position is plotted.
		server.route(Gateway.class).consent(other, true);
		waitForHeader(zone);
		assertFalse(waiting.isShowing());
		assertTrue(sendScreen.isFinishing());
		assertAt(new LatLng(39.93, 116.45), map(zone).getMapScreenMarkers().get(0).getPosition());
	}

	@Test
	public void whileWaitingTheUserCanCallOrStopWaiting() throws Exception {
		String other = "13800000043";
		server.route(Gateway.class).phone(other, "116.4500", "39.9300", "北京市朝阳区");
		ZoneActivity zone = zone();
		locate(zone, other);
		AlertDialog waiting = alert("the waiting dialog");
		Intent send = started(SendActivity.class);

		// The positive button calls the number.
		press(waiting, DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:" + other, startedAction(Intent.ACTION_CALL).getDataString());
		// back from the call: the waiting dialog comes back
		controller.pause().resume();
		assertTrue(waiting.isShowing());
		// The negative button stops the waiting and sets the static STOP_LOCATION flag.
		press(waiting, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(waiting.isShowing());
		assertTrue(Constants.STOP_LOCATION);

		// The send screen offers the same call, and its back button finishes it.
		SendActivity sendScreen = Robolectric.buildActivity(SendActivity.class, send).setup().get();
		sendScreen.findViewById(R.id.send_call).performClick();
		assertEquals("tel:" + other, startedAction(Intent.ACTION_CALL).getDataString());
		sendScreen.findViewById(R.id.send_back).performClick();
		assertTrue(sendScreen.isFinishing());
	}

	@Test
	public void aRefusalAndNoAnswerEndWithTheirOwnMessages() throws Exception {
		String refusing = "13800000044";
		String silent = "13800000045";
		Gateway gateway = server.route(Gateway.class);
		// No address is set for these two numbers.
		gateway.phone(refusing, "116.4500", "39.9300", null);
		gateway.consent(refusing, false);
		gateway.phone(silent, "116.4500", "39.9300", null);
		ZoneActivity zone = zone();

		// A refusal ends in its own message, distinct from the no-answer one.
		assertEquals("定位请求被拒绝。", failureAfterWaiting(zone, refusing));

		// A zero consent timeout lets the silent number time out at once; the old value comes back
		// in finally, since the gateway route outlives this test.
		long timeout = gateway.consentTimeoutMillis;
		gateway.consentTimeoutMillis = 0;
		try {
			assertEquals("查询定位结果失败，可能由于对方手机关机或不在服务区导致。", failureAfterWaiting(zone, silent));
		} finally {
			gateway.consentTimeoutMillis = timeout;
		}
	}

	@Test
	public void eachOutcomeCodeHasItsMessage() throws Exception {
		ZoneActivity zone = zone();
		// The handler is read by name through reflection, so codes can be fed without any server
		// answer.
		Handler outcomes = ReflectionHelpers.getField(zone, "mHandler");
		// Each code is paired with the message its failure dialog must show; 1001 and 1002 share
		// one.
		String[][] dialogs = {
				{"993", "查询定位结果失败，请重试。"},
				{"994", "定位服务无响应。"},
				{"997", "查询定位结果失败，可能由于对方手机关机或不在服务区导致。"},
				{"998", "定位请求被拒绝。"},
				{"999", "请求定位失败，请重试。"},
				{"1001", "数据异常，请重试。"},
				{"1002", "数据异常，请重试。"}};
		for (String[] code : dialogs) {
			outcomes.sendEmptyMessage(Integer.parseInt(code[0]));
			Waits.until(code[0], () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(code[0], code[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// Cleared so the next code's wait sees only its own dialog.
			ShadowAlertDialog.reset();
		}
		// These codes show a toast instead: -1 and 995 give err_timeout, -2 and 996 give
		// err_server_other_exception.
		Object[][] toasts = {{-1, R.string.err_timeout}, {995, R.string.err_timeout},
				{-2, R.string.err_server_other_exception}, {996, R.string.err_server_other_exception}};
		for (Object[] code : toasts) {
			outcomes.sendEmptyMessage((Integer) code[0]);
			toast(zone.getString((Integer) code[1]));
			// Needed because pairs share a text: after -1, the wait for 995 would otherwise pass
			// on the earlier toast.
			ShadowToast.reset();
		}
		// a data error closes the blocking progress dialog
		Dialog progress = ReflectionHelpers.getField(zone, "waitDialog");
		progress.show();
		outcomes.sendEmptyMessage(-3);
		toast("数据异常，请重试。");
		assertFalse(progress.isShowing());

		// the server is unreachable
		String address = System.getProperty(ServerAddress.PROPERTY);
		// The address is read per request, so pointing it elsewhere fails the next locate, and
		// finally puts the old one back.
		System.setProperty(ServerAddress.PROPERTY, "127.0.0.1:1");
		try {
			locate(zone, CHILD);
			toast(zone.getString(R.string.err_server_other_exception));
		} finally {
			System.setProperty(ServerAddress.PROPERTY, address);
		}

		// the session has run out: back to the login screen
		prefs().edit().putString("x-session-id", "lost").commit();
		// A session id the server does not know makes this locate report a lost session.
		locate(zone, CHILD);
		toast(zone.getString(R.string.str_error_session_lost));
		assertNotNull(started(FirstActivity.class));
		// A lost session finishes the screen, starts FirstActivity and resets login_type to 0.
		assertTrue(zone.isFinishing());
		assertEquals(0, context.getSharedPreferences("login", 0).getInt("login_type", -1));
	}

	// ---- dropdown ----

	private static String row(ZoneActivity zone, int position) {
		// Renders a dropdown row as its name, plus |number only when the number view is visible,
		// so header rows render as the name alone.
		ListView list = view(zone, R.id.list_spinner);
		View row = list.getAdapter().getView(position, null, list);
		TextView number = (TextView) row.findViewById(R.id.un_number);
		return ((TextView) row.findViewById(R.id.un_name)).getText()
				+ (number.getVisibility() == View.VISIBLE ? "|" + number.getText() : "");
	}

	private static int rows(ZoneActivity zone) {
		ListAdapter adapter = ((ListView) view(zone, R.id.list_spinner)).getAdapter();
		// -1 means there is no adapter yet, which tells an unfilled dropdown from an empty one.
		return adapter == null ? -1 : adapter.getCount();
	}

	@Test
	public void theDropdownOffersFamilyAndHistoryNumbersFilteredWhileTyping() throws Exception {
		// History rows are read from the database, so this one must exist before the screen is
		// built.
		history("13900000099", "老王");
		final ZoneActivity zone = zone();
		// No family token is saved yet, so the family fetch fails and the flag reads -1.
		Waits.until("the family fetch to fail", () -> PublicUtil.hasFamilyNumberChanged == -1);

		view(zone, R.id.locate_input_edt).performClick();
		// Four rows: the family header, the error row, then the history header and the history
		// number.
		Waits.until("the dropdown", () -> view(zone, R.id.custom_spinner).getVisibility() == View.VISIBLE && rows(zone) == 4);
		assertEquals(zone.getString(R.string.str_family_number), row(zone, 0));
		assertEquals(zone.getString(R.string.str_family_error), row(zone, 1));
		assertEquals("老王|13900000099", row(zone, 3));

		grantFamilyToken();
		ListView list = view(zone, R.id.list_spinner);
		// The error row is clickable, and clicking it after the token is granted fetches the
		// family again.
		assertTrue(list.getAdapter().isEnabled(1));
		list.performItemClick(null, 1, 0);
		// CHILD replaces the error row, and the row count stays at four.
		Waits.until("the family numbers", () -> rows(zone) == 4 && row(zone, 1).endsWith(CHILD));
		assertEquals(zone.getString(R.string.str_history_number), row(zone, 2));

		((EditText) view(zone, R.id.locate_input_edt)).setText("139");
		// Typing filters both groups and keeps only a matching group's header and matches: 139
		// leaves the history number alone, and 1380 leaves the family number alone.
		Waits.until("history matches only", () -> rows(zone) == 2 && row(zone, 1).endsWith("13900000099"));
		((EditText) view(zone, R.id.locate_input_edt)).setText("1380");
		Waits.until("family matches only", () -> rows(zone) == 2 && row(zone, 1).endsWith(CHILD));

		// Picking a number closes the dropdown, fills the input and starts locating that number.
		list.performItemClick(null, 1, 0);
		assertEquals(View.INVISIBLE, view(zone, R.id.custom_spinner).getVisibility());
		assertEquals(CHILD, ((EditText) view(zone, R.id.locate_input_edt)).getText().toString());
		waitForHeader(zone);
	}

	// ---- slide menu, ordering ----

	@Test
	public void theMenuLocatesOnlyForMonthlyUsersAndLeadsToOrdering() throws Exception {
		// A single-use subscription with 0, the case the menu answers with the order offer.
		server.route(Gateway.class).subscribe(USER, "once", 0);
		grantFamilyToken();
		// 21 history numbers, 13900001010 to 13900001030.
		for (int i = 0; i < 21; i++) {
			history("139000010" + (10 + i), "");
		}
		final ZoneActivity zone = zone();
		// A saved token lets the family fetch succeed, which sets the flag to 1.
		Waits.until("the family numbers", () -> PublicUtil.hasFamilyNumberChanged == 1);

		view(zone, R.id.locate_contacts_btn).performClick();
		assertEquals(View.VISIBLE, view(zone, R.id.left_menu).getVisibility());
		ListView menu = view(zone, R.id.id_select_tip);
		ListAdapter rows = menu.getAdapter();
		// 24 rows: two headers, the one family number and the 21 history numbers; row 1 is CHILD
		// and row 23 is the last history row.
		assertEquals(2 + 1 + 21, rows.getCount());
		View child = rows.getView(1, null, menu);
		assertEquals(CHILD, ((TextView) child.findViewById(R.id.un_number2)).getText().toString());
		// Tapping a row expands it: its locate options show and the arrow turns down.
		child.findViewById(R.id.unclick_item_bg2).performClick();
		assertEquals(View.VISIBLE, child.findViewById(R.id.his_locate_layout).getVisibility());
		assertEquals(R.drawable.menu_arrow_down, backgroundOf(child.findViewById(R.id.menu_arrow)));
		View last = rows.getView(23, null, menu);
		last.findViewById(R.id.unclick_item_bg2).performClick();
		assertEquals(View.VISIBLE, last.findViewById(R.id.his_locate_layout).getVisibility());

		// The history item opens History_tiaojian with the number and the current session id.
		child.findViewById(R.id.list_item).performClick();
		Intent history = started(History_tiaojian.class);
		assertEquals(CHILD, history.getStringExtra("childMobile"));
		assertEquals(prefs().getString("x-session-id", ""), history.getStringExtra("sessionid"));

		String offer = "该功能只限手机导航包月用户使用，是否要进行包月订购？";
		// Without a monthly subscription, the locate item offers ordering; accepting opens the
		// order screen with type 410.
		child.findViewById(R.id.list_item2).performClick();
		AlertDialog ask = alert("the order offer");
		assertEquals(offer, shadowOf(ask).getMessage().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals(410, started(OrderActivity.class).getIntExtra("order_type", 0));

		// A single-use subscription with 5430 leads instead to type 411, and the order content
		// carries avaiTime[1].
		server.route(Gateway.class).subscribe(USER, "once", 5430);
		// Cleared so alert() waits for the new offer, not the one already answered.
		ShadowAlertDialog.reset();
		child.findViewById(R.id.list_item2).performClick();
		ask = alert("the order offer");
		press(ask, DialogInterface.BUTTON_POSITIVE);
		Intent order = started(OrderActivity.class);
		assertEquals(411, order.getIntExtra("order_type", 0));
		assertTrue(order.getStringExtra("order_content").contains("avaiTime[1]:"));

		// With a monthly subscription, the same item starts timed locating for CHILD.
		server.route(Gateway.class).subscribe(USER, "month", 0);
		child.findViewById(R.id.list_item2).performClick();
		Waits.until("timed locating", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(CHILD, started(TimingAndLocatingActivity.class).getStringExtra("childMobile"));
		// A history number is not a family number, so its locate item only shows a toast.
		last.findViewById(R.id.list_item2).performClick();
		toast(zone.getString(R.string.str_familynumber_prompt_error));
	}

	@Test
	public void anUnsubscribedLocateEndsInTheUnpaidOrderScreenAndASubscribedOneLocates() throws Exception {
		server.route(Gateway.class).subscribe(USER, "once", 0);
		ZoneActivity zone = zone();
		locate(zone, CHILD);
		// Locating without a monthly subscription starts OrderActivity for a result.
		Waits.until("the order screen", () -> shadowOf(zone).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult ask = shadowOf(zone).getNextStartedActivityForResult();
		assertEquals(OrderActivity.class.getName(), ask.intent.getComponent().getClassName());
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, ask.intent).setup().get();
		// Confirming the order fails in billing with its toast; going back returns a result that
		// the zone screen reports as a failed order.
		order.findViewById(R.id.tip_sure).performClick();
		toast("计费失败：您的账户未开通支付，订购未成功");
		order.findViewById(R.id.tip_back).performClick();
		// Robolectric does not deliver results itself, so the order screen's code and intent are
		// handed back by hand.
		shadowOf(zone).receiveResult(ask.intent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
		toast("订购失败");

		// With a monthly subscription, the same number is located.
		server.route(Gateway.class).subscribe(USER, "month", 0);
		locate(zone, CHILD);
		waitForHeader(zone);
		assertAt(CHILD_AT, map(zone).getMapScreenMarkers().get(0).getPosition());
	}

	// ---- map controls ----

	@Test
	public void mapControlsZoomCentreOnBothPartiesAndTheMarkerReopensTheAddress() throws Exception {
		final ZoneActivity zone = zone();
		AMap map = map(zone);
		MapView mapView = view(zone, R.id.locate_mapView);
		float zoom = map.getCameraPosition().zoom;
		// Each zoom button changes the zoom by exactly one level.
		view(zone, R.id.zoom_in_locate).performClick();
		assertEquals(zoom + 1, map.getCameraPosition().zoom, 0);
		view(zone, R.id.zoom_out_locate).performClick();
		assertEquals(zoom, map.getCameraPosition().zoom, 0);

		locate(zone, CHILD);
		waitForHeader(zone);
		// Closing the header brings the input back.
		view(zone, R.id.address_title_back).performClick();
		assertEquals(View.GONE, view(zone, R.id.address_content).getVisibility());
		assertEquals(View.VISIBLE, view(zone, R.id.locate_input_edt).getVisibility());

		// With a located party, the centre button fits both markers on screen.
		view(zone, R.id.center_locate).performClick();
		Waits.until("both parties", () -> map(zone).getMapScreenMarkers().size() == 2);
		assertEquals(R.drawable.sub_map_return_btn, backgroundOf(view(zone, R.id.center_locate)));
		List<Marker> markers = map.getMapScreenMarkers();
		// Both markers must project to points inside the map view.
		Point own = map.getProjection().toScreenLocation(markers.get(0).getPosition());
		Point other = map.getProjection().toScreenLocation(markers.get(1).getPosition());
		for (Point p : new Point[] {own, other}) {
			assertTrue(p.x >= 0 && p.x <= mapView.getWidth() && p.y >= 0 && p.y <= mapView.getHeight());
		}

		// A tap on the own marker leaves the header closed; a tap on the located party's marker
		// opens it again.
		tap(mapView, own);
		assertEquals(View.GONE, view(zone, R.id.address_content).getVisibility());
		tap(mapView, other);
		assertEquals(View.VISIBLE, view(zone, R.id.address_content).getVisibility());

		// a tap on the map itself closes the dropdown
		view(zone, R.id.address_title_back).performClick();
		view(zone, R.id.locate_input_edt).performClick();
		Waits.until("the dropdown", () -> view(zone, R.id.custom_spinner).getVisibility() == View.VISIBLE);
		// The tap lands 5 px in from the map's bottom-right corner.
		tap(mapView, new Point(mapView.getWidth() - 5, mapView.getHeight() - 5));
		assertEquals(View.INVISIBLE, view(zone, R.id.custom_spinner).getVisibility());
	}

	// ---- through MainActivity's zone tab ----

	/** A result for the zone tab, handed to the ActivityGroup as the system hands it (who = the tab's id). */
	private static void resultToZone(MainActivity main, int requestCode, int resultCode, Intent data) {
		// Calls Activity's non-public dispatchActivityResult by reflection, with who set to zone,
		// a null ComponentCaller and a reason string. The parameter list must match that method on
		// the Android level Robolectric runs, or the lookup fails.
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
				ClassParameter.from(String.class, "zone"), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
				ClassParameter.from(android.app.ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
	}

	@Test
	public void theInputIsFilledFromContactsSettingsAndTheLocateBroadcast() throws Exception {
		// A non-empty access token is saved before MainActivity is built.
		prefs().edit().putString("accessToken", "signed in").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The zone tab is fetched from the LocalActivityManager by its id.
		final ZoneActivity zone = (ZoneActivity) main.getLocalActivityManager().getActivity("zone");
		// Robolectric's ShadowActivity answers getParent() from a field of its own
		shadowOf(zone).setParent(main);
		EditText input = view(zone, R.id.locate_input_edt);
		// the answer of the login service that MainActivity starts
		context.sendBroadcast(new Intent("com.bridevex.framework.receiver.userlogin300126").putExtra("result", "200")
				.putExtra("x-session-id", prefs().getString("x-session-id", "")).putExtra("endtime", "20991231235959"));
		// Waits for the broadcast above, result 200 with the saved session id, to set LOGIN_FLAG
		// to 1.
		Waits.until("the login", () -> Constants.LOGIN_FLAG == 1);

		view(zone, R.id.choose_from_contact).performClick();
		started(AddresslistActivity.class);
		// The contact pick comes back as request 1, result 0. The spaces are dropped, so 138 0000
		// 0041 becomes CHILD.
		resultToZone(main, 1, 0, new Intent().putExtra("number", "138 0000 0041").putExtra("name", "小明"));
		assertEquals(CHILD, input.getText().toString());
		view(zone, R.id.locate_location_btn).performClick();
		// The history row takes the contact's name, not only its number.
		Waits.until("the history row", () -> {
			List<java.util.Map<String, String>> rows = new LocationUtil().getHistoryLocate(context);
			return rows != null && "小明".equals(rows.get(0).get("name"));
		});

		view(zone, R.id.entry_setting).performClick();
		started(NewSetupActivity.class);
		// Settings answers request 101 with result 102, and the number goes straight into the
		// input.
		resultToZone(main, 101, 102, new Intent().putExtra("number", "13800000046"));
		assertEquals("13800000046", input.getText().toString());

		// The main_locate broadcast also fills the input.
		context.sendBroadcast(new Intent("com.bridevex.dingweiqinren.main_locate").putExtra("number", "13800000047"));
		Waits.until("the broadcast number", () -> "13800000047".equals(
				((EditText) view(zone, R.id.locate_input_edt)).getText().toString()));
	}
}
