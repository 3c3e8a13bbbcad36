/*
 * Shows one company's details and lets the user open it on the map, route to or from it, add or
 * remove it as a favorite, check in, see who checked in and share it by SMS. The BusinessData
 * passed as "DATA" fills the name at once, and startCompanyDetailInfo asks BusinessDetailService
 * for the full record. Results arrive in onDataFinish2 or onDataError and are posted to mHandler,
 * so the views change on the main thread. Favorite add and delete go through SNSService4User and
 * come back in onSNSDataFinished. A check-in triggers a request for extra data whose FavId and
 * CheckNums refresh the favorite button and the first menu row.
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
import com.valvaria.util.Constant;
import com.valvaria.util.WindowParams;
import com.valvaria.util.WindowProgress;
import com.valvaria.vo.BusinessCompanyData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.CityMapDataList;

import java.util.StringTokenizer;

public class BusinessCompanyDetailActivity extends BusinessActivity implements View.OnClickListener,SNSListener4Data,AdapterView.OnItemClickListener{

	private BusinessData bData;
	private TextView companyName;
	private TextView address,phone;
	/**
	 * Gates the map and favorite actions. It comes from the "Trusted" extra (true when the extra
	 * is absent) and is set true once the details load.
	 */
	private boolean trusted;
	private Button fav;
	/**
	 * Null until the detail request answers; the SMS share refuses to run before then.
	 */
	private BusinessCompanyData companyData;
	private ListView listMenu;
	private ListMenuAdapter listMenuAdapter;
	/**
	 * -1 means the check-in count is not known yet, so the first menu row shows no number.
	 */
	private int checksNum = -1;
	/**
	 * 0 means the company is not a favorite, so the fav button adds instead of deleting.
	 */
	private int favId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		bData = (BusinessData)intent.getSerializableExtra("DATA");
		trusted = intent.getBooleanExtra("Trusted", true);
		this.setContentView(R.layout.companyinfo);

		companyName = (TextView)this.findViewById(R.id.companyname);
		companyName.setText(bData.getName());

		address = (TextView)this.findViewById(R.id.companyaddr);
		address.setText("地址:");
		
		phone = (TextView) this.findViewById(R.id.companyPhone);
		// Gives the phone text pressed feedback: gray on touch down, white when the touch ends, is
		// cancelled or moves outside. Returning false lets the event go on to the view's other
		// handling.
		phone.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					phone.setBackgroundResource(R.drawable.gray);
				}else if(event.getAction() == MotionEvent.ACTION_UP
						||event.getAction() == MotionEvent.ACTION_CANCEL
						||event.getAction() == MotionEvent.ACTION_OUTSIDE){
					phone.setBackgroundResource(R.drawable.white);
				}
				return false;
			}
		});
		
		this.findViewById(R.id.showMap).setOnClickListener(this);
		
		this.findViewById(R.id.refreash).setOnClickListener(this);
		
		this.findViewById(R.id.searcharround).setOnClickListener(this);
		
		this.findViewById(R.id.arrivehere).setOnClickListener(this);
		
		this.findViewById(R.id.starthere).setOnClickListener(this);
		
		this.findViewById(R.id.checkIn).setOnClickListener(this);
		
		listMenu = (ListView) this.findViewById(R.id.listMenu);
		
		listMenu.setOnItemClickListener(this);
		
		listMenu.setDivider(null);
		
		listMenu.setCacheColorHint(0);
		
		listMenuAdapter = new ListMenuAdapter();
		
		listMenu.setAdapter(listMenuAdapter);
		
		fav = (Button) this.findViewById(R.id.fav);
		
		fav.setOnClickListener(this);
		
		startCompanyDetailInfo();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Created with the activity, so each message from the data callbacks is handled and applied to
	 * the views on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == BUSINESS_DATA_TYPE_COMPANY) {
				// 处理数据
				String phoneData =companyData.getPhone();
				// An empty or null phone shows a placeholder. Otherwise only the first
				// comma-separated number is shown, with hyphens removed: "010-1234,010-5678"
				// becomes "0101234".
				if("".equals(phoneData)||phoneData==null){
					phone.setText(BusinessCompanyDetailActivity.this.getString(R.string.temproryNull));
				}else{
					StringTokenizer st = new StringTokenizer(phoneData, ",");
					String aPhone = (String) st.nextElement();
					phone.setText(aPhone.replaceAll("-", ""));
				}
				String s = companyData.getAddress();
				if("".equals(s) || s == null){
					s = "暂无录入地址";
				}
				address.setText("地址:" + s);
				
				
				companyName.setText(companyData.getName());
				
				// Details arrived, so the refresh button is hidden; it reappears on
				// ERROR_BUSINESS_COMPANY_BASEINFO.
				BusinessCompanyDetailActivity.this.findViewById(R.id.refreash).setVisibility(View.GONE);
			}else if(msg.what==COMPANY_EXTRA_FINISH){
				hiddenProgress();
				Bundle extra = msg.peekData();
				// Missing keys read as 0, so without FavId the button keeps its current look and a
				// missing CheckNums shows as 0.
				BusinessCompanyDetailActivity.this.favId = extra.getInt("FavId", 0);
				if(favId>0)
					fav.setBackgroundResource(R.drawable.fav_down);
				BusinessCompanyDetailActivity.this.checksNum = extra.getInt("CheckNums",0);
				listMenuAdapter.notifyDataSetChanged();
			}
			else if(msg.what == ERROR_BUSINESS_COMPANY_BASEINFO){
				BusinessCompanyDetailActivity.this.findViewById(R.id.refreash).setVisibility(View.VISIBLE);
			}else if(msg.what==ACTION_DONE_FAV_ADD){
				Toast.makeText(BusinessCompanyDetailActivity.this, "添加收藏成功...", Toast.LENGTH_SHORT).show();
				fav.setBackgroundResource(R.drawable.fav_down);
				// Lets the calling screen know the favorites changed.
				BusinessCompanyDetailActivity.this.setResult(Constant.RESULT_CODE_FAV_CHANGED);
			}else if(ACTION_DONE_FAV_DEL==msg.what){
				Toast.makeText(BusinessCompanyDetailActivity.this, "删除收藏成功...", Toast.LENGTH_SHORT).show();
				fav.setBackgroundResource(R.drawable.fav_up);
				BusinessCompanyDetailActivity.this.setResult(Constant.RESULT_CODE_FAV_CHANGED);
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check-list screen reported a change, so the details are requested again.
		if(resultCode ==Constant.RESULT_CODE_CHECK_LIST_CHANGED){
			startCompanyDetailInfo();
		}
	}
	private void startCompanyDetailInfo() {
		// A new service is made on each call, and user id 0 is sent when no one is logged in.
		service = new BusinessDetailService(this);
		int userId = 0;
		if (SNSData4User.getSNSSelfUser().isLogin()) {
			userId = SNSData4User.getSNSSelfUser().getId();
		}
		((BusinessDetailService)service).startCompanyInfoService(bData.getId(), userId);
		
	}
	private void hiddenProgress() {
		
	}
	
	
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.showMap){
			if (paramDataTrusted()) {
				Intent intent = new Intent(this, MapShowActivity.class);
				intent.putExtra("DATA", bData);
				// Coordinates are divided by 2^ZOOM_MAP_LEVEL with integer division; at a level of
				// 2, X 1003 becomes 250.
				intent.putExtra("X", bData.getX()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				intent.putExtra("Y", bData.getY()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				startActivity(intent);
			}
		}else if(id == R.id.searcharround){
			if (paramDataTrusted()) {
				Intent intent = new Intent(this, MapShowActivity.class);
				intent.putExtra("DATA", bData);
				intent.putExtra("X", bData.getX()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				intent.putExtra("Y", bData.getY()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				// Same extras as showMap; only the action string differs, selecting the map
				// screen's mode.
				intent.setAction("RoundSearchTarget");
				startActivity(intent);
			}
		}else if(id == R.id.arrivehere){
			if (paramDataTrusted()) {
				Intent intent = new Intent(this, MapShowActivity.class);
				intent.putExtra("DATA", bData);
				intent.putExtra("X", bData.getX()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				intent.putExtra("Y", bData.getY()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				intent.setAction("arriveHere");
				startActivity(intent);
			}
		}else if(id == R.id.starthere){
			if (paramDataTrusted()) {
				Intent intent = new Intent(this, MapShowActivity.class);
				intent.putExtra("DATA", bData);
				intent.putExtra("X", bData.getX()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				intent.putExtra("Y", bData.getY()/(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				intent.setAction("startHere");
				startActivity(intent);
			}
		}else if(id == R.id.refreash){
			startCompanyDetailInfo();
		}else if(id == R.id.fav){
			// Asks the user to log in first when needed. Otherwise favId chooses between adding
			// (0) and deleting, and a progress window stays up until an SNS callback calls
			// dissmissProgress.
			if(!SNSData4User.getSNSSelfUser().isLogin()){
				userLogin(true);
			}else{
				if(paramDataTrusted()){
					if(favId==0){
						if(wProgress==null)
							wProgress = new WindowProgress(this);
						wProgress.showProgress();
						SNSService4User snsSer = new SNSService4User(this);
						snsSer.favAdd(SNSData4User.getSNSSelfUser(), CityConfig.CITY_CONFIG.cityCode, bData.getName(),bData.getX(),bData.getY(),bData.getId(),5, null);
					}else{
						if(wProgress==null)
							wProgress = new WindowProgress(this);
						wProgress.showProgress();
						SNSService4User snsSer = new SNSService4User(this);
						snsSer.delFav(SNSData4User.getSNSSelfUser(), favId);
					}
				}
			}
		}else if(id ==R.id.checkIn){
			if(!SNSData4User.getSNSSelfUser().isLogin()){
				userLogin(true);
			}else{
				checkIn(bData, BUSINESS_DATA_TYPE_COMPANY);
			}
		}
	}
	private boolean paramDataTrusted(){
		if(!trusted){
			Toast.makeText(this, "数据尚未获取完整,请稍后...", Toast.LENGTH_SHORT).show();
		}
		return trusted;
	}
	private boolean loadDetailFinish(){
		if(this.companyData!=null){
			return true;
		}else{
			Toast.makeText(this, "数据尚未获取完整,请稍后...", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	public void onDataFinish2(int dataType, CityMapDataList dataList,
			Bundle extra) {
		super.onDataFinish2(dataType, dataList, extra);
		if(dataType == BUSINESS_DATA_TYPE_COMPANY){
			// Only the first element of the returned list is used. The fields are set before the
			// message is sent because the handler reads companyData. Setting trusted to true opens
			// the map and favorite actions.
			companyData = (BusinessCompanyData)dataList.getBusinessDataList()[0];
			bData.setName(this.companyData.getName());
			bData.setX(this.companyData.getX());
			bData.setY(this.companyData.getY());
			trusted = true;
			mHandler.sendEmptyMessage(dataType);
		}else if(dataType == COMPANY_EXTRA_FINISH&&extra!=null){
			Message message = mHandler.obtainMessage();
			message.setData(extra);
			message.what = dataType;
			mHandler.sendMessage(message);
		}
	}
	@Override
	public void onDataError(int errorType, String msg) {
		super.onDataError(errorType, msg);
		if(errorType == ERROR_BUSINESS_COMPANY_BASEINFO){
			mHandler.sendEmptyMessage(errorType);
		}
	}
	
	@Override
	public void onActionDone(int actionType, SNSView snsView) {
		super.onActionDone(actionType, snsView);
		// After a check-in, the extra data is requested again so the check-in count and the
		// favorite state refresh.
		if(actionType == ACTION_DONE_CHECKIN){
			((BusinessDetailService)service).requieCompanyExtraData(bData.getId(), CityConfig.CITY_CONFIG.cityCode, SNSData4User.getSNSSelfUser().getId());
		}
	}
	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) {
		dissmissProgress();
		if(dataType ==ACTION_DONE_FAV_ADD){
			// Keeps the new favorite's id so the next tap deletes it.
			favId = extra.getInt("FavId");
			mHandler.sendEmptyMessage(dataType);
		}else if(ACTION_DONE_FAV_DEL==dataType){
			this.favId = 0;
			mHandler.sendEmptyMessage(dataType);
		}
	}
	@Override
	public void onSNSDataError(int erroType, String msg) {
		dissmissProgress();
		if(msg!=null)
			sendMsgToMainUIFromSubThread(msg);
	}
	/**
	 * A fixed two-row menu: row 0 is the check-in list (with its count once known), row 1 is SMS
	 * sharing.
	 */
	class ListMenuAdapter extends BaseAdapter{

		public int getCount() {
			return 2;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(BusinessCompanyDetailActivity.this).inflate(R.layout.list_menu_adapter_cell, null);
			}
			ImageView head = (ImageView)convertView.findViewById(R.id.headImg);
			TextView name = (TextView)convertView.findViewById(R.id.menuName);
			switch (position) {
			case 0:
				head.setBackgroundResource(R.drawable.check_list_head);
				// For example, checksNum 3 gives the label with "(3)" appended; -1 gives the bare
				// label.
				if(checksNum==-1)
					name.setText("有谁来过");
				else
					name.setText("有谁来过("+checksNum+")");
				break;
			case 1:
				head.setBackgroundResource(R.drawable.sms_share_head);
				name.setText("短信分享");
				break;
			default:
				break;
			}
			return convertView;
		}
		
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position==0){
			// Request code 1; a changed list comes back through onActivityResult and reloads the
			// details.
			Intent intent = new Intent(this,SNSActivity4BuildCheckList.class);
			intent.putExtra("Company", bData);
			this.startActivityForResult(intent,1);
		}else if(position == 1){
			// Sharing needs the loaded details. The phone part is the displayed text, so it may be
			// the placeholder.
			if(loadDetailFinish()){
				String sms = new StringBuilder().append(companyData.getName()).append("\n").append("地址:")
						.append(companyData.getAddress()).append("\n").append("电话:").append(phone.getText()).toString();
				Uri smsToUri = Uri.parse("smsto://");
				Intent mIntent = new Intent(android.content.Intent.ACTION_SEND, smsToUri);
				mIntent.setType("text/plain");
				mIntent.putExtra(android.content.Intent.EXTRA_TEXT, sms);
				startActivity(mIntent);   
			}
		}
	}
}
