/*
 * Collects a center place and a target keyword and runs a nearby search around that center. The
 * center comes from typing, a name-match dialog, the GPS fix, or map_x/map_y extras; the target
 * comes from typing or the category popup. While the center has no coordinates, startRoundSearch
 * looks it up by name; otherwise it runs a bus-stop or category search. Center matches arrive in
 * onDataFinish and are shown through mHandler, and final results arrive in onDataFinish2, which
 * opens the result screen. targetKey and centerPlace are static, so they carry over between
 * instances of this screen.
 */
package com.valvaria.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.activity.BusinessActivity;
import com.valvaria.activity.BusinessBusStationListActivity;
import com.valvaria.activity.BusinessRoundSearchActivity;
import com.valvaria.activity.R;
import com.valvaria.service.BusSearchJSONService;
import com.valvaria.service.BusinessOtherSearchJSONService;
import com.valvaria.util.BusinessUtil;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityMapDataList;
import com.valvaria.vo.GPSInfo;

import java.util.ArrayList;

public class RoundSearchActivity extends BusinessActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private EditText etPlace;
	private EditText etWhat;
	private AlertDialog mDialog;
	private BusinessData[] bd;
	private PopupWindow pw;
	/**
	 * Static so that a later instance can refill the target field. It is cleared by the back key,
	 * and an empty value makes the category popup open on attach.
	 */
	private static String targetKey = "";
	/**
	 * Shared search center. When x and y are both 0 the center has no coordinates yet, which makes
	 * startRoundSearch look the place up by name first.
	 */
	private static BusinessData centerPlace = new BusinessData();
	private String roundBus = "公交";
	/**
	 * Parallel to categoryImgs: index i gives both the label and the icon shown by
	 * CategoryAdapter, as well as the keyword picked in onItemClick.
	 */
	private String[] categoryDatas = { roundBus, "美食", "娱乐", "住宿", "银行", "购物", "药店", "停车场", "加油站", "美容", "学校", "婚庆", "运动", "旅游",
			"汽车", "便民" };
	private int[] categoryImgs = { R.drawable.category_bus, R.drawable.category_eat, R.drawable.category_fun,
			R.drawable.category_hotel, R.drawable.category_bank, R.drawable.category_shopping,
			R.drawable.category_med, R.drawable.category_park, R.drawable.category_gas, R.drawable.category_beauty,
			R.drawable.category_school, R.drawable.category_wedding, R.drawable.category_sports,
			R.drawable.category_tour, R.drawable.category_car, R.drawable.category_service };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapshow_round_search);

		ImageView ibMore = (ImageView) findViewById(R.id.RoundSearchMore);
		ibMore.setOnClickListener(this);

		View what = findViewById(R.id.RoundSearchCategory);
		what.setOnClickListener(this);

		ImageView ibConfirm = (ImageView) findViewById(R.id.RoundSearchConfirm);
		ibConfirm.setOnClickListener(this);

		etPlace = (EditText) findViewById(R.id.RoundSearchPlaceEt);
		etPlace.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any change of the place text resets the center, so edited text is searched by
				// name again rather than reusing old coordinates.
				cleanCache();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		etWhat = (EditText) findViewById(R.id.RoundSearchWhat);
		etWhat.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				targetKey = etWhat.getText().toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// 设置中心点源
		Intent intent = getIntent();
		// Both extras default to -1, so the center is taken only when both coordinates are passed.
		int map_x = intent.getIntExtra("map_x", -1);
		int map_y = intent.getIntExtra("map_y", -1);
		if (map_x != -1 && map_y != -1) {
			String selectedCenterName = intent.getStringExtra("centerName");
			etPlace.setText(selectedCenterName);
			etPlace.setSelection(selectedCenterName.length());

			// Coordinates are set after setText because setText fires the place watcher, which
			// calls cleanCache and would wipe them.
			centerPlace.setX(map_x);
			centerPlace.setY(map_y);
			centerPlace.setName(selectedCenterName);

			etWhat.requestFocus();
			// Refills the previous target; its watcher writes the same value back into targetKey.
			etWhat.setText(targetKey);
			etWhat.setSelection(targetKey.length());
		}

		// 当用户点击时自动全选
		etPlace.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Selects all only when a center with coordinates is set, so one keystroke
				// replaces it and, through the watcher, clears the center.
				if (hasFocus && (centerPlace.getX() != 0) && (centerPlace.getY() != 0)) {
					((EditText) v).selectAll();
				}
			}
		});
		initPopupWindow();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null)
			mDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Clearing the target here means the next instance opens with the category popup.
			targetKey = "";
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Lists at most the first 30 center matches in bd order, so a clicked position indexes
			// bd directly in onItemClick. This list has no id, which routes its clicks to the else
			// branch there.
			if (msg.what == ROUND_SEARCH_CENTER) {
				ListView lv = new ListView(RoundSearchActivity.this);
				ArrayList<String> al = new ArrayList<String>();
				for (BusinessData d : bd) {
					al.add(d.getName());
					if (al.size() == 30)
						break;
				}
				lv.setCacheColorHint(0);
				lv.setBackgroundResource(R.drawable.white);
				lv.setAdapter(new ArrayAdapter<String>(RoundSearchActivity.this,
						R.layout.black_text, al));
				lv.setOnItemClickListener(RoundSearchActivity.this);
				mDialog = new AlertDialog.Builder(RoundSearchActivity.this).setTitle("选择地点")// 设置标题
						.setInverseBackgroundForced(true).setView(lv) // 自定义View方式
						.setMessage(null).show();
			}
		}
	};

	/**
	 * Zeroing x and y marks the center as unknown for startRoundSearch.
	 */
	private void cleanCache() {
		centerPlace.setId(0);
		centerPlace.setName("");
		centerPlace.setX(0);
		centerPlace.setY(0);
	}

	/**
	 * Needs both a center text and a target; each empty case only shows a toast. The target is
	 * stored even when the check fails. With no coordinates, the center is looked up by the typed
	 * name. If the target equals the bus category, nearby bus stops are searched. Any other target
	 * gets a nearby search around the stored coordinates.
	 */
	private void startRoundSearch(String key) {
		String centeKey = etPlace.getText().toString().trim();
		targetKey = key;
		if (centeKey.equals("")) {
			Toast.makeText(this, "请选择或输入搜索的中心点...", Toast.LENGTH_SHORT).show();
		} else if (targetKey.equals("")) {
			Toast.makeText(this, R.string.null_alert, Toast.LENGTH_SHORT).show();
		} else {
			// 显示提示信息
			progress = CommonUtil.showDownLoadingDailog(this, R.string.searching, R.string.wait, this);
			if ((centerPlace.getX() == 0) && (centerPlace.getY() == 0)) {
				service = new BusinessOtherSearchJSONService(this);
				((BusinessOtherSearchJSONService) service).target_Search(centeKey);
			} else if (targetKey.equals(roundBus)) {
				service = new BusSearchJSONService(this);
				((BusSearchJSONService) service).searchRoundBus(centerPlace.getX(), centerPlace.getY());
			} else {
				service = new BusinessOtherSearchJSONService(this);
				((BusinessOtherSearchJSONService) service).round_Search(targetKey, centerPlace.getX(),
						centerPlace.getY(), 1, 10);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.RoundSearchConfirm) {
			String key = etWhat.getText().toString().trim();
			startRoundSearch(key);
		} else if (v.getId() == R.id.RoundSearchMore) {
			View mView = LayoutInflater.from(this).inflate(R.layout.bus_search_choosepoint, null);
			LinearLayout tvMyPos = (LinearLayout) mView.findViewById(R.id.tv_busSearch_mypos);
			LinearLayout tvMapPos = (LinearLayout) mView.findViewById(R.id.tv_busSearch_mappos);

			mDialog = new AlertDialog.Builder(this).setTitle("地图选点")// 设置标题
					.setInverseBackgroundForced(true).setView(mView) // 自定义View方式
					.setMessage(null).show();
			tvMyPos.setOnClickListener(this);
			tvMapPos.setOnClickListener(this);
		} else if (v.getId() == R.id.tv_busSearch_mappos) { // 搜索周边-地图选点
			setResult(1010);
			finish();
		} else if (v.getId() == R.id.tv_busSearch_mypos) { // 搜索周边-我的位置
			// Latitude and longitude both 0 is treated as having no fix yet.
			if (GPSInfo.getGPSInfo().getLat() == 0 && GPSInfo.getGPSInfo().getLng() == 0) {
				Toast.makeText(this, "暂时还没有获取您的当前位置...", Toast.LENGTH_SHORT).show();
			} else {
				int[] res = MapUtil.convertLL2MapPixel(GPSInfo.getGPSInfo().getLat(), GPSInfo.getGPSInfo().getLng());
				if (!MapUtil.isInCity(res[0], res[1])) {
					Toast.makeText(this, "你现在不在当前城市中...", Toast.LENGTH_SHORT).show();
				} else {
					etPlace.setText(getString(R.string.myPos));
					etPlace.setSelection(getString(R.string.myPos).length());
					int[] myPos = MapUtil.convertLL2MapPixel(GPSInfo.getGPSInfo().getLat(), GPSInfo.getGPSInfo()
							.getLng());
					// Map pixels are scaled by 2 to the power ZOOM_MAP_LEVEL, so at level 2 the
					// pixel (100, 50) becomes (400, 200). The setText above has already fired
					// cleanCache, so these values survive.
					centerPlace.setX(myPos[0] * (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
					centerPlace.setY(myPos[1] * (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
					centerPlace.setName(getString(R.string.myPos));
					// Closes the choose-point dialog opened by the More button.
					mDialog.dismiss();
				}
			}
		} else if (v.getId() == R.id.RoundSearchCategory) {
			// The category button toggles the popup open or closed.
			if (pw.isShowing()) {
				pw.dismiss();
			} else {
				showPopupWindow();
			}
		}
	}

	@Override
	public void onDataFinish(int dataType, BusinessData[] bd) {
		super.onDataFinish(dataType, bd);
		// Only center matches are kept here. Posting to mHandler builds the choice dialog in
		// handleMessage rather than in this callback.
		if (dataType == ROUND_SEARCH_CENTER) {
			this.bd = bd;
			// 向主线程发出了可以消息
			mHandler.sendEmptyMessage(dataType);
		}
	}

	@Override
	public void onDataFinish2(int dataType, CityMapDataList dataList, Bundle extra) {
		super.onDataFinish2(dataType, dataList, extra);
		if ((dataType == ROUND_SEARCH)) {
			// Global data is reset only for non-null results, but the result screen opens either
			// way, with the center and target passed along.
			if (dataList != null) {
				BusinessUtil.RESET_GLOBAL_DATA(dataList);
				BusinessUtil.historyType = BusinessUtil.ROUNDSEARCH;
			}
			Intent intent = new Intent(RoundSearchActivity.this, BusinessRoundSearchActivity.class);
			intent.putExtra("DATA", dataList);
			intent.putExtra("key", centerPlace.getName());
			intent.putExtra("x", centerPlace.getX());
			intent.putExtra("y", centerPlace.getY());
			intent.putExtra("target", targetKey);
			startActivity(intent);
		} else if (dataType == BUS_SEARCH_ROUND) {
			if (dataList != null) {
				BusinessUtil.RESET_GLOBAL_DATA(dataList);
			}
			Intent intent = new Intent(RoundSearchActivity.this, BusinessBusStationListActivity.class);
			intent.putExtra("round", true);
			intent.putExtra("key", centerPlace.getName());
			intent.putExtra("DATA", dataList);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int pos, long arg3) {
		// The category popup list is told apart by its id; any other list is the center-choice
		// dialog.
		if (adapterView.getId() == R.id.categoryList) {
			String selected = categoryDatas[pos];
			etWhat.setText(selected);
			etWhat.setSelection(selected.length());
			startRoundSearch(selected);
			pw.dismiss();
		} else {
			mDialog.dismiss();
			// 判断是选择了哪一个搜索点
			BusinessData selectedCenter = bd[pos];
			etPlace.setText(selectedCenter.getName());
			etPlace.setSelection(selectedCenter.getName().length());
			centerPlace.setId(selectedCenter.getId());
			centerPlace.setName(selectedCenter.getName());
			centerPlace.setX(selectedCenter.getX());
			centerPlace.setY(selectedCenter.getY());
			startRoundSearch(etWhat.getText().toString().trim());
		}
	}

	private void initPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.category_round_search, null);
		ListView list = (ListView) view.findViewById(R.id.categoryList);
		list.setCacheColorHint(0);
		CategoryAdapter ca = new CategoryAdapter();
		list.setAdapter(ca);
		list.setOnItemClickListener(this);
		list.setDivider(null);
		// Full width and content height. It is focusable and touchable outside with a background
		// set, so a tap outside can dismiss it.
		pw = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));
		pw.setAnimationStyle(R.style.PopupAnimation);
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.update();
	}

	private void showPopupWindow() {
		// Anchored at the bottom-left of the root layout with no offset.
		pw.showAtLocation((View) findViewById(R.id.layout), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return categoryDatas.length;
		}

		@Override
		public Object getItem(int i) {
			return categoryDatas[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A recycled cell is refilled for position i in both branches, so the icon and name
			// always match the current index.
			if (view == null) {
				view = LayoutInflater.from(RoundSearchActivity.this).inflate(
						R.layout.category_round_search_adapter_cell, null);
				ImageView head = (ImageView) view.findViewById(R.id.categoryHead);
				head.setBackgroundResource(categoryImgs[i]);
				TextView cName = (TextView) view.findViewById(R.id.categoryName);
				cName.setText(categoryDatas[i]);
			} else {
				TextView cName = (TextView) view.findViewById(R.id.categoryName);
				cName.setText(categoryDatas[i]);
				ImageView head = (ImageView) view.findViewById(R.id.categoryHead);
				head.setBackgroundResource(categoryImgs[i]);
			}
			return view;
		}
	}

	@Override
	public void onAttachedToWindow() {
		// Opens the category popup once the window is attached, but only when no target was
		// carried over from an earlier instance.
		if (targetKey.length() == 0) {
			showPopupWindow();
		}
	}
}
