/*
 * Binds a list of HistoryInfo records to rows of the history_list layout for a ListView. The list
 * is held by reference and swapped through setLists, which triggers a redraw. getView splits each
 * record's time string into a date part and a time part, and puts empty text or a fixed
 * placeholder in place of missing fields.
 */
package com.bridevex.dingweiqinren.activity.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.entity.HistoryInfo;

import java.util.List;

/**
 * 历史记录列表：每行显示日期、时间、记录类型和地址（行布局 history_list）。
 */
public class HistoryAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Not copied, so edits the caller makes to this list appear on the next redraw; null is
	 * allowed and gives an empty list.
	 */
	private List<HistoryInfo> lists;

	public HistoryAdapter(List<HistoryInfo> lists, Context context) {
		this.lists = lists;
		this.inflater = LayoutInflater.from(context);
	}

	/** 换成新的数据并刷新列表 */
	public void setLists(List<HistoryInfo> lists) {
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
		// Row ids are positions, so they change when the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the TextViews cached in the tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_list, parent, false);
			holder = new ViewHolder();
			holder.ymd = (TextView) convertView.findViewById(R.id.ymd);
			holder.hms = (TextView) convertView.findViewById(R.id.hms);
			holder.logtype = (TextView) convertView.findViewById(R.id.logtype);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryInfo info = lists.get(position);
		String logTime = info.getLogTime();
		// 时间格式 yyyyMMddHHmmss，不足12位时原样显示
		if (logTime != null && logTime.length() >= 12) {
			holder.ymd.setText(ReTime.getYMD(logTime));
			holder.hms.setText(ReTime.getHMS(logTime));
		} else {
			holder.ymd.setText(logTime == null ? "" : logTime);
			holder.hms.setText("");
		}
		holder.logtype.setText(info.getLogType() == null ? "" : info.getLogType());
		String locDesc = info.getLocDesc();
		// A null or empty address shows the fixed text instead of a blank line.
		holder.address.setText(locDesc == null || locDesc.equals("") ? "暂时无法获取该地点名称" : locDesc);
		return convertView;
	}

	private static class ViewHolder {
		TextView ymd;
		TextView hms;
		TextView logtype;
		TextView address;
	}
}
