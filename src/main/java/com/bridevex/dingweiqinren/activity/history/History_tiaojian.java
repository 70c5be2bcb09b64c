/*
 * Lets the user choose a date range and a location type, then opens History_About with the range
 * as yyyyMMddHH strings. The on-screen labels and the btime/etime values are kept apart. The
 * labels hold a weekday name followed by a year/month/day date and are checked when the user
 * queries. btime and etime start as yesterday at hour 00 and the current hour, and only the
 * date-picker callback changes them. The selected spinner position is sent as query_type.
 */
package com.bridevex.dingweiqinren.activity.history;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class History_tiaojian extends NewBaseActivity {
	private TextView title_phone;
	private Button back;
	private String childmobile;
	private String nickName;
	private String sessionid;
	private Button chaxun;

	private TextView begin_time;
	private TextView end_time;
	private ImageButton begin_time_bt;
	private ImageButton end_time_bt;
	
	private Spinner mySpinner;
	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	private String etime;
	private String btime;
	private String query_type;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_tiaojian);
		lists.add(this);
		etime=nowDate();
		// before() gives yesterday as yyyyMMdd, and appending 00 sets hour zero, matching the
		// ten-digit format of etime.
		btime=before()+"00";
		childmobile = (String) getIntent()
				.getSerializableExtra("childMobile");
		sessionid = (String) getIntent().getSerializableExtra("sessionid");
		nickName = (String) getIntent().getSerializableExtra("nickName");
		type = (String) getIntent().getSerializableExtra("type");
		
		initFrame();
		showxiala();
	}

	public void initFrame() {
		begin_time = (TextView) this.findViewById(R.id.begin_time);
		end_time = (TextView) this.findViewById(R.id.end_time);
		// getzhou splits yesterday's timestamp into year, month and day. dd turns these into
		// Calendar's weekday number, and week2 turns that number into a label.
		int importWeek = dd(getzhou(before1()).get(0), getzhou(before1())
				.get(1), getzhou(before1()).get(2));
		String sbegin_time = week2(importWeek);

		int importWeek1 = dd(getzhou(nowDate1()).get(0),
				getzhou(nowDate1()).get(1), getzhou(nowDate1()).get(2));
		String sbegin_time1 = week2(importWeek1);
		// Each week2 label is two characters and is followed by four spaces, so the date starts at
		// index 6. Both the query check and showDialog rely on this layout.
		end_time.setText(sbegin_time1 + "    " + ReTime.getYMD(nowDate1()));
		begin_time.setText(sbegin_time + "    " + ReTime.getYMD(before1()));

		title_phone = (TextView) this.findViewById(R.txt.new_title);
		title_phone.setText("历史查询");
		back = (Button) this.findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		chaxun = (Button) this.findViewById(R.id.chaxun);
		chaxun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String time_begin = begin_time.getText().toString();
				String time_end = end_time.getText().toString();
				// Dropping the first six characters removes the weekday and spaces, leaving text
				// that is parsed as yyyy/MM/dd.
				time_begin=time_begin.substring(6);
				time_end=time_end.substring(6);
				SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy/MM/dd");
				Date newda = new Date();
				try {
					Date date = formatter1.parse(time_begin);
					Date end_date = formatter1.parse(time_end);
					// Three checks, each showing a toast and stopping: start after end, end after
					// now, and start after now.
					if (date.getTime() > end_date.getTime()) {
						Toast.makeText(History_tiaojian.this, "结束日期必须大于开始日期",Toast.LENGTH_SHORT).show();
						return;
					} else if (end_date.getTime() > newda.getTime()) {
						Toast.makeText(History_tiaojian.this, "结束日期不能大于当前日期",Toast.LENGTH_SHORT).show();
						return;
					} else if (date.getTime() > newda.getTime()) {
						Toast.makeText(History_tiaojian.this, "开始日期不能大于当前日期",Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The intent carries btime and etime rather than the label text, so the range
				// comes from the picker callback or the onCreate defaults.
				Intent intent = new Intent(History_tiaojian.this,
						com.bridevex.dingweiqinren.activity.history.History_About.class);

				intent.putExtra("childmobile", childmobile);
				intent.putExtra("nickName", nickName);
				intent.putExtra("sessionid", sessionid);
				intent.putExtra("type", type);
				intent.putExtra("query_type", query_type);
				intent.putExtra("btime", btime);
				intent.putExtra("etime", etime);
				History_tiaojian.this.startActivity(intent);
			}

		});
		begin_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog(begin_time, 1);
			}
		});
		end_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(end_time, 2);
			}
		});
		begin_time_bt = (ImageButton) this.findViewById(R.id.bbb3);
		begin_time_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(begin_time, 1);
			}
		});
		end_time_bt = (ImageButton) this.findViewById(R.id.eee3);
		end_time_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(end_time, 2);
			}
		});
	}

	/**
	 * Opens a date picker preset to the date in the label chosen by which (1 for begin, 2 for
	 * end). A pick rewrites that label and the matching btime or etime.
	 */
	private void showDialog(TextView textview, final int which) {
		int year;
		int monthOfYear;
		int dayOfMonth;
		Calendar c = Calendar.getInstance();
		c.get(Calendar.DAY_OF_YEAR);
		String time = "";
		if (which == 1) {
			time = begin_time.getText().toString();
		} else {
			time = end_time.getText().toString();
		}
		// For a label of the form weekday, four spaces, then year/month/day, times[0] holds the
		// weekday, the spaces and the year, so substring(6) leaves just the year.
		String[] times = time.split("/");
		year = Integer.parseInt(times[0].substring(6));
		// The picker's months are zero-based, so one is subtracted here and added back in the
		// callback.
		monthOfYear = Integer.parseInt(times[1]) - 1;
		dayOfMonth = Integer.parseInt(times[2]);
		
		DatePickerDialog date = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String m, d;
						int y = year;
						int signTimeWeek = dd(year, monthOfYear + 1,
								dayOfMonth);
						if (which == 1) {
							// The label shows the month and day without zero padding. The m and d
							// values below are padded for the fixed-width btime and etime strings.
							begin_time.setText(week2(signTimeWeek) + "    "
									+ year + "/" + (monthOfYear + 1) + "/"
									+ dayOfMonth);
						} else {
							end_time.setText(week2(signTimeWeek) + "    " + year
									+ "/" + (monthOfYear + 1) + "/"
									+ dayOfMonth);
						}
						if (monthOfYear + 1 < 10) {
							m = "0" + (monthOfYear + 1);
						} else {
							m = (monthOfYear + 1) + "";
						}
						if (dayOfMonth < 10) {
							d = "0" + dayOfMonth;
						} else {
							d = dayOfMonth + "";
						}

						// calendar holds the picked day and is used only to work out the end time
						// for a day other than today.
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DATE, dayOfMonth);
						calendar.set(Calendar.HOUR, 0);
						calendar.set(Calendar.MINUTE,	0);
			            calendar.set(Calendar.SECOND, 0);
								
						Date realDate = new Date();
						Calendar nowCalendar = Calendar.getInstance();
						nowCalendar.setTime(realDate);
						int y1 = nowCalendar.get(Calendar.YEAR);
						int m1 = nowCalendar.get(Calendar.MONTH);
						int d1 = nowCalendar.get(Calendar.DAY_OF_MONTH);
					    // If the picked end date is today, etime becomes today plus the current
					    // hour. For any other end date, etime is DateUtil.DateCount's result for
					    // the picked day with arguments 0, 0 and 1, followed by 00.
					    if (y == y1 && monthOfYear == m1 && dayOfMonth == d1) {
					    	if(which == 2){
					    	SimpleDateFormat sdf = new SimpleDateFormat("HH");
						    String ly_time = sdf.format(new Date());
						    // y is an int, but m is a String, so + joins them as text: four year
						    // digits, then month, day and hour, ten characters in all.
						    etime = y+m+d+ly_time;
					    	}
					   } else {
						   if(which == 2){
					    	   SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
					    	   try {
								etime = DateUtil.DateCount(dateFormat.format(calendar.getTime()),"yyyyMMdd" ,0, 0, 1)+"00";
							   } catch (ParseException e) {
								   e.printStackTrace();
							   }
					   }
					 }
						if(which == 1){
							// The begin time is always hour 00 of the picked day.
							btime = y+m+d+"00";
						}
					}
				}, year, monthOfYear, dayOfMonth);
		date.show();
	}

	/**
	 * Fills the spinner with three choices. The leading spaces pad the displayed text.
	 */
	public void showxiala() {
		list.add("              全部");
		list.add("              实时定位");
		list.add("              定时定位");
		mySpinner = (Spinner) this.findViewById(R.id.spinner_City);
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinner.setAdapter(adapter);

		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view;
				// view can be null, for example when nothing has been drawn yet, so the text size
				// is set only when it exists.
				if (tv != null) {
					tv.setTextSize(14);
				}
				// query_type is the selected position as a string, "0" to "2", in list order.
				query_type = position + "";
				parent.setVisibility(android.view.View.VISIBLE);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(android.view.View.VISIBLE);
			}
		});
	}

	/**
	 * Maps 1 to Saturday, 2 to Sunday and so on up to 7 to Friday. Any other value gives an empty
	 * string.
	 */
	public String week(int i) {
		String w = "";
		switch (i) {
		case 1:
			w = "周六";
			break;
		case 2:
			w = "周日";
			break;
		case 3:
			w = "周一";
			break;
		case 4:
			w = "周二";
			break;
		case 5:
			w = "周三";
			break;
		case 6:
			w = "周四";
			break;
		case 7:
			w = "周五";
			break;
		}
		return w;
	}
	/**
	 * Follows Calendar.DAY_OF_WEEK numbering, which dd returns: 1 is Sunday and 7 is Saturday. Any
	 * other value gives an empty string. Every label is two characters.
	 */
	public String week2(int i) {
		String w = "";
		switch (i) {
		case 1:
			w = "周日";
			break;
		case 2:
			w = "周一";
			break;
		case 3:
			w = "周二";
			break;
		case 4:
			w = "周三";
			break;
		case 5:
			w = "周四";
			break;
		case 6:
			w = "周五";
			break;
		case 7:
			w = "周六";
			break;
		}
		return w;
	}

	/**
	 * Takes a one-based month. The Date constructor expects years since 1900 and a zero-based
	 * month, hence the two subtractions. Days out of range roll over into the next month.
	 */
	public int dd(int mYear, int mMonth, int mDay) {
		Date date = new Date(mYear - 1900, mMonth - 1, mDay);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	
	/**
	 * Current time to the hour as yyyyMMddHH, ten digits.
	 */
	public String nowDate() {
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
		 return  sdf.format(new Date());
		}
	/**
	 * Yesterday as yyyyMMdd; callers append the hour.
	 */
	public String before() {
		 Date date = new Date();
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(date);		  		
		 cal.add(Calendar.DAY_OF_MONTH, -1);
		  Date otherDate = cal.getTime();
		  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		  return  dateFormat.format(otherDate);
	
		}
	/**
	 * Current time to the second as yyyyMMddHHmmss. Here it is used only to build labels through
	 * getzhou and ReTime.
	 */
	public String nowDate1() {
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		 return  sdf.format(new Date());
		}
	public String before1() {
		 Date date = new Date();
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(date);		  		
		 cal.add(Calendar.DAY_OF_MONTH, -1);
		  Date otherDate = cal.getTime();
		  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		  return  dateFormat.format(otherDate);
	
		}
	
	/**
	 * Reads the first eight characters as year, month and day. Integer.valueOf drops leading
	 * zeros, so "05" becomes 5. A string shorter than eight characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public List<Integer> getzhou(String time) {
		List<Integer> list = new ArrayList<Integer>();
		String year = time.substring(0, 4);
		String month = time.substring(4, 6);
		String day = time.substring(6, 8);
		list.add(Integer.valueOf(year));
		list.add(Integer.valueOf(month));
		list.add(Integer.valueOf(day));
		return list;
	}
}
