/*
 * Signs in through the main screen, opens its "more" tab and checks the app catalogue from the
 * test server: grouping by type, icons, and what a tap starts. One app is registered as installed,
 * with a launcher filter in the package manager, and the other exists only on the server, so the
 * two taps take different paths. An app of a new type added on the server then appears after
 * refresh.
 */
package com.bridevex.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridevex.Host;
import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.MainActivity;
import com.bridevex.dingweiqinren.Phone;
import com.bridevex.dingweiqinren.R;
import com.bridevex.stubserver.Messages;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app catalogue in the main screen's "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest extends ServerTestCase {

	/**
	 * Collects every ImageView under the given view, searching depth first.
	 */
	private static void icons(View v, List<ImageView> out) {
		if (v instanceof ImageView) {
			out.add((ImageView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				icons(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/**
	 * True only when there is at least one icon and every icon has a drawable, so an empty list
	 * never counts as loaded.
	 */
	private static boolean iconsShown(View list) {
		List<ImageView> all = new ArrayList<ImageView>();
		icons(list, all);
		for (ImageView icon : all) {
			if (icon.getDrawable() == null) {
				return false;
			}
		}
		return !all.isEmpty();
	}

	/**
	 * Finds the first view whose text is the name and returns its parent as the row to tap.
	 */
	private static View item(View list, String name) {
		List<View> found = new ArrayList<View>();
		list.findViewsWithText((ArrayList<View>) found, name, View.FIND_VIEWS_WITH_TEXT);
		return (View) found.get(0).getParent();
	}

	@Test
	public void catalogueIsGroupedByTypeWithIconsAndOpensTheDownload() throws Exception {
		// Called before the main screen starts, since that screen hosts the tab through its local
		// activity manager.
		Host.allowActivityGroup();
		Application app = Phone.sim(Phone.IMSI);
		// 记事本 is installed, with the system's default icon (an adaptive icon, not a bitmap)
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
		// The MAIN/LAUNCHER filter lets the notes app be found as installed and launchable.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
		Phone.operatorToken(server, "13944445555");
		MainActivity main = (MainActivity) Phone.start(Phone.main());
		// The more tab is opened only after LOGIN_FLAG becomes 1.
		Phone.until("login", 30, () -> Constants.LOGIN_FLAG == 1);
		main.findViewById(R.btn.more).performClick();
		MoreActivity more = (MoreActivity) main.getLocalActivityManager().getActivity("more");
		final View list = more.getWindow().getDecorView().findViewWithTag("listView");
		final View refresh = more.getWindow().getDecorView().findViewWithTag("refresh");

		Phone.until("catalogue", 30, () -> Phone.texts(list).length() > 0 && refresh.getVisibility() == View.VISIBLE);
		// The type heading comes first, then the app names; both apps fall under that one heading.
		assertEquals("工具 | 天气助手 | 记事本", Phone.texts(list));
		Phone.until("icons", 30, () -> iconsShown(list));

		// not installed: the tap opens the app's download address
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		item(list, "天气助手").performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The download address is built from the server address, /files/, the package name and the
		// version.
		assertEquals("http://" + server.address() + "/files/com.example.weather-1.0.apk", open.getDataString());
		// installed: the tap opens the app
		item(list, "记事本").performClick();
		assertEquals(notes, shadowOf(app).getNextStartedActivity().getComponent());

		// This app has a different type, so after refresh it appears under a second heading after
		// the first group.
		server.route(Messages.class).addApp("1003", "象棋", "com.example.chess", "1.2", "2", "游戏", "下象棋");
		refresh.performClick();
		// The wait view shows right after the tap, before the server answers.
		assertEquals(View.VISIBLE, more.getWindow().getDecorView().findViewWithTag("wait").getVisibility());
		Phone.until("refreshed", 30, () -> Phone.texts(list).contains("象棋"));
		assertEquals("工具 | 天气助手 | 记事本 | 游戏 | 象棋", Phone.texts(list));
		Phone.until("icons", 30, () -> iconsShown(list));
	}
}
