/*
 * Screen for ordering a monthly or one-time plan, or cancelling an existing one. The integer
 * "order_type" extra, read in onCreate and kept in code, picks which views are shown. Each button
 * click shows waitDialog and passes mhHandler and this activity to an OrderUtil call. mhHandler
 * then dismisses the dialog, reads the message code, and uses code again to decide how a success
 * is reported. Leaving through the back button or the back key returns result code 2 with
 * orderResult in the "order" extra.
 */
package com.bridevex.dingweiqinren.activity.zone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.util.OrderUtil;
import com.bridevex.dingweiqinren.utils.Log;

@SuppressLint("HandlerLeak")
public class OrderActivity extends Activity implements View.OnClickListener{
	private TextView tip;
	private TextView tipTop;
	private TextView time;
	private Button tipBack;
	private Button tipMonth;
	private Button tipOnce;
	private Button tipDelete;
	private RelativeLayout tuiding;
	/**
	 * 订购操作时的等待对话框
	 */
	private ProgressDialog waitDialog;
	private OrderUtil ordar;
	/**
	 * Value of the "order_type" extra. 0 and 410 show both order buttons, 200 shows the
	 * unsubscribe area, and 411 shows the month button plus the remaining time.
	 */
	private int code;
	/**
	 * Remaining time taken from the seconds count in "order_content"; it is only set for code 411.
	 */
	private int hour;
	private int minute;
	/**
	 * 订购更新UI，判断订购结果
	 */
	final Handler mhHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			// Dismissed first, so the dialog closes for every outcome, errors included.
			if (waitDialog != null && waitDialog.isShowing())
			{
				waitDialog.dismiss();
			}

			// Codes: -1 is a timeout, 1 is success, -2 is another server error and -3 is a
			// failure. Any other value must carry a String in msg.obj, which becomes the toast
			// text.
			if (msg.what == -1)
			{
				// 错误处理，请求超时
				Toast.makeText(OrderActivity.this, R.string.err_timeout,
						Toast.LENGTH_SHORT).show();

			}else if (msg.what == 1){
				// Only the code 0 path sets orderResult to 1 and hands it to the caller. The 200,
				// 410 and 411 paths show a toast and finish without setting a result here.
				if(code == 0){
					orderResult = 1;
					Intent re = new Intent();
					re.putExtra("order", orderResult);
					OrderActivity.this.setResult(2, re);
					finish();
				}else if(code == 200){
					Toast.makeText(OrderActivity.this, "退订成功！", Toast.LENGTH_LONG).show();
					finish();
				}else if (code == 410 || code == 411){
					Toast.makeText(OrderActivity.this, "订购成功！", Toast.LENGTH_LONG).show();
					finish();
				}
			}else if(msg.what == -2){
				//错误处理，其他异常
				Toast.makeText(OrderActivity.this, R.string.err_server_other_exception,
						Toast.LENGTH_SHORT).show();
					
			}else if(msg.what == -3){
				Toast.makeText(OrderActivity.this, "操作失败", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(OrderActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * 订购结果，返回给调用方
	 */
	private int orderResult=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locate_tip_activity);
		
		tipTop = (TextView) findViewById(R.id.tip_title);
		tipTop.setText(R.string.str_my_order);
		tipBack = (Button) findViewById(R.id.tip_back);
		tipBack.setOnClickListener(this);
		tip = (TextView) findViewById(R.id.tip);
		time = (TextView) findViewById(R.id.time);
		tipMonth = (Button) findViewById(R.id.tip_sure);
		tipMonth.setText(R.string.str_order_month);
		tipOnce = (Button) findViewById(R.id.tip_cancel);
		tipOnce.setText(R.string.str_order_once);
		tipDelete = (Button) findViewById(R.id.tip_delete);
		tipMonth.setOnClickListener(this);
		tipOnce.setOnClickListener(this);
		tipDelete.setOnClickListener(this);
		tuiding = (RelativeLayout) findViewById(R.id.tuiding_layout);
		ordar = new OrderUtil();
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.str_wait_ordering));
		waitDialog.setCanceledOnTouchOutside(false);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, which gives the plain ordering layout.
		code = intent.getIntExtra("order_type", 0);
		switch (code) {
		case 410:
		case 0:
			tip.setText(R.string.str_order_tip);
			tuiding.setVisibility(View.GONE);
			tipOnce.setVisibility(View.VISIBLE);
			tipMonth.setVisibility(View.VISIBLE);
			time.setVisibility(View.GONE);
			break;
		case 200:
			tip.setText(R.string.str_order_tip200);
			tuiding.setVisibility(View.VISIBLE);
			tipOnce.setVisibility(View.GONE);
			tipMonth.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
			break;
		case 411:
			tip.setText(R.string.str_order_tip411);
			tuiding.setVisibility(View.GONE);
			tipOnce.setVisibility(View.GONE);
			tipMonth.setVisibility(View.VISIBLE);
			time.setVisibility(View.VISIBLE);
			try {
				String res_content = intent.getStringExtra("order_content");
				// The remaining seconds are whatever follows the last "avaiTime[1]:" marker. For
				// example, "...avaiTime[1]:5430" gives 5430 s, so hour = 1 and minute = 1830 / 60
				// = 30, shown as 1小时30分.
				int times = "avaiTime[1]:".length();
				int index = res_content.lastIndexOf("avaiTime[1]:");
				String last_time = res_content.substring(index + times);
				int ltime = Integer.valueOf(last_time);
				hour = ltime / (60 * 60);
				minute = ltime % (60 * 60) / 60;
				Log.e("剩余时间 ："+hour+":"+minute);
				time.setText("剩余时间 ："+hour+"小时"+minute+"分");
			} catch (Exception e) {
				time.setVisibility(View.VISIBLE);
			}
			
			break;


		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.tip_back:
			Intent intent = new Intent();
			intent.putExtra("order", orderResult);
			OrderActivity.this.setResult(2, intent);
			finish();
			break;
		case R.id.tip_sure:
			// The message is reset on each click because the delete button puts a different wait
			// text on the same shared dialog.
			waitDialog.setMessage(getString(R.string.str_wait_ordering));
			// The isShowing check stops show from being called again while a request is still
			// pending.
			if (waitDialog != null && !waitDialog.isShowing())
			{
				waitDialog.show();
			}
			ordar.monthOrder(mhHandler,this);
			break;
		case R.id.tip_cancel:
			waitDialog.setMessage(getString(R.string.str_wait_ordering));
			if (waitDialog != null && !waitDialog.isShowing())
			{
				waitDialog.show();
			}
			ordar.onceOrder(mhHandler,this);
			break;
		case R.id.tip_delete:
			// The unsubscribe request uses its own wait text, which the order buttons overwrite on
			// their next click.
			waitDialog.setMessage(getString(R.string.str_wait_order_delete));
			if (waitDialog != null && !waitDialog.isShowing())
			{
				waitDialog.show();
			}
			ordar.deleteOrder(mhHandler,this);
			break;
		default:
			break;
		}
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The result is set before finish, so the caller gets code 2 with the current
			// orderResult, the same as with the on-screen back button.
			Intent intent = new Intent();
			intent.putExtra("order", orderResult);
			OrderActivity.this.setResult(2, intent);
			finish();
			return false;
		default :
			return super.onKeyDown(keyCode, event);
		}

	}


}
