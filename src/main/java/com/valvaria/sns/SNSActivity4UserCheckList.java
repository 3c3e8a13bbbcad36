/*
 * Shows a paged list of the signed-in user's check-ins (footprints) and opens a detail screen for
 * a chosen building. Each page is requested from SNSService4User, and results come back through
 * onSNSDataFinished. The rows are appended to dataList on the UI thread, then a Handler message
 * either builds the paging IdelListView from the first result's "TotalNum" or reports a later page
 * as loaded. IdelListView asks for further pages through onReloadData, and UserCheckListAdapter
 * renders dataList.
 */
package com.valvaria.sns;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.activity.BusinessCompanyDetailActivity;
import com.valvaria.activity.BusinessEntityDetailActivity;
import com.valvaria.activity.R;
import com.valvaria.util.IdelListView;
import com.valvaria.util.WindowProgress;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityConfig;

import java.util.ArrayList;

/*
 * 用户签到列表界面
 * 
 */
public class SNSActivity4UserCheckList extends SNSActivity implements
		IdelListView.IdelListViewCallBack, AdapterView.OnItemClickListener {
	private ListView mListView;
	private ArrayList<SNSData4Check> dataList;
	private UserCheckListAdapter mAdapter;
	private IdelListView mIdelListView;
	/**
	 * The first request uses page 1, and initListView moves this to 2 for the pages that follow.
	 */
	private int startPage = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_check_list);
		mListView = (ListView) findViewById(R.id.checkList);
		mListView.setDivider(null);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		wProgress = new WindowProgress(this);
		wProgress.showProgress();
		dataList = new ArrayList<SNSData4Check>();
		service = new SNSService4User(this);
		((SNSService4User) service).requireFootPrint(
				SNSData4User.getSNSSelfUser(), CityConfig.CITY_CONFIG.cityCode,
				SNSData4User.getSNSSelfUser().getId(), startPage, pageSize);
	}

	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) {
		super.onSNSDataFinished(dataType, snsData, extra);
		if (dataType == ACTION_DONE_FOOT_PRINT) {
			// snsData is appended on the UI thread. On the first page mAdapter is still null, so
			// the notify is skipped and the adapter created later reads the filled list.
			runOnUiThread(new Runnable() {
				public void run() {
					for (int i = 0; i < snsData.length; i++) {
						dataList.add((SNSData4Check) snsData[i]);
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			});
			// This message is queued on the main thread after the append runnable, so
			// handleMessage sees the rows already in dataList.
			Message msg = userCheckListHandler.obtainMessage();
			msg.obj = extra;
			msg.what = dataType;
			userCheckListHandler.sendMessage(msg);
		} else if (dataType == STATE_FOOT_PRINT_NULL) {
			sendMsgToMainUIFromSubThread("还没有你的足迹，赶快去签到吧...");
		}
	}
	
	@Override
	public void onSNSDataError(int erroType, String msg) {
		super.onSNSDataError(erroType, msg);
		// If the first page fails, mIdelListView is still null and nothing is reported.
		if (erroType == STATE_ERROR_FOOT_PRINT) {
			if (mIdelListView != null) {
				mIdelListView.dataUnLoaded();
			}
		}
	}

	private Handler userCheckListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ACTION_DONE_FOOT_PRINT) {
				Bundle extra = (Bundle) msg.obj;
				// The first successful page builds the list view from the server total, and every
				// later page only signals dataLoaded.
				if (mIdelListView == null) {
					int totalNum = extra.getInt("TotalNum");
					initListView(totalNum);
				} else {
					mIdelListView.dataLoaded();
				}
			}
		}
	};

	private void initListView(int totalNum) {
		// the first page is already loaded, paging continues from page 2
		startPage = 2;
		mAdapter = new UserCheckListAdapter();
		// IdelListView is given the total count, the next page number, the list, the adapter and
		// this callback, and it is what later calls onReloadData.
		mIdelListView = new IdelListView(this, totalNum, startPage, mListView,
				mAdapter, this);
		mListView.setAdapter(mAdapter);

	}

	/**
	 * Requests the page IdelListView asks for, using the same user, city and page size as the
	 * first request in onCreate.
	 */
	@Override
	public void onReloadData(int pageNum) {
		((SNSService4User) service).requireFootPrint(
				SNSData4User.getSNSSelfUser(), CityConfig.CITY_CONFIG.cityCode,
				SNSData4User.getSNSSelfUser().getId(), pageNum, pageSize);
	}

	class UserCheckListAdapter extends BaseAdapter {

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SNSData4Check check = dataList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(SNSActivity4UserCheckList.this).inflate(R.layout.user_check_listr_adapter_cell,
						null);
				setData(position, check, convertView);
			} else {
				setData(position, check, convertView);
			}
			return convertView;
		}

		private void setData(int pos, SNSData4Check check, View convertView) {
			TextView checkName = (TextView) convertView.findViewById(R.id.buildName);
			TextView checkContent = (TextView) convertView.findViewById(R.id.checkContent);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			// A building outside the current city is shown in gray with its city appended, for
			// example position 0 becomes "1. Name(City)". Other rows are black with the name only.
			if (!check.getBuild().getCityCode()
					.equals(CityConfig.CITY_CONFIG.cityCode)) {
				checkName.setTextColor(getResources().getColor(
						R.drawable.gray));
				checkName.setText((pos+1) + ". "	+ check.getBuild().getName() + "("
						+ check.getBuild().getCityName() + ")");
			}else{
				checkName.setTextColor(getResources().getColor(R.drawable.black));
				checkName.setText((pos+1) + ". "	+ check.getBuild().getName());
			}
			String content = check.getMessage();
			// An empty message is replaced by one default phrase for type 7 and a different one
			// for any other type.
			if ("".equals(content)) {
				if (check.getType() == 7) {
					content = "在这里华丽签到。";
				}else {
					content = "在这里强势围观。";
				}
			}
			checkContent.setText(content);
			time.setText(check.getTime());
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SNSData4Building selectedBuild = dataList.get(position).getBuild();
		// The same city test as in setData applies here. A check-in from another city only shows a
		// toast and opens nothing.
		if (!selectedBuild.getCityCode().equals(CityConfig.CITY_CONFIG.cityCode)) {
			Toast.makeText(SNSActivity4UserCheckList.this, "此签到不在当前城市中,无法进入", Toast.LENGTH_SHORT)
					.show();
		}else{
			BusinessData sData = new BusinessData();
			sData.setId(selectedBuild.getId());
			sData.setName(selectedBuild.getName());
			sData.setX(selectedBuild.getX());
			sData.setY(selectedBuild.getY());
			// Type 1 opens the entity detail screen and every other type opens the company detail
			// screen. Both receive the id, name and coordinates under "DATA".
			int type = selectedBuild.getType();
			if (type == 1) {
				Intent intent = new Intent(this, BusinessEntityDetailActivity.class);
				intent.putExtra("DATA", sData);
				intent.putExtra("Trusted", true);
				this.startActivity(intent);
			}else {
				Intent intent = new Intent(this, BusinessCompanyDetailActivity.class);
				intent.putExtra("DATA", sData);
				intent.putExtra("Trusted", true);
				this.startActivity(intent);
			}
		}
		
	}
	
	
	
}
