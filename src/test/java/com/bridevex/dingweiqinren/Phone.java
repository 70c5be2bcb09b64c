/*
 * Simulates the device around the app under Robolectric. sim sets the subscriber id and grants
 * permissions; start and follow create activities as the system would; until drives the app by
 * starting the services it asked for, idling the main looper and logging new toasts until a
 * condition holds. The static state (application, service controllers, started screens, toast log)
 * belongs to one application, and app() clears it whenever Robolectric hands out a new one, so
 * public entry points call app() first. The remaining helpers read dialogs and texts from the
 * screens, and shoot renders a screen to PNG.
 */
package com.bridevex.dingweiqinren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevex.Waits;
import com.bridevex.framework.fun.RequestToken;
import com.bridevex.framework.utils.AESUtils;
import com.bridevex.framework.utils.MD5;
import com.bridevex.stubserver.Access;
import com.bridevex.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host side of the user's phone under Robolectric: a SIM, the system's part in starting the
 * services and activities the app asks for, waiting while the app's threads work, and reading and
 * photographing what a screen shows.
 */
public final class Phone {

	/**
	 * The IMSI the imsi field holds before sim() is first called.
	 */
	public static final String IMSI = "460001234567890";
	/** The SIM's IMSI; sim() gives each phone (test) a new one, so that no request a test leaves running speaks for the next. */
	public static String imsi = IMSI;
	/**
	 * Seeded from the clock so separate runs start at different values: milliseconds ending in
	 * 12345 give 123450000, and the first sim() then formats 123450001 as 460000123450001. The
	 * largest seed, 999990000, still fits the ten digits of the format.
	 */
	private static long sims = System.currentTimeMillis() % 100000 * 10000;

	private static Application app;
	/**
	 * Service controllers by class name; a started service keeps its instance across start
	 * requests until it stops itself.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Start ids keep rising across all services, so every start request gets a different id.
	 */
	private static int startId;
	/**
	 * Every activity started through start(), kept so closeAll can end them.
	 */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/** toasts shown while waiting, in order (ShadowToast keeps only the latest text); callers may clear it */
	public static final List<String> toasts = new ArrayList<>();
	/**
	 * ShadowToast's count at the last check; a higher count means a toast has appeared since then.
	 */
	private static int toastsSeen;

	private Phone() {
	}

	/** The phone with a new SIM and the permissions the app asks for. */
	public static Application sim() {
		// The counter is incremented before formatting, so no two calls in one run share an IMSI.
		return sim(String.format("46000%010d", ++sims));
	}

	/** The phone with a SIM of the given IMSI (null: no SIM) and the permissions the app asks for. */
	public static Application sim(String imsi) {
		Phone.imsi = imsi != null ? imsi : Phone.imsi;
		Application a = RuntimeEnvironment.getApplication();
		shadowOf(a).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
				Manifest.permission.READ_CONTACTS);
		shadowOf(a.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		return a;
	}

