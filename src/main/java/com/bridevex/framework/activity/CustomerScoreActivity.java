/*
 * Shows the user's score and glory values, fetched through QueryScoreService with results returned
 * by broadcast. onCreate builds the view, registers two receivers whose actions carry the package
 * name, and calls query(). query() sends the IMSI, version and stored session id to the service
 * and enters the loading state; onResult or onError later restores the idle state. A 408 or 400
 * result spends reTryCount on one UserLoginService run. Its broadcast reaches onLogin, which saves
 * the new session and queries again; the refresh button resets reTryCount.
 */
package com.bridevex.framework.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevex.framework.Constants;
import com.bridevex.framework.MessageHandler;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.receiver.QueryScoreReceiver;
import com.bridevex.framework.receiver.UserLoginReceiver;
import com.bridevex.framework.resource.R;
import com.bridevex.framework.service.QueryScoreService;
import com.bridevex.framework.service.UserLoginService;
import com.bridevex.framework.utils.DrawableUtils;
import com.bridevex.framework.utils.InternetUtils;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.framework.utils.StringUtils;
import com.bridevex.framework.utils.XmlInflater;

/**
 * Implements both receiver listener interfaces so that the two receivers created in onCreate can
 * call back into this activity.
 */
public class CustomerScoreActivity extends Activity implements QueryScoreReceiver.OnQueryScoreListener, UserLoginReceiver.OnUserLoginListener {

	
	/**
	 * Both receivers are registered in onCreate and unregistered in onDestroy, so they live
	 * exactly as long as the activity.
	 */
	private QueryScoreReceiver receiver;
	
	private UserLoginReceiver userLoginReceiver; 
	
	private ProgressBar wait;
	
	private Button refresh;
	
	private TextView glory;
	
	private TextView score;
	
	private MessageHandler handler;
	
	/**
	 * Re-login attempts still allowed after a 408 or 400 result; only the refresh button resets it
	 * to 1.
	 */
	private int reTryCount = 1;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, so this order cannot be swapped.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = XmlInflater.inflate(this, R.layout.customer_score_activity, null);
		setContentView(view);
		// Must exist before query() runs, because the offline branch calls handler.showMessage.
		handler = new MessageHandler(this);
		
		init(view);
		
		receiver = new QueryScoreReceiver(this);
		// Same action string that query() sets on the QueryScoreService intent.
		registerReceiver(receiver, new IntentFilter("com.bridevex.framework.receiver.query.score." + getPackageName()));
		
		userLoginReceiver = new UserLoginReceiver(this);
		// The ".score" suffix keeps this login receiver apart from MessageActivity's ".message"
		// one and matches the action onResult sets on UserLoginService intents.
		registerReceiver(userLoginReceiver, new IntentFilter("com.bridevex.framework.receiver.userlogin." + getPackageName() + ".score"));
		
