/*
 * Edits one existing timed-location entry or adds a new one. Each entry is a time of day written
 * as four digits HHmm, plus a period that lists the chosen weekdays as digits, with 0 for Sunday.
 * Entries come from timingLocatingList: the pos extra picks the entry to edit, and opr_type
 * selects add ("1") or edit ("2"). Saving first updates the list in memory and rejects an exact
 * time-and-period duplicate. It then posts the whole list to the server on a background thread,
 * and saveHandler either closes the screen on success or restores the list on failure.
 */
package com.bridevex.dingweiqinren.activity.timingandlocating;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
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
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*************************************************************************
 * 定时定位设置界面
 *************************************************************************/
public class TimingLocatingSaveActivity extends NewBaseActivity {

	private ImageButton back_btn, save_btn;
	private TextView head_title;
	// 定时定位
	private TimePicker locate_time;
	/**
	 * 七个复选框，分别对应星期一到星期天，点中的时间才上传到服务器
	 */
	private CheckBox checkbox_one, checkbox_two, checkbox_three, checkbox_four,
			checkbox_five, checkbox_six, checkbox_seven;

	private String childmobile;

	private String sessionid;

	// 1新增----2修改
	private String opr_type;
	// 判断是否有相同的定时定位数据
	private boolean flag = false;
	// 列表视图选择的位置
	private int pos;

	/**
	 * Holds the same list object as timingLocatingList, so in-place edits and additions made here
	 * change that list directly.
	 */
	private List<TimingInfo> timingInfoList;

	// 时间
	private String location_time;
	// 星期/周/period
	private String location_week;
	/**
	 * The entry appended in add mode; the saving thread removes it again when the request fails.
	 */
	private TimingInfo addInfo;
	// 修改前的时间和星期，没有保存成功时恢复
	private String oldTime, oldPeriod;

