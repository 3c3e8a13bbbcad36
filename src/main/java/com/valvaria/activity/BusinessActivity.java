package com.valvaria.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.valvaria.listener.BusinessDataListener;
import com.valvaria.util.MapUtil;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityMapDataList;

/**
 * Shared base for the business search screens; it closes the progress indicator whenever search
 * data arrives or fails.
 */
public class BusinessActivity extends CityMapActivity implements BusinessDataListener{
	/**
	 * suppper class for Business Search related activities
	 */
	

	@Override
	public void onDataError(int erroType, String msg) {
		
		dissmissProgress();
		// The error text reaches the user only while service.flag is set.
		if(service.flag)
			sendMsgToMainUIFromSubThread(msg);
	}

	@Override
	public void onDataFinish(int dataType, BusinessData[] data) {
		dissmissProgress();
	}

	public boolean isVerified(){
		boolean verified=false;
		// Returns false and shows the offline alert when no map data is loaded.
		if(MapUtil.isMapError){
			//if we don't have map data for this city. we will tell user.
			Toast.makeText(this, getString(R.string.offline_alert), Toast.LENGTH_SHORT).show();
		}else{
			verified=true;
		}
		
		return verified;
	}
	
	@Override
	public void onDataFinish2(int dataType, CityMapDataList dataList,Bundle extra) {
		dissmissProgress();
	}
}
