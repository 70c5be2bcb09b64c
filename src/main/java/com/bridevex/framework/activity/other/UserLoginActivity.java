/*
 * Logs a user in by phone number and password, returning the session to the calling screen.
 * onClick checks for an 11-character number and a non-blank password, then doLogin locks the form
 * and starts OtherUserLoginService. The service gets the number, the upper-cased MD5.toMD5 of the
 * password, the IMSI and the version. OtherUserLoginReceiver, registered in onCreate on a
 * package-specific action and unregistered in onDestroy, answers through onLogin or onError.
 * onLogin saves the credentials and session to SharedPreferences and UserDbHandler, then returns
 * them with OTHER_USER_LOGIN_OK_RESULT; onError unlocks the form and shows a prompt. A successful
 * registration result logs in at once.
 */
package com.bridevex.framework.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevex.framework.Constants;
import com.bridevex.framework.MessageHandler;
import com.bridevex.framework.db.UserDbHandler;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.entity.UserInfo;
import com.bridevex.framework.receiver.other.OtherUserLoginReceiver;
import com.bridevex.framework.resource.R;
import com.bridevex.framework.service.other.OtherUserLoginService;
import com.bridevex.framework.utils.DrawableUtils;
import com.bridevex.framework.utils.InternetUtils;
import com.bridevex.framework.utils.MD5;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.framework.utils.StringUtils;
import com.bridevex.framework.utils.XmlInflater;

/** 号码归属：其他用户  用户登录的页面 */
public class UserLoginActivity extends Activity implements View.OnClickListener,OtherUserLoginReceiver.OnOtherUserLoginListener{
	
	private EditText msisdn;
	private EditText pwd;
	
	private Button deleteMsisdn;
	/**
	 * Button ids serve two uses: switch cases in onClick, and LEFT_OF anchors that keep each input
	 * field beside its clear button.
	 */
	private final int deleteMsisdnId=998866;
	private Button deletePwd;
	private final int deletePwdId=998855;
	
	private final int findpwdId=998877;//找回密码
	private final int submitId=998888;//登录
	private final int registerId=998899;//注册

	private Button findpwd;//找回密码
	private Button submit;//登录
	private Button register;//注册
	
	private TextView prompt;
	private View promptView;
	private View waitView;
	
	/**
	 * The last submitted values. onLogin reads these rather than the fields, so every path into
	 * doLogin sets them first, as onClick and onActivityResult both do.
	 */
	private String msisdnStr;
	private String pwdStr;
	