	// 数据加载中...
	private WaitingDialog waitingDialog;
	private static final int LOAD_SUCCESS = 0x000;
	private static final int LOAD_ERROR = 0x002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timingandlocating_save);
		lists.add(this);
		// getIntentValue must run before initView, which reads opr_type, location_time and
		// location_week.
		getIntentValue();
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {

		back_btn = (ImageButton) findViewById(R.id.second_back_btn);
		save_btn = (ImageButton) findViewById(R.id.save_btn);
		head_title = (TextView) findViewById(R.id.second_page_title);
		head_title.setText("定时定位");

		// 定时定位设置
		locate_time = (TimePicker) findViewById(R.id.locate_time);
		// 24小时制
		locate_time.setIs24HourView(true);
		// 把当前时间设置为时间选择器的当前时间
		locate_time.setCurrentHour(Calendar.getInstance().get(
				Calendar.HOUR_OF_DAY));

		checkbox_one = (CheckBox) findViewById(R.id.checkbox1);
		checkbox_two = (CheckBox) findViewById(R.id.checkbox2);
		checkbox_three = (CheckBox) findViewById(R.id.checkbox3);
		checkbox_four = (CheckBox) findViewById(R.id.checkbox4);
		checkbox_five = (CheckBox) findViewById(R.id.checkbox5);
		checkbox_six = (CheckBox) findViewById(R.id.checkbox6);
		checkbox_seven = (CheckBox) findViewById(R.id.checkbox7);

		waitingDialog = new WaitingDialog(this);

		// 定位时间修改
		if (opr_type.equals("2")) {
			// Each digit of the stored period ticks one box: 1 to 6 map to checkbox_one through
			// checkbox_six, and 0 maps to checkbox_seven. For example, "015" ticks seven, one and
			// five.
			for (int i = 0; i < location_week.length(); i++) {
				if (location_week.charAt(i) == '1') {
					checkbox_one.setChecked(true);
				} else if (location_week.charAt(i) == '2') {
					checkbox_two.setChecked(true);
				} else if (location_week.charAt(i) == '3') {
					checkbox_three.setChecked(true);
				} else if (location_week.charAt(i) == '4') {
					checkbox_four.setChecked(true);
				} else if (location_week.charAt(i) == '5') {
					checkbox_five.setChecked(true);
				} else if (location_week.charAt(i) == '6') {
					checkbox_six.setChecked(true);
				} else if (location_week.charAt(i) == '0') {
					checkbox_seven.setChecked(true);
				}
			}
			// location_time is HHmm, so "0830" sets hour 8 and minute 30.
			locate_time.setCurrentHour(Integer.parseInt(location_time
					.substring(0, 2)));
			locate_time.setCurrentMinute(Integer.parseInt(location_time
					.substring(2, 4)));
		}
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查看星期规则的设置情况
				if (checkbox_one.isChecked() || checkbox_two.isChecked()
						|| checkbox_three.isChecked()
						|| checkbox_four.isChecked()
						|| checkbox_five.isChecked()
						|| checkbox_six.isChecked()
						|| checkbox_seven.isChecked()) {

					// At least one weekday must be ticked before anything is saved or sent.
					saveTimingAndLocating(opr_type);
				} else {
					Toast.makeText(TimingLocatingSaveActivity.this, "请选择星期",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * 保存定时定位到服务器
	 * 
	 * @param opr_type
	 */
	private void saveTimingAndLocating(String opr_type) {

		// The dialog is shown before the duplicate check, and it is dismissed either on the
		// duplicate path below or in saveHandler.
		waitingDialog.show();
		// 更新定时定位
		if (opr_type.equals("2")) {
			// clearFocus makes the picker commit any value still being typed before getCurrentHour
			// and getCurrentMinute read it.
			locate_time.clearFocus();
			// The entry is changed in place before the request, so its old values are saved here
			// for undoEdit.
			oldTime = timingInfoList.get(pos).getTime();
			oldPeriod = timingInfoList.get(pos).getPeriod();
			// Pads hour and minute to two digits each: 8:05 gives "0805" and 14:30 gives "1430".
			// The + "" is needed because each conditional yields an Object when one branch is a
			// String and the other an Integer.
			timingInfoList.get(pos).setTime(
					(locate_time.getCurrentHour() < 10 ? "0"
							+ locate_time.getCurrentHour() : locate_time
							.getCurrentHour())
							+ ""
							+ (locate_time.getCurrentMinute() < 10 ? "0"
									+ locate_time.getCurrentMinute()
									: locate_time.getCurrentMinute()));
			timingInfoList.get(pos).setPeriod(getSelectedDays());

			// Compares against every other entry by exact time and period strings; getSelectedDays
			// builds the period in a fixed order, so the same days always give the same string.
			for (int i = 0; i < timingInfoList.size(); i++) {

				if (i != pos) {
					if (timingInfoList.get(i).getTime()
							.equals(timingInfoList.get(pos).getTime())
							&& timingInfoList
									.get(i)
									.getPeriod()
									.equals(timingInfoList.get(pos).getPeriod())) {
						flag = true;
						break;
					}
				}

			}

			// 新增定时定位
		} else if (opr_type.equals("1")) {

			addInfo = new TimingInfo();

			locate_time.clearFocus();

			addInfo.setTime((locate_time.getCurrentHour() < 10 ? "0"
					+ locate_time.getCurrentHour() : locate_time
					.getCurrentHour())
					+ ""
					+ (locate_time.getCurrentMinute() < 10 ? "0"
							+ locate_time.getCurrentMinute() : locate_time
							.getCurrentMinute()));

			addInfo.setPeriod(getSelectedDays());

			if (timingInfoList != null && timingInfoList.size() > 0) {

				for (int i = 0; i < timingInfoList.size(); i++) {

					if (timingInfoList.get(i).getTime()
							.equals(addInfo.getTime())
							&& timingInfoList
									.get(i)
									.getPeriod()
									.equals(addInfo
											.getPeriod())) {
						flag = true;
						break;
					}
				}
			}

			if (!flag) {
				// Appended only when unique, so the upload below includes it.
				timingInfoList.add(addInfo);
			}

		}

		// flag is still false here when no duplicate was found, in either mode.
		if (!flag) {

			new Thread(new Runnable() {
				@Override
				public void run() {

					Message msg = new Message();

					List<NameValuePair> li = new ArrayList<NameValuePair>();

					// The whole list is sent, not just the changed entry. Each entry goes as
					// "time*period", such as "0805*015", in a repeated data parameter.
					String[] data = new String[timingInfoList.size()];

					for (int i = 0; i < data.length; i++) {

						data[i] = timingInfoList.get(i).getTime() + "*"
								+ timingInfoList.get(i).getPeriod();
					}

					li.add(new BasicNameValuePair("action_code", "A04"));
					li.add(new BasicNameValuePair("sessionid", sessionid));
					li.add(new BasicNameValuePair("child_mobile", childmobile));
					for (int i = 0; i < data.length; i++) {
						li.add(new BasicNameValuePair("data", data[i]));
					}
					try {

						String json = IpiClient.getJson2String(li,
								TimingLocatingSaveActivity.this);

						// Success needs both a passing status check and a body of exactly {}; any
						// other reply counts as an error.
						if (CheckJsonStatus.checkStatus(json)
								&& json.equals("{}")) {

							msg.what = LOAD_SUCCESS;

						} else {

							// Drops the entry this save added; in edit mode the rollback happens
							// in saveHandler through undoEdit.
							timingInfoList.remove(addInfo);

							msg.what = LOAD_ERROR;
							msg.obj = ErrorMessageParse.getErrorEntity(json);

						}

					} catch (Exception e) {
						e.printStackTrace();
						timingInfoList.remove(addInfo);
						msg.what = LOAD_ERROR;
					} finally {

						saveHandler.sendMessage(msg);
					}

				}
			}).start();

		} else {
			// On a duplicate nothing is sent, the edited entry gets its old values back, and flag
			// is cleared so the next attempt scans afresh.
			undoEdit();
			// 关闭对话框
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			Toast.makeText(TimingLocatingSaveActivity.this, "定位时间已存在",
					Toast.LENGTH_SHORT).show();

			flag = false;
		}
	}

	/**
	 * handler
	 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}

			if (msg.what == LOAD_SUCCESS) {

				Toast.makeText(TimingLocatingSaveActivity.this, "设置成功",
						Toast.LENGTH_SHORT).show();

				// Success closes the screen, and the list already holds the saved change.
				finish();
			} else if (msg.what == LOAD_ERROR) {

				// Rollback runs before the null check, so an edit is restored even when the
				// request threw and no error entity exists.
				undoEdit();
				ErrorMessageEntity errorMessage = (ErrorMessageEntity) msg.obj;

				// 请求异常时没有错误信息
				if (errorMessage == null) {
					// An exception leaves msg.obj null, so that case ends with no toast at all.
					return;
				}

				// 20002 gets a fixed re-login message; every other code shows the server's own
				// description.
				if (errorMessage.getError_code().equals("20002")) {

					Toast.makeText(TimingLocatingSaveActivity.this,
							"您的登录状态已失效，请重新登录", Toast.LENGTH_SHORT).show();

				} else if (errorMessage.getError_code().equals("998")) {

					Toast.makeText(TimingLocatingSaveActivity.this,
							((ErrorMessageEntity) msg.obj).getError_desc(),
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(TimingLocatingSaveActivity.this,
							((ErrorMessageEntity) msg.obj).getError_desc(),
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	/**
	 * 修改没有保存成功：恢复这一条原来的时间和星期
	 */
	private void undoEdit() {
		// Only edit mode has old values to restore; oldTime and oldPeriod are captured in
		// saveTimingAndLocating before the entry is changed.
		if (opr_type.equals("2")) {
			timingInfoList.get(pos).setTime(oldTime);
			timingInfoList.get(pos).setPeriod(oldPeriod);
		}
	}

	/**
	 * 获取上一个页面传递过来的值
	 */
	private void getIntentValue() {
		if (getIntent() != null) {
			// opr_type keeps its default of null unless the extra is present and non-empty.
			if (getIntent().getStringExtra("opr_type") != null
					&& !getIntent().getStringExtra("opr_type").equals(""))
				opr_type = getIntent().getStringExtra("opr_type");
			if (getIntent().getStringExtra("childMobile") != null)
				childmobile = getIntent().getStringExtra("childMobile");
			if (getIntent().getStringExtra("sessionid") != null)
				sessionid = getIntent().getStringExtra("sessionid");

			// pos defaults to 0 when the extra is missing.
			pos = getIntent().getIntExtra("pos", 0);
		}

		timingInfoList = timingLocatingList;

		// Both values are read from the entry at pos whatever the mode, but initView uses them
		// only when editing.
		if (timingInfoList != null && timingInfoList.size() > 0) {
			location_time = timingInfoList.get(pos).getTime();
			location_week = timingInfoList.get(pos).getPeriod();
		}
	}

	/**
	 * 星期多选
	 */
	private String getSelectedDays() {

		String days = "";

		if (checkbox_one.isChecked()) {
			days += "1";

		}

		if (checkbox_two.isChecked()) {

			days += "2";
		}

		if (checkbox_three.isChecked()) {
			days += "3";

		}

		if (checkbox_four.isChecked()) {
			days += "4";

		}

		if (checkbox_five.isChecked()) {
			days += "5";

		}

		if (checkbox_six.isChecked()) {
			days += "6";

		}

		if (checkbox_seven.isChecked()) {
			// Sunday is prepended as 0 while the other days are appended in order, so Monday,
			// Friday and Sunday give "015", the same digits initView reads back.
			days = "0" + days;

		}

		return days;
	}
}
