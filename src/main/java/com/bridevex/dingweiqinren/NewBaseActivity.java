/*
 * Holds static lists shared across the whole process: the activities in use, the user's timed
 * locating entries, and the history data source. goEndlogin finishes every tracked activity.
 */
package com.bridevex.dingweiqinren;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.bridevex.dingweiqinren.entity.HistoryInfo;
import com.bridevex.dingweiqinren.entity.TimingInfo;

import java.util.ArrayList;
import java.util.List;

public class NewBaseActivity extends FragmentActivity{
	//统一管理在用的Activity
	public static List<Activity> lists = new ArrayList<Activity>();
	//保存用户所有定时定位的数组;
	public static List<TimingInfo> timingLocatingList = new ArrayList<TimingInfo>();
	
	//历史记录数据源
	public static List<HistoryInfo> his_info = new ArrayList<HistoryInfo>();
	
	public static List<Activity> getLists() {
		return lists;
	}

	public static void setLists(List<Activity> lists) {
		NewBaseActivity.lists = lists;
	}
	public static void goEndlogin(){
		System.out.println("--------------------------------"+lists.size());
		// Walks backwards so that removing index i never shifts entries not yet visited. Null
		// entries are skipped and stay in the list.
		for (int i=lists.size()-1;i>=0;i--) {
			Activity activity = lists.get(i);
			if(activity!=null){
				System.out.println("activity删除");
				activity.finish();
				lists.remove(i);
			}
		}
	}
}
