/*
 * Runs the main map screen. It shows the user's own position from the SecurityLogin location
 * client on an AMap view, lets the user pick or type a phone number, and starts a LocateTask for
 * that number. Own-position fixes are fetched on a worker thread by locateMe. They are drawn by
 * locateHandler, or by subLocateHandler once showCircle is set, which redraws both parties. The
 * other party's position arrives as a broadcast to LocationReceiverZone, while locate progress,
 * order checks and errors arrive as messages on mHandler. Family numbers (qList) and history
 * (mList) are merged into eList, which ListTask filters into cList for the dropdown and which
 * ClockTipAdapter shows in the side menu. The camera callbacks record cameraUpdate_center, and the
 * camera listener compares the live position against it to swap the centre button image.
 */
package com.bridevex.dingweiqinren.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cmcc.api.fpp.bean.CmccLocation;
import com.cmcc.api.fpp.bean.LocationParam;
import com.cmcc.api.fpp.login.SecurityLogin;
import com.bridevex.dingweiqinren.AppActivity;
import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.FirstActivity;
import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.history.History_tiaojian;
import com.bridevex.dingweiqinren.activity.timingandlocating.TimingAndLocatingActivity;
import com.bridevex.dingweiqinren.activity.zone.OrderActivity;
import com.bridevex.dingweiqinren.interfaces.IHistroyChanged;
import com.bridevex.dingweiqinren.service.LocateTask;
import com.bridevex.dingweiqinren.util.AnimationUtil;
import com.bridevex.dingweiqinren.util.FamilyNumberUtil;
import com.bridevex.dingweiqinren.util.LocationUtil;
import com.bridevex.dingweiqinren.util.OrderUtil;
import com.bridevex.dingweiqinren.util.PublicUtil;
import com.bridevex.dingweiqinren.widget.CustomProgressDialog;
import com.bridevex.dingweiqinren.widget.MenuHorizontalScrollView;
import com.bridevex.dingweiqinren.widget.SizeCallBackForMenu;
import com.bridevex.framework.Framework;
import com.bridevex.framework.receiver.RecommendFriendReceiver;
import com.bridevex.framework.service.RecommendFriendService;
import com.bridevex.framework.utils.NetworkTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 地图
 */
@SuppressLint("HandlerLeak")
public class ZoneActivity extends AppActivity implements View.OnClickListener,
		IHistroyChanged, DialogInterface.OnCancelListener, RecommendFriendReceiver.OnRecommendFriendListener, AMap.OnMarkerClickListener

