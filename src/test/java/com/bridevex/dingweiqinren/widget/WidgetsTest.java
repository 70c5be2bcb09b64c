/*
 * Checks four custom widgets inside a plain activity that Robolectric builds, with native graphics
 * so images are really decoded and drawn. The dialog tests press buttons and Back and then read
 * the showing and finishing state. The CountView test compares drawn pixels with the view's two
 * resource images. The layout test sends touch points inside and outside a map child.
 */
package com.bridevex.dingweiqinren.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.MapView;
import com.bridevex.dingweiqinren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

	/**
	 * A new activity is built before every test, so a screen finished in one test cannot affect
	 * the next.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void customDialogCancelOnlyClosesItAndSureClosesTheScreen() {
		CustomDialog dialog = new CustomDialog(activity);
		dialog.show();
		// Cancel hides the dialog but leaves the host activity running.
		dialog.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		dialog.show();
		// Sure closes the dialog and also finishes the activity that owns it.
		dialog.findViewById(R.id.dialog_sure).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void waitingDialogSpinsAndIgnoresBackUntilDismissed() {
		WaitingDialog dialog = WaitingDialog.showDialog(activity);
		// showDialog both builds and shows the dialog, so it is the latest dialog Robolectric
		// recorded.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		ImageView bar = (ImageView) dialog.findViewById(R.id.bar_waiting);
		// While the dialog shows, the spinner image carries an animation.
		assertNotNull(bar.getAnimation());

		// Back is ignored here, so only dismiss closes this dialog.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		assertFalse(dialog.isShowing());

		// shown again after a dismiss: the rotation is built anew
		dialog.show();
		assertTrue(dialog.isShowing());
		assertNotNull(bar.getAnimation());

		CustomProgressDialog progress = new CustomProgressDialog(activity);
		progress.setMessage("正在定位，请稍候…");
		progress.show();
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void countViewDrawsOneBallPerCountAndHighlightsTheIndex() {
		Bitmap select = BitmapFactory.decodeResource(activity.getResources(), R.drawable.index_select);
		Bitmap normal = BitmapFactory.decodeResource(activity.getResources(), R.drawable.index_normal);
		int w = select.getWidth();
		FrameLayout parent = new FrameLayout(activity);
		CountView view = new CountView(activity);
		// The layout starts at 1 by 1 so the test can see setCount widen it to fit the balls.
		parent.addView(view, new FrameLayout.LayoutParams(1, 1));
		view.setCount(3);
		view.setIndex(2);

		// The canvas is exactly three ball widths wide, one slot per count, with each width taken
		// from the select image.
		Bitmap screen = Bitmap.createBitmap(3 * w, select.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));

		// The width becomes count times one ball width: 3 * w.
		assertEquals(3 * w, view.getLayoutParams().width);
		int y = select.getHeight() / 2;
		// The centre of each slot is compared with the top-left pixel of the image expected in
		// that slot.
		assertEquals(normal.getPixel(0, 0), screen.getPixel(w / 2, y));
		// With index 2, the second slot at x = w + w/2 shows the selected image, so the index
		// counts from 1.
		assertEquals(select.getPixel(0, 0), screen.getPixel(w + w / 2, y));
		assertEquals(normal.getPixel(0, 0), screen.getPixel(2 * w + w / 2, y));
	}

	@Test
	public void mapRelativeLayoutTakesTouchesOnTheMapOnlyWhileSlid() {
		MapRelativeLayout layout = new MapRelativeLayout(activity, null);
		MapView map = new MapView(activity);
		// The map is given the locate_mapView id that the layout is expected to find it by.
		map.setId(R.id.locate_mapView);
		layout.addView(map, new ViewGroup.LayoutParams(100, 100));
		layout.measure(200, 200);
		// After layout the map covers 0 to 100 on both axes, so (50,50) lies on it and (150,150)
		// does not.
		layout.layout(0, 0, 200, 200);
		MotionEvent onMap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0);
		MotionEvent offMap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 150, 0);

		// While the layout is not slid, even a touch on the map is passed on to the children.
		assertFalse(layout.onInterceptTouchEvent(onMap));
		layout.setSlid(true);
		assertTrue(layout.onInterceptTouchEvent(onMap));
		// Once slid, the layout intercepts a touch only inside the map bounds; a point outside
		// still passes through.
		assertFalse(layout.onInterceptTouchEvent(offMap));
	}
}
