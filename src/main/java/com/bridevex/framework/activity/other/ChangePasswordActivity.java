/*
 * Builds a change-password screen from an inflated layout whose views are found by tag and then
 * given fixed IDs, so RelativeLayout rules and the single onClick switch can refer to them.
 * Submitting checks the three fields and starts ModifyUserPasswordService with the account number,
 * the old and new passwords and phone details. The service reports back through a
 * ModifyUserPasswordReceiver that is registered in onCreate with the same action string and
 * unregistered in onDestroy; it calls onResult on this activity. onResult unlocks the form and
 * then either saves the new password hash to preferences and the user database and closes, or
 * shows an error text in the prompt overlay.
 */
package com.bridevex.framework.activity.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevex.framework.MessageHandler;
import com.bridevex.framework.db.UserDbHandler;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.entity.UserInfo;
import com.bridevex.framework.receiver.other.ModifyUserPasswordReceiver;
import com.bridevex.framework.receiver.other.ModifyUserPasswordReceiver.OnModifyUserPasswordListener;
import com.bridevex.framework.resource.R;
import com.bridevex.framework.service.other.ModifyUserPasswordService;
import com.bridevex.framework.utils.DrawableUtils;
import com.bridevex.framework.utils.InternetUtils;
import com.bridevex.framework.utils.MD5;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.framework.utils.StringUtils;
import com.bridevex.framework.utils.XmlInflater;

public class ChangePasswordActivity extends Activity implements OnClickListener,OnModifyUserPasswordListener{

	/**
	 * View IDs assigned in init: onClick switches on them, so they must stay distinct compile-time
	 * constants, and the layout rules below anchor to the label and delete-button IDs.
	 */
	private final int backId = 998877;
	
	private final int oldpwdTxtId = 995514;
	private final int deleteOldPwdId = 995515;
	private EditText oldPwd;
	private Button deleteOldPwd;
	
	private final int newpwdTxtId = 995516;
	private final int deleteNewPwdId = 995517;
	private EditText newPwd;
	private Button deleteNewPwd;
	
	private final int repwdTxtId = 995518;
	private final int deleteRePwdId = 995519;
	private EditText rePwd;
	private Button deleteRePwd;
	
	private final int submitId = 995522;
	private Button submit;
	
	private MessageHandler handler;
	
	private ModifyUserPasswordReceiver receiver;
	
	/**
	 * Overlay shared by two states: while a request runs it shows the wait view, and after a
	 * failure it shows promptTxt instead.
	 */
	private LinearLayout prompt;
	
	private LinearLayout wait;
	
	private TextView promptTxt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestFeature must run before setContentView; Android throws if a window feature is
		// requested after content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		View view = XmlInflater.inflate(this, R.layout.user_change_password_activity, null);
		setContentView(view);
		
		init(view);
		