	private MessageHandler handler;
	private OtherUserLoginReceiver userLoginReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view=XmlInflater.inflate(this, R.layout.user_login_activity, null);
		setContentView(view);
		init(view);
		handler=new MessageHandler(this);
		userLoginReceiver=new OtherUserLoginReceiver(this);
		// Same action string that doLogin puts on the service Intent; the package suffix keeps
		// other apps' broadcasts out.
		registerReceiver(userLoginReceiver, new IntentFilter("com.bridevex.framework.receiver.other.userlogin."+getPackageName()));
	}
	
	private void init(View view){
		
		RelativeLayout header = (RelativeLayout) view.findViewWithTag(R.id.header);
		Drawable drawable=DrawableUtils.getDrawable(this, R.drawable.bg_title);
		if(drawable!=null){header.setBackgroundDrawable(drawable);}
		header.setId(123456);

		LinearLayout contentLayout = (LinearLayout) view.findViewWithTag(R.id.contentLayout);
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		lp.addRule(RelativeLayout.BELOW, 123456);//对齐
		contentLayout.setLayoutParams(lp);
		
		LinearLayout inputLayout=(LinearLayout) view.findViewWithTag(R.id.inputLayout);
		Drawable bg= DrawableUtils.getDrawable("#FFFFFF", 2, "#E6E6E6", 0, 0, 0, 0, 10.0F);
		inputLayout.setBackgroundDrawable(bg);
		
		findpwd=(Button) view.findViewWithTag(R.id.findpwd);
		findpwd.setId(findpwdId);
		Drawable findpwdBg=DrawableUtils.getDrawable(this, R.drawable.button_normal, R.drawable.button_select, R.drawable.button_select);
		if(findpwdBg!=null){findpwd.setBackgroundDrawable(findpwdBg);}
		ViewGroup.LayoutParams layoutParams = findpwd.getLayoutParams();
		// Height is set in raw pixels, not scaled by screen density.
		layoutParams.height=53;
		findpwd.setLayoutParams(layoutParams);

		register=(Button) view.findViewWithTag(R.id.register);
		register.setId(registerId);
		Drawable registerBg=DrawableUtils.getDrawable(this, R.drawable.btn_register_normal, R.drawable.btn_register_select, R.drawable.btn_register_normal);
		if(registerBg!=null){register.setBackgroundDrawable(registerBg);}
		
		
		submit=(Button) view.findViewWithTag(R.id.submit);
		submit.setId(submitId);
		Drawable submitBg=DrawableUtils.getDrawable(this, R.drawable.button_normal, R.drawable.button_select, R.drawable.button_select);
		if(submitBg!=null){submit.setBackgroundDrawable(submitBg);}


		findpwd.setOnClickListener(this);
		register.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		prompt=(TextView) view.findViewWithTag(R.id.prompt);
		promptView=view.findViewWithTag(R.id.promptLayout);
		Drawable promptViewBg=DrawableUtils.getDrawable(this, R.drawable.prompt_bg);
		if(promptViewBg!=null){promptView.setBackgroundDrawable(promptViewBg);}
		waitView=view.findViewWithTag(R.id.waitLayout);
		
		msisdn=(EditText) view.findViewWithTag(R.id.msisdn);
		pwd=(EditText) view.findViewWithTag(R.id.pwd);
		deleteMsisdn=(Button) view.findViewWithTag(R.id.deleteMsisdn);
		deleteMsisdn.setId(deleteMsisdnId);
		Drawable deleteMsisdnBg=DrawableUtils.getDrawable(this, R.drawable.btn_close);
		if(deleteMsisdnBg!=null){deleteMsisdn.setBackgroundDrawable(deleteMsisdnBg);}
		
		deletePwd=(Button) view.findViewWithTag(R.id.deletePwd);
		deletePwd.setId(deletePwdId);
		Drawable deletePwdBg=DrawableUtils.getDrawable(this, R.drawable.btn_close);
		if(deletePwdBg!=null){deletePwd.setBackgroundDrawable(deletePwdBg);}
		
		deleteMsisdn.setOnClickListener(this);
		deletePwd.setOnClickListener(this);
		
		// Each clear button shows only while its field has text. Typing one digit makes it
		// VISIBLE, and deleting the last makes it GONE; clearing via the button or setText fires
		// this too.
		msisdn.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String txt=s.toString();
				if(txt!=null&&txt.length()>0){
					deleteMsisdn.setVisibility(View.VISIBLE);
				}else{
					deleteMsisdn.setVisibility(View.GONE);
				}
			}
		});
		
		pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String txt=s.toString();
				if(txt!=null&&txt.length()>0){
					deletePwd.setVisibility(View.VISIBLE);
				}else{
					deletePwd.setVisibility(View.GONE);
				}
			}
		});
		
		// Each field is laid out left of its clear button, which relies on the button ids set
		// earlier in init.
		RelativeLayout.LayoutParams msisdnLp=(RelativeLayout.LayoutParams) msisdn.getLayoutParams();
		msisdnLp.addRule(RelativeLayout.LEFT_OF,deleteMsisdnId);
		msisdn.setLayoutParams(msisdnLp);
		RelativeLayout.LayoutParams pwdLp=(RelativeLayout.LayoutParams) pwd.getLayoutParams();
		pwdLp.addRule(RelativeLayout.LEFT_OF,deletePwdId);
		pwd.setLayoutParams(pwdLp);
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(userLoginReceiver);
	}

	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case findpwdId:
				
			intent= new Intent(this,FindUserPasswordActivity.class);
			startActivity(intent);
			
			break;
		case registerId:
			
			intent= new Intent(this,RegisterUserActivity.class);
			// Started for a result so onActivityResult can pick up the credentials of a newly
			// registered user.
			startActivityForResult(intent, Constants.OTHER_USER_REGISTER_REQUEST);
			
			break;
		case submitId:

			msisdnStr=msisdn.getText().toString();
			pwdStr=pwd.getText().toString();
			// Checks run in order: blank number, a length other than 11 characters, blank
			// password. The first failure shows its text in the prompt area, hides the wait view
			// and stops before any request.
			if(StringUtils.isNullOrBlank(msisdnStr)){
				prompt.setText("请输入联通/电信的手机号码！");
				prompt.setVisibility(View.VISIBLE);
				promptView.setVisibility(View.VISIBLE);
				waitView.setVisibility(View.GONE);
				return;
			}else if(msisdnStr.length()!=11){
				prompt.setText("请输入11位的手机号码！");
				prompt.setVisibility(View.VISIBLE);
				promptView.setVisibility(View.VISIBLE);
				waitView.setVisibility(View.GONE);
				return;
			}
			if(StringUtils.isNullOrBlank(pwdStr)){
				prompt.setText("请输入您的登录密码！");
				prompt.setVisibility(View.VISIBLE);
				promptView.setVisibility(View.VISIBLE);
				waitView.setVisibility(View.GONE);
				return;
			}
			
			doLogin(msisdnStr,pwdStr);
			
			break;
		case deleteMsisdnId:
			msisdn.setText("");
			break;
		case deletePwdId:
			pwd.setText("");
			break;
		}
	}
	
	/**
	 * The parameters shadow the fields, which is why the EditTexts below are reached through this.
	 */
	private void doLogin(String msisdn,String pwd){
		// When offline, the prompt area is hidden and only a message is shown; nothing is locked,
		// so the user can retry.
		if(!InternetUtils.hasInternet(this)){
			promptView.setVisibility(View.GONE);
			handler.showMessage(R.string.err_network_is_not_connected);
			return;
		}
		Intent intent= new Intent(this,OtherUserLoginService.class);
		intent.setAction("com.bridevex.framework.receiver.other.userlogin."+getPackageName());
		
		Bundle bundle= new Bundle();
		bundle.putString("msisdn",msisdn);
		// The password is encoded with getBytes in the platform default charset, then MD5.toMD5
		// and upper-case. onLogin repeats the same steps, so the sent and stored values match.
		bundle.putString("password", MD5.toMD5(pwd.getBytes()).toUpperCase());
		MobileTools mobileTools= new MobileTools(this);
		PhoneInfo info= mobileTools.readPhoneInfo();
		bundle.putString("x-dp-imsi",info.getImsi());
		bundle.putString("svn", info.getVersion()); 
		intent.putExtras(bundle);
		startService(intent);
		
		// The prompt area stays visible, but shows the wait view instead of text until onLogin or
		// onError.
		prompt.setVisibility(View.GONE);
		
		waitView.setVisibility(View.VISIBLE);
		promptView.setVisibility(View.VISIBLE);
		
		// Everything locked here is unlocked again by onError; onLogin unlocks only the buttons,
		// because it finishes the screen.
		deleteMsisdn.setClickable(false);
		deletePwd.setClickable(false);
		this.msisdn.setEnabled(false);
		this.pwd.setEnabled(false);
		
		setButtonClickable(false);
	}
	
	private void setButtonClickable(boolean flag){
		submit.setClickable(flag);
		findpwd.setClickable(flag);
		register.setClickable(flag);
	}
	
	@Override
	public void onBackPressed() { 
		// The cancel code is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		setResult(Constants.OTHER_USER_LOGIN_CANCEL_RESULT);
		super.onBackPressed(); 
		finish();
	} 

	@Override
	public void onLogin(String session,String endtime) {
		// The hash is computed three times from pwdStr with the same call, so prefs, database and
		// result hold the same value.
		setButtonClickable(true);
		MobileTools mobileTools= new MobileTools(this);
		PhoneInfo info= mobileTools.readPhoneInfo();
		
		// The prefs file is named after the package. commit writes it synchronously before the
		// database insert runs.
		SharedPreferences sp=getSharedPreferences(getPackageName(),MODE_PRIVATE);
		SharedPreferences.Editor edit=sp.edit();
		edit.putString("userMsisdn", msisdnStr);
		edit.putString("userPassword", MD5.toMD5(pwdStr.getBytes()).toUpperCase());
		edit.putString("userIMSI", info.getImsi());
		edit.putString("x-session-id", session);
		edit.putString("endtime", endtime);
		edit.commit();

		// The handler is closed right after addUser. endtime is not put into UserInfo; it goes
		// only to prefs and to the returned bundle.
		UserDbHandler userDbHandler= new UserDbHandler(this);
		UserInfo userInfo= new UserInfo();
		userInfo.setImsi(info.getImsi());
		userInfo.setMsisdn(msisdnStr);
		userInfo.setPassword(MD5.toMD5(pwdStr.getBytes()).toUpperCase());
		userInfo.setSession(session);
		userDbHandler.addUser(userInfo);
		userDbHandler.close();
		
		// The caller receives the same keys that were written to prefs, with
		// OTHER_USER_LOGIN_OK_RESULT as the result code.
		Intent intent= new Intent();
		Bundle bundle= new Bundle();
		bundle.putString("x-session-id", session);
		bundle.putString("endtime", endtime);
		bundle.putString("userMsisdn", msisdnStr);
		bundle.putString("userPassword", MD5.toMD5(pwdStr.getBytes()).toUpperCase());
		intent.putExtras(bundle);
		setResult(Constants.OTHER_USER_LOGIN_OK_RESULT,intent);
		finish();
	}

	@Override
	public void onError(String error) {
		// The wait view is hidden so the prompt text can take its place in the still-visible
		// prompt area.
		setButtonClickable(true);
		waitView.setVisibility(View.GONE);
		
		// Each known code string gets its own prompt, and anything else gets the generic text;
		// e.g. "1204" tells the user the number or password is wrong.
		if(error.equals("1204")){
			prompt.setText("手机号码或密码不正确，请重新输入！");
		}else if(error.equals("100000")){
			prompt.setText("登录请求超时，请稍候再试！");
		}else if(error.equals("100001")){
			prompt.setText("登录时发生了网络错误，请稍候再试！");
		}else if(error.equals("100003")){
			prompt.setText("登录时发生了错误，服务器未返回数据！");
		}else{
			prompt.setText("登录时发生了未知异常!");
		}
		prompt.setVisibility(View.VISIBLE);
		
		deleteMsisdn.setClickable(true);
		deletePwd.setClickable(true);
		msisdn.setEnabled(true);
		pwd.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a register request that ends with OTHER_USER_REGISTER_RESULT triggers a login;
		// other results are ignored. That result must carry extras holding msisdn and password.
		if(requestCode==Constants.OTHER_USER_REGISTER_REQUEST&&resultCode==Constants.OTHER_USER_REGISTER_RESULT){
			Bundle bundle=data.getExtras();
			msisdnStr=bundle.getString("msisdn");
			pwdStr=bundle.getString("password");
			msisdn.setText(msisdnStr);
			pwd.setText(pwdStr);
			// Logs in directly, without the number and password checks in onClick. Setting the
			// fields above also fires the watchers, so both clear buttons appear.
			doLogin(msisdnStr,pwdStr);
		}
	}

}
