/*
 * Shows recommended apps in a grid, grouped by type, drawn from a local database, and refreshes
 * that data through a chain of services and broadcasts. At creation it draws the stored list,
 * registers its receivers and starts a list query. A successful list result starts a detail
 * request, and a successful detail result replaces the database contents and redraws the grid.
 * Some list results start a login service with a limited retry; a successful login stores the
 * session id and repeats the query. Whether a package is installed decides each tile's icon and
 * what a click does, and package add or remove broadcasts redraw the grid.
 */
package com.bridevex.framework.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridevex.framework.Constants;
import com.bridevex.framework.MessageHandler;
import com.bridevex.framework.db.AppDbHandler;
import com.bridevex.framework.entity.App;
import com.bridevex.framework.entity.AppType;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.receiver.DetailApplicationReceiver;
import com.bridevex.framework.receiver.DownloadFileReceiver;
import com.bridevex.framework.receiver.ListApplicationReceiver;
import com.bridevex.framework.receiver.UserLoginReceiver;
import com.bridevex.framework.resource.R;
import com.bridevex.framework.service.DetailApplicationService;
import com.bridevex.framework.service.DownloadFileService;
import com.bridevex.framework.service.ListApplicationService;
import com.bridevex.framework.service.UserLoginService;
import com.bridevex.framework.utils.DrawableUtils;
import com.bridevex.framework.utils.InternetUtils;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.framework.utils.XmlInflater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the login listener so that userLoginReceiver can call onLogin and onError directly on
 * this activity.
 */
public class MoreActivity extends Activity implements UserLoginReceiver.OnUserLoginListener{
	
	private MessageHandler handler;
	private Button refresh;
	private ProgressBar wait;
	private ScrollView listView;
	private ListApplicationReceiver listApplicationReceiver;
	private DetailApplicationReceiver detailApplicationReceiver;
	private PackageAddedOrRemovedReceiver packageAddedOrRemovedReceiver;
	private UserLoginReceiver userLoginReceiver;
	
	
	/**
	 * Login retries left for the list query. The refresh button resets it to 1, and the "408" and
	 * "400" branches decrement it. Once it reaches 0, those results show the busy message instead.
	 * A query repeated after login keeps the decremented value.
	 */
	private int reTryCount = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView; Android throws if a window feature is
		// requested after content is added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		View view = XmlInflater.inflate(this, R.layout.more_activity, null);
		setContentView(view);
		
		handler = new MessageHandler(this);
		
		init(view);
		
		// Draws the stored data first, so the grid shows the last known list while the network
		// query is pending.
		initFromDb();
		
		//list recommend app
		listApplicationReceiver = new ListApplicationReceiver(new ListRecommendApplicationListener());
		// The action string includes this package name. doQuery sets the same string on the
		// service intent, so request and receiver match through it.
		registerReceiver(listApplicationReceiver, new IntentFilter("com.bridevex.framework.receiver.app.list.recommend." + getPackageName()));
		
		//detail app
		detailApplicationReceiver = new DetailApplicationReceiver(new DetailApplicationListener());
		registerReceiver(detailApplicationReceiver, new IntentFilter("com.bridevex.framework.receiver.app.detail." + getPackageName()));
		
		userLoginReceiver = new UserLoginReceiver(this);
		// The ".more" suffix must match the action set when the list listener starts
		// UserLoginService.
		registerReceiver(userLoginReceiver, new IntentFilter("com.bridevex.framework.receiver.userlogin."+getPackageName() + ".more"));
				
		packageAddedOrRemovedReceiver = new PackageAddedOrRemovedReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, and without this scheme the filter would
		// not match them.
		filter.addDataScheme("package");
		registerReceiver(packageAddedOrRemovedReceiver, filter);
		
