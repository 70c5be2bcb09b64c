/*
 * Checks that TimingAdapter keeps each row's checkbox and its TimingInfo's checked flag in step,
 * including when a row view is reused for another position. Batch mode is read from the visibility
 * of the activity's selectall button, so the test sets it directly on an activity that was never
 * created. Rows are built with getView on a bare ListView, reusing the same view to mimic
 * scrolling.
 */
package com.bridevex.dingweiqinren.activity.timingandlocating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.entity.TimingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimingAdapterTest {

	@Test
	public void rowCheckboxKeepsTimingInfoCheckedInStep() {
		// 只 attach 不 create：不发网络请求，批量模式由公开的 selectall 按钮决定
		TimingAndLocatingActivity activity = Robolectric.buildActivity(TimingAndLocatingActivity.class).get();
		// selectall would normally be set up in onCreate, which never runs here, so the test gives
		// it a button and controls batch mode through its visibility.
		activity.selectall = new ImageButton(activity);
		activity.selectall.setVisibility(View.VISIBLE);
		List<TimingInfo> infos = new ArrayList<TimingInfo>();
		// Time "0730" is shown as "07:30"; the period is not checked by this test.
		infos.add(info("0730", "13"));
		infos.add(info("2100", "0"));
		TimingAdapter adapter = new TimingAdapter(activity, infos);
		ListView parent = new ListView(activity);

		View row = adapter.getView(0, null, parent);
		assertTrue(row instanceof LinearLayout);
		assertEquals("07:30", ((TextView) row.findViewById(R.id.locating_time)).getText().toString());
		CheckBox checkbox = (CheckBox) row.findViewById(R.id.checkbox_id);
		assertEquals(View.VISIBLE, checkbox.getVisibility());
		checkbox.setChecked(true);
		assertTrue(infos.get(0).isChecked());

		// 复用的行显示第二条，不改动第一条
		row = adapter.getView(1, row, parent);
		assertFalse(checkbox.isChecked());
		assertTrue(infos.get(0).isChecked());
		checkbox.setChecked(true);
		assertTrue(infos.get(1).isChecked());

		// 退出批量模式：复选框隐藏，没有勾选项
		activity.selectall.setVisibility(View.GONE);
		row = adapter.getView(0, row, parent);
		assertEquals(View.GONE, checkbox.getVisibility());
		assertFalse(infos.get(0).isChecked());
	}

	private static TimingInfo info(String time, String period) {
		TimingInfo info = new TimingInfo();
		info.setTime(time);
		info.setPeriod(period);
		return info;
	}
}
