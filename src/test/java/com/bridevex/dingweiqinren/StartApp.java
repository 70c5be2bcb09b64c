/*
 * Drives the app from start to finish as a user would, printing each screen's texts, dialogs and
 * toasts and saving a numbered PNG of every step. It starts its own stub server and gives the
 * phone a SIM and a cell that the stub positioning service knows. It then walks three starts in
 * order: one with no token, where auto login gives way to SMS login and the terms are accepted;
 * one after closeAll, signing in with the stored token; and one from a shared-location link. After
 * each start it waits for the static Constants.LOGIN_FLAG and settles before showing MainActivity.
 */
package com.bridevex.dingweiqinren;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.EditText;

import com.bridevex.Host;
import com.bridevex.framework.utils.ServerAddress;
import com.bridevex.stubserver.Accounts;
import com.bridevex.stubserver.Positioning;
import com.bridevex.stubserver.SharedLocations;
import com.bridevex.stubserver.StubServer;

import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app the way a user starts it (not a test: surefire's default includes leave it out):
 * the replacement server in this process, the launcher icon, the first start without a token
 * (auto login fails, SMS login), a later start with the stored token, and a start from a
 * shared-location link. Prints what each screen shows and writes its picture to target/start/.
 *
 *     sh build/android-libs/prepare.sh && mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/** FirstActivity may point System.out at a log file on the SD card. */
	private static final PrintStream OUT = System.out;
	private static final String MSISDN = "13812345678";

	private final File dir = new File("target/start");
	/**
	 * Numbers the pictures so their file names keep the order of the steps, e.g.
	 * 03-FirstLoginActivity.png.
	 */
	private int shown;

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		System.setProperty(ServerAddress.PROPERTY, server.address());
		Host.allowActivityGroup();
		Application app = Phone.sim();
		// the phone is in a cell the positioning service knows (the zone tab shows the own position)
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		// The operator string and the cell's LAC and CID together match the putCell entry below,
		// which is what lets the zone tab show the phone's own position.
		org.robolectric.Shadows.shadowOf(phone).setNetworkOperator("46000");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4301, 20442);
		org.robolectric.Shadows.shadowOf(phone).setCellLocation(cell);
		server.route(Positioning.class).putCell("460", "00", 4301, 20442, 39.9151, 116.4039, "北京市东城区");
		OUT.println("替代服务器 " + server.address() + "，SIM 卡 IMSI " + Phone.imsi + "，截图在 " + dir.getAbsolutePath());

		OUT.println("\n######## 第一次启动（没有令牌）");
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		show(Phone.start(launcher));
		Activity main = Phone.follow(10);
		show(main);
		OUT.println("（自动登录：向运营商申请令牌，得不到令牌时放弃）");
		// Allows up to 60 s because the auto login has to give up before the login screen starts.
		Activity login = Phone.follow(60);
		show(login);
		((EditText) login.findViewById(R.id.login_account_edt)).setText(MSISDN);
		login.findViewById(R.id.login_dt_password).performClick();
		// The first toast after the click marks the code request as done; the code is then read
		// from the stub server, not from an SMS.
		Phone.until("验证码短信", 20, () -> !Phone.toasts.isEmpty());
		String code = server.route(Accounts.class).sms(MSISDN);
		OUT.println("（收到短信验证码 " + code + "：由替代服务器的 stub 调用读出）");
		((EditText) login.findViewById(R.id.login_password_edt)).setText(code);
		show(login);
		login.findViewById(R.id.login_login).performClick();
		main = Phone.follow(20);
		Phone.until("登录", 60, () -> Constants.LOGIN_FLAG == 1);
		show(main);
		// Only a terms dialog is pressed; any other dialog is left for show() to print.
		for (Dialog d : Phone.dialogs(main)) {
			if ("服务条款".equals(String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle()))) {
				OUT.println("（点“接受”）");
				Phone.press(d, DialogInterface.BUTTON_POSITIVE);
			}
		}
		settle();
		show(main);

		OUT.println("\n######## 再次启动（系统结束了进程，令牌仍保存在手机上）");
		// closeAll ends every screen but leaves the preferences alone, so the stored token
		// survives into this start.
		Phone.closeAll();
		show(Phone.start(launcher));
		main = Phone.follow(10);
		Phone.until("登录", 60, () -> Constants.LOGIN_FLAG == 1);
		settle();
		show(main);

		OUT.println("\n######## 从短信里的分享位置链接启动");
		Phone.closeAll();
		String id = server.route(SharedLocations.class).add(null, "妈妈", "116.397128", "39.916527", "20130228120000",
				"北京市东城区景山前街4号");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/r.jsp?id=" + id));
		ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
		// Phone.start needs an explicit class, taken here from the activity whose filter matched
		// the link.
		link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
		show(Phone.start(link));
		main = Phone.follow(20);
		Phone.until("登录", 60, () -> Constants.LOGIN_FLAG == 1);
		settle();
		show(main);
		server.stop();
	}

	/** Lets the app's threads finish what the last step started. */
	private static void settle() throws Exception {
		// The deadline is fixed before waiting, so until keeps running services and the looper for
		// about 3 s; its 10 s limit is never reached.
		final long end = System.currentTimeMillis() + 3000;
		Phone.until("", 10, () -> System.currentTimeMillis() > end);
	}

	private void show(Activity screen) throws Exception {
		// A one-second limit with a condition that already holds runs exactly one round of
		// services, looper and toast logging.
		Phone.until("", 1, () -> true);
		String name = screen.getClass().getSimpleName();
		OUT.println("\n== " + name + " ==");
		OUT.println("  屏幕: " + Phone.texts(screen.getWindow().getDecorView()));
		for (Dialog d : Phone.dialogs(screen)) {
			OUT.println("  对话框: " + Phone.texts(d.getWindow().getDecorView()));
		}
		for (String toast : Phone.toasts) {
			OUT.println("  提示: " + toast);
		}
		// Toasts are cleared after printing so that each screen lists only the ones since the
		// previous show.
		Phone.toasts.clear();
		File png = new File(dir, String.format("%02d-%s.png", ++shown, name));
		Phone.shoot(screen, png);
		OUT.println("  截图: " + png.getPath());
	}
}
