/*
 * Shows the stations of one bus line, one direction at a time, and lets the user switch direction,
 * open a station on the map, and add or remove the line as a favourite. onCreate reads the line id
 * from the Intent and starts two requests: the line detail query and the favourite check. Their
 * callbacks, onDataFinish and onSNSDataFinished, store the results in fields and post a message to
 * bHandler, which updates the views on the activity's thread. mLineStations is the state the
 * adapter, the tab clicks and the row clicks all share. favId is 0 while the line is not a
 * favourite.
 */
package com.valvaria.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.service.BusSearchJSONService;
import com.valvaria.sns.SNSData;
import com.valvaria.sns.SNSData4User;
import com.valvaria.sns.SNSListener4Data;
import com.valvaria.sns.SNSService4User;
import com.valvaria.util.BusinessUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.WindowParams;
import com.valvaria.util.WindowProgress;
import com.valvaria.vo.BusinessBusLineData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.StationInLine;

/**
 * 显示公交详情
 */
public class BusinessBusLineDetailActivity  extends BusinessActivity implements View.OnClickListener,AdapterView.OnItemClickListener,SNSListener4Data{

	/**
	 * Direction tabs; the selected direction is shown by swapping background drawables and text
	 * colours between these two buttons.
	 */
	private Button mBtnBusLineUp;
	private Button mBtnBusLineDown;

