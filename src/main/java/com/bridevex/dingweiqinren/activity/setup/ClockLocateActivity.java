/*
 * Lets the user pick a phone number and edit a list of scheduled location times for it, each
 * stored as a string "HHMM*days" where days are digits 0 to 6. Typing or choosing a number loads
 * the cached schedule from the preferences file "number_data_" plus that number. The same typing
 * runs ListTask, which filters suggestions from eList (family rows from qList placed before
 * history rows from mList) into cList for tipListView. Sync and save run ClockLocateUtil on worker
 * threads and report back through syncHandler and submitHandler. Those handlers update tempList
 * (the working copy shown and edited) and mListClock (the last synced or saved copy), and send
 * order or session codes to OrderActivity or FirstActivity.
 */
package com.bridevex.dingweiqinren.activity.setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bridevex.dingweiqinren.FirstActivity;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.AddresslistActivity;
import com.bridevex.dingweiqinren.activity.zone.OrderActivity;
import com.bridevex.dingweiqinren.db.HistoryDatabase;
import com.bridevex.dingweiqinren.util.ClockLocateUtil;
import com.bridevex.dingweiqinren.util.FamilyNumberUtil;
import com.bridevex.dingweiqinren.util.LocationUtil;
import com.bridevex.dingweiqinren.util.OrderUtil;
import com.bridevex.dingweiqinren.util.PublicUtil;
import com.bridevex.dingweiqinren.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ClockLocateActivity extends Activity implements OnClickListener{
	private Button back;
	private Button sure;
	private Button time;
	/**
	 * Seven day toggles. The index is the same digit used in the stored day string; weeksBool
	 * holds each toggle's state, with drawable week2 for on and week1 for off.
	 */
	private TextView[] weeks;
	private Button close;
	private Button clear;
	private Button add;
	private Button sync;
	private Button qinqingBtn;
	private Button save;
	private ListView mlstView;
	private RelativeLayout addmodify;
	private EditText edt;
	private ListView tipListView;
	private RelativeLayout selectshow;
	
	private InputMethodManager imm; 
	/**
	 * mList holds history suggestions headed by the lishi row, and qList holds the family header
	 * followed by members, a progress row or a placeholder. eList is their merge that ListTask
	 * filters.
	 */
	private List<Map<String,String>> mList;
	private List<Map<String,String>> qList;
	private List<Map<String,String>> eList;
	/**
	 * mListClock is the schedule as last loaded or saved; tempList is the edited copy that the
	 * list view shows, and save compares the two.
	 */
	private List<String> mListClock;
	private List<String> tempList;
	/**
	 * Result of the last ListTask. tipListView displays it, and the tip click listener indexes it
	 * by position.
	 */
	private List<Map<String,String>> cList;
	
	/**
	 * Header labels; rows whose name equals one of these are drawn as section headers and kept
	 * through filtering.
	 */
	private String qinqing;
	private String lishi;
	
	private SharedPreferences spList;
	
	private boolean[] weeksBool;
	/**
	 * Set to false around programmatic setText calls so afterTextChanged skips starting a ListTask
	 * and does not reopen the suggestions.
	 */
	private boolean isEditable = true;
	private boolean addmodifyFlag = false;//true 表示执行修改操作
	/**
	 * Position in tempList that the sure button overwrites when addmodifyFlag is true; set by
	 * modify().
	 */
	private int modifyIndex;
	private ClockLocateUtil clu;
	private ProgressDialog waiting;
	/**
	 * Whichever of sync or save was pressed last; onActivityResult replays its click after a
	 * successful order.
	 */
	private Button lastButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView, and init() needs the inflated
		// layout for its findViewById calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clock_activity);
		init();
		 
		super.onCreate(savedInstanceState);
	}

	
	
	private void init(){
		
		qinqing = getString(R.string.str_family_number);
		lishi = getString(R.string.str_history_number);
		mList = new ArrayList<Map<String,String>>();
		eList = new ArrayList<Map<String,String>>();
		qList = new ArrayList<Map<String,String>>();
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		edt = (EditText) findViewById(R.id.id_clock_edt);
		clear = (Button) findViewById(R.id.id_clock_edt_clear);
		back = (Button) findViewById(R.id.id_back);
		add = (Button) findViewById(R.id.id_clock_add);
		addmodify = (RelativeLayout) findViewById(R.id.id_clock_panel);
		selectshow = (RelativeLayout) findViewById(R.id.id_clock_below_title);
		close = (Button) findViewById(R.id.id_clock_panel_close);
		qinqingBtn = (Button) findViewById(R.id.id_clock_qinqing);
		sync = (Button) findViewById(R.id.id_clock_sync);
		weeks = new TextView[7];
		weeks[0] = (TextView) findViewById(R.id.id_clock_panel_week0);
		weeks[1] = (TextView) findViewById(R.id.id_clock_panel_week1);
		weeks[2] = (TextView) findViewById(R.id.id_clock_panel_week2);
		weeks[3] = (TextView) findViewById(R.id.id_clock_panel_week3);
		weeks[4] = (TextView) findViewById(R.id.id_clock_panel_week4);
		weeks[5] = (TextView) findViewById(R.id.id_clock_panel_week5);
		weeks[6] = (TextView) findViewById(R.id.id_clock_panel_week6);
		weeksBool = new boolean[7];
		sure = (Button) findViewById(R.id.id_clock_panel_sure);
		time = (Button) findViewById(R.id.id_clock_panel_time);
		mlstView = (ListView) findViewById(R.id.id_clock_list);
		save = (Button) findViewById(R.id.id_clock_save);
		tipListView = (ListView) findViewById(R.id.id_clock_tip);
		
		//定位提示点击事件
		tipListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				
				// 进度条那一行没有名字
				if(getString(R.string.str_family_error).equals(cList.get(position).get("name"))){
					
					PublicUtil.setFamilyNumberChanged(0);
					//开启线程获取家庭成员
					new Thread(new Runnable(){
						public void run(){
							try{
								FamilyNumberUtil util = new FamilyNumberUtil();
								util.getFamilyNumber(yinsiHandler,ClockLocateActivity.this);
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					}).start();
					
					// While the fetch runs, the family section becomes the header plus a "bar"
					// row, which ClockTipAdapter draws as a progress bar.
					qList.clear();
					
					Map<String,String> map = new HashMap<String, String>();
					map.put("name", qinqing);
					qList.add(map);
					
					Map<String,String> temp = new HashMap<String, String>();
					temp.put("bar", "bar");
					qList.add(temp);
					
					if(eList != null && mList != null){
						eList.clear();
						eList.addAll(mList);
						// History rows are appended first and family rows are then inserted at
						// index 0, so family always comes before history.
						eList.addAll(0, qList);
						new ListTask().execute(edt.getText().toString());
					}
				}else{
					// Header and placeholder rows carry no number, so tapping them only closes the
					// list.
					String num = cList.get(position).get("number");
					if(num != null){
						isEditable = false;
						edt.setText(num);
						edt.setSelection(num.length());
						isEditable = true;
					}
					tipListView.setVisibility(View.GONE);
				}
			}
		});
		
		// Hides the keyboard on touch-down. Returning false lets the list still scroll and receive
		// item clicks.
		tipListView.setOnTouchListener(new View.OnTouchListener(){
		
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					try{
						imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
					}catch(Exception ex){}
				}
				return false;
			}
		});
		
		sync.setOnClickListener(this);
		qinqingBtn.setOnClickListener(this);
		clear.setOnClickListener(this);
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		sure.setOnClickListener(this);
		close.setOnClickListener(this);
		time.setOnClickListener(this);
		edt.setOnClickListener(this);
		for(TextView txt : weeks){
			txt.setOnClickListener(this);
		}
		save.setOnClickListener(this);
		for(int i=0;i<weeksBool.length;i++){
			weeksBool[i] = false;
		}
		//监听电话号码变化
		edt.addTextChangedListener(new TextWatcher(){

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Any edit drops the previous number's schedule and unsaved changes. The new number's
			// cached schedule is then loaded only when the text is a valid mobile number. For
			// example, a cache value of "0830*135;1200*0123456;" gives two entries.
			public void afterTextChanged(Editable s) {
				
				if(!s.toString().equals("")){
					clear.setVisibility(View.VISIBLE);
				}else{
					clear.setVisibility(View.GONE);
				}
				mListClock.clear();
				tempList.clear();
				
				//根据条件过滤输入电话号码
				if(isEditable){
					new ListTask().execute(s.toString());
				}
				
				if(PublicUtil.isMobileNO(s.toString())){
					add.setVisibility(View.VISIBLE);
					SharedPreferences tempSp = getSharedPreferences("number_data_"+s.toString(),Context.MODE_PRIVATE);
					String data = tempSp.getString("number_data_key", "");
					Log.e("afterTextChanged -- " + data);
					if(!data.equals("")){
						mListClock = string2List(data);
						// tempList keeps its own object while mListClock is replaced, so later
						// edits to tempList never alter the loaded copy.
						tempList.addAll(mListClock);
						mlstView.setAdapter(new ClockAdapter(tempList,ClockLocateActivity.this));
						mlstView.setVisibility(View.VISIBLE);
					}else{
						mlstView.setVisibility(View.GONE);
					}
				}else{
					mlstView.setVisibility(View.GONE);
					add.setVisibility(View.GONE);
				}
				// Because the edits were discarded, save and the edit panel are hidden and the
				// selection area comes back.
				save.setVisibility(View.GONE);
				addmodify.setVisibility(View.GONE);
				selectshow.setVisibility(View.VISIBLE);
			}

		});
		
		spList = getSharedPreferences("number_list_sp",Context.MODE_PRIVATE);
		
		mListClock = new ArrayList<String>();
		tempList = new ArrayList<String>();
		
		// A single progress dialog is shared by sync, save and the order check; each step replaces
		// its message.
		waiting = new ProgressDialog(this);
		waiting.setMessage("正在提交...");
		waiting.setCanceledOnTouchOutside(false);
		
		clu = new ClockLocateUtil();
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes closes both the keyboard and the suggestion list.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			try{
				imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
			}catch(Exception ex){}
			tipListView.setVisibility(View.GONE);
		}
		return super.onTouchEvent(event);
	}
	


	@Override
	public void onBackPressed() {
		// Back closes the add/modify panel first and leaves the activity only when no panel is
		// open.
		if(addmodify.getVisibility() == View.GONE){
			finish();
			super.onBackPressed();
		}else{
			addmodify.setVisibility(View.GONE);
			selectshow.setVisibility(View.VISIBLE);
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request 1 is the contact picker, which answers with resultCode 1 and a "number" extra.
		// setText still fires afterTextChanged, so the cached schedule loads, but the suggestion
		// filter is skipped.
		if(data != null && resultCode == 1){
			String number = data.getStringExtra("number");
			if(number != null){
				isEditable = false;
				edt.setText(number);
				isEditable = true;
				if(tipListView.getVisibility() == View.VISIBLE){
					tipListView.setVisibility(View.GONE);
				}
			}
		}
		//从订购页面返回
		if(data != null && requestCode == 2){
			int order = data.getIntExtra("order", 0);
			if(order == 1){
				if(waiting != null){
					waiting.setMessage(getString(R.string.str_wait_locating));
					if(!waiting.isShowing())
						waiting.show();
				}
				onClick(lastButton);
			}else{
				Toast.makeText(ClockLocateActivity.this, "订购失败", Toast.LENGTH_LONG).show();
				if(waiting != null && waiting.isShowing())
					waiting.dismiss();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Handles every button on the screen. The handlers also call it with sync or save to retry
	 * after an order check.
	 */
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.id_back:
				if(addmodify.getVisibility() == View.GONE){
					finish();
				}else{
					addmodify.setVisibility(View.GONE);
					selectshow.setVisibility(View.VISIBLE);
				}
				break;
				
			case R.id.id_clock_qinqing:
				try{
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}catch(Exception ex){}
				Intent intent = new Intent();
				intent.setClass(ClockLocateActivity.this, AddresslistActivity.class);
				startActivityForResult(intent,1);
				break;
			//同步定位设置
			case R.id.id_clock_sync:
				// Sync and add both require a valid mobile number in the edit box.
				if(!PublicUtil.isMobileNO(edt.getText().toString())){
					Toast.makeText(ClockLocateActivity.this, R.string.str_error_number, Toast.LENGTH_SHORT).show();
					return;
				}
				if(waiting != null && !waiting.isShowing()){
					waiting.setMessage("正在同步...");
					waiting.show();
				}
				new Thread(new Runnable(){
					public void run(){
						// The number is read again on the worker thread when run() executes, not
						// when the button was tapped.
						clu.clockSync(syncHandler, edt.getText().toString(), ClockLocateActivity.this);
					}
				}).start();
				lastButton = sync;
				break;
				
				//弹出定位提示
			case R.id.id_clock_edt:
				// Tapping the edit box toggles the suggestion list. The family section depends on
				// PublicUtil.hasFamilyNumberChanged: 1 gives the synced members, any other
				// non-zero value gives an error row that retries when tapped, and 0 gives a
				// progress row.
				if(tipListView.getVisibility() == View.GONE){
					
					if(PublicUtil.hasFamilyNumberChanged != 0){
						
						qList.clear();
						
						Map<String,String> map = new HashMap<String, String>();
						map.put("name", qinqing);
						qList.add(map);
						
						if(PublicUtil.hasFamilyNumberChanged == 1){
							List<Map<String,String>> familyList = PublicUtil.syncFamilyNumbers(false, true, null);
							if(familyList != null){
								int len = familyList.size();
								for(int i = 0 ; i < len; i++){
									Map<String,String> temp = familyList.get(i);
									qList.add(temp);
								}
							}
							
							// A size of 1 means only the header is present, so a "no family
							// members" row is added under it.
							if(qList != null && qList.size() == 1){
								Map<String,String> map1 = new HashMap<String, String>();
								map1.put("name", getString(R.string.str_family_null));
								qList.add(map1);
							}
						}else{
							Map<String,String> map1 = new HashMap<String, String>();
							map1.put("name", getString(R.string.str_family_error));
							qList.add(map1);
						}
						
					}else{
						qList.clear();
						
						Map<String,String> map = new HashMap<String, String>();
						map.put("name", qinqing);
						qList.add(map);
						
						Map<String,String> map1 = new HashMap<String, String>();
						map1.put("bar", "bar");
						qList.add(map1);
					}
					
					if(eList != null && mList != null){
						eList.clear();
						eList.addAll(mList);
						eList.addAll(0,qList);
						// With empty text, ListTask shows all of eList after a 200 ms pause;
						// otherwise it filters by the text.
						new ListTask().execute(edt.getText().toString());
					}
				}else{
					tipListView.setVisibility(View.GONE);
				}
				break;
			case R.id.id_clock_edt_clear:
				edt.setText("");
				break;
			//添加定位时间
			case R.id.id_clock_add:
				if(!PublicUtil.isMobileNO(edt.getText().toString())){
					Toast.makeText(ClockLocateActivity.this, R.string.str_error_number, Toast.LENGTH_SHORT).show();
					return;
				}
				// The add button is refused once the list holds exactly six entries.
				if(tempList.size() == 6){
					Toast.makeText(ClockLocateActivity.this, R.string.str_error_clock_limit, Toast.LENGTH_SHORT).show();
					return;
				}
				// A new entry starts with every day off. The time button keeps whatever it last
				// showed.
				for(int i=0;i<7;i++){
					weeks[i].setBackgroundResource(R.drawable.week1);
					weeksBool[i] = false;
				}
				try{
					imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
				}catch(Exception ex){}
				addmodify.setVisibility(View.VISIBLE);
				selectshow.setVisibility(View.GONE);
				// False makes the sure button append instead of overwriting modifyIndex.
				addmodifyFlag = false;
				break;
				//保存
			case R.id.id_clock_save:
				
				// Compares in order, entry by entry, so reordering counts as a change. For
				// example, mListClock [A, B] against tempList [A] differs in size and is
				// submitted, while identical lists only show the "no change" toast.
				boolean isChange = false;
				if(mListClock.size() == tempList.size()){
					int len = mListClock.size();
					for(int i = 0 ; i < len ; i++){
						if(!mListClock.get(i).equals(tempList.get(i))){
							isChange = true;
							break;
						}
					}
				}else{
					isChange = true;
				}
				if(isChange){
					if(waiting != null && !waiting.isShowing()){
						waiting.setMessage("正在提交...");
						waiting.show();
					}
					new Thread(new Runnable(){
						public void run(){
							// Each entry becomes its own data parameter. For example, ["0705*135",
							// "1200*0123456"] gives "&data=0705*135&data=1200*0123456", and an
							// empty list sends an empty string.
							String data = "";
							for(String temp : tempList){
								data += "&data="+temp;
							}
							Log.e("run = " + data);
							clu.clockLocate(submitHandler, edt.getText().toString(), data, ClockLocateActivity.this);
						}
					}).start();
				}else{
					Toast.makeText(this, "数据无变化", Toast.LENGTH_SHORT).show();
				}
				// Set even when nothing was submitted, so a later order result replays save.
				lastButton = save;
				break;
				//关闭添加或修改
			case R.id.id_clock_panel_close:
				addmodify.setVisibility(View.GONE);
				selectshow.setVisibility(View.VISIBLE);
				break;
				//时间控件
			case R.id.id_clock_panel_time:
				// The button text must be "HH:MM"; its two parts give the dialog's starting hour
				// and minute. The last argument selects 24-hour mode.
				String[] cu = time.getText().toString().split(":");
				new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						
						// Zero-padding keeps the time at four digits after the colon is removed,
						// which ClockAdapter and modify() need for substring(0, 2). For example,
						// 7:05 becomes "07:05" and is stored as "0705".
						String h = "";
						if(hourOfDay < 10){
							h= "0"+hourOfDay;
						}else{
							h= ""+hourOfDay;
						}
						
						String m = "";
						if(minute < 10){
							m= "0"+minute;
						}else{
							m= ""+minute;
						}
						
						time.setText(h+":"+m);
					}
				},Integer.valueOf(cu[0]), Integer.valueOf(cu[1]),true).show();
				
				break;
			// Each day button flips its flag and swaps its background; the seven cases differ only
			// in the index.
			case R.id.id_clock_panel_week0:
				if(weeksBool[0]){
					weeksBool[0] = false;
					weeks[0].setBackgroundResource(R.drawable.week1);
				}else{
					weeksBool[0] = true;
					weeks[0].setBackgroundResource(R.drawable.week2);
				}
				break;
			case R.id.id_clock_panel_week1:
				if(weeksBool[1]){
					weeksBool[1] = false;
					weeks[1].setBackgroundResource(R.drawable.week1);
				}else{
					weeksBool[1] = true;
					weeks[1].setBackgroundResource(R.drawable.week2);
				}
				break;
			case R.id.id_clock_panel_week2:
				if(weeksBool[2]){
					weeksBool[2] = false;
					weeks[2].setBackgroundResource(R.drawable.week1);
				}else{
					weeksBool[2] = true;
					weeks[2].setBackgroundResource(R.drawable.week2);
				}
				break;
			case R.id.id_clock_panel_week3:
				if(weeksBool[3]){
					weeksBool[3] = false;
					weeks[3].setBackgroundResource(R.drawable.week1);
				}else{
					weeksBool[3] = true;
					weeks[3].setBackgroundResource(R.drawable.week2);
				}
				break;
			case R.id.id_clock_panel_week4:
				if(weeksBool[4]){
					weeksBool[4] = false;
					weeks[4].setBackgroundResource(R.drawable.week1);
				}else{
					weeksBool[4] = true;
					weeks[4].setBackgroundResource(R.drawable.week2);
				}
				break;
			case R.id.id_clock_panel_week5:
				if(weeksBool[5]){
					weeksBool[5] = false;
					weeks[5].setBackgroundResource(R.drawable.week1);
				}else{
					weeksBool[5] = true;
					weeks[5].setBackgroundResource(R.drawable.week2);
				}
				break;
			case R.id.id_clock_panel_week6:
				if(weeksBool[6]){
					weeksBool[6] = false;
					weeks[6].setBackgroundResource(R.drawable.week1);
				}else{
					weeksBool[6] = true;
					weeks[6].setBackgroundResource(R.drawable.week2);
				}
				break;
			//添加或修改定制内容
			case R.id.id_clock_panel_sure:
				
				// Collects the enabled day digits in ascending order. For example, days 1, 3 and 5
				// on give "135", and no day selected means every day, "0123456". A time of "07:05"
				// with those days is stored as "0705*135".
				StringBuilder str = new StringBuilder();
				
				for(int i=0;i<7;i++){
					if(weeksBool[i]){
						str.append(String.valueOf(i));
						Log.e(weeksBool[i]+"|"+String.valueOf(i));
					}
					Log.e(str.toString());
				}
				String week = str.toString();
				if(week.equals("")){
					week = "0123456";
				}
				if(addmodifyFlag){
					tempList.set(modifyIndex, time.getText().toString().replace(":", "") + "*" +week);
				}else{
					tempList.add(time.getText().toString().replace(":", "") + "*" +week);
				}
				mlstView.setAdapter(new ClockAdapter(tempList,this));
				mlstView.setVisibility(View.VISIBLE);
				addmodify.setVisibility(View.GONE);
				selectshow.setVisibility(View.VISIBLE);
				// Save appears once the working list has been edited, so the user can submit it.
				save.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * Splits on ";" and drops empty pieces, so the trailing ";" that submitHandler writes adds no
	 * entry. For example, "0830*135;" gives ["0830*135"] and "" gives an empty list.
	 */
	private List<String> string2List(String data){
		
		String[] members = data.split(";");
		List<String> list = new ArrayList<String>();
		for(String str : members){
			if(!str.equals("")){
				list.add(str);
			}
		}
		return list;
	}
	
	
	/**
	 * Maps a day digit to its Chinese weekday character, with 0 as Sunday. Other numbers give an
	 * empty string, and a non-numeric character throws NumberFormatException, which ClockAdapter's
	 * catch handles.
	 */
	private String getChineseFromNum(String num){
		
		String s = "";
		switch(Integer.valueOf(num)){
		
		case 0:
			s = "日";
			break;
		case 1:
			s = "一";
			break;
		case 2:
			s = "二";
			break;
		case 3:
			s = "三";
			break;
		case 4:
			s = "四";
			break;
		case 5:
			s = "五";
			break;
		case 6:
			s = "六";
			break;
		}
		return s;
	}

	/**
	 * Draws suggestion rows from maps. A "bar" key gives a progress row; a name equal to a header
	 * label gives a header with no number; any other row shows its name plus the number when it
	 * has one.
	 */
	class ClockTipAdapter extends BaseAdapter{
		
		private List<Map<String,String>> list;
		
		private LayoutInflater inflater;
		
		public ClockTipAdapter(Context context,List<Map<String,String>> list){
			
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				convertView = inflater.inflate(R.layout.unclickable_item_bar, null);
			}
			
			TextView nameTxt = (TextView) convertView.findViewById(R.id.un_name);
			TextView numberTxt = (TextView) convertView.findViewById(R.id.un_number);
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.bar);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.unclick_item_bg);
			
			Map<String,String> map = list.get(position);
			if(map.get("bar") != null){
				nameTxt.setVisibility(View.GONE);
				numberTxt.setVisibility(View.GONE);
				bar.setVisibility(View.VISIBLE);
			}else{
				nameTxt.setVisibility(View.VISIBLE);
				numberTxt.setVisibility(View.VISIBLE);
				bar.setVisibility(View.GONE);
				
				// Every row without a "bar" key needs a "name" value, because equals is called on
				// it here.
				if(map.get("name").equals(qinqing) || map.get("name").equals(lishi)){
					nameTxt.setText(map.get("name"));
					numberTxt.setVisibility(View.GONE);
					layout.setBackgroundResource(R.drawable.tag_bg);
				}else{
					String num = map.get("number");
					if(num != null && !num.equals("")){
						nameTxt.setText(map.get("name"));
						numberTxt.setText(num);
						numberTxt.setVisibility(View.VISIBLE);
					}else{
						nameTxt.setText(map.get("name"));
						numberTxt.setVisibility(View.GONE);
					}
					layout.setBackgroundResource(R.drawable.unclickable_contact_bg_thin);
				}
			}
			return convertView;
		}
		
	}

	/**
	 * Keeps the list passed in rather than a copy, so it reads tempList directly. Callers set a
	 * new adapter after each change to refresh the rows.
	 */
	class ClockAdapter extends BaseAdapter{
		
		private List<String> mList = new ArrayList<String>();
		private LayoutInflater inflater;
		
		public ClockAdapter(List<String> list,Context context){
			
			if(list != null){
				mList = list;
			}
			
			inflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				convertView = inflater.inflate(R.layout.clock_item, null);
			}
			
			TextView time = (TextView) convertView.findViewById(R.id.id_clockitem_time);
			TextView week = (TextView) convertView.findViewById(R.id.id_clockitem_week);
			Button delete = (Button) convertView.findViewById(R.id.id_clockitem_delete);
			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.id_clock_item_layout);

			try{
				String data = mList.get(position);
				Log.e("getView data = " + data);
				// Parses "0705*135" into "07:05" and "  一  三  五". A malformed entry throws and
				// falls back to 00:00 with all seven days.
				String[] dataarray = data.split("\\*");
				
				String tHour = dataarray[0].substring(0, 2);
				String tMinute = dataarray[0].substring(2);
				
				time.setText(tHour+":"+tMinute);
				
				StringBuilder chinWeek = new StringBuilder();
				for(int i=0;i<dataarray[1].length();i++){
					String x = String.valueOf(dataarray[1].charAt(i));
					Log.e("x = " + x);
					Log.e("getChineseFromNum = " + getChineseFromNum(x));
					chinWeek.append("  "+ getChineseFromNum(x));
				}
				week.setText(chinWeek.toString());
			}catch(Exception ex){
				ex.printStackTrace();
				time.setText("00:00");
				week.setText("日  一  二  三  四  五  六");
			}
			
			// The captured position indexes tempList. It stays valid because every add, modify or
			// delete sets a fresh adapter.
			final int index = position;// 命名删除需要执行的数据
			
			delete.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					delete(index);
				}
			});
			
			ll.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					modify(index);
				}
			});
			
			return convertView;
		}
		
	}
	//修改定位时间
	private void modify(int index){
		// Opens the panel in modify mode and loads the entry at index. All days are cleared before
		// the stored digits turn theirs back on; a parse error is swallowed and leaves the panel
		// partly filled.
		addmodify.setVisibility(View.VISIBLE);
		selectshow.setVisibility(View.GONE);
		addmodifyFlag = true;
		modifyIndex = index;
		try{
			imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
			
			String[] dataarray = tempList.get(index).split("\\*");
			String t = dataarray[0];
			String tHour = t.substring(0, 2);
			String tMinute = t.substring(2);
			time.setText(tHour+":"+tMinute);
			
			String w = dataarray[1];
			char[] ws = w.toCharArray();
			
			for(int i=0;i<weeksBool.length;i++){
				weeksBool[i] = false;
				weeks[i].setBackgroundResource(R.drawable.week1);
			}
			for(char c : ws){
				Log.e("c = " + c);
				int i = Integer.valueOf(String.valueOf(c));
				Log.e("i = " + i);
				weeksBool[i] = true;
				weeks[i].setBackgroundResource(R.drawable.week2);
			}
		}catch(Exception ex){}
	}
	//删除定位时间
	private void delete(int index){
		// Removing shifts later positions, so the adapter is rebuilt to recapture row indexes.
		tempList.remove(index);
		mlstView.setAdapter(new ClockAdapter(tempList,this));
		save.setVisibility(View.VISIBLE);
	}

	/**
	 * History suggestions are reloaded in the background every time the screen returns to the
	 * front.
	 */
	@Override
	protected void onResume() {
		
		new AutoTextContentTask().execute();
		super.onResume();
	}

	//获取历史查询
	private void listHistory(){
		
		// Rebuilds mList in place as the lishi header followed by LocationUtil's history rows, or
		// followed by a "no history" row when there are none. It runs on worker threads, and the
		// local tempList here shadows the field.
		if(mList != null){
			mList.clear();
		}else{
			mList = new ArrayList<Map<String,String>>();
		}
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("name", lishi);
		mList.add(map);
		
		LocationUtil lu = new LocationUtil();
		List<Map<String,String>> tempList = lu.getHistoryLocate(ClockLocateActivity.this);
		
		if(tempList != null && tempList.size() > 0){
			mList.addAll(tempList);
		}else{
			Map<String,String> map1 = new HashMap<String, String>();
			map1.put("name", getString(R.string.str_history_null));
			mList.add(map1);
		}
	}
	
	//对历史查询数据进行刷新
	private void refreshHistory(String number){
		
		// Deleting before inserting leaves a single history row per number, carrying the name
		// PublicUtil resolves for it.
		String name = PublicUtil.getNameFromNumber(number, this);
		HistoryDatabase hisDb = new HistoryDatabase(this);
		SQLiteDatabase db = hisDb.getWritableDatabase();
		db.delete("history", "number=?", new String[]{number}); 
		ContentValues cv = new ContentValues();
		cv.put("number", number);
		cv.put("name", name);
		db.insert("history", null, cv);
		db.close(); 
	}
	

	//取历史记录
	class AutoTextContentTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
		
			listHistory();
			Log.e("AutoTextContentTask" + mList.size());
			return null;
		}
	}
	//根据输入内容在提示中进行过滤显示
	class ListTask extends AsyncTask<String, Void, Void>{

		/**
		 * With text, rows with a number are kept when either the number or the name contains the
		 * text, and rows without a number survive only if they are headers. Trimming then drops
		 * headers that have no matches. For example, text "9" matching one history row H gives
		 * [family header, history header, H]; because list.get(1) is the history header, the
		 * family header is removed, leaving [history header, H].
		 */
		private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		@Override
		protected Void doInBackground(String... params) {
			
			try{
				String content = params[0];
				if(content != null && !content.equals("")){
	
					for(Map<String,String> map : eList){
						String number = map.get("number");
						if(number != null && !number.equals("")){
							String name = map.get("name");
							if(number.contains(content) || name.contains(content)){
								list.add(map);
							}
						}else{
							if((map.get("name") != null && map.get("name").equals(lishi)) || (map.get("name") != null && map.get("name").equals(qinqing))){
								list.add(map);
							}
						}
					}
				}else{
					try{
						Thread.sleep(200);
					}catch(Exception ex){}
					list.addAll(eList);
				}
				
				// A trailing history header has no rows under it and is removed. If that leaves a
				// single row, it is a lone header and is removed too: for example, [family header,
				// history header] ends up empty.
				if(list.size() > 1){
					Map<String,String> tail1 = list.get(list.size() - 1);
					if(tail1.get("name") != null && tail1.get("name").equals(lishi)){
						list.remove(tail1);
					}
					if(list.size() == 1){
						list.remove(0);
					}
				}
				
				if(list.size() > 1){
					Map<String,String> head = list.get(1);
					if(head.get("name") != null && head.get("name").equals(lishi)){
						list.remove(0);
					}
				}
				
				// Assigned on the background thread and read in onPostExecute on the UI thread.
				cList = list;
				
			}catch(Exception ex){
				ex.printStackTrace();
				cList = list;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// An empty result hides the list instead of showing an empty box.
			if(cList.size() == 0){
				tipListView.setVisibility(View.GONE);
			}else{
				tipListView.setAdapter(new ClockTipAdapter(ClockLocateActivity.this, cList));
				tipListView.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}
	
	
	//家庭成员操作结果
	private Handler yinsiHandler = new Handler(){
		
		// Receives the family fetch result. What -2 while the suggestions are showing clears
		// login_type and returns to FirstActivity. Otherwise, when the list is visible and the
		// family state is non-zero, the family section is rebuilt as in the edit-box click and the
		// filter runs again. When the list is hidden, the next edit-box click rebuilds the
		// section.
		@Override
		public void handleMessage(Message msg) {
			
			if(tipListView.getVisibility() == View.VISIBLE && msg.what == -2){
				//出现未授权异常
				SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
				sp.edit().putInt("login_type", 0).commit();
				Toast.makeText(ClockLocateActivity.this, R.string.str_error_session_lost, Toast.LENGTH_LONG).show();
	        	Intent loginIntent = new Intent(ClockLocateActivity.this, FirstActivity.class);
	        	startActivity(loginIntent);
	        	finish();
			}else{
				
                if(tipListView.getVisibility() == View.VISIBLE && PublicUtil.hasFamilyNumberChanged != 0){
					
					qList.clear();
					Map<String,String> map = new HashMap<String, String>();
					map.put("name", qinqing);
					qList.add(map);
					
					if(PublicUtil.hasFamilyNumberChanged == 1){
						List<Map<String,String>> familyList = PublicUtil.syncFamilyNumbers(false, true, null);
						if(familyList != null){
							int len = familyList.size();
							for(int i = 0; i < len; i++){
								Map<String,String> temp = familyList.get(i);
								qList.add(temp);
							}
						}
						if(qList != null && qList.size() == 1){
							Map<String,String> map1 = new HashMap<String, String>();
							map1.put("name", getString(R.string.str_family_null));
							qList.add(map1);
						}
					}else{
						Map<String,String> map1 = new HashMap<String, String>();
						map1.put("name", getString(R.string.str_family_error));
						qList.add(map1);
					}
					
					if(eList != null && mList != null){
						eList.clear();
						eList.addAll(mList);
						eList.addAll(0,qList);
						new ListTask().execute(edt.getText().toString());
					}
				}

				super.handleMessage(msg);
			}
		}
	};
	
	//同步结果信息
	private Handler syncHandler = new Handler(){
		
		// Handles sync results. What -5 starts an order check through OrderUtil that reports to
		// this same handler; 1 or 411 then rerun sync through onClick(sync), and 410 opens
		// OrderActivity with request 2. The dialog is dismissed after every message.
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
				case -5:
					waiting.setMessage(getString(R.string.str_wait_checking_order));
					OrderUtil order = new OrderUtil();
					order.authOrder(syncHandler,ClockLocateActivity.this);
					break;
				case 411 :
				case 1:
					waiting.setMessage("已订购， 重新同步");
					onClick(sync);
					break;
				case 2:
					Toast.makeText(ClockLocateActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
					Log.e("-----------------:"+(String)msg.obj);
					final String number = edt.getText().toString();
					
					//保存
					if(((String)msg.obj).contains(";")){
						SharedPreferences sp= getSharedPreferences("number_data_"+number,Context.MODE_PRIVATE);
						sp.edit().putString("number_data_key", (String)msg.obj).commit();
						save.setVisibility(View.GONE);
						mListClock = string2List((String)msg.obj);
						tempList.clear();
						tempList.addAll(mListClock);
						mlstView.setAdapter(new ClockAdapter(tempList,ClockLocateActivity.this));
						mlstView.setVisibility(View.VISIBLE);
						//开启线程写入历史纪录
						new Thread(new Runnable(){
							public void run(){
								try{
									refreshHistory(number);
									listHistory();
									if(eList != null){
										eList.clear();
										eList.addAll(qList);
										eList.addAll(mList);
									}
								}catch(Exception ex){}
							}
						}).start();
					}else{
						// 服务器上没有定时定位：清掉本地的旧数据
						getSharedPreferences("number_data_"+number,Context.MODE_PRIVATE).edit().putString("number_data_key", "").commit();
						mListClock.clear();
						tempList.clear();
						mlstView.setVisibility(View.GONE);
						save.setVisibility(View.GONE);
					}
					break;
				// What 408 clears login_type and returns to FirstActivity, as the family handler
				// does for -2.
				case 408:
					SharedPreferences sp = getSharedPreferences("login",0);
					sp.edit().putInt("login_type", 0).commit();
					Toast.makeText(ClockLocateActivity.this, R.string.str_error_session_lost, Toast.LENGTH_LONG).show();
		        	Intent loginIntent = new Intent(ClockLocateActivity.this, FirstActivity.class);
		        	startActivity(loginIntent);
		        	finish();
					break;
				// The dialog is closed before OrderActivity opens; onActivityResult handles the
				// outcome under request 2.
				case 410:
					if(waiting != null && waiting.isShowing()){
	        			waiting.dismiss();
					}
					Intent i = new Intent();
					i.setClass(ClockLocateActivity.this, OrderActivity.class);
					startActivityForResult(i, 2);
					break;
				case -4:
					Toast.makeText(ClockLocateActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case -3:
					Toast.makeText(ClockLocateActivity.this, R.string.err_data, Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(ClockLocateActivity.this, R.string.err_timeout, Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(ClockLocateActivity.this, R.string.err_server_other_exception, Toast.LENGTH_SHORT).show();
					break;
			}
			if(waiting != null && waiting.isShowing()){
    			waiting.dismiss();
			}
			super.handleMessage(msg);
		}
	};
	//设置结果信息
	private Handler submitHandler = new Handler(){
		
		// Handles save results with the same codes as syncHandler, except that 1 or 411 rerun
		// save. What 2 adds the number to the current suggestions, refreshes history and writes
		// tempList to the cache joined by ";" with a trailing ";". For example, ["0705*135",
		// "1200*0123456"] is written as "0705*135;1200*0123456;", which string2List reads back.
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
				case -5:
					waiting.setMessage(getString(R.string.str_wait_checking_order));
					OrderUtil order = new OrderUtil();
					order.authOrder(submitHandler,ClockLocateActivity.this);
					break;
				case 1:
				case 411:
					waiting.setMessage("已订购， 重新保存");
					onClick(save);
					break;
				case 2:	
					final String number = edt.getText().toString();
					Map<String,String> map = new HashMap<String, String>();
					map.put("number", number);
					map.put("name", PublicUtil.getNameFromNumber(number, ClockLocateActivity.this));
					if(cList != null){
						cList.add(map);
					}
					//开启线程写入历史纪录
					new Thread(new Runnable(){
						public void run(){
							try{
								refreshHistory(number);
								listHistory();
								if(eList != null){
									eList.clear();
									eList.addAll(qList);
									eList.addAll(mList);
								}
							}catch(Exception ex){}
						}
					}).start();
					
					String data = "";
					for(String str : tempList){
						data += str + ";";
					}
					//保存到本地
					SharedPreferences spList = getSharedPreferences("number_data_"+edt.getText().toString(),Context.MODE_PRIVATE);
					spList.edit().putString("number_data_key", data).commit();
					mListClock.clear();
					// Copying tempList into mListClock makes the next save compare against what
					// was just stored.
					mListClock.addAll(tempList);
					save.setVisibility(View.GONE);
					Toast.makeText(ClockLocateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					break;
				case 408:
					SharedPreferences sp = getSharedPreferences("login",0);
					sp.edit().putInt("login_type", 0).commit();
					Toast.makeText(ClockLocateActivity.this, R.string.str_error_session_lost, Toast.LENGTH_LONG).show();
		        	Intent loginIntent = new Intent(ClockLocateActivity.this, FirstActivity.class);
		        	startActivity(loginIntent);
		        	finish();
					break;
				case 410:
					if(waiting != null && waiting.isShowing()){
	        			waiting.dismiss();
					}
					Intent i = new Intent();
					i.setClass(ClockLocateActivity.this, OrderActivity.class);
					startActivityForResult(i, 2);
					break;
				case -4:
					Toast.makeText(ClockLocateActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case -3:
					Toast.makeText(ClockLocateActivity.this, R.string.err_data, Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(ClockLocateActivity.this, R.string.err_timeout, Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(ClockLocateActivity.this, R.string.err_server_other_exception, Toast.LENGTH_SHORT).show();
					break;
			}
			if(waiting != null && waiting.isShowing()){
    			waiting.dismiss();
			}
			super.handleMessage(msg);
		}
	};
	
}