		handler = new MessageHandler(ChangePasswordActivity.this);
		receiver = new ModifyUserPasswordReceiver(this);
		// The action is the fixed prefix plus this app's package name and must match the action
		// put on the service intent in onClick, or results never reach onResult.
		registerReceiver(receiver, new IntentFilter("com.bridevex.framework.receiver.other.modifyuserpassword." + getPackageName()));
		
	}

	private void init(View view){
		
		RelativeLayout header = (RelativeLayout)view.findViewWithTag(R.id.header);
		Drawable headerBackground = DrawableUtils.getDrawable(this, R.drawable.bg_title);
		if(headerBackground != null){
			header.setBackgroundDrawable(headerBackground);
		}
		// The header needs a real ID so the rule on page1 can place page1 BELOW it.
		header.setId(123456);
		
		Button back = (Button)view.findViewWithTag(R.id.back);
		back.setId(backId);
		Drawable backBackground = DrawableUtils.getDrawable(this, R.drawable.btn_back_normal, R.drawable.btn_back_select, R.drawable.btn_back_select);
		if(backBackground != null){
			back.setBackgroundDrawable(backBackground);
		}
		back.setPadding(13, 0, 0, 7);
		back.setOnClickListener(this);
		
		LinearLayout page1 = (LinearLayout)view.findViewWithTag(R.id.page1);
		LayoutParams page1LayoutParams = page1.getLayoutParams();
		((RelativeLayout.LayoutParams)page1LayoutParams).addRule(RelativeLayout.BELOW, header.getId());
		page1.setLayoutParams(page1LayoutParams);
		
		LinearLayout inputLayout = (LinearLayout)view.findViewWithTag(R.id.inputLayout);
		Drawable inputLayoutBackgound = DrawableUtils.getDrawable("#FFFFFF", 2, "#D9D9D9", 5, 5, 5, 5, 10f);
		if(inputLayoutBackgound != null){
			inputLayout.setBackgroundDrawable(inputLayoutBackgound);
		}
		
		TextView oldpwdTxt = (TextView)view.findViewWithTag(R.id.oldpwdTxt);
		oldpwdTxt.setId(oldpwdTxtId);
		
		oldPwd = (EditText)view.findViewWithTag(R.id.oldpwd);
		
		deleteOldPwd = (Button)view.findViewWithTag(R.id.deleteOldPwd);
		deleteOldPwd.setId(deleteOldPwdId);
		Drawable deleteOldPwdBackground = DrawableUtils.getDrawable(this, R.drawable.btn_close);
		if(deleteOldPwdBackground != null){
			deleteOldPwd.setBackgroundDrawable(deleteOldPwdBackground);
		}
		deleteOldPwd.setOnClickListener(this);
		
		// Each password field is placed RIGHT_OF its label and LEFT_OF its delete button, so those
		// two views must already have their IDs (set just above) before the rules are added.
		LayoutParams oldPwdLayoutParams = oldPwd.getLayoutParams();
		((RelativeLayout.LayoutParams)oldPwdLayoutParams).addRule(RelativeLayout.RIGHT_OF, oldpwdTxtId);
		((RelativeLayout.LayoutParams)oldPwdLayoutParams).addRule(RelativeLayout.LEFT_OF, deleteOldPwdId);
		oldPwd.setLayoutParams(oldPwdLayoutParams);

		TextView newpwdTxt = (TextView)view.findViewWithTag(R.id.newpwdTxt);
		newpwdTxt.setId(newpwdTxtId);
		
		newPwd = (EditText)view.findViewWithTag(R.id.newpwd);
		
		deleteNewPwd = (Button)view.findViewWithTag(R.id.deleteNewPwd);
		deleteNewPwd.setId(deleteNewPwdId);
		Drawable deleteNewPwdBackground = DrawableUtils.getDrawable(this, R.drawable.btn_close);
		if(deleteNewPwdBackground != null){
			deleteNewPwd.setBackgroundDrawable(deleteNewPwdBackground);
		}
		deleteNewPwd.setOnClickListener(this);
		
		LayoutParams newPwdLayoutParams = newPwd.getLayoutParams();
		((RelativeLayout.LayoutParams)newPwdLayoutParams).addRule(RelativeLayout.RIGHT_OF, newpwdTxtId);
		((RelativeLayout.LayoutParams)newPwdLayoutParams).addRule(RelativeLayout.LEFT_OF, deleteNewPwdId);
		newPwd.setLayoutParams(newPwdLayoutParams);
		
		TextView repwdTxt = (TextView)view.findViewWithTag(R.id.repwdTxt);
		repwdTxt.setId(repwdTxtId);
		
		rePwd = (EditText)view.findViewWithTag(R.id.repwd);
		
		deleteRePwd = (Button)view.findViewWithTag(R.id.deleteRePwd);
		deleteRePwd.setId(deleteRePwdId);
		Drawable deleteRePwdBackground = DrawableUtils.getDrawable(this, R.drawable.btn_close);
		if(deleteRePwdBackground != null){
			deleteRePwd.setBackgroundDrawable(deleteRePwdBackground);
		}
		deleteRePwd.setOnClickListener(this);
		
		LayoutParams rePwdLayoutParams = rePwd.getLayoutParams();
		((RelativeLayout.LayoutParams)rePwdLayoutParams).addRule(RelativeLayout.RIGHT_OF, repwdTxtId);
		((RelativeLayout.LayoutParams)rePwdLayoutParams).addRule(RelativeLayout.LEFT_OF, deleteRePwdId);
		rePwd.setLayoutParams(rePwdLayoutParams);
		
		submit = (Button)view.findViewWithTag(R.id.submit);
		submit.setId(submitId);
		Drawable backgroudDrawable = DrawableUtils.getDrawable(this, R.drawable.button_normal, R.drawable.button_select, R.drawable.button_normal);
		if(backgroudDrawable != null){
			submit.setBackgroundDrawable(backgroudDrawable);	
		}
		submit.setOnClickListener(this);
		
		
		
		// The three watchers keep each delete button visible only while its field holds text that
		// StringUtils.isNullOrBlank does not reject, so a field that is empty or holds only spaces
		// hides its button.
		oldPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isNullOrBlank(s.toString())){
					deleteOldPwd.setVisibility(View.GONE);
				}else{
					deleteOldPwd.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		newPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isNullOrBlank(s.toString())){
					deleteNewPwd.setVisibility(View.GONE);
				}else{
					deleteNewPwd.setVisibility(View.VISIBLE);
				}
			}
		});
		
		rePwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isNullOrBlank(s.toString())){
					deleteRePwd.setVisibility(View.GONE);
				}else{
					deleteRePwd.setVisibility(View.VISIBLE);
				}
			}
		});
		
		prompt = (LinearLayout)view.findViewWithTag(R.id.promptLayout);
		Drawable promptBackground = DrawableUtils.getDrawable(this, R.drawable.prompt_bg);
		if(promptBackground != null){
			prompt.setBackgroundDrawable(promptBackground);
		}
		
		wait = (LinearLayout)view.findViewWithTag(R.id.wait);
		
		promptTxt = (TextView)view.findViewWithTag(R.id.prompt);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; without it the receiver would leak
		// once the activity is destroyed.
		unregisterReceiver(receiver);
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case backId :
			finish();
			break;
		case deleteOldPwdId :
			// Clearing the field fires its TextWatcher, which then hides this delete button.
			oldPwd.setText("");
			break;
		case deleteNewPwdId :
			newPwd.setText("");
			break;
		case deleteRePwdId :
			rePwd.setText("");
			break;
		case submitId :
			String oldpwd = oldPwd.getText().toString();
			String newpwd = newPwd.getText().toString();
			String repwd = rePwd.getText().toString();
			
			// Fields are checked in order old, new, confirm, each for blank and then for a length
			// of 6 to 20; the first failure shows its message and returns. Example: an old
			// password of 5 characters stops here, so the new password is never looked at.
			if(StringUtils.isNullOrBlank(oldpwd)){
				handler.showMessage("请输入原始密码！");
				return;
			}else if(!(oldpwd.length() >= 6 && oldpwd.length() <= 20)){
				handler.showMessage("原始密码长度应介于6 - 20位之间！");
				return;
			}
			
			if(StringUtils.isNullOrBlank(newpwd)){
				handler.showMessage("请输入新密码！");
				return;
			}else if(!(newpwd.length() >= 6 && newpwd.length() <= 20)){
				handler.showMessage("新密码长度应介于6 - 20位之间！");
				return;
			}
			
			if(StringUtils.isNullOrBlank(repwd)){
				handler.showMessage("请再次输入密码！");
				return;
			}else if(!(repwd.length() >= 6 && repwd.length() <= 20)){
				handler.showMessage("确认密码长度应介于6 - 20位之间！");
				return;
			}
			
			// Matching is checked only after all three lengths pass; "abcdef" against "abcdeg"
			// reaches this check and is rejected.
			if(!newpwd.equals(repwd)){
				handler.showMessage("新密码与确认密码不一致！");
				return;
			}
			
			// With no connection the message is shown and nothing is sent, so the form stays
			// unlocked.
			if(!InternetUtils.hasInternet(this)){
				handler.showMessage(R.string.err_network_is_not_connected);
				return;
			}
			
			Intent intent = new Intent(this, ModifyUserPasswordService.class);
			intent.setAction("com.bridevex.framework.receiver.other.modifyuserpassword." + getPackageName());
			
			// The account number starts from the "userMsisdn" preference (empty string if absent)
			// and is replaced by the stored user's number whenever the database returns a user.
			SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			String msisdn = sharedPreferences.getString("userMsisdn", "");
			UserDbHandler dbHandler = new UserDbHandler(this);
			UserInfo user = dbHandler.getUser();
			// The database handler is closed right after the read; the UserInfo object is used
			// afterwards.
			dbHandler.close();
			if(user != null){
				msisdn = user.getMsisdn();
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("msisdn", msisdn);
			bundle.putString("oldpassword", oldpwd);
			bundle.putString("newpassword", newpwd);
			
			// IMSI and version come from the phone info and go into the bundle under the keys
			// "x-dp-imsi" and "svn".
			MobileTools mt = new MobileTools(this);
			PhoneInfo phoneInfo = mt.readPhoneInfo();
			String imsi = phoneInfo.getImsi();
			String svn = phoneInfo.getVersion();
			bundle.putString("x-dp-imsi", imsi);
			bundle.putString("svn", svn);
			
			intent.putExtras(bundle);
			
			startService(intent);
			
			// Locks the form until onResult: submit is no longer clickable, the password fields
			// are disabled, the overlay shows the wait view and hides any earlier error text.
			submit.setClickable(false);
			prompt.setVisibility(View.VISIBLE);
			wait.setVisibility(View.VISIBLE);
			promptTxt.setVisibility(View.GONE);
			oldPwd.setEnabled(false);
			newPwd.setEnabled(false);
			rePwd.setEnabled(false);
			
			break;
			
		}
		
	}



	@Override
	public void onResult(String result) {
		
		// Runs for every result, so the form is unlocked whether the request succeeded or failed.
		submit.setClickable(true);
		oldPwd.setEnabled(true);
		newPwd.setEnabled(true);
		rePwd.setEnabled(true);
		
		// Only the exact string "200" is treated as success. Any other value, including one that
		// differs only in spacing, goes to the error branch.
		if(result.equals("200")){
			handler.showMessage("您的密码已修改！");
			
			SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			// The saved value is the MD5 of the new field's current text, as returned by MD5.toMD5
			// and then upper-cased; the same transform is applied for the database copy below.
			editor.putString("userPassword", MD5.toMD5(newPwd.getText().toString().getBytes()).toUpperCase());
			editor.commit();
			UserDbHandler dbHandler = new UserDbHandler(this);
			UserInfo user = dbHandler.getUser();
			if(user != null){
				user.setPassword(MD5.toMD5(newPwd.getText().toString().getBytes()).toUpperCase());
				// Writes the updated user back through addUser; when no user is stored only the
				// preference is updated.
				dbHandler.addUser(user);
			}
			dbHandler.close();
			
			// The activity closes only on success; on failure it stays open with the error showing
			// in the overlay.
			finish();
		}else{

			// Each known result code has its own prompt text, and any other code falls through to
			// the generic message.
			if(result.equals("100000")){
    			promptTxt.setText("修改密码请求超时，请稍候再试！");
    		}else if(result.equals("100001")){
    			promptTxt.setText("修改密码时发生了网络错误，请稍候再试！");
    		}else if(result.equals("100003")){
    			promptTxt.setText("修改密码时发生了错误，服务器未返回数据！");
    		}else if(result.equals("1204")){
    			promptTxt.setText("原始密码错误！");
    		}else{
    			promptTxt.setText("修改密码时发生了未知异常！");
    		}
			// Swaps the wait view for the message while leaving the overlay visible, so the error
			// stays on screen until the next submit hides it.
			wait.setVisibility(View.GONE);
			promptTxt.setVisibility(View.VISIBLE);
			
		}
		
	}

}
