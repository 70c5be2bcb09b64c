/*
 * Shows recorded locations on an AMap map and lets the user tap a point to see its details.
 * onCreate only attaches the map. Once the map reports it has loaded, getintent, initFrame, getMap
 * and initListen run in that order, because the later calls use the views and extras the earlier
 * ones fetch. getMap places a marker for each his_info record whose coordinates parse, fits the
 * camera around them and stores the final view in cp_center for the return button. A marker tap
 * goes through overlayBule, which restores the previously highlighted marker, and then tanchu,
 * which highlights the new one and fills the bottom panel.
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
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.entity.HistoryInfo;

import java.util.List;

public class History_ditu extends NewBaseActivity implements AMap.OnMarkerClickListener   {
	private String childMobile;
	private String nickName;
	private String sessionid;
	private AMap aMap ;
	private ImageButton map_return;
	private ImageButton map_zoomin;
	private ImageButton map_zoomout;
	private LatLng point;
	private TextView title;
	/**
	 * The marker now showing the blue icon, so the next tap can reset it to the normal icon.
	 */
	private Marker marker_blue;
    private ImageButton back_btn;
    private ImageButton liebiao_btn;
    private List<LatLng> list_geopoint;
    private String Y;
    private String X;
    private String type;
    private TextView mobile;
	private TextView nicheng;
	private TextView a_type;
	private TextView address;
	private String locDesc;
	private String time;
	private String logType;
	private TextView dingshi;
	private MapView mMapView;
	private TextView back;
	private LinearLayout back_layout;
	private LinearLayout back2person;
	private LinearLayout  screen_below;
	/**
	 * Camera position stored when the fit-all animation finishes; it stays null until then, and
	 * the return button does nothing while it is null.
	 */
	private CameraPosition cp_center;		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_map1);
		lists.add(this);
		// The map fragment is looked up in the layout, so this line must come after
		// setContentView.
		aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		    // Markers and camera moves wait until the map has loaded, so they are applied to a
		    // ready map.
		    aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
				
				@Override
				public void onMapLoaded() {
				    getintent();
				    initFrame();
					getMap();
					initListen();
				}
			});
		  
	}
	public void  getintent(){
		nickName = (String) getIntent().getSerializableExtra("nickName");
		 childMobile = (String) getIntent().getSerializableExtra("childmobile");
		 sessionid = (String) getIntent().getSerializableExtra("sessionid");
		 screen_below =(LinearLayout) this.findViewById(R.id.screen_below1);
		 // When the extra is absent, type falls back to an empty string instead of null.
		 if(getIntent().getSerializableExtra("type")!=null){
	    	 type = (String) getIntent().getSerializableExtra("type");	    	 
	     }else{
	    	 type="";
	     }
	}
	
	public void  initFrame(){
		this.getResources().getDrawable(R.drawable.map_location_point);		
		title=(TextView) this.findViewById(R.id.his_title);
		title.setText("地图查看");
		back2person = (LinearLayout) this.findViewById(R.id.back2person);
		map_zoomin=(ImageButton) this.findViewById(R.id.map_zoomin);
		map_zoomout=(ImageButton) this.findViewById(R.id.map_zoomout);
		nicheng = (TextView) this.findViewById(R.id.nickName);
		address = (TextView) this .findViewById(R.id.address);
		dingshi = (TextView) this.findViewById(R.id.dingshi);	
		back_btn = (ImageButton) this.findViewById(R.id.forth_back_btn);
		liebiao_btn = (ImageButton) this.findViewById(R.id.liebiao_btn);
	}

	public void getMap() {			
		map_return = (ImageButton) this.findViewById(R.id.map_return);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setTiltGesturesEnabled(false);
		int i = 0;	
		for(i=0;i<his_info.size();i++){	
			LatLng geopoint;
			try {
				// Y is used as latitude and X as longitude. A value that fails to parse throws,
				// and the catch below skips only that record.
				geopoint = new LatLng(Float.valueOf(his_info.get(i).getY()).floatValue(), Float.valueOf(his_info.get(i).getX()).floatValue());
				// Only index 0 centres the camera at zoom 15, so if the first record fails to
				// parse there is no initial centring. The bounds animation after the loop replaces
				// this view in any case.
				if(i==0){
					aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(15).target(geopoint).bearing(0).tilt(0).build()));
				}
				// Each marker carries its HistoryInfo as its object, which tanchu reads back when
				// the marker is tapped.
				aMap.addMarker(new MarkerOptions().position(geopoint)
						  .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.map_location_point)))).setObject(his_info.get(i));
				if(his_info.get(i).getLocType()!=null && his_info.get(i).getLocType().equals("CELLID")){
					CircleOptions co = new CircleOptions();
					co.center(geopoint);
					int fillColor=0xa1c2f4; 
					// Alpha 80 out of 255 is combined with the RGB parts of 0xa1c2f4, giving a
					// light translucent fill; that int has no alpha byte of its own.
					co.fillColor(Color.argb(80, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
					co.strokeColor(Color.BLUE);
					co.strokeWidth(1);
					co.radius(500d);
					aMap.addCircle(co);
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}

			// This second pass parses the coordinates as doubles to build the bounds. One bad
			// record throws out of the whole loop, so the fit-all animation is skipped and the
			// camera stays where the first loop put it.
			try {
				LatLngBounds.Builder llbb=new LatLngBounds.Builder();
				for(i=0;i<his_info.size();i++){
					llbb.include(new LatLng(Double.valueOf(his_info.get(i).getY()),Double.valueOf(his_info.get(i).getX())));
				}
				
				// 14 is the padding around the bounds. cameraCallback stores the final position
				// when the animation completes.
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(llbb.build(),14),cameraCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	
    private AMap.CancelableCallback cameraCallback=new AMap.CancelableCallback() {
		
		@Override
		public void onFinish() {
			cp_center =aMap.getCameraPosition();
		}
		
		@Override
		public void onCancel() {
			
		}
	};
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
		map_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(cp_center!=null){
				aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp_center));
				}
				
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// Finishes the History_About activity held in its static instance as well as this
				// one.
				History_About.instance.finish();	
                finish();
			}
		});
		liebiao_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				finish();
			}
		});

		// Marker taps go to this activity's onMarkerClick.
		aMap.setOnMarkerClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Any key press finishes the activity, not only Back.
		   finish();
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Turns the tapped marker blue and fills the bottom panel from the HistoryInfo that getMap
	 * attached. A missing or empty description shows a placeholder text. A null log type is
	 * replaced with an empty string on the record itself, so the time line does not print null.
	 * The time line is updated only when a log time exists; otherwise the previous marker's time
	 * stays on screen.
	 */
	public  void tanchu(Marker marker){
		marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_point_blue));
		HistoryInfo hi = (HistoryInfo) marker.getObject();
		screen_below.setVisibility(View.VISIBLE);
		nicheng.setText(childMobile);
		if(hi.getLocDesc()!=null&&!hi.getLocDesc().equals("")){
		address.setText(hi.getLocDesc());
		}else{
			address.setText("暂时无法获取该地点名称");
	    }			
		if(hi.getLogType()==null)
		{
		  hi.setLogType("");
		}
		if(hi.getLogTime()!=null&&!hi.getLogTime().equals("")){
			dingshi.setText(ReTime.getYMD(hi.getLogTime())+"  "+ReTime.getHMS(hi.getLogTime())+"    " +hi.getLogType());
		}
		
	
	}
	/**
	 * Resets the previously highlighted marker to the normal icon and remembers mk as the new one.
	 * Tapping the same marker twice resets it here, and tanchu then turns it blue again.
	 */
	public void overlayBule(Marker mk){
		if(marker_blue!=null)
		{
    		marker_blue.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_point));    		  		 
		}
		 marker_blue =mk;	
	}
	@Override
	public boolean onMarkerClick(Marker marker) {

        overlayBule(marker);

    	tanchu(marker);
		// Returning true marks the tap as handled, so the map's default marker behaviour does not
		// run.
		return true;
	}
	
	}
