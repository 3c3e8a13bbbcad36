/*
 * Runs a three-tab bus search screen: transfer search between a start and an end point, line
 * search by keyword and station search by keyword. Start and end points are kept in static fields
 * (place data, a 0/MY_POS/MAP_POS source type and the last typed text), so they carry over between
 * instances and can be preset by intent extras or by the static clean methods. Button clicks start
 * a BusSearchJSONService query, and its BusinessDataListener callbacks either open a result list
 * activity or post to busSearchHandler. That handler shows a pick-list of candidate places.
 * Picking one from the list either resolves the other end or runs the transfer search.
 */
package com.valvaria.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.valvaria.activity.BusinessBusLineListActivity;
import com.valvaria.activity.BusinessBusStationListActivity;
import com.valvaria.activity.BusinessBusTransforActivity;
import com.valvaria.activity.R;
import com.valvaria.listener.BusinessDataListener;
import com.valvaria.service.BusSearchJSONService;
import com.valvaria.util.BusinessUtil;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.vo.BusinessBusTransferTargetData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityMapDataList;
import com.valvaria.vo.GPSInfo;

import java.util.ArrayList;

/**
 * Listens to its own tab buttons, dialogs, suggestion views and search service callbacks, so most
 * input comes back into this one object.
 */
public class BusSearchTabActivity extends TabActivity  implements View.OnClickListener,TabHost.OnTabChangeListener,SuggestionChoosenLisitener,DialogInterface.OnClickListener,BusinessDataListener,AdapterView.OnItemClickListener,View.OnFocusChangeListener{
	/**
	 * Source type for a point taken from the GPS fix; MAP_POS marks a point picked on the map, and
	 * 0 means typed text or a chosen suggestion.
	 */
	public final static int MY_POS=1;
	public final static int MAP_POS=2;
	
	//接收起点信息：保存修改前文本
	private static String defaultStart=null;
	//接受终点信息：保存修改前文本
	private static String defaultEnd=null;
	
	/**
	 * A point counts as located only when X or Y is non-zero; (0,0) means the search must first
	 * resolve the typed name into candidate places.
	 */
	private static BusinessData startPlace=new BusinessData();
	private static BusinessData arrivePlace=new BusinessData();
	/**
	 * Set to MY_POS or MAP_POS when the point comes from GPS or a map pick, and reset to 0 by
	 * cleanMarkStartAttribute; doExchange swaps it with arriveDataType.
	 */
	private static int startDataType=0; //0表示默认, 1表示我的位置，2表示地图
	private static int arriveDataType=0;
	
	private TabHost busSearchTab;
	private Button bt1,bt2,bt3;
	private int font_color=Color.rgb(66, 66, 66);
	private EditText etStart,etEnd,etRouteSearch,etStationSearch;
	private Suggestion startSuggestion,endSuggestion,stationSuggestion;
	private ProgressDialog loadingProgress;
	private BusSearchJSONService service;
	/**
	 * Holds the candidate start and end place arrays from a name lookup; it is created lazily just
	 * before the first lookup.
	 */
	private BusinessBusTransferTargetData trans;
	/**
	 * Tells onDataFinish, busSearchHandler and onItemClick which end the current name lookup and
	 * pick-list belong to.
	 */
	private int targetMode;// 0:start 1:end
	/**
	 * mDialog is the "more" chooser from getDialogView; aDialog is the candidate pick-list shown
	 * by busSearchHandler.
	 */
	private AlertDialog mDialog,aDialog;
	private boolean eraseStaticData;//为true时onPause不再保存defaultStart和defaultEnd
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup still runs after finish(), so the views are built even when the activity is being
		// recreated from saved state.
		if(savedInstanceState!=null){
			this.finish();
		}
		busSearchTab=getTabHost();
		LayoutInflater.from(this).inflate(R.layout.mapshow_bus_search, busSearchTab.getTabContentView(), true);
		ViewTreeObserver vto=busSearchTab.getViewTreeObserver();
		// Suggestion lists need to be shifted down by the status bar height plus the tab button
		// height, and these sizes are only known after the first layout pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				//获取当前视图的尺寸,
				Rect rectgle= new Rect();
				Window window= getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
				int StatusBarHeight= rectgle.top;
				
				//设置联想ListView的偏移量:用Button的高度与状态栏高度做偏移量
				startSuggestion.setOffSet(StatusBarHeight+bt1.getHeight());
				endSuggestion.setOffSet(StatusBarHeight+bt1.getHeight());
				stationSuggestion.setOffSet(StatusBarHeight+bt1.getHeight());
				
