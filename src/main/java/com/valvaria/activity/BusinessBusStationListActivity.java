/*
 * Lists bus stations from a search and offers three actions: run a new keyword search, open a
 * station's detail, or show a station on the map. The first list comes from the Intent's DATA
 * extra. The search button calls searchBusStationByKey, and onDataFinish forwards the results to
 * mHandler. mHandler replaces the array, remembers the keyword, resets the global data and
 * refreshes the adapter. The keyword is kept in a static field, so it is shared by every instance
 * and refills the search box on a later launch. In "round" mode a header with the station name
 * takes the place of the search bar.
 */
package com.valvaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.service.BusSearchJSONService;
import com.valvaria.util.BusinessUtil;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.vo.BusinessBusStationData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityMapDataList;

public class BusinessBusStationListActivity extends BusinessActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button mBtnSearch;
	private BusinessBusStationData[] mStationData;
	private ListView listView;
	private StatsionListAdapter statsionAdapter;
	/**
	 * Static, so it outlives this activity; it is set from a non-empty "key" extra or after a
	 * search returns.
	 */
	private static String mKey;
	private static final int MSG_RELOAD_DATA = 1;
	private EditText mKeyEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.busstation_list);

		Intent intent = getIntent();
		boolean round_station = intent.getBooleanExtra("round", false);
		String key = intent.getStringExtra("key");
		// Round mode shows the given name as a fixed header and hides the search bar.
		if (round_station) {
			findViewById(R.id.station_round).setVisibility(View.VISIBLE);
			findViewById(R.id.suggestion_top_station)
					.setVisibility(View.GONE);
			TextView keyText = (TextView) findViewById(R.id.bus_round_station_name);
			keyText.setText(key);
		} else {
			// Only a non-empty key replaces the stored one, so without it the previous keyword is
			// shown again.
			if(!TextUtils.isEmpty(key)){
				mKey = key;
			}
			// The edit box is looked up only outside round mode.
			mKeyEditText = (EditText) findViewById(R.id.bus_search_key);
			if(!TextUtils.isEmpty(mKey)){
				mKeyEditText.setText(mKey);
			}
		}
		CityMapDataList dataList = (CityMapDataList) intent
				.getSerializableExtra("DATA");
		mBtnSearch = (Button) findViewById(R.id.btn_bus_search);
		mBtnSearch.setOnClickListener(this);
		// The DATA extra is read without a null check, so callers must always supply it, holding
		// station records.
		mStationData = (BusinessBusStationData[]) dataList
				.getBusinessDataList();
		listView = (ListView) findViewById(R.id.bus_station_list);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		statsionAdapter = new StatsionListAdapter();
		listView.setAdapter(statsionAdapter);
		listView.requestFocus();
	}

	public void onDataFinish(int dataType, BusinessData[] bd) {
		super.onDataFinish(dataType, bd);
		switch (dataType) {
		case BUS_SEARCH_STATION:
			// The array swap and adapter refresh are done in mHandler rather than in this
			// callback.
			Message msg = mHandler.obtainMessage();
			msg.obj = bd;
			msg.what = MSG_RELOAD_DATA;
			mHandler.sendMessage(msg);
			break;
		// Opens the line detail with only the first returned route.
		case BUS_SEARCH_ROUTE_DETAIL:
			Intent intent = new Intent(this,
					BusinessBusLineDetailActivity.class);
			intent.putExtra("data", bd[0]);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bus_station_image_group:
			// The tag set in setData is the row index of the tapped image.
			int position = (Integer) v.getTag();
			Intent intent = new Intent(this, MapShowActivity.class);
			intent.putExtra("DATA", mStationData[position]);
			// Coordinates are divided by 2 to the power of ZOOM_MAP_LEVEL; for example, a level of
			// 3 gives a divisor of 8.
			intent.putExtra("X", mStationData[position].getX()
					/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			intent.putExtra("Y", mStationData[position].getY()
					/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			startActivity(intent);
			break;
		case R.id.btn_bus_search:
			Editable key = mKeyEditText.getText();
			// A blank or whitespace-only keyword shows a toast and starts no search.
			if (key != null && !"".equals(key.toString().trim())) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mKeyEditText.getWindowToken(), 0); //隐藏键盘
				String str = key.toString().trim();
				// The dialog is stored in the inherited progress field, with this activity passed
				// as its listener.
				progress = CommonUtil
						.showDownLoadingDailog(this, R.string.searching,
								R.string.wait, this);
				service = new BusSearchJSONService(this);
				((BusSearchJSONService) service).searchBusStationByKey(str);
			} else {
				Toast.makeText(this, "站点不能为空！！！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RELOAD_DATA:
				mStationData = (BusinessBusStationData[]) msg.obj;
				Editable key = mKeyEditText.getText();
				if (key != null && !"".equals(key.toString().trim())) {
					// The keyword is remembered only when results arrive, so a search that returns
					// nothing leaves mKey unchanged.
					mKey = key.toString().trim();
				}
				CityMapDataList data = new CityMapDataList();
				data.setCityMapDataList(mStationData);
				// The new list is also published to the shared global data.
				BusinessUtil.RESET_GLOBAL_DATA(data);
				statsionAdapter.notifyDataSetChanged();
				break;
			default:
				break;

			}
		}
	};

	class StatsionListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// mStationData must be non-null here, which the DATA extra ensures at creation.
			return mStationData.length;
		}

		@Override
		public Object getItem(int position) {
			return mStationData[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids are just row positions, not station ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BusinessBusStationData station = mStationData[position];
			if (convertView == null) {
				convertView = LayoutInflater.from(
						BusinessBusStationListActivity.this).inflate(
						R.layout.bus_station_item_group, null);
				// Both branches rebind the row; there is no view holder, so the views are looked
				// up again on each call.
				setData(position, station, convertView);
			} else {
				setData(position, station, convertView);
			}
			return convertView;
		}

		private void setData(int pos, BusinessBusStationData station,
				View convertView) {
			TextView favName = (TextView) convertView
					.findViewById(R.id.bus_station_name_group);
			favName.setText(station.getName());

			ImageView image = (ImageView) convertView
					.findViewById(R.id.bus_station_image_group);
			image.setOnClickListener(BusinessBusStationListActivity.this);
			// The image's click goes to the activity's onClick, and the tag tells it which station
			// was tapped.
			image.setTag(pos);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BusinessBusStationData selected = mStationData[position];
		// The detail screen reads index 0 of its DATA list, so the selection is wrapped in a
		// one-element array.
		CityMapDataList data = new CityMapDataList();
		BusinessBusStationData[] bds = { selected };
		data.setCityMapDataList(bds);
		Intent intent = new Intent(this, BusinessBusStationDetailActivity.class);
		intent.putExtra("DATA", data);
		startActivity(intent);
	}
}
