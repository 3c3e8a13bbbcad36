/*
 * Shows the signed-in user's centre: points, level, name, avatar, a link to their newest check-in
 * and a fixed four-row menu. onCreate takes the user from SNSData4User.getSNSSelfUser() and asks
 * SNSService4User for extra data. The reply reaches onSNSDataFinished and is passed to
 * userCenterHandler, which stores the footprint and gift counts, refreshes the header and menu,
 * and sets up the newest-check-in link. The gift and register/login screens are started for
 * result. When they report a login or a gift change, onActivityResult refreshes the header and
 * requests the extra data again.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.activity.BusinessCompanyDetailActivity;
import com.valvaria.activity.BusinessEntityDetailActivity;
import com.valvaria.activity.R;
import com.valvaria.util.Constant;
import com.valvaria.util.WindowProgress;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.BusinessEntityData;
import com.valvaria.vo.CityConfig;

public class SNSActivity4UserCenter extends SNSActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView userMoney;
	private TextView userLevel;
	private TextView userName;
	private BusinessData newestCheck;
	private TextView newstCheckTv;
	private SNSData4User user;
	private ImageView userHead;
	/**
	 * -1 means not loaded yet. The menu then shows the label without a count; the same holds for
	 * digNum.
	 */
	private int footNum = -1;
	private int digNum = -1;
	private ListView listMenu;
	private ListMenuAdapter listMenuAdapter;

	private Handler userCenterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs the reply on the handler's thread, where the views and adapter are touched.
			if (msg.what == ACTION_DONE_USER_CENTER_EXTRA) {
				// get user extra data
				Bundle extra = (Bundle) msg.obj;
				footNum = extra.getInt("FootNum");
				digNum = extra.getInt("DigNum");
				setUserData();

				newestCheck = (BusinessData) extra
						.getSerializable("NewestCheck");
				if (newestCheck != null) {
					newstCheckTv.setText(getString(R.string.newst_check)
							+ newestCheck.getName());
					newstCheckTv.getPaint().setUnderlineText(true);
					newstCheckTv.setOnClickListener(SNSActivity4UserCenter.this);
					// Stores the newest check-in's city code; onClick compares it with the current
					// city.
					newstCheckTv.setTag(extra.getString("City"));
				} else {
					newstCheckTv.setText(getString(R.string.newst_check)
							+ "暂无");
					newstCheckTv.setOnClickListener(null);
					newstCheckTv.getPaint().setUnderlineText(false);
				}

				// Redraws the menu so the new counts appear in the first two rows.
				listMenuAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);

		// get user data from system
		user = SNSData4User.getSNSSelfUser();
		requireUserCenterData();

		userName = (TextView) findViewById(R.id.userName);
		userLevel = (TextView) findViewById(R.id.userLevel);
		userMoney = (TextView) findViewById(R.id.userMoney);
		newstCheckTv = (TextView) findViewById(R.id.newestCheckIn);
		userHead = (ImageView) findViewById(R.id.userHead);
		listMenu = (ListView) findViewById(R.id.listMenu);
		listMenu.setOnItemClickListener(this);
		listMenu.setDivider(null);
		listMenu.setCacheColorHint(0);
		listMenuAdapter = new ListMenuAdapter();
		listMenu.setAdapter(listMenuAdapter);
	}

	/**
	 * onStart runs each time the screen becomes visible, so the header re-reads the shared user
	 * object.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setUserData();
	}

	/**
	 * Called from onCreate and onActivityResult. The progress window and service are created only
	 * the first time and reused after that.
	 */
	private void requireUserCenterData() {
		if (wProgress == null) {
			wProgress = new WindowProgress(this);
		}
		wProgress.showProgress();
		if (service == null) {
			service = new SNSService4User(this);
		}
		((SNSService4User) service).requireUserCenterExtra(user,
				CityConfig.CITY_CONFIG.cityCode);
	}

	private void setUserData() {
		userMoney.setText(user.getIntegral() + "");
		userLevel.setText(user.getLevel() + "级");
		userName.setText(user.getName());
		// Any value other than USER_SEX_BOY gets the girl avatar.
		if (user.getSex() == SNSData4User.USER_SEX_BOY) {
			userHead.setBackgroundResource(R.drawable.user_boy_head);
		} else {
			userHead.setBackgroundResource(R.drawable.user_girl_head);
		}
	}

	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) {
		super.onSNSDataFinished(dataType, snsData, extra);
		if (dataType == ACTION_DONE_USER_CENTER_EXTRA) {
			Message msg = userCenterHandler.obtainMessage();
			msg.what = dataType;
			msg.obj = extra;
			userCenterHandler.sendMessage(msg);
		}
	}

	/**
	 * The link is only clickable when a newest check-in exists, so the tag is set here. Entity
	 * data opens the entity detail screen and anything else opens the company detail screen, both
	 * with "Trusted" set to true.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.newestCheckIn) {
			// A check-in from another city is not opened; a toast explains why.
			if (((String) v.getTag()).equals(CityConfig.CITY_CONFIG.cityCode)) {
				if (newestCheck instanceof BusinessEntityData) {
					Intent mIntent = new Intent(this,
							BusinessEntityDetailActivity.class);
					mIntent.putExtra("DATA", newestCheck);
					mIntent.putExtra("Trusted", true);
					startActivity(mIntent);
				} else {
					Intent mIntent = new Intent(this,
							BusinessCompanyDetailActivity.class);
					mIntent.putExtra("DATA", newestCheck);
					mIntent.putExtra("Trusted", true);
					startActivity(mIntent);
				}
			} else {
				Toast.makeText(this, "最新签到不在当前城市中,无法进入", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both screens are started with request code 1, so only the result code tells the cases
		// apart.
		if (resultCode == Constant.RESULT_CODE_REG_LOGIN_FINISH
				|| resultCode == Constant.RESULT_CODE_GIFT_LIST_CHANGED) {
			setUserData();
			requireUserCenterData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions must match the row order in ListMenuAdapter.getView: footprints, gifts,
		// settings, register/login.
		if (position == 0) {
			// user footmark
			Intent mIntent = new Intent(this, SNSActivity4UserCheckList.class);
			startActivity(mIntent);
		} else if (position == 1) {
			// user gift
			Intent mIntent = new Intent(this, SNSActivity4UserGiftList.class);
			startActivityForResult(mIntent, 1);
		} else if (position == 2) {
			// user info
			Intent mIntent = new Intent(this, SNSActivity4UserInfo.class);
			startActivity(mIntent);
		} else if (position == 3) {
			// user relogin or reg
			Intent mIntent = new Intent(this, SNSActivity4UserRegOrLogin.class);
			startActivityForResult(mIntent, 1);
		}
	}

	/**
	 * A fixed menu of four rows. Each item and its id are just the position.
	 */
	class ListMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 4;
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
				convertView = LayoutInflater.from(SNSActivity4UserCenter.this)
						.inflate(R.layout.list_menu_adapter_cell, null);
			}
			ImageView head = (ImageView) convertView.findViewById(R.id.headImg);
			TextView name = (TextView) convertView.findViewById(R.id.menuName);
			// Rows 0 and 1 add their count in brackets once loaded, e.g. a footNum of 5 gives
			// "我的足迹(5)".
			switch (position) {
			case 0:
				head.setBackgroundResource(R.drawable.user_foot_mark);
				if (footNum == -1) {
					name.setText("我的足迹");
				} else {
					name.setText("我的足迹(" + footNum + ")");
				}
				break;
			case 1:
				head.setBackgroundResource(R.drawable.user_gift_mark);
				if (digNum == -1) {
					name.setText("我的宝贝");
				} else {
					name.setText("我的宝贝(" + digNum + ")");
				}
				break;
			case 2:
				head.setBackgroundResource(R.drawable.user_setting_mark);
				name.setText("账户设置");
				break;
			case 3:
				head.setBackgroundResource(R.drawable.user_relogin_mark);
				name.setText("注册/登录");
				break;
			}
			return convertView;
		}

	}

}
