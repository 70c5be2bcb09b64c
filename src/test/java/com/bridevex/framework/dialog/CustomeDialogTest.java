/*
 * Drives the framework's dialog helpers under Robolectric and checks each dialog's visible texts,
 * its button callbacks and its cancelable flag. Each test calls a CustomeDialog show method and
 * takes the newest showing dialog through shown(). It reads the dialog's texts with Phone.texts,
 * which the assertions show are joined with " | ", and presses buttons found by tag with
 * Phone.click. Button listeners come from click(name), which writes to the shared clicks list, so
 * assertions read that list in call order.
 */
package com.bridevex.framework.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevex.dingweiqinren.Phone;
import com.bridevex.framework.resource.R;
import com.bridevex.framework.utils.XmlInflater;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Each framework dialog shows its texts and buttons, built from the asset layouts. */
@RunWith(RobolectricTestRunner.class)
public class CustomeDialogTest {

	/**
	 * Built fresh before each test; every dialog in that test is shown on it.
	 */
	private Activity activity;
	/**
	 * Holds each listener call as the name plus the button index. The list is not cleared between
	 * dialogs in one test, so later checks read its last entry.
	 */
	private final List<String> clicks = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Makes a listener that appends name + which. Pressing a button of click("exit") therefore
	 * adds "exit0", while the single-choice dialog passes the row index as which.
	 */
	private DialogInterface.OnClickListener click(final String name) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clicks.add(name + which);
			}
		};
	}

	/**
	 * Fetches the dialog Robolectric last saw shown and fails at once if it is not showing, so a
	 * helper that builds a dialog without showing it fails here.
	 */
	private static Dialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/**
	 * Finds a view by its string tag anywhere in the dialog's window; the layouts tag their parts
	 * as submit, cancel, title, listView and notPrompt.
	 */
	private static View view(Dialog d, String tag) {
		return d.getWindow().getDecorView().findViewWithTag(tag);
	}

	@Test
	public void exitAndConfirmDialogsShowTheirTextsAndCallTheirButtons() {
		CustomeDialog.showExitDialog(activity, click("exit"), click("cancel"));
		Dialog exit = shown();
		assertEquals("提示 | 确定退出？ | 确定 | 取消", Phone.texts(exit.getWindow().getDecorView()));
		Phone.click(exit, "submit");
		Phone.click(exit, "cancel");
		assertEquals("[exit0, cancel0]", clicks.toString());

		CustomeDialog.showExitDialog(activity, "退出", "确定退出定位亲人？", click("quit"), click("stay"));
		assertEquals("退出 | 确定退出定位亲人？ | 确定 | 取消", Phone.texts(shown().getWindow().getDecorView()));

		// one button: the cancel button's own layout is hidden
		CustomeDialog.showConfirmDialog(activity, "标题", "只有一个按钮", click("ok"));
		Dialog one = shown();
		assertEquals("标题 | 只有一个按钮 | 确定", Phone.texts(one.getWindow().getDecorView()));
		// With one button, the cancel view stays in the tree but the layout wrapping it is GONE,
		// so the check is on its parent rather than on the button.
		assertEquals(View.GONE, ((View) view(one, "cancel").getParent()).getVisibility());
		Phone.click(one, "submit");
		assertEquals("ok0", clicks.get(clicks.size() - 1));

		// a view in place of the message, custom labels, not cancelable
		TextView content = new TextView(activity);
		content.setText("自定义内容");
		// The title "无标题" is shown as the default heading "提示", as the assertion below requires.
		CustomeDialog.showConfirmDialog(activity, "无标题", content, "好", "不好", click("yes"), click("no"), false, null);
		Dialog custom = shown();
		assertEquals("提示 | 自定义内容 | 好 | 不好", Phone.texts(custom.getWindow().getDecorView()));
		assertFalse(shadowOf(custom).isCancelable());

		// the cancelable flag is applied both ways; a back press then reaches the cancel listener
		CustomeDialog.showConfirmDialog(activity, "网络", "请检查网络", "设置", "退出", click("set"), click("quit"), false, null);
		assertFalse(shadowOf(shown()).isCancelable());
		CustomeDialog.showConfirmDialog(activity, "网络", "请检查网络", "设置", "取消", click("set"), click("back"), true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						clicks.add("cancelled");
					}
				});
		Dialog cancelable = shown();
		assertEquals("网络 | 请检查网络 | 设置 | 取消", Phone.texts(cancelable.getWindow().getDecorView()));
		// A back press on a cancelable dialog goes through cancel, whose listener call is posted
		// to the main looper; idling the looper runs it before the check.
		cancelable.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancelled", clicks.get(clicks.size() - 1));
	}

	@Test
	public void versionDialogs() {
		CustomeDialog.showFocedUpdateDialog(activity, "版本号: 2.0", click("update"), click("quit"));
		Dialog forced = shown();
		assertEquals("发现新版本 | 版本号: 2.0 | 立即升级 | 　退出　", Phone.texts(forced.getWindow().getDecorView()));
		assertFalse(shadowOf(forced).isCancelable());
		// Only the quit listener fires here, so clicks holds just "quit0".
		Phone.click(forced, "cancel");
		assertEquals("[quit0]", clicks.toString());

		CustomeDialog.showNewVersionDialog(activity, "版本号: 2.1", click("update"), click("later"));
		assertEquals("发现新版本 | 版本号: 2.1 | 立即升级 | 以后再说", Phone.texts(shown().getWindow().getDecorView()));

		// the form CheckVersion uses: the new-version layout with "don't prompt" as content
		View content = XmlInflater.inflate(activity, R.layout.dialog_new_version, null);
		((TextView) content.findViewWithTag(R.id.content)).setText("版本号: 2.2");
		CustomeDialog.showNewVersionDialog(activity, content, click("update"), click("later"), null);
		Dialog optional = shown();
		// The inflated layout brings its own "不再提示" checkbox, so its label appears between the
		// message and the buttons.
		assertEquals("发现新版本 | 版本号: 2.2 | 不再提示 | 立即升级 | 以后再说", Phone.texts(optional.getWindow().getDecorView()));
		assertFalse(((CheckBox) view(optional, "notPrompt")).isChecked());
		Phone.click(optional, "submit");
		assertEquals("update0", clicks.get(clicks.size() - 1));
	}

	@Test
	public void singleChoiceDialogReportsTheTappedRow() {
		String[] rows = { "北京", "上海", "广州" };
		CustomeDialog.showSingleChoiceDialog(activity, "选择城市", new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, rows), 1, click("row"));
		Dialog d = shown();
		ListView list = (ListView) view(d, "listView");
		assertEquals("选择城市", ((TextView) view(d, "title")).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		// Tapping position 2 passes 2 as which, giving "row2"; the preselected index 1 plays no
		// part in the reported value.
		list.performItemClick(null, 2, 2);
		assertEquals("[row2]", clicks.toString());
	}
}
