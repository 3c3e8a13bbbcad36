/*
 * Lists the bus lines from an earlier search and lets the user search again by keyword. onCreate
 * takes the initial results from the Intent's "DATA" extra; tapping a row opens the detail screen
 * with that line's id, name and start>end text. The search button hides the keyboard, shows a
 * dialog and calls searchBusLineByKey. onDataFinish then replaces mLineData, stores the keyword,
 * resets BusinessUtil's global data and posts MSG_RELOAD_DATA so mHandler refreshes the adapter.
 */
package com.valvaria.activity;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.service.BusSearchJSONService;
import com.valvaria.util.BusinessUtil;
import com.valvaria.util.CommonUtil;
import com.valvaria.vo.BusinessBusLineRoot;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityMapDataList;

/**
 * 显示公交线路列表
 */
public class BusinessBusLineListActivity extends BusinessActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final int MSG_RELOAD_DATA = 1;
	/**
	 * Static, so the last keyword is kept across instances of this screen; it is set from the
	 * "key" extra or after a successful search.
	 */
	private static String mKey;
	private Button mBtnSearch;
	private ListView mBusLineList;
	private BusLineAdapter mAdapter;
	private BusinessBusLineRoot[] mLineData;
	private EditText mSuggestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.busline_list);

		mBusLineList = (ListView) findViewById(R.id.bus_line_list);
		mBtnSearch = (Button) findViewById(R.id.btn_bus_search);
		mBtnSearch.setOnClickListener(this);

		mSuggestion = (EditText) findViewById(R.id.bus_search_key);

		Intent intent = getIntent();
		CityMapDataList dataList = (CityMapDataList) intent.getSerializableExtra("DATA");
		String key = intent.getStringExtra("key");
		// A missing or empty "key" extra keeps the previous mKey, so the box is refilled with the
		// last search.
		if (!TextUtils.isEmpty(key))
			mKey =  key;
		if (!TextUtils.isEmpty(mKey))
			mSuggestion.setText(mKey);
		// The "DATA" extra is required, and its list is cast to BusinessBusLineRoot[]; the adapter
		// reads mLineData with no null check.
		mLineData = (BusinessBusLineRoot[]) dataList.getBusinessDataList();
		mAdapter = new BusLineAdapter();
		mBusLineList.setAdapter(mAdapter);
		mBusLineList.requestFocus();
		mBusLineList.setOnItemClickListener(this);
		mBusLineList.setDivider(null);				//强制去掉分隔线
	}
	
	/**
	 * 进入公交线路详情页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, BusinessBusLineDetailActivity.class);
		// These extra names must match the ones BusinessBusLineDetailActivity reads in onCreate.
		intent.putExtra("LineId", mLineData[position].getId());
		intent.putExtra("LineName", mLineData[position].getName());
		intent.putExtra("StartEnd", mLineData[position].getStartStation()+">"+mLineData[position].getEndStation());
		startActivity(intent);
	}

	@Override
	public void onDataFinish(int dataType, BusinessData[] data) {
		super.onDataFinish(dataType, data);
		
		switch (dataType) {
		case BUS_SEARCH_ROUTE:
			// The new array replaces the one the adapter reads; the keyword is saved only after
			// results arrive, and only if it is not blank.
			mLineData = (BusinessBusLineRoot[]) data;
			Editable key = mSuggestion.getText();
			if(key!=null&&!("".equals(key.toString().trim())))
				mKey =  key.toString().trim();
			CityMapDataList list = new CityMapDataList();
			list.setCityMapDataList(mLineData);
			BusinessUtil.RESET_GLOBAL_DATA(list);
			// The adapter refresh goes through mHandler instead of being called directly here.
			mHandler.sendEmptyMessage(MSG_RELOAD_DATA);
			break;
		default:
			break;
		}
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_RELOAD_DATA:
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

		

	};

	class BusLineAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mLineData.length;
		}

		@Override
		public Object getItem(int position) {
			return mLineData[position];
		}

		@Override
		public long getItemId(int position) {
			return mLineData[position].getId();
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {

			ViewHold viewHold = null;
			if (v == null) {
				v = LayoutInflater.from(BusinessBusLineListActivity.this).inflate(R.layout.bus_line_list_item, null);
				viewHold = new ViewHold();
				viewHold.busLineName = (TextView) v.findViewById(R.id.txt_bus_line_name);
				viewHold.busLineAddress = (TextView) v.findViewById(R.id.txt_bus_line_address);
				v.setTag(viewHold);
			}
			else
				viewHold = (ViewHold) v.getTag();

			// Each row shows the line name and its end stations as "start>end".
			viewHold.busLineName.setText(((BusinessBusLineRoot) getItem(position)).getName());
			viewHold.busLineAddress.setText(((BusinessBusLineRoot) getItem(position)).getStartStation()+">"
					+((BusinessBusLineRoot) getItem(position)).getEndStation());
			return v;
		}

	}

	class ViewHold {
		TextView busLineName;
		TextView busLineAddress;
	}

	/**
	 * 重新搜索 
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_bus_search:
			Editable key = mSuggestion.getText();
			// A missing or whitespace-only keyword is rejected with a toast and no request is
			// sent.
			if (key == null || "".equals(key.toString().trim())) {
				Toast.makeText(this, "线路不能为空！！！", Toast.LENGTH_SHORT).show();
				return;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSuggestion.getWindowToken(), 0);
			String keyword = key.toString().trim();
			// progress and service are inherited; the base onDataFinish and onDataError dismiss
			// the dialog when the search ends.
			progress=CommonUtil.showDownLoadingDailog(this, R.string.searching, R.string.wait, this);
			service = new BusSearchJSONService(this);
			((BusSearchJSONService)service).searchBusLineByKey(keyword);
			
			break;
		}
		
	}
	
}