				// The listener removes itself, so the offsets are computed once and not again on
				// every later layout.
				busSearchTab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		// Each tab indicator is a plain Button; the selected tab uses bus_tab_up with dark text
		// and the others use a blue-grey drawable with white text, as onTabChanged also does.
		bt1=new Button(this);
		bt1.setGravity(Gravity.CENTER);
		bt1.setBackgroundResource(R.drawable.bus_tab_up);
		bt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		bt1.setTextColor(font_color);
		bt1.setText("公交换乘");
		busSearchTab.addTab(busSearchTab.newTabSpec("one").setIndicator(bt1).setContent(R.id.tab_busSearch_change));
		
		bt2=new Button(this);
		bt2.setGravity(Gravity.CENTER);
		bt2.setBackgroundResource(R.drawable.bus_tab_down_sel);
		bt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		bt2.setTextColor(Color.WHITE);
		bt2.setText("线路搜索");
		busSearchTab.addTab(busSearchTab.newTabSpec("two").setIndicator(bt2).setContent(R.id.tab_busSearch_route));
		
		bt3=new Button(this);
		bt3.setGravity(Gravity.CENTER);
		bt3.setBackgroundResource(R.drawable.bus_tab_down_sel);
		bt3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		bt3.setTextColor(Color.WHITE);
		bt3.setText("站点搜索");
		busSearchTab.addTab(busSearchTab.newTabSpec("three").setIndicator(bt3).setContent(R.id.tab_busSearch_station));
		
		busSearchTab.setCurrentTab(0);
		
		// The three Suggestion views wrap the edit texts; etStart, etEnd and etStationSearch are
		// their inner EditTexts, which onSuggestionChoosen compares by identity.
		startSuggestion=(Suggestion)(findViewById(R.id.etBusSearchStart));
		endSuggestion=(Suggestion)findViewById(R.id.etBusSearchEnd);
		stationSuggestion=(Suggestion)findViewById(R.id.Et_busSearch_station);
		
		//设置AutotextView被选中后监听器
		startSuggestion.setSuggestionChoosenListener(this);
		endSuggestion.setSuggestionChoosenListener(this);
		stationSuggestion.setSuggestionChoosenListener(this);
		
		etStart=startSuggestion.getEditText();
		
		etStart.setHint("起点:");
		etStart.setOnFocusChangeListener(this);
		etEnd=endSuggestion.getEditText();
		etEnd.setHint("终点:");
		etEnd.setOnFocusChangeListener(this);
		
		// The TabHost is set as the content view only after the tabs are added and the suggestion
		// views are looked up.
		this.setContentView(busSearchTab);
		
		ImageView moreStartBtn=(ImageView)this.findViewById(R.id.BusSearchStartMore);
		moreStartBtn.setOnClickListener(this);
		ImageView moreEndBtn=(ImageView)this.findViewById(R.id.BusSearchEndMore);
		moreEndBtn.setOnClickListener(this);
		ImageView routeBtn=(ImageView)this.findViewById(R.id.iv_busSearch_route_search);
		routeBtn.setOnClickListener(this);
		etRouteSearch=(EditText)this.findViewById(R.id.Et_busSearch_route);
		ImageView stationBtn=(ImageView)this.findViewById(R.id.iv_busSearch_station_search);
		stationBtn.setOnClickListener(this);
		etStationSearch=stationSuggestion.getEditText();
		 
		ImageView iv_exchange= (ImageView)this.findViewById(R.id.iv_exchange_start_end);
		iv_exchange.setOnClickListener(this);
		ImageView btnChange=(ImageView)findViewById(R.id.iv_busSearch_change_search);
		btnChange.setOnClickListener(this);
		
		// Extras set a map point ("start"/"arrive" with map_x, map_y) or a named place
		// ("fromHere"/"toHere" with name, id and coordinates). A missing map_x or map_y defaults
		// to 0, which makes that coordinate count as unset.
		Intent intent=getIntent();
		if(intent.getStringExtra("dataType")!=null){ //如果是从地图跳转来的,获取起始点
			if(intent.getStringExtra("dataType").equals("arrive")){ //终点
				arrivePlace.setX(intent.getIntExtra("map_x", 0));
				arrivePlace.setY(intent.getIntExtra("map_y", 0));
				arriveDataType=BusSearchTabActivity.MAP_POS;
			}else if(intent.getStringExtra("dataType").equals("start")){ //起点
				//获取起点坐标信息
				startPlace.setX(intent.getIntExtra("map_x", 0));
				startPlace.setY(intent.getIntExtra("map_y", 0));
				startDataType=BusSearchTabActivity.MAP_POS;
			}else if(intent.getStringExtra("dataType").equals("fromHere")){ //从这里出发
				//获取名字信息
				String name=intent.getStringExtra("fromName");
				etStart.setText(name);
				etStart.requestFocus();
				etStart.setSelection(name.length());
				//获取起点坐标信息
				startPlace.setX(intent.getIntExtra("map_x", 0));
				startPlace.setY(intent.getIntExtra("map_y", 0));
				startPlace.setName(intent.getStringExtra("fromName"));
				startPlace.setId(intent.getIntExtra("fromId", 0));
			}else if(intent.getStringExtra("dataType").equals("toHere")){ //到这里终点
				//获取名字信息
				String name=intent.getStringExtra("toName");
				etEnd.setText(name);
				etEnd.requestFocus();
				etEnd.setSelection(name.length());
				//获取终点坐标信息
				arrivePlace.setX(intent.getIntExtra("map_x", 0));
				arrivePlace.setY(intent.getIntExtra("map_y", 0));
				arrivePlace.setName(intent.getStringExtra("toName"));
				arrivePlace.setId(intent.getIntExtra("toId", 0));
			}
			
		}
		
