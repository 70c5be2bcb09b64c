/*
 * Shows the timed-locating entries as rows of time and weekday text, with a checkbox on each row
 * for marking entries for batch deletion. The adapter keeps no mode flag of its own; it reads the
 * batch state from the selectall view of the hosting TimingAndLocatingActivity. The activity
 * therefore switches modes by changing that view's visibility and redrawing the list. Each
 * checkbox writes straight into its TimingInfo's checked flag, which is the state the deletion
 * later reads.
 */
package com.bridevex.dingweiqinren.activity.timingandlocating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.entity.TimingInfo;

import java.util.List;

/**
 * 定时定位列表：每行显示时间（08:40）和星期（周一 周三），行布局 timing_list_item。
 * 行的根布局是 LinearLayout，复选框 checkbox_id 只在批量删除模式（全选按钮可见）时显示；
 * 复选框的勾选状态随时写回对应的 TimingInfo.checked，删除时按它取要删的条目。
 */
public class TimingAdapter extends BaseAdapter {

	/**
	 * Kept so isBatchMode can reach the hosting activity; with any other Context, batch mode is
	 * never on.
	 */
	private final Context context;
	private final LayoutInflater inflater;
	private List<TimingInfo> lists;

	public TimingAdapter(Context context, List<TimingInfo> lists) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.lists = lists;
	}

	/** 换成新的数据并刷新列表 */
	public void setLists(List<TimingInfo> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.timing_list_item, parent, false);
		}
		TextView time = (TextView) convertView.findViewById(R.id.locating_time);
		TextView cycle = (TextView) convertView.findViewById(R.id.timing_cycle);
		CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox_id);

		// Final so the checkbox listener created below writes into this row's entry and not into
		// whatever the recycled view showed before.
		final TimingInfo info = lists.get(position);
		time.setText(TimingInfo.convertTime(info.getTime()));
		cycle.setText(TimingInfo.convertWeekDay(info.getPeriod()));

		// 复用的行先去掉旧监听，免得设置勾选状态时改到上一条数据
		checkbox.setOnCheckedChangeListener(null);
		if (isBatchMode()) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			// 不在批量模式时没有勾选项
			checkbox.setVisibility(View.GONE);
			// Only entries that getView draws are cleared here; an entry not drawn since leaving
			// batch mode keeps its flag until it is drawn.
			info.setChecked(false);
		}
		checkbox.setChecked(info.isChecked());
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				info.setChecked(isChecked);
			}
		});
		return convertView;
	}

	/** 批量删除模式：列表界面的全选按钮可见 */
	private boolean isBatchMode() {
		// The mode comes from a view of the activity, so a change in its visibility reaches the
		// rows only after the list is redrawn, for example through notifyDataSetChanged.
		if (context instanceof TimingAndLocatingActivity) {
			View selectall = ((TimingAndLocatingActivity) context).selectall;
			return selectall != null && selectall.getVisibility() == View.VISIBLE;
		}
		return false;
	}
}
