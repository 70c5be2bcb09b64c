/*
 * Runs a three-step phone registration screen. The steps are checking the phone number, entering
 * the SMS code and a password, and a confirmation page. Each request starts a service with an
 * Intent whose action is a package-suffixed string, and a broadcast receiver registered under that
 * same string calls a listener that switches pages and step markers. msisdnStr is filled when the
 * code is first requested and is reused by submit and by the success path, so the number check
 * must come before registration. Buttons are made unclickable while a request is pending and are
 * re-enabled when a request fails.
 */
package com.bridevex.framework.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevex.framework.Constants;
import com.bridevex.framework.MessageHandler;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.receiver.other.GetSMSCodeReceiver;
import com.bridevex.framework.receiver.other.RegCheckReceiver;
import com.bridevex.framework.receiver.other.UserRegReceiver;
import com.bridevex.framework.resource.R;
import com.bridevex.framework.service.other.GetSMSCodeService;
import com.bridevex.framework.service.other.RegCheckService;
import com.bridevex.framework.service.other.UserRegService;
import com.bridevex.framework.utils.DrawableUtils;
import com.bridevex.framework.utils.InternetUtils;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.framework.utils.StringUtils;
import com.bridevex.framework.utils.XmlInflater;

/**
 * Acts as its own click listener. onClick dispatches on the numeric ids that init assigns, so
 * every clickable view must get its id from the constants below.
 */
