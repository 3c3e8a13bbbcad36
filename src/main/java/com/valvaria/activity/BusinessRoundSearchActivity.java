/*
 * Shows a paged list of nearby search results, starting from the results handed over in the
 * launching intent and fetching more as the user scrolls. IdelListView asks for another page
 * through onReloadData, which starts a round search on a new service. The reply arrives in
 * onDataFinish2 or onDataError, and each one reports back to IdelListView through dataLoaded or
 * dataUnLoaded. The search key, target, coordinates, total and page counter are static fields, so
 * every instance shares them and they outlive the activity. Tapping a row opens an entity or
 * company detail screen, chosen by the row's type.
 */
package com.valvaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaria.service.BusinessOtherSearchJSONService;
import com.valvaria.util.BusinessUtil;
import com.valvaria.util.IdelListView;
import com.valvaria.util.IdelListView.IdelListViewCallBack;
import com.valvaria.vo.BusinessBlurSearchData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityMapDataList;

import java.util.ArrayList;

/**
 * 按照范围搜索周边结果
 */
public class BusinessRoundSearchActivity extends BusinessActivity implements OnItemClickListener, IdelListViewCallBack {
	
	/**
	 * Total hit count shown in the header and passed to IdelListView. It is replaced only when the
	 * incoming list reports a non-zero total, so a zero keeps the previous value.
	 */
	public static int mTotalNum = 0;
	/**
	 * Next page to request. It is set to 2 on a fresh search because the intent already carries
	 * the first results, and it goes up by one after each page that loads.
	 */
	public static int mPageNum;
	public static String mKey;
	public static String mTarget;
	public static int mMapX;
	public static int mMapY;
	
