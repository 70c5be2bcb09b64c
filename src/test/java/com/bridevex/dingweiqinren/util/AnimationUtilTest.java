/*
 * Checks that the animation set from AnimationUtil hides its view when it ends: the view is still
 * visible as the fade starts and is INVISIBLE once six seconds of main-looper time have run.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnimationUtilTest {

	@Test
	public void hidesItsViewsOnceTheFadeHasRun() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		TextView tip = new TextView(activity);
		root.addView(tip);
		activity.setContentView(root);

		AnimationUtil util = new AnimationUtil(tip);
		tip.startAnimation(util.getAnimSet());
		assertEquals(View.VISIBLE, tip.getVisibility());

		// Advancing the paused main looper is what drives the animation to its end; the set must
		// finish within six seconds for this to pass.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, tip.getVisibility());
	}
}