public class RegisterUserActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Shows the user-facing text messages for validation failures and for service results.
	 */
	private MessageHandler handler;
	/**
	 * Supplies the PhoneInfo whose version and IMSI go into every service request.
	 */
	private MobileTools mt;
	
	/**
	 * The three receivers live from onCreate to onDestroy and each forwards results to the
	 * matching inner listener.
	 */
	private RegCheckReceiver regCheckReceiver;
	private GetSMSCodeReceiver getSMSCodeReceiver;
	private UserRegReceiver userRegReceiver;
	
	/**
	 * Views are located by tag and have no usable id of their own, so these constants are assigned
	 * at runtime. RelativeLayout rules and the onClick switch can then refer to them.
	 */
	private final int backId   			 		= 998877;
	private final int tmp1Id 			 		= 996611;
	private final int tmp2Id 			 		= 996612;
	private final int tmp3Id 			 		= 996613;
	private final int tmp4Id 			 		= 996614;
	private final int tmp5Id 			 		= 996615;
	private final int tmp6Id 			 		= 996616;
	private final int menuId 			 		= 995511;
	private final int sendCodeId 		 		= 995513;
	private final int codeTxtId 		 		= 995514;
	private final int deleteCodeId 		 		= 995515;
	private final int pwdTxtId 			 		= 995516;
	private final int deletePwdId 		 		= 995517;
	private final int repwdTxtId 		 		= 995518;
	private final int deleteRePwdId      		= 995519;
	private final int protocolId 		 		= 995520;
	private final int reSendCodeId 		 		= 995521;
	private final int submitId 			 		= 995522;
	
	
	/**
	 * Only one of the three pages is visible at a time. All three are placed below the menu bar,
	 * and visibility decides which one shows.
	 */
	private View page1,page2,page3;
	private TextView txt1,txt2,txt3;
	private ImageView img1,img2,img3,img4;
	private ImageView ok1,ok2;
	
	private EditText msisdn,code,pwd,repwd;
	private Button sendCode,deleteCode,deletePwd,deleteRePwd,reSendCode,submit;
	private TextView protocol;
	private CheckBox read;
	/**
	 * msisdnStr is set when the code is requested, and codeStr and pwdStr are set on submit. The
	 * registration success thread reads all of them again later.
	 */
	private String msisdnStr,codeStr,pwdStr;
	
	private TextView msisdnTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Views are later found with findViewWithTag on this inflated tree, so init must receive
		// this exact view.
		View view=XmlInflater.inflate(this,R.layout.user_register_activity,null);
		setContentView(view);
		handler=new MessageHandler(this);
		mt=new MobileTools(this);
		// init runs before any receiver is registered, so a listener never sees an unassigned view
		// field.
		init(view);
		
		regCheckReceiver=new RegCheckReceiver(new RegCheckListener());
		// Appending getPackageName() gives each host app its own action string. onClick sets the
		// same string as the action on the RegCheckService intent.
		registerReceiver(regCheckReceiver, new IntentFilter("com.bridevex.framework.receiver.other.regcheck."+getPackageName()));
		
		getSMSCodeReceiver=new GetSMSCodeReceiver(new GetSMSCodeListener());
		registerReceiver(getSMSCodeReceiver, new IntentFilter("com.bridevex.framework.receiver.other.getsmscode."+getPackageName()));
		
		userRegReceiver=new UserRegReceiver(new UserRegListener());
		registerReceiver(userRegReceiver, new IntentFilter("com.bridevex.framework.receiver.other.userreg."+getPackageName()));
	}
	
	private void init(View view) {
		
		// The header gets the literal id 123456 so that the menu bar's BELOW rule can name it.
		// Rules only need the ids to be in place before layout runs, which happens after onCreate.
		RelativeLayout header=(RelativeLayout)view.findViewWithTag(R.id.header);
		Drawable titleDrawable=DrawableUtils.getDrawable(this,R.drawable.bg_title);
		if(titleDrawable!=null){
			// When a drawable lookup returns null, the layout's own background is kept. The same
			// null guard repeats for each drawable below.
			header.setBackgroundDrawable(titleDrawable);
		}
		header.setId(123456);
		
		RelativeLayout menuLayout=(RelativeLayout)view.findViewWithTag(R.id.menuLayout);
		RelativeLayout.LayoutParams menuLayoutParams=(RelativeLayout.LayoutParams)menuLayout.getLayoutParams();
		menuLayoutParams.addRule(RelativeLayout.BELOW,123456);
		menuLayout.setLayoutParams(menuLayoutParams);
		menuLayout.setId(menuId);
		
		Button back=(Button)view.findViewWithTag(R.id.back);
		back.setId(backId);
		Drawable backDrawable=DrawableUtils.getDrawable(this,R.drawable.btn_back_normal,R.drawable.btn_back_select,R.drawable.btn_back_select);
		if(backDrawable!=null){
			back.setBackgroundDrawable(backDrawable);
		}
		back.setPadding(13,0,0,7);
		back.setOnClickListener(this);
		
		// Each rule below names the previous view's id, which builds a left-to-right row from tmp1
		// to tmp6. tmp2 and tmp4 are also bottom-aligned to their left neighbour.
		LinearLayout tmp1=(LinearLayout)view.findViewWithTag(R.id.tmp1);
		tmp1.setId(tmp1Id);
		RelativeLayout tmp2=(RelativeLayout)view.findViewWithTag(R.id.tmp2);
		tmp2.setId(tmp2Id);
		LinearLayout tmp3=(LinearLayout)view.findViewWithTag(R.id.tmp3);
		tmp3.setId(tmp3Id);
		RelativeLayout tmp4=(RelativeLayout)view.findViewWithTag(R.id.tmp4);
		tmp4.setId(tmp4Id);
		LinearLayout tmp5=(LinearLayout)view.findViewWithTag(R.id.tmp5);
		tmp5.setId(tmp5Id);
		LinearLayout tmp6=(LinearLayout)view.findViewWithTag(R.id.tmp6);
		tmp6.setId(tmp6Id);
		
		img1=(ImageView)view.findViewWithTag(R.id.img1);
		img2=(ImageView)view.findViewWithTag(R.id.img2);
		img3=(ImageView)view.findViewWithTag(R.id.img3);
		img4=(ImageView)view.findViewWithTag(R.id.img4);
		
		ImageView arrow1=(ImageView)view.findViewWithTag(R.id.arrow1);
		ImageView arrow1_bottom=(ImageView)view.findViewWithTag(R.id.arrowBottom1);
		
		ImageView arrow2=(ImageView)view.findViewWithTag(R.id.arrow2);
		ImageView arrow2_bottom=(ImageView)view.findViewWithTag(R.id.arrowBottom2);
		
		ok1=(ImageView)view.findViewWithTag(R.id.ok1);
		ok2=(ImageView)view.findViewWithTag(R.id.ok2);
		
		RelativeLayout.LayoutParams tmp2Params=(RelativeLayout.LayoutParams)tmp2.getLayoutParams();
		tmp2Params.addRule(RelativeLayout.ALIGN_BOTTOM,tmp1Id);
		tmp2Params.addRule(RelativeLayout.RIGHT_OF,tmp1Id);
		tmp2.setLayoutParams(tmp2Params);
		
		RelativeLayout.LayoutParams tmp3Params=(RelativeLayout.LayoutParams)tmp3.getLayoutParams();
		tmp3Params.addRule(RelativeLayout.RIGHT_OF,tmp2Id);
		tmp3.setLayoutParams(tmp3Params);
		
		RelativeLayout.LayoutParams tmp4Params=(RelativeLayout.LayoutParams)tmp4.getLayoutParams();
		tmp4Params.addRule(RelativeLayout.RIGHT_OF,tmp3Id);
		tmp4Params.addRule(RelativeLayout.ALIGN_BOTTOM,tmp3Id);
		tmp4.setLayoutParams(tmp4Params);
		
		RelativeLayout.LayoutParams tmp5Params=(RelativeLayout.LayoutParams)tmp5.getLayoutParams();
		tmp5Params.addRule(RelativeLayout.RIGHT_OF,tmp4Id);
		tmp5.setLayoutParams(tmp5Params);
		
		RelativeLayout.LayoutParams tmp6Params=(RelativeLayout.LayoutParams)tmp6.getLayoutParams();
		tmp6Params.addRule(RelativeLayout.RIGHT_OF,tmp5Id);
		tmp6.setLayoutParams(tmp6Params);
		
		// img1 starts with the selected background and the other markers start with the normal
		// one. The result listeners later move the selection to img2 and then img3.
		Drawable img1_Drawable=DrawableUtils.getDrawable(this, R.drawable.txt_menu_select_bg);
		if(img1_Drawable!=null){
			img1.setImageDrawable(img1_Drawable);
		}
		Drawable img1_bottom_Drawable=DrawableUtils.getDrawable(this, R.drawable.txt_menu_normal_bg);
		if(img1_bottom_Drawable!=null){
			arrow1_bottom.setImageDrawable(img1_bottom_Drawable);
		}
		
		Drawable img2_Drawable=DrawableUtils.getDrawable(this, R.drawable.txt_menu_normal_bg);
		if(img2_Drawable!=null){
			img2.setImageDrawable(img2_Drawable);
		}
		Drawable img2_bottom_Drawable=DrawableUtils.getDrawable(this, R.drawable.txt_menu_normal_bg);
		if(img2_bottom_Drawable!=null){
			arrow2_bottom.setImageDrawable(img2_bottom_Drawable);
		}
		
		
		Drawable img3_Drawable=DrawableUtils.getDrawable(this, R.drawable.txt_menu_normal_bg);
		if(img3_Drawable!=null){
			img3.setImageDrawable(img3_Drawable);
		}
		
		Drawable img4_Drawable=DrawableUtils.getDrawable(this, R.drawable.txt_menu_normal_bg);
		if(img4_Drawable!=null){
			img4.setImageDrawable(img4_Drawable);
		}
		
		Drawable arrow1_drawable=DrawableUtils.getDrawable(this, R.drawable.arrow_right_1);
		if(arrow1_drawable!=null){
			arrow1.setImageDrawable(arrow1_drawable);
		}
		Drawable arrow2_drawable=DrawableUtils.getDrawable(this, R.drawable.arrow_right_1);
		if(arrow2_drawable!=null){
			arrow2.setImageDrawable(arrow2_drawable);
		}
		
		Drawable ok1_drawable=DrawableUtils.getDrawable(this, R.drawable.icon_ok);
		if(ok1_drawable!=null){
			ok1.setImageDrawable(ok1_drawable);
		}
		Drawable ok2_drawable=DrawableUtils.getDrawable(this, R.drawable.icon_ok);
		if(ok2_drawable!=null){
			ok2.setImageDrawable(ok2_drawable);
		}
		// The check marks stay hidden until their step succeeds. RegCheckListener shows ok1 and
		// UserRegListener shows ok2.
		ok1.setVisibility(View.INVISIBLE);
		ok2.setVisibility(View.INVISIBLE);
		
		txt1=(TextView)view.findViewWithTag(R.id.txt1);
		txt2=(TextView)view.findViewWithTag(R.id.txt2);
		txt3=(TextView)view.findViewWithTag(R.id.txt3);
		
		
		// page1, page2 and page3 all get BELOW menuId, so they occupy the same area under the menu
		// bar.
		LinearLayout page1_linearLayout=(LinearLayout)view.findViewWithTag(R.id.page1);
		RelativeLayout.LayoutParams page1Params=(RelativeLayout.LayoutParams)page1_linearLayout.getLayoutParams();
		page1Params.addRule(RelativeLayout.BELOW,menuId);
		page1_linearLayout.setLayoutParams(page1Params);
		
		page1=page1_linearLayout;
		
		LinearLayout msisdnLayout=(LinearLayout)view.findViewWithTag(R.id.msisdnLayout);
		Drawable phoneInputLayoutDrawable=DrawableUtils.getDrawable("#FFFFFF",2,"#D9D9D9",5,5,5,5,10f);
		if(phoneInputLayoutDrawable!=null){
			msisdnLayout.setBackgroundDrawable(phoneInputLayoutDrawable);
		}
		
		msisdn=(EditText)view.findViewWithTag(R.id.msisdn);
		msisdn.setId(menuId);
		
		
		sendCode=(Button)view.findViewWithTag(R.id.sendCode);
		sendCode.setId(sendCodeId);
		Drawable sendCodeButtonDrawable=DrawableUtils.getDrawable(this,R.drawable.button_normal,R.drawable.button_select,R.drawable.button_normal);
		if(sendCodeButtonDrawable!=null){
			sendCode.setBackgroundDrawable(sendCodeButtonDrawable);
		}
		sendCode.setOnClickListener(this);
		
		protocol=(TextView)view.findViewWithTag(R.id.protocol);
		protocol.setId(protocolId);
		protocol.setOnClickListener(this);
		
		read=(CheckBox)view.findViewWithTag(R.id.read);
		
		
		LinearLayout page2_linearLayout=(LinearLayout)view.findViewWithTag(R.id.page2);
		RelativeLayout.LayoutParams page2Params=(RelativeLayout.LayoutParams)page2_linearLayout.getLayoutParams();
		page2Params.addRule(RelativeLayout.BELOW,menuId);
		page2_linearLayout.setLayoutParams(page2Params);
		
		page2=page2_linearLayout;
		
		RelativeLayout codeLayout=(RelativeLayout)view.findViewWithTag(R.id.codeLayout);
		Drawable codeLayoutDrawable=DrawableUtils.getDrawable("#FFFFFF",2,"#D9D9D9",5,5,5,5,10f);
		if(codeLayoutDrawable!=null){
			codeLayout.setBackgroundDrawable(codeLayoutDrawable);
		}
		
		LinearLayout passwordLayout=(LinearLayout)view.findViewWithTag(R.id.passwordLayout);
		Drawable passwordLayoutDrawable=DrawableUtils.getDrawable("#FFFFFF",2,"#D9D9D9",5,5,5,5,10f);
		if(passwordLayoutDrawable!=null){
			passwordLayout.setBackgroundDrawable(passwordLayoutDrawable);
		}
		
		TextView codeTxt=(TextView)view.findViewWithTag(R.id.codeTxt);
		codeTxt.setId(codeTxtId);

		code=(EditText)view.findViewWithTag(R.id.code);
		
		deleteCode=(Button)view.findViewWithTag(R.id.deleteCode);
		deleteCode.setId(deleteCodeId);
		Drawable deleteCodeDrawable=DrawableUtils.getDrawable(this,R.drawable.btn_close);
		if(deleteCodeDrawable!=null){
			deleteCode.setBackgroundDrawable(deleteCodeDrawable);
		}
		deleteCode.setOnClickListener(this);
		
		// The code field is stretched between its label and its clear button. This only works
		// because both of those views received their ids just above.
		RelativeLayout.LayoutParams codeParams=(RelativeLayout.LayoutParams)code.getLayoutParams();
		codeParams.addRule(RelativeLayout.RIGHT_OF,codeTxtId);
		codeParams.addRule(RelativeLayout.LEFT_OF,deleteCodeId);
		code.setLayoutParams(codeParams);
		
		TextView pwdTxt=(TextView)view.findViewWithTag(R.id.pwdTxt);
		pwdTxt.setId(pwdTxtId);

		pwd=(EditText)view.findViewWithTag(R.id.pwd);
		
		deletePwd=(Button)view.findViewWithTag(R.id.deletePwd);
		deletePwd.setId(deletePwdId);
		Drawable deletePwdDrawable=DrawableUtils.getDrawable(this,R.drawable.btn_close);
		if(deletePwdDrawable!=null){
			deletePwd.setBackgroundDrawable(deletePwdDrawable);
		}
		deletePwd.setOnClickListener(this);
		
		RelativeLayout.LayoutParams pwdParams=(RelativeLayout.LayoutParams)pwd.getLayoutParams();
		pwdParams.addRule(RelativeLayout.RIGHT_OF,pwdTxtId);
		pwdParams.addRule(RelativeLayout.LEFT_OF,deletePwdId);
		pwd.setLayoutParams(pwdParams);
		
		TextView repwdTxt=(TextView)view.findViewWithTag(R.id.repwdTxt);
		repwdTxt.setId(repwdTxtId);

		repwd=(EditText)view.findViewWithTag(R.id.repwd);
		
		deleteRePwd=(Button)view.findViewWithTag(R.id.deleteRePwd);
		deleteRePwd.setId(deleteRePwdId);
		Drawable deleteRePwdDrawable=DrawableUtils.getDrawable(this,R.drawable.btn_close);
		if(deleteRePwdDrawable!=null){
			deleteRePwd.setBackgroundDrawable(deleteRePwdDrawable);
		}
		deleteRePwd.setOnClickListener(this);
		
		RelativeLayout.LayoutParams repwdParams=(RelativeLayout.LayoutParams)repwd.getLayoutParams();
		repwdParams.addRule(RelativeLayout.RIGHT_OF,repwdTxtId);
		repwdParams.addRule(RelativeLayout.LEFT_OF,deleteRePwdId);
		repwd.setLayoutParams(repwdParams);
		
		reSendCode=(Button)view.findViewWithTag(R.id.reSendCode);
		reSendCode.setId(reSendCodeId);
		Drawable reSendCodeDrawable=DrawableUtils.getDrawable(this,R.drawable.btn_register_normal,R.drawable.btn_register_select,R.drawable.btn_register_normal);
		if(reSendCodeDrawable!=null){
			reSendCode.setBackgroundDrawable(reSendCodeDrawable);
		}
		
		submit=(Button)view.findViewWithTag(R.id.submit);
		submit.setId(submitId);
		Drawable submitDrawable=DrawableUtils.getDrawable(this,R.drawable.button_normal,R.drawable.button_select,R.drawable.button_normal);
		if(submitDrawable!=null){
			submit.setBackgroundDrawable(submitDrawable);
		}
		
		reSendCode.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		// Each watcher shows the clear button while its field has text and hides it when the field
		// is empty. Pressing a clear button calls setText(""), which fires afterTextChanged and
		// hides that same button.
		code.addTextChangedListener(new TextWatcher(){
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
				String str=s.toString();
				if(str!=null && str.length()>0){
					deleteCode.setVisibility(View.VISIBLE);
				}else{
					deleteCode.setVisibility(View.GONE);
				}
			}
		});
		
		pwd.addTextChangedListener(new TextWatcher(){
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
				String str=s.toString();
				if(str!=null && str.length()>0){
					deletePwd.setVisibility(View.VISIBLE);
				}else{
					deletePwd.setVisibility(View.GONE);
				}
			}
		});
		
		repwd.addTextChangedListener(new TextWatcher(){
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
				String str=s.toString();
				if(str!=null && str.length()>0){
					deleteRePwd.setVisibility(View.VISIBLE);
				}else{
					deleteRePwd.setVisibility(View.GONE);
				}
			}
		});
		
		LinearLayout page3_linearLayout=(LinearLayout)view.findViewWithTag(R.id.page3);
		RelativeLayout.LayoutParams page3Params=(RelativeLayout.LayoutParams)page3_linearLayout.getLayoutParams();
		page3Params.addRule(RelativeLayout.BELOW,menuId);
		page3_linearLayout.setLayoutParams(page3Params);
		
		page3=page3_linearLayout;
		
		msisdnTxt=(TextView)view.findViewWithTag(R.id.msisdnTxt);
		
		
		// The screen always starts on the number-entry step, whatever visibility the layout
		// declares.
		page1.setVisibility(View.VISIBLE);
		page2.setVisibility(View.GONE);
		page3.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters exactly the three receivers registered in onCreate. Without this, they would
		// outlive the activity.
		unregisterReceiver(regCheckReceiver);
		unregisterReceiver(getSMSCodeReceiver);
		unregisterReceiver(userRegReceiver);
	}
	
	/**
	 * 按后退键
	 */
	@Override
	public void onBackPressed() {
		// The 5004 result must be set before super.onBackPressed, because that call finishes the
		// activity. The explicit finish afterwards only repeats it.
		setResult(5004);
		super.onBackPressed();
		RegisterUserActivity.this.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){		
		case backId:
			// The on-screen back button finishes without calling setResult here, unlike the
			// hardware back key.
			RegisterUserActivity.this.finish();
			break;
		case sendCodeId:
			
			// Checks run in a fixed order and stop at the first failure, each with its own
			// message. The order is the agreement checkbox, a blank number, a length of exactly
			// 11, StringUtils.isMobile, then connectivity. For example, a 10-character entry
			// passes the blank check and fails the length check.
			if(!read.isChecked()){
				handler.showMessage("请勾选已阅读并同意《使用协议》");
			}else{
				msisdnStr=msisdn.getText().toString();
				
				if(StringUtils.isNullOrBlank(msisdnStr)){
					handler.showMessage("请输入联通/电信的手机号码！");
					return;
				}
				
				if(msisdnStr.length()!=11){
					handler.showMessage("请输入11位的手机号码！");
					return;
				}
				
				if(!StringUtils.isMobile(msisdnStr)){
					handler.showMessage("请输入正确的手机号码！");
					return;
				}
				
				if(!InternetUtils.hasInternet(this)){
					handler.showMessage(R.string.err_network_is_not_connected);
					return;
				}
				
				// The action set here is the same string regCheckReceiver listens for. The extras
				// carry the version, the IMSI and the entered number.
				Intent intent=new Intent(this,RegCheckService.class);
				intent.setAction("com.bridevex.framework.receiver.other.regcheck."+getPackageName());
				
				PhoneInfo info=mt.readPhoneInfo();
				
				Bundle extras=new Bundle();
				extras.putString("svn", info.getVersion());
				extras.putString("x-dp-imsi", info.getImsi());
				extras.putString("msisdn", msisdnStr);
				intent.putExtras(extras);
				
				startService(intent);
				// Blocks repeated checks. RegCheckListener makes the button clickable again on
				// every failure, and on success page1 is hidden, so the button stays disabled.
				sendCode.setClickable(false);
			}
			break;
		case deleteCodeId:
			code.setText("");
			break;
		case deletePwdId:
			pwd.setText("");
			break;
		case deleteRePwdId:
			repwd.setText("");
			break;
		case reSendCodeId:
			// A resend requires connectivity. Otherwise nothing is sent and the countdown does not
			// start.
			if(!InternetUtils.hasInternet(this)){
				handler.showMessage(R.string.err_network_is_not_connected);
				return;
			}
			
			String msisdn_reSend_str=msisdn.getText().toString();
			// Reads the number field afresh rather than msisdnStr. sendCode then restarts the
			// 60-second countdown and sends a new code request.
			sendCode(msisdn_reSend_str);
			reSendCode.setClickable(false);
			break;
		case submitId:
			codeStr=code.getText().toString();
			pwdStr=pwd.getText().toString();
			String repwdStr=repwd.getText().toString();
			
			// Validation order is code, password, password length, confirmation, confirmation
			// length, match, then network. Both length bounds are inclusive: 6 and 20 characters
			// pass, while 5 or 21 fail.
			if(StringUtils.isNullOrBlank(codeStr)){
				handler.showMessage("请输入您接收到的验证码！");
				return;
			}
			if(StringUtils.isNullOrBlank(pwdStr)){
				handler.showMessage("请输入您的密码！");
				return;
			}
			
			if(pwdStr.length()<6 || pwdStr.length()>20){
				handler.showMessage("密码应介于6 - 20位之间！");
				return;
			}
			
			if(StringUtils.isNullOrBlank(repwdStr)){
				handler.showMessage("请输入您的确认密码！");
				return;
			}
			
			if(repwdStr.length()<6 || repwdStr.length()>20){
				handler.showMessage("确认密码应介于6 - 20位之间！");
				return;
			}
			
			// String.equals compares the exact text, so any difference in case or spacing counts
			// as a mismatch.
			if(!pwdStr.equals(repwdStr)){
				handler.showMessage("密码与确认密码不一致，请重新输入！");
				return;
			}
			
			if(!InternetUtils.hasInternet(this)){
				handler.showMessage(R.string.err_network_is_not_connected);
				return;
			}
			
			Intent intent=new Intent(this,UserRegService.class);
			intent.setAction("com.bridevex.framework.receiver.other.userreg."+getPackageName());
			
			PhoneInfo info=mt.readPhoneInfo();
			
			Bundle extras=new Bundle();
			extras.putString("svn", info.getVersion());
			extras.putString("x-dp-imsi", info.getImsi());
			// msisdnStr comes from the send-code step, not from re-reading the field. This is the
			// number that passed the check.
			extras.putString("msisdn", msisdnStr);
			extras.putString("password", pwdStr);
			extras.putString("smscode", codeStr);
			intent.putExtras(extras);
			
			startService(intent);
			
			// Locks the form until UserRegListener answers. On failure, that listener re-enables
			// each of these five views.
			reSendCode.setClickable(false);
			submit.setClickable(false);
			code.setEnabled(false);
			pwd.setEnabled(false);
			repwd.setEnabled(false);
			
			break;
		}
	}
	
	/**
	 * Starts a 60-second resend countdown and, at the same time, requests a new SMS code for the
	 * given number. It is called both after a successful number check and from the resend button.
	 */
	private void sendCode(String msisdn_reSend_str){
		reSendCode.setClickable(false);
		// The countdown runs off the UI thread so the sleep calls never block the screen. All text
		// changes are posted back with runOnUiThread.
		new Thread(){
			public void run() {
				for(int i=60;i>0;i--){
					// The loop variable i is not final, so it cannot be captured directly.
					// newInstance copies it into a field of each Runnable instead. The label reads
					// 60 first and 1 last.
					runOnUiThread(new Runnable(){
						private int time;
						public Runnable newInstance(int time){
							this.time=time;
							return this;
						}
						@Override
						public void run() {
							reSendCode.setText("重发验证码("+time+")");
						}
					}.newInstance(i));
					try {
						// An interruption is only printed and the loop goes on, so that tick
						// simply ends early.
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// About 60 seconds after starting, the plain label returns and the resend button
				// becomes clickable again.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						reSendCode.setText("重发验证码");
						reSendCode.setClickable(true);
					}
				});
			}
		}.start();
		
		// The SMS request goes out immediately, while the countdown is still running. Its outcome
		// is reported to GetSMSCodeListener.
		Intent getSMSCodeIntent=new Intent(this,GetSMSCodeService.class);
		getSMSCodeIntent.setAction("com.bridevex.framework.receiver.other.getsmscode."+getPackageName());
		
		PhoneInfo info=mt.readPhoneInfo();
		
		Bundle getSMSCodeExtras=new Bundle();
		getSMSCodeExtras.putString("svn", info.getVersion());
		getSMSCodeExtras.putString("x-dp-imsi", info.getImsi());
		getSMSCodeExtras.putString("msisdn", msisdn_reSend_str);
		getSMSCodeIntent.putExtras(getSMSCodeExtras);
		startService(getSMSCodeIntent);
	}
	
	
	/**
	 * Handles the number-check result. The msisdn argument is the number delivered with the
	 * broadcast.
	 */
	private class RegCheckListener implements RegCheckReceiver.OnRegCheckListener{
		@Override
		public void onResult(String result,String msisdn) {
			// Only result 200 moves on. It requests the SMS code, swaps page1 for page2, shows ok1
			// and moves the highlight from step 1 to step 2.
			if(result.equals("200")){
				sendCode(msisdn);
				
				RegisterUserActivity.this.page1.setVisibility(View.GONE);
				RegisterUserActivity.this.page2.setVisibility(View.VISIBLE);
				
				RegisterUserActivity.this.ok1.setVisibility(View.VISIBLE);
				
				// The drawable is applied without a null check, unlike in init.
				Drawable img1Drawable=DrawableUtils.getDrawable(RegisterUserActivity.this.getApplicationContext(), R.drawable.txt_menu_normal_bg);
				RegisterUserActivity.this.img1.setImageDrawable(img1Drawable);
				
				Drawable img2Drawable=DrawableUtils.getDrawable(RegisterUserActivity.this.getApplicationContext(), R.drawable.txt_menu_select_bg);
				RegisterUserActivity.this.img2.setImageDrawable(img2Drawable);
				
				RegisterUserActivity.this.txt1.setTextColor(Color.parseColor("#999999"));
				RegisterUserActivity.this.txt2.setTextColor(Color.parseColor("#000000"));
			}else if(result.equals("100000")){
				handler.showMessage("验证手机号码请求超时，请稍候再试！");
				RegisterUserActivity.this.sendCode.setClickable(true);
			}else if(result.equals("100001")){
				handler.showMessage("验证手机号码时发生了网络错误，请稍候再试！");
				RegisterUserActivity.this.sendCode.setClickable(true);
			}else if(result.equals("100003")){
				handler.showMessage("验证手机号码时发生了错误，服务器未返回数据！");
				RegisterUserActivity.this.sendCode.setClickable(true);
			}else if(result.equals("1201")){
				handler.showMessage("手机号码已注册，请修改!");
				RegisterUserActivity.this.sendCode.setClickable(true);
			}else{
				handler.showMessage("验证手机号码时发生了未知异常!");
				RegisterUserActivity.this.sendCode.setClickable(true);
			}
		}
	}
	
	/**
	 * Only shows a message for each outcome. Resend availability is controlled by the countdown in
	 * sendCode, whatever the result is.
	 */
	private class GetSMSCodeListener implements GetSMSCodeReceiver.OnGetSMSCodeListener{
		@Override
		public void onResult(String result) {
			if(result.equals("200")){
				handler.showMessage("短信验证码已发送至您填写的手机号码！");
			}else if(result.equals("100000")){
				handler.showMessage("发送短信验证码请求超时，请稍候再试！");
			}else if(result.equals("100001")){
				handler.showMessage("发送短信验证码时发生了网络错误，请稍候再试！");
			}else if(result.equals("100003")){
				handler.showMessage("发送短信验证码时发生了错误，服务器未返回数据！");
			}else{
				handler.showMessage("发送短信验证码时发生了未知异常!");
			}
		}
	}
	
	/**
	 * Handles the registration result. On success it shows the confirmation page and returns the
	 * credentials to the caller.
	 */
	private class UserRegListener implements UserRegReceiver.OnUserRegListener{
		@Override
		public void onResult(String result) {
			if(result.equals("200")){// 注册成功！
				// Moves from page2 to page3, shows ok2 and shifts the highlight from step 2 to
				// step 3. The confirmation text shows msisdnStr.
				RegisterUserActivity.this.page2.setVisibility(View.GONE);
				RegisterUserActivity.this.page3.setVisibility(View.VISIBLE);
				RegisterUserActivity.this.ok2.setVisibility(View.VISIBLE);
				
				Drawable img2Drawable=DrawableUtils.getDrawable(RegisterUserActivity.this.getApplicationContext(),R.drawable.txt_menu_normal_bg);
				RegisterUserActivity.this.img2.setImageDrawable(img2Drawable);
				
				Drawable img3Drawable=DrawableUtils.getDrawable(RegisterUserActivity.this.getApplicationContext(), R.drawable.txt_menu_select_bg);
				RegisterUserActivity.this.img3.setImageDrawable(img3Drawable);
				
				RegisterUserActivity.this.txt2.setTextColor(Color.parseColor("#999999"));
				RegisterUserActivity.this.txt3.setTextColor(Color.parseColor("#000000"));
				
				RegisterUserActivity.this.msisdnTxt.setText(msisdnStr);
				
				// Waits one second so the confirmation page is visible, then sets the result and
				// finishes. Both calls are made from this background thread.
				new Thread(){
					public void run() {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
						}
						Intent intent=new Intent();
						Bundle extras=new Bundle();
						// The caller receives the registered number and password in the extras,
						// under the result code Constants.OTHER_USER_REGISTER_RESULT.
						extras.putString("msisdn", msisdnStr);
						extras.putString("password", pwdStr);
						intent.putExtras(extras);
						setResult(Constants.OTHER_USER_REGISTER_RESULT,intent);
						
						RegisterUserActivity.this.finish();
					};
				}.start();
			}else{
				// Re-enables the views that submit locked. This happens before the message, so the
				// user can retry whatever the failure was.
				RegisterUserActivity.this.reSendCode.setClickable(true);
				RegisterUserActivity.this.submit.setClickable(true);
				RegisterUserActivity.this.code.setEnabled(true);
				RegisterUserActivity.this.pwd.setEnabled(true);
				RegisterUserActivity.this.repwd.setEnabled(true);
				// Unmatched result values fall through to the generic "unknown exception" message.
				if(result.equals("100000")){// 注册时网络异常
					handler.showMessage("注册请求超时，请稍候再试！");
				}else if(result.equals("100001")){
					handler.showMessage("注册时发生了网络错误，请稍候再试！");
				}else if(result.equals("100003")){
					handler.showMessage("注册时发生了错误，服务器未返回数据！");
				}else if(result.equals("1201")){// 手机号码已注册
					handler.showMessage("手机号码已注册，请变更手机号码！");
				}else if(result.equals("1203")){// 验证码不正确，请重新输入
					handler.showMessage("验证码不正确，请重新输入！");
				}else{
					handler.showMessage("注册时发生了未知异常!");
				}
			}
		}
	}
}
