/*
 * Shows one child number's timing-locating entries in a list, loads them from the server on a
 * background thread, and lets the user add, open or batch-delete them. Both network calls run on
 * new threads and report back through a Handler. The Handler dismisses the shared waiting dialog
 * and updates the list on the UI thread. Before the save screen opens, the current entries are
 * copied into the inherited timingLocatingList, so that screen gets them without the Intent
 * carrying them. Batch mode is toggled by the menu key and after a successful delete. It shows the
 * checkboxes, the select-all button and the delete button in place of the add button.
 */
package com.bridevex.dingweiqinren.activity.timingandlocating;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.entity.ErrorMessageEntity;
import com.bridevex.dingweiqinren.entity.TimingInfo;
import com.bridevex.dingweiqinren.util.CheckJsonStatus;
import com.bridevex.dingweiqinren.util.ErrorMessageParse;
import com.bridevex.dingweiqinren.util.IpiClient;
import com.bridevex.dingweiqinren.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 定时定位列表
 * 
 */
public class TimingAndLocatingActivity extends NewBaseActivity {
	private Button back_btn = null;
	private TextView head_title = null;
	private ListView timing_list = null;
	private ImageButton add_btn = null;
	private WaitingDialog waitingDialog;
	/**
	 * Message codes that initData and deleteTimingAndLocating set and that both handlers read.
	 */
	private static final int LOAD_SUCCESS = 0;
	private static final int LOAD_ERROR = 2;
	private String sessionid;
	private String childmobile;
	private List<TimingInfo> timingInfoList;
	private TimingAdapter timingAdapter;
	public ImageButton selectall;
	/**
	 * True while batch-delete mode is on; only setMenu flips it.
	 */
	private boolean menu = false;
	/**
	 * Select-all state; setMenu resets it to false when batch mode is left.
	 */
	private boolean isChecked = false;
	private ImageButton delete_btn;
	/**
	 * Set when a visible row has a ticked checkbox; cleared once deleteTimingAndLocating has been
	 * started.
	 */
	private boolean flag = false;
	// 删除前的列表，服务器没有删除时恢复
	private List<TimingInfo> beforeDelete;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timingandlocating_first);
		// The session and child number are read before initView and initData because the first
		// load sends them.
		lists.add(TimingAndLocatingActivity.this);
		getIntentValue();
		initView();
		initData();

	}

	public void initView() {
		back_btn = (Button) this.findViewById(R.id.back_btn);
		head_title = (TextView) this.findViewById(R.txt.new_title);
		head_title.setText("定时定位");
		timing_list = (ListView) this.findViewById(R.id.timing_list);
		add_btn = (ImageButton) this.findViewById(R.id.add_btn);
		selectall = (ImageButton) this.findViewById(R.id.selectall_id);
		delete_btn=(ImageButton) this.findViewById(R.id.delete_id);
		waitingDialog = new WaitingDialog(this);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TimingAndLocatingActivity.this.finish();

			}

		});
		selectall.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (isChecked == false) {
					selectall.setBackgroundResource(R.drawable.selectall);
					// Only rows that currently exist as ListView children are ticked; rows that
					// are not laid out are not touched.
					for (int i = 0; i < timing_list.getChildCount(); i++) {
						LinearLayout layout = (LinearLayout) timing_list
								.getChildAt(i);
						CheckBox checkbox = (CheckBox) layout
								.findViewById(R.id.checkbox_id);
						checkbox.setChecked(true);
					}
					isChecked = true;
				} else {
					selectall.setBackgroundResource(R.drawable.none_selectall);
					for (int i = 0; i < timing_list.getChildCount(); i++) {
						LinearLayout layout = (LinearLayout) timing_list
								.getChildAt(i);
						CheckBox checkbox = (CheckBox) layout
								.findViewById(R.id.checkbox_id);
						checkbox.setChecked(false);
					}
					isChecked = false;
				}

			}
		});
