/*
 * Builds and shows styled modal dialogs (confirmations, exit prompts, a single-choice list and
 * app-update prompts) on top of a plain AlertDialog whose window content is replaced by an
 * inflated layout. Most show methods follow the same path. They create and show the AlertDialog,
 * inflate a layout through getConfirmDialogView or getVersionDialogView, find the title, content
 * and button sections by tag, and apply optional backgrounds. They then size every section from
 * the static width field and wire the buttons to the caller's listeners. The two layout helpers
 * recompute width from the screen as a side effect, so width is shared state that a dialog should
 * read only after its helper has run. Button clicks only forward the dialog and a which value to
 * the caller, so dismissing is left to the listener.
 */
package com.bridevex.framework.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevex.framework.resource.R;
import com.bridevex.framework.utils.DrawableUtils;
import com.bridevex.framework.utils.XmlInflater;

/**
 * Every member is static, so callers use the class without instances; the single mutable field,
 * width, is shared by all calls.
 */
public class CustomeDialog {
	/**
	 * Pixel bounds that getConfirmDialogView and getVersionDialogView apply to the computed width.
	 */
	private static final int maxWidth = 800;
	private static final int minWidth = 400;
	/**
	 * Dialog width in pixels, overwritten by each layout helper call and read by the show methods
	 * to size the title, content and button sections. It starts at 400, so a read before any
	 * helper call still gets the minimum.
	 */
	public static int width = 400;
	/**
	 * Pixels taken from width before it is halved into the two button widths; for example, width
	 * 800 gives buttons of (800 - 40) / 2 = 380 pixels.
	 */
	public static final int buttonMargin = 40;
	/**
	 * True on API level 10 and below, where the layouts without the _x suffix are inflated; any
	 * newer platform gets the _x variant.
	 */
	private static boolean isLowAndroidVersion(){
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
			return true;
		}
		return false;
	}
	/**
	 * Inflates the confirmation layout for the running platform and, as a side effect, recomputes
	 * width. Callers must call this before reading width so that sizing matches the current
	 * display.
	 */
	private static View getConfirmDialogView(Context context){
		View v = null;
		// The platform check picks between two layout resources; both are expected to carry the
		// same tagged views that the show methods look up.
		if(isLowAndroidVersion()){
			v = XmlInflater.inflate(context, R.layout.dialog_confirm, null);
		}else{
			v = XmlInflater.inflate(context, R.layout.dialog_confirm_x, null);
		}
		// dialog width is three quarters of the screen, clamped to [minWidth, maxWidth]
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The display width is in pixels and integer division truncates. A 1080 screen gives 810,
		// lowered to 800; a 480 screen gives 360, raised to 400; a 720 screen gives 540, kept as
		// is.
		width = wm.getDefaultDisplay().getWidth() * 3 / 4;
		if(width < minWidth){
			width = minWidth;
		}
		// The checks run in order and the bounds satisfy min < max, so at most one of them changes
		// the value.
		if(width > maxWidth){
			width = maxWidth;
		}
		return v;
	}
	/**
	 * Same as getConfirmDialogView but inflates the version-dialog layouts. The width computation
	 * and clamping are repeated here, so version dialogs also refresh the shared width.
	 */
	private static View getVersionDialogView(Context context){
		View v = null;
		// Same platform split as the confirmation layout: API 10 and below get dialog_version,
		// newer ones get dialog_version_x.
		if(isLowAndroidVersion()){
			v = XmlInflater.inflate(context, R.layout.dialog_version, null);
		}else{
			v = XmlInflater.inflate(context, R.layout.dialog_version_x, null);
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth() * 3 / 4;
		if(width < minWidth){
			width = minWidth;
		}
		if(width > maxWidth){
			width = maxWidth;
		}
		return v;
	}
	
	/**
	 * Confirmation with a fixed built-in prompt and the layout's default button labels; exit
	 * receives the submit press and cancel receives the cancel press.
	 */
	public static void showExitDialog(Context context,  final OnClickListener exit, final OnClickListener cancel) {
		showConfirmDialog(context, "确定退出？", exit, cancel);
	}
	/**
	 * Same as the two-listener form but with the caller's message. No title is set, so the title
	 * view keeps whatever text the layout gives it.
	 */
	public static void showExitDialog(Context context, String message, final OnClickListener exit, final OnClickListener cancel) {
		showConfirmDialog(context, message, exit, cancel);
	}
	/**
	 * Full exit dialog with a title. It builds the confirmation inline instead of delegating, and
	 * leaves the button labels as the layout defines them.
	 */
	public static void showExitDialog(Context context, String title, String message, final OnClickListener exit, final OnClickListener cancel) {
		final AlertDialog d = new AlertDialog.Builder(context).create();
		// show() must run before the window content is replaced, because AlertDialog installs its
		// own content on first show and would otherwise overwrite the inflated view.
		d.show();

		// Fetched after show() and before any width read; this call refreshes the static width
		// used below.
		View v = getConfirmDialogView(context);
		Window w = d.getWindow();
		w.setContentView(v);
		// Views are found by tag, compared against the R.id constant, so the layout's views must
		// carry those values as tags. A missing tag returns null and fails at the first method
		// call on it.
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		// A null drawable leaves the layout's own background in place.
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		// The title, content and button sections all get the same width so their edges line up.
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		LinearLayout buttonLayout = (LinearLayout) v.findViewWithTag(R.id.buttonLayout);
		Drawable buttonBg = DrawableUtils.getDrawable(context, R.drawable.dialog_button_bg);
		if(buttonBg != null){
			buttonLayout.setBackgroundDrawable(buttonBg);
		}
		ViewGroup.LayoutParams buttonLp = buttonLayout.getLayoutParams();
		buttonLp.width = width;
		buttonLayout.setLayoutParams(buttonLp);
		// The title and message are both set from the caller's strings; a null string leaves the
		// view empty.
		TextView tit = (TextView) v.findViewWithTag(R.id.title);
		tit.setText(title);
		TextView msg = (TextView) v.findViewWithTag(R.id.message);
		msg.setText(message);
		Button submitButton = (Button) v.findViewWithTag(R.id.submit);
		ViewGroup.LayoutParams submitLp = submitButton.getLayoutParams();
		// Both buttons share the button row. With width 540 each is (540 - 40) / 2 = 250 pixels,
		// leaving 40 pixels for spacing.
		submitLp.width = (width - buttonMargin) / 2;
		submitButton.setLayoutParams(submitLp);
		Button cancelButton = (Button) v.findViewWithTag(R.id.cancel);
		ViewGroup.LayoutParams cancelLp = cancelButton.getLayoutParams();
		cancelLp.width = (width - buttonMargin) / 2;
		cancelButton.setLayoutParams(cancelLp);
		// The dialog d is captured by the click handler so the listener can dismiss or inspect it.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// which is always 0 for either button, so a listener shared by both cannot tell
				// them apart by which. The dialog stays open unless the listener dismisses d.
				exit.onClick(d, 0);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel press is routed to the cancel listener; it does not cancel the
				// dialog, so no OnCancelListener runs.
				cancel.onClick(d, 0);
			}
		});
	}

	/**
	 * Resolves the message resource to a string and delegates, so the result matches the String
	 * overload.
	 */
	public static void showConfirmDialog(Context context, int txtId, final OnClickListener submit, final OnClickListener cancel) {
		showConfirmDialog(context, context.getResources().getString(txtId), submit, cancel);
	}

	/**
	 * Two-button confirmation without a title; submit and cancel each get the dialog and which 0
	 * on their button's click.
	 */
	public static void showConfirmDialog(Context context, String message, final OnClickListener submit, final OnClickListener cancel) {
		final AlertDialog d = new AlertDialog.Builder(context).create();
		d.show();

		// Refreshes width before the sizing below reads it.
		View v = getConfirmDialogView(context);
		Window w = d.getWindow();
		w.setContentView(v);
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		LinearLayout buttonLayout = (LinearLayout) v.findViewWithTag(R.id.buttonLayout);
		Drawable buttonBg = DrawableUtils.getDrawable(context, R.drawable.dialog_button_bg);
		if(buttonBg != null){
			buttonLayout.setBackgroundDrawable(buttonBg);
		}
		ViewGroup.LayoutParams buttonLp = buttonLayout.getLayoutParams();
		buttonLp.width = width;
		buttonLayout.setLayoutParams(buttonLp);
		// The title view is not touched here, so it shows the layout's default text.
		TextView msg = (TextView) v.findViewWithTag(R.id.message);
		msg.setText(message);
		// The button labels are left as the layout defines them; only the widths and listeners
		// change.
		Button submitButton = (Button) v.findViewWithTag(R.id.submit);
		ViewGroup.LayoutParams submitLp = submitButton.getLayoutParams();
		submitLp.width = (width - buttonMargin) / 2;
		submitButton.setLayoutParams(submitLp);
		Button cancelButton = (Button) v.findViewWithTag(R.id.cancel);
		ViewGroup.LayoutParams cancelLp = cancelButton.getLayoutParams();
		cancelLp.width = (width - buttonMargin) / 2;
		cancelButton.setLayoutParams(cancelLp);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit.onClick(d, 0);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel.onClick(d, 0);
			}
		});
	}

	/**
	 * Like the message-only confirmation, but the button labels come from positive and negative.
	 */
	public static void showConfirmDialog(Context context, String message, String positive, String negative,
			final OnClickListener submit, final OnClickListener cancel) {
		// Same construction sequence: show first, then replace the window content, then size and
		// wire the buttons.
		final AlertDialog d = new AlertDialog.Builder(context).create();
		d.show();

		View v = getConfirmDialogView(context);
		Window w = d.getWindow();
		w.setContentView(v);
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		LinearLayout buttonLayout = (LinearLayout) v.findViewWithTag(R.id.buttonLayout);
		Drawable buttonBg = DrawableUtils.getDrawable(context, R.drawable.dialog_button_bg);
		if(buttonBg != null){
			buttonLayout.setBackgroundDrawable(buttonBg);
		}
		ViewGroup.LayoutParams buttonLp = buttonLayout.getLayoutParams();
		buttonLp.width = width;
		buttonLayout.setLayoutParams(buttonLp);
		TextView msg = (TextView) v.findViewWithTag(R.id.message);
		msg.setText(message);
		Button submitButton = (Button) v.findViewWithTag(R.id.submit);
		ViewGroup.LayoutParams submitLp = submitButton.getLayoutParams();
		submitLp.width = (width - buttonMargin) / 2;
		submitButton.setLayoutParams(submitLp);
		Button cancelButton = (Button) v.findViewWithTag(R.id.cancel);
		ViewGroup.LayoutParams cancelLp = cancelButton.getLayoutParams();
		cancelLp.width = (width - buttonMargin) / 2;
		cancelButton.setLayoutParams(cancelLp);
		// Labels are set after the widths, which stay fixed whatever the label length.
		submitButton.setText(positive);
		cancelButton.setText(negative);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit.onClick(d, 0);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel.onClick(d, 0);
			}
		});
	}

	/**
	 * Resolves both label resources before delegating; the message is already a string.
	 */
	public static void showConfirmDialog(Context context, String message, int positiveTextId, int negativeTextId,
			final OnClickListener submit, final OnClickListener cancel) {
		showConfirmDialog(context, message, context.getResources().getString(positiveTextId), context.getResources()
				.getString(negativeTextId), submit, cancel);
	}

	/**
	 * Titled two-button confirmation with caller-supplied labels; the resource-id overload below
	 * forwards here.
	 */
	public static void showConfirmDialog(Context context, String title, String message, String positive, String negative,
			final OnClickListener submit, final OnClickListener cancel) {
		// Another AlertDialog is created per call; repeated calls stack separate dialogs.
		final AlertDialog d = new AlertDialog.Builder(context).create();
		d.show();

		View v = getConfirmDialogView(context);
		Window w = d.getWindow();
		w.setContentView(v);
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		LinearLayout buttonLayout = (LinearLayout) v.findViewWithTag(R.id.buttonLayout);
		Drawable buttonBg = DrawableUtils.getDrawable(context, R.drawable.dialog_button_bg);
		if(buttonBg != null){
			buttonLayout.setBackgroundDrawable(buttonBg);
		}
		ViewGroup.LayoutParams buttonLp = buttonLayout.getLayoutParams();
		buttonLp.width = width;
		buttonLayout.setLayoutParams(buttonLp);
		// The title text is set from the argument; unlike the untitled forms, the layout's default
		// title is replaced.
		TextView tv = (TextView) v.findViewWithTag(R.id.title);
		tv.setText(title);
		TextView msg = (TextView) v.findViewWithTag(R.id.message);
		msg.setText(message);
		Button submitButton = (Button) v.findViewWithTag(R.id.submit);
		ViewGroup.LayoutParams submitLp = submitButton.getLayoutParams();
		submitLp.width = (width - buttonMargin) / 2;
		submitButton.setLayoutParams(submitLp);
		Button cancelButton = (Button) v.findViewWithTag(R.id.cancel);
		ViewGroup.LayoutParams cancelLp = cancelButton.getLayoutParams();
		cancelLp.width = (width - buttonMargin) / 2;
		cancelButton.setLayoutParams(cancelLp);
		submitButton.setText(positive);
		cancelButton.setText(negative);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit.onClick(d, 0);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel.onClick(d, 0);
			}
		});
	}

	/**
	 * Converts the label ids and delegates to the titled String-label form.
	 */
	public static void showConfirmDialog(Context context, String title, String message, int positiveTextId, int negativeTextId,
			final OnClickListener submit, final OnClickListener cancel) {
		showConfirmDialog(context, title, message, context.getResources().getString(positiveTextId), context.getResources()
				.getString(negativeTextId), submit, cancel);
	}

	/**
	 * Titled confirmation that also controls cancelability: with cancelable false, the back key
	 * and outside touches do not cancel it.
	 */
	public static void showConfirmDialog(Context context, String title, String message, String positive, String negative,
			final OnClickListener submit, final OnClickListener cancel, boolean cancelable, final OnCancelListener listener) {
		// Built the same way as the titled form above; only the last two steps differ.
		final AlertDialog d = new AlertDialog.Builder(context).create();
		d.show();

		View v = getConfirmDialogView(context);
		Window w = d.getWindow();
		w.setContentView(v);
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		LinearLayout buttonLayout = (LinearLayout) v.findViewWithTag(R.id.buttonLayout);
		Drawable buttonBg = DrawableUtils.getDrawable(context, R.drawable.dialog_button_bg);
		if(buttonBg != null){
			buttonLayout.setBackgroundDrawable(buttonBg);
		}
		ViewGroup.LayoutParams buttonLp = buttonLayout.getLayoutParams();
		buttonLp.width = width;
		buttonLayout.setLayoutParams(buttonLp);
		TextView tv = (TextView) v.findViewWithTag(R.id.title);
		tv.setText(title);
		TextView msg = (TextView) v.findViewWithTag(R.id.message);
		msg.setText(message);
		Button submitButton = (Button) v.findViewWithTag(R.id.submit);
		ViewGroup.LayoutParams submitLp = submitButton.getLayoutParams();
		submitLp.width = (width - buttonMargin) / 2;
		submitButton.setLayoutParams(submitLp);
		Button cancelButton = (Button) v.findViewWithTag(R.id.cancel);
		ViewGroup.LayoutParams cancelLp = cancelButton.getLayoutParams();
		cancelLp.width = (width - buttonMargin) / 2;
		cancelButton.setLayoutParams(cancelLp);
		submitButton.setText(positive);
		cancelButton.setText(negative);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit.onClick(d, 0);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel.onClick(d, 0);
			}
		});
		// Applied after show(), and it still takes effect for later back presses and outside
		// touches.
		d.setCancelable(cancelable);
		// A null listener is skipped, leaving any cancel listener the dialog already has.
		// Cancelling never calls the cancel button's listener.
		if (listener != null) {
			d.setOnCancelListener(listener);
		}
	}

	/**
	 * Variant that replaces the message area with a caller-built view. content must not already
	 * have a parent, or addView throws.
	 */
	public static void showConfirmDialog(Context context, String title, View content, String positive, String negative,
			final OnClickListener submit, final OnClickListener cancel, boolean cancelable, final OnCancelListener listener) {
		// Shares the confirmation layout, so the message views exist until they are removed below.
		final AlertDialog d = new AlertDialog.Builder(context).create();
		d.show();

		View v = getConfirmDialogView(context);
		Window w = d.getWindow();
		w.setContentView(v);
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		LinearLayout buttonLayout = (LinearLayout) v.findViewWithTag(R.id.buttonLayout);
		Drawable buttonBg = DrawableUtils.getDrawable(context, R.drawable.dialog_button_bg);
		if(buttonBg != null){
			buttonLayout.setBackgroundDrawable(buttonBg);
		}
		ViewGroup.LayoutParams buttonLp = buttonLayout.getLayoutParams();
		buttonLp.width = width;
		buttonLayout.setLayoutParams(buttonLp);
		// Clears the layout's default children so content is the only child of the middle section.
		contentLayout.removeAllViews();
		// Full width of the content section, with the height sized to the supplied view.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The added view inherits the content section's width, which was set to width just above.
		contentLayout.addView(content, lp);
		Button submitButton = (Button) v.findViewWithTag(R.id.submit);
		ViewGroup.LayoutParams submitLp = submitButton.getLayoutParams();
		submitLp.width = (width - buttonMargin) / 2;
		submitButton.setLayoutParams(submitLp);
		Button cancelButton = (Button) v.findViewWithTag(R.id.cancel);
		ViewGroup.LayoutParams cancelLp = cancelButton.getLayoutParams();
		cancelLp.width = (width - buttonMargin) / 2;
		cancelButton.setLayoutParams(cancelLp);
		submitButton.setText(positive);
		cancelButton.setText(negative);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit.onClick(d, 0);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel.onClick(d, 0);
			}
		});
		// Same cancel handling as the message-text form: cancelability always, the listener only
		// when non-null.
		d.setCancelable(cancelable);
		if (listener != null) {
			d.setOnCancelListener(listener);
		}
	}

	/**
	 * Resolves the label ids and delegates to the cancelable String-label form.
	 */
	public static void showConfirmDialog(Context context, String title, String message, int positiveTextId, int negativeTextId,
			final OnClickListener submit, final OnClickListener cancel, boolean cancelable, final OnCancelListener listener) {
		showConfirmDialog(context, title, message, context.getResources().getString(positiveTextId), context.getResources()
				.getString(negativeTextId), submit, cancel, cancelable, listener);
	}

	/**
	 * Single-button confirmation from a message resource; delegates to the String form.
	 */
	public static void showConfirmDialog(Context context, int messageTextId, final OnClickListener submit) {
		showConfirmDialog(context, context.getResources().getString(messageTextId), submit);
	}

	/**
	 * Single-button dialog: only submit is wired, and the cancel button's container is hidden
	 * afterwards.
	 */
	public static void showConfirmDialog(Context context, String message, final OnClickListener submit) {
		// No cancelable flag is set, so the dialog keeps AlertDialog's default of being
		// cancelable.
		final AlertDialog d = new AlertDialog.Builder(context).create();
		d.show();

		View v = getConfirmDialogView(context);
		Window w = d.getWindow();
		w.setContentView(v);
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		LinearLayout buttonLayout = (LinearLayout) v.findViewWithTag(R.id.buttonLayout);
		Drawable buttonBg = DrawableUtils.getDrawable(context, R.drawable.dialog_button_bg);
		if(buttonBg != null){
			buttonLayout.setBackgroundDrawable(buttonBg);
		}
		ViewGroup.LayoutParams buttonLp = buttonLayout.getLayoutParams();
		buttonLp.width = width;
		buttonLayout.setLayoutParams(buttonLp);
		TextView msg = (TextView) v.findViewWithTag(R.id.message);
		msg.setText(message);
		Button submitButton = (Button) v.findViewWithTag(R.id.submit);
		ViewGroup.LayoutParams submitLp = submitButton.getLayoutParams();
		submitLp.width = (width - buttonMargin) / 2;
		submitButton.setLayoutParams(submitLp);
		Button cancelButton = (Button) v.findViewWithTag(R.id.cancel);
		ViewGroup.LayoutParams cancelLp = cancelButton.getLayoutParams();
		cancelLp.width = (width - buttonMargin) / 2;
		cancelButton.setLayoutParams(cancelLp);
		// The cancel button is still sized above, but the statement after this listener hides its
		// parent view, so the whole container holding it disappears together with anything else in
		// it.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit.onClick(d, 0);
			}
		});

		((ViewGroup) cancelButton.getParent()).setVisibility(View.GONE);
	}

	/**
	 * Resolves the title and message ids and delegates to the titled single-button form.
	 */
	public static void showConfirmDialog(Context context, int titleTextId, int messageTextId, final OnClickListener submit) {
		showConfirmDialog(context, context.getResources().getString(titleTextId), context.getResources().getString(messageTextId),
				submit);
	}

	/**
	 * Titled single-button dialog taking resource ids directly. The cancel argument is an
	 * OnCancelListener for back or outside cancellation, not a button listener.
	 */
	public static void showConfirmDialog(Context context, int titleTextId, int messageTextId, final OnClickListener submit,
			final OnCancelListener cancel) {
		final AlertDialog d = new AlertDialog.Builder(context).create();
		d.show();

		View v = getConfirmDialogView(context);
		Window w = d.getWindow();
		w.setContentView(v);
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		LinearLayout buttonLayout = (LinearLayout) v.findViewWithTag(R.id.buttonLayout);
		Drawable buttonBg = DrawableUtils.getDrawable(context, R.drawable.dialog_button_bg);
		if(buttonBg != null){
			buttonLayout.setBackgroundDrawable(buttonBg);
		}
		ViewGroup.LayoutParams buttonLp = buttonLayout.getLayoutParams();
		buttonLp.width = width;
		buttonLayout.setLayoutParams(buttonLp);
		TextView tv = (TextView) v.findViewWithTag(R.id.title);
		// TextView.setText(int) resolves the id as a string resource, so no manual lookup is
		// needed here.
		tv.setText(titleTextId);
		TextView msg = (TextView) v.findViewWithTag(R.id.message);
		msg.setText(messageTextId);
		Button submitButton = (Button) v.findViewWithTag(R.id.submit);
		ViewGroup.LayoutParams submitLp = submitButton.getLayoutParams();
		submitLp.width = (width - buttonMargin) / 2;
		submitButton.setLayoutParams(submitLp);
		Button cancelButton = (Button) v.findViewWithTag(R.id.cancel);
		ViewGroup.LayoutParams cancelLp = cancelButton.getLayoutParams();
		cancelLp.width = (width - buttonMargin) / 2;
		cancelButton.setLayoutParams(cancelLp);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit.onClick(d, 0);
			}
		});

		((ViewGroup) cancelButton.getParent()).setVisibility(View.GONE);
		// Attached after the button row is hidden. It fires only when the dialog is cancelled, for
		// example by the back key, since no button here reaches it.
		d.setOnCancelListener(cancel);
	}

	/**
	 * Titled single-button dialog with a string title and message.
	 */
	public static void showConfirmDialog(Context context, String title, String message, final OnClickListener submit) {
		final AlertDialog d = new AlertDialog.Builder(context).create();
		d.show();

		View v = getConfirmDialogView(context);
		Window w = d.getWindow();
		w.setContentView(v);
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		LinearLayout buttonLayout = (LinearLayout) v.findViewWithTag(R.id.buttonLayout);
		Drawable buttonBg = DrawableUtils.getDrawable(context, R.drawable.dialog_button_bg);
		if(buttonBg != null){
			buttonLayout.setBackgroundDrawable(buttonBg);
		}
		ViewGroup.LayoutParams buttonLp = buttonLayout.getLayoutParams();
		buttonLp.width = width;
		buttonLayout.setLayoutParams(buttonLp);
		TextView tv = (TextView) v.findViewWithTag(R.id.title);
		tv.setText(title);
		TextView msg = (TextView) v.findViewWithTag(R.id.message);
		msg.setText(message);
		Button submitButton = (Button) v.findViewWithTag(R.id.submit);
		ViewGroup.LayoutParams submitLp = submitButton.getLayoutParams();
		submitLp.width = (width - buttonMargin) / 2;
		submitButton.setLayoutParams(submitLp);
		Button cancelButton = (Button) v.findViewWithTag(R.id.cancel);
		ViewGroup.LayoutParams cancelLp = cancelButton.getLayoutParams();
		cancelLp.width = (width - buttonMargin) / 2;
		cancelButton.setLayoutParams(cancelLp);
		// Only submit gets a listener; the cancel button's parent is hidden right after.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit.onClick(d, 0);
			}
		});

		((ViewGroup) cancelButton.getParent()).setVisibility(View.GONE);
	}

	/**
	 * Resolves the title resource and forwards to showSingleChoiceDialog.
	 */
	public static void showSignleChoiceDialog(Context context, int title, ListAdapter adapter, int checkedItem,
			final OnClickListener listener) {
		showSingleChoiceDialog(context, context.getResources().getString(title), adapter, checkedItem, listener);
	}

	/**
	 * List dialog that inflates its own layout with no platform check and no width helper, so it
	 * uses whatever width the last confirm or version dialog computed, or 400 if none has run.
	 */
	public static void showSingleChoiceDialog(Context context, String title, ListAdapter adapter, int checkedItem,
			final OnClickListener listener) {
		final AlertDialog d = new AlertDialog.Builder(context).create();
		d.show();

		View v = XmlInflater.inflate(context, R.layout.dialog_single_choice, null);
		Window w = d.getWindow();
		w.setContentView(v);
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		TextView tv = (TextView) v.findViewWithTag(R.id.title);
		tv.setText(title);
		// The list is found by tag like the other sections; there is no button row in this layout.
		ListView listView = (ListView) v.findViewWithTag(R.id.listView);
		// The divider is a solid color drawable, two pixels tall, between rows.
		listView.setDivider(new ColorDrawable(Color.parseColor("#B1B1B1")));
		listView.setDividerHeight(2);
		// With a null adapter the list stays empty and no click listener is set.
		if (adapter != null) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked position is passed as which, so the first row gives which 0. The
					// dialog is not dismissed here.
					listener.onClick(d, position);
				}
			});
			// Only an upper bound is checked: with count 3, checkedItem 3 skips setSelection while
			// 2 moves the selection to the last row. A negative value passes the check.
			if (checkedItem < adapter.getCount()) {
				listView.setSelection(checkedItem);
			}
		}
	}

	/**
	 * Update prompt that cannot be dismissed by back or an outside touch; the user must press
	 * update (submit) or quit (cancel).
	 */
	public static void showFocedUpdateDialog(Context context, String message, final OnClickListener submit, final OnClickListener cancel) {
		final AlertDialog d = new AlertDialog.Builder(context).create();
		d.show();

		// Uses the version layout, which also refreshes width.
		View v = getVersionDialogView(context);
		Window w = d.getWindow();
		w.setContentView(v);
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		LinearLayout buttonLayout = (LinearLayout) v.findViewWithTag(R.id.buttonLayout);
		Drawable buttonBg = DrawableUtils.getDrawable(context, R.drawable.dialog_button_bg);
		if(buttonBg != null){
			buttonLayout.setBackgroundDrawable(buttonBg);
		}
		ViewGroup.LayoutParams buttonLp = buttonLayout.getLayoutParams();
		buttonLp.width = width;
		buttonLayout.setLayoutParams(buttonLp);
		TextView msg = (TextView) v.findViewWithTag(R.id.message);
		msg.setText(message);
		Button submitButton = (Button) v.findViewWithTag(R.id.submit);
		ViewGroup.LayoutParams submitLp = submitButton.getLayoutParams();
		submitLp.width = (width - buttonMargin) / 2;
		submitButton.setLayoutParams(submitLp);
		Button cancelButton = (Button) v.findViewWithTag(R.id.cancel);
		ViewGroup.LayoutParams cancelLp = cancelButton.getLayoutParams();
		cancelLp.width = (width - buttonMargin) / 2;
		cancelButton.setLayoutParams(cancelLp);
		// With cancelable false, no back press or outside touch ends the dialog, so only the two
		// buttons act on it.
		d.setCancelable(false);
		// Labels come from string resources rather than arguments, so every forced-update prompt
		// reads the same.
		submitButton.setText(R.string.btn_update);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit.onClick(d, 0);
			}
		});

		// The cancel button is relabelled for quitting; its listener decides what quitting does.
		cancelButton.setText(R.string.btn_quit_now);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel.onClick(d, 0);
			}
		});
	}

	/**
	 * Optional update prompt whose buttons read update and later; cancelling by back or an outside
	 * touch dismisses it without calling either listener.
	 */
	public static void showNewVersionDialog(Context context, String message, final OnClickListener submit, final OnClickListener cancel) {
		final AlertDialog d = new AlertDialog.Builder(context).create();
		d.show();

		// Refreshes width from the current display before sizing.
		View v = getVersionDialogView(context);
		Window w = d.getWindow();
		w.setContentView(v);
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		LinearLayout buttonLayout = (LinearLayout) v.findViewWithTag(R.id.buttonLayout);
		Drawable buttonBg = DrawableUtils.getDrawable(context, R.drawable.dialog_button_bg);
		if(buttonBg != null){
			buttonLayout.setBackgroundDrawable(buttonBg);
		}
		ViewGroup.LayoutParams buttonLp = buttonLayout.getLayoutParams();
		buttonLp.width = width;
		buttonLayout.setLayoutParams(buttonLp);
		TextView msg = (TextView) v.findViewWithTag(R.id.message);
		msg.setText(message);
		Button submitButton = (Button) v.findViewWithTag(R.id.submit);
		ViewGroup.LayoutParams submitLp = submitButton.getLayoutParams();
		submitLp.width = (width - buttonMargin) / 2;
		submitButton.setLayoutParams(submitLp);
		Button cancelButton = (Button) v.findViewWithTag(R.id.cancel);
		ViewGroup.LayoutParams cancelLp = cancelButton.getLayoutParams();
		cancelLp.width = (width - buttonMargin) / 2;
		cancelButton.setLayoutParams(cancelLp);
		// The same update label as the forced prompt, from the string resource.
		submitButton.setText(R.string.btn_update);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit.onClick(d, 0);
			}
		});

		// The later label replaces the layout's default cancel text.
		cancelButton.setText(R.string.btn_later);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel.onClick(d, 0);
			}
		});

		// On cancel the dialog dismisses itself, and neither submit nor cancel is told.
		d.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Optional update prompt with a caller-built content view and a caller-supplied cancel
	 * listener, which runs on back or outside cancellation.
	 */
	public static void showNewVersionDialog(Context context, View content, final OnClickListener submit, final OnClickListener cancel, final OnCancelListener listener) {
		final AlertDialog d = new AlertDialog.Builder(context).create();
		d.show();

		// The version layout supplies the sections whose message area is replaced below.
		View v = getVersionDialogView(context);
		Window w = d.getWindow();
		w.setContentView(v);
		LinearLayout titleLayout = (LinearLayout) v.findViewWithTag(R.id.titleLayout);
		Drawable titleBg = DrawableUtils.getDrawable(context, R.drawable.dialog_title_bg);
		if(titleBg != null){
			titleLayout.setBackgroundDrawable(titleBg);
		}
		ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
		titleLp.width = width;
		titleLayout.setLayoutParams(titleLp);
		LinearLayout contentLayout = (LinearLayout) v.findViewWithTag(R.id.contentLayout);
		Drawable contentBg = DrawableUtils.getDrawable(context, R.drawable.dialog_center_bg);
		if(contentBg != null){
			contentLayout.setBackgroundDrawable(contentBg);
		}
		ViewGroup.LayoutParams contentLp = contentLayout.getLayoutParams();
		contentLp.width = width;
		contentLayout.setLayoutParams(contentLp);
		LinearLayout buttonLayout = (LinearLayout) v.findViewWithTag(R.id.buttonLayout);
		Drawable buttonBg = DrawableUtils.getDrawable(context, R.drawable.dialog_button_bg);
		if(buttonBg != null){
			buttonLayout.setBackgroundDrawable(buttonBg);
		}
		ViewGroup.LayoutParams buttonLp = buttonLayout.getLayoutParams();
		buttonLp.width = width;
		buttonLayout.setLayoutParams(buttonLp);
		// Default children are removed so the supplied view fills the content section; content
		// must have no parent.
		contentLayout.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(content, lp);
		Button submitButton = (Button) v.findViewWithTag(R.id.submit);
		ViewGroup.LayoutParams submitLp = submitButton.getLayoutParams();
		submitLp.width = (width - buttonMargin) / 2;
		submitButton.setLayoutParams(submitLp);
		Button cancelButton = (Button) v.findViewWithTag(R.id.cancel);
		ViewGroup.LayoutParams cancelLp = cancelButton.getLayoutParams();
		cancelLp.width = (width - buttonMargin) / 2;
		cancelButton.setLayoutParams(cancelLp);
		// Button labels are fixed resources; only the content view varies per call.
		submitButton.setText(R.string.btn_update);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit.onClick(d, 0);
			}
		});

		// The later label matches the text-only version prompt.
		cancelButton.setText(R.string.btn_later);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel.onClick(d, 0);
			}
		});

		// Set unconditionally, so a null listener leaves the dialog with no cancel listener.
		d.setOnCancelListener(listener);
	}
}
