/*
 * Builds a two-tab help screen (version information and legal statement) and runs an on-demand
 * client version check. Tab indicators are plain TextViews whose background and text colour
 * onTabChanged swaps so the selected tab always looks raised. The update button shows a waiting
 * dialog, reads the stored edition number and starts the check. onConfigFinish keeps the returned
 * SystemCheckConfig and posts the action to helpHandler. The handler then offers an upgrade or
 * shows an up-to-date toast, and startClientDownLoad reads that same stored config, so it must be
 * set before the message is sent.
 */
package com.valvaria.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.listener.ConfigListener;
import com.valvaria.service.UserConfigManager;
import com.valvaria.util.CityConfigDBHelp;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.vo.Config;
import com.valvaria.vo.SystemCheckConfig;

/**
 * 帮助功能
 * @className: HelpActivity
 */
public class HelpActivity extends BusinessActivity 
		implements  View.OnClickListener,
					ConfigListener,
					TabHost.OnTabChangeListener{
	
	private SystemCheckConfig systemCheckConfig;
	private TextView mTxtVersion;
    private TextView mTxtLaw;
    /**
     * Dark grey text marks the selected tab; the unselected tab gets white text on
     * bus_tab_down_sel.
     */
    private int font_color = Color.rgb(66, 66, 66);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_about_map);
        
        final TabHost tabhost = (TabHost) findViewById(android.R.id.tabhost);
        tabhost.setup();
        mTxtVersion = new TextView(this);
        mTxtVersion.setGravity(Gravity.CENTER);
        mTxtVersion.setBackgroundResource(R.drawable.bus_tab_up);
        mTxtVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTxtVersion.setTextColor(font_color);
        mTxtVersion.setText("版本信息");
        // The version tab is added first, so it is the current tab on start, which is why its
        // indicator starts with the selected style.
        tabhost.addTab(tabhost.newTabSpec("version").setIndicator(mTxtVersion).setContent(R.id.versionLay));
        
        mTxtLaw = new TextView(this);
        mTxtLaw.setGravity(Gravity.CENTER);
        mTxtLaw.setBackgroundResource(R.drawable.bus_tab_down_sel);
        mTxtLaw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTxtLaw.setTextColor(Color.WHITE);
        mTxtLaw.setText("法律声明");
        tabhost.addTab(tabhost.newTabSpec("law").setIndicator(mTxtLaw).setContent(R.id.lawLay));
        tabhost.setOnTabChangedListener(this);
        
        ((TextView)findViewById(R.id.version)).setText("3.2版");
        findViewById(R.id.update).setOnClickListener(this);
        findViewById(R.id.newVersionGuide).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
    	int id = view.getId();
    	if(id == R.id.update) {
    		// Kept in the inherited progress field so that either config callback can dismiss it.
    		progress = CommonUtil.showWaitingDialg(this, "版本检查", "检查最新版本中,请稍候...");
        	UserConfigManager ucManager = new UserConfigManager(this);
        	int[] screenSize = CommonUtil.getScreenSize(this);
        	
        	CityConfigDBHelp help = new CityConfigDBHelp(this);
        	help.openDataBase();
        	Cursor cursor = help.query(new String[]{"CMC_EditionNum"}, "CMC_CityCode=?", new String[]{"hz"}, null, null, null);
        	String version = "";
        	// Without a row for city code "hz" (deleted by a city-list update) the check goes with
        	// an empty version, as at start-up.
        	if(cursor.moveToNext()) {
        		version = cursor.getString(cursor.getColumnIndex("CMC_EditionNum"));
        	}
        	cursor.close();
        	// The check gets the stored edition number, the device identifiers and both
        	// screen-size values; the database is closed only after the call is made.
        	ucManager.checkClientNewVersion(version, WindowParams.IMEI, WindowParams.IMSI, "", screenSize[0], screenSize[1]);
        	help.close();
    	} else if(id == R.id.newVersionGuide){
    		//新版本引导页
			Intent intent = new Intent(HelpActivity.this, NewUserActivity.class);
			startActivity(intent);
    	}
    }
    
    /**
     * Both the normal check and the must-update action carry their SystemCheckConfig in config[0].
     * It is stored before the message is posted so the handler finds it. Any other action still
     * posts a message, but the handler ignores it.
     */
    public void onConfigFinish(int configAction, Config[] config) {
		dissmissProgress();
		if(configAction == ACTION_CONFIG_SYSTEM_CHECK_UP) {
			systemCheckConfig = (SystemCheckConfig)config[0];
		} else if(configAction == ACTION_CONFIG_CLIENT_MUST_UPDATE) {
			systemCheckConfig = (SystemCheckConfig)config[0];
		}
		helpHandler.sendEmptyMessage(configAction);
	}
	
	/**
	 * Only the check-up error tells the user; other error types just dismiss the waiting dialog.
	 */
	public void onConfigError(int errorType) {
		dissmissProgress();
		if(errorType == ERROR_CONFIG_SYSTEM_CHECK_UP) {
			sendMsgToMainUIFromSubThread("获取最新版本号失败,请重试...");
		}
	}
	
	/**
	 * Created in a field initializer, the handler belongs to the thread that builds the activity,
	 * so the dialog and toast run there whatever thread the callback came from.
	 */
	private Handler helpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == ACTION_CONFIG_SYSTEM_CHECK_UP || msg.what == ACTION_CONFIG_CLIENT_MUST_UPDATE) {
	    		// Only an update flag of exactly 1 offers the new client, and that first sets the
	    		// config's city-update flag to 0; any other value shows the up-to-date toast.
	    		if(systemCheckConfig.getUpdateClient() == 1) {
	    			 systemCheckConfig.setUpdateCity(0);   
					 CommonUtil.showChooiceDialg(HelpActivity.this, "版本更新",
							 "发现有更新的版本" + systemCheckConfig.getNewClientVersion() + ",是否需要升级?",
							 "更新", "下次再说",
							 null, new DialogInterface.OnClickListener() {
								// Only the confirm button has a listener; the "later" button just
								// closes the dialog.
								public void onClick(DialogInterface dialog, int which) {
									startClientDownLoad();
								}
							 }, null);
	    		} else {
	    			Toast.makeText(HelpActivity.this, "当前为最新版本,无需更新!", Toast.LENGTH_SHORT).show();
	    		}
	    	}
		}
	};
	

	/*
	 * 打开客户端更新页面
	 */
	private void startClientDownLoad() {
		Intent intent = new Intent(this, ClientUpdateActivity.class);
		// The URL and tips from the latest check go to the update screen under the keys CLIENT_URL
		// and CLIENT_TIP.
		intent.putExtra("CLIENT_URL", systemCheckConfig.getNewClientUrl());
		intent.putExtra("CLIENT_TIP", systemCheckConfig.getNewClientTips());
		startActivity(intent);
	}


	@Override
	public void onTabChanged(String tabId) {
		// The ids match the tags given in onCreate; any other id leaves both indicators unchanged.
		if(tabId.equals("version")) {
			mTxtVersion.setBackgroundResource(R.drawable.bus_tab_up);
            mTxtVersion.setTextColor(font_color);
            mTxtLaw.setBackgroundResource(R.drawable.bus_tab_down_sel);
            mTxtLaw.setTextColor(Color.WHITE);
		} else if(tabId.equals("law")) {
			mTxtVersion.setBackgroundResource(R.drawable.bus_tab_down_sel);
            mTxtVersion.setTextColor(Color.WHITE);
            mTxtLaw.setBackgroundResource(R.drawable.bus_tab_up);
            mTxtLaw.setTextColor(font_color);
		}
		
	}
}