/*
 * 批量删除
 */
		delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One ticked checkbox among the visible rows is enough to start the delete.
				if (timing_list.getChildCount() > 0) {
					for (int i = 0; i < timing_list.getChildCount(); i++) {
						LinearLayout layout = (LinearLayout) timing_list.getChildAt(i);
						CheckBox check = (CheckBox)layout.findViewById(R.id.checkbox_id);
						if (check.isChecked()) {
							flag = true;
							break;
						}
					}
				}
				/*
				 * 多删除项
				 */
				if (flag) {
					if (timingInfoList!=null && timingInfoList.size()>0) {
						deleteTimingAndLocating();
						flag = false;
					}
//当未选中项时
				}else {
					Toast.makeText(TimingAndLocatingActivity.this, "请选择删除项", Toast.LENGTH_SHORT).show();
				}
			}
		});
		/*
		 * 增加定时定位的条数
		 */
		add_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Allows at most six entries: with six or more, only a toast is shown and the save
				// screen is not opened.
				if (timingInfoList != null && 6<=timingInfoList.size()) {
					Toast.makeText(TimingAndLocatingActivity.this, "最多设置6个", Toast.LENGTH_SHORT).show();
				}else {
					// Refills the shared timingLocatingList with the current entries so the save
					// screen works on the same set.
					if (timingLocatingList.size() > 0) {
						timingLocatingList.clear();
					}
					if (timingInfoList !=null && timingInfoList.size()>0) {
						for (int i = 0; i < timingInfoList.size(); i++) {
							timingLocatingList.add(timingInfoList.get(i));
						}
					}
					Intent intent = new Intent(TimingAndLocatingActivity.this,
							TimingLocatingSaveActivity.class);
					// opr_type 1 opens the save screen for a new entry; the item click sends 2
					// with pos to edit an existing one.
					intent.putExtra("opr_type", "1");
					intent.putExtra("childMobile", childmobile);
					intent.putExtra("sessionid", sessionid);
					startActivity(intent);
				}

			}
		});
		timing_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (timingLocatingList.size()>0) {
					timingLocatingList.clear();
				}
				// pos is the clicked row's position, and the adapter is built over timingInfoList,
				// so it indexes the same entry in timingLocatingList.
				for (int i = 0; i < timingInfoList.size(); i++) {
					timingLocatingList.add(timingInfoList.get(i));
				}
				Intent intent = new Intent(TimingAndLocatingActivity.this,
						TimingLocatingSaveActivity.class);
				intent.putExtra("opr_type", "2");
				intent.putExtra("pos", position);
				intent.putExtra("childMobile", childmobile);
				intent.putExtra("sessionid", sessionid);
				startActivity(intent);
			}
		});
	}

	/*
	 * 初始化数据线程
	 */
	private Handler timingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			// A non-empty list replaces the adapter. An empty list only shows a toast and leaves
			// any earlier list on screen. A failure from an exception carries no obj, so only the
			// dialog is dismissed.
			if (msg.what == LOAD_SUCCESS && msg.obj != null
					&& ((List<TimingInfo>) msg.obj).size() > 0) {
				timingInfoList = (List<TimingInfo>) msg.obj;
				timingAdapter = new TimingAdapter(TimingAndLocatingActivity.this, timingInfoList);
				timing_list.setAdapter(timingAdapter);
			} else if (msg.what == LOAD_SUCCESS && msg.obj != null
					&& ((List<TimingInfo>) msg.obj).size() == 0) {
				Toast.makeText(TimingAndLocatingActivity.this, "暂无数据",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == LOAD_ERROR && msg.obj != null) {
				ErrorMessageEntity errorMessage = (ErrorMessageEntity) msg.obj;
				// Code 20002 gets a fixed re-login message; every other code shows the server's
				// error_desc.
				if (errorMessage.getError_code().equals("20002")) {
					Toast.makeText(TimingAndLocatingActivity.this, "您的登录状态已失效，请重新登录",
							Toast.LENGTH_SHORT).show();
				} else if (errorMessage.getError_code().equals("998")) {
					Toast.makeText(TimingAndLocatingActivity.this,
							((ErrorMessageEntity) msg.obj).getError_desc(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TimingAndLocatingActivity.this,
							((ErrorMessageEntity) msg.obj).getError_desc(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/*
	 * 删除定时定位
	 */
	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			// Any failure, even one without an error entity, puts back the copy saved in
			// beforeDelete so the removed rows reappear.
			if (msg.what == LOAD_ERROR) {
				timingInfoList.clear();
				timingInfoList.addAll(beforeDelete);
				timingAdapter.setLists(timingInfoList);
			}
			if (msg.what == LOAD_SUCCESS) {
				// A successful delete leaves batch mode, which also clears the select-all state
				// and the ticks.
				setMenu();
				Toast.makeText(TimingAndLocatingActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				
			} else if (msg.what == LOAD_ERROR && msg.obj != null) {
				ErrorMessageEntity errorMessage = (ErrorMessageEntity) msg.obj;
				if (errorMessage.getError_code().equals("20002")) {
					Toast.makeText(TimingAndLocatingActivity.this, "您的登录状态已失效，请重新登录",
							Toast.LENGTH_SHORT).show();
				} else if (errorMessage.getError_code().equals("998")) {
					Toast.makeText(TimingAndLocatingActivity.this,
							((ErrorMessageEntity) msg.obj).getError_desc(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TimingAndLocatingActivity.this,
							((ErrorMessageEntity) msg.obj).getError_desc(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 获取定时定位
	 */
	private void initData() {
		waitingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				List<NameValuePair> li = new ArrayList<NameValuePair>();
				li.add(new BasicNameValuePair("action_code", "A024"));
				li.add(new BasicNameValuePair("sessionid", sessionid));
				li.add(new BasicNameValuePair("child_mobile", childmobile));
				try {
					// The response must pass CheckJsonStatus before timing_locations is parsed;
					// otherwise the error entity is built from the same text.
					String strResult = IpiClient.getJson2String(li,
							TimingAndLocatingActivity.this);
					if (CheckJsonStatus.checkStatus(strResult)) {
						String timingLoaction = TimingAndLocatingParse
								.timingLocationPrase(strResult);
						List<TimingInfo> timingList = TimingAndLocatingParse
								.timingListParse(timingLoaction);
						msg.obj = timingList;
						msg.what = LOAD_SUCCESS;
					} else {
						msg.what = LOAD_ERROR;
						msg.obj = ErrorMessageParse.getErrorEntity(strResult);
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = LOAD_ERROR;
				} finally {
					// Sent from finally so the handler still runs and dismisses the dialog after
					// an exception.
					timingHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// Returns false for the menu key after toggling batch mode; other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			setMenu();
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}
/*
 * 切换批量删除模式
 */
	private void setMenu() {
		if (menu == false) {
			add_btn.setVisibility(View.GONE);
			selectall.setVisibility(View.VISIBLE);
			delete_btn.setVisibility(View.VISIBLE);
			for (int i = 0; i < timing_list.getChildCount(); i++) {
				LinearLayout layout = (LinearLayout) timing_list.getChildAt(i);
				CheckBox checkbox = (CheckBox) layout
						.findViewById(R.id.checkbox_id);
				checkbox.setVisibility(View.VISIBLE);
			}
			menu = true;
		} else {
			add_btn.setVisibility(View.VISIBLE);
			selectall.setVisibility(View.GONE);
			// Leaving batch mode resets the select-all icon and flag so the next entry starts with
			// nothing selected.
			selectall.setBackgroundResource(R.drawable.none_selectall);
			isChecked = false;
			delete_btn.setVisibility(View.GONE);
			for (int i = 0; i < timing_list.getChildCount(); i++) {
				LinearLayout layout = (LinearLayout) timing_list.getChildAt(i);
				CheckBox checkbox = (CheckBox) layout
						.findViewById(R.id.checkbox_id);
				checkbox.setChecked(false);
				checkbox.setVisibility(View.GONE);
			}
			menu = false;
		}
	}

	/*
	 * 删除定时定位的条数
	 */
	private void deleteTimingAndLocating() {
		waitingDialog.show();
		List<TimingInfo> deleted = new ArrayList<TimingInfo>();
		// The copy is taken before any removal so deleteHandler can restore the full list on
		// failure.
		beforeDelete = new ArrayList<TimingInfo>(timingInfoList);
		if (timingInfoList!=null && timingInfoList.size()>0) {
			for (int i = 0; i < timingInfoList.size(); i++) {
				// Selection is read from each TimingInfo's own checked state, not from the
				// checkbox views.
				if (timingInfoList.get(i).isChecked()) {
					deleted.add(timingInfoList.get(i));
				}
			}
		}
		if (deleted !=null && deleted.size()>0) {
			for (int j = 0; j < deleted.size(); j++) {
				// Removal is by object, so each ticked entry goes whatever its index.
				timingInfoList.remove(deleted.get(j));
			}
		}
		// Checked entries are removed from the list and the adapter before the request is sent, and
		// put back if the request fails.
		timingAdapter.setLists(timingInfoList);
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				List<NameValuePair> li = new ArrayList<NameValuePair>();
				// The request carries the entries that remain, not the removed ones; each is sent
				// as a data value time*period. For example, with three entries and one ticked, two
				// data values are sent; with none left, one empty data value is sent.
				String[] data = new String[timingInfoList.size()];
                for (int i = 0; i < data.length; i++) {
                	data[i] = timingInfoList.get(i).getTime()+"*"+timingInfoList.get(i).getPeriod();
				}
				li.add(new BasicNameValuePair("action_code", "A04"));
				li.add(new BasicNameValuePair("sessionid", sessionid));
				li.add(new BasicNameValuePair("child_mobile", childmobile));
                if (data.length > 0) {
                    for (int i = 0; i < data.length; i++) {
                        li.add(new BasicNameValuePair("data", data[i]));
                    }
                } else {
                    li.add(new BasicNameValuePair("data", ""));
                }
				try {
					String strResult = IpiClient.getJson2String(li,
							TimingAndLocatingActivity.this);
					// Success needs both a passing status and a body that is exactly {}.
					if (CheckJsonStatus.checkStatus(strResult)
							&& strResult.equals("{}")) {
						msg.what = LOAD_SUCCESS;
					} else {
						msg.what = LOAD_ERROR;
						msg.obj = ErrorMessageParse.getErrorEntity(strResult);
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = LOAD_ERROR;
				} finally {
					deleteHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void getIntentValue() {
		// Each extra is kept only when present; otherwise the field stays null.
		if (getIntent().getStringExtra("childMobile") != null) {
			childmobile = getIntent().getStringExtra("childMobile");
		}
		if (getIntent().getStringExtra("sessionid") != null) {
			sessionid = getIntent().getStringExtra("sessionid");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list on every resume, so changes made on the save screen show up on return.
		initData();
	}
}
