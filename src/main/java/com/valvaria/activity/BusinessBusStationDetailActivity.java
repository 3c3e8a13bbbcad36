/*
 * Shows one bus station's name and the bus routes that stop there, and lets the user add or remove
 * the station as a favourite. The station data either comes in the launching Intent as a
 * CityMapDataList, or it is fetched by id through BusSearchJSONService. A fetched result reaches
 * onDataFinish and is passed to stationDetailHandler, which stores it and refreshes the route
 * list. Favourite state lives in favId, which is filled by the isFaved check at creation and by
 * the add or delete calls behind the button. Those results arrive in onSNSDataFinished, which
 * updates favId and posts to bHandler so the button image and the activity result change in the
 * handler.
 */
package com.valvaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaria.service.BusSearchJSONService;
import com.valvaria.sns.SNSData;
import com.valvaria.sns.SNSData4User;
import com.valvaria.sns.SNSListener4Data;
import com.valvaria.sns.SNSService4User;
import com.valvaria.util.Constant;
import com.valvaria.util.WindowProgress;
import com.valvaria.vo.BusinessBusStationData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.CityMapDataList;

public class BusinessBusStationDetailActivity extends BusinessActivity implements AdapterView.OnItemClickListener,SNSListener4Data,View.OnClickListener{
	private BusinessBusStationData mStationData;
	private ListView mBusLineList;
	private TextView mStationName;
	private Button favBt;
	private SNSService4User userSer;
	private BusLineAdapter adapter;
	/**
	 * Zero means the station is not a favourite; any other value is the favourite record id from
	 * the service and is what delFav needs.
	 */
	private int favId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_station_detail);
		
		mStationName = (TextView) findViewById(R.id.bus_single_station_name);
		favBt = (Button) findViewById(R.id.fav);
		favBt.setOnClickListener(this);
		Intent intent = getIntent();
		// Stays 0 if the Intent carries neither DATA nor a StationId extra, because getIntExtra
		// defaults to 0.
		int stationId = 0;
		CityMapDataList dataList = (CityMapDataList) intent.getSerializableExtra("DATA");
		if (dataList != null) {
			// Only the first entry of the passed list is used, and it must be a station record or
			// the cast fails.
			mStationData = (BusinessBusStationData) dataList
					.getBusinessDataList()[0];
			mStationName.setText(mStationData.getName());
			stationId = mStationData.getId();
		} else {
			stationId = intent.getIntExtra("StationId", 0);
			String stationName = intent.getStringExtra("StationName");
			mStationName.setText(stationName);
			// wProgress and service are inherited fields; the progress window is shown only on
			// this fetch path.
			wProgress = new WindowProgress(this);
			wProgress.showProgress();
			service = new BusSearchJSONService(this);
			((BusSearchJSONService)service).searchBusStationById(stationId);
		}
		mBusLineList = (ListView) findViewById(R.id.bus_single_station_list);
		mBusLineList.setDivider(null);
		mBusLineList.setDividerHeight(0);
		mBusLineList.setOnItemClickListener(this);
		adapter = new BusLineAdapter();
		mBusLineList.setAdapter(adapter);
		
		userSer = new SNSService4User(this);
		// Uses the same type value 1 that favAdd passes; the answer comes back as
		// ACTION_DONE_FAV_CHECK.
		userSer.isFaved(SNSData4User.getSNSSelfUser(), stationId, 1, CityConfig.CITY_CONFIG.cityCode);
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks can only happen once rows exist, and rows exist only after mStationData is set,
		// so it is not null here.
		Intent intent = new Intent(this, BusinessBusLineDetailActivity.class);
		intent.putExtra("LineId", mStationData.getBusRoutes()[position].getId());
		intent.putExtra("LineName", mStationData.getBusRoutes()[position].getName());
		startActivity(intent);
	}
	
	/**
	 * Reads mStationData on every call, so swapping that field and calling notifyDataSetChanged is
	 * enough to redraw the list.
	 */
	class BusLineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mStationData == null?0:mStationData.getBusRoutes().length;
		}

		@Override
		public Object getItem(int position) {
			return mStationData == null?null:mStationData.getBusRoutes()[position];
		}

		@Override
		public long getItemId(int position) {
			return mStationData == null?0:mStationData.getBusRoutes()[position]
					.getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = LayoutInflater.from(
						BusinessBusStationDetailActivity.this).inflate(
						R.layout.bus_line_detail_item, null);
				viewHold.stationNumber = (TextView) convertView
						.findViewById(R.id.txt_bus_line_detail_number);
				viewHold.stationName = (TextView) convertView
						.findViewById(R.id.txt_bus_line_detail_name);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			// Numbers rows from one, so position 0 shows "1、".
			viewHold.stationNumber.setText(new StringBuilder().append(position+1).append("、").toString());
			viewHold.stationName.setText(mStationData.getBusRoutes()[position]
					.getName());
			return convertView;
		}

	}

	class ViewHold {
		TextView stationNumber;
		TextView stationName;
	}
	/**
	 * This Handler is created while the activity is being built, so it is bound to the UI thread.
	 * The station record is taken and the adapter refreshed there.
	 */
	private Handler stationDetailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only the single-station search result is handled; other message codes are ignored.
			if(msg.what == BUS_SEARCH_SINGLE_STATION){
				mStationData = (BusinessBusStationData) msg.obj;
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Called with the search result; the record goes to stationDetailHandler, so the field swap
	 * and the adapter refresh run in that handler.
	 */
	public void onDataFinish(int dataType, BusinessData[] bd) {
		super.onDataFinish(dataType, bd);
		if(dataType == BUS_SEARCH_SINGLE_STATION){
			// Only the first record of the result array is used.
			stationDetailHandler.obtainMessage(dataType, bd[0]).sendToTarget();
		}
	}

	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) {
		// 收藏
		if(dataType == ACTION_DONE_FAV_ADD){
			dissmissProgress();
			// The service returns the new favourite id in the extra Bundle, and this id is needed
			// later for deletion.
			favId = extra.getInt("FavId");
			bHandler.sendEmptyMessage(dataType);
			sendMsgToMainUIFromSubThread("公交站收藏成功...");
		}else if(dataType == ACTION_DONE_FAV_DEL){
			// 取消收藏
			dissmissProgress();
			favId = 0;
			bHandler.sendEmptyMessage(dataType);
			sendMsgToMainUIFromSubThread("取消收藏成功...");
		}else if(dataType == ACTION_DONE_FAV_CHECK){
			// 是否收藏
			if(extra != null){
				favId = extra.getInt("FavId");
				bHandler.sendEmptyMessage(dataType);
			}else{
				favId = 0;
			}
		}
	}

	/**
	 * fav_down marks a favourite and fav_up marks a non-favourite; setResult is called only for a
	 * real add or delete, not for the initial check, so the caller sees a change code only when
	 * favourites changed.
	 */
	private Handler bHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == ACTION_DONE_FAV_ADD){
				favBt.setBackgroundResource(R.drawable.fav_down);
				setResult(Constant.RESULT_CODE_FAV_CHANGED);
			}else if(msg.what == ACTION_DONE_FAV_CHECK){
				favBt.setBackgroundResource(R.drawable.fav_down);
			}else if(msg.what == ACTION_DONE_FAV_DEL){
				favBt.setBackgroundResource(R.drawable.fav_up);
				setResult(Constant.RESULT_CODE_FAV_CHANGED);
			}
		}
	};
	@Override
	public void onSNSDataError(int erroType, String msg) {
		// Both favourite actions show a progress window, so any error closes it before showing the
		// message.
		dissmissProgress();
		sendMsgToMainUIFromSubThread(msg);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fav:
			// The button does nothing until station data is available, because favAdd needs its
			// name, coordinates and id.
			if(mStationData != null){
				// The progress window is created on first use when the station data came from the
				// Intent.
				if(wProgress == null){
					wProgress = new WindowProgress(this);
				}
				wProgress.showProgress();
				// favId decides the action: 0 adds the station as type 1, and any other value
				// deletes that favourite record.
				if(favId == 0){
					userSer.favAdd(SNSData4User.getSNSSelfUser(),
							CityConfig.CITY_CONFIG.cityCode, mStationData.getName(), mStationData.getX(), mStationData.getY(), mStationData.getId(), 1,null);
				}else{
					userSer.delFav(SNSData4User.getSNSSelfUser(), favId);
				}
			}
			break;
		}
	}
}
