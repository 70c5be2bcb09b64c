/*
 * Each round idles the Robolectric main looper, then checks the condition, then sleeps 20 ms, so
 * results that background threads post in between are run by the next idle before the condition is
 * checked again.
 */
package com.bridevex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Runs the main looper while background threads (requests, AsyncTasks) finish. */
public final class Waits {

	public interface Condition {
		boolean holds() throws Exception;
	}

	private Waits() {
	}

	/** Runs the main looper's due tasks until the condition holds; fails after 20 s. */
	public static void until(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