		doQuery();
	}

	private void init(View view)
	{
		// Views are found by tag, using the R.id values as tags, because the layout comes from
		// XmlInflater.
		refresh = (Button)view.findViewWithTag(R.id.refresh);
		wait = (ProgressBar)view.findViewWithTag(R.id.wait);
		listView = (ScrollView)view.findViewWithTag(R.id.listView);
		
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A manual refresh restores one login retry before querying again.
				reTryCount = 1;
				doQuery();
			}
		});
		
		Button back = (Button)view.findViewWithTag(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Drawable backbg = DrawableUtils.getDrawable(this, R.drawable.btn_back_normal, R.drawable.btn_back_select, R.drawable.btn_back_disabled);
		if(backbg != null)
			back.setBackgroundDrawable(backbg);
		back.setPadding(13, 0, 0, 7);
		
		// getParent() is null only when this activity is not embedded in another activity; only
		// then is the back button made visible.
		if(getParent() == null)
			back.setVisibility(View.VISIBLE);
		
		RelativeLayout header = (RelativeLayout)view.findViewWithTag(R.id.header);
		Drawable bg = DrawableUtils.getDrawable(this, R.drawable.bg_title);
		if(bg != null)
			header.setBackgroundDrawable(bg);
		
		// The header gets this fixed id so that the BELOW rule on the next lines can anchor the
		// list under it. Both places must use the same value.
		header.setId(123456);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)listView.getLayoutParams();
		lp.addRule(RelativeLayout.BELOW, 123456);
		listView.setLayoutParams(lp);
		
		Drawable refreshbg = DrawableUtils.getDrawable(this, R.drawable.btn_normal, R.drawable.btn_select, R.drawable.btn_disabled);
		if(refreshbg != null)
			refresh.setBackgroundDrawable(refreshbg);
		refresh.setPadding(0, 0, 0, 7);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes exactly the four receivers registered in onCreate. Each DownloadImageFile
		// unregisters its own receiver in onResult.
		unregisterReceiver(listApplicationReceiver);
		unregisterReceiver(detailApplicationReceiver);
		unregisterReceiver(packageAddedOrRemovedReceiver);
		unregisterReceiver(userLoginReceiver);
	}

	/**
	 * Rebuilds the whole grid from the database. It runs at creation, after detail results are
	 * stored, and on every package add or remove.
	 */
	private void initFromDb()
	{
		AppDbHandler dbHandler = new AppDbHandler(this);
		List<AppType> types = dbHandler.listType();
		
		// Screen width in pixels, used to size columns and icons.
		int sw = this.getWindowManager().getDefaultDisplay().getWidth();
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout ll1 = new LinearLayout(this);
		ll1.setLayoutParams(lp1);
		ll1.setOrientation(LinearLayout.VERTICAL);
		
		for(AppType type : types)
		{
			List<App> list = dbHandler.listApp(type.getId(), getPackageName());
			// A type with no stored app for this package is skipped entirely, title bar included.
			if(list.isEmpty())
			{
				continue;
			}
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(lp);
			ll.setOrientation(LinearLayout.VERTICAL);
			
			
			LinearLayout.LayoutParams lptitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout lltitle = new LinearLayout(this);
			lltitle.setLayoutParams(lptitle);
			lltitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			Drawable titlebg = DrawableUtils.getDrawable(this, R.drawable.more_title_bg);
			if(titlebg != null)
			    lltitle.setBackgroundDrawable(titlebg);
			lltitle.setPadding(20, 0, 0, 0);
			
			TextView typetext = new TextView(this);
			typetext.setText(type.getName());
			typetext.setTextColor(Color.BLACK);
			typetext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			lltitle.addView(typetext);
			
			ll.addView(lltitle);
			
			// Rounds up to whole rows of four. Nine apps: 9%4 is 1, so 9/4+1 gives 3 rows. Eight
			// apps give exactly 2 rows.
			int rowcount = list.size()%4==0?(list.size()/4):(list.size()/4 + 1);
			for(int i = 1; i<=rowcount; i++)
			{
				LinearLayout.LayoutParams lp4row = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				LinearLayout ll_row = new LinearLayout(this);
				ll_row.setLayoutParams(lp4row);
				ll_row.setPadding(10, 10, 10, 10);
				ll_row.setOrientation(LinearLayout.HORIZONTAL);
				
				// Every row always gets four columns, and empty ones keep a short last row
				// aligned. Column width (sw-20)/4 subtracts the row's 10+10 horizontal padding.
				// With sw=480, each column is 115.
				for(int j = 0; j < 4; j++)
				{
					LinearLayout.LayoutParams lp4col = new LinearLayout.LayoutParams((sw-20)/4, LinearLayout.LayoutParams.WRAP_CONTENT);
					
					LinearLayout ll_col = new LinearLayout(this);
					ll_col.setLayoutParams(lp4col);
					ll_col.setOrientation(LinearLayout.VERTICAL);
					ll_col.setGravity(Gravity.CENTER);
					
					// Flat index into the list. Row 3, column 1 gives (3-1)*4+1 = 9. Indexes past
					// the end leave that column empty.
					if((i-1)*4 + j < list.size())
					{
						App app = list.get((i-1)*4 + j);
						// Non-null only when the package is installed on the device. It decides
						// both the icon source and the click behaviour.
						App exist = getApp(app.getAppPkgName());
						
						ImageView iconImage = new ImageView(this);
						
						// Icon side length is capped at 80. With sw=480, (480-50)/4 is 107, so 80
						// is used. With sw=320, the result is 67.
						int width = (sw - 50)/4;
						if(width > 80)
						{
							width = 80;
						}
						
						
						// With no image URL, the tile still gets an empty ImageView of the
						// computed size.
						if(app.getAppImageURL() != null && app.getAppImageURL().length() > 0)
						{
							// The cached or bundled icon is loaded first, but an installed app's
							// own icon replaces it.
							Bitmap bm = getAppIcon(app.getAppImageURL());
							
							if(exist != null)
							{
								bm = exist.getImg();
							}
							
							if(bm != null)
							{
								bm = Bitmap.createScaledBitmap(bm, width, width, true);
								iconImage.setImageBitmap(bm);
							}
							else
							{
								// With no icon from cache, assets or the installed package, the
								// tile is shown now and DownloadImageFile fills the ImageView
								// later.
								if(app.getAppImageURL() != null && app.getAppImageURL().length() > 0)
								{
									DownloadImageFile d = new DownloadImageFile(app, iconImage, width, width);
									d.start();
								}
							}
						}
						
						LinearLayout.LayoutParams lpicon = new LinearLayout.LayoutParams(width, width);
						lpicon.gravity = Gravity.CENTER;
						
						ll_col.addView(iconImage, lpicon);
						
						TextView tv = new TextView(this);
						tv.setTextColor(Color.BLACK);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						tv.setText(app.getAppName());
						
						LinearLayout.LayoutParams lpname = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lpname.gravity = Gravity.CENTER;
						
						ll_col.addView(tv, lpname);
						
						// The tile for this package itself gets no click listener.
						if(!app.getAppPkgName().equals(getPackageName()))
						    ll_col.setOnClickListener(new OnItemClickListener(app, (exist != null)));
					}
					ll_row.addView(ll_col);
				}
				ll.addView(ll_row);
			}
			ll1.addView(ll);
		}
		
		// A ScrollView may host only one direct child, so the old tree must be removed before the
		// new one is added.
		listView.removeAllViews();
		listView.addView(ll1);	
		
		dbHandler.close();
	}
	
	private String getCachePath()
	{
		return getCacheDir().getAbsolutePath();
	}
	
	private Bitmap getAppIcon(String url_s)
	{
		File f = new File(getCachePath());
		if(!f.exists())
		{
			f.mkdirs();
		}
		
		String name = url_s;
		// A URL with no '/' is used whole as the file name.
		if(url_s.lastIndexOf('/') >= 0)
			name = name.substring(name.lastIndexOf('/')+1, name.length());
		File fl = new File(f, name);
		Bitmap bm = null;
		// If the cached file exists but cannot be decoded, decodeStream gives null and that null
		// is returned without trying assets.
		if(fl.exists())
		{
			try {
				FileInputStream fis = new FileInputStream(fl);
				bm = BitmapFactory.decodeStream(fis);
				fis.close();
				return bm;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
		}
		
		// fall back to the icon bundled in assets, copying it into the cache
		try {
			InputStream fis = getAssets().open("com.bridevex.framework/app/"+name);
			if(fis != null)
			{
				File fMore = new File(f, name);
				FileOutputStream fos = new FileOutputStream(fMore);
				byte[] buf = new byte[1024];
				int c = 0;
				// Copies in 1024-byte chunks until read returns -1 at end of stream. The copy
				// lands in the cache, so the next call finds it there.
				while((c = fis.read(buf))>0)
				{
					fos.write(buf, 0, c);
				}
				fos.flush();
				fos.close();
				
				bm = BitmapFactory.decodeFile(fMore.getAbsolutePath());
				fis.close();
				return bm;
			}
		} catch (IOException e) {
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * The install flag records whether the package was installed when the grid was built. It
	 * changes only when initFromDb rebuilds the tiles.
	 */
	private class OnItemClickListener implements View.OnClickListener{
		private App app;
		private boolean install = false;
		public OnItemClickListener(App app, boolean install)
		{
			this.app = app;
			this.install = install;
		}
		@Override
		public void onClick(View v) {
			
			if(install)
			{ 
				// getLaunchIntentForPackage returns null for a package with no launcher activity,
				// and the click then does nothing.
				Intent i = getPackageManager().getLaunchIntentForPackage(app.getAppPkgName());
				if(i != null)
				{
					i.setAction(Intent.ACTION_MAIN);
		            i.addCategory(Intent.CATEGORY_LAUNCHER);
		            // FLAG_ACTIVITY_NEW_TASK starts the target app in its own task, not on top of
		            // this activity's task.
		            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		            startActivity(i); 
				}
			}
			else
			{
				// For an app that is not installed, the download URL is opened with ACTION_VIEW
				// for the system to resolve. A null or empty URL does nothing.
				if(app.getAppDownURL() != null && app.getAppDownURL().length() != 0)
				{
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(app.getAppDownURL());
					i.setData(uri);
					startActivity(i);
				}
			}
		}
		
	}
	
	/**
	 * Downloads one icon. It registers a receiver keyed on the app id, starts DownloadFileService
	 * with the URL and the cache path, then scales the saved file into the ImageView once the
	 * service reports it finished.
	 */
	private class DownloadImageFile implements DownloadFileReceiver.OnDownloadFileListener{
		private App app;
		private DownloadFileReceiver receiver;
		
		private ImageView imageView;
		
		private int width;
		private int height;
		
		public DownloadImageFile(App app,
								ImageView imageView, 
								int width, 
								int height)
		{
			this.app = app;
			
			this.imageView = imageView;
			this.width = width;
			this.height = height;
		}
		
		public void start()
		{
			receiver = new DownloadFileReceiver(this);
			registerReceiver(receiver, new IntentFilter("com.bridevex.framework.receiver.downloadfile_" + app.getAppId()));
			
			Intent i = new Intent(MoreActivity.this, DownloadFileService.class);
			i.setAction("com.bridevex.framework.receiver.downloadfile_" + app.getAppId());
			i.putExtra("downURL", app.getAppImageURL());
			i.putExtra("path", getCachePath());
			startService(i);
		}

		/**
		 * Only time-out, exception and finish stop the service and unregister the receiver. Any
		 * other status is ignored and the receiver stays registered.
		 */
		@Override
		public void onResult(int status, long totalSize, long downSize, String path) {
			switch(status)
			{
			case DownloadFileService.DOWNLOAD_STATUS_TIME_OUT:
			case DownloadFileService.DOWNLOAD_STATUS_EXCEPTION:
				unregisterReceiver(receiver);
				Intent stopService = new Intent(MoreActivity.this, DownloadFileService.class);
				stopService.setAction("com.bridevex.framework.receiver.downloadfile");
				stopService(stopService);
				break;
			case DownloadFileService.DOWNLOAD_STATUS_FINISH:
				unregisterReceiver(receiver);
				Intent stopService1 = new Intent(MoreActivity.this, DownloadFileService.class);
				stopService1.setAction("com.bridevex.framework.receiver.downloadfile");
				stopService(stopService1);
				
				File f = new File(getCachePath());
				if(!f.exists())
				{
					f.mkdirs();
				}
				// The name is derived the same way as in getAppIcon, so the next grid build finds
				// the downloaded file in the cache. With no '/', lastIndexOf gives -1, so the
				// substring starts at 0 and takes the whole string.
				String imgname = app.getAppImageURL();
				imgname = imgname.substring(imgname.lastIndexOf('/')+1, imgname.length());
				File f1 = new File(getCachePath(), imgname);
				try {
					FileInputStream fis = new FileInputStream(f1);
					Bitmap bm = BitmapFactory.decodeStream(fis);
					fis.close();
					if(bm != null)
					{
						bm = Bitmap.createScaledBitmap(bm, width, height, true);
						imageView.setImageBitmap(bm);
					}
					else
					{
						// An undecodable file is deleted, so the next build finds no cached copy
						// and downloads it again.
						f1.delete();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				break;
			}
		}
	}
	
	
	/**
	 * Without a connection it only shows a message, leaving the spinner and refresh button as they
	 * were. Otherwise it sends the IMSI, version and stored session id to the list service. The
	 * session id is an empty string before any login. It then shows the spinner until a result
	 * handler restores the refresh button.
	 */
	private void doQuery()
	{
		if(!InternetUtils.hasInternet(this))
		{
			handler.showMessage(R.string.err_network_is_not_connected);
			return;
		}
		/*
		 * 请求推荐类型应用列表
		 */
		Intent listApplication = new Intent(this, ListApplicationService.class);
		listApplication.setAction("com.bridevex.framework.receiver.app.list.recommend." + getPackageName());
		Bundle bdListApplication = new Bundle();
		MobileTools mt = new MobileTools(this);
		PhoneInfo phoneInfo = mt.readPhoneInfo();
		bdListApplication.putString("x-dp-imsi", phoneInfo.getImsi());
		bdListApplication.putString("svn", phoneInfo.getVersion());
		bdListApplication.putString("x-session-id", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("x-session-id", ""));
		bdListApplication.putInt("appType", ListApplicationService.LIST_RECOMMEND_APPLICATION);
		listApplication.putExtras(bdListApplication);
		
		startService(listApplication);	
		
		wait.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.GONE);
	}
	
	/**
	 * Returns null when the package is not installed, because NameNotFoundException is swallowed.
	 * Otherwise it returns an App holding the label, package, version and icon bitmap.
	 */
	private App getApp(String packageName)
	{
		App app = null;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
			
			if(pi != null)
			{
				app = new App();
				app.setAppName(pi.applicationInfo.loadLabel(getPackageManager()).toString());
				app.setAppPkgName(pi.packageName);
				app.setAppInfo(app.getAppName());
				app.setAppSvn(pi.versionName);
				
				Drawable d = pi.applicationInfo.loadIcon(getPackageManager());
				// A drawable that is not a bitmap is drawn onto an ARGB_8888 bitmap at its
				// intrinsic size, so the BitmapDrawable cast below holds.
				if(!(d instanceof BitmapDrawable))
				{
					// 非位图图标（如自适应图标）按其固有大小画成位图
					Bitmap drawn = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					d.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
					d.draw(new Canvas(drawn));
					d = new BitmapDrawable(getResources(), drawn);
				}
				BitmapDrawable bd = (BitmapDrawable)d;
				Bitmap b = bd.getBitmap();
				app.setImg(b);
			}
		} catch (PackageManager.NameNotFoundException e) {
		
		}
		return app;
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Repeats the query only when returning from the network-settings request with a
		// connection now available.
		if(requestCode == Constants.SET_INTERNET_REQUEST && InternetUtils.hasInternet(this))
		{
			doQuery();
		}
		
	}

	/**
	 * Public entry point that forwards to the protected onActivityResult.
	 */
	public void handelOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The new session id is written before doQuery runs, so the repeated request reads it from the
	 * same preferences file.
	 */
	@Override
	public void onLogin(String sessionID, String endtime) {
		SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor se = sp.edit();
		se.putString("x-session-id", sessionID);
		se.putString("endtime", endtime);
		se.commit();
		
		doQuery();
	}
	
	/**
	 * A failed login shows no message and only brings the refresh button back.
	 */
	@Override
	public void onError(String detailCode) {
		wait.setVisibility(View.GONE);
		refresh.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both an install and a removal rebuild the grid, so each tile's icon and click behaviour
	 * follow the device's current state.
	 */
	private class PackageAddedOrRemovedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
			{
				initFromDb();
			}
			else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
			{
				initFromDb();
			}
		}
		
	}
	
	/**
	 * Only "200" moves the chain forward, passing the received list to the detail service. "408"
	 * and "400" start a login while retries remain, and a successful login leads back to doQuery.
	 * In those paths the spinner stays visible because another result is still pending; every
	 * other path restores the refresh button.
	 */
	private class ListRecommendApplicationListener implements ListApplicationReceiver.OnListApplicationListener{

		@Override
		public void onResult(String result, ArrayList<App> list) {
			if(result.equals("200"))
			{
				//请求获取应用详情
				Intent detailApplicationService = new Intent(MoreActivity.this, DetailApplicationService.class);
				detailApplicationService.setAction("com.bridevex.framework.receiver.app.detail." + getPackageName());
				Bundle bdDetailApplicationService = new Bundle();
				bdDetailApplicationService.putString("x-session-id", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("x-session-id", ""));
				MobileTools mt = new MobileTools(getApplicationContext());
				
				PhoneInfo phoneInfo = mt.readPhoneInfo();
				
				bdDetailApplicationService.putString("svn", phoneInfo.getVersion());
				bdDetailApplicationService.putString("x-dp-imsi", phoneInfo.getImsi());
				// putParcelableArrayList requires App to be Parcelable for the list to travel in
				// the intent.
				bdDetailApplicationService.putParcelableArrayList("list", list);
				detailApplicationService.putExtras(bdDetailApplicationService);
				startService(detailApplicationService);
			}
			else if(result.equals("1101"))
			{
				handler.showMessage(R.string.err_not_has_app_list_info);
				wait.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
			}
			else if(result.equals("408"))
			{
				if(reTryCount <= 0)
				{
					handler.showMessage(R.string.err_network_is_busy);
					wait.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
				}
				else
				{
					reTryCount --;
					Intent userLogin = new Intent(MoreActivity.this, UserLoginService.class);
					userLogin.setAction("com.bridevex.framework.receiver.userlogin."+getPackageName() + ".more");
					startService(userLogin);
				}
			}
			else if(result.equals("400"))
			{
				if(reTryCount <= 0)
				{
					handler.showMessage(R.string.err_network_is_busy);
					wait.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
				}
				else
				{
					reTryCount --;
					Intent userLogin = new Intent(MoreActivity.this, UserLoginService.class);
					userLogin.setAction("com.bridevex.framework.receiver.userlogin."+getPackageName() + ".more");
					startService(userLogin);
				}
			}
			else if(result.equals("100000"))
			{
				handler.showMessage(R.string.err_timeout);
				wait.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
			}
			else if(result.equals("100001"))
			{
				handler.showMessage(R.string.err_server_other_exception);
				wait.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
			}
			else
			{
				handler.showMessage(R.string.err_network_is_busy);
				wait.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * The spinner is always hidden here. Only "200" changes stored data, and any other result
	 * leaves the database and grid untouched with no message.
	 */
	private class DetailApplicationListener implements DetailApplicationReceiver.OnDetailApplicationListener{

		@Override
		public void onResult(String result, ArrayList<App> list) {
			wait.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			if(result.equals("200"))
			{
				AppDbHandler dbHandler = new AppDbHandler(MoreActivity.this);
				// Clearing first means apps missing from the new result disappear from the grid.
				// addType runs once per app, so a type shared by several apps is passed more than
				// once.
				dbHandler.clearApp();
				for(App app : list)
				{
					// URLs are stored decoded, so getAppIcon, DownloadImageFile and the click
					// handler all work with the decoded form.
					app.setAppDownURL(URLDecoder.decode(app.getAppDownURL()));
					app.setAppImageURL(URLDecoder.decode(app.getAppImageURL()));
					dbHandler.addApp(app);
					
					AppType type = new AppType();
					type.setId(app.getAppTypeId());
					type.setName(app.getAppTypeName());
					dbHandler.addType(type);
				}
				dbHandler.close();
				// Redraws only after the handler is closed, because initFromDb opens its own.
				initFromDb();
			}
		}
	}

}
