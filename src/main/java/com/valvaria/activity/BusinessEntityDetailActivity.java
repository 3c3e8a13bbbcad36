/*
 * Shows the details of one building. It starts from the BusinessData passed in the intent, asks
 * BusinessDetailService for the full record, and fills in the name, address, phone, owner,
 * favourite button and a three-row menu as answers come back. Service and SNS callbacks
 * (onDataFinish2, onDataError, onActionDone, onSNSDataFinished) hand their results to
 * entityHandler, which changes the views. The trusted flag blocks the four map buttons and the
 * favourite toggle until the record is usable. favId, entityData and checksNum are the state
 * shared by the callbacks, the handler and the menu adapter.
 */
package com.valvaria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.service.BusinessDetailService;
import com.valvaria.sns.SNSActivity4BuildCheckList;
import com.valvaria.sns.SNSData;
import com.valvaria.sns.SNSData4User;
import com.valvaria.sns.SNSListener4Data;
import com.valvaria.sns.SNSService4User;
import com.valvaria.sns.SNSView;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.WindowParams;
import com.valvaria.util.WindowProgress;
import com.valvaria.vo.BusinessCompanyData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.BusinessEntityData;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.CityMapDataList;

import java.util.StringTokenizer;

public class BusinessEntityDetailActivity extends BusinessActivity implements
		View.OnClickListener, SNSListener4Data, AdapterView.OnItemClickListener {
	private TextView entityName;
	private TextView address;
	private TextView phone;
	private TextView mLord;
	private ListView listMenu;
	private ListMenuAdapter listMenuAdapter;
	/**
	 * Null until the base record arrives. loadDetailFinish and the handler's entity branch read
	 * it.
	 */
	private BusinessEntityData entityData;
	private BusinessData bData;
	private Button fav;
	/**
	 * 0 means the building is not a favourite, and a click adds it. Any other value is the
	 * server's favourite id, and a click deletes by that id.
	 */
	private int favId;
	/**
	 * Taken from the "Trusted" extra (true when absent). It is set true once the entity record has
	 * been copied into bData.
	 */
	private boolean trusted;
	/**
	 * Building id, fixed at creation. It is used for the detail, company-list and check-list
	 * requests.
	 */
	private int buildId;
	/**
	 * -1 means the check count is not known yet, so menu row 1 shows its label without a number.
	 */
	private int checksNum = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Must be present, since its id is read a few lines below.
		bData = (BusinessData) intent.getSerializableExtra("DATA");
		trusted = intent.getBooleanExtra("Trusted", true);
		setContentView(R.layout.entity_info);
		service = new BusinessDetailService(this);
		buildId = bData.getId();
		entityName = (TextView) findViewById(R.id.entityname);
		entityName.setText(bData.getName());
		address = (TextView) findViewById(R.id.entityaddr);
		address.setText("地址:");
		phone = (TextView) findViewById(R.id.entityPhone);
		// Only tints the phone field while pressed. It returns false so the touch is not consumed
		// and normal click handling still runs.
		phone.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					phone.setBackgroundResource(R.drawable.gray);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					phone.setBackgroundResource(R.drawable.white);
				}
				return false;
			}
		});
		findViewById(R.id.showMap).setOnClickListener(this);
		findViewById(R.id.refreash).setOnClickListener(this);
		findViewById(R.id.searcharround).setOnClickListener(this);
		findViewById(R.id.arrivehere).setOnClickListener(this);
		findViewById(R.id.starthere).setOnClickListener(this);
		findViewById(R.id.checkIn).setOnClickListener(this);
		listMenu = (ListView) findViewById(R.id.listMenu);
		listMenu.setOnItemClickListener(this);
		listMenu.setDivider(null);
		listMenu.setCacheColorHint(0); // 避免滚动中出现黑色背景
		listMenuAdapter = new ListMenuAdapter();
		listMenu.setAdapter(listMenuAdapter);
		mLord = (TextView) findViewById(R.id.lord);
		fav = (Button) findViewById(R.id.fav);
		fav.setOnClickListener(this);
		// The request is issued last because its callbacks write into the views and adapter set up
		// above.
		startEntityDetailInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a changed check list triggers a reload; the request code is not checked.
		if (resultCode == Constant.RESULT_CODE_CHECK_LIST_CHANGED) {
			startEntityDetailInfo();
		}
	}

	private void startEntityDetailInfo() {
		// An anonymous user is sent as id 0.
		int userId = 0;
		if (SNSData4User.getSNSSelfUser().isLogin()) {
			userId = SNSData4User.getSNSSelfUser().getId();
		}
		((BusinessDetailService) service).startEntityInfoService(buildId,
				userId);
	}

	private void hiddenProgress() {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showMap: {
			if (paramDataTrusted()) {
				Intent intent = new Intent(this, MapShowActivity.class);
				intent.putExtra("DATA", bData);
				// Coordinates are scaled down by 2 to the power ZOOM_MAP_LEVEL before being
				// passed. For a level of 2 the divisor is 4, so an x of 1000 becomes 250.
				intent.putExtra("X", bData.getX()
						/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				intent.putExtra("Y", bData.getY()
						/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				startActivity(intent);
			}
		}
			break;
		case R.id.searcharround: {
			if (paramDataTrusted()) {
				Intent intent = new Intent(this, MapShowActivity.class);
				intent.putExtra("DATA", bData);
				intent.putExtra("X", bData.getX()
						/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				intent.putExtra("Y", bData.getY()
						/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				// Same intent as showMap; only the action string differs, and the same holds for
				// the two routing buttons below.
				intent.setAction("RoundSearchTarget");
				startActivity(intent);
			}
		}
			break;
		case R.id.arrivehere: {
			if (paramDataTrusted()) {
				Intent intent = new Intent(this, MapShowActivity.class);
				intent.putExtra("DATA", bData);
				intent.putExtra("X", bData.getX()
						/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				intent.putExtra("Y", bData.getY()
						/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				intent.setAction("arriveHere");
				startActivity(intent);
			}
		}
			break;
		case R.id.starthere: {
			if (paramDataTrusted()) {
				Intent intent = new Intent(this, MapShowActivity.class);
				intent.putExtra("DATA", bData);
				intent.putExtra("X", bData.getX()
						/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				intent.putExtra("Y", bData.getY()
						/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				intent.setAction("startHere");
				startActivity(intent);
			}
		}
			break;
		case R.id.refreash: {
			startEntityDetailInfo();
		}
			break;
		case R.id.fav: {
			// Without a login the user is sent to log in, and the favourite state is left
			// unchanged.
			if (!SNSData4User.getSNSSelfUser().isLogin()) {
				userLogin(true);
			} else {
				if (paramDataTrusted()) {
					// favId decides the direction of the toggle. The progress window is created
					// once and reused, and its dismissal comes in onSNSDataFinished or
					// onSNSDataError.
					if (favId == 0) {
						if (wProgress == null) {
							wProgress = new WindowProgress(this);
						}
						wProgress.showProgress();
						SNSService4User snsSer = new SNSService4User(this);
						snsSer.favAdd(SNSData4User.getSNSSelfUser(),
								CityConfig.CITY_CONFIG.cityCode,
								bData.getName(), bData.getX(), bData.getY(),
								bData.getId(),
								4, null);
					} else {
						if (wProgress == null) {
							wProgress = new WindowProgress(this);
						}
						wProgress.showProgress();
						SNSService4User snsSer = new SNSService4User(this);
						snsSer.delFav(SNSData4User.getSNSSelfUser(), favId);
					}
				}
			}
		}
			break;
		case R.id.checkIn: {
			if (!SNSData4User.getSNSSelfUser().isLogin()) {
				userLogin(true);
			} else {
				// Completion comes back through onActionDone, which refreshes the extra data.
				checkIn(bData, BUSINESS_DATA_TYPE_ENTITY);
			}
		}
			break;
		}
	}

	/**
	 * Returns the flag and shows a wait toast when it is false.
	 */
	private boolean paramDataTrusted() {
		if (!trusted) {
			Toast.makeText(BusinessEntityDetailActivity.this, "数据尚未获取完整,请稍后...",
					Toast.LENGTH_SHORT).show();
		}
		return trusted;
	}

	/**
	 * Same pattern as paramDataTrusted, but it checks that the full entity record has arrived.
	 */
	private boolean loadDetailFinish() {
		boolean loaded = false;
		if (entityData != null) {
			loaded = true;
		} else {
			Toast.makeText(BusinessEntityDetailActivity.this, "数据尚未获取完整,请稍后...",
					Toast.LENGTH_SHORT).show();
		}
		return loaded;
	}

	public void onDataFinish2(int dataType, CityMapDataList dataList,
			Bundle extra) {
		super.onDataFinish2(dataType, dataList, extra);
		if (dataType == BUSINESS_DATA_TYPE_COMPANY_LIST) {
			BusinessCompanyData[] bd = (BusinessCompanyData[]) dataList
					.getBusinessDataList();
			// A null or empty company list only posts a message. Otherwise the list, building name
			// and id go to the company list screen.
			if (bd == null || bd.length == 0) {
				sendMsgToMainUIFromSubThread("该楼宇暂无企业入驻...");
			} else {
				Intent intent = new Intent(this,
						BusinessCompanyListActivity.class);
				intent.putExtra("DATA", dataList);
				intent.putExtra("key", bData.getName());
				intent.putExtra("id", buildId);
				startActivity(intent);
			}
		} else if (dataType == BUSINESS_DATA_TYPE_ENTITY) {
			// Only the first element is used. Name and coordinates are copied into bData so that
			// later map intents and favourite requests use the server's values.
			entityData = (BusinessEntityData) dataList.getBusinessDataList()[0];
			bData.setName(entityData.getName());
			bData.setX(entityData.getX());
			bData.setY(entityData.getY());
			trusted = true;
			// View updates are posted to entityHandler instead of being done inside this callback.
			entityHandler.sendEmptyMessage(dataType);
		} else if (dataType == ENTITY_EXTRA_FINISH) {
			// Extras arriving without a bundle are dropped.
			if (extra != null) {
				Message message = entityHandler.obtainMessage();
				message.setData(extra);
				message.what = dataType;
				entityHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onDataError(int errorType, String msg) {
		super.onDataError(errorType, msg);
		// Only a base-info failure is forwarded, and it makes the refresh button visible again.
		if(errorType == ERROR_BUSINESS_ENTITY_BASEINFO){
			entityHandler.sendEmptyMessage(errorType);
		}
	}

	@Override
	public void onActionDone(int actionType, SNSView snsView) {
		super.onActionDone(actionType, snsView);
		// After a check-in, the extra data is fetched again so the owner and check count shown are
		// current.
		if (actionType == ACTION_DONE_CHECKIN) {
			((BusinessDetailService) service).requieEntityExtraData(bData
					.getId(), CityConfig.CITY_CONFIG.cityCode,
					SNSData4User.getSNSSelfUser().getId());
		}
	}

	private Handler entityHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == BUSINESS_DATA_TYPE_ENTITY) {
				StringTokenizer st;
				String aPhone;
				String phoneData = entityData.getPhone();
				String s;
				// The phone field may hold several numbers separated by commas. Only the first is
				// shown, with dashes removed, so "010-1234,020-5678" displays as "0101234".
				if (!"".equals(phoneData) && phoneData != null) {
					st = new StringTokenizer(phoneData, ",");
					aPhone = (String) st.nextElement();
					phone.setText(aPhone.replaceAll("-", ""));
				} else {
					phone.setText(getString(R.string.temproryNull));
				}
				s = entityData.getAddress();
				// An empty or null address is replaced by a placeholder text.
				if ("".equals(s) || s == null) {
					s = "暂无录入地址";
				}
				address.setText("地址:" + s);
				entityName.setText(entityData.getName());
				// The refresh button is hidden once the record has shown; the error branch below
				// shows it again.
				findViewById(R.id.refreash).setVisibility(View.GONE);
			} else if (msg.what == ENTITY_EXTRA_FINISH) {
				hiddenProgress();
				// This is the bundle attached in onDataFinish2.
				Bundle extra = msg.peekData();
				favId = extra.getInt("FavId", 0);
				// A positive id only switches the button to its favourite look. A 0 leaves the
				// current background as it is.
				if (favId > 0) {
					fav.setBackgroundResource(R.drawable.fav_down);
				}
				String lordName = extra.getString("LordName");
				if ("".equals(lordName)) {
					lordName = "暂无";
				}
				// A missing "CheckNums" key keeps -1. Redrawing the menu then updates row 1's
				// label.
				checksNum = extra.getInt("CheckNums", -1);
				mLord.setText("楼主:" + lordName);
				listMenuAdapter.notifyDataSetChanged();
			} else if (msg.what == ERROR_BUSINESS_ENTITY_BASEINFO) {
				findViewById(R.id.refreash).setVisibility(View.VISIBLE);
			} else if (msg.what == ACTION_DONE_FAV_ADD) {
				Toast.makeText(BusinessEntityDetailActivity.this, "添加收藏成功...",
						Toast.LENGTH_SHORT).show();
				fav.setBackgroundResource(R.drawable.fav_down);
				// Lets the calling screen know that favourites changed.
				setResult(Constant.RESULT_CODE_FAV_CHANGED);
			} else if (msg.what == ACTION_DONE_FAV_DEL) {
				Toast.makeText(BusinessEntityDetailActivity.this, "删除收藏成功...",
						Toast.LENGTH_SHORT).show();
				fav.setBackgroundResource(R.drawable.fav_up);
				setResult(Constant.RESULT_CODE_FAV_CHANGED);
			}
		}

	};

	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) {
		dissmissProgress();
		if (dataType == ACTION_DONE_FAV_ADD) {
			// The new id is kept so the next click deletes it. A delete resets favId to 0 so the
			// next click adds again.
			favId = extra.getInt("FavId");
			entityHandler.sendEmptyMessage(dataType);
		} else if (dataType == ACTION_DONE_FAV_DEL) {
			favId = 0;
			entityHandler.sendEmptyMessage(dataType);
		}
	}

	@Override
	public void onSNSDataError(int erroType, String msg) {
		dissmissProgress();
		// A null message closes the progress window silently.
		if (msg != null) {
			sendMsgToMainUIFromSubThread(msg);
		}
	}

	/**
	 * Fixed three-row menu whose item and id are the position; onItemClick dispatches on that
	 * position.
	 */
	class ListMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(
						BusinessEntityDetailActivity.this).inflate(
						R.layout.list_menu_adapter_cell, null);
			}
			ImageView head = (ImageView) convertView.findViewById(R.id.headImg);
			TextView name = (TextView) convertView.findViewById(R.id.menuName);
			switch (position) {
			case 0:
				head.setBackgroundResource(R.drawable.company_list_head);
				name.setText("企业列表");
				break;
			case 1:
				head.setBackgroundResource(R.drawable.check_list_head);
				// With a known count, for example checksNum 5, the label becomes "有谁来过(5)".
				if (checksNum == -1) {
					name.setText("有谁来过");
				} else {
					name.setText("有谁来过(" + checksNum + ")");
				}
				break;
			case 2:
				head.setBackgroundResource(R.drawable.sms_share_head);
				name.setText("短信分享");
				break;
			}

			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			// A fresh service is created with a progress dialog, asking for page 1 with 10 entries
			// per page.
			service = new BusinessDetailService(this);
			progress = CommonUtil.showDownLoadingDailog(
					BusinessEntityDetailActivity.this, R.string.searching,
					R.string.wait, this);
			((BusinessDetailService) service).startCompanyListService(buildId,1,10);
		} else if (position == 1) {
			Intent intent = new Intent(this, SNSActivity4BuildCheckList.class);
			intent.putExtra("Entity", bData);
			// Request code 1 is not checked in onActivityResult; only the result code matters
			// there.
			startActivityForResult(intent, 1);
		} else if (position == 2) {
			// The SMS text uses the phone text as displayed, which may be the placeholder string
			// when there is no number.
			if (loadDetailFinish()) {
				String sms = entityData.getName() + "\n" + "地址:"+entityData.getAddress() + "\n"
						+ "电话:" + phone.getText();
				Uri smsToUri = Uri.parse("smsto://");
				Intent mIntent = new Intent(Intent.ACTION_SEND, smsToUri);
				mIntent.setType("text/plain");
				mIntent.putExtra("android.intent.extra.TEXT", sms);
				startActivity(mIntent);
			}
		}
	}
}
