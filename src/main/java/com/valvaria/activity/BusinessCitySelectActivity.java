/*
 * Builds a sectioned city list and opens the map of the city the user picks. The cities come from
 * the intent's ConfigList, or from the database when that list is null. They are sorted by code,
 * and a heading row is inserted each time the upper-cased first letter changes. A tap on a city
 * row stores it in selectedCity, shows a waiting dialog and asks MapCacheAndIndexManager to check
 * its index. The answer arrives as a message to cityHandler, which closes the dialog and then
 * opens the map, hands a differing configuration to MainActivity with a retry, or deletes the
 * city's data. rows and selectedCity are shared by the adapter, the click listener and the
 * handler.
 */
package com.valvaria.activity;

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

import com.valvaria.service.MapCacheAndIndexManager;
import com.valvaria.util.CityConfigDBHelp;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.MapUtil;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.ConfigList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 城市选择: lists the cities of the database under the first letter of their code and shows the
 * current one. A picked city has its map index checked and its map opened as MainActivity does
 * for the last city.
 */
public class BusinessCitySelectActivity extends CityMapActivity implements AdapterView.OnItemClickListener {

	// a String is a letter heading, a CityConfig a city
	private ArrayList<Object> rows = new ArrayList<Object>();
	/**
	 * Written by onItemClick and read again when cityHandler gets its answer, so it must still be
	 * the city that was checked when that message arrives.
	 */
	private CityConfig selectedCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);

		// The intent must carry a ConfigList under "DATA". Only its array may be null, and that
		// case falls back to the database.
		CityConfig[] citys = ((ConfigList) getIntent().getSerializableExtra("DATA")).getConfigs();
		// an intent without cities gets the database's
		if (citys == null) {
			// The database is opened, read and closed before sorting, so nothing stays open while
			// the activity lives.
			CityConfigDBHelp dbHelp = new CityConfigDBHelp(this);
			dbHelp.openDataBase();
			citys = dbHelp.readCityFromDB();
			dbHelp.close();
		}
		// String.compareTo orders by character values. Codes "sh", "bj", "hz" become "bj", "hz",
		// "sh", and this order decides which cities share a heading.
		Arrays.sort(citys, new Comparator<CityConfig>() {
			public int compare(CityConfig a, CityConfig b) {
				return a.cityCode.compareTo(b.cityCode);
			}
		});
		// Starts as null so the first city always gets a heading before it.
		String letter = null;
		for (CityConfig city : citys) {
			// For the codes "bj", "hz", "sh", "sz" the rows become "B", bj, "H", hz, "S", sh, sz:
			// a heading is added only when the letter differs from the previous city's.
			String first = city.cityCode.substring(0, 1).toUpperCase();
			if (!first.equals(letter)) {
				letter = first;
				rows.add(letter);
			}
			rows.add(city);
		}

		TextView current = (TextView) findViewById(R.id.currentCity);
		// Shows the city already in use, or a placeholder when no city has been chosen yet.
		current.setText(CityConfig.CITY_CONFIG != null ? CityConfig.CITY_CONFIG.cityName : "未选择");
		ListView cityList = (ListView) findViewById(R.id.cityList);
		cityList.setAdapter(new CityAdapter());
		cityList.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Heading rows are Strings and are ignored here. isEnabled also makes them unclickable, so
		// this is a second guard.
		if (rows.get(position) instanceof CityConfig) {
			selectedCity = (CityConfig) rows.get(position);
			checkCityIndexAndData();
		}
	}

	/**
	 * Each call creates a new waiting dialog in progress. cityHandler dismisses it, so every check
	 * must end in exactly one message to that handler.
	 */
	private void checkCityIndexAndData() {
		progress = CommonUtil.showWaitingDialg(this, getString(R.string.readingcity), getString(R.string.wait));
		new MapCacheAndIndexManager().checkMapIndexCacheFile(cityHandler, selectedCity);
	}

	/**
	 * Created while the activity is constructed, so the handler belongs to the main thread's
	 * looper. The check's answer is therefore handled on the UI thread, where the dialog and the
	 * toast may be touched.
	 */
	private Handler cityHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is closed before the switch, so any reply closes it, including a what
			// value that no case handles.
			progress.dismiss();
			switch (msg.what) {
			case Constant.WHAT_MSG_DONE_CITY_INDEX: // map index and cache are ready
				MainActivity.openCityMap(BusinessCitySelectActivity.this, selectedCity);
				break;
			case Constant.WHAT_MSG_CITY_PARAM_DIFFERENT: // stored city range differs
				// The Runnable runs the whole check again for the same selectedCity. It shows a
				// fresh dialog and sends its answer back to this handler, which can repeat the
				// cycle.
				MainActivity.handleCityConfigDifferent(BusinessCitySelectActivity.this, selectedCity,
						msg.peekData().getIntArray("CITY_CONFIG"), cityHandler, new Runnable() {
							public void run() {
								checkCityIndexAndData();
							}
						});
				break;
			case Constant.WHAT_MSG_CITY_INDEX_ERROR: // map index check failed
				if (msg.obj != null)
					Toast.makeText(BusinessCitySelectActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				// The selected city's map data and index are deleted after a failed check, whether
				// or not the message carried any text.
				MapUtil.deleteMapDataAndIndex(selectedCity);
				break;
			}
		}
	};

	class CityAdapter extends BaseAdapter {
		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two view types keep the ListView from giving a recycled heading view to a city row, or
		 * the other way round, since getView inflates a layout only when convertView is null.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is a heading (String) and type 1 is a city; getViewTypeCount must stay 2 to
			// match.
			return rows.get(position) instanceof CityConfig ? 1 : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return rows.get(position) instanceof CityConfig;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			// Both layouts must have a TextView as their root, because the view is cast to
			// TextView below whether it is reused or newly inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(BusinessCitySelectActivity.this).inflate(
						row instanceof CityConfig ? R.layout.city_list_cell : R.layout.city_list_letter, null);
			}
			((TextView) convertView).setText(row instanceof CityConfig ? ((CityConfig) row).cityName : (String) row);
			return convertView;
		}
	}
}