		query();
	}
	
	/**
	 * Per-value spinners shown in place of glory and score while a refresh is pending; init
	 * assigns them.
	 */
	private ProgressBar waitGlory;
	private ProgressBar waitScore;

	
	@SuppressWarnings("deprecation")
	private void init(View view) {
		
		// Views are found by tag, with R.id values as the tags, not by id.
		refresh = (Button)view.findViewWithTag(R.id.refresh);
		wait = (ProgressBar)view.findViewWithTag(R.id.wait);
		waitGlory = (ProgressBar)view.findViewWithTag(R.id.waitGlory);
		waitScore = (ProgressBar)view.findViewWithTag(R.id.waitScore);
		glory = (TextView)view.findViewWithTag(R.id.glory);
		score = (TextView)view.findViewWithTag(R.id.score);
		
		
		Button back = (Button)view.findViewWithTag(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		refresh.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Gives a manual refresh a fresh re-login attempt, and hides both values behind
				// their spinners until a result arrives.
				reTryCount = 1;
				waitGlory.setVisibility(View.VISIBLE);
				waitScore.setVisibility(View.VISIBLE);
				glory.setVisibility(View.GONE);
				score.setVisibility(View.GONE);
				query();
			}
		});
		
		
		SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// An empty or blank stored number hides the whole number row instead of showing an empty
		// field.
		String msisdn = sharedPreferences.getString("userMsisdn", "");
		if(StringUtils.isNullOrBlank(msisdn)) {
			
			//在布局中不显示该布局
			view.findViewWithTag(R.id.msisdnLayout).setVisibility(View.GONE);
			
			
		} else {	
			// 显示
			TextView tv = (TextView)view.findViewWithTag(R.id.msisdn);
			tv.setText(msisdn);
			
		}
		
		RelativeLayout header = (RelativeLayout)view.findViewWithTag(R.id.header);
		Drawable bg = DrawableUtils.getDrawable(this, R.drawable.bg_title);
		if(bg != null) {
			header.setBackgroundDrawable(bg);
		}
		// The fixed id exists only so that the container's BELOW rule can point at the header;
		// both uses of 123456 must match.
		header.setId(123456);
		
		
		View container = view.findViewWithTag(R.id.container);
		
		// The cast requires the container's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
		lp.addRule(RelativeLayout.BELOW, 123456);
		
		container.setLayoutParams(lp);
		
		
		Drawable backBg = DrawableUtils.getDrawable(this, R.drawable.btn_back_normal, R.drawable.btn_back_select, R.drawable.btn_back_disabled);
		// When DrawableUtils returns null, the layout's own background stays.
		if(backBg != null) {
			back.setBackgroundDrawable(backBg);
		}
		
		
		back.setPadding(13, 0, 0, 7);
		
		
		Drawable refreshBg = DrawableUtils.getDrawable(this, R.drawable.btn_normal, R.drawable.btn_select, R.drawable.btn_disabled);
		if(refreshBg != null) {
			refresh.setBackgroundDrawable(refreshBg);
		}
		
		
		refresh.setPadding(5, 0, 0, 7);
		
		
		LinearLayout msisdnLayout = (LinearLayout) view.findViewWithTag(R.id.msisdnLayout);
		// The number, glory and score panels all get the same generated background.
		Drawable msisdnBg = DrawableUtils.getDrawable("#FFFFFF", 2, "#D9D9D9", 5, 5, 5, 5, 10.0F);
		msisdnLayout.setBackgroundDrawable(msisdnBg);
		
		
		LinearLayout gloryLayout = (LinearLayout) view.findViewWithTag(R.id.gloryLayout);
		Drawable gloryGd = DrawableUtils.getDrawable("#FFFFFF", 2, "#D9D9D9", 5, 5, 5, 5, 10.0F);
		gloryLayout.setBackgroundDrawable(gloryGd);
		
		
		LinearLayout scoreLayout = (LinearLayout) view.findViewWithTag(R.id.scoreLayout);
		Drawable scoreGd = DrawableUtils.getDrawable("#FFFFFF", 2, "#D9D9D9", 5, 5, 5, 5, 10.0F);
		scoreLayout.setBackgroundDrawable(scoreGd);
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// destroy receiver
		unregisterReceiver(receiver);
		// Must mirror the two registerReceiver calls in onCreate.
		unregisterReceiver(userLoginReceiver);
	}
	
	
	
	// 查询积分、荣誉
	private void query() {
		
		// Offline: shows the current values with a message and starts no service; wait and refresh
		// are left as they are.
		if(!InternetUtils.hasInternet(this)){

			waitGlory.setVisibility(View.GONE);
			waitScore.setVisibility(View.GONE);
			glory.setVisibility(View.VISIBLE);
			score.setVisibility(View.VISIBLE);
			
			handler.showMessage(R.string.err_network_is_not_connected);
		} else {
			
			
			// 启动查询积分荣誉的服务
			Intent service = new Intent(this, QueryScoreService.class);
			service.setAction("com.bridevex.framework.receiver.query.score." + getPackageName());
			
			Bundle extras = new Bundle();
			MobileTools mt = new MobileTools(this);
			PhoneInfo info = mt.readPhoneInfo();			
			extras.putString("x-dp-imsi", info.getImsi());
			extras.putString("svn", info.getVersion());
			// Session id saved by onLogin; empty until a login has succeeded.
			extras.putString("x-session-id", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("x-session-id", ""));
			
			service.putExtras(extras);
			startService(service);
			
			// Loading state, held until onResult or onError restores the refresh button.
			wait.setVisibility(View.VISIBLE);
			refresh.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// On return from the network-settings request, queries again only if a connection now
		// exists.
		if(requestCode == Constants.SET_INTERNET_REQUEST) {
			if(InternetUtils.hasInternet(this)) {
				query();
			}
		}
		
	};

	@Override
	public void onResult(String result, String doScore, String gloryScore,
			String gloryLevel, String levelNo) {
		
		// check result
		if(result.equals("200")) {
			// Every branch except a retried 408 or 400 restores the idle state: wait hidden,
			// refresh shown, spinners hidden, values shown. result must be non-null, because
			// equals is called on it.
			wait.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			waitGlory.setVisibility(View.GONE);
			waitScore.setVisibility(View.GONE);
			// Only gloryScore and doScore are displayed.
			glory.setText(gloryScore);
			score.setText(doScore);
			glory.setVisibility(View.VISIBLE);
			score.setVisibility(View.VISIBLE);
			
			
		} else if(result.equals("408")) {
			// With reTryCount 1, the first 408 drops it to 0 and starts a re-login, leaving the
			// loading state on until onLogin queries again; a second 408 shows the busy message.
			if(reTryCount <= 0) {
				handler.showMessage(R.string.err_network_is_busy);
				wait.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				waitGlory.setVisibility(View.GONE);
				waitScore.setVisibility(View.GONE);
				glory.setVisibility(View.VISIBLE);
				score.setVisibility(View.VISIBLE);
				
			} else {
				reTryCount--;
				Intent userLoginService = new Intent(this, UserLoginService.class);
				userLoginService.setAction("com.bridevex.framework.receiver.userlogin." + getPackageName() + ".score");
				startService(userLoginService);
			}
		} else if(result.equals("400")) {
			
			// Handled exactly like 408, and shares the same retry budget.
			if(reTryCount <= 0) {
				handler.showMessage(R.string.err_network_is_busy);
				wait.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				waitGlory.setVisibility(View.GONE);
				waitScore.setVisibility(View.GONE);
				glory.setVisibility(View.VISIBLE);
				score.setVisibility(View.VISIBLE);
				
			} else {
				reTryCount--;
				Intent userLoginService = new Intent(this, UserLoginService.class);
				userLoginService.setAction("com.bridevex.framework.receiver.userlogin." + getPackageName() + ".score");
				startService(userLoginService);
			}
			
		} else if(result.equals("100000")) {
			handler.showMessage(R.string.err_timeout);
			wait.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			waitGlory.setVisibility(View.GONE);
			waitScore.setVisibility(View.GONE);
			glory.setVisibility(View.VISIBLE);
			score.setVisibility(View.VISIBLE);
		} else if(result.equals("100001")) {
			// Also the code HttpRequest substitutes when the reply has no result header.
			handler.showMessage(R.string.err_server_other_exception);
			wait.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			waitGlory.setVisibility(View.GONE);
			waitScore.setVisibility(View.GONE);
			glory.setVisibility(View.VISIBLE);
			score.setVisibility(View.VISIBLE);
		}
		
		else {
			// Any unlisted code is reported as the network being busy.
			handler.showMessage(R.string.err_network_is_busy);
			wait.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			waitGlory.setVisibility(View.GONE);
			waitScore.setVisibility(View.GONE);
			glory.setVisibility(View.VISIBLE);
			score.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onLogin(String sessionId, String endTime) {
		
		SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// commit() writes synchronously, so the query() below already reads the new session id.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("x-session-id", sessionId);
		editor.putString("endtime", endTime);
		editor.commit();
		
		query();
		
	}

	@Override
	public void onError(String code) {
		// Ends the loading state without a message.
		wait.setVisibility(View.GONE);
		refresh.setVisibility(View.VISIBLE);
		waitGlory.setVisibility(View.GONE);
		waitScore.setVisibility(View.GONE);
		glory.setVisibility(View.VISIBLE);
		score.setVisibility(View.VISIBLE);
	}
	
	
}
