/*
 * Checks that the about screen shows its title and the app's version name, so the expected string
 * must be changed whenever the version name changes.
 */
package com.bridevex.dingweiqinren.activity.setup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bridevex.dingweiqinren.Phone;
import com.bridevex.dingweiqinren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutActivityTest {

	@Test
	public void showsTheVersionName() throws Exception {
		Activity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
		assertEquals("关于", Phone.text(about.getWindow().getDecorView(), R.txt.new_title));
		// The version text is read from the decor view, so the assertion holds wherever the layout
		// places version_num.
		assertEquals("1.1.26.13.5.20130228", Phone.text(about.getWindow().getDecorView(), R.id.version_num));
	}
}