		// Text saved by onPause from the previous visit wins over the MY_POS/MAP_POS labels. Only
		// when no text was saved is the label for the source type shown.
		if(defaultEnd!=null && !"".equals(defaultEnd)){
			BusinessData temp=arrivePlace;//备份可能存在的地图选点数据,下面的etEnd.setText会覆盖
			etEnd.setText(defaultEnd);
			arrivePlace=temp;//改回向公交查询时可用的数据
		}else if(arriveDataType==MAP_POS){
			etEnd.setText(this.getString(R.string.pointOnMap));
			etEnd.requestFocus();
			etEnd.setSelection(this.getString(R.string.pointOnMap).length());
		}else if(arriveDataType==MY_POS){
			etEnd.setText(this.getString(R.string.myPos));
			etEnd.requestFocus();
			etEnd.setSelection(this.getString(R.string.myPos).length());
		}
		if(defaultStart!=null && !"".equals(defaultStart)){
			BusinessData temp=startPlace;
			etStart.setText(defaultStart);
			startPlace=temp;
		}else if(startDataType==MAP_POS){
			etStart.setText(this.getString(R.string.pointOnMap));
			etStart.requestFocus();
			etStart.setSelection(this.getString(R.string.pointOnMap).length());
		}else if(startDataType==MY_POS){
			etStart.setText(this.getString(R.string.myPos));
			etStart.requestFocus();
			etStart.setSelection(this.getString(R.string.myPos).length());
		}
		this.busSearchTab.setOnTabChangedListener(this);
		
