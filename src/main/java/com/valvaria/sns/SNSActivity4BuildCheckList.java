/*
 * Shows a paged list of check-ins for one business entity or company, with a header for its
 * current lord. onCreate reads the "Entity" and "Company" extras and asks SNSService4Building for
 * page 1 of 10 rows in the current city. Each reply comes back through onSNSDataFinished, which
 * appends the rows on the UI thread and passes the reply bundle to checkListHandler. The first
 * reply builds the IdelListView and fills the header; later replies only report that a page
 * loaded. onReloadData fetches further pages, while onClick and onActionDone handle checking in
 * and then either re-request the list or update the header in place.
 */
package com.valvaria.sns;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaria.activity.R;
import com.valvaria.listener.BusinessDataListener;
import com.valvaria.util.Constant;
import com.valvaria.util.IdelListView;
import com.valvaria.util.WindowProgress;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityConfig;

import java.util.ArrayList;

public class SNSActivity4BuildCheckList extends SNSActivity implements
		IdelListView.IdelListViewCallBack, View.OnClickListener {

	/**
	 * Set from the "Entity" extra. When both extras are present, check-in uses this one ahead of
	 * company.
	 */
	private BusinessData entity;
	private int entityId;
	private BusinessData company;
	private int companyId;
	/**
	 * Page passed to requireCheckList: 1 for the first request, 2 once the list exists, then
	 * whatever page onReloadData was given. A reload after check-in asks for this same page.
	 */
	private int startPageNums = 1;
	
	private CheckListAdapter mAdapter;
	private IdelListView mIdelListView;
	private ListView mListView;
	private ArrayList<SNSData4Check> dataList;
	private TextView lordNameText;
	private TextView lordContentText;
	private ImageView lordHead;
	private View notingLay;
	private View sometingLay;
	private Handler checkListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ACTION_DONE_CHECK_LIST) {
				sometingLay.setVisibility(View.VISIBLE);
				notingLay.setVisibility(View.GONE);
				Bundle extra = (Bundle) msg.obj;
				// A null mIdelListView marks the first reply, so only that reply builds the list
				// and fills the header.
				if (mIdelListView == null) {
					int totalNum = extra.getInt("TotalNum");
					initListView(totalNum);
					String lordName = extra.getString("LordName");
					// A non-empty lord name means someone already holds the spot, so the check-in
					// button is hidden. An empty name shows "none" and offers the button.
					if(!"".equals(lordName)) {
						lordNameText.setText("楼主:" + lordName);
						String sContent = extra.getString("LordContent");
						if("".equals(sContent)) {
							sContent = "这家伙很懒，什么都没留下...";
						}
						lordContentText.setText(sContent);
						findViewById(R.id.checkIn).setVisibility(View.GONE);
						lordHead.setBackgroundResource(R.drawable.lord_head);
					} else {
						lordNameText.setText("楼主:暂无");
						findViewById(R.id.checkIn).setVisibility(View.VISIBLE);
						findViewById(R.id.checkIn).setOnClickListener(
								SNSActivity4BuildCheckList.this);
						lordHead.setBackgroundResource(R.drawable.nobody_head);
					}
				} else {
					mIdelListView.dataLoaded();
				}
			} else if (msg.what == STATE_CHECK_LIST_NULL) {
				sometingLay.setVisibility(View.GONE);
				notingLay.setVisibility(View.VISIBLE);
				notingLay.findViewById(R.id.checkIn2).setOnClickListener(SNSActivity4BuildCheckList.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_list_build);
		sometingLay = findViewById(R.id.something);
		notingLay = findViewById(R.id.nothing);
		notingLay.setVisibility(View.GONE);
		lordHead = (ImageView)findViewById(R.id.lordHead);
		// Each id stays 0 when its extra is absent, and both ids are sent with every request. If
		// both extras are set, the company hints win because they are written second.
		entity = (BusinessData) getIntent().getSerializableExtra("Entity");
		if (entity != null) {
			entityId = entity.getId();
			((TextView)findViewById(R.id.hint1)).setText("暂无楼主");
			((TextView)findViewById(R.id.hint2)).setText("你是第一个来到这里的哦，立即签到当楼主吧!");
		}
		company = (BusinessData) getIntent().getSerializableExtra("Company");
		if (company != null) {
			companyId = company.getId();
			((TextView)findViewById(R.id.hint1)).setText("无人问津");
			((TextView)findViewById(R.id.hint2)).setText("你是第一个来到这里的哦，立即签到抢沙发吧!");
		}

		dataList = new ArrayList<SNSData4Check>();
		// service and wProgress are inherited fields, assigned here before use.
		service = new SNSService4Building(this);
		((SNSService4Building) service).requireCheckList(entityId, companyId,
				CityConfig.CITY_CONFIG.cityCode, startPageNums, 10);

		// A company-only screen (entityId 0, companyId set) has no lord header.
		if(entityId == 0 && companyId != 0) {
			findViewById(R.id.lordLay).setVisibility(View.GONE);
		}
		
		wProgress = new WindowProgress(this);
		wProgress.showProgress();

		mListView = (ListView) findViewById(R.id.checkList);
		// A cache color hint of 0 is transparent, so scrolling rows don't get a solid background.
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		
		lordNameText = (TextView)findViewById(R.id.lordName);
		lordContentText = (TextView)findViewById(R.id.lordContent);
	}

	/**
	 * Called once, from the first reply. The page 1 rows are already in dataList, so 2 is passed
	 * as the next page along with the total count.
	 */
	private void initListView(int totalNum) {
		startPageNums = 2;
		mAdapter = new CheckListAdapter();
		mIdelListView = new IdelListView(this, totalNum, startPageNums,
				mListView, mAdapter, this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * The Runnable is queued on the main thread (or run at once there) before the message is sent
	 * to the main-thread handler. Rows are therefore in dataList before the handler builds or
	 * advances the list.
	 */
	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) {
		super.onSNSDataFinished(dataType,snsData,extra);
		if (dataType == ACTION_DONE_CHECK_LIST) {
			// Rows are appended, so the list grows across pages and is never cleared. The list and
			// the adapter change together on the UI thread.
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
			// The bundle carries TotalNum, LordName and LordContent for the handler.
			Message msg = checkListHandler.obtainMessage();
			msg.obj = extra;
			msg.what = dataType;
			checkListHandler.sendMessage(msg);
		}else if (dataType == STATE_CHECK_LIST_NULL) {
			checkListHandler.sendEmptyMessage(dataType);
		}
	}
	
	/**
	 * On a check-list error, lets IdelListView undo its pending page load. Before the first page
	 * arrives there is no list to notify.
	 */
	@Override
	public void onSNSDataError(int erroType,String msg) {
		super.onSNSDataError(erroType, msg);
		if(erroType == STATE_ERROR_CHECKLIST && mIdelListView != null) {
			mIdelListView.dataUnLoaded();
		}
	}

	// idel list interface
	@Override
	public void onReloadData(int pageNum) {
		// Kept so that a reload after check-in asks for the page last requested. The page size of
		// 10 matches the first request.
		startPageNums = pageNum;
		((SNSService4Building) service).requireCheckList(entityId, companyId,
				CityConfig.CITY_CONFIG.cityCode, pageNum, 10);
	}

	/**
	 * Reads dataList directly, so the row count follows the list. Item ids are positions.
	 */
	class CheckListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SNSData4Check check = dataList.get(position);
			// Both branches call setData, so recycled rows are refilled too.
			if (convertView == null) {
				convertView = LayoutInflater.from(SNSActivity4BuildCheckList.this).inflate(
						R.layout.check_list_build_adapter_cell, null);
				setData(position, check, convertView);
			} else {
				setData(position, check, convertView);
			}
			return convertView;
		}

		private void setData(int pos, SNSData4Check check, View convertView) {
			TextView checkName = (TextView) convertView
					.findViewById(R.id.checkName);
			TextView checkContent = (TextView) convertView
					.findViewById(R.id.checkContent);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			// Rows are numbered from 1: position 0 shows "1. " plus the name.
			checkName.setText(pos + 1 + ". " + check.getName());
			String content = check.getMessage();
			// An empty message gets one placeholder for type 7 and another for every other type.
			if ("".equals(content)) {
				if (check.getType() == 7) {
					content = "在这里华丽签到。";
				} else {
					content = "在这里强势围观。";
				}
			}
			checkContent.setText(content);
			time.setText(check.getTime());
		}

	}

	/**
	 * Handles both check-in buttons. A user who is not logged in is sent to log in instead. The
	 * header button turns off the reload, so that success updates the header in place.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.checkIn || v.getId() == R.id.checkIn2) {
			if (!SNSData4User.getSNSSelfUser().isLogin()) {
				userLogin(true);
			} else {
				if (entity != null) {
					if (v.getId() == R.id.checkIn) {
						reloadCheckList = false;
					}
					checkIn(entity, BusinessDataListener.BUSINESS_DATA_TYPE_ENTITY);
				} else if (company != null) {
					checkIn(company, BusinessDataListener.BUSINESS_DATA_TYPE_COMPANY);
				}
			}
		}
	}

	/**
	 * Starts true. Only the header check-in button sets it to false, and nothing in this class
	 * sets it back.
	 */
	private boolean reloadCheckList = true;
	@Override
	public void onActionDone(int actionType, SNSView snsView) {
		super.onActionDone(actionType, snsView);
		if (actionType == ACTION_DONE_CHECKIN) {
			// Tells the caller the check-in list changed.
			setResult(Constant.RESULT_CODE_CHECK_LIST_CHANGED);
			if (reloadCheckList) {
				((SNSService4Building) service).requireCheckList(entityId,
						companyId, CityConfig.CITY_CONFIG.cityCode,
						startPageNums, 10);
			} else {
				// Leaves the header in the same state the handler shows when a lord exists, with
				// the user's own nickname.
				lordNameText.setText("楼主:"+SNSData4User.getSNSSelfUser().getNickName());
				lordHead.setBackgroundResource(R.drawable.lord_head);
				findViewById(R.id.checkIn).setVisibility(View.GONE);
			}
		}
	}

}
