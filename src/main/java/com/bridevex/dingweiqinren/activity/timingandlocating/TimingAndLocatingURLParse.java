/*
 * Shows one located position on an AMap map, given an id passed in the data URI of the launching
 * intent. Once the map fragment reports it has loaded, the id is read, the views are bound, and a
 * background thread fetches and parses the location record. The result goes back to the UI thread
 * through handler as LOAD_SUCCESS or LOAD_ERROR. On success the handler fills the text views,
 * centres the map with a marker through getMap, and only then wires the zoom and return buttons
 * through initListen. Any key press, or a tap on the back area, leaves the screen.
 */
package com.bridevex.dingweiqinren.activity.timingandlocating;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.bridevex.dingweiqinren.FirstActivity;
import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.entity.ErrorMessageEntity;
import com.bridevex.dingweiqinren.entity.LocatingInfo;
import com.bridevex.dingweiqinren.util.CheckJsonStatus;
import com.bridevex.dingweiqinren.util.ErrorMessageParse;
import com.bridevex.dingweiqinren.util.IpiClient;
import com.bridevex.dingweiqinren.widget.WaitingDialog;

public class TimingAndLocatingURLParse extends NewBaseActivity {

	/**
	 * Message codes shared by the loading thread and handler; the thread always posts exactly one
	 * message carrying one of them.
	 */
	private static final int LOAD_SUCCESS = 0x000;
	private static final int LOAD_ERROR = 0x002;

