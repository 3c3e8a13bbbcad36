/*
 * Lists the companies from a search and opens the detail screen for a tapped row. The first page
 * comes in the "DATA" extra. IdelListView is given the total count, a page number and the adapter,
 * and calls back onReloadData, which asks BusinessDetailService for pages of 10 for the "id"
 * extra. Each page arrives in onDataFinish2 and is appended to mSearchDataList, which backs
 * ResultListAdapter. A failed request is reported back to IdelListView.
 */
package com.valvaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaria.service.BusinessDetailService;
import com.valvaria.util.IdelListView;
import com.valvaria.vo.BusinessCompanyData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityMapDataList;

import java.util.ArrayList;

public class BusinessCompanyListActivity extends BusinessActivity
		implements AdapterView.OnItemClickListener, IdelListView.IdelListViewCallBack {

	private ListView mListView;
	private ArrayList<BusinessCompanyData> mSearchDataList;
	private String mKey;
	private int mTotalNum;
	private ResultListAdapter mAdapter;
	private IdelListView mIdelListView;
	private int mPageNum = 2;
	private int mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.result_list);

		Intent intent = this.getIntent();
		CityMapDataList bdList = (CityMapDataList) intent
				.getSerializableExtra("DATA");

		TextView typeText = (TextView) this.findViewById(R.id.searchtype);
		typeText.setText("企业列表");

		TextView keyTextView = (TextView) this.findViewById(R.id.keyword);

		mKey = intent.getStringExtra("key");

		keyTextView.setText(mKey);
		
		mId = intent.getIntExtra("id", 0);

		mListView = (ListView) this.findViewById(R.id.nameList);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		
		mSearchDataList = new ArrayList<BusinessCompanyData>();

		BusinessCompanyData[] searchData = (BusinessCompanyData[]) bdList
				.getBusinessDataList();
		// With no first-page array, none of the following runs: no count, adapter or pager is set
		// up.
		if (searchData != null) {

			int len = searchData.length;

			TextView textView = (TextView) this.findViewById(R.id.searchnumber);
			String data = getResources().getString(R.string.search_result_num);
			mTotalNum = bdList.totalNum;
			// The format string's slot is filled with the server's total count, not the number of
			// rows loaded so far.
			textView.setText(String.format(data, mTotalNum));
			for (int i = 0; i < len; i++) {
				mSearchDataList.add(searchData[i]);
			}
			mAdapter = new ResultListAdapter();
			mIdelListView = new IdelListView(this, mTotalNum, mPageNum,
					mListView, mAdapter, this);

			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Rows report the company id as their item id; an id of -1 is ignored.
		if (id != -1) {
			// 下一页传递的数据
			BusinessData singleData = mSearchDataList.get(position);

			Intent intent = new Intent(this,
					BusinessCompanyDetailActivity.class);
			intent.putExtra("DATA", singleData);
			// Rows from a search are marked trusted, so the detail screen allows map actions
			// before its own request finishes.
			intent.putExtra("Trusted", true);

			startActivity(intent);

		}
	}

	public class ResultListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSearchDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the company; the click handler reads mSearchDataList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return mSearchDataList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Item views are reused with a ViewHolder kept in the view's tag, so findViewById runs
			// only when a row is inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(BusinessCompanyListActivity.this).inflate(
						R.layout.result_list_item, parent,false);
				holder = new ViewHolder();
				holder.numTextView = (TextView) convertView
						.findViewById(R.id.search_result_num);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.search_result_name);
				holder.addrTextView = (TextView) convertView
						.findViewById(R.id.search_result_address);
				holder.eShopIcon = (ImageView) convertView
						.findViewById(R.id.search_result_icon);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BusinessCompanyData searchData = mSearchDataList.get(position);
			// Numbers start at 1, so row 0 shows "1".
			holder.numTextView.setText(String.valueOf(position + 1));
			holder.nameTextView.setText(searchData.getName());
			holder.addrTextView.setText(searchData.getAddress());
			// The icon is cleared on every bind so a reused view never keeps an old image.
			holder.eShopIcon.setImageBitmap(null);

			return convertView;
		}
	}

	static class ViewHolder {

		TextView numTextView;
		ImageView eShopIcon;
		TextView nameTextView;
		TextView addrTextView;
	}

	public void onDataFinish(int dataType, BusinessData[] bd) {
		super.onDataFinish(dataType, bd);
	}

	public void onDataFinish2(int dataType, final CityMapDataList dataList,
			Bundle extra) {

		// 4006 carries a further page, on the service's thread. The rows are appended on the UI
		// thread and the list told so, then IdelListView is told the load finished.
		if (dataType == BUSINESS_DATA_TYPE_COMPANY_LIST) {
			runOnUiThread(new Runnable() {
				public void run() {
					BusinessCompanyData[] bd = (BusinessCompanyData[]) dataList
							.getBusinessDataList();
					int len = bd.length;
					for (int i = 0; i < len; i++) {
						mSearchDataList.add(bd[i]);
					}
					mAdapter.notifyDataSetChanged();
					mIdelListView.dataLoaded();
				}
			});
		}
	}

	@Override
	public void onDataError(int errorType, String msg) {
		super.onDataError(errorType, msg);
		// Tells IdelListView that the page request failed.
		mIdelListView.dataUnLoaded();
	}

	@Override
	public void onReloadData(int pageNum) {
		// A new service is made for each page, requesting page pageNum, 10 rows, for mId.
		service = new BusinessDetailService(this);
		((BusinessDetailService)service).startCompanyListService(mId, pageNum, 10);
	}
}
