/*
 * Opens the new-user help screen, clicks each topic in turn, and checks that the page it leads to
 * is titled with the topic's own label and shows the matching help string. The topics and pages
 * arrays are parallel: index i of one pairs with index i of the other. Each page is closed with
 * its back button before the next topic is clicked, and the help screen itself is closed last.
 */
package com.bridevex.dingweiqinren.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bridevex.dingweiqinren.Phone;
import com.bridevex.dingweiqinren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetNewUserHelpActivityTest {

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void eachTopicOpensItsPage() throws Exception {
		Activity help = Robolectric.buildActivity(SetNewUserHelpActivity.class).setup().get();
		assertEquals("新手帮助", text(help, R.txt.new_title));
		int[] topics = { R.id.help_ssdw, R.id.help_dsdw, R.id.help_lscx, R.id.help_i_locate_other, R.id.help_other_locate_me,
				R.id.help_sms };
		// The order must match topics; help_i_locate_other pairs with help_wdb and
		// help_other_locate_me pairs with help_bdw, so reordering either array alone breaks the
		// test.
		int[] pages = { R.string.help_ssdw, R.string.help_dsdw, R.string.help_lscx, R.string.help_wdb, R.string.help_bdw,
				R.string.help_sms };
		for (int i = 0; i < topics.length; i++) {
			help.findViewById(topics[i]).performClick();
			// Phone.follow returns the screen started by the click, and the page title is then
			// compared with the topic view's own text.
			Activity page = Phone.follow(5);
			assertEquals(text(help, topics[i]), text(page, R.txt.new_title));
			assertEquals(help.getString(pages[i]), text(page, R.id.set_show_text_tv));
			page.findViewById(R.id.back_btn).performClick();
			assertTrue(page.isFinishing());
		}
		help.findViewById(R.id.back_btn).performClick();
		assertTrue(help.isFinishing());
	}
}
