/*
 * Shows the step-by-step detail of one bus transfer route, lets the user save or remove it as a
 * favourite, and opens a map at a tapped step. onCreate reads the serialized route from the intent
 * extras, shows its length in kilometres, and builds a vertical list of rows: an optional start
 * walk, one row per transfer node, and an optional final walk. Each row carries an int[] of map
 * coordinates as its tag, which onClick reads to launch MapShowActivity. The favourite button
 * toggles on favId, where 0 means not saved, by calling SNSService4User. The service reports back
 * through onSNSDataFinished, which updates favId and posts to transHandler to refresh the button
 * and set the activity result.
 */
package com.valvaria.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.sns.SNSData;
import com.valvaria.sns.SNSData4User;
import com.valvaria.sns.SNSListener4Data;
import com.valvaria.sns.SNSService4User;
import com.valvaria.util.BusinessUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.util.WindowProgress;
import com.valvaria.vo.BusinessBusTransforData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityConfig;

import java.math.BigDecimal;

public class BusinessBusTransforDetailActivity extends BusinessActivity implements
		View.OnClickListener, SNSListener4Data {
	private Button fav;
	private int favId;
	private BusinessBusTransforData transData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_transfor_detail);
		Intent intent = getIntent();
		transData = (BusinessBusTransforData) intent.getExtras()
				.getSerializable("data");

		TextView tv_start = (TextView) findViewById(R.id.tv_transfor_start);
		TextView tv_end = (TextView) findViewById(R.id.tv_transfor_end);
		tv_start.setText(intent.getStringExtra("start"));
		tv_end.setText(intent.getStringExtra("arrive"));

		TextView tv_shemeLen = (TextView) findViewById(R.id.tv_transfor_scheme_len);
		// The length is divided by 1000.0 and rounded half-up to one decimal, so 12350 becomes
		// 12.35 and then 12.4, and 12340 becomes 12.3.
		double transLen = transData.getTransferLength() / 1000.0;
		double	roundedLen=BigDecimal.valueOf(transLen).setScale(1, BigDecimal.ROUND_HALF_UP ).doubleValue();
		tv_shemeLen.setText(roundedLen + "千米");
		tv_shemeLen.setTextColor(Color.GREEN);
		ScrollView ll = (ScrollView) findViewById(R.id.ll_transDetail_detail);
		ll.addView(getDetailTransView());
		fav = (Button) findViewById(R.id.fav);
		fav.setOnClickListener(this);
		// A nonzero FavId means the route is already saved, so the button starts in its pressed
		// state and the next click deletes instead of adds.
		favId = intent.getIntExtra("FavId", 0);
		if (favId != 0) {
			fav.setBackgroundResource(R.drawable.fav_down);
		}
	}

	private LinearLayout getDetailTransView() {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		// The start-walk row is added only for a nonzero walking distance, which is why
		// getStartWalkView's own zero check never fails here.
		if (transData.getStartWalkLength() != 0) {
			ll.addView(getStartWalkView());
		}
		int num = transData.getTransferNodeList().length;
		for(int i=0;i<num;i++) {
			BusinessBusTransforData.TransforNodeList data = transData.getTransferNodeList()[i];
		 // getDetailView returns null for nodes that should not be shown, so only non-null rows
		 // are added.
		 LinearLayout singleLay = getDetailView(data);
		 if (singleLay != null) {
		 ll.addView(singleLay);
		 }
		 }
		if (transData.getStopWalkLength() != 0) {
			ll.addView(getStopWalkView());
		}
		return ll;
	}

	private LinearLayout getStopWalkView() {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.bus_transfor_detail_list_part, null);
		ll.setOnClickListener(this);
		// The tag is read back in onClick as {x, y} to centre the map on the destination area.
		int[] pos = { transData.getToArea().getX(), transData.getToArea().getY() };
		ll.setTag(pos);
		ImageView iv = (ImageView) ll
				.findViewById(R.id.bus_transfor_detail_list_part_iv);
		iv.setBackgroundResource(R.drawable.transfor_detail_arrive);
		TextView tv1 = (TextView) ll
				.findViewById(R.id.bus_transfor_detail_list_part_1_tv);
		if (transData.getStopWalkLength() != 0) {
			tv1.setText("步行" + transData.getStopWalkLength() + "米到达");
		}
		TextView tv2 = (TextView) ll
				.findViewById(R.id.bus_transfor_detail_list_part_2_tv);
		tv2.setText("目的地");
		tv2.setTextColor(Color.BLACK);
		return ll;
	}

	/**
	 * 具体方案的各个部分
	 */
	private LinearLayout getDetailView(BusinessBusTransforData.TransforNodeList data) {
		// Returns null when either station name is missing or when a bus node has a passLen of 0.
		// A NodeType other than the three handled ones keeps the inflated row with its layout's
		// default texts.
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.bus_transfor_detail_list_part, null);
		ll.setOnClickListener(this);
		// Tapping the row centres the map on this node's arrival station, not its departure
		// station.
		int[] pos = { data.toStation.getX(), data.toStation.getY() };
		ll.setTag(pos);
		if (data.fromStation.getName() != null && data.toStation.getName() != null) {
			if (data.NodeType.equals("NoTransfer")
					|| data.NodeType.equals("BusTransfer")) {
				if (data.passLen != 0) {
					ImageView iv = (ImageView) ll
							.findViewById(R.id.bus_transfor_detail_list_part_iv);
					iv.setBackgroundResource(R.drawable.transfor_detail_bus);
					StringBuffer sb = new StringBuffer();
					// Vehicle names are joined with a trailing space each, so two lines named A
					// and B give "A B ".
					for (BusinessData vehicle : data.passVehicle) {
						sb.append(vehicle.getName() + " ");
					}
					TextView tv1 = (TextView) ll
							.findViewById(R.id.bus_transfor_detail_list_part_1_tv);
					tv1.setText("乘坐" + sb.toString() + ",经过"
							+ data.passStationNum + "站,到达");
					TextView tv2 = (TextView) ll
							.findViewById(R.id.bus_transfor_detail_list_part_2_tv);
					tv2.setText(data.toStation.getName());
					tv2.setTextColor(Color.BLACK);
				} else {
					ll = null;
				}
			} else if (data.NodeType.equals("WalkTransfer")) {
				ImageView iv = (ImageView) ll
						.findViewById(R.id.bus_transfor_detail_list_part_iv);
				iv.setBackgroundResource(R.drawable.transfor_detail_walk);
				TextView tv1 = (TextView) ll
						.findViewById(R.id.bus_transfor_detail_list_part_1_tv);
				tv1.setText("步行" + data.passLen + "米到达");
				TextView tv2 = (TextView) ll
						.findViewById(R.id.bus_transfor_detail_list_part_2_tv);
				tv2.setText(data.toStation.getName());
				tv2.setTextColor(Color.BLACK);
			}
		} else {
			ll = null;
		}
		return ll;
	}

	private LinearLayout getStartWalkView() {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.bus_transfor_detail_list_part, null);
		ll.setOnClickListener(this);
		int[] pos = { transData.getStartStation().getX(), transData.getStartStation().getY() };
		ll.setTag(pos);
		ImageView iv = (ImageView) ll
				.findViewById(R.id.bus_transfor_detail_list_part_iv);
		iv.setBackgroundResource(R.drawable.transfor_detail_start);
		TextView tv1 = (TextView) ll
				.findViewById(R.id.bus_transfor_detail_list_part_1_tv);
		if (transData.getStartWalkLength() != 0) {
			tv1.setText("步行" + transData.getStartWalkLength() + "米到");
		}
		TextView tv2 = (TextView) ll
				.findViewById(R.id.bus_transfor_detail_list_part_2_tv);
		tv2.setText(transData.getStartStation().getName());
		tv2.setTextColor(Color.BLACK);
		return ll;
	}

	@Override
	public void onClick(View v) {
		MapUtil.initTransferPic(this);
		if (v.getId() == R.id.fav) {
			// With no saved favourite, the click opens a dialog to name the favourite; otherwise
			// it deletes the existing one at once.
			if (favId == 0) {
				final Intent intent = getIntent();
				View v1 = LayoutInflater.from(this).inflate(
						R.layout.user_fav_add_buschange_memo, null);

				final AlertDialog ad = new AlertDialog.Builder(this).setView(v1)
						.setInverseBackgroundForced(true).setTitle("请输入备注名,以便您的查阅")

						.show();
				// Both fields are prefilled with the start and arrival texts passed in the intent.
				final EditText startInput = (EditText)v1.findViewById(R.id.memoStart);
				final EditText endInput = (EditText)v1.findViewById(R.id.memoEnd);
				startInput.setText(intent.getStringExtra("start"));
				endInput.setText(intent.getStringExtra("arrive"));
				v1.findViewById(R.id.ok).setOnClickListener(
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String start=startInput.getText().toString().trim();
								String end=endInput.getText().toString().trim();
								// An empty or all-blank input falls back to the original intent
								// text, so neither half of the title is ever empty.
								if("".equals(start)){
									start=intent.getStringExtra("start");
								}
								if("".equals(end)){
									end=intent.getStringExtra("arrive");
								}
								// commas separate start and end in the title
								start = start.replace(",", "");
								end = end.replace(",", "");
								
								// The title is "start,end", so the comma is the only separator
								// once the commas inside each part are removed.
								BusinessBusTransforDetailActivity.this.addFav(start+","+end);
								ad.dismiss();
							}
						});
				v1.findViewById(R.id.cancel).setOnClickListener(
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ad.dismiss();
							}
						});
			} else {
				delFav();
			}
		} else {
			Intent intent = new Intent(this, MapShowActivity.class);
			// Only the coordinates go in the extras, so the whole route is handed to
			// MapShowActivity through this static field.
			BusinessUtil.CURRENT_SCHEME = transData;
			int[] pos = (int[]) v.getTag();
			// Coordinates are scaled down by 2 to the power of the zoom level with integer
			// division; at level 3, x = 80005 gives 80005 / 8 = 10000.
			intent.putExtra("X",
					pos[0]/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			intent.putExtra("Y",
					pos[1]/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			startActivity(intent);
		}
	}

	private void addFav(String title) {
		if (wProgress == null) {
			wProgress = new WindowProgress(this);
		}
		wProgress.showProgress();
		SNSService4User userSer = new SNSService4User(this);
		// The route's JSON is stored along with the title so the saved favourite holds the full
		// scheme.
		userSer.favAdd(SNSData4User.getSNSSelfUser(),CityConfig.CITY_CONFIG.cityCode,
				title, Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 3,transData.getJson());
	}

	private void delFav() {
		if (wProgress == null) {
			wProgress = new WindowProgress(this);
		}
		wProgress.showProgress();
		SNSService4User userSer = new SNSService4User(this);
		userSer.delFav(SNSData4User.getSNSSelfUser(), favId);
	}

	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) {
		dissmissProgress();
		if (dataType == ACTION_DONE_FAV_ADD) {
			favId = extra.getInt("FavId");
			transHandler.sendEmptyMessage(dataType);
		} else if (dataType == ACTION_DONE_FAV_DEL) {
			favId = 0;
			transHandler.sendEmptyMessage(dataType);
		}
	}

	@Override
	public void onSNSDataError(int erroType, String msg) {
		dissmissProgress();
		// Errors leave favId unchanged, so the button keeps its previous state.
		sendMsgToMainUIFromSubThread(msg);
	}

	/**
	 * This Handler is created in a field initializer, so it binds to the looper of the thread that
	 * constructs the activity. UI updates from the service callback are routed through it.
	 */
	private Handler transHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == ACTION_DONE_FAV_ADD) {
				Toast.makeText(BusinessBusTransforDetailActivity.this,
						"收藏公交换乘方案成功", Toast.LENGTH_SHORT).show();
				fav.setBackgroundResource(R.drawable.fav_down);
				// This result code tells the calling screen that the favourites changed. It is set
				// for both adding and deleting.
				BusinessBusTransforDetailActivity.this.setResult(Constant.RESULT_CODE_FAV_CHANGED);
			} else if (msg.what == ACTION_DONE_FAV_DEL) {
				Toast.makeText(BusinessBusTransforDetailActivity.this, "删除收藏成功",
						Toast.LENGTH_SHORT).show();
				fav.setBackgroundResource(R.drawable.fav_up);
				BusinessBusTransforDetailActivity.this.setResult(Constant.RESULT_CODE_FAV_CHANGED);
			}
		}
	};
}
