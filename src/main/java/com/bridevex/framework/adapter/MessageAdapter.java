/*
 * Backs a list with its own copy of Message objects and builds each row from an asset layout
 * through XmlInflater, filling the views tagged content and time.
 */
package com.bridevex.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridevex.framework.entity.Message;
import com.bridevex.framework.utils.XmlInflater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息列表，每行由assets中的布局生成：content为消息内容，time为更新时间
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private String layout;
	private List<Message> messages = new ArrayList<Message>();

	public MessageAdapter(Context context, String layout, List<Message> messages) {
		this.context = context;
		this.layout = layout;
		if (messages != null) {
			this.messages.addAll(messages);
		}
	}

	/**
	 * add and clear change only the list; the caller must call notifyDataSetChanged afterwards for
	 * the list view to redraw.
	 */
	public void add(Message message) {
		messages.add(message);
	}

	public void clear() {
		messages.clear();
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so it must come from the same layout; a row without
		// TextViews tagged content and time fails with a NullPointerException.
		View view = convertView != null ? convertView : XmlInflater.inflate(context, layout, null);
		Message message = messages.get(position);
		((TextView) view.findViewWithTag("content")).setText(message.getMsgContent());
		((TextView) view.findViewWithTag("time")).setText(
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(message.getUpdateTime())));
		return view;
	}
}
