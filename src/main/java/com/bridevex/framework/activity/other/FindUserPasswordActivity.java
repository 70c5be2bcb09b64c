/*
 * Lets a user ask for a forgotten password by phone number, and shows the outcome of that request.
 * A submit is sent only if the number is not blank and the device is online. The number, IMSI and
 * version then go to FindUserPasswordService in an Intent whose action matches the filter that
 * onCreate registers for FindUserPasswordReceiver. That receiver answers through onResult, which
 * unlocks the form and shows a message; only the success code closes the screen. The receiver is
 * unregistered in onDestroy.
 */
package com.bridevex.framework.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridevex.framework.MessageHandler;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.receiver.other.FindUserPasswordReceiver;
import com.bridevex.framework.resource.R;
import com.bridevex.framework.service.other.FindUserPasswordService;
import com.bridevex.framework.utils.DrawableUtils;
import com.bridevex.framework.utils.InternetUtils;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.framework.utils.StringUtils;
import com.bridevex.framework.utils.XmlInflater;

/** 号码归属：其他用户  找回密码 的页面 */
public class FindUserPasswordActivity extends Activity implements View.OnClickListener,FindUserPasswordReceiver.OnFindUserPasswordListener{
	
	private EditText msisdn;//手机号码
	
	private Button submit;
	/**
	 * Ids assigned to the buttons in init so onClick can switch on them; they must stay
	 * compile-time constants to be usable as case labels.
	 */
	private final int backId=999988;
	private final int submitId=998899;
	private MessageHandler handler;
	
	private FindUserPasswordReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, as Android requires for
		// requestFeature.
		super.onCreate(savedInstanceState);getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view=XmlInflater.inflate(this, R.layout.user_find_password_activity, null);
		setContentView(view);
		init(view);
		handler=new MessageHandler(this);
		receiver=new FindUserPasswordReceiver(this);
		// The action ends with the package name, so only this app's broadcasts match; onClick puts
		// the same action on the service Intent.
		registerReceiver(receiver, new IntentFilter("com.bridevex.framework.receiver.other.finduserpassword."+getPackageName()));
	}
	
	private void init(View view){
		
		// Views are found by tag because the layout comes from XmlInflater. The header then gets a
		// numeric id so the content can be placed below it with a RelativeLayout rule.
		RelativeLayout header = (RelativeLayout) view.findViewWithTag(R.id.header);
		Drawable drawable=DrawableUtils.getDrawable(this, R.drawable.bg_title);
		if(drawable!=null){header.setBackgroundDrawable(drawable);}
		header.setId(123456);

		LinearLayout contentLayout = (LinearLayout) view.findViewWithTag(R.id.page1);
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		lp.addRule(RelativeLayout.BELOW, 123456);//对齐
		contentLayout.setLayoutParams(lp);
		
		LinearLayout inputLayout=(LinearLayout) view.findViewWithTag(R.id.inputLayout);
		Drawable bg= DrawableUtils.getDrawable("#FFFFFF", 2, "#E6E6E6", 0, 0, 0, 0, 10.0F);
		inputLayout.setBackgroundDrawable(bg);
		
		msisdn=(EditText) view.findViewWithTag(R.id.msisdn);
		
		submit=(Button) view.findViewWithTag(R.id.submit);
		submit.setId(submitId);
		Drawable submitBg=DrawableUtils.getDrawable(this, R.drawable.button_normal, R.drawable.button_select, R.drawable.button_select);
		if(submitBg!=null){submit.setBackgroundDrawable(submitBg);}
		
		Button back=(Button) view.findViewWithTag(R.id.back);
		back.setId(backId);
		Drawable backBg=DrawableUtils.getDrawable(this, R.drawable.btn_back_normal, R.drawable.btn_back_select, R.drawable.btn_back_select);
		if(backBg!=null){back.setBackgroundDrawable(backBg);}
		back.setPadding(13, 0, 0, 7);
		
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case submitId:
			String msisdnStr=msisdn.getText().toString();
			if(StringUtils.isNullOrBlank(msisdnStr)){
				handler.showMessage("请输入需要找回密码的手机号码！");
				return;
			}
			
			// The blank check runs first, so an empty field never triggers the network check.
			if(!InternetUtils.hasInternet(this)){
				handler.showMessage(R.string.err_network_is_not_connected);
				return;
			}
			
			Intent intent= new Intent(this,FindUserPasswordService.class);
			intent.setAction("com.bridevex.framework.receiver.other.finduserpassword."+getPackageName());
			
			Bundle bundle= new Bundle();
			bundle.putString("msisdn", msisdnStr);
			MobileTools mobileTools= new MobileTools(this);
			PhoneInfo info= mobileTools.readPhoneInfo();
			bundle.putString("x-dp-imsi",info.getImsi());
			bundle.putString("svn", info.getVersion()); 
			intent.putExtras(bundle);
			startService(intent);
			
			// The field and button stay locked until onResult unlocks them, so a second request
			// can't be sent while one is pending.
			msisdn.setEnabled(false);
			submit.setClickable(false);
			
			break;
		case backId:
			finish();
			break;
		}
		
	}

	@Override
	public void onResult(String result) {
		msisdn.setEnabled(true);
		submit.setClickable(true);
		
		// Results are compared as strings. Each listed code gets its own message and any other
		// string gets the generic one; only "200" finishes the activity.
		if(result.equals("200")){
			handler.showMessage("您的密码已通过短信方式发送到了您填写的手机，请注意查收！");
			finish();
		}else if(result.equals("100000")){
			handler.showMessage("找回密码请求超时，请稍候再试！");
		}else if(result.equals("100001")){
			handler.showMessage("找回密码时发生了网络错误，请稍候再试！");
		}else if(result.equals("100003")){
			handler.showMessage("找回密码时发生了错误，服务器未返回数据！");
		}else if(result.equals("1204")){
			handler.showMessage("您提交的手机号码尚未注册！");
		}else{
			handler.showMessage("找回密码时发生了未知异常！");
		}
	}

}