	private TextView mBusLineKey;
	private TextView mBusShowText;   //显示作为公交班次搜索结果功能 时，的公交起始站
	private TextView mBusStationNumber;
	private ListView mBusLineList;
	private BusLineAdapter mAdapter;
	/**
	 * 公交线路详情中有站点信息，此对象为当前选择上行或下行的站点集合
	 */
	private StationInLine[] mLineStations;
	/**
	 * 公交线路具体信息
	 */
	private BusinessBusLineData mLineData;
	private SNSService4User userSer;
	/**
	 * 0 means not a favourite, so a fav click adds the line; any other value is the id that delFav
	 * removes.
	 */
	private int favId;
	private Button favBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_line_detail);

		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing; the same id feeds both the detail query and the
		// favourite check.
		int lineId = intent.getIntExtra("LineId", 0);
		String lineName = intent.getStringExtra("LineName");
		String startEndName = intent.getStringExtra("StartEnd");
		mBusLineKey = (TextView) findViewById(R.id.bus_line_keyword);
		mBusLineKey.setText(lineName);
		mBusShowText = (TextView) findViewById(R.id.bus_line_detail_showmap);
		mBusShowText.setText(startEndName);
		mBusStationNumber = (TextView) findViewById(R.id.bus_line_station_count);

		mBtnBusLineUp = (Button) findViewById(R.id.btn_bus_line_detail_up);
		mBtnBusLineUp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mBtnBusLineDown = (Button) findViewById(R.id.btn_bus_line_detail_down);
		mBtnBusLineDown.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		mBtnBusLineUp.setOnClickListener(this);
		mBtnBusLineDown.setOnClickListener(this);
		mBusLineList = (ListView)findViewById(R.id.bus_line_detail_listview);
		mBusLineList.setDivider(null);
		mAdapter = new BusLineAdapter();

		mBusLineList.setAdapter(mAdapter);
		mBusLineList.setOnItemClickListener(this);
		favBt = (Button) findViewById(R.id.fav);
		favBt.setOnClickListener(this);

		// wProgress and service are inherited; the base onDataFinish and onDataError dismiss this
		// progress window.
		wProgress = new WindowProgress(this);
		wProgress.showProgress();
		service = new BusSearchJSONService(this);
		((BusSearchJSONService)service).searchBusLineById(lineId);
		userSer = new SNSService4User(this); 
		// The type code 2 passed here must match the one passed to favAdd, or the check will not
		// find lines favourited from this screen.
		userSer.isFaved(SNSData4User.getSNSSelfUser(), lineId,
				2,CityConfig.CITY_CONFIG.cityCode);
	}


	/**
	 * Called only from bHandler, after it has checked that at least one direction has stations. Up
	 * stations are preferred; when they are null the down list is used and the tab styles are
	 * flipped. Example: up null and down holding 12 stations gives the header "End>Start" and a
	 * count formatted with 12.
	 */
	private void showLineDetaiData(){

		String stationNum = getResources().getString(R.string.bus_line_sation_number);
		//默认显示上行线路，没有上行线路时显示下行线路
		int num; 
		if(mLineData.getUpStations() == null ){
			num = mLineData.getDownStations().length;
			mLineStations  = mLineData.getDownStations();
			mBtnBusLineUp.setBackgroundResource(R.drawable.bus_tab_down_sel);
			mBtnBusLineUp.setTextColor(Color.WHITE);
			mBtnBusLineDown.setBackgroundResource(R.drawable.bus_tab_up);
			mBtnBusLineDown.setTextColor(Color.rgb(66, 66, 66));
		}else{
			num = mLineData.getUpStations().length;
			mLineStations  = mLineData.getUpStations();
		}
		mBusShowText.setText(mLineData.getUpStations() == null ? mLineData.getEndStation()+">"+mLineData.getStartStation() : mLineData.getStartStation()+">"+mLineData.getEndStation());
		mBusStationNumber.setText(String.format(stationNum, num));

		// The adapter reads mLineStations directly, so it must be notified after the field is
		// reassigned.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击事件处理：<br>
	 * R.id.btn_bus_line_detail_up:上行 ；<br>
	 * R.id.btn_bus_line_detail_down:下行  ；<br>
	 */
	@Override
	public void onClick(View v) {

		String stationNum;
		int num;
		switch(v.getId()){
		case R.id.btn_bus_line_detail_up:
			if(mLineData != null ){
				if(mLineData.getUpStations()==null){
					Toast.makeText(this, "没有上行路线" , Toast.LENGTH_SHORT).show();
					break;
				}
				// Identity comparison with the array from getUpStations; pressing the tab that is
				// already active changes nothing.
				if(mLineStations != mLineData.getUpStations()){
					mBtnBusLineUp.setBackgroundResource(R.drawable.bus_tab_up);
					mBtnBusLineUp.setTextColor(Color.rgb(66, 66, 66));
					mBtnBusLineDown.setBackgroundResource(R.drawable.bus_tab_down_sel);
					mBtnBusLineDown.setTextColor(Color.WHITE);
					mLineStations = mLineData.getUpStations();
					mAdapter.notifyDataSetChanged();
					mBusShowText.setText(mLineData.getStartStation()+">"+mLineData.getEndStation());
					stationNum = getResources().getString(R.string.bus_line_sation_number);
					num = mLineData.getUpStations().length;
					mBusStationNumber.setText(String.format(stationNum, num));
				}
			}
			break;
		case R.id.btn_bus_line_detail_down:
			if(mLineData != null ){
				if(mLineData.getDownStations()==null){
					Toast.makeText(this, "没有下行路线" , Toast.LENGTH_SHORT).show();
					break;
				}
				// Same as the up case but mirrored: the tab styles flip back and the header reads
				// end to start.
				if(mLineStations != mLineData.getDownStations()){
					mBtnBusLineUp.setBackgroundResource(R.drawable.bus_tab_down_sel);
					mBtnBusLineUp.setTextColor(Color.WHITE);
					mBtnBusLineDown.setBackgroundResource(R.drawable.bus_tab_up);
					mBtnBusLineDown.setTextColor(Color.rgb(66, 66, 66));
					mLineStations = mLineData.getDownStations();
					mAdapter.notifyDataSetChanged();
					mBusShowText.setText(mLineData.getEndStation()+">"+mLineData.getStartStation());
					stationNum = getResources().getString(R.string.bus_line_sation_number);
					num = mLineData.getDownStations().length;
					mBusStationNumber.setText(String.format(stationNum, num));
				}
			}
			break;
		//添加收藏或删除..........................
		case R.id.fav:
			// Ignored until the detail data has arrived. favId chooses between add and delete, and
			// the result comes back through onSNSDataFinished.
			if(mLineData != null){
				if(wProgress == null)
					wProgress = new WindowProgress(this);
				wProgress.showProgress();
				if(favId == 0){
					userSer.favAdd(SNSData4User.getSNSSelfUser(),
							CityConfig.CITY_CONFIG.cityCode, mLineData.getName(),
							Integer.MAX_VALUE, Integer.MAX_VALUE, mLineData.getId(), 2, null);
				}
				else{
					userSer.delFav(SNSData4User.getSNSSelfUser(), favId);
				}
			}
			break;
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes the direction currently displayed, the same array the adapter shows.
		StationInLine[] lines = mLineStations;
		StationInLine data = lines[position];
		Intent intent = new Intent(this,MapShowActivity.class);
		intent.putExtra("DATA", data);
		// Station coordinates are divided by 2 to the power ZOOM_MAP_LEVEL; for example, level 3
		// divides both X and Y by 8.
		intent.putExtra("X", data.getX()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
		intent.putExtra("Y", data.getY()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));

		// Static fields pass the whole station list and the matching position data to the map
		// screen; the direction is found by array identity against the down stations.
		BusinessUtil.BUSINESS_DATA_STATIONS = lines;    
		if(lines == mLineData.getDownStations()){
			BusinessUtil.BUSINESS_DATA_LINEPOS = mLineData.getDownPos();
		}else{
			BusinessUtil.BUSINESS_DATA_LINEPOS = mLineData.getUpPos();
		}
		startActivity(intent);
	}


	/**
	 * ADD stores the new FavId, DEL resets favId to 0, and CHECK takes FavId only when extra is
	 * present. Each case that changes the button posts to bHandler so the drawable changes on the
	 * activity's thread.
	 */
	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) {
		if(dataType == ACTION_DONE_FAV_ADD){
			dissmissProgress();
			//获取收藏ID
			favId = extra.getInt("FavId");
			bHandler.sendEmptyMessage(dataType);
			sendMsgToMainUIFromSubThread("公交线路收藏成功...");
		}
		else if (dataType == ACTION_DONE_FAV_DEL) {
			dissmissProgress();
			favId = 0;
			bHandler.sendEmptyMessage(dataType);
			sendMsgToMainUIFromSubThread("取消收藏成功...");
		}
		else if (dataType == ACTION_DONE_FAV_CHECK) {
			if (extra != null) {
				favId = extra.getInt("FavId");
				bHandler.sendEmptyMessage(dataType);
			}
			else {
				favId = 0;
			}
		}


	}
	@Override
	public void onSNSDataError(int erroType, String msg) {
		dissmissProgress();
		sendMsgToMainUIFromSubThread(msg);
	} 

	/**
	 * 根据dataType处理公交线路详情的查询结果
	 */
	@Override
	public void onDataFinish(int dataType, BusinessData[] data) {
		// The super call dismisses the progress window before the result is used.
		super.onDataFinish(dataType, data);
		if (dataType == BUS_SEARCH_ROUTE_DETAIL) {
			// Only the first element of the result array is used as the line detail.
			mLineData = (BusinessBusLineData) data[0];
			// 获取公交线路数据后，在此处解析结果，生成相应视图
			bHandler.sendEmptyMessage(dataType);
		}
	}

	/**
	 * ADD and DEL also call setResult with RESULT_CODE_FAV_CHANGED so the calling screen can learn
	 * the favourites changed; CHECK only updates the icon.
	 */
	private Handler bHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == ACTION_DONE_FAV_ADD){
				favBt.setBackgroundResource(R.drawable.fav_down);
				setResult(Constant.RESULT_CODE_FAV_CHANGED);
			}
			else if (msg.what == ACTION_DONE_FAV_DEL) {
				favBt.setBackgroundResource(R.drawable.fav_up);
				setResult(Constant.RESULT_CODE_FAV_CHANGED);
			}
			else if (msg.what == ACTION_DONE_FAV_CHECK) {
				favBt.setBackgroundResource(R.drawable.fav_down);
			}
			else if(msg.what == BUS_SEARCH_ROUTE_DETAIL){
				// When neither direction has stations, or no data arrived, the screen shows a
				// notice and closes instead of showing an empty list.
				if (mLineData != null && ( mLineData.getUpStations() !=null || mLineData.getDownStations() !=null))
					showLineDetaiData();
				else {
					Toast.makeText(BusinessBusLineDetailActivity.this, "暂无公交线路详情", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	};

	/**
	 * 线路站点列表适配器
	 *
	 */
	class BusLineAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 until the detail arrives, so the list stays empty before showLineDetaiData
			// runs.
			return mLineStations == null ? 0 : mLineStations.length;
		}

		@Override
		public Object getItem(int position) {
			return mLineStations == null ? null :mLineStations[position];
		}

		@Override
		public long getItemId(int position) {
			return mLineStations == null ? 0 :mLineStations[position].getId();
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {

			ViewHold viewHold = null;
			if (v == null) {
				viewHold = new ViewHold();
				v = LayoutInflater.from(BusinessBusLineDetailActivity.this).inflate(R.layout.bus_line_detail_item, null);

				viewHold.stationNumber = (TextView) v.findViewById(R.id.txt_bus_line_detail_number);
				viewHold.stationName = (TextView) v.findViewById(R.id.txt_bus_line_detail_name);

				v.setTag(viewHold);
			}
			else
				viewHold = (ViewHold) v.getTag();

			// Row numbers are 1-based: position 0 shows "1、".
			viewHold.stationNumber.setText(position+1+"、");
			viewHold.stationName.setText(mLineStations[position].getName());

			return v;
		}

	}

	class ViewHold {
		TextView stationNumber;
		TextView stationName;
	}
}
