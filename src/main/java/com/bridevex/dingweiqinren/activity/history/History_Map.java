/*
 * Shows one history record on an AMap map: a marker at its coordinates, the place text and time,
 * and a 500-metre circle when its locType is CELLID. onCreate only loads the layout and the map;
 * reading the extras, binding views, drawing the map and setting listeners all wait for
 * onMapLoaded and run in that order. getMap needs the coordinates that getintent reads, and
 * initListen needs map_return, which getMap binds.
 */
package com.bridevex.dingweiqinren.activity.history;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;

public class History_Map extends NewBaseActivity{
	private TextView title;
	private LinearLayout back2person;
	private ImageButton map_zoomin;
	private ImageButton map_zoomout;
	private ImageButton back_btn;
	private ImageButton liebiao_btn;
	private TextView nicheng;
	private TextView address;
	private TextView dingshi;
	private LinearLayout back_layout;
	private ImageButton map_return;
	private LinearLayout screen_below;
	private CameraPosition cp_center;
	private LatLng point;
	private AMap aMap;
	private TextView back;
	private TextView a_type;
	private TextView mobile;
	private String nickName;
	private String childMobile;
	private String X;
	private String Y;
	private String locDesc;
	private String sessionid;
	private String logType;
	private String time;
	private String locType;
	private String Type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_map);
		NewBaseActivity.lists.add(this);
		// The map comes from the fragment declared in the layout under mapView.
		aMap  = ((SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);// 不显示自带的缩放按钮
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			public void onMapLoaded() {
				getintent();
				initFrame();
				getMap();
				initListen();
			}
		});
	}
	public void getintent(){
		nickName = (String)getIntent().getSerializableExtra("nickName");
		childMobile=(String)getIntent().getSerializableExtra("childmobile");
		sessionid= (String)getIntent().getSerializableExtra("sessionid");
		X =(String)getIntent().getSerializableExtra("X");
		Y =(String)getIntent().getSerializableExtra("Y");
		// An extra whose text is "null" is swapped for a placeholder place name, or for an empty
		// string in the checks below.
		if(!getIntent().getSerializableExtra("locDesc").toString().equals("null")){
			locDesc =(String)getIntent().getSerializableExtra("locDesc");
		}else{
			locDesc = "暂时无法获取该地点名称";
		}
		if(!getIntent().getSerializableExtra("logType").toString().equals("null")){
			logType =(String)getIntent().getSerializableExtra("logType");
		}else{
			logType = "";
		}
		if(!getIntent().getSerializableExtra("time").toString().equals("null")){
			time =(String)getIntent().getSerializableExtra("time");
		}else{
			time = "";
		}
		if(!getIntent().getSerializableExtra("locType").toString().equals("null")){
			locType =(String)getIntent().getSerializableExtra("locType");
		}else{
			locType = "";
		}
	}
	public void initFrame(){
		title =(TextView)findViewById(R.id.history_map_title);
		title.setText("列表查看");
		back2person = (LinearLayout)findViewById(R.id.back2person);
		map_zoomin = (ImageButton)findViewById(R.id.map_zoomin);
		map_zoomout = (ImageButton)findViewById(R.id.map_zoomout);
		nicheng = (TextView)findViewById(R.id.nickName);
		address = (TextView)findViewById(R.id.address);
		dingshi = (TextView)findViewById(R.id.dingshi);
		back_btn = (ImageButton)findViewById(R.id.forth_back_btn);
		liebiao_btn = (ImageButton)findViewById(R.id.liebiao_btn);
		nicheng.setText(childMobile+"  的位置");
		address.setText(locDesc);
		dingshi.setText(time+"    "+logType);

	}
	public void getMap(){
		map_return = (ImageButton)findViewById(R.id.map_return);
		aMap.getUiSettings().setZoomControlsEnabled(false);// 不显示自带的缩放按钮
		aMap.getUiSettings().setRotateGesturesEnabled(false);//方向旋转开关
		aMap.getUiSettings().setTiltGesturesEnabled(false);//是否支持显示地图倾斜角度调整手势
		// LatLng takes latitude first, so Y is used as latitude and X as longitude.
		point =new LatLng(Float.valueOf(Y), Float.valueOf(X));
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(point).bearing(0).tilt(0).zoom(15).build()));
		//在定位点添加标记
		aMap.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_location_point))));
		//加入半径范围
		if(locType!=null&&locType.equals("CELLID")){
			CircleOptions co = new CircleOptions();
			co.center(point);
			// Alpha 80 of 255 gives a translucent fill in the colour 0xa1c2f4.
			co.fillColor(Color.argb(80,Color.red(0xa1c2f4),Color.green(0xa1c2f4),Color.blue(0xa1c2f4)));
			co.strokeColor(Color.BLUE);
			co.strokeWidth(1.0f); 
			// Radius in metres around the marker.
			co.radius(500);
			aMap.addCircle(co);
		}
		
		//记录地图中心位置
		cp_center = new CameraPosition.Builder().target(point).bearing(0).tilt(0).zoom(15).build();
	}
	public void initListen(){
		map_zoomin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomIn());
			}
		});
		map_zoomout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomOut());
			}
		});
		//地图变为中央位置
		map_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cp_center!=null)
				aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp_center));
			}
		});
		//回到个人
		back2person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//返回上一页面
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the list screen as well, so the user goes back past both screens.
				History_About.instance.finish();
				History_Map.this.finish();
			}
		});
		//返回列表
		liebiao_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only this screen, returning to the list.
				History_Map.this.finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, closes the screen before the default handling runs.
		finish();
		return super.onKeyDown(keyCode, event);
	}
}
