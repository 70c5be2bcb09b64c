/*
 * Shows the user's message list, backed by a local database cache. When the launch intent carries
 * a "list" extra, those messages are shown and written to the cache with no network query.
 * Otherwise the cache is loaded first and QueryMessageService is started. Results arrive through
 * onResult: a non-empty list replaces both the adapter contents and the cache. A 408 or 400 result
 * spends reTryCount on one UserLoginService run, whose broadcast reaches onLogin, which stores the
 * session and queries again.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bridevex.framework.Constants;
import com.bridevex.framework.MessageHandler;
import com.bridevex.framework.adapter.MessageAdapter;
import com.bridevex.framework.db.MessageDbHandler;
import com.bridevex.framework.entity.Message;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.receiver.QueryMessageReceiver;
import com.bridevex.framework.receiver.UserLoginReceiver;
import com.bridevex.framework.resource.R;
import com.bridevex.framework.service.QueryMessageService;
import com.bridevex.framework.service.UserLoginService;
import com.bridevex.framework.utils.DrawableUtils;
import com.bridevex.framework.utils.InternetUtils;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.framework.utils.XmlInflater;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends Activity implements QueryMessageReceiver.OnQueryMessageListener, UserLoginReceiver.OnUserLoginListener {

	private QueryMessageReceiver receiver;
	
	private UserLoginReceiver userLoginReceiver; 
	
	private ProgressBar wait;
	
	private Button refresh;

	/**
	 * Holds the displayed messages; initFromDb, onCreate and onResult all add to it.
	 */
	private MessageAdapter adapter;
	
	private ListView listView;
	
	private MessageHandler handler;
	
	/**
	 * Placeholder shown until the list gets its first item; once hidden, nothing shows it again.
	 */
	private View noMessage;
	
	/**
	 * Re-login attempts left after a 408 or 400; only the refresh button resets it.
	 */
	private int reTryCount = 1;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = XmlInflater.inflate(this, R.layout.message_activity, null);
		setContentView(view);
		handler = new MessageHandler(this);
		
		init(view);
		
		receiver = new QueryMessageReceiver(this);
		// Same action that query() sets on the QueryMessageService intent.
		registerReceiver(receiver, new IntentFilter("com.bridevex.framework.receiver.query.message." + getPackageName()));
		
		userLoginReceiver = new UserLoginReceiver(this);
		// The ".message" suffix separates this from CustomerScoreActivity's ".score" login
		// receiver.
		registerReceiver(userLoginReceiver, new IntentFilter("com.bridevex.framework.receiver.userlogin." + getPackageName() + ".message"));
		
		Intent intent = getIntent();
		if(intent != null) {
			
			Bundle extras = intent.getExtras();
			if(extras != null) {
				// Messages passed in by the caller skip both the cache read and the network query;
				// an empty passed list still hides the placeholder and empties the cache through
				// store.
				ArrayList<Message> messages = extras.getParcelableArrayList("list");
				if(messages != null) {
					noMessage.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					for(Message message : messages) {
						adapter.add(message);
					}
					adapter.notifyDataSetChanged();
					// Overwrites the cache, so the next launch without extras starts from these
					// messages.
					store(messages);
				} else {
					initFromDb();
					query();
				}
				
			} else {
				// No extras at all takes the same path as a missing "list": show the cache, then
				// refresh from the network.
				initFromDb();
				query();
			}			
		} else {
			initFromDb();
			query();
		}
		
		
	}

	
	@SuppressWarnings("deprecation")
	private void init(View view) {
		
		refresh = (Button)view.findViewWithTag(R.id.refresh);
		wait = (ProgressBar)view.findViewWithTag(R.id.wait);
		Button back = (Button)view.findViewWithTag(R.id.back);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Gives a manual refresh a fresh re-login attempt.
				reTryCount = 1;
				query();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Views are found by tag, with R.id values as the tags.
		listView = (ListView)view.findViewWithTag(R.id.listView);
		adapter = new MessageAdapter(this, R.layout.message_adapter, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		} );
		
		noMessage = view.findViewWithTag(R.id.noMessage);
		RelativeLayout header = (RelativeLayout)view.findViewWithTag(R.id.header);
		
		Drawable bg = DrawableUtils.getDrawable(this, R.drawable.bg_title);
		if(bg != null) {
			header.setBackgroundDrawable(bg);
		}
		
		// Both the list and the placeholder are laid out BELOW this fixed id, so the three uses of
		// 123456 must match.
		header.setId(123456);
		
		// The casts require a RelativeLayout parent.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		lp.addRule(RelativeLayout.BELOW, 123456);
		
		listView.setLayoutParams(lp);
		
		
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) noMessage.getLayoutParams();
		lp2.addRule(RelativeLayout.BELOW, 123456);
		
		noMessage.setLayoutParams(lp2);
		
		Drawable refreshBg = DrawableUtils.getDrawable(this, R.drawable.btn_normal, R.drawable.btn_select, R.drawable.btn_disabled);
		if(refreshBg != null) {
			refresh.setBackgroundDrawable(refreshBg);
		}
		
		refresh.setPadding(0, 0, 0, 7);
		
		
		Drawable backBg = DrawableUtils.getDrawable(this, R.drawable.btn_back_normal, R.drawable.btn_back_select, R.drawable.btn_back_disabled);
		if(backBg != null) {
			back.setBackgroundDrawable(backBg);
		}
		
		back.setPadding(13, 0, 0, 7);

		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// destroy receiver
		unregisterReceiver(receiver);
		unregisterReceiver(userLoginReceiver);
	}
	
	private void initFromDb() {
		
		// The handler is closed before the adapter is touched; list() must return non-null,
		// because isEmpty is called on it.
		MessageDbHandler dbHandler = new MessageDbHandler(this);
		List<Message> ms = dbHandler.list();
		dbHandler.close();
		
		// An empty cache leaves the placeholder visible.
		if(!ms.isEmpty()) {
			
			for(Message m : ms) {
				adapter.add(m);
			}
			
			adapter.notifyDataSetChanged();
			
			noMessage.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	
	// 保存取到的消息，下次打开时先显示
	private void store(List<Message> messages) {
		MessageDbHandler dbHandler = new MessageDbHandler(this);
		// Clearing first makes the cache hold exactly the last stored list, so an empty list
		// leaves the cache empty.
		dbHandler.clear();
		for(Message m : messages) {
			dbHandler.addMessage(m);
		}
		dbHandler.close();
	}
	
	// 查询消息
	private void query() {
		
		// Offline: only a message is shown, and the loading state is not changed.
		if(!InternetUtils.hasInternet(this)){
			handler.showMessage(R.string.err_network_is_not_connected);
		} else {
			
			
			// 启动查询消息的服务
			Intent service = new Intent(this, QueryMessageService.class);
			service.setAction("com.bridevex.framework.receiver.query.message." + getPackageName());
			
			
			
			MobileTools mt = new MobileTools(this);
			PhoneInfo info = mt.readPhoneInfo();
			
			SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			
			
			Bundle extras = new Bundle();			
			extras.putString("x-dp-imsi", info.getImsi());
			extras.putString("svn", info.getVersion());
			// Brand and model are joined by '-'; brand "A" and model "B" give "A-B".
			extras.putString("deviceModel", info.getBrand() + "-" + info.getModel());
			extras.putString("x-session-id", sharedPreferences.getString("x-session-id", ""));
			
			service.putExtras(extras);
			startService(service);
			
			// Loading state, held until onResult or onError shows refresh again.
			wait.setVisibility(View.VISIBLE);
			refresh.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResult(String result, ArrayList<Message> messages) {
		
		if(result.equals("200")) {
			
			// An empty list on success leaves both the shown list and the cache untouched.
			if(!messages.isEmpty()) {
				
				// Clearing first replaces the previous items instead of appending to them.
				adapter.clear();
				for(Message message : messages) {
					adapter.add(message);
				}
				
				adapter.notifyDataSetChanged();
				store(messages);
				
				noMessage.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			wait.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
		} else if(result.equals("408")) {
			
			// With reTryCount 1, the first 408 starts one re-login and leaves the loading state
			// on; onLogin then queries again, and a second 408 shows the busy message.
			if(reTryCount <= 0) {
				handler.showMessage(R.string.err_network_is_busy);
				
				wait.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
			} else {
				reTryCount--;
				Intent userLoginService = new Intent(this, UserLoginService.class);
				userLoginService.setAction("com.bridevex.framework.receiver.userlogin." + getPackageName() + ".message");
				startService(userLoginService);
			}
			
		} else if(result.equals("400")) {
			
			// Same handling and same retry budget as 408.
			if(reTryCount <= 0) {
				handler.showMessage(R.string.err_network_is_busy);
				
				wait.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
			} else {
				reTryCount--;
				Intent userLoginService = new Intent(this, UserLoginService.class);
				userLoginService.setAction("com.bridevex.framework.receiver.userlogin." + getPackageName() + ".message");
				startService(userLoginService);
			}
			
		} else if(result.equals("100000")) {
			handler.showMessage(R.string.err_timeout);
			wait.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
		
		} else if(result.equals("100001")) {
			// Also the value HttpRequest substitutes for a missing result header.
			handler.showMessage(R.string.err_server_other_exception);
			wait.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			
		} else if(result.equals("1102")) {
			// This code ends loading without any message.
			wait.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			
		} else {
			// Any unlisted code is reported as the network being busy.
			handler.showMessage(R.string.err_network_is_busy);
			wait.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Re-queries on return from the network-settings request, but only when a connection now
		// exists.
		if(requestCode == Constants.SET_INTERNET_REQUEST && InternetUtils.hasInternet(this)) {
			query();						
		}
		
	};

	@Override
	public void onLogin(String sessionId, String endTime) {
		
		SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("x-session-id", sessionId);
		editor.putString("endtime", endTime);
		// Synchronous commit, so the following query() reads the new session id.
		editor.commit();
		
		query();
		
	}

	@Override
	public void onError(String code) {
		// Ends the loading state silently; the current list is kept.
		wait.setVisibility(View.GONE);
		refresh.setVisibility(View.VISIBLE);
	}
}