{
	/** 显示地图的View */
	private com.amap.api.maps.MapView mapView;
	private AMap aMap;// 地图控制器
	/**
	 * Location client for the user's own position. It is started in onStart, paused in onPause,
	 * restarted in onResume only after a successful fix, and stopped in onDestroy.
	 */
	private SecurityLogin mClient;
	/**
	 * Request parameters are filled in and attached to mClient once in onCreate, before locateMe
	 * can issue any locCapability call.
	 */
	private LocationParam locParam = null;
	/**
	 * Last location handed to locateHandler or subLocateHandler; an error code of 200 marks it as
	 * a usable fix.
	 */
	private CmccLocation locPoint = null;
	/**
	 * Milliseconds spent inside the last locCapability call, written by the worker thread in
	 * locateMe.
	 */
	private long durationPoint;
	/**
	 * True once the last own-position fix succeeded in locateHandler and false after a failure;
	 * onResume restarts mClient only while it is true.
	 */
	private boolean result;
	// 屏幕宽度
	private int MAX_WIDTH;
	private LinearLayout leftMenu;
	private MenuHorizontalScrollView scrollView;
	private RelativeLayout layout_top_title;
	private Button add_back;
	private TextView add_title;
	private RelativeLayout addContent;
	public Button contact;// 通讯录按钮
	private Button center;// 居中按钮
	private Button zoomOut;// 缩小按钮
	private Button zoomIn;// 放大按钮
	private ImageView edtRight;// 输入内容右侧的按钮
	private View acbuwaPage;// 定位布局
	private TextView content1;// 地址头布局中的第一项
	private TextView content2;// 地址头布局中的第二项
	private Button locate;// 定位按钮
	private Button entrySetting;// 设置按钮
	private LinearLayout cusSpinner;// 下拉列表
	private ListView listSpinner;// 下拉列表中的ListView控件
	private ListView tipListView;// 弹出地址布局中的listview
	/**
	 * Waiting dialog built in the LOCATION_STEP_3 case of mHandler. The failure cases, the 1000
	 * case and both broadcast results stop the chronometer and dismiss it when it is showing.
	 */
	private AlertDialog builder; //等待对方确认
	private Chronometer chronometer; // 计时
	private AnimationUtil animUtil;
	/**
	 * Filtered suggestion rows published by ListTask. The dropdown's onItemClick indexes this list
	 * by row position, so it must be the same list the current ListAdapter was built over.
	 */
	private List<Map<String, String>> cList;// 适配器中的数据集合
	private ListAdapter mAdapter = null;// 适配器
	private ClockTipAdapter tipAdapter;// tip的适配器
	private EditText edt;// 输入框
	/**
	 * Cleared around programmatic setText calls so the TextWatcher does not start a ListTask for
	 * text the code wrote itself.
	 */
	private boolean isEditable = true;// 输入框是否可编辑
	/**
	 * Number of the party being located. The locate button compares it with the edit box to decide
	 * whether nameStr still belongs to the typed number.
	 */
	private String numberStr = "";// 当前定位的号码
	private String nameStr = "";// 当前定位的名称
	private Button chooseNumber; // button_choose_number
	/**
	 * History rows: always a history header first, then the stored entries or a single "no
	 * history" row.
	 */
	private List<Map<String, String>> mList;// 历史记录集合
	/**
	 * Family-number rows: a family header first, then numbers, a loading "bar" row, a "none set"
	 * row or an error row, depending on hasFamilyNumberChanged.
	 */
	private List<Map<String, String>> qList;// 亲情号码集合
	/**
	 * Merged list with deduplicated qList entries first and mList after them. ListTask filters it,
	 * and the side menu adapter shows it directly, so it is refilled in place rather than
	 * replaced.
	 */
	private List<Map<String, String>> eList;// 自动完成用集合
	private String qinqing;// "亲情号码"文字
	private String lishi;// "历史记录"文字
	private SharedPreferences sp;
	private String disclaimer_show_flag;// 是否需要弹出免责声明
	/**
	 * Latitude of the received position in millionths of a degree, with lon in the same unit. Zero
	 * means no position has been received yet, which markerClick checks before it opens the
	 * address header.
	 */
	private int lat = 0;// 保存纬度
	private int lon = 0;// 保存经度
	/**
	 * Address text from the last location broadcast. It is shown in the header, drawn on the other
	 * party's marker and saved to preferences.
	 */
	private String address = "";// 保存定位后返回的地址
	/**
	 * Time of receipt of the last position, formatted by LocationReceiverZone for the marker tip.
	 */
	private String clock = "";// 保存定位后的时间
	private InputMethodManager imm;// 软键盘的管理器
	private ProgressDialog waitDialog;
	private ProgressDialog waitForRecoomendDialog;
	/**
	 * Own position from the last successful fix. subLocateHandler includes it in the bounds that
	 * fit both parties on screen.
	 */
	private LatLng selfPoint;
	private Marker myMarker;//自己位置的标志
	private Marker otherMarker;//对方位置的标志
	/**
	 * Camera position recorded when a centring animation finishes. The camera listener compares
	 * against it, and failed fixes animate back to it.
	 */
	private CameraPosition cameraUpdate_center;//相机对象，控制地图
	private LocateReceiver prepareLocate;
	private LocationReceiverZone mReceiver;
	private RecommendFriendReceiver recommendFriendReceiver;
	//判断按钮是否搬动过
	private boolean firstClickEdt = false;
	//判断自己的标志是否被点击过
	private boolean myMarkerClick = false;
	/**
	 * Number taken from a side-menu row just before the order check; mHandler_dinggou checks it
	 * against the family list and passes it on.
	 */
	private String childMobile = ""; //孩子的手机号码
	/**
	 * Stays true until the first successful own fix. Until then a failed fix only shows a toast
	 * instead of returning the camera.
	 */
	private boolean firstLocate = true;
	/**
	 * Other party's position from the last location broadcast; subLocateHandler redraws it after
	 * clearing the map.
	 */
	private LatLng point;
	/**
	 * Set once another party's position has been received. From then on the centre button
	 * refreshes both parties through subLocateHandler.
	 */
	private boolean showCircle = false;
	/**
	 * Position type of the last own fix. Any non-zero value draws a 500 m circle around the own
	 * marker.
	 */
	private int postType = 0;//定位方式
	// 是否正在显示等待对方确认的对话框
	private boolean showDialog = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_scroll_view);
		NewBaseActivity.lists.add(this);
		// 孩子地图界面
		acbuwaPage = getLayoutInflater().inflate(R.layout.acbuwa_page, null);
		mapView = (MapView)acbuwaPage.findViewById(R.id.locate_mapView);
		// The map view needs the activity lifecycle forwarded to it. This file forwards onCreate,
		// onResume, onPause and onDestroy.
		mapView.onCreate(savedInstanceState);
		result = false;
		// 安全登录
		mClient = new SecurityLogin(this);
		// The parameters are set on a new LocationParam and attached to the client before any
		// location request is made.
		locParam = new LocationParam();
		locParam.setOffSet(true);
		locParam.setLocType("3");
		locParam.setForceUseWifi(false);
		locParam.setUseCache(true);
		locParam.setServiceId("YOUR_SERVICE_ID");
		mClient.setLocationParam(locParam);

		// A missing or empty disclaimer flag means the terms were never accepted. In that case
		// init is deferred until the user accepts in the dialog.
		sp = getSharedPreferences("login_account", Context.MODE_PRIVATE);
		disclaimer_show_flag = sp.getString("disclaimer_show_flag", "");
		if (disclaimer_show_flag == null || disclaimer_show_flag.equals(""))
		{
			show_disclaimer(savedInstanceState);
		} else
		{
			init(savedInstanceState);
		}
	}

	/**
	 * 弹出免责声明
	 */
	private void show_disclaimer(Bundle savedInstanceState)
	{
		View layout = getLayoutInflater().inflate(
				R.layout.disclamer_content_dialog, null);
		TextView textView = ((TextView) layout
				.findViewById(R.id.disclamer_content));
		// Lets the long terms text scroll inside the dialog.
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
		new AlertDialog.Builder(this).setIcon(null).setTitle("服务条款")
				.setView(layout)
				.setPositiveButton("接受", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Storing "1" makes onCreate skip the dialog next time. commit writes
						// synchronously, so the flag is saved before init starts.
						sp.edit().putString("disclaimer_show_flag", "1")
								.commit();
						dialog.dismiss();
						// When the dialog was shown, init runs only from here, so none of the map
						// screen's views or listeners are wired before acceptance.
						init(savedInstanceState);
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Rejecting ends the login session and closes the screen; init is never
						// run.
						NewBaseActivity.goEndlogin();
						ZoneActivity.this.finish();
					}
				}).show();
	}

	/**
	 * 初始化方法
	 * @param savedInstanceState
	 */
	private void init(Bundle savedInstanceState)
	{
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels, passed to the scroll view's size callback for laying out the
		// menu.
		MAX_WIDTH = windowManager.getDefaultDisplay().getWidth();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 获得输入法管理对象
		leftMenu = (LinearLayout)findViewById(R.id.left_menu);
		// getMap is called only once; later calls to init reuse the existing controller.
		if (aMap == null)
		{
			aMap = mapView.getMap();
		}
		contact = (Button)acbuwaPage.findViewById(R.id.locate_contacts_btn);
		contact.setOnClickListener(this);
		tipListView = (ListView)findViewById(R.id.id_select_tip);
		scrollView = (MenuHorizontalScrollView)findViewById(R.id.scrollView);
		layout_top_title = (RelativeLayout)acbuwaPage.findViewById(R.id.location_title_bar);
		// The scroll view gets two children, an empty leading View and the map page. tipListView
		// is passed along so the size callback can size the side menu.
		View leftView = new View(this);
		View[] children = new View[] {leftView,acbuwaPage};
		scrollView.initViews(children, new SizeCallBackForMenu(MAX_WIDTH,tipListView),tipListView);
		// The contacts button is registered as the menu toggle; onClick opens the menu with
		// clickMenuBtn.
		scrollView.setMenuBtn(contact);
		center = (Button)acbuwaPage.findViewById(R.id.center_locate);
		center.setOnClickListener(this);
		zoomOut = (Button)acbuwaPage.findViewById(R.id.zoom_out_locate);
		zoomOut.setOnClickListener(this);
		zoomIn = (Button)acbuwaPage.findViewById(R.id.zoom_in_locate);
		zoomIn.setOnClickListener(this);
		add_back = (Button)findViewById(R.id.address_title_back);
		add_back.setOnClickListener(this);
		add_title = (TextView)findViewById(R.id.address_title);
		addContent = (RelativeLayout)acbuwaPage.findViewById(R.id.address_content);
		content1 = (TextView)acbuwaPage.findViewById(R.id.content_txt1);
		content2 = (TextView)acbuwaPage.findViewById(R.id.content_txt2);
		chooseNumber = (Button) findViewById(R.id.choose_from_contact);
		chooseNumber.setOnClickListener(this);
		entrySetting = (Button)acbuwaPage.findViewById(R.id.entry_setting);
		entrySetting.setOnClickListener(this);
		//推荐朋友的广播接收者
		recommendFriendReceiver = new RecommendFriendReceiver(this);
		// Receives recommend-friend results through onResult and is unregistered in onDestroy.
		registerAppReceiver(recommendFriendReceiver, new IntentFilter(
				"com.bridevex.framework.receiver.query.recommendfriend"));
		aMap.getUiSettings().setZoomControlsEnabled(false); // 不启用系统缩放
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener()
		{
			
			@Override
			public void onMapLoaded()
			{
				// These settings are applied again once the map has loaded. Rotate and tilt
				// gestures are disabled so the map stays north-up and flat, which matches the
				// bearing 0 and tilt 0 camera positions used elsewhere.
				aMap.getUiSettings().setZoomControlsEnabled(false);
				aMap.getUiSettings().setRotateGesturesEnabled(false);
				aMap.getUiSettings().setTiltGesturesEnabled(false);
				// Tapping the map closes the suggestion dropdown and the keyboard, and replays the
				// zoom buttons' animation.
				aMap.setOnMapClickListener(new AMap.OnMapClickListener()
				{
					
					@Override
					public void onMapClick(LatLng arg0)
					{
						if (cusSpinner != null
								&& cusSpinner.getVisibility() == View.VISIBLE)
						{
							cusSpinner.setVisibility(View.INVISIBLE);
						}
						zoomOut.clearAnimation();
						zoomIn.clearAnimation();
						zoomOut.setVisibility(View.VISIBLE);
						zoomIn.setVisibility(View.VISIBLE);
						// getCurrentFocus may be null when no view has focus. The resulting
						// exception is ignored so the zoom animations still run.
						try
						{
							imm.hideSoftInputFromWindow(
									ZoneActivity.this.getCurrentFocus()
											.getWindowToken(), 0);
						} catch (Exception e)
						{}
						zoomIn.startAnimation(animUtil.getAnimSet());
						zoomOut.startAnimation(animUtil.getAnimSet());
					}
				});
			}
		});
		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChangeFinish(CameraPosition arg0)
			{
				
			}
			
			@Override
			public void onCameraChange(CameraPosition position)
			{
				try
				{
					// Compares the live camera target with the recorded centre to four decimal
					// places; any difference switches the centre button to map_return_btn.
					// Example: 39.904211 is cut to "39.9042" by keeping up to four characters
					// after the dot. Until a callback has set cameraUpdate_center, or when a
					// coordinate prints with fewer than four decimals, the code throws and the
					// catch ignores it.
					if (position != null && cameraUpdate_center.target != null)
					{
						String lat1 = String.valueOf(position.target.latitude).substring(0,String.valueOf(position.target.latitude).indexOf(".") + 5);
						String lat2 = String.valueOf(cameraUpdate_center.target.latitude).substring(0,String.valueOf(cameraUpdate_center.target.latitude).indexOf(".") + 5);
						String lon1 = String.valueOf(position.target.longitude).substring(0,String.valueOf(position.target.longitude).indexOf(".") + 5);
						String lon2 = String.valueOf(cameraUpdate_center.target.longitude).substring(0,String.valueOf(cameraUpdate_center.target.longitude).indexOf(".") + 5);
						System.out.println(lat1 + "," + lon1 + "||" + lat2
								+ "," + lon2);
						if (!lat1.equals(lat2) || !lon1.equals(lon2))
						{
							center.setBackgroundResource(R.drawable.map_return_btn);
						}
					}
				}catch(Exception e){}
			}
		});
		edt = (EditText)acbuwaPage.findViewById(R.id.locate_input_edt);
		edt.setOnClickListener(this);
		qinqing = getString(R.string.str_family_number);
		lishi = getString(R.string.str_history_number);
		qList = new ArrayList<Map<String, String>>();
		locate = (Button)acbuwaPage.findViewById(R.id.locate_location_btn);
		locate.setOnClickListener(this);
		cusSpinner = (LinearLayout)acbuwaPage.findViewById(R.id.custom_spinner);
		listSpinner = (ListView)acbuwaPage.findViewById(R.id.list_spinner);
		listSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3)
			{
				// Only rows that ListAdapter.isEnabled allows reach this listener. Such a row is
				// either the family-error row, which retries the fetch, or a row that carries a
				// number.
				String str = cList.get(pos).get("name");

				if (str.equals(getString(R.string.str_family_error)))
				{// 亲情号码获取失败
					// Resetting the flag to 0 marks family numbers as unknown again. The fetch
					// thread reports its result on yinsiHandler, which replaces the loading row.
					PublicUtil.setFamilyNumberChanged(0);

					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								FamilyNumberUtil util = new FamilyNumberUtil();

								// 单独获取亲情号码
								util.getFamilyNumber(yinsiHandler,ZoneActivity.this);
							} catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}

					}).start();

					// A family header and a "bar" row are appended to qList. ListAdapter draws any
					// map with a "bar" key as a progress bar while the fetch runs.
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", qinqing);
					qList.add(map);
					map = new HashMap<String, String>();
					map.put("bar", "bar");
					qList.add(map);
					if (eList != null && mList != null)
					{
						eList.clear();
						eList.addAll(mList);
						// Walks qList from the end and collects numbers into a comma-separated
						// buffer. An entry whose number already appears there is removed, so among
						// duplicates the later entry survives. Example: numbers 111, 222, 111 at
						// positions 0 to 2 leave 222 and the 111 at position 2. Walking backwards
						// keeps the indices of entries not yet visited valid after a removal.
						StringBuffer phoneList = new StringBuffer();
						for (int i = qList.size() - 1; i >= 0; i--)
						{
							Map<String, String> info = qList.get(i);
							if (info.get("number") != null)
							{
								if (phoneList.toString().contains(info.get("number")))
								{
									qList.remove(info);
								} else
								{
									phoneList.append(info.get("number") + ",");
								}
							}
						}
						// Family entries are inserted ahead of history, then the dropdown is
						// refiltered with the current text.
						eList.addAll(0, qList);
						new ListTask().execute(edt.getText().toString());
					}
				} else
				{
					numberStr = cList.get(pos).get("number");
					nameStr = cList.get(pos).get("name");
					// isEditable is cleared so this setText does not start a ListTask, and it is
					// restored before locating.
					isEditable = false;

					edt.setText(numberStr);
					edt.setSelection(edt.length());
					cusSpinner.setVisibility(View.INVISIBLE);
					isEditable = true;
					// Reuses the locate button path, which validates the number. Because the edit
					// text now equals numberStr, LocateTask gets the picked name as well.
					onClick(locate);
				}
			}
		});
		listSpinner.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Hides the keyboard when a touch starts on the list. Returning false leaves the
				// touch for the list to handle as a click or scroll.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					imm.hideSoftInputFromWindow(edt.getWindowToken(), 0); //强制隐藏键盘
				}
			
				return false;
			}
		});
		// Wait dialog shared by the locate flow, the order check and the side-menu actions. It
		// cannot be cancelled by Back or by touching outside it.
		waitDialog = new CustomProgressDialog(this);
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// The cancel listener raises the shared stop flag only if it is not already set.
				// onDestroy, the "cancel waiting" button and location errors set the same flag.
				if (!Constants.STOP_LOCATION)
				{
					Constants.setStopLocation(true);
				}
			}
		});
		edtRight = (ImageView)findViewById(R.id.edt_right_zone);
		// The clear icon empties the edit box and hides itself; the TextWatcher then refilters
		// with empty text.
		edtRight.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				edt.setText("");
				edtRight.setVisibility(View.GONE);
			}
		});
		// Monitor the edit box
		edt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{}

			// Shows the clear icon only for non-empty text.
			public void afterTextChanged(Editable s)
			{
				if (!edt.getText().toString().equals(""))
				{
					edtRight.setVisibility(View.VISIBLE);
				} else
				{
					edtRight.setVisibility(View.GONE);
				}
				// Each user edit starts a refilter. Programmatic writes made with isEditable false
				// skip it.
				if (isEditable)
				{
					new ListTask().execute(s.toString());
				}
			}
		});
		// The zoom buttons' animation helper is created only here, so map clicks and zoom presses
		// depend on init having run.
		animUtil = new AnimationUtil(zoomIn,zoomOut);
		mList = new ArrayList<Map<String, String>>();
		eList = new ArrayList<Map<String, String>>();
		// 亲情号码获取
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Polls once a second while LOGIN_FLAG is 0. A value of -1 ends the thread
					// without fetching; any other value resets the family flag and fetches, with
					// results on yinsiHandler.
					while (Constants.LOGIN_FLAG == 0)
					{
						Thread.sleep(1000);
					}
					if (Constants.LOGIN_FLAG == -1)
					{
						return;
					}
					PublicUtil.setFamilyNumberChanged(0);
					FamilyNumberUtil util = new FamilyNumberUtil();
					util.getFamilyNumber(yinsiHandler,ZoneActivity.this);
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}).start();
		prepareLocate = new LocateReceiver();
		registerAppReceiver(prepareLocate, new IntentFilter("com.bridevex.dingweiqinren.main_locate"));
		mReceiver = new LocationReceiverZone();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bridevex.dingweiqinren.locationresult");
		filter.addAction("com.bridevex.dingweiqinren.locationerror");
		registerAppReceiver(mReceiver, filter);
		// The first own-position request is made at the end of init, so locateHandler handles it
		// while firstLocate is still true.
		locateMe(locateHandler);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From API level 33 a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, while broadcasts sent by this
		// app, such as the one in locateHandler, still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else
		{
			registerReceiver(receiver, filter);
		}
	}
	/**
	 * 开始定位
	 * 
	 * @param handler
	 */
	private void locateMe(final Handler handler)
	{
		// locCapability blocks, so it runs on a worker thread. The result goes back to the given
		// handler as what 1 with the location in obj, or as what 0 with a null obj after an XML
		// parser error.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = Message.obtain();
				try
				{
					// Both readings use the same zone, so the zone has no effect on the
					// millisecond difference stored in durationPoint.
					Calendar start = Calendar
							.getInstance(TimeZone.getTimeZone("GMT+8"));
					msg.obj = mClient.locCapability();
					Calendar finish = Calendar
							.getInstance(TimeZone.getTimeZone("GMT+8"));
					durationPoint = finish.getTimeInMillis()
							- start.getTimeInMillis();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (SAXException e)
				{
					e.printStackTrace();
					msg.what = 0;
					handler.sendMessage(msg);
					return;
				} catch (ParserConfigurationException e)
				{
					e.printStackTrace();
					msg.what = 0;
					handler.sendMessage(msg);
					return;
				}
			}

		}).start();
	}
	@Override
	protected void onResume()
	{
		Framework.init(this);
		com.bridevex.dingweiqinren.utils.Log.e("LOCATION_STATE_CURRENT = " + Constants.LOCATION_STATE_CURRENT);
		// If a location request was still running when the screen was left, the wait dialog is
		// shown again.
		if (Constants.LOCATION_STATE_CURRENT == Constants.LOCATION_STATE_DOING)
		{
			if (waitDialog != null && !waitDialog.isShowing())
			{
				waitDialog.show();
			}
		}
		// Reloads history into mList on a background thread every time the screen resumes.
		new AutoTextContentTask().execute();
		super.onResume();
		
		mapView.onResume();
		// The client is restarted only when the last own fix succeeded.
		if (result)
		{
			mClient.restart();
		}
		// Re-shows the waiting dialog that LOCATION_STEP_3 opened, as long as no result, error or
		// cancel has cleared showDialog in the meantime.
		if (showDialog)
		{
			builder.show();//恢复
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
		// Pauses location updates together with the map view.
		mClient.pause();
	}

	@Override
	protected void onStop()
	{
		// Leaves the dropdown closed when the screen is no longer visible.
		if (cusSpinner != null && cusSpinner.getVisibility() == View.VISIBLE)
		{
			cusSpinner.setVisibility(View.INVISIBLE);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Raises the shared stop flag before the receivers that would get the locate result
			// are removed.
			Constants.setStopLocation(true);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// mReceiver and prepareLocate are set to null after unregistering, so these checks skip
		// them on any later pass.
		if (mReceiver != null)
		{
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (prepareLocate != null)
		{
			unregisterReceiver(prepareLocate);
			prepareLocate = null;
		}
		if(recommendFriendReceiver != null)
		{
			unregisterReceiver(recommendFriendReceiver);
		}
		super.onDestroy();
		mapView.onDestroy();
		mClient.stop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mClient.start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// While the address header is open, Back on key-down restores the search bar and consumes
		// the event instead of leaving the screen. Otherwise normal key handling continues.
		if (Constants.ADDRESS_DETAIL
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			Constants.setAddressDetail(false);
			add_back.setVisibility(View.GONE);
			add_title.setVisibility(View.GONE);
			addContent.setVisibility(View.GONE);
			edt.setVisibility(View.VISIBLE);
			// The clear icon comes back only if the edit box still holds text.
			if (edt.getText().length() > 0)
			{
				edtRight.setVisibility(View.VISIBLE);
			}
			locate.setVisibility(View.VISIBLE);
			contact.setVisibility(View.VISIBLE);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		// Results without data are ignored for every request code.
		if (data != null)
		{
			if (requestCode == 1)
			{
				// Request 1 is the contact picker. All whitespace is stripped before validation
				// and storage, so "12 34" becomes "1234". Invalid numbers only show a toast.
				if (!PublicUtil.isMobileNO(data.getStringExtra("number").replaceAll("\\s*", "")))
				{
					Toast.makeText(ZoneActivity.this,
							R.string.str_error_number, Toast.LENGTH_LONG).show();
				} else
				{
					numberStr = data.getStringExtra("number").replaceAll("\\s*", "");
					nameStr = data.getStringExtra("name");
					edt.setText(data.getStringExtra("number").replaceAll("\\s*",
							""));

				}
			} else if (requestCode == 2)
			{
				// Request 2 is OrderActivity, started by the 410 case of mHandler. An order value
				// of 1 resumes the locate with the same number and name; anything else reports
				// failure and closes the wait dialog.
				int order = data.getIntExtra("order", 0);
				if (order == 1)
				{
					if (waitDialog != null)
					{
						waitDialog.setMessage(getString(R.string.str_wait_locating));
						if (!waitDialog.isShowing())
						{
							waitDialog.show();
						}
					}
					new LocateTask(ZoneActivity.this, mHandler, numberStr,
							nameStr).start();
				} else
				{
					Toast.makeText(this, "订购失败", Toast.LENGTH_LONG).show();
					if (waitDialog != null && waitDialog.isShowing())
					{
						waitDialog.dismiss();
					}
				}
			} else if (requestCode == 9)
			{
				// Request 9 closes this screen.
				finish();
			} else if (requestCode == 101)
			{
				// Request 101 is the settings screen. A returned number is written into the edit
				// box, and since isEditable is true this also refilters suggestions.
				edt.setText(data.getStringExtra("number"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 按键点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.locate_contacts_btn:
		{
			// The contacts button opens the side menu only when no keyboard had to be hidden.
			leftMenu.setVisibility(View.VISIBLE);
			boolean keyboardHidden = false;
			try
			{
				if (cusSpinner.getVisibility() == View.VISIBLE)
				{
					cusSpinner.setVisibility(View.INVISIBLE);
					Thread.sleep(50);
				}
				// hideSoftInputFromWindow returns true only when it actually hid the keyboard, so
				// a tap while the keyboard is up just closes it. The menu opens when no keyboard
				// was shown, or when getCurrentFocus is null and the call throws.
				keyboardHidden = imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			if (!keyboardHidden)
			{
				// Rebuilds eList from history and family numbers. The side menu adapter is created
				// once over that same list object, so later rebuilds only need
				// notifyDataSetChanged.
				getNumberList();
				if (tipAdapter == null)
				{
					tipAdapter = new ClockTipAdapter(this, eList);
					tipListView.setAdapter(tipAdapter);
				} else
				{
					tipAdapter.notifyDataSetChanged();
				}
				scrollView.clickMenuBtn();
			}
		}
		break;
		case R.id.center_locate:
			// Once another party's position has been shown, the centre button refreshes both
			// parties through subLocateHandler; before that it refreshes only the own position
			// through locateHandler.
			if(!showCircle)
			{
				locateMe(locateHandler);
			}
			else
			{
				locateMe(subLocateHandler);
			}
			if (cusSpinner != null
					&& cusSpinner.getVisibility() == View.VISIBLE)
			{
				cusSpinner.setVisibility(View.INVISIBLE);
			}
			break;// 居中按钮
		case R.id.zoom_out_locate:
			aMap.animateCamera(CameraUpdateFactory.zoomOut());// 系统自带缩小功能
			if (cusSpinner != null
					&& cusSpinner.getVisibility() == View.VISIBLE)
			{
				cusSpinner.setVisibility(View.INVISIBLE);
			}
			zoomIn.startAnimation(animUtil.getAnimSet());
			zoomOut.startAnimation(animUtil.getAnimSet());
			break;// 缩小按钮
		case R.id.zoom_in_locate:
			aMap.animateCamera(CameraUpdateFactory.zoomIn());// 系统自带放大功能
			if (cusSpinner != null
					&& cusSpinner.getVisibility() == View.VISIBLE)
			{
				cusSpinner.setVisibility(View.INVISIBLE);
			}
			zoomIn.startAnimation(animUtil.getAnimSet());
			zoomOut.startAnimation(animUtil.getAnimSet());
			break;// 放大按钮
		case R.id.address_title_back:
			add_back.setVisibility(View.GONE);
			add_title.setVisibility(View.GONE);
			addContent.setVisibility(View.GONE);
			edt.setVisibility(View.VISIBLE);
			if (edt.getText().length() > 0)
			{
				edtRight.setVisibility(View.VISIBLE);
			}
			locate.setVisibility(View.VISIBLE);
			contact.setVisibility(View.VISIBLE);

			Constants.setAddressDetail(false);
			break;// 地址头布局中的返回按钮
		case R.id.entry_setting:
			// Closes the address header first, so the search bar is back when the settings screen
			// returns.
			if (add_back.getVisibility() == View.VISIBLE)
			{
				onClick(add_back);
			}
			Intent intent_shezhi = new Intent(this, NewSetupActivity.class);
			// Request 101; onActivityResult writes any returned number into the edit box.
			startActivityForResult(intent_shezhi, 101);

			break;// 左下设置按钮
		case R.id.locate_location_btn:
			try
			{
				imm.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e)
			{}
			// Checks run in this order: network, login state, empty input, number format. Each
			// failure shows a toast and stops without locating.
			if (!NetworkTools.isNetworkAvailable(ZoneActivity.this))
			{
				Toast.makeText(ZoneActivity.this,
						R.string.err_server_other_exception, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (Constants.LOGIN_FLAG == 0)
			{
				Toast.makeText(ZoneActivity.this, R.string.str_waiting_login,
						Toast.LENGTH_SHORT).show();
				break;
			}
			String currentStr = edt.getText().toString();
			if (currentStr.equals(""))
			{
				Toast.makeText(ZoneActivity.this, R.string.str_num_empty,
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!PublicUtil.isMobileNO(currentStr))
			{
				Toast.makeText(ZoneActivity.this, R.string.str_error_number,
						Toast.LENGTH_LONG).show();
				break;
			}
			// The wait dialog stays up through LocateTask's progress messages and is closed by
			// mHandler or LocationReceiverZone.
			if (waitDialog != null && !waitDialog.isShowing())
			{
				waitDialog.setMessage(getString(R.string.str_wait_locating));
				waitDialog.show();
			}
			String curNum = edt.getText().toString();
			// If the text still equals numberStr, the known name is kept. A newly typed number
			// replaces numberStr and is located with an empty name.
			if (curNum.equals(numberStr))
			{
				new LocateTask(ZoneActivity.this, mHandler, numberStr, nameStr).start();
			} 
			else
			{
				numberStr = curNum;
				new LocateTask(ZoneActivity.this, mHandler, numberStr,"").start();
			}
			
			if (cusSpinner != null && cusSpinner.getVisibility() == View.VISIBLE)
			{
				cusSpinner.setVisibility(View.INVISIBLE);
			}

			break;// 定位按钮
		case R.id.locate_input_edt:
			if (cusSpinner.getVisibility() == View.INVISIBLE)
			{
				// On the first tap the dropdown only gets the edit box's width. It still appears,
				// because ListTask's onPostExecute shows it whenever the filtered list is
				// non-empty.
				if (!firstClickEdt)
				{
					cusSpinner.getLayoutParams().width = edt.getWidth();//可能只有第一次弹出时候用
					firstClickEdt = true;
				}
				else
				{
					cusSpinner.setVisibility(View.VISIBLE);
				}

				// A flag of 0 means family numbers are still unknown, so a header and a loading
				// "bar" row are shown. A flag of 1 uses the synced list, adding a "none set" row
				// if nothing was synced. Any other non-zero value shows the error row, which
				// onItemClick uses to retry.
				if (PublicUtil.hasFamilyNumberChanged != 0)
				{
					qList = new ArrayList<Map<String, String>>();
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", qinqing);
					qList.add(map);
					if (PublicUtil.hasFamilyNumberChanged == 1)
					{
						List<Map<String, String>> list = PublicUtil.syncFamilyNumbers(false, true, null);

						if (list != null)
						{
							int len = list.size();
							for (int i = 0; i < len; i++)
							{
								Map<String, String> temp = list.get(i);
								qList.add(temp);
							}
						}
						if (qList != null && qList.size() == 1)
						{// 不设置亲情号码
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("name", getString(R.string.str_family_null));
							qList.add(map1);
						}
					} else
					{// 亲情号码获取失败
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("name", getString(R.string.str_family_error));
						qList.add(map1);
					}
				} else
				{
					qList = new ArrayList<Map<String, String>>();
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", qinqing);
					qList.add(map);
					map = new HashMap<String, String>();
					map.put("bar", "bar");
					qList.add(map);
				}
				// Same merge as in onItemClick: deduplicate qList from the end, put it ahead of
				// history in eList, and refilter with the current text.
				if (eList != null && mList != null)
				{
					eList.clear();
					eList.addAll(mList);
					StringBuffer phoneList = new StringBuffer();
					for (int i = qList.size() - 1; i >= 0; i--)
					{
						Map<String, String> info = qList.get(i);
						if (info.get("number") != null)
						{
							if (phoneList.toString().contains(info.get("number")))
							{
								qList.remove(info);
							} else
							{
								phoneList.append(info.get("number") + ",");
							}
						}
					}
					eList.addAll(0, qList);
					new ListTask().execute(edt.getText().toString());
				}
			} else
			{
				// A tap while the dropdown is open closes it.
				cusSpinner.setVisibility(View.INVISIBLE);
			}
			break;// 输入框点击事件
		case R.id.choose_from_contact:
			Intent intent = new Intent();
			intent.setClass(this, AddresslistActivity.class);
			startActivityForResult(intent, 1);
			// The slide-up transition is applied through the parent activity that hosts this
			// screen.
			getParent().overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);// 添加联系人界面过渡效果
			break;// 添加联系人
		default:
			break;
		}
	}

	/**
	 * Called through IHistroyChanged when stored history changes; it reloads mList in the
	 * background.
	 */
	@Override
	public void freshHistroy()
	{
		// 刷新 历史记录
		new AutoTextContentTask().execute();
	}
	/**
	 * 点击对方位置的标志时显示地址详情
	 * 
	 * @param marker
	 */
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// Only the other party's marker opens the address header; taps on the own marker do
		// nothing.
		if(!marker.equals(myMarker))//点击的不是自己
		{
			if(marker.equals(otherMarker))
			{
				markerClick();
			}
		}
		
		// Returning true marks every marker click as handled, so the map applies no default marker
		// behaviour.
		return true;
	}
	
	/**
	 * Swaps the search bar for the address header, but only when a received position and a
	 * non-empty address exist and the header is not already open. ADDRESS_DETAIL then lets Back
	 * and the header's back button undo the swap.
	 */
	private void markerClick()
	{
		if (!Constants.ADDRESS_DETAIL)
		{
			if (lat != 0 && lon != 0 && address != null
					&& !address.equals(""))
			{
				add_back.setVisibility(View.VISIBLE);
				add_title.setVisibility(View.VISIBLE);
				addContent.setVisibility(View.VISIBLE);
				edt.setVisibility(View.GONE);
				locate.setVisibility(View.GONE);
				contact.setVisibility(View.GONE);
				edtRight.setVisibility(View.GONE);
				zoomOut.clearAnimation();
				zoomIn.clearAnimation();
				zoomOut.setVisibility(View.VISIBLE);
				zoomIn.setVisibility(View.VISIBLE);
				zoomIn.startAnimation(animUtil.getAnimSet());
				zoomOut.startAnimation(animUtil.getAnimSet());
				Constants.setAddressDetail(true);
			}
		}
	}
	
	/**
	 * 设置下拉列表的宽度
	 */
	private void setPhoneLayout()
	{
		ViewTreeObserver vto = layout_top_title.getViewTreeObserver();
		// Waits for the next layout pass so edt has a measured width, copies that width to the
		// dropdown, then removes the listener so it runs only once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				cusSpinner.getLayoutParams().width = edt.getWidth();
				layout_top_title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancelling a dialog that uses this activity as its cancel listener also stops
		// RecommendFriendService.
		dialog.dismiss();
		Intent service = new Intent(this,RecommendFriendService.class);
		stopService(service);
	}
	
	@Override
	public void onResult(String result,String url,final String desc)
	{
		com.bridevex.dingweiqinren.utils.Log.e("result = " + result);
		com.bridevex.dingweiqinren.utils.Log.e("url = " + url);
		com.bridevex.dingweiqinren.utils.Log.e("desc = " + desc);
		// Called by RecommendFriendReceiver. It closes the recommend wait dialog if one exists,
		// and the SMS composer opens for any result code.
		if(waitForRecoomendDialog != null)
		{
			waitForRecoomendDialog.dismiss();
		}
		if(!result.equals("200"))
		{
		}
		//跳转到发送短信界面
		Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));
		// smsto: with no number lets the user choose the recipient in the messaging app. The body
		// is a string resource followed by a share address.
		intent.putExtra("sms_body",getResources().getString(R.string.str_message_send_info) + "http://share.example/r.jsp");
		startActivity(intent);
	}
	
	/**
	 * Builds the other party's marker content: a tip layout showing address, time and number,
	 * which getViewBitmap turns into the marker icon.
	 */
	private View getView(String addr,String clock,String number)
	{
		if(addr == null)
		{
			addr = "";
		}
		else if(clock == null)
		{
			clock = "";
		}
		else if(number == null)
		{
			number = "";
		}
		View view = getLayoutInflater().inflate(R.layout.new_pop_tip, null);
		TextView address = (TextView)view.findViewById(R.id.address_txt2);
		TextView time = (TextView)view.findViewById(R.id.clock_txt2);
		TextView tel = (TextView)view.findViewById(R.id.number_txt2);
		address.setText(addr);
		time.setText(clock);
		tel.setText(number);
		return view;
	}
	/**
	 * Layout used as the icon of the own-position marker.
	 */
	private View getAntherView()
	{
		return getLayoutInflater().inflate(R.layout.my_location, null);
	}
	/**
	 * 将View绘制为Bitmap
	 */
	private Bitmap getViewBitmap(View view)
	{
		// A view that is not attached has no size. It is therefore measured without limits and
		// laid out at its natural size before its drawing cache can hold pixels for the marker
		// icon.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
	
	/**
	 * 获取历史记录
	 */
	private void listHistory()
	{
		// Always produces the history header, followed by the stored history or a single "no
		// history" row when none exists.
		if (mList != null)
		{
			mList.clear();
		} else
		{
			mList = new ArrayList<Map<String, String>>();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", lishi);
		mList.add(map);
		LocationUtil lu = new LocationUtil();
		List<Map<String, String>> tempList = lu.getHistoryLocate(ZoneActivity.this);
		if (tempList != null && tempList.size() > 0)
		{
			mList.addAll(tempList);
		} else
		{
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("name", getString(R.string.str_history_null));
			mList.add(map1);
		}
	}

	/**
	 * 将最近的历史记录和亲情号码放到tipList中
	 */
	private void getNumberList()
	{
		// 刷新历史记录
		listHistory();
		
		// 刷新亲情号码
		if (qList != null)
		{
			// qList is cleared in place and refilled, so earlier references to it see the new
			// rows.
			qList.clear();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", qinqing);
		qList.add(map);
		// A non-empty sync list is used as is. An empty list shows the "none set" row only when
		// the flag is 1. A null list, or an empty one under any other flag, shows the error row.
		List<Map<String, String>> list = PublicUtil.syncFamilyNumbers(false, true, null);
		if (list != null && list.size() > 0)
		{
			int len = list.size();
			for (int i = 0; i < len; i++)
			{
				Map<String, String> temp = list.get(i);
				qList.add(temp);
			}
		} else if (list != null && list.size() == 0
				&& PublicUtil.hasFamilyNumberChanged == 1)
		{// 不设置亲情号码
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("name", getString(R.string.str_family_null));
			qList.add(map1);
		} else
		{// 亲情号码获取失败
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("name", getString(R.string.str_family_error));
			qList.add(map1);
		}
		// Same merge as in the dropdown paths, but without refiltering, since the side menu shows
		// eList directly.
		if (eList != null && mList != null)
		{
			eList.clear();
			eList.addAll(mList);
			StringBuffer phoneList = new StringBuffer();
			for (int i = qList.size() - 1; i >= 0; i--)
			{
				Map<String, String> info = qList.get(i);
				if (info.get("number") != null)
				{
					if (phoneList.toString().contains(info.get("number")))
					{
						qList.remove(info);
					} else
					{
						phoneList.append(info.get("number") + ",");
					}
				}
			}
			eList.addAll(0, qList);
		}
	}
	/**
	 * 智能提示的异步任务(输入框中有内容)
	 */
	class ListTask extends AsyncTask<String, Void, Void>
	{
		/**
		 * Filled on the background thread and then published as cList. Adapters created earlier
		 * keep their own lists.
		 */
		private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				// Empty text copies all of eList after a 200 ms pause. Otherwise only the two
				// headers and rows whose number or name contains the text are kept.
				String content = params[0];
				if (content == null || content.equals(""))
				{
					try
					{
						Thread.sleep(200);
					} catch (Exception e)
					{}
					list.addAll(eList);
				} else
				{
					for (Map<String, String> map : eList)
					{
						// "亲情号码"或"历史记录"标题直接添加到集合中
						String number = map.get("number");
						// Rows without a number are kept only if they are headers, so rows such as
						// "no history" or "none set" drop out as soon as any text is typed.
						if (number == null || number.equals(""))
						{
							if ((map.get("name") != null && map.get("name").equals(lishi)) || (map.get("name") != null && map.get("name").equals(qinqing)))
							{
								list.add(map);
							}
						} else
						{
							String name = map.get("name");
							if (number.contains(content) || name.contains(content))
							{
								list.add(map);
							}
						}
					}
				}
				// Removes headers that have nothing under them. A trailing history header is
				// dropped, and if only the family header is left, the list becomes empty. Example:
				// no matches gives [family, history], then [family], then [], and onPostExecute
				// hides the dropdown.
				if (list.size() > 1)
				{
					Map<String, String> tail1 = list.get(list.size() - 1);
					if (tail1.get("name") != null && tail1.get("name").equals(lishi))
					{
						list.remove(tail1);
					}
					if (list.size() == 1)
					{
						list.remove(0);
					}
				}
				// If the second row is the history header, the family header at index 0 has no
				// matches and is removed. Example: [family, history, h1] becomes [history, h1].
				if (list.size() > 1)
				{
					Map<String, String> head = list.get(1);
					if (head.get("name") != null && head.get("name").equals(lishi))
					{
						list.remove(0);
					}
				}
				cList = list;
			} catch (Exception e)
			{
				e.printStackTrace();
				// On an exception the rows gathered so far are still published.
				cList = list;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the main thread. An empty result hides the dropdown; otherwise a new adapter
			// over cList is set and the dropdown is shown.
			if (cList.size() == 0)
			{
				cusSpinner.setVisibility(View.INVISIBLE);
			} else
			{
				mAdapter = new ListAdapter(ZoneActivity.this,cList);
				if (mAdapter != null)
				{
					cusSpinner.setVisibility(View.VISIBLE);
					listSpinner.setAdapter(mAdapter);
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 智能提示的异步任务(输入框无内容)
	 */
	class AutoTextContentTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// Builds mList in the same way as listHistory, but on a background thread. It rebuilds
			// mList in place, so eList picks up the change only at its next merge.
			if (mList != null)
			{
				mList.clear();
			} else
			{
				mList = new ArrayList<Map<String, String>>();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", lishi);
			mList.add(map);
			LocationUtil lu = new LocationUtil();
			List<Map<String, String>> qlist = lu.getHistoryLocate(ZoneActivity.this);
			if (qlist != null && qlist.size() > 0)
			{
				mList.addAll(qlist);
			} else
			{
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("name", getString(R.string.str_history_null));
				mList.add(map1);
			}
			com.bridevex.dingweiqinren.utils.Log.e("AutoTextContentTask" + mList.size());
			return null;
		}
	}

	/**
	 * 智能提示的ListView的Adapter
	 */
	class ListAdapter extends BaseAdapter
	{
		private List<Map<String, String>> list;
		private LayoutInflater inflater;

		public ListAdapter(Context context, List<Map<String, String>> list)
		{
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public boolean isEnabled(int position)
		{
			// Rows without a number cannot be selected, except the family-error row, which
			// onItemClick uses to retry the family-number fetch.
			boolean isEnable = true;
			Map<String, String> map = list.get(position);
			String num = map.get("number");
			if (num == null || num.equals(""))
			{
				String name = map.get("name");
				if (name == null || !name.equals(getString(R.string.str_family_error)))
				{
					isEnable = false;
				}
			}
			return isEnable;
		}

		@Override
		public Object getItem(int position)
		{
			// Code in this class reads rows straight from cList by position, not through getItem
			// or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Rows are recycled, so the visibility of the name, number and bar views is set
				// again for every row.
				convertView = inflater.inflate(R.layout.unclickable_item_bar, null);
			}
			TextView nameTxt = (TextView) convertView.findViewById(R.id.un_name);
			TextView numberTxt = (TextView) convertView.findViewById(R.id.un_number);
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.bar);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.unclick_item_bg);
			Map<String, String> map = list.get(position);
			// A map with a "bar" key is the loading row and shows only a progress bar.
			if (map.get("bar") != null)
			{
				nameTxt.setVisibility(View.GONE);
				numberTxt.setVisibility(View.GONE);
				bar.setVisibility(View.VISIBLE);
			} else
			{
				nameTxt.setVisibility(View.VISIBLE);
				numberTxt.setVisibility(View.VISIBLE);
				bar.setVisibility(View.GONE);
				// Headers show only their title on the tag background. Other rows show the name,
				// plus the number when one is present.
				if ((map.get("name").equals(qinqing)) || (map.get("name").equals(lishi)))
				{
					nameTxt.setText(map.get("name"));
					numberTxt.setVisibility(View.GONE);
					layout.setBackgroundResource(R.drawable.tag_bg);
				} else
				{
					String num = map.get("number");
					if (num != null && !num.equals(""))
					{
						nameTxt.setText(map.get("name"));
						numberTxt.setText(num);
						numberTxt.setVisibility(View.VISIBLE);
					} else
					{
						nameTxt.setText(map.get("name"));
						numberTxt.setVisibility(View.GONE);
					}
					layout.setBackgroundResource(R.drawable.unclickable_contact_bg_thin);
				}
			}
			return convertView;
		}
	}

	/**
	 * 前面智能提示的Adapter
	 */
	class ClockTipAdapter extends BaseAdapter
	{
		private List<Map<String, String>> list;
		private LayoutInflater inflater;
		/**
		 * Expanded state of each row, keyed by the row position as a string.
		 */
		private Map boolMap;

		public ClockTipAdapter(Context context, List<Map<String, String>> list)
		{
			this.list = list;
			inflater = LayoutInflater.from(context);
			// Keys "0" to "19" start as false. Positions beyond that are absent, and the
			// Boolean.TRUE checks read them as collapsed.
			boolMap = new HashMap();
			for (int i = 0; i < 20; i++)
			{
				boolMap.put(i + "", false);
			}
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.selectpeople_list_item, null);
			}
			final TextView numberTxt = (TextView)convertView.findViewById(R.id.un_number2);
			final ImageView arrow = (ImageView)convertView.findViewById(R.id.menu_arrow);
			RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.unclick_item_bg2);
			final LinearLayout locateLayout = (LinearLayout)convertView.findViewById(R.id.his_locate_layout);
			locateLayout.setBackgroundResource(R.color.black);
			// 复用的行显示本行自己的展开状态
			boolean open = Boolean.TRUE.equals(boolMap.get(position + ""));
			locateLayout.setVisibility(open ? View.VISIBLE : View.GONE);
			arrow.setBackgroundResource(open ? R.drawable.menu_arrow_down : R.drawable.menu_arrow_right);
			//定位按钮监听
			final LinearLayout locationLayout = (LinearLayout)convertView.findViewById(R.id.list_item2);
			// The locate action stores this row's number in childMobile and runs the order check;
			// the result arrives in mHandler_dinggou.
			locationLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					childMobile = numberTxt.getText().toString();
					waitDialog.setMessage(getString(R.string.str_searching));
					waitDialog.show();
					new OrderUtil().checkOrdered(mHandler_dinggou, ZoneActivity.this);
				}
			});
			//历史记录按钮监听
			LinearLayout historyLayout = (LinearLayout)convertView.findViewById(R.id.list_item);
			// The history action opens the history screen with this row's number and the stored
			// session id, or an empty string when no session is stored.
			historyLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					//进入历史记录界面
					Intent intent_history = new Intent(ZoneActivity.this, History_tiaojian.class);
					intent_history.putExtra("childMobile", numberTxt.getText().toString());
					SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
					String session = sp.getString("x-session-id", "");
					intent_history.putExtra("sessionid", session);
					startActivity(intent_history);
				}
			});
			// Headers get a gray row that cannot be clicked and has no arrow. The "no history",
			// "none set" and error rows show text only. Rows with a number get the arrow and
			// expand on tap.
			Map<String, String> map = list.get(position);
			if (map.get("name") != null)
			{
				if (!map.get("name").equals(qinqing) && !map.get("name").equals(lishi))
				{
					if (map.get("name").equals(getString(R.string.str_history_null))
							|| map.get("name").equals(getString(R.string.str_family_null)) || map.get("name").equals(getString(R.string.str_family_error)))
					{
						if (map.get("name").equals(getString(R.string.str_family_error)))
						{
							// The error row shows fixed text instead of its name.
							numberTxt.setText("获取亲情号码失败");

						} else
						{
							numberTxt.setText(map.get("name"));// 亲情号码不可用
						}
						arrow.setVisibility(View.GONE);
						layout.setClickable(false);
					} else
					{
						String num = map.get("number");
						if (num != null && !num.equals(""))
						{
							arrow.setVisibility(View.VISIBLE);
							numberTxt.setText(num);
							layout.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// The expanded state is keyed by row position; a position
									// not yet in the map is collapsed. A toggle flips the arrow and
									// shows or hides the action row.
									if (!Boolean.TRUE.equals(boolMap.get(position + "")))
									{
										arrow.setBackgroundResource(R.drawable.menu_arrow_down);
										locateLayout.setVisibility(View.VISIBLE);
										boolMap.put(position + "", true);
									} else
									{
										arrow.setBackgroundResource(R.drawable.menu_arrow_right);
										locateLayout.setVisibility(View.GONE);
										boolMap.put(position + "", false);
									}
								}
							});
						}
					}
				} else
				{
					numberTxt.setText(map.get("name"));
					arrow.setVisibility(View.GONE);
					layout.setBackgroundResource(R.color.light_gray);
					layout.setClickable(false);
				}
			}
			return convertView;
		}
	}

	/**
	 * 亲情号码获取结果处理
	 */
	private Handler yinsiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A what of -2 while the dropdown is open is treated as a lost session: login_type is
			// reset to 0 and the login screen replaces this one.
			if (cusSpinner.getVisibility() == View.VISIBLE && msg.what == -2)
			{
				SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
				sp.edit().putInt("login_type", 0).commit();
				Toast.makeText(ZoneActivity.this,R.string.str_error_session_lost, Toast.LENGTH_LONG).show();
				Intent loginIntent = new Intent(ZoneActivity.this,FirstActivity.class);
				startActivity(loginIntent);
				finish();
			} else
			{
				// 刷新数据
				if (cusSpinner.getVisibility() == View.VISIBLE && PublicUtil.hasFamilyNumberChanged != 0)
				{
					// Only while the dropdown is visible and the flag is non-zero, a fresh qList
					// replaces the one holding the loading row. A flag of 1 uses the synced
					// numbers; any other non-zero value shows the error row. The merge and
					// refilter then follow as in onClick.
					qList = new ArrayList<Map<String, String>>();
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", qinqing);
					qList.add(map);
					if (PublicUtil.hasFamilyNumberChanged == 1)
					{
						List<Map<String, String>> list = PublicUtil.syncFamilyNumbers(false, true, null);
						if (list != null)
						{
							int len = list.size();
							for (int i = 0; i < len; i++)
							{
								Map<String, String> temp = list.get(i);
								qList.add(temp);
							}
						}
						if (qList != null && qList.size() == 1)
						{
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("name", getString(R.string.str_family_null));
							qList.add(map1);
						}
					} else
					{
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("name", getString(R.string.str_family_error));
						qList.add(map1);
					}
					if (eList != null && mList != null)
					{
						eList.clear();
						eList.addAll(mList);
						StringBuffer phoneList = new StringBuffer();
						for (int i = qList.size() - 1; i >= 0; i--)
						{
							Map<String, String> info = qList.get(i);
							if (info.get("number") != null)
							{
								if (phoneList.toString().contains(info.get("number")))
								{
									qList.remove(info);
								} else
								{
									phoneList.append(info.get("number") + ",");
								}
							}
						}
						eList.addAll(0, qList);
						new ListTask().execute(edt.getText().toString());
					}
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * 定位请求各阶段的结果处理
	 */
	private final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Messages follow the progress of a request. Step 2 changes the wait text, step 3
			// replaces the wait dialog with the waiting dialog, 1000 starts an order check, and
			// the error codes close the dialogs and show a message.
			switch (msg.what)
			{
			// The code's labels mark 1 and 411 as already ordered; both restart LocateTask for the
			// same number and name.
			case 1:// 已订购
			case 411:// 已订购
				waitDialog.setMessage("已订购， "
						+ getString(R.string.str_wait_locating));
				new LocateTask(ZoneActivity.this, mHandler, numberStr, nameStr).start();
				break;
			case Constants.CTE_EXCEPTION:// 超时
			case -1:
			{
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				Toast.makeText(ZoneActivity.this, R.string.err_timeout, Toast.LENGTH_LONG).show();
			}
				break;
			case Constants.CE_EXCEPTION:// 服务器异常
			case -2:
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				Toast.makeText(ZoneActivity.this,
						R.string.err_server_other_exception, Toast.LENGTH_LONG)
						.show();
				break;
			// The code's label marks 410 as not ordered. It opens OrderActivity with request code
			// 2, and onActivityResult then resumes the locate or gives up.
			case 410:// 未订购
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				Intent i = new Intent();
				i.setClass(ZoneActivity.this, OrderActivity.class);
				i.putExtra("name", nameStr);
				i.putExtra("number", numberStr);
				startActivityForResult(i, 2);
				break;
			// Session expired: login_type is reset to 0 and the login screen replaces this one.
			case 408:// session过期
			{
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				SharedPreferences sp = getSharedPreferences("login", 0);
				sp.edit().putInt("login_type", 0).commit();
				Toast.makeText(ZoneActivity.this,
						R.string.str_error_session_lost, 1).show();
				Intent loginIntent = new Intent(ZoneActivity.this,
						FirstActivity.class);
				startActivity(loginIntent);
				finish();
				break;
			}
			case -3: // 数据格式异常
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				Toast.makeText(ZoneActivity.this, "数据异常，请重试。", Toast.LENGTH_LONG)
						.show();
				break;
			// Each of these failure cases closes the wait dialog, then stops the chronometer and
			// dismisses the waiting dialog if it is showing, and only then shows its own message.
			case Constants.LOCATE_ERROR_TRAN: // 查询结果失败
			{
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				if (builder != null && builder.isShowing())
				{
					if (chronometer != null)
					{
						chronometer.stop();
					}
					builder.dismiss();
				}
				new AlertDialog.Builder(ZoneActivity.this)
						.setTitle(R.string.str_wait_locate_andfail)
						.setNegativeButton(getString(R.string.str_tip_sure),
								null).setMessage("查询定位结果失败，请重试。").show();
				break;
			}
			case Constants.LOCATE_FAILED_SEARCH: // 查询结果失败
			{
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				if (builder != null && builder.isShowing())
				{
					if (chronometer != null)
					{
						chronometer.stop();
					}
					builder.dismiss();
				}
				new AlertDialog.Builder(ZoneActivity.this)
						.setTitle(R.string.str_wait_locate_andfail)
						.setNegativeButton(getString(R.string.str_tip_sure),
								null).setMessage("查询定位结果失败，可能由于对方手机关机或不在服务区导致。").show();
				break;
			}
			case Constants.LOCATE_NO_RESPONSE: // 未获取到结果
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				if (builder != null && builder.isShowing())
				{
					if (chronometer != null)
					{
						chronometer.stop();
					}
					builder.dismiss();
				}
				new AlertDialog.Builder(ZoneActivity.this)
						.setTitle(R.string.str_wait_locate_andfail)
						.setNegativeButton(getString(R.string.str_tip_sure),
								null).setMessage("定位服务无响应。").show();
				break;
			case Constants.LOCATE_FAILED_REFUSE: // 请求被拒绝
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				if (builder != null && builder.isShowing())
				{
					if (chronometer != null)
					{
						chronometer.stop();
					}
					builder.dismiss();
				}
				new AlertDialog.Builder(ZoneActivity.this)
						.setTitle(R.string.str_wait_locate_andfail)
						.setNegativeButton(getString(R.string.str_tip_sure),
								null).setMessage("定位请求被拒绝。").show();
				break;
			case Constants.LOCATE_FAILED: // 请求定位失败
			{
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				if (builder != null && builder.isShowing())
				{
					if (chronometer != null)
					{
						chronometer.stop();
					}
					builder.dismiss();
				}
				new AlertDialog.Builder(ZoneActivity.this)
						.setTitle(R.string.str_wait_locate_andfail)
						.setNegativeButton(getString(R.string.str_tip_sure),
								null).setMessage("请求定位失败，请重试。").show();
				break;
			}
			// Step 2 only changes the wait dialog's text; the dialog stays up.
			case Constants.LOCATION_STEP_2:
			{
				waitDialog.setMessage(getString(R.string.str_wait_locate_result));
				break;
			}
			// Step 3 replaces the wait dialog with the waiting dialog. Its chronometer starts from
			// zero because its base is set to the current elapsed time. The dialog ignores Back,
			// so it ends only through its buttons, a result or error broadcast, or one of the
			// failure cases here.
			case Constants.LOCATION_STEP_3:
			{
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				View view = LayoutInflater.from(ZoneActivity.this).inflate(R.layout.locate_prompt_dialog, null);
				chronometer = (Chronometer) view.findViewById(R.id.chronometer);
				chronometer.setFormat("您已等待%s");
				chronometer.setBase(SystemClock.elapsedRealtime());// 计时器清零
				chronometer.start();
				builder = new AlertDialog.Builder(ZoneActivity.this)
						.setView(view)
						.setCancelable(false)
						.setPositiveButton("拨打电话",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										Intent intent = new Intent();
										intent.setAction("android.intent.action.CALL");
										// The call button dials numberStr directly; the waiting
										// dialog stays open.
										intent.setData(Uri.parse("tel:" + numberStr));
										startActivity(intent);
									}
								})
						.setNegativeButton("取消等待",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface dialog, int which)
									{
										if (chronometer != null)
										{
											chronometer.stop();
										}
										dialog.dismiss();
										// Cancelling raises the stop flag and clears showDialog so
										// onResume does not reopen the dialog.
										Constants.setStopLocation(true);
										showDialog = false;
									}
								}).show();
				// Recorded so onResume can show the dialog again after the screen comes back.
				showDialog = true;
				break;
			}
			// Closes the waiting dialog and asks OrderUtil.authOrder to check the order, which
			// reports back to this same handler.
			case 1000:
			{
				if (builder != null && builder.isShowing())
				{
					if (chronometer != null)
					{
						chronometer.stop();
					}
					builder.dismiss();
				}
				waitDialog.setMessage(getString(R.string.str_wait_checking_order));
				OrderUtil order = new OrderUtil();
				order.authOrder(mHandler, ZoneActivity.this);
				break;
			}
			case Constants.IO_EXCEPTION:
			{
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				if (builder != null && builder.isShowing())
				{
					if (chronometer != null)
					{
						chronometer.stop();
					}
					builder.dismiss();
				}
				new AlertDialog.Builder(ZoneActivity.this)
						.setTitle(R.string.str_wait_locate_andfail)
						.setNegativeButton(getString(R.string.str_tip_sure),
								null).setMessage("数据异常，请重试。").show();
				break;
			}
			case Constants.PARSE_EXCEPTION:
			{
				if (waitDialog != null && waitDialog.isShowing())
				{
					waitDialog.dismiss();
				}
				if (builder != null && builder.isShowing())
				{
					if (chronometer != null)
					{
						chronometer.stop();
					}
					builder.dismiss();
				}
				new AlertDialog.Builder(ZoneActivity.this)
						.setTitle(R.string.str_wait_locate_andfail)
						.setNegativeButton(getString(R.string.str_tip_sure),
								null).setMessage("数据异常，请重试。").show();
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Handler mHandler_dinggou = new Handler()
	{
		public void handleMessage(Message msg)
		{
	
			// Every result first closes the wait dialog that the side-menu locate action opened.
			if (waitDialog != null && waitDialog.isShowing())
			{
				waitDialog.dismiss();
			}

		
			switch(msg.what)
			{
			case -2:
				Toast.makeText(ZoneActivity.this, R.string.err_server_other_exception, 0).show();
				break;
			case -1:
				Toast.makeText(ZoneActivity.this, R.string.err_timeout, 0).show();
				break;
			// With more than the header in qList, 200 continues only if childMobile equals some
			// value, name or number, in one of the family maps. Otherwise a toast is shown and
			// nothing opens. With only the header, no check is made.
			case 200:
				if(1 < qList.size())
				{
					boolean flag = false;
					search:
					for(Map<String,String> element : qList)
					{
						if(element == null)
						{
							continue;
						}
						Iterator<Map.Entry<String, String>> iterator = element.entrySet().iterator();
						while (iterator.hasNext())
						{
							Map.Entry<String, String> entry = iterator.next();
							String number = entry.getValue();
							//比较属性值
							if (childMobile.equals(number))
							{
								flag = true;
								break search;
							}
						}
					}
					if(!flag)
					{
						Toast.makeText(ZoneActivity.this, R.string.str_familynumber_prompt_error, 0).show();
						return;
					}
				}
				// Opens the timed-locating screen with the chosen number and the stored session
				// id.
				Intent intent_location = new Intent(ZoneActivity.this, TimingAndLocatingActivity.class);
				intent_location.putExtra("childMobile", childMobile);
				System.out.println("----"+childMobile);
				SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
				String session = sp.getString("x-session-id", "");
				intent_location.putExtra("sessionid", session);
				startActivity(intent_location);
			
				break;
			case 408:
				SharedPreferences sp_dinggou = getSharedPreferences("login", 0);
				sp_dinggou.edit().putInt("login_type", 0).commit();
				Toast.makeText(ZoneActivity.this, R.string.str_error_session_lost, 1).show();
				Intent loginIntent = new Intent(ZoneActivity.this,FirstActivity.class);
				// CLEAR_TOP removes the activities above the login screen when it is already in
				// the task.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				finish();
				break;
	
			// 410 and 411 ask whether to subscribe. On yes, OrderActivity gets the code and
			// msg.obj, which is cast to String.
			case 410:
				int messagewhat2=msg.what;
				final String messageobj2=(String)msg.obj;
				 new AlertDialog.Builder(ZoneActivity.this)
				  .setTitle("")
				  .setMessage("该功能只限手机导航包月用户使用，是否要进行包月订购？")
				  .setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
		
						Intent intent_dinggou = new Intent();
						intent_dinggou.setClass(ZoneActivity.this,OrderActivity.class);
						intent_dinggou.putExtra("order_type",messagewhat2);
						intent_dinggou.putExtra("order_content",messageobj2);
						startActivity(intent_dinggou);
					
					}
				}) .setNegativeButton("否", null).show();
				break;
			
			case 411:
				int messagewhat=msg.what;
				final String messageobj=(String)msg.obj;
				 new AlertDialog.Builder(ZoneActivity.this)
				  .setTitle("")
				  .setMessage("该功能只限手机导航包月用户使用，是否要进行包月订购？")
				  .setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
		
						Intent intent_dinggou = new Intent();
						intent_dinggou.setClass(ZoneActivity.this,OrderActivity.class);
						intent_dinggou.putExtra("order_type",messagewhat);
						intent_dinggou.putExtra("order_content",messageobj);
						startActivity(intent_dinggou);
					
					}
				}) .setNegativeButton("否", null).show();
				break;
				
			default:
				// Any other code shows msg.obj as the message; the cast requires obj to be a
				// String or null.
				Toast.makeText(ZoneActivity.this, (String) msg.obj, 0).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private Handler locateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// what 1 carries a location from locateMe; what 0 means the request failed before a
			// location was returned.
			if (msg.what == 1)
			{
				locPoint = (CmccLocation) msg.obj;
				//在地图上标出
				if (locPoint.getErrorCode() == 200)
				{
					result = true;
					// On a usable fix the map is cleared of every marker and circle, including the
					// other party's, so only the own marker is drawn afterwards.
					postType = locPoint.getPosType();
					//清除地图上的东西
					aMap.clear();
					Log.e("定位成功",locPoint.getLatitude() + "，" + locPoint.getLongitude());
					//点的坐标
					selfPoint = new LatLng(locPoint.getLatitude(), locPoint.getLongitude());
					// The own marker's icon is the my_location layout rendered to a bitmap.
					myMarker = aMap.addMarker(new MarkerOptions().position(selfPoint).icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getAntherView()))));
					// A non-zero position type adds a 500 m circle with a blue outline and a
					// translucent fill (alpha 80 of 255), built from the RGB parts of 0xa1c2f4.
					if (postType != 0)
					{
						//地图上画圈
						CircleOptions co = new CircleOptions();
						co.center(selfPoint);
						co.fillColor(Color.argb(80, Color.red(0xa1c2f4), Color.green(0xa1c2f4), Color.blue(0xa1c2f4)));
						co.strokeColor(Color.BLUE);
						co.strokeWidth(1);
						co.radius(500);
						aMap.addCircle(co);
					}
					// Zoom 15, facing north and flat. When the animation finishes, selfCentredCallback
					// records the resulting position as the centre reference.
					CameraPosition cp = new CameraPosition.Builder().zoom(15).target(selfPoint).bearing(0).tilt(0.0f).build();
					aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), selfCentredCallback);
					// After the first successful fix, later failures return the camera to the
					// recorded centre instead of only showing a toast.
					firstLocate = false;
				} else
				{
					result = false;
					// On the first request a failure only shows a toast. Later failures animate
					// back to cameraUpdate_center, or show a toast when no centre has been
					// recorded.
					if(firstLocate)
					{
						Toast.makeText(ZoneActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Log.e("定位失败","-------");
						if(cameraUpdate_center != null)
						{
							aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraUpdate_center));
						}
						else {
							Toast.makeText(ZoneActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else
			{
				// Reached when locateMe reported a parser error.
				result = false;
				Toast.makeText(ZoneActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
			}
			// 从分享位置的链接启动时（FirstActivity 经 MainActivity 传来 lat/lon/location，单位百万分之一度），
			// 本机位置之后像定位结果一样显示链接里的位置和地址
			Intent link = getIntent();
			// This check runs after every fix, whether it succeeded or not. removeExtra makes sure
			// the link's position is broadcast only once. Example: a lat extra of 39904200 is sent
			// as the string "39.9042".
			if (link.getIntExtra("lat", 0) != 0)
			{
				sendBroadcast(new Intent("com.bridevex.dingweiqinren.locationresult").putExtra("lat", String.valueOf(link.getIntExtra("lat", 0) / 1E6))
						.putExtra("lon", String.valueOf(link.getIntExtra("lon", 0) / 1E6)).putExtra("location", link.getStringExtra("location")));
				link.removeExtra("lat");
			}
			super.handleMessage(msg);
		}
	};
   //第二次定位的结果处理
	private Handler subLocateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Used by the centre button once showCircle is set. It handles the same messages as
			// locateHandler but leaves result and firstLocate unchanged.
			if (msg.what == 1)
			{
				
				locPoint = (CmccLocation) msg.obj;
				//在地图上标出
				if (locPoint.getErrorCode() == 200)
				{
					postType = locPoint.getPosType();
					//清除地图上的东西
					aMap.clear();
					Log.e("定位成功",locPoint.getLatitude() + "，" + locPoint.getLongitude());
					//点的坐标
					selfPoint = new LatLng(locPoint.getLatitude(), locPoint.getLongitude());
					myMarker = aMap.addMarker(new MarkerOptions().position(selfPoint).icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getAntherView()))));
					if (postType != 0)
					{
						//地图上画圈
						CircleOptions co = new CircleOptions();
						co.center(selfPoint);
						co.fillColor(Color.argb(80, Color.red(0xa1c2f4), Color.green(0xa1c2f4), Color.blue(0xa1c2f4)));
						co.strokeColor(Color.BLUE);
						co.strokeWidth(1);
						co.radius(500);
						aMap.addCircle(co);
					}
					// After the clear, the other party's marker and 500 m circle are redrawn at
					// point, using the current address, clock and numberStr.
					if (point != null)
					{
						//对方位置
						otherMarker = aMap.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(address,clock,numberStr)))));
						CircleOptions co = new CircleOptions();
						co.center(point);
						co.fillColor(Color.argb(80, Color.red(0xa1c2f4), Color.green(0xa1c2f4), Color.blue(0xa1c2f4)));
						co.strokeColor(Color.BLUE);
						co.strokeWidth(1);
						co.radius(500);
						aMap.addCircle(co);
					}
					try 
					{
						// Builds bounds from whichever positions exist and animates to fit them
						// with 50 px padding; bothShownCallback then records the new centre. An
						// exception from building or animating is printed, and the camera stays
						// where it was.
						LatLngBounds.Builder llb2 = new LatLngBounds.Builder();
						if (selfPoint != null)
						{
							llb2.include(selfPoint);
						}
						if (point != null)
						{
							llb2.include(point);
						}
						aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(llb2.build(), 50),bothShownCallback);
					} catch (Exception e1) {
						
						e1.printStackTrace();
					};
				}else
				{
					// A failed refresh returns the camera to the recorded centre, or shows a toast
					// when none exists.
					Log.e("定位失败","-------");
					if(cameraUpdate_center != null)
					{
						aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraUpdate_center));
					}
					else {
						Toast.makeText(ZoneActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
					}
				}
			} else
			{
				Toast.makeText(ZoneActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * When the own-position animation completes, sets the centre button to sub_map_return_btn and
	 * records the resulting camera position as the centre reference. onCancel is empty, so an
	 * interrupted animation records nothing.
	 */
	private AMap.CancelableCallback selfCentredCallback = new AMap.CancelableCallback()
	{
		
		@Override
		public void onFinish()
		{
			center = (Button)acbuwaPage.findViewById(R.id.center_locate);
			center.setBackgroundResource(R.drawable.sub_map_return_btn);
			cameraUpdate_center = aMap.getCameraPosition();
		}
		
		@Override
		public void onCancel()
		{
			
		}
	};
	/**
	 * Same as selfCentredCallback, but for the view that fits both parties.
	 */
	private AMap.CancelableCallback bothShownCallback = new AMap.CancelableCallback()
	{
		
		@Override
		public void onFinish()
		{
			center.setBackgroundResource(R.drawable.sub_map_return_btn);
			cameraUpdate_center = aMap.getCameraPosition();
		}
		
		@Override
		public void onCancel()
		{
			
		}
	};
	/**
	 * Same as selfCentredCallback, but uses the other button image after the camera centres on the
	 * other party.
	 */
	private AMap.CancelableCallback otherCentredCallback = new AMap.CancelableCallback()
	{
		
		@Override
		public void onFinish()
		{
			center.setBackgroundResource(R.drawable.map_return_btn);
			cameraUpdate_center = aMap.getCameraPosition();
		}
		
		@Override
		public void onCancel()
		{
			
		}
	};
	
	/**
	 * Handles main_locate broadcasts. A non-null "number" is copied into the edit box with
	 * isEditable cleared, so no refilter starts.
	 */
	class LocateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String number = intent.getStringExtra("number");
			if (number != null)
			{
				isEditable = false;
				edt.setText(number);
				isEditable = true;
			}
		}
	}

	/**
	 * Handles the locate result and error broadcasts, which end the wait started by the locate
	 * button or by a shared-location link.
	 */
	class LocationReceiverZone extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.e("接受定位结果：","成功");
			if (intent.getAction().equals("com.bridevex.dingweiqinren.locationresult"))
			{
				try
				{
					// Clearing showDialog before the dismiss keeps onResume from reopening the
					// waiting dialog.
					showDialog = false;
					// 关闭动画
					if (waitDialog != null && waitDialog.isShowing())
					{
						waitDialog.dismiss();
					}
					if (builder != null && builder.isShowing())
					{
						if (chronometer != null)
						{
							//暂停计时
							chronometer.stop();
						}
						builder.dismiss();
					}
					
					// lat and lon arrive as decimal-degree strings. They are stored as ints scaled
					// to millionths, which markerClick and the saved preferences use. Example:
					// "31.5" becomes 31500000. A missing or non-numeric value throws and goes to
					// the catch.
					String y = intent.getStringExtra("lat");
					String x = intent.getStringExtra("lon");
					com.bridevex.dingweiqinren.utils.Log.e("1 x = " + x + "|y = " + y);
					
					lat = (int) (Double.parseDouble(y) * 1E6);
					lon = (int) (Double.parseDouble(x) * 1E6);
					com.bridevex.dingweiqinren.utils.Log.e("2 x = " + lat + "|y = " + lon);
					address = intent.getStringExtra("location");
					// When the scaled latitude exceeds the scaled longitude, the two strings are
					// taken as swapped. Example: lat "116.4" and lon "39.9" give the point (39.9,
					// 116.4). The stored ints keep the values as received.
					if(lat > lon)
					{
						point = new LatLng(Double.parseDouble(x), Double.parseDouble(y));
						com.bridevex.dingweiqinren.utils.Log.e("坐标系反了");
						
					}
					else
					{
						point = new LatLng(Double.parseDouble(y), Double.parseDouble(x));
					}
						
					// The camera animates to the other party at zoom 15; otherCentredCallback
					// records the centre and sets map_return_btn.
					CameraPosition cp = new CameraPosition.Builder().target(point).bearing(0).tilt(0.0f).zoom(15).build();
					aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), otherCentredCallback);
					
					// The receipt time is built from Time fields. The month is 0-based, hence the
					// +1, and the minute is not zero-padded, so 7 shows as "7".
					Time t = new Time();
					t.setToNow();
					//表示接收到的位置出现时间
					clock = t.year + "-" + (t.month + 1) + "-" + t.monthDay
							+ "  " + t.hour + "时" + t.minute + "分";
					//清除地图上的东西
					aMap.clear();
					// The map is cleared after the camera animation starts, which removes the own
					// marker and circle. Only the other party is drawn until the centre button
					// redraws both through subLocateHandler.
					if (point != null)
					{
						//孩子头像位置
						otherMarker = aMap.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(address,clock,numberStr)))));
						//地图上画圈
						CircleOptions co = new CircleOptions();
						co.center(point);
						co.fillColor(Color.argb(80, Color.red(0xa1c2f4), Color.green(0xa1c2f4), Color.blue(0xa1c2f4)));
						co.strokeColor(Color.BLUE);
						co.strokeWidth(1);
						co.radius(500);
						aMap.addCircle(co);
					}
					// Fills the address header that markerClick reveals below.
					content1.setText(numberStr + " 的位置");
					content2.setText(address);
					// 保存位置信息
					SharedPreferences sp = getSharedPreferences(getString(R.string.str_position_sp), Context.MODE_PRIVATE);
					// Saves the received position, address, time and number under the position
					// preferences file.
					sp.edit().putInt("lat", lat).putInt("lon", lon)	.putString("location", address)	.putString("clock", clock).putString("number", numberStr).commit();
				} catch (Exception e)
				{
					// A parse failure only closes the wait dialog; lat, lon and address keep their
					// previous values.
					e.printStackTrace();
					if (waitDialog != null && waitDialog.isShowing())
					{
						waitDialog.dismiss();
					}
				}
				
				// Runs even after a failure, but markerClick opens the header only when lat, lon
				// and address are set.
				markerClick();
				// From now on the centre button refreshes both parties through subLocateHandler.
				showCircle = true;
			} else if (intent.getAction().equals("com.bridevex.dingweiqinren.locationerror"))
			{
				try
				{
					showDialog = false;
					// 关闭动画
					if (waitDialog != null && waitDialog.isShowing())
					{
						waitDialog.dismiss();
					}
					if (builder != null && builder.isShowing())
					{
						if (chronometer != null)
						{
							chronometer.stop();
						}
						builder.dismiss();
					}
					// A locate error raises the shared stop flag and only shows a toast; the map
					// is left unchanged.
					Constants.setStopLocation(true);
					Toast.makeText(ZoneActivity.this,"请求异常，请重试。", Toast.LENGTH_LONG).show();
				} catch (Exception e)
				{
					e.printStackTrace();
					if (waitDialog != null && waitDialog.isShowing())
					{
						waitDialog.dismiss();
					}
				}
			}
		}
	}
}
