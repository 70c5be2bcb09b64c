/*
 * Drives the message screen and the background poller against the test server using an open
 * session. An empty server leaves the "no message" view; after a message is added, refresh fills
 * the list, and reopening the screen shows the saved list before any reply. The poller gets the
 * session, version, IMSI, device model and icon as extras and posts a notification counting every
 * message on the server. That notification's intent opens the screen already filled, and a later
 * poll changes the count and the list.
 */
package com.bridevex.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.Phone;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.service.MessageService;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.stubserver.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message screen (from the settings' message item) and the message poller (from its manifest entry). */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends ServerTestCase {

	/**
	 * Returns the first text of each row, each followed by ';', or "" while the list is hidden.
	 * Phone.texts joins a row's texts with " | ", so the split keeps only the first text.
	 */
	private static String rows(MessageActivity screen) {
		ListView list = (ListView) screen.getWindow().getDecorView().findViewWithTag("listView");
		if (list.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing no recycled view makes the adapter build each row anew.
			out.append(Phone.texts(list.getAdapter().getView(i, null, list)).split(" \\| ")[0]).append(';');
		}
		return out.toString();
	}

	private static boolean visible(MessageActivity screen, String tag) {
		return screen.getWindow().getDecorView().findViewWithTag(tag).getVisibility() == View.VISIBLE;
	}

	@Test
	public void messagesAreFetchedStoredAndPolled() throws Exception {
		Application app = Phone.sim(Phone.IMSI);
		// The session is opened on the test server for this number, so the screen's requests are
		// accepted.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("x-session-id", server.store.openSession("13922223333")).commit();

		// none yet (1102): "no message" stays, the refresh button comes back
		final MessageActivity screen = (MessageActivity) Phone.start(new Intent(app, MessageActivity.class));
		// The wait indicator shows at once, before any reply arrives.
		assertTrue(visible(screen, "wait"));
		Phone.until("reply", 20, () -> visible(screen, "refresh"));
		assertTrue(visible(screen, "noMessage"));
		// With no messages the list stays hidden, so no rows are read.
		assertEquals("", rows(screen));

		server.route(Messages.class).addMessage("五一活动开始啦");
		// Refresh asks the server again and fills the list.
		screen.getWindow().getDecorView().findViewWithTag("refresh").performClick();
		Phone.until("list", 20, () -> rows(screen).length() > 0);
		assertEquals("五一活动开始啦;", rows(screen));
		assertTrue(!visible(screen, "noMessage") && visible(screen, "refresh"));

		// opened again: the stored list shows before the server answers
		MessageActivity again = (MessageActivity) Phone.start(new Intent(app, MessageActivity.class));
		// The rows are read right after start without waiting, so they come from the list the
		// first screen stored.
		assertEquals("五一活动开始啦;", rows(again));

		// the poller notifies; the notification opens the screen with the fetched list
		server.route(Messages.class).addMessage("积分兑换上线");
		// The poller's extras are built from this device's phone info and the stored session.
		PhoneInfo info = new MobileTools(app).readPhoneInfo();
		Intent poll = new Intent(app, MessageService.class).putExtra("x-session-id", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
				.getString("x-session-id", "")).putExtra("svn", info.getVersion()).putExtra("x-dp-imsi", info.getImsi())
				.putExtra("deviceModel", info.getBrand() + "-" + info.getModel())
				.putExtra("notificationIconId", android.R.drawable.stat_notify_more);
		app.startService(poll);
		final NotificationManager nm = app.getSystemService(NotificationManager.class);
		// The test waits until exactly one notification exists.
		Phone.until("notification", 20, () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getNotification(0);
		// The count of 2 covers both messages on the server, not only the one added since.
		assertEquals("您当前有2条活动消息，点击查看！", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		MessageActivity fromNotification = (MessageActivity) Phone.start(open);
		assertEquals("五一活动开始啦;积分兑换上线;", rows(fromNotification));
		// When opened from the notification the list comes with the intent, so no wait indicator
		// shows.
		assertTrue(!visible(fromNotification, "wait"));

		// a later poll finds one more: the notification now opens the new list
		server.route(Messages.class).addMessage("签到送积分");
		app.startService(poll);
		// The first notification is expected to change to a count of 3.
		Phone.until("second notification", 20, () -> String.valueOf(shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT)).contains("3条"));
		MessageActivity latest = (MessageActivity) Phone.start(shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent());
		// The updated notification's intent carries all three messages in the order they were
		// added.
		assertEquals("五一活动开始啦;积分兑换上线;签到送积分;", rows(latest));
	}
}
