/*
 * Adds a zero-height header that cannot be selected to every list built from XML, so data rows
 * start at list position 1 and item clicks never report position 0.
 */
package com.bridevex.dingweiqinren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 带一个表头的 ListView：表头是列表的第0行（不可点击），所以数据行的 position 要减1。
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = new View(context);
		header.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		// 表头不可选中，点击不会触发 OnItemClickListener
		addHeaderView(header, null, false);
	}
}