	/**
	 * Starts the services the app asked for, as the system would (one instance per service until it
	 * stops itself), and runs the main looper, until the condition holds; fails after the given time.
	 */
	public static void until(String what, int seconds, Waits.Condition condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			// Services start before the looper idles, so work they post runs in the same round;
			// toasts are logged before the condition is checked.
			runServices();
			shadowOf(Looper.getMainLooper()).idle();
			// Only the latest toast's text can be read, so when two toasts appear in one round
			// only the second is logged.
			if (ShadowToast.shownToastCount() > toastsSeen) {
				toastsSeen = ShadowToast.shownToastCount();
				toasts.add(ShadowToast.getTextOfLatestToast());
			}
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Forgets the services, screens and toasts of an earlier test's application. */
	private static Application app() {
		// Robolectric creates a new Application for each test; an identity check detects that and
		// drops the state of the old one.
		if (RuntimeEnvironment.getApplication() != app) {
			app = RuntimeEnvironment.getApplication();
			services.clear();
			screens.clear();
			toasts.clear();
			toastsSeen = 0;
		}
		return app;
	}

	private static void runServices() throws Exception {
		Intent intent;
		// Loops until the started-service queue is empty, so a service started by another
		// service's onStartCommand is handled in the same call.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			// A new instance is created when none exists yet or when the last one called stopSelf;
			// otherwise the running instance receives the command.
			if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, service);
			}
			// Each command carries the intent that requested it and a new start id.
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** Creates and shows the activity the intent names, as the system would. */
	public static Activity start(Intent intent) throws Exception {
		app();
		// setup() takes the activity through create, start, post-create and resume and makes it
		// visible.
		ActivityController<? extends Activity> screen = Robolectric
				.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** The next activity the app started (waiting for it), created and shown. */
	public static Activity follow(int seconds) throws Exception {
		// A one-element array lets the lambda hand out the intent it took, since
		// getNextStartedActivity removes it from the queue.
		final Intent[] next = new Intent[1];
		until("an activity to start", seconds, () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return start(next[0]);
	}

	/** Ends every screen started here, as when the system ends the app's process. */
	public static void closeAll() {
		for (ActivityController<? extends Activity> screen : screens) {
			// Pause, stop and destroy run in the order the system uses.
			screen.pause().stop().destroy();
		}
		screens.clear();
	}

	/** The tab MainActivity shows (Robolectric's ActivityGroup.getCurrentActivity() answers null). */
	public static Activity tab(android.app.ActivityGroup main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** A result for one of MainActivity's tabs, handed over as the system does (ActivityThread.deliverResults). */
	public static void result(android.app.ActivityGroup main, String tab, int request, int code, Intent data) {
		// Calls Activity's hidden dispatchActivityResult by reflection with the tab's name and a
		// null caller; the parameter classes must match the platform's signature exactly, and the
		// looper is idled afterwards so the tab's result handling has run.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(main, "dispatchActivityResult",
				ClassParameter.from(String.class, tab), ClassParameter.from(int.class, request), ClassParameter.from(int.class, code),
				ClassParameter.from(Intent.class, data), ClassParameter.from(android.app.ComponentCaller.class, null),
				ClassParameter.from(String.class, "result"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialogs now showing over the screen (or one of its tabs), oldest first. */
	public static List<Dialog> dialogs(Activity screen) {
		List<Dialog> showing = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context owner = d.getContext();
			// A dialog's context may wrap its activity, so wrappers are unwrapped until an
			// Activity or a context that is not a wrapper is reached.
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// A dialog counts when its activity is the screen itself or a child whose mParent is
			// the screen, as MainActivity's tabs are; dismissed dialogs stay in ShadowDialog's
			// list, hence the isShowing check.
			if (d.isShowing() && (owner == screen || (owner instanceof Activity
					&& org.robolectric.util.ReflectionHelpers.getField(owner, "mParent") == screen))) {
				showing.add(d);
			}
		}
		return showing;
	}

	/** What an earlier operator sign-in left on the phone: the SIM's number known to the operator, its token stored. */
	public static void operatorToken(StubServer server, String msisdn) throws Exception {
		// The stub server knows SIMs by the upper-case MD5 of the IMSI's bytes, and that same hash
		// is what doPost sends.
		String hash = MD5.toMD5(imsi.getBytes()).toUpperCase();
		server.route(Access.class).sim(hash, msisdn);
		// The token comes back encrypted and is decrypted with "1.0" plus SHARED_KEY, the "1.0"
		// matching doPost's third argument.
		String token = new RequestToken().doPost(hash, "1", "1.0").getBody().get("token");
		app().getSharedPreferences(app.getPackageName(), 0).edit().putString("userIMSI", imsi)
				.putString("accessToken", AESUtils.decrypt(token, "1.0" + com.bridevex.framework.Constants.SHARED_KEY)).commit();
	}

	/** The intent FirstActivity opens MainActivity with (no shared link). */
	public static Intent main() {
		return new Intent(app(), MainActivity.class).putExtra("lat", 0).putExtra("lon", 0).putExtra("location", "")
				.putExtra("clock", "");
	}

	/** The app started an activity of this class (among those it started since). */
	public static Intent started(Class<? extends Activity> screen) {
		// Consumes started intents up to and including the match; those before it are discarded,
		// so a later call sees only what came after.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
				return i;
			}
		}
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	/** The app started this service (among those it started since). */
	public static void startedService(Class<? extends Service> service) {
		// Like started, this consumes the queue, so runServices will never start the intents it
		// passes over.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				return;
			}
		}
		fail(service.getSimpleName() + " was not started");
	}

	/** The dialog the update check ends with (the framework's, not the waiting one). */
	public static Dialog checked(final Activity screen) throws Exception {
		// Waits until a dialog shows over the screen and the most recent dialog is not a
		// ProgressDialog, i.e. the waiting dialog has given way to the answer.
		until("the check's answer", 20, () -> !dialogs(screen).isEmpty()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		return ShadowDialog.getLatestDialog();
	}

	/** A button of an AlertDialog, pressed (its listener runs from the main looper). */
	public static void press(Dialog dialog, int which) {
		((android.app.AlertDialog) dialog).getButton(which).performClick();
		// Idles the looper so the click's listener, and anything it posts, has run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A button of a framework dialog (its views are found by tag), clicked. */
	public static void click(Dialog dialog, String tag) {
		// No looper idle follows here, so work the click posts runs at the next until.
		dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The visible texts (and hints of empty fields) of a view tree, in layout order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Invisible and gone subtrees are skipped entirely.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty EditText that has a hint is written as its hint in square brackets.
			if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
				text = "[" + ((EditText) view).getHint() + "]";
			}
			if (text.length() > 0) {
				// Entries are joined with " | " and line breaks become spaces, so texts A and B
				// give "A | B" on a single line.
				out.append(out.length() == 0 ? "" : " | ").append(text.toString().replace('\n', ' '));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** A PNG of the screen with the dialogs showing on top of it. */
	public static void shoot(Activity screen, File png) throws Exception {
		View decor = screen.getWindow().getDecorView();
		// Each side is at least 1 because createBitmap rejects zero, which is what a screen that
		// was never laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		for (Dialog dialog : dialogs(screen)) {
			View d = dialog.getWindow().getDecorView();
			// A dialog window not yet laid out is measured to at most nine tenths of the bitmap
			// each way, e.g. 648 of 720 px, and placed at the origin.
			if (d.getWidth() == 0) {
				d.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth() * 9 / 10, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(bitmap.getHeight() * 9 / 10, View.MeasureSpec.AT_MOST));
				d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
			}
			// Each dialog first dims everything drawn so far with translucent black and is then
			// drawn centred, so with two dialogs the lower one is dimmed as well.
			canvas.drawColor(0x66000000);
			canvas.save();
			canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		// Creates the target directory on demand; the stream is closed even if compress throws.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
