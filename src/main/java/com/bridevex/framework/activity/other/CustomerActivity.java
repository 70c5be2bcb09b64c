/*
 * Shows the current account number with two buttons that open the find-password and
 * change-password screens, and a back button that closes the screen. init styles the inflated
 * views, gives them fixed IDs for layout rules and click dispatch, and fills in the account number
 * once when the screen is built.
 */
package com.bridevex.framework.activity.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevex.framework.db.UserDbHandler;
import com.bridevex.framework.entity.UserInfo;
import com.bridevex.framework.resource.R;
import com.bridevex.framework.utils.DrawableUtils;
import com.bridevex.framework.utils.XmlInflater;

public class CustomerActivity extends Activity implements OnClickListener{

	/**
	 * Constant IDs given to the tagged buttons in init; onClick switches on them, so they must
	 * stay distinct.
	 */
	private final int backId = 998833;
	
	private final int findPasswordId = 998844;
	
	private final int changePasswordId = 998855;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		View view = XmlInflater.inflate(this, R.layout.user_activity, null);
		setContentView(view);
		
		init(view);
	}
	
	
	private void init(View view){
		RelativeLayout header = (RelativeLayout)view.findViewWithTag(R.id.header);
		Drawable headerBackground = DrawableUtils.getDrawable(this, R.drawable.bg_title);
		if(headerBackground != null){
			header.setBackgroundDrawable(headerBackground);
		}
		// The header gets an ID so page1 can be placed BELOW it with a RelativeLayout rule.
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
		
		LinearLayout msisdnLayout = (LinearLayout)view.findViewWithTag(R.id.msisdnLayout);
		Drawable msisdnLayoutBackgound = DrawableUtils.getDrawable("#FFFFFF", 2, "#D9D9D9", 5, 5, 5, 5, 10f);
		if(msisdnLayoutBackgound != null){
			msisdnLayout.setBackgroundDrawable(msisdnLayoutBackgound);
		}
		
		// The shown number comes from the "userMsisdn" preference (empty if absent) unless the
		// database holds a user, whose number then wins. It is read only here, so a change made in
		// another screen is not shown until this activity is created again.
		SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		String msisdn = sharedPreferences.getString("userMsisdn", "");
		
		UserDbHandler dbHandler = new UserDbHandler(this);
		UserInfo user = dbHandler.getUser();
		dbHandler.close();
		if(user != null){
			msisdn = user.getMsisdn();
		}
		
		TextView tv = (TextView)view.findViewWithTag(R.id.msisdn);
		tv.setText(msisdn);
		
		Button findPassword = (Button)view.findViewWithTag(R.id.findPassword);
		findPassword.setId(findPasswordId);
		Drawable findPasswordBackground = DrawableUtils.getDrawable(this, R.drawable.button_normal, R.drawable.button_select, R.drawable.button_normal);
		if(findPasswordBackground != null){
			findPassword.setBackgroundDrawable(findPasswordBackground);	
		}
		findPassword.setOnClickListener(this);
		
		Button changePassword = (Button)view.findViewWithTag(R.id.changePassword);
		changePassword.setId(changePasswordId);
		Drawable changePasswordBackground = DrawableUtils.getDrawable(this, R.drawable.button_normal, R.drawable.button_select, R.drawable.button_normal);
		if(changePasswordBackground != null){
			changePassword.setBackgroundDrawable(changePasswordBackground);	
		}
		changePassword.setOnClickListener(this);
		
	}
	

	@Override
	public void onClick(View v) {
		// Back finishes this screen. The other two buttons start their activity without finishing
		// this one, so pressing back there returns here.
		switch(v.getId()){
		case backId :
			finish();
			break;
		case findPasswordId :
			Intent findPasswordIntent = new Intent(this, FindUserPasswordActivity.class);
			startActivity(findPasswordIntent);
			break;
		case changePasswordId :
			Intent intent = new Intent(this, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		}
		
	}
}
