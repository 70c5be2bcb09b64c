/*
 * Walks through the software update screen against the stub server. It stores a session, makes the
 * server offer an update, and opens the about page. It then starts the download from the
 * confirmation dialog and checks that the progress dialog reflects reports, and that the APK
 * installer is launched. The update level is a setting on the shared server route, so it is reset
 * in finally so that other tests see no update.
 */
package com.bridevex.dingweiqinren.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;

import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.Phone;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.AboutActivity;
import com.bridevex.stubserver.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest extends ServerTestCase {

	@Test
	public void forcedUpdateDownloadsWithProgressAndInstalls() throws Exception {
		Application app = Phone.sim();
		// The session id has to be stored under "x-session-id" in the package-named preferences
		// before the screen starts.
		app.getSharedPreferences(app.getPackageName(), 0).edit()
				.putString("x-session-id", server.store.openSession("13800000121")).commit();
		// Level 1 makes the Messages route offer an update; level 0 offers none.
		server.route(Messages.class).setUpdateLevel(1);
		try {
			// SetupActivity's "软件升级"
			VersionActivity screen = Robolectric.buildActivity(VersionActivity.class).setup().get();
			assertEquals("软件升级", Phone.text(screen.getWindow().getDecorView(), R.txt.new_title));
			screen.findViewById(R.id.about).performClick();
			Phone.started(AboutActivity.class);

			screen.findViewById(R.id.update).performClick();
			Phone.click(Phone.checked(screen), "submit");
			// The progress dialog must already be the latest dialog here, because the onResult
			// call that follows is expected to update it.
			ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
			// Reports 500 of 1000 straight away; the dialog has to keep that value rather than
			// lose it before the download gets going.
			screen.onResult(1, 1000, 500, null); // the first progress report is not lost
			assertEquals(500, download.getProgress());
			// Waits for any activity started from the application context, since the installer is
			// not launched from the screen itself.
			Phone.until("the installer", 20, () -> shadowOf(app).peekNextStartedActivity() != null);
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(screen.isFinishing());
		} finally {
			server.route(Messages.class).setUpdateLevel(0);
		}
	}
}
