/*
 * Base activity that gives subclasses a main-thread Handler for toasts and for closing progress
 * dialogs, plus social actions for login and check-in. Background code calls
 * sendMsgToMainUIFromSubThread or dissmissProgress. These post messages that the handler turns
 * into a toast or into closing both progress and wProgress. Login and check-in run through SNS
 * action objects that report back through onActionDone. A request to show the login page starts
 * the registration activity, and its finishing result triggers systemBroadcast.
 */
package com.valvaria.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.valvaria.service.CityMapService;
import com.valvaria.sns.SNSAction4BuildCheck;
import com.valvaria.sns.SNSAction4Login;
import com.valvaria.sns.SNSActivity4UserRegOrLogin;
import com.valvaria.sns.SNSCallBack4Action;
import com.valvaria.sns.SNSData4Building;
import com.valvaria.sns.SNSView;
import com.valvaria.util.Constant;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.util.WindowProgress;
import com.valvaria.vo.CityMapDataOnMap;
import com.valvaria.vo.GPSInfo;
import com.valvaria.vo.LoginConfig;

public class CityMapActivity extends Activity implements OnClickListener, SNSCallBack4Action{
	/**
	 * Set by subclasses. When the progress dialog is cancelled, its unShowData is called.
	 */
	protected CityMapService service;
	public ProgressDialog progress;
	protected WindowProgress wProgress;
	//用于显示提示和取消进度条
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// peekData returns null when no Bundle was attached, so a send message without data
			// shows no toast.
			Bundle b = msg.peekData();
			if(msg.what == Constant.WHAT_MSG_SEND) {
				//显示提示
				if(b != null) {
					Toast.makeText(CityMapActivity.this, b.getString("MSG"), Toast.LENGTH_SHORT).show();
				}
			} else if(msg.what == Constant.WHAT_MSG_DISMISS_PROGRESS) {
				dissmissProgressOnMain();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance finishes at once unless its saved state has Root set to true; a
		// missing key reads as false.
		if(savedInstanceState != null) {
			boolean root = savedInstanceState.getBoolean("Root");
			if(!root) {
				finish();
			}
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress still showing as the activity goes away.
		dissmissProgressOnMain();
	}
	
	/**
	 * 在轻提示框显示系统广播,类型1
	 */
	protected void systemBroadcast()
	{	
		if( LoginConfig.LOGIN_CONFIG != null ) {
			// Type 1 shows the system info as a long toast, then shows it again 3500 ms later
			// through the handler, so the message stays on screen longer. Type 2 shows nothing.
			if(LoginConfig.LOGIN_CONFIG.getPromptBoxType() == 1) {
				Toast.makeText(CityMapActivity.this, LoginConfig.LOGIN_CONFIG.getSystemInfo(), Toast.LENGTH_LONG).show();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(CityMapActivity.this, LoginConfig.LOGIN_CONFIG.getSystemInfo(), Toast.LENGTH_LONG).show();
					}
				}, 3500);
			} else if(LoginConfig.LOGIN_CONFIG.getPromptBoxType() == 2) {
				//Nothing to do!!!
			}
		}
	}
	
	public void onClick(DialogInterface dialog, int which) 
	{	
		// Only the progress dialog is handled; any other dialog using this listener is ignored.
		if(dialog == progress)
		{   
	    	dialog.dismiss();
	    	if(service!=null){
	    		service.unShowData();
	    	}
		}
		
	}
	
	private void dissmissProgressOnMain() {
		if(progress != null) {
			progress.dismiss();
		}
		if(wProgress != null) {
			wProgress.dissmissProgress();
		}
	}
	/**
	 * 取消进度条的统一入口 -- 在handler中处理
	 */
	protected void dissmissProgress() {
		handler.sendEmptyMessage(Constant.WHAT_MSG_DISMISS_PROGRESS);
	}
	
	protected void sendMsgToMainUIFromSubThread(String msg) {
		if(msg != null) {
			Message m = handler.obtainMessage();
			
			Bundle bundle = new Bundle();
			bundle.putString("MSG", msg);
			m.setData(bundle);
			
			m.what = Constant.WHAT_MSG_SEND;
			
			handler.sendMessage(m);
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any result with this code shows the broadcast.
		if(resultCode == Constant.RESULT_CODE_REG_LOGIN_FINISH){
			systemBroadcast();
		}
			
	}
	
	public void onActionDone(int actionType, SNSView snsView) {
		if(actionType == ACTION_DONE_USER_REG_OR_LOGIN) {
			systemBroadcast();
		} else if(actionType == ACTION_DONE_SHOW_REG_LOGIN_PAGE) {
			//启动用户登录或注册
			Intent intent = new Intent(CityMapActivity.this, SNSActivity4UserRegOrLogin.class);
			// Uses request code 1; the result comes back through onActivityResult.
			startActivityForResult(intent, 1);
		}
	}
	
	protected void userLogin(boolean showProgress) {
		SNSAction4Login uLogin= new SNSAction4Login(this);
		uLogin.setCallBack4Action(this);
		uLogin.autotUserLogin(showProgress);
	}

	protected void checkIn(CityMapDataOnMap checkPlace, int placeType) {
		SNSData4Building cBuild = new SNSData4Building();
		cBuild.setName(checkPlace.getName());
		cBuild.setId(checkPlace.getId());
		cBuild.setX(checkPlace.getX());
		cBuild.setY(checkPlace.getY());
		// Starts at 8 and becomes 7 only when a GPS fix exists, lies inside the city and is near
		// the building.
		int checkType = 8; 
		if(verifyGPSInfo())
		{
			
			int[] mapPixel = MapUtil.convertLL2MapPixel(GPSInfo.getGPSInfo().getLat(), GPSInfo.getGPSInfo().getLng());
			
			if(MapUtil.isInCity(mapPixel[0], mapPixel[1])) //在城市范围内
			{
				// Map pixels are scaled by 2 to the power of ZOOM_MAP_LEVEL before they are
				// compared with the building coordinates. At level 3, for example, a pixel of 100
				// becomes 800.
				int absMapPixel_X = mapPixel[0]*(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
				int absMapPixel_Y = mapPixel[1]*(int)Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
				
				// Both axes must be within 3072 of the building. A gap of 3000 on X but 4000 on Y
				// keeps type 8.
				if(Math.abs(absMapPixel_X - cBuild.getX()) < 3072 && Math.abs(absMapPixel_Y - cBuild.getY()) < 3072)
				{
					//进行签到操作
					checkType = 7;
				}
			}
		}
					
		SNSAction4BuildCheck buildCheck = new SNSAction4BuildCheck(this, cBuild, checkType, placeType);
		buildCheck.setCallBack4Action(this);
		buildCheck.showByDialog();
	}
	
	/**
	 * 校验GPS信息是否获取
	 */
	protected boolean verifyGPSInfo() {
		// Only exactly 0,0 counts as no fix; a position with just one zero coordinate is accepted.
		if(GPSInfo.getGPSInfo().getLat() == 0 && GPSInfo.getGPSInfo().getLng() == 0) {
			return false;
		} else {
			return true;
		}
	}
}
