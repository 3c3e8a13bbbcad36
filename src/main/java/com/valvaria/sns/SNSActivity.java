/*
 * Base activity that closes the progress dialog on every SNS data result, and on error also passes
 * any non-null message to the main UI.
 */
package com.valvaria.sns;

import android.os.Bundle;

import com.valvaria.activity.CityMapActivity;

public class SNSActivity extends CityMapActivity implements SNSListener4Data
{

	@Override
	public void onSNSDataError(int erroType, String msg) {
		
		dissmissProgress();
		if(msg!=null){
			sendMsgToMainUIFromSubThread(msg);
		}
	}

	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) {
		dissmissProgress();
	}

	
}