		// Turns the non-selected tab buttons to bus_tab_down after the initial setup, once the
		// listener is installed.
		bt2.setBackgroundResource(R.drawable.bus_tab_down);
		bt2.setTextColor(Color.WHITE);
		bt3.setBackgroundResource(R.drawable.bus_tab_down);
		bt3.setTextColor(Color.WHITE);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		//点选起终点后,光标跳到文本最后
		if(etStart.getEditableText().toString().length() > 0)
			etStart.setSelection(etStart.getEditableText().toString().length());
		if(etEnd.getEditableText().toString().length() > 0)
			etEnd.setSelection(etEnd.getEditableText().toString().length());
	}
	
	//事件回调在Resume之后,所以在onPause中保存其中的内容
	@Override
	protected void onPause(){
		super.onPause();
		saveTheTextInET();
	}
	
	/**
	 * Copies the current start and end text into the static defaults unless the back key set
	 * eraseStaticData; an empty box stores "" rather than keeping older text.
	 */
	private void saveTheTextInET(){
		if(!this.eraseStaticData){
			String start=etStart.getText().toString();
			String end=etEnd.getText().toString();
			if(!"".equals(start)&&start!=null){
				defaultStart=start;
			}else{
				defaultStart="";
			}
			if(!"".equals(end)&&end!=null){
				defaultEnd=end;
			}else{
				defaultEnd="";
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Chooses the action from the id of the clicked view. The "my position" and "map position"
		// rows come from the dialog built by getDialogView, and their tags say which end they
		// fill.
		View mView = null;
		if(v.getId()==R.id.iv_exchange_start_end){ //交换起终点
			exchangeSE();
		}else if(v.getId()==R.id.BusSearchStartMore){//起点更多
			getDialogView(mView,"搜索起点",Constant.RESULT_BUS_EXCHANGE_START_HERE_AIM);
		}else if(v.getId()==R.id.BusSearchEndMore){//终点更多
			getDialogView(mView,"搜索终点",Constant.RESULT_BUS_EXCHANGE_ARRIVE_HERE_AIM);
		}else if(v.getId()==R.id.iv_busSearch_route_search){//线路搜索
			// The line and station searches need a non-empty trimmed keyword; otherwise only a
			// toast is shown and no request starts.
			String key=this.etRouteSearch.getText().toString().trim();
			if("".equals(key)){
				Toast.makeText(BusSearchTabActivity.this, R.string.null_alert,Toast.LENGTH_SHORT).show();
			}else{
				loadingProgress=CommonUtil.showDownLoadingDailog(this, R.string.searching, R.string.wait, this);
				service=new BusSearchJSONService(this);
				service.searchBusLineByKey(key);
			}
		}else if(v.getId()==R.id.iv_busSearch_station_search){ //站点搜索
			String key=this.etStationSearch.getText().toString().trim();
			if("".equals(key)){
				Toast.makeText(BusSearchTabActivity.this, R.string.null_alert,Toast.LENGTH_SHORT).show();
			}else{
				loadingProgress=CommonUtil.showDownLoadingDailog(this, R.string.searching, R.string.wait, this);
				service=new BusSearchJSONService(this);
				service.searchBusStationByKey(key);
			}
		}else if(v.getId()==R.id.tv_busSearch_mypos){//更多中我的位置
			int tag=(Integer) v.getTag();
			// Latitude and longitude both 0 is taken as no GPS fix yet, so nothing is changed.
			if(GPSInfo.getGPSInfo().getLat()==0 && GPSInfo.getGPSInfo().getLng()==0){
				Toast.makeText(this, "暂时还没有获取您的当前位置...", Toast.LENGTH_SHORT).show();
			}else{
				int[] res=MapUtil.convertLL2MapPixel(GPSInfo.getGPSInfo().getLat(), GPSInfo.getGPSInfo().getLng());
				if(!MapUtil.isInCity(res[0], res[1])){
					Toast.makeText(this, "你现在不在当前城市中...", Toast.LENGTH_SHORT).show();
				}else{
					// The pixel is scaled by 2 to the power ZOOM_MAP_LEVEL. For example, with
					// level 3 a pixel of (100, 40) is stored as (800, 320).
					int[] myPos=MapUtil.convertLL2MapPixel(GPSInfo.getGPSInfo().getLat(), GPSInfo.getGPSInfo().getLng());
					if(tag==Constant.RESULT_BUS_EXCHANGE_ARRIVE_HERE_AIM){//为终点
						// The box is cleared before the label is set. The place object keeps the
						// GPS coordinates, so a transfer search can skip the name lookup for this
						// end.
						etEnd.setText("");
						arrivePlace.setX(myPos[0]*(int)Math.pow(2,WindowParams.ZOOM_MAP_LEVEL));
						arrivePlace.setY(myPos[1]*(int)Math.pow(2,WindowParams.ZOOM_MAP_LEVEL));
						arriveDataType=MY_POS;
						etEnd.setText(this.getString(R.string.myPos));
						etEnd.requestFocus();
						etEnd.setSelection(this.getString(R.string.myPos).length());
					}else if(tag==Constant.RESULT_BUS_EXCHANGE_START_HERE_AIM){//为起点
						etStart.setText("");
						startPlace.setX(myPos[0]*(int)Math.pow(2,WindowParams.ZOOM_MAP_LEVEL));
						startPlace.setY(myPos[1]*(int)Math.pow(2,WindowParams.ZOOM_MAP_LEVEL));
						startDataType=MY_POS;
						etStart.setText(this.getString(R.string.myPos));
						etStart.requestFocus();
						etStart.setSelection(this.getString(R.string.myPos).length());
					}
					// The chooser is closed only when a usable position was stored, so after a
					// toast it stays open for another choice.
					mDialog.dismiss();
				}
			}
		}else if(v.getId()==R.id.tv_busSearch_mappos){//更多中地图定位
			// Clears that end's text and saved default, then finishes with a result code naming
			// the end, so the map pick can come back later through the "start"/"arrive" extras
			// read in onCreate.
			mDialog.dismiss();
			int tag=(Integer) v.getTag();
			if(tag==Constant.RESULT_BUS_EXCHANGE_ARRIVE_HERE_AIM){//为终点
				etEnd.setText("");
				defaultEnd="";
				this.setResult(Constant.RESULT_BUS_EXCHANGE_ARRIVE_HERE_AIM);
			}else if(tag==Constant.RESULT_BUS_EXCHANGE_START_HERE_AIM){//为起点
				etStart.setText("");
				defaultStart="";
				this.setResult(Constant.RESULT_BUS_EXCHANGE_START_HERE_AIM);
			}
			this.finish();
		}else if(v.getId()==R.id.iv_busSearch_change_search){
			// A transfer search needs both boxes non-empty. It then resolves the start name first
			// if the start has no coordinates, else the end name, and only with both located calls
			// the transfer search.
			if("".equals(etStart.getText().toString().trim())){
				Toast.makeText(BusSearchTabActivity.this, this.getString(R.string.inputstartpoint),Toast.LENGTH_SHORT).show();
			}else if("".equals(etEnd.getText().toString().trim())){
				Toast.makeText(BusSearchTabActivity.this, this.getString(R.string.inputendpoint),Toast.LENGTH_SHORT).show();
			}else if(startPlace.getX()==0 && startPlace.getY()==0 && arrivePlace.getX()==0 && arrivePlace.getY()==0 //两个点
				&& "".equals(etStart.getText().toString()) && "".equals(etEnd.getText().toString())){ //两个名称
				Toast.makeText(BusSearchTabActivity.this, new StringBuilder(this.getString(R.string.inputstartpoint)).append("和终点名称").toString(),Toast.LENGTH_SHORT).show();
			}else{
				service=new BusSearchJSONService(this);
				if(startPlace.getX()==0 && startPlace.getY()==0){
					String start=etStart.getText().toString();
					if(start!=null && !"".equals(start)){
						if(trans==null)
							trans=new BusinessBusTransferTargetData();
						// targetMode 0 makes the lookup result fill trans's start list and the
						// pick-list choose the start.
						targetMode=0;
						loadingProgress=CommonUtil.showDownLoadingDailog(this, R.string.searching, R.string.wait, this);
						service.bus_Search_TargetSearch(start);
					}else{
						Toast.makeText(BusSearchTabActivity.this, this.getString(R.string.inputstartpoint),Toast.LENGTH_SHORT).show();
					}
				}else if(arrivePlace.getX()==0 && arrivePlace.getY()==0){
					String arrive=etEnd.getText().toString();
					if(arrive!=null && !"".equals(arrive)){
						if(trans==null)
							trans=new BusinessBusTransferTargetData();
						targetMode=1;
						loadingProgress=CommonUtil.showDownLoadingDailog(this, R.string.searching, R.string.wait, this);
						service.bus_Search_TargetSearch(arrive);
					}else{
						Toast.makeText(BusSearchTabActivity.this, this.getString(R.string.inputendpoint),Toast.LENGTH_SHORT).show();
					}
				}else{
					loadingProgress=CommonUtil.showDownLoadingDailog(this, R.string.searching, R.string.wait, this);
					// Null names become "" before they are sent with the coordinates and ids.
					if(startPlace.getName()==null)
						startPlace.setName("");
					if(arrivePlace.getName()==null)
						arrivePlace.setName("");
					service.bus_Search_TransforSearch(startPlace.getId(), 0,
							startPlace.getName(), startPlace.getX(), startPlace.getY(),
							arrivePlace.getId(),0, arrivePlace.getName(), arrivePlace.getX(), arrivePlace.getY());
				}
			}
		}
	}
	
	/**
	 * Nothing is swapped only when both ends are plain text and both boxes are empty; any GPS or
	 * map point always triggers the swap.
	 */
	private void exchangeSE() {
		if(startDataType==0 && arriveDataType==0){
			if("".equals(etStart.getText().toString()) && "".equals(etEnd.getText().toString())){ //无须交换
				;
			}else{
				doExchange();
			}
		}else{
			doExchange();
		}
	}
	
	/**
	 * Copies both place objects first, because startPlace is replaced before arrivePlace reads it.
	 * Each end's type and text are read before either box is rewritten. A plain-text end carries
	 * its box text across, while GPS and map ends show their label on the other side.
	 */
	private void doExchange(){
		// After a swap any later lookup starts again from the start end.
		targetMode = 0;
		
		BusinessData exchange_start = new BusinessData();
		BusinessData exchange_arrive = new BusinessData();
		int exchange_startType=0;//0表示正常点击方式，1为点我的位置，2为点地图方式
		int exchange_arriveType=0;
		String startText=null;
		String arriveText=null;//用户也有可能清空了输入框
		exchange_start.setName(startPlace.getName());
		exchange_start.setId(startPlace.getId());
		exchange_start.setX(startPlace.getX());
		exchange_start.setY(startPlace.getY());
		exchange_start.setInMap(startPlace.isInMap());
		exchange_arrive.setName(arrivePlace.getName());
		exchange_arrive.setId(arrivePlace.getId());
		exchange_arrive.setX(arrivePlace.getX());
		exchange_arrive.setY(arrivePlace.getY());
		exchange_arrive.setInMap(arrivePlace.isInMap());
		
		switch(startDataType){
		case MY_POS:
			exchange_arriveType=MY_POS;
			break;
		case MAP_POS:
			exchange_arriveType=MAP_POS;
			break;
		default:
			exchange_arriveType=0;
			arriveText=etStart.getText().toString();
			break;
		}
		
		switch(arriveDataType){
		case MY_POS:
			exchange_startType=MY_POS;
			break;
		case MAP_POS:
			exchange_startType=MAP_POS;
			break;
		default:
			exchange_startType=0;
			startText=etEnd.getText().toString();
			break;
		}
		/////////////下面是交换过程////////////////////
		switch(exchange_startType){
		case MY_POS:
			etStart.setText(this.getString(R.string.myPos));
			etStart.setSelection(this.getString(R.string.myPos).length());
			startPlace=exchange_arrive;
			startDataType=exchange_startType;
			break;
		case MAP_POS:
			etStart.setText(this.getString(R.string.pointOnMap));
			etStart.setSelection(this.getString(R.string.pointOnMap).length());
			startPlace=exchange_arrive;
			startDataType=exchange_startType;
			break;
		default:
			etStart.setText(startText);
			etStart.setSelection(startText.length());
			startPlace=exchange_arrive;
			startDataType=exchange_startType;
			break;
		}
		
		switch(exchange_arriveType){
		case MY_POS:
			etEnd.setText(this.getString(R.string.myPos));
			etEnd.setSelection(this.getString(R.string.myPos).length());
			arrivePlace=exchange_start;
			arriveDataType=exchange_arriveType;
			break;
		case MAP_POS:
			etEnd.setText(this.getString(R.string.pointOnMap));
			etEnd.setSelection(this.getString(R.string.pointOnMap).length());
			arrivePlace=exchange_start;
			arriveDataType=exchange_arriveType;
			break;
		default:
			etEnd.setText(arriveText);
			etEnd.setSelection(arriveText.length());
			arrivePlace=exchange_start;
			arriveDataType=exchange_arriveType;
			break;
		}
	}
	
	/**
	 * Builds the "more" chooser for one end. The same tag goes on both rows so onClick knows
	 * whether the start or the end was meant. mView is not used.
	 */
	private void getDialogView(View mView,String title,int tag){
		View view=LayoutInflater.from(BusSearchTabActivity.this).inflate(R.layout.bus_search_choosepoint, null);
		LinearLayout tvMyPos=(LinearLayout)view.findViewById(R.id.tv_busSearch_mypos);
		LinearLayout tvMapPos=(LinearLayout)view.findViewById(R.id.tv_busSearch_mappos);
		mDialog=new AlertDialog.Builder(BusSearchTabActivity.this).setTitle(title).setView(view).setInverseBackgroundForced(true).setMessage(null).show();
		tvMyPos.setOnClickListener(this);
		tvMyPos.setTag(tag);
		tvMapPos.setOnClickListener(this);
		tvMapPos.setTag(tag);
	}
	
	@Override
	public void onDataFinish(int dataType, BusinessData[] results) {
		loadingProgress.dismiss();
		if(dataType==BUS_SEARCH_CENTER){
			// The lookup result arrives as one BusinessBusTransferTargetData in results[0], and
			// its target array goes to the end chosen by targetMode.
			BusinessBusTransferTargetData data=(BusinessBusTransferTargetData)results[0];
			if(targetMode==0){
				trans.setStartPlace(data.getTarget());
			}else if(targetMode==1){
				trans.setEndPlace(data.getTarget());
			}
			Message message = busSearchHandler.obtainMessage();
			message.what=BUS_SEARCH_CENTER;
			busSearchHandler.sendMessage(message);
		}else{
			Intent intent = null;
			CityMapDataList bdList = new CityMapDataList();
			bdList.setCityMapDataList(results);
			if(results!=null){
				BusinessUtil.RESET_GLOBAL_DATA(bdList);
			}
			if(dataType==BUS_SEARCH_ROUTE){
				intent= new Intent(BusSearchTabActivity.this,BusinessBusLineListActivity.class);
				String key=this.etRouteSearch.getText().toString();
				intent.putExtra("key", key);
			}else if(dataType==BUS_SEARCH_STATION){
				intent=new Intent(BusSearchTabActivity.this,BusinessBusStationListActivity.class);
				String key=this.etStationSearch.getText().toString();
				intent.putExtra("key", key);
			}else if(dataType==BUS_SEARCH_TWO_POINT){
				if(results!=null){
					BusinessUtil.RESET_GLOBAL_DATA(bdList);
				}
				intent = new Intent(BusSearchTabActivity.this,BusinessBusTransforActivity.class);
				String start,end;
				// The transfer list gets display titles: fixed labels for GPS or map points,
				// otherwise the place name, or the box text if no place is held.
				if(this.startDataType==MY_POS){
					start="我的位置";
				}else if(this.startDataType==MAP_POS){
					start="地图选点";
				}else if(startPlace!=null){
					start=startPlace.getName();
				}else{
					start=etStart.getText().toString();
				}
				if(this.arriveDataType==MY_POS){
					end="我的位置";
				}else if(this.arriveDataType==MAP_POS){
					end="地图选点";
				}else if(arrivePlace!=null){
					end=arrivePlace.getName();
				}else{
					end=etEnd.getText().toString();
				}
				
				intent.putExtra("start", start);
				intent.putExtra("arrive", end);
			}
			// The same CityMapDataList is passed as "DATA" to whichever list activity was chosen.
			intent.putExtra("DATA", bdList);
			startActivity(intent);
		}
	}
	@Override
	public void onDataFinish2(int dataType, CityMapDataList dataList,
			Bundle extra) {
	}
	/**
	 * Hides any open suggestion list, then gives the selected tab the bus_tab_up look and dark
	 * text and the other two the light look.
	 */
	@Override
	public void onTabChanged(String tabId) {
		this.removeSuggestion();
		if(tabId.equals("one")){
			bt1.setBackgroundResource(R.drawable.bus_tab_up);
			bt1.setTextColor(font_color);
			bt2.setBackgroundResource(R.drawable.bus_tab_down_sel);
			bt2.setTextColor(Color.WHITE);
			bt3.setBackgroundResource(R.drawable.bus_tab_down_sel);
			bt3.setTextColor(Color.WHITE);
		}else if(tabId.equals("two")){
			bt1.setBackgroundResource(R.drawable.bus_tab_down_sel);
			bt1.setTextColor(Color.WHITE);
			bt2.setBackgroundResource(R.drawable.bus_tab_up);
			bt2.setTextColor(font_color);
			bt3.setBackgroundResource(R.drawable.bus_tab_down_sel);
			bt3.setTextColor(Color.WHITE);
		}else if(tabId.equals("three")){
			bt1.setBackgroundResource(R.drawable.bus_tab_down_sel);
			bt1.setTextColor(Color.WHITE);
			bt2.setBackgroundResource(R.drawable.bus_tab_down_sel);
			bt2.setTextColor(Color.WHITE);
			bt3.setBackgroundResource(R.drawable.bus_tab_up);
			bt3.setTextColor(font_color);
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A button on the loading dialog calls unShowData on the current service; other dialogs
		// using this listener do nothing here.
		if(dialog==loadingProgress){
			service.unShowData();
		}
	}
	@Override
	public void onDataError(int errorType, String info) {
		loadingProgress.dismiss();
		if(errorType==ERROR_BUSINESS_COMMON){
			Message message = busSearchHandler.obtainMessage();
			message.what =errorType;
			Bundle data=new Bundle();
			data.putString("msg", info);
			message.setData(data);
			busSearchHandler.sendMessage(message);
		}
	}
	public void onDataMessage(String message) {
	}
	public void onDataNull(int dataType) {
	}
	
	/**
	 * Builds the candidate pick-list for the end named by targetMode, showing at most the first 30
	 * names; error messages are shown as toasts.
	 */
	private Handler busSearchHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==BUS_SEARCH_CENTER){
				ListView lv=new ListView(BusSearchTabActivity.this);
				lv.setCacheColorHint(0);
				if(targetMode==0){
					ArrayList<String> al=new ArrayList<String>();
					for(BusinessData d:trans.getStartPlace()){
						al.add(d.getName());
						// Since the list holds the first entries of the array in order, a row
						// position is also the index into the full array used by onItemClick.
						if(al.size()==30){
							break;
						}
					}
					lv.setAdapter(new ArrayAdapter(BusSearchTabActivity.this,android.R.layout.simple_list_item_1,al));
					lv.setOnItemClickListener(BusSearchTabActivity.this);
					aDialog=CommonUtil.showChooiceDialg(BusSearchTabActivity.this, "选择起点", null, null, null, lv, null, null);
				}else if(targetMode==1){
					ArrayList<String> al=new ArrayList<String>();
					for(BusinessData d:trans.getEndPlace()){
						al.add(d.getName());
						if(al.size()==30){
							break;
						}
					}
					lv.setAdapter(new ArrayAdapter(BusSearchTabActivity.this,android.R.layout.simple_list_item_1,al));
					lv.setOnItemClickListener(BusSearchTabActivity.this);
					aDialog=CommonUtil.showChooiceDialg(BusSearchTabActivity.this, "选择终点", null, null, null, lv, null, null);
				}
			}else if(msg.what==ERROR_BUSINESS_COMMON){
				Toast.makeText(BusSearchTabActivity.this, msg.peekData().getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * The first back press closes an open suggestion list. Otherwise it clears both points and
	 * saved texts, sets eraseStaticData so onPause will not save the text again, and finishes.
	 * Repeated key events are passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean result;
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			//首先判断是否有Suggestion正在显示,有则关闭并拦截事件，无则不拦截事件
			boolean sClose=removeSuggestion();
			if(sClose){
				result=true;
			}else{
				//清除坐标和名字还原默认值
				this.cleanMarkStartAttribute();
				this.cleanMarkArriveAttribute();
				this.eraseStaticData=true;
				finish();
				result=true;
			}
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Closes at most one list, checking start, end, then station, and reports whether any was
	 * open.
	 */
	private boolean removeSuggestion() {
		boolean result;
		if(startSuggestion.isShowing()){
			startSuggestion.removeSuggestionListView();
			result=true;
		}else if(endSuggestion.isShowing()){
			endSuggestion.removeSuggestionListView();
			result=true;
		}else if(stationSuggestion.isShowing()){
			stationSuggestion.removeSuggestionListView();
			result=true;
		}else{
			result=false;
		}
		return result;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		aDialog.dismiss();
		if(targetMode==0){
			BusinessData[] place=trans.getStartPlace();
			etStart.setText(place[position].getName());
			startPlace=place[position];
			String arrive=etEnd.getText().toString();
			if(arrive==null || "".equals(arrive)){
				Toast.makeText(BusSearchTabActivity.this, R.string.inputendpoint,Toast.LENGTH_SHORT).show();
			}else if(arrivePlace.getX()!=0 || arrivePlace.getY()!=0){
				loadingProgress=CommonUtil.showDownLoadingDailog(this, R.string.searching, R.string.wait, this);
				if(startPlace.getName()==null)
					startPlace.setName("");
				if(arrivePlace.getName()==null)
					arrivePlace.setName("");
				service=new BusSearchJSONService(this);
				service.bus_Search_TransforSearch(startPlace.getId(), 0,
						startPlace.getName(), startPlace.getX(), startPlace.getY(),
						arrivePlace.getId(),0, arrivePlace.getName(), arrivePlace.getX(), arrivePlace.getY());
			}else{
				if(trans==null)
					trans=new BusinessBusTransferTargetData();
				targetMode=1;
				loadingProgress=CommonUtil.showDownLoadingDailog(this, R.string.searching, R.string.wait, this);
				service=new BusSearchJSONService(this);
				service.bus_Search_TargetSearch(arrive);
			}
		}else if(targetMode==1){
			BusinessData[] place=trans.getEndPlace();
			etEnd.setText(place[position].getName());
			arrivePlace=place[position];
			if(startPlace.getName()==null)
				startPlace.setName("");
			if(arrivePlace.getName()==null)
				arrivePlace.setName("");
			loadingProgress=CommonUtil.showDownLoadingDailog(this, R.string.searching, R.string.wait, this);
			service=new BusSearchJSONService(this);
			service.bus_Search_TransforSearch(startPlace.getId(), 0,
					startPlace.getName(), startPlace.getX(), startPlace.getY(),
					arrivePlace.getId(),0, arrivePlace.getName(), arrivePlace.getX(), arrivePlace.getY());
		}
	}

	@Override
	public void onSuggestionChoosen(View v, BusinessData suggestion) {
		//当用户选用了suggestion时，纪录它的名字、Id和坐标，服务于公交查询。
		//未选中时清空选点坐标和名字置为非选点方式
		if(v==etStart){
			if(suggestion==null){
				this.cleanMarkStartAttribute();
			}else{
				startPlace=suggestion;
			}
		}else if(v==etEnd){
			if(suggestion==null)
				this.cleanMarkArriveAttribute();
			else
				arrivePlace=suggestion;
		}
	}
	
	/**
	 * Static so other screens can reset the start: it zeroes the shared object in place, making
	 * the start unlocated, and clears its type and saved text.
	 */
	public final static void cleanMarkStartAttribute(){
		startPlace.setId(0);
		startPlace.setName("");
		startPlace.setX(0);
		startPlace.setY(0);
		BusSearchTabActivity.startDataType=0;
		BusSearchTabActivity.defaultStart="";
	}
	
	/**
	 * The same reset for the end point, which the back key also calls before finishing.
	 */
	public final static void cleanMarkArriveAttribute(){
		arrivePlace.setId(0);
		arrivePlace.setName("");
		arrivePlace.setX(0);
		arrivePlace.setY(0);
		BusSearchTabActivity.arriveDataType=0;
		BusSearchTabActivity.defaultEnd="";
	}
	
	/**
	 * Focus changes are registered for both boxes but are not acted on.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
}
