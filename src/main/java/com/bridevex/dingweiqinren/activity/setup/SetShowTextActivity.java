/*
 * Shows a help screen whose header and body text are chosen by the integer "from_type" extra of
 * the launching intent. onCreate reads that extra before initView binds the views, and
 * show_content then fills both views, so the fields must be set in that order.
 */
package com.bridevex.dingweiqinren.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;

public class SetShowTextActivity extends NewBaseActivity {

	private Button back;
	private TextView head_tv;
	private TextView text_show;
	private int from_type;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.set_show_text);
		// Registers this activity in the shared static list on NewBaseActivity, which other code
		// can use to reach open screens.
		NewBaseActivity.lists.add(this);
		// With no extra the default 0 matches no case in show_content, so the header and body keep
		// whatever the layout defines.
		from_type = getIntent().getIntExtra("from_type", 0);
		initView();
		show_content();
	}

	private void initView() {
		back = (Button) this.findViewById(R.id.back_btn);
		head_tv = (TextView) this.findViewById(R.txt.new_title);
		text_show = (TextView) this.findViewById(R.id.set_show_text_tv);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}


	private void show_content() {
		// Each known code sets a fixed header string and a matching help string resource; any
		// other value leaves both views unchanged.
		switch (from_type) {
		case 1001:
			head_tv.setText("实时定位");
			text_show.setText(R.string.help_ssdw);
			break;
		case 1002:
			head_tv.setText("定时定位");
			text_show.setText(R.string.help_dsdw);
			break;
		case 1003:
			head_tv.setText("历史查询");
			text_show.setText(R.string.help_lscx);
			break;
		case 1004:
			head_tv.setText("我可直接定位的名单");
			text_show.setText(R.string.help_wdb);
			break;
		case 1005:
			head_tv.setText("可直接定位我的名单");
			text_show.setText(R.string.help_bdw);
			break;
		case 1006:
			head_tv.setText("服务条款");
			text_show.setText(R.string.help_fwtk);
			break;
		case 1007:
			head_tv.setText("通过短信指令管理隐私");
			text_show.setText(R.string.help_sms);
			break;
		}
	}

}
