/*
 * Every test starts logged in through the x-session-id preference under Robolectric, with the
 * application as context. Tests overwrite that preference with "lost" to exercise session
 * failures. They use Replies to wait for each handler message in order.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bridevex.ServerTestCase;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tests of the gateway side: a user logged in to the replacement server, and a handler that keeps its replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTestCase extends ServerTestCase {

	protected static final String USER = "13900000001";

	protected Context context;

	@Before
	public void logIn() {
		context = RuntimeEnvironment.getApplication();
		// Runs before every test, so a session overwritten by an earlier test never carries over.
		prefs().edit().putString("x-session-id", server.store.openSession(USER)).commit();
	}

	protected SharedPreferences prefs() {
		// The preferences file named after the package, the one whose x-session-id and token
		// values the tests above change to alter the app's replies.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** A Handler on its own thread that keeps a copy of every message. */
	protected static class Replies extends Handler {

		private final BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();

		protected Replies() {
			// The looper belongs to a fresh HandlerThread, so replies are handled off the test
			// thread and next() can block until they arrive.
			super(started().getLooper());
		}

		private static HandlerThread started() {
			HandlerThread thread = new HandlerThread("replies");
			thread.start();
			return thread;
		}

		@Override
		public void handleMessage(Message msg) {
			// Copies the message because Android recycles the original once handleMessage returns.
			messages.add(Message.obtain(msg));
		}

		protected Message next() throws InterruptedException {
			// Fails the test if nothing arrives within 20 seconds, rather than hanging.
			Message msg = messages.poll(20, TimeUnit.SECONDS);
			assertNotNull("no reply", msg);
			return msg;
		}
	}
}
