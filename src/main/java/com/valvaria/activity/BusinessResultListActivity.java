/*
 * Lists the results of a keyword search and appends more pages on demand. onCreate takes the first
 * results from the intent and records the key, total count and next page number in static fields.
 * It then hands the list and adapter to IdelListView, registered with this activity as its
 * callback, whose onReloadData requests a page. Each page that arrives in onDataFinish2 is
 * appended on the UI thread, the page number advances, and the whole accumulated list is stored
 * through BusinessUtil.RESET_GLOBAL_DATA. Tapping a row opens entity or company details according
 * to the row's type.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaria.service.BusinessBlurSearchService;
import com.valvaria.util.BusinessUtil;
import com.valvaria.util.IdelListView;
import com.valvaria.vo.BusinessBlurSearchData;
import com.valvaria.vo.BusinessCompanyData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityMapDataList;

import java.util.ArrayList;

public class BusinessResultListActivity extends BusinessActivity implements
		AdapterView.OnItemClickListener, IdelListView.IdelListViewCallBack
{
	private ListView mListView;
	private ArrayList<BusinessBlurSearchData> mSearchDataList;
	private ResultListAdapter mAdapter;

	/**
	 * The search state is static, so an instance started without a "key" extra keeps the previous
	 * key, page and total.
	 */
	public static String mKey;
	public static int mPageNum;
	public static int mTotalNum;
	
	private IdelListView mIdelListView;

	public class ResultListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mSearchDataList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return Integer.valueOf(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row's record id is used here, and onItemClick ignores an id of -1.
			return mSearchDataList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(
						BusinessResultListActivity.this).inflate(
						R.layout.result_list_item, parent, false);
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
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			BusinessBlurSearchData searchData = mSearchDataList.get(position);
			// The shown number is 1-based: position 0 displays "1".
			holder.numTextView.setText(String.valueOf(position + 1));
			holder.nameTextView.setText(searchData.getName());
			holder.addrTextView.setText(searchData.getAddress());

			// The icon is cleared on every bind so a recycled row never keeps an earlier image.
			holder.eShopIcon.setImageBitmap(null);

			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result_list);

		Intent intent = getIntent();
		CityMapDataList bdList = (CityMapDataList) intent
				.getSerializableExtra("DATA");

		TextView typeText = (TextView) findViewById(R.id.searchtype);
		typeText.setText("搜索结果");
		TextView keyTextView = (TextView) findViewById(R.id.keyword);
		String key = intent.getStringExtra("key");
		if (!TextUtils.isEmpty(key))
		{
			mKey = key;
			// Paging restarts at 2 for a new key, since the intent already carries the first
			// results.
			mPageNum = 2;
		} 
		keyTextView.setText(mKey);

		mListView = (ListView) findViewById(R.id.nameList);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		mSearchDataList = new ArrayList<BusinessBlurSearchData>();

		BusinessBlurSearchData[] searchData = (BusinessBlurSearchData[]) bdList
				.getBusinessDataList();
		if (searchData != null)
		{
			int len = searchData.length;
			TextView textView = (TextView) findViewById(R.id.searchnumber);
			String data = getResources().getString(R.string.search_result_num);
			// A total of 0 in the intent keeps the earlier total.
			if(bdList.totalNum != 0){
				mTotalNum  = bdList.totalNum;
			}
			textView.setText(String.format(data, mTotalNum));
			for (int i = 0; i < len; i++)
			{
				mSearchDataList.add(searchData[i]);
			}

			mAdapter = new ResultListAdapter();
			mIdelListView = new IdelListView(this,mTotalNum,mPageNum,mListView,mAdapter,this);
			mListView.setAdapter(mAdapter);
		} else
		{
			// Without results no adapter or IdelListView is created, and the list stays empty.
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Type 1 opens entity details and type 2 opens company details. Other types, and rows with
		// id -1, do nothing.
		if (id != -1)
		{
			BusinessData singleData = mSearchDataList.get(position);
			if (singleData instanceof BusinessBlurSearchData)
			{
				BusinessBlurSearchData blurData = (BusinessBlurSearchData) singleData;
				if (blurData.getType() == 1)
				{
					Intent intent = new Intent(this,
							BusinessEntityDetailActivity.class);
					intent.putExtra("DATA", blurData);
					intent.putExtra("Trusted", true);
					startActivity(intent);
				} else if (blurData.getType() == 2)
				{
					Intent intent = new Intent(this,
							BusinessCompanyDetailActivity.class);
					intent.putExtra("DATA", blurData);
					intent.putExtra("Trusted", true);
					startActivity(intent);
				}
			} else if (singleData instanceof BusinessCompanyData)
			{
				Intent intent = new Intent(this,
						BusinessCompanyDetailActivity.class);
				intent.putExtra("DATA", singleData);
				intent.putExtra("Trusted", true);
				startActivity(intent);
			}
		}
	}
	@Override
	public void onDataFinish(int dataType, BusinessData[] bd)
	{
		super.onDataFinish(dataType, bd);
	}

	@Override
	public void onDataFinish2(int dataType, final CityMapDataList dataList, Bundle extra)
	{
		if (dataType == BUSINESS_DATA_TYPE_BLURSEARCH)
		{
			// The page comes on the service's thread; the list grows and is told so on the UI thread.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					BusinessBlurSearchData[] bd = (BusinessBlurSearchData[]) dataList.getBusinessDataList();
					int len = bd.length;
					for (int i = 0; i < len; i++)
					{
						mSearchDataList.add(bd[i]);
					}
					mAdapter.notifyDataSetChanged();
					CityMapDataList mapList = new  CityMapDataList();
					// The whole accumulated list is stored, not just the page that arrived.
					BusinessBlurSearchData[] bs = mSearchDataList.toArray(new BusinessBlurSearchData[0]);
					mapList.setCityMapDataList(bs);
					BusinessUtil.RESET_GLOBAL_DATA(mapList);
					// The page number advances only after the page is appended. dataLoaded then
					// tells IdelListView that loading has ended.
					mPageNum = mPageNum + 1;
					mIdelListView.dataLoaded();
				}
			});
			return;
		}
	}

	@Override
	public void onDataError(int errorType, String msg)
	{
		super.onDataError(errorType, msg);
		// A failed request tells IdelListView that the page did not load.
		mIdelListView.dataUnLoaded();
	}
	
	@Override
	public void onReloadData(int pageNum)
	{
		// A new service is created for each page, which is requested 10 entries at a time with the
		// stored key.
		service = new BusinessBlurSearchService(this);
		((BusinessBlurSearchService)service).searchBlur(mKey, pageNum, 10);
	}
	
	class ViewHolder
	{
		TextView numTextView;
		TextView nameTextView;
		TextView addrTextView;
		ImageView eShopIcon;
	}
}
