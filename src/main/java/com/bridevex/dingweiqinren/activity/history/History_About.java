/*
 * Shows a paged list of a child handset's stored location records for the time window passed in by
 * the Intent, and opens a map for one record or for all of them. onCreate reads the query
 * parameters, builds the views, starts the page-one request and then wires the adapter and
 * listeners. Each request runs the A13 query on a worker thread and posts one Message: page one
 * goes to handler, which replaces lists, and later pages go to handlerMore, which appends to it.
 * num holds the current page number, addMore blocks a second page request while one is running,
 * and tempLists keeps the last page so the scroll listener can tell whether another page may
 * follow.
 */
package com.bridevex.dingweiqinren.activity.history;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevex.dingweiqinren.NewBaseActivity;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.entity.ErrorMessageEntity;
import com.bridevex.dingweiqinren.entity.History;
import com.bridevex.dingweiqinren.entity.HistoryInfo;
import com.bridevex.dingweiqinren.util.CheckJsonStatus;
import com.bridevex.dingweiqinren.util.ErrorMessageParse;
import com.bridevex.dingweiqinren.util.IpiClient;
import com.bridevex.dingweiqinren.widget.MyListView;
import com.bridevex.dingweiqinren.widget.WaitingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class History_About extends NewBaseActivity{
	private ImageButton back;
	private MyListView listView;
	private TextView page_title;
	private Button ditu;
	private String childmobile;
	private String sessionid;
	private String type;
	private String btime;
	private String etime;
	private String nickName;
	private String query_type;
	/**
	 * Rows bound to the adapter; page one replaces its contents and each later page is appended.
	 */
	private List<HistoryInfo> lists = new ArrayList<HistoryInfo>();
	private String nowDate = "";
	private String beforeDate = "";
	private LinearLayout loadProgressBar;
	private TextView moreTextView;
	/**
	 * Page number of the last request: initScenicList sets it to 1, addMore raises it before
	 * sending, and handlerMore lowers it again on failure, so a failed page 3 leaves it at 2 and
	 * the next scroll asks for page 3 again.
	 */
	private int num = 1;
	/**
	 * True while a next-page request is in flight; set in setAddMore and cleared in handlerMore.
	 */
	private boolean addMore;
	/**
	 * Message codes shared by both worker threads and handlers; 128 is used only by initScenicList
	 * for an error the server reports.
	 */
	private static final int LOAD_DATA=3;
	private static final int LOAD_SUCCESS =1;
	private static final int LOAD_ERROR =2;
	private View loadView;
	/**
	 * The most recent page; a size of exactly 10, the page size, is taken as a sign that another
	 * page may exist.
	 */
	private List<HistoryInfo> tempLists = new ArrayList<HistoryInfo>();
	private HistoryAdapter adapter;
	private WaitingDialog waitingDialog;
	List<ErrorMessageEntity> li = new ArrayList<ErrorMessageEntity>();
	/**
	 * Becomes true once a page-one response has been handled; decides whether an exception is
	 * retried or only reported.
	 */
	private boolean refersh;
	/**
	 * Most recently created instance, which History_Map uses to close this screen together with
	 * itself.
	 */
	public static History_About instance;
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Every reply ends the waiting dialog shown by initScenicList, whatever its outcome.
			if(waitingDialog!=null&&waitingDialog.isShowing()){
				waitingDialog.dismiss();
			}
			// A successful reply with at least one record replaces the list with it.
			if((msg.what ==LOAD_SUCCESS)&&(((List<HistoryInfo>)msg.obj).size()>0)){
				lists.clear();
				tempLists =(List<HistoryInfo>)msg.obj;
				for(int i=0;i<tempLists.size();i++){
					lists.add(tempLists.get(i));
				}
				if(lists.size() ==10){
				}
				adapter.setLists(lists);
				refersh = true;
			}else if((msg.what == LOAD_ERROR||msg.what == LOAD_DATA&&refersh)&&(lists==null||lists.size()==0)){
				if(!refersh){
					Toast.makeText(History_About.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
					refersh = true;
				}else{
					Toast.makeText(History_About.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what ==LOAD_DATA){
				initScenicList();
				refersh = true;
			}else if(msg.what == LOAD_SUCCESS){
				Toast.makeText(History_About.this,"暂无数据", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 128){
				ErrorMessageEntity errorEntity=(ErrorMessageEntity)msg.obj;
				if(errorEntity.getError_code().equals("20002")){
					Toast.makeText(History_About.this, "您的登录状态已失效，请重新登录", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(History_About.this, errorEntity.getError_desc(), Toast.LENGTH_SHORT).show();
				}
				
			}
			
		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_about);
		
		// Adds this screen to the shared activity list kept by NewBaseActivity.
		NewBaseActivity.lists.add(this);
		instance = this;
		//获取登录参数
		childmobile = (String)getIntent().getSerializableExtra("childmobile");
		sessionid = (String)getIntent().getSerializableExtra("sessionid");
		nickName = (String)getIntent().getSerializableExtra("nickName");
		type = (String)getIntent().getSerializableExtra("type");
		
		query_type = (String)getIntent().getSerializableExtra("query_type");
		btime = (String)getIntent().getSerializableExtra("btime");
		etime = (String)getIntent().getSerializableExtra("etime");
		//获取当前时间
		nowDate = nowDate();
		beforeDate = before();
		//初始化页面
		initFrame();
		//初始化数据
		initScenicList();
		//初始化监听事件
		initDate();
	}
	//初始化页面
	public void initFrame(){
		page_title = (TextView)findViewById(R.id.page_title);
		page_title.setText("历史查询");
		
		listView = (MyListView)findViewById(R.id.history_list);
		// Loading footer, inflated once and then added to or removed from the list as paging
		// needs.
		loadView = LayoutInflater.from(this).inflate(R.layout.loading_more, null);
		moreTextView = (TextView)loadView .findViewById(R.id.more_id);
		moreTextView.setVisibility(View.GONE);
		loadProgressBar = (LinearLayout)loadView.findViewById(R.id.load_id);
		
		back = (ImageButton)findViewById(R.id.back_btn);
		ditu = (Button)findViewById(R.id.ditu);
		waitingDialog=new WaitingDialog(this);
		//启动查询地图页面
		ditu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(History_About.this,History_ditu.class);
				// his_info is emptied first so the map shows only what this list holds now.
				if(his_info.size()>0){
					his_info.clear();
				}
				if(lists != null&&lists.size()>0){
					for(int i=0;i<lists.size();i++){
						his_info.add(lists.get(i));
					}
					intent.putExtra("type", type);
					intent.putExtra("sessionid", sessionid);
					intent.putExtra("childmobile", childmobile);
					intent.putExtra("nickName", nickName);
					startActivity(intent);
				}else{
					Toast.makeText(History_About.this, "无历史数据，无法显示地图", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//返回上一页面
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	//加载所有的定位点信息
	public void initScenicList(){
		waitingDialog.show();
		new Thread(new Runnable() {
			public void run() {
				Message msg=new Message();
				List<HistoryInfo> dateInfo = new ArrayList<HistoryInfo>();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Resetting to 1 makes a retry ask for page one again rather than a later page.
				num=1;
				params.add(new BasicNameValuePair("action_code","A13"));//接口
				params.add(new BasicNameValuePair("sessionid",sessionid));//登录成功之后获取到的ID
			    params.add(new BasicNameValuePair("start_time",btime));//开始时间
			    params.add(new BasicNameValuePair("end_time",etime));//结束时间
			    params.add(new BasicNameValuePair("query_type",query_type));//查询类型
			    params.add(new BasicNameValuePair("child_mobile",childmobile));//子机号码
				params.add(new  BasicNameValuePair("page_no",num+""));//第几页
				// Page size 10 matches the checks for exactly 10 rows that decide whether to page
				// further.
				params.add(new BasicNameValuePair("page_size","10"));//每页条数
				try{
					String Json2S = IpiClient.getJson2String(params,History_About.this);
					boolean	success = CheckJsonStatus.checkStatus(Json2S);
					if(success){
						// The reply is wrapped in brackets so the parser reads it as a one-element
						// array, and element 0's record data becomes the rows.
						List<History> list2 = HistoryParse.DatePrase("["+Json2S+"]");
						dateInfo = HistoryParse.dateInfo(list2.get(0).getHistoryinfo());
						msg.what=LOAD_SUCCESS;
						msg.obj=dateInfo;
					}else{
						ErrorMessageEntity errorEntity = ErrorMessageParse.getErrorEntity(Json2S);
						li.add(errorEntity);
						msg.what =128;
						msg.obj=ErrorMessageParse.getErrorEntity(Json2S);
					}
				}catch (Exception e){
					msg.what=LOAD_DATA;
					msg.obj=null;
					e.printStackTrace();
				}finally{
					// Sent in finally, so exactly one message arrives and the dialog is always
					// dismissed.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	//初始化监听事件
	public void initDate(){
		adapter = new HistoryAdapter(lists,this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滚动到底部，添加更多
				if(scrollState ==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// Acts only when scrolling stops with the last row in view.
					if(view.getLastVisiblePosition() ==(view.getCount()-1) ){
						if(listView.getFooterViewsCount()==0){
							listView.addFooterView(loadView, null, false);
						}
						// Only a full last page of 10 asks for more; a shorter page means the end,
						// so the footer is taken away again.
						if(tempLists.size()==10){
							setAddMore();
						}else{
							listView.removeFooterView(loadView);
						}
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//position位置第一个是头部时，点击跳转地图时位置-1正确
				Intent intent = new Intent(History_About.this,History_Map.class);
				intent.putExtra("type", type);
				intent.putExtra("sessionid", sessionid);
				intent.putExtra("childmobile", childmobile);
				intent.putExtra("nickName", nickName);
				// Rows start at position 1 because of the header, so tapping position 3 reads
				// lists.get(2).
				intent.putExtra("X", lists.get(position-1).getX());
				intent.putExtra("Y", lists.get(position-1).getY());
				intent.putExtra("locDesc", lists.get(position-1).getLocDesc());
				intent.putExtra("logType", lists.get(position-1).getLogType());
				intent.putExtra("locType", lists.get(position-1).getLocType());
				intent.putExtra("time", ReTime.getYMD(lists.get(position-1).getLogTime())+"    "+ReTime.getHMS(lists.get(position-1).getLogTime()));
				startActivity(intent);
			}
		});
	}
	public void setAddMore(){
		// 上一页还在取时不再发请求
		if(addMore){
			return;
		}
		// Set on the main thread before the worker starts, so a repeated scroll event cannot start
		// a second request for the same page.
		addMore = true;
		addMore();
	}
	//加载更多 查询数据
	public void addMore(){
		moreTextView.setText("加载更多");
		new Thread(new Runnable() {
			public void run() {
				Message msg=new Message();
				List<HistoryInfo> dateInfo = new ArrayList<HistoryInfo>();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				num++;
				params.add(new BasicNameValuePair("action_code","A13"));//接口
				params.add(new BasicNameValuePair("sessionid",sessionid));//登录成功之后获取到的ID
				params.add(new BasicNameValuePair("start_time",btime));//开始时间
				params.add(new BasicNameValuePair("end_time",etime));//结束时间
				params.add(new BasicNameValuePair("query_type",query_type));//查询类型
				params.add(new BasicNameValuePair("child_mobile",childmobile));//子机号码
				params.add(new  BasicNameValuePair("page_no",num+""));//第几页
				params.add(new BasicNameValuePair("page_size","10"));//每页条数
				try{
					String Json2S = IpiClient.getJson2String(params,History_About.this);
					boolean success = CheckJsonStatus.checkStatus(Json2S);
					if(success){
						List<History> list2 = HistoryParse.DatePrase("["+Json2S+"]");
						dateInfo = HistoryParse.dateInfo(list2.get(0).getHistoryinfo());
						msg.what=LOAD_SUCCESS;
						msg.obj=dateInfo;
					}else{
						ErrorMessageEntity errorEntity = ErrorMessageParse.getErrorEntity(Json2S);
						li.add(errorEntity);
						msg.what=LOAD_ERROR;
						msg.obj=errorEntity;
					}
				}catch (Exception e){
					e.printStackTrace();
					msg.what=LOAD_DATA;
					msg.obj=null;
					e.printStackTrace();
				}finally{
					// As in initScenicList, exactly one message reaches handlerMore, which clears
					// addMore.
					handlerMore.sendMessage(msg);
				}
			}
		}).start();
	
	}
	//加载更多 handler
	private Handler handlerMore=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Footer removal and clearing addMore come first so any outcome, failure included,
			// lets the next scroll try again.
			listView.removeFooterView(loadView);
			addMore = false;
			switch (msg.what) {
			case LOAD_SUCCESS:
				tempLists =(List<HistoryInfo>)msg.obj;
				for(int i=0;i<tempLists.size();i++){
					lists.add(tempLists.get(i));
				}
				adapter.setLists(lists);
				if(tempLists.size()<10){
					addMore = false;
				}
				// A full page shows the footer again, since more rows may follow.
				if(tempLists.size() ==10){
					listView.addFooterView(loadView, null, false);
				}
				adapter.notifyDataSetChanged();
				break;
			case LOAD_ERROR:
				// 这一页没取到，下次还取这一页
				num--;
				Toast.makeText(History_About.this,((ErrorMessageEntity)msg.obj).getError_desc(), Toast.LENGTH_SHORT).show();
				break;
			case LOAD_DATA:
				// An exception also steps the page back, so the same page is requested again.
				num--;
				Toast.makeText(History_About.this,"网络不给力", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	//计算开始时间
	public String before(){
		// Three months before now plus one day, to the hour, as ten digits: year, month, day,
		// hour.
		Date date=new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date); 
		cal.add(Calendar.MONTH, -3);
		cal.add(Calendar.DATE, 1);
		Date otherDate = cal.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");
		return dateFormat.format(otherDate);
	}
	//计算结束时间
	public String nowDate(){
		// The current time to the hour, in the same ten-digit form as before().
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
		return sdf.format(new Date());
	}
}
