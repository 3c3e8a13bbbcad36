/*
 * Shows bus transfer plans between a start place and an arrival place, and each row opens the
 * detail of that plan. The plans come from the Intent's DATA extra. The start and arrive names are
 * static, so a later launch without those extras shows the previous names.
 */
package com.valvaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaria.util.BusinessBusTransferAdapter;
import com.valvaria.vo.BusinessBusTransforData;
import com.valvaria.vo.CityMapDataList;

public class BusinessBusTransforActivity extends BusinessActivity implements
		AdapterView.OnItemClickListener {
	private CityMapDataList dataList;
	private BusinessBusTransforData[] transData;
	private ListView lv_line;
	private TextView tv_start,tv_end;
	/**
	 * Static fields, shared by every instance and kept between launches.
	 */
	private static String start,arrive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_transfor);
		Intent intent = getIntent();
		dataList = (CityMapDataList) intent.getSerializableExtra("DATA");
		// Only non-null extras replace the stored names.
		if(intent.getStringExtra("start")!=null){
			this.start=intent.getStringExtra("start");
		}
		if(intent.getStringExtra("arrive")!=null){
			this.arrive= intent.getStringExtra("arrive");
		}
		// DATA must be present and must hold transfer records, or this line fails.
		transData = (BusinessBusTransforData[]) dataList
				.getBusinessDataList();
		
		tv_start = (TextView)findViewById(R.id.tv_transfor_start);
		tv_end = (TextView)findViewById(R.id.tv_transfor_end);
		lv_line = (ListView)findViewById(R.id.lv_transfor_line);
		tv_start.setText(start);
		tv_end.setText(arrive);
		
		BusinessBusTransferAdapter transAdapter = new BusinessBusTransferAdapter(
				this, transData);
		lv_line.setAdapter(transAdapter);
		lv_line.setOnItemClickListener(this);
		// The list view's tag holds the full plan array.
		lv_line.setTag(transData);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,
				BusinessBusTransforDetailActivity.class);
		// The detail screen receives both place names and the chosen plan, which is placed in a
		// Bundle under "data".
		intent.putExtra("start",this.start);
		intent.putExtra("arrive", this.arrive);
		Bundle b = new Bundle();
		b.putSerializable("data", transData[position]);
		intent.putExtras(b);
		this.startActivity(intent);
		
	}

}