	private LinearLayout back2person, back_layout;
	private ImageButton map_zoomin, map_zoomout, map_return;
	private AMap aMap;
	private TextView back, nicheng, mobile, address, dingshi, a_type;
	/**
	 * Starts empty so initData skips the request when there is no intent or URI; getQueryParameter
	 * can replace it with null when the URI has no id, and initData rejects that too.
	 */
	private String ugcId = "";
	// 经度
	private String X;
	// 纬度
	private String Y;
	// 位置描述
	private String locDesc;
	private String time;
	private String Type;
	// 地图中心点
	private LatLng point;
	// ----默认地图的中心点和缩放级别---
	private CameraPosition cameraP;
	// 数据加载中...
	private WaitingDialog waitingDialog;
	private String sessionid;
	private String logType;
	private String childMobile;
	private String nickName;
	private String locType;
	private LocatingInfo locatingInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timingandlocating_url_parse);

		// ----地图加载---
		aMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.sub_mapView)).getMap();
		// 去掉缩放按钮
		aMap.getUiSettings().setZoomControlsEnabled(false);

		// All setup waits for the map to finish loading. initFrame must run before initData
		// because the handler writes into the text views that initFrame finds.
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

			@Override
			public void onMapLoaded() {

				getintent();
				initFrame();
				initData();

			}
		});
	}

	// =================获取URL传递过来的参数============
	public void getintent() {
		Intent mIntent = getIntent();
		if (mIntent != null) {
			Uri myURI = mIntent.getData();

			if (myURI != null) {

				ugcId = myURI.getQueryParameter("id");
			}

		}
	}

	/*************************************************************************
	 * 初始化控件
	 *************************************************************************/
	public void initFrame() {
		back2person = (LinearLayout) findViewById(R.id.sub_back2person);
		map_zoomin = (ImageButton) findViewById(R.id.sub_map_zoomin);
		map_zoomout = (ImageButton) findViewById(R.id.sub_map_zoomout);
		back = (TextView) findViewById(R.id.sub_fanhui);
		nicheng = (TextView) findViewById(R.id.sub_nickName);
		mobile = (TextView) findViewById(R.id.sub_mobile);
		address = (TextView) findViewById(R.id.sub_address);
		address.setMovementMethod(ScrollingMovementMethod.getInstance());
		dingshi = (TextView) findViewById(R.id.sub_dingshi);
		a_type = (TextView) findViewById(R.id.sub_a_type);
		back_layout = (LinearLayout) findViewById(R.id.sub_back_layout);
		// The back area opens FirstActivity and finishes this screen, instead of returning to
		// whatever launched it.
		back_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(TimingAndLocatingURLParse.this,
						FirstActivity.class);
				startActivity(intent);
				finish();
			}
		});
		back2person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/*************************************************************************
	 * 设置地图中心点 添加定位标志
	 *************************************************************************/
	public void getMap() {
		// map_return is looked up here and not in initFrame, so initListen, which attaches its
		// listener, has to run after getMap.
		map_return = (ImageButton) findViewById(R.id.sub_map_return);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setTiltGesturesEnabled(false);

		// Y is used as latitude and X as longitude, as handler arranges them; Float.valueOf would
		// throw on non-numeric text, but the loading thread has already rejected such records.
		point = new LatLng(Float.valueOf(Y), Float.valueOf(X));

		aMap.moveCamera(CameraUpdateFactory.newLatLng(point));
		// The first move only centres the map. This position also fixes zoom 15 with no tilt or
		// rotation, and it is kept in cameraP so the return button can animate back to it.
		cameraP = new CameraPosition.Builder().target(point).tilt(0)
				.bearing(0).zoom(15).build();

		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraP));

		aMap.addMarker(new MarkerOptions()
				.position(point)
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.map_location_point))));

	}

	/*************************************************************************
	 * 监听事件
	 *************************************************************************/
	public void initListen() {
		map_zoomin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomIn());
			}
		});

		map_zoomout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomOut());

			}
		});

		map_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against cameraP not yet having been built by getMap.
				if (cameraP != null) {
					aMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraP));
				}

			}
		});
	}

	/*************************************************************************
	 * 按任意键关闭页面
	 *************************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, closes the screen; the key event is still passed to the
		// superclass afterwards.
		finish();
		return super.onKeyDown(keyCode, event);
	}

	/*************************************************************************
	 * 通过网络请求获取数据
	 *************************************************************************/
	private void initData() {

		// When the URI gave no id, no request is made and no dialog is shown.
		if (ugcId != null && !ugcId.equals("")) {

			waitingDialog = new WaitingDialog(this);
			waitingDialog.show();

			final String url = "http://203.0.113.10/ugc/getParamById?ugcId="
					+ ugcId;

			System.out.println(url);

			new Thread(new Runnable() {

				@Override
				public void run() {
					// msg is created before the try so the finally block can always post it, which
					// in turn guarantees the waiting dialog is dismissed.
					Message msg = new Message();
					try {
						String json = IpiClient.getJson2String2(url);
						if (json != null && !json.equals("")
								&& CheckJsonStatus.checkStatus(json)) {

							LocatingInfo info = TimingAndLocatingParse
									.timingLocationURLPrase(json);
							// 没有坐标或坐标不是数字时抛出，当作没有定位信息
							Double.parseDouble(info.getXcoord());
							Double.parseDouble(info.getYcoord());
							msg.obj = info;
							msg.what = LOAD_SUCCESS;
						} else {

							// Reached for an empty reply or a failed status check; the handler
							// shows the parsed description only for error code 998.
							msg.obj = ErrorMessageParse.getErrorEntity(json);
							msg.what = LOAD_ERROR;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// msg.obj stays null here, so the handler falls back to the generic
						// no-location toast.
						msg.what = LOAD_ERROR;
					} finally {
						handler.sendMessage(msg);
					}
				}
			}).start();

		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			if (msg.what == LOAD_SUCCESS) {
				locatingInfo = (LocatingInfo) msg.obj;
				// Whichever coordinate is larger becomes the longitude X and the smaller the
				// latitude Y, whatever field each came in. For example, xcoord 20.0 and ycoord
				// 110.0 give X = 110.0 and Y = 20.0.
				if (Double.parseDouble(locatingInfo.getYcoord()) < Double
						.parseDouble(locatingInfo.getXcoord())) {
					X = locatingInfo.getXcoord();
					Y = locatingInfo.getYcoord();
				} else {
					Y = locatingInfo.getXcoord();
					X = locatingInfo.getYcoord();
				}
				locDesc = locatingInfo.getAddress();
				time = locatingInfo.getVatidTime();
				address.setText(locDesc);
				nicheng.setText(locatingInfo.getName());
				dingshi.setText(convertTime(time));
				// Listeners are attached only after a successful load, so the zoom and return
				// buttons do nothing when the record could not be fetched.
				getMap();
				initListen();

			} else if (msg.what == LOAD_ERROR) {
				ErrorMessageEntity errorMessage = (ErrorMessageEntity) msg.obj;
				// errorMessage is null when the thread hit an exception; that case and every code
				// other than 998 show the generic message.
				if (errorMessage != null
						&& errorMessage.getError_code().equals("998")) {
					Toast.makeText(TimingAndLocatingURLParse.this,
							((ErrorMessageEntity) msg.obj).getError_desc(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TimingAndLocatingURLParse.this, "暂无定位信息",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	};

	/*************************************************************************
	 * 时间格式转换
	 *************************************************************************/
	private String convertTime(String time) {
		String newTime = "";

		try {
			// Expects the layout yyyyMMddHHmmss in the first 14 characters. For example,
			// "12345678901234" becomes "1234/56/78  90:12:34", and any characters past 14 are
			// dropped.
			newTime = time.substring(0, 4) + "/" + time.substring(4, 6) + "/"
					+ time.substring(6, 8) + "  " + time.substring(8, 10) + ":"
					+ time.substring(10, 12) + ":" + time.substring(12, 14);

		} catch (Exception e) {
			// A shorter or null time makes substring throw, and the raw value is returned
			// unchanged.
			newTime = time;
		}

		return newTime;
	}
}