	private ListView mListView;
	private ArrayList<BusinessBlurSearchData> mSearchDataList;
	private ResultListAdapter mAdapter;
	private IdelListView  mIdelListView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.result_list);
		
		Intent intent = getIntent();
		CityMapDataList bdList = (CityMapDataList)intent.getSerializableExtra("DATA");
		
		TextView typeText =(TextView)findViewById(R.id.searchtype);
		typeText.setText("周边");
		TextView keyTextView = (TextView) findViewById(R.id.keyword);
		
		String key = intent.getStringExtra("key");
		// A launch without a key reuses the key, target, coordinates and page counter from the
		// last launch that supplied one.
		if(!TextUtils.isEmpty(key)) {
			mKey = key;
			mPageNum = 2;
			mTarget = intent.getStringExtra("target");
			mMapX = intent.getIntExtra("x", 0);
			mMapY = intent.getIntExtra("y", 0);
		} 
		
		keyTextView.setText(mKey);
		
		mListView = (ListView)findViewById(R.id.nameList);
		mListView .setOnItemClickListener(this);
        mListView.setDivider(null);
        
		mSearchDataList = new ArrayList<BusinessBlurSearchData>();
		
		BusinessBlurSearchData searchData[] = (BusinessBlurSearchData[])bdList.getBusinessDataList();
		
		// When the incoming list has no array, no adapter or IdelListView is created and the list
		// stays empty.
		if(searchData != null) {
			int len = searchData.length;
			
			TextView textView = (TextView)findViewById(R.id.searchnumber);
    		String data = getResources().getString(R.string.search_result_num);
    		if(bdList.totalNum != 0) {
    			mTotalNum = bdList.totalNum;
    		}
        	textView.setText(String.format(data, mTotalNum));
        	
			for(int i = 0; i < len; i ++) {
        		mSearchDataList.add(searchData[i]);
        	}
			
			mAdapter =new ResultListAdapter();
			// IdelListView gets the total, the starting page, the list, the adapter and this
			// activity, which receives its reload requests.
			mIdelListView = new IdelListView(this, mTotalNum, mPageNum, mListView, mAdapter, this);
			mListView.setAdapter(mAdapter);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if(id == -1L) {
			// 表示为底部滚动加载框
			return;
		}
		
		// Position indexes mSearchDataList directly, because the adapter shows that list in the
		// same order.
		BusinessBlurSearchData blurData = mSearchDataList.get(position);
		// Type 1 opens the entity detail and type 2 opens the company detail; any other type does
		// nothing.
		if(blurData.getType() == 1){
			Intent intent = new Intent(this,BusinessEntityDetailActivity.class);
			intent.putExtra("DATA", blurData);
			intent.putExtra("Trusted", true);
			startActivity(intent);
		}else if(blurData.getType() == 2){
			Intent intent = new Intent(this,BusinessCompanyDetailActivity.class);
			intent.putExtra("DATA", blurData);
			intent.putExtra("Trusted", true);
			startActivity(intent);	
		}
	}
	
	@Override
	public void onDataFinish(int dataType, BusinessData[] bd) {
		super.onDataFinish(dataType, bd);
	}
	
	@Override
	public void onDataFinish2(int dataType, final CityMapDataList dataList, Bundle extra) {
		if (dataType == ROUND_SEARCH) {
			// The page comes on the service's thread; the list grows and is told so on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					BusinessBlurSearchData bd[] = (BusinessBlurSearchData[])dataList.getBusinessDataList();
					
					// New pages are appended in arrival order, so the row numbers keep counting up
					// across pages.
					int len = bd.length;
					for(int i = 0; i < len; i ++) {
						mSearchDataList.add(bd[i]);
					}
					mAdapter.notifyDataSetChanged();
					// The whole list gathered so far, not just the new page, is copied into a new
					// CityMapDataList and handed to BusinessUtil.RESET_GLOBAL_DATA.
					CityMapDataList mapList = new CityMapDataList();
					BusinessBlurSearchData bs[] = mSearchDataList.toArray(new BusinessBlurSearchData[0]);
					mapList.setCityMapDataList(bs);
					
					BusinessUtil.RESET_GLOBAL_DATA(mapList);
					// The counter moves on only after a page has been added, so an error leaves it
					// pointing at the same page.
					mPageNum ++;
					mIdelListView.dataLoaded();
				}
			});
		}
	}
	
	@Override
	public void onDataError(int errorType, String msg) {
		super.onDataError(errorType, msg);
		// Tells IdelListView that the pending page did not arrive.
		mIdelListView.dataUnLoaded();
	}

	@Override
	public void onReloadData(int pageNum) {
		// Each request builds a new service and stores it in the inherited service field. It asks
		// for 10 results per page around the stored target and map coordinates.
		service = new BusinessOtherSearchJSONService(this);
		((BusinessOtherSearchJSONService)service).round_Search(mTarget, mMapX, mMapY, pageNum, 10);
	}
	
	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
    	TextView numTextView;
        TextView nameTextView;
        TextView addrTextView;
        
        ImageView eShopIcon;
    }
	
	public class ResultListAdapter extends BaseAdapter {

		public int getCount() {
			return mSearchDataList.size();
		}

		/**
		 * Returns the position itself rather than the result object.
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Row ids are the result ids, and onItemClick receives them as its id argument.
		 */
		public long getItemId(int position) {
			return mSearchDataList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(BusinessRoundSearchActivity.this).inflate(R.layout.result_list_item, parent, false);

				holder = new ViewHolder();
				holder.numTextView = (TextView)convertView.findViewById(R.id.search_result_num);
				holder.nameTextView = (TextView)convertView.findViewById(R.id.search_result_name);
				holder.addrTextView = (TextView)convertView.findViewById(R.id.search_result_address);
				holder.eShopIcon = (ImageView)convertView.findViewById(R.id.search_result_icon);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			BusinessBlurSearchData searchData = mSearchDataList.get(position);
			
			// Rows are numbered from 1, so position 0 shows "1".
			holder.numTextView.setText(String.valueOf(position + 1));
			holder.nameTextView.setText(searchData.getName());
			holder.addrTextView.setText(searchData.getAddress());
			
			// The icon is always cleared, so a recycled row never keeps an earlier image.
			holder.eShopIcon.setImageBitmap(null);
			return convertView;
		}
	}
}
