/*
 * Startup screen that picks where map data is stored, loads device identifiers and the saved
 * login, and asks for a client and city-list version check. The answer arrives in onConfigFinish,
 * which may open the client update screen. afterVersionCheckup then applies city-list changes to
 * the local database and moves on to auto-login or straight to city access. Each step is posted to
 * loginHandler, so it runs on the thread that built the activity. City access either checks the
 * map index and cache of the last city and opens its map, or falls back to the city list; both
 * paths finish this activity.
 */
package com.valvaria.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.listener.ConfigListener;
import com.valvaria.service.CityMapService;
import com.valvaria.service.MapCacheAndIndexManager;
import com.valvaria.service.UserConfigManager;
import com.valvaria.sns.SNSAction4Login;
import com.valvaria.sns.SNSActivity4UserRegOrLogin;
import com.valvaria.sns.SNSCallBack4Action;
import com.valvaria.sns.SNSData4User;
import com.valvaria.sns.SNSView;
import com.valvaria.util.BusinessUtil;
import com.valvaria.util.CityConfigDBHelp;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.view.MoveView.MoveViewListener;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.Config;
import com.valvaria.vo.ConfigList;
import com.valvaria.vo.SystemCheckConfig;

import java.io.File;

public class MainActivity extends Activity implements ConfigListener,
		SNSCallBack4Action { 

	/**
	 * These codes share one switch in loginHandler with the Constant.WHAT_MSG_* codes, so they
	 * must all differ or that switch will not compile.
	 */
	private static final int MSG_WHAT_CITY_ACCESS = -106;
	private static final int MSG_WHAT_USER_LOGIN = -100;
	
	private static final int MSG_WHAT_UPDATE_DIALOG = -104;
	private static final int MSG_WHAT_SHOW_ADDCITY = -105;
	
	/**
	 * Set only when the server reports -1. It is passed to ClientUpdateActivity and decides in
	 * onActivityResult whether a failed download kills the process.
	 */
	private boolean mustUpdateClient ;
	private SystemCheckConfig systemCheckConfig ;
	private CityConfig selectedCity ;
	/**
	 * Filled from the database just before showCityListPage, which sends it to the city list.
	 */
	private CityConfig[] cityConfigs = null ;
	
	private ProgressDialog progress ; 
	private ProgressBar bar ;
	private TextView hintText = null;
	
	private int[] screenSize ;
		
	private UserConfigManager userManger = null ;
	private CityConfigDBHelp dbHelp ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		setTitle(R.string.title);
		
		bar = (ProgressBar) findViewById(R.id.loadMapBar);
		bar.setVisibility(ProgressBar.VISIBLE);
		
		// map data goes to the sd card when mounted, otherwise to internal storage
		String state = Environment.getExternalStorageState();
		// With external storage mounted, map data goes there; otherwise it goes to internal
		// storage, which needs more free space.
		if(state.equals(android.os.Environment.MEDIA_MOUNTED)){
			File sdcard = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcard.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			
			// Block count times block size gives free bytes, and dividing by 1024² gives MiB. For
			// example, 20000 blocks of 4096 bytes is 81,920,000 bytes, about 78.1 MiB, which
			// passes the 64 limit.
			long availMemory = availCount * blockSize ;
			double sdf = availMemory / (Math.pow(1024, 2));
			if(sdf <= 64){
				Toast.makeText(this, "sd卡空间不能少于64M", Toast.LENGTH_SHORT).show();
				// Returning after finish keeps mainOperation from running without a storage root.
				finish();
				return ;
			}
			
			String sdPath = sdcard.getAbsolutePath();
			File HomeFile = new File(sdPath + "/map");
			if(!HomeFile.exists()){
				// mkdir creates only the last directory, which is enough because the parent
				// already exists.
				HomeFile.mkdir();
			}
			
			// PATH_HOME is static, so every later map read or write uses this root.
			MapUtil.PATH_HOME = HomeFile.getAbsolutePath();
			
		}
		else{
			File sdcard = Environment.getDataDirectory();
			StatFs sf = new StatFs(sdcard.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			
			long availMemory = availCount * blockSize ;
			double sdf = availMemory / (Math.pow(1024, 2));
			if(sdf <= 128){
				Toast.makeText(this, "手机内存空间不能少于128M", Toast.LENGTH_SHORT).show();
				finish();
				return ;
			}
			
			// The free space is measured on the data partition, but the files go under this app's
			// own files directory.
			File HomeFile = new File(getFilesDir().getAbsolutePath() + "/map");
			if(!HomeFile.exists()){
				HomeFile.mkdir();
			}			
			MapUtil.PATH_HOME = HomeFile.getAbsolutePath();
		}
			
		hintText = (TextView) findViewById(R.id.loadMapText);
		
		mainOperation();		
	}
	
    

	private void mainOperation() {

		CityMapService.apnType = CommonUtil.getCurrentUsedAPNType(this);
		userManger = new UserConfigManager(this);
        MapUtil.initUsefulPic(this);
		
		TelephonyManager mTelMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The IMEI is stored globally before the version check, which sends it.
		WindowParams.IMEI = mTelMgr.getDeviceId();
		
		int simState = mTelMgr.getSimState();
		// The IMSI is read only when the SIM is ready; otherwise WindowParams.IMSI keeps whatever
		// it held before.
		if (simState == TelephonyManager.SIM_STATE_READY) {
			WindowParams.IMSI = mTelMgr.getSubscriberId();
		}
		
		dbHelp = new CityConfigDBHelp(this);
		// createDataBase must run before the openDataBase calls made here and in later steps.
		dbHelp.createDataBase();
		
		screenSize = CommonUtil.getScreenSize(this);
		WindowParams.setWindowParams(screenSize[0], screenSize[1]);
		
		MapUtil.createBigMapCache();
		
		dbHelp.openDataBase();
	    // The stored city-list version is read from the row whose city code is "hz";
	    // updateDatabase writes the new version to that same row. If the row is missing, clientVer
	    // stays empty.
	    Cursor cc = dbHelp.query(new String[]{"CMC_EditionNum"}, "CMC_CityCode=?", new String[]{"hz"}, null, null, null);
	    String clientVer = "" ;
	    if(cc.moveToFirst()){ clientVer = cc.getString(0); }
	    cc.close();
		dbHelp.close();
		
		// The defaults are empty strings, and afterVersionCheckup treats an empty name or password
		// as "not logged in".
		SharedPreferences loginconfig = getSharedPreferences("userconfig", Context.MODE_PRIVATE);
		String snsUser = loginconfig.getString("username", "");
		String snsPassword = loginconfig.getString("password", ""); 
		String lastCityCode = loginconfig.getString("lastcitycode", "");
		SNSData4User.getSNSSelfUser().setPassword(snsPassword);
		SNSData4User.getSNSSelfUser().setName(snsUser);
		SNSData4User.getSNSSelfUser().setLastCityCode(lastCityCode);
		
		// The activity passed this object to UserConfigManager and implements ConfigListener, so
		// the check goes on in onConfigFinish or onConfigError.
		userManger.checkClientNewVersion(clientVer, WindowParams.IMEI, WindowParams.IMSI, "", screenSize[0], screenSize[1]);
		
	}
 
	/**
	 * The activity registers itself as the callback, so the login result returns through
	 * onActionDone.
	 */
	private void userLogin() {
		hintText.setText("帐户验证中...");
		SNSAction4Login uLogin = new SNSAction4Login(this);
		uLogin.setCallBack4Action(this);
		uLogin.autotUserLogin(false);
	}
	  

	@Override
	public void onConfigError(int errorCode){
		// Only a failed system check moves on, and it goes straight to city access with no update.
		// Other error codes are ignored, and the progress bar stays on screen.
		if(errorCode == ERROR_CONFIG_SYSTEM_CHECK_UP){
			loginHandler.sendEmptyMessage(MSG_WHAT_CITY_ACCESS);
		}
	}
	
	/**
	 * The new city-list version is written first, then each city's change is applied. The database
	 * is opened here and closed on both exit paths.
	 */
	private void updateDatabase(SystemCheckConfig systemCheckConfig){

			ContentValues cv0 = new ContentValues();
			cv0.put("CMC_EditionNum", systemCheckConfig.getNewCityVersion());
			dbHelp.openDataBase();
			dbHelp.update(cv0, "CMC_CityCode=?", new String[]{"hz"});
			
			CityConfig[] citys = systemCheckConfig.getCityConfigs() ;
			// With no city list, only the version is updated.
			if(citys == null){
				dbHelp.close();
				return ;
			}
			
			int len = citys.length ;
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < len; i++){
				// update states: 0 unchanged, 1 added, 2 updated, 3 deleted
				if(citys[i].cityUpdateState == 0)
					continue ;
				    
	    			if(citys[i].cityUpdateState == 3){
	    				String cityCode = citys[i].cityCode ;
	    				dbHelp.delete("CMC_CityCode=?", new String[]{cityCode});	    				
	    			}
	    			else {
	    				
	        			ContentValues cv = new ContentValues();
	        			cv.put("CMC_PID", citys[i].areaCode);
	        			cv.put("CMC_ID", citys[i].id);
	        			cv.put("CMC_CityCode", citys[i].cityCode);
	        			cv.put("CMC_CityName", citys[i].cityName);
	        			cv.put("CMC_ServerIP", citys[i].cityIP);
	        			cv.put("CMC_ServerPort", citys[i].cityPort);
	        			cv.put("CMC_CenterX", citys[i].initX);
	        			cv.put("CMC_CenterY", citys[i].initY);
	        			cv.put("CMC_PicWidth", citys[i].imgW);
	        			cv.put("CMC_PicHeight", citys[i].imgH);
	        			
	        			cv.put("CMC_StartX", citys[i].minX);
	        			cv.put("CMC_EndX", citys[i].maxX);
	        			cv.put("CMC_StartY", citys[i].minY);
	        			cv.put("CMC_EndY", citys[i].maxY);
	        			cv.put("CMC_Level", citys[i].level);
	        			cv.put("CMC_Range", citys[i].scope);
	        			cv.put("CMC_LatIntercept", citys[i].latIntercept);
	        			cv.put("CMC_LatX", citys[i].latX);
	        			cv.put("CMC_LatY", citys[i].latY);
	        			cv.put("CMC_LngIntercept", citys[i].lngIntercept);
	        			
	        			cv.put("CMC_LngX", citys[i].lngX);
	        			cv.put("CMC_LngY", citys[i].lngY);
	        			cv.put("CMC_XIntercept", citys[i].xIntercept);
	        			cv.put("CMC_XLat", citys[i].xLat);
	        			cv.put("CMC_XLng", citys[i].xLng);
	        			cv.put("CMC_YIntercept", citys[i].yIntercept);
	        			cv.put("CMC_YLat", citys[i].yLat);
	        			cv.put("CMC_YLng", citys[i].yLng);
	        			cv.put("CMC_EditionNum", citys[i].version);
	        			cv.put("OnlineRes", citys[i].onLineRes);
	        			cv.put("DownloadRes", citys[i].downloadRes);
	        			cv.put("EShop", citys[i].eShop);
	        			cv.put("SBK1", citys[i].sbk1);
	        			cv.put("SBK2", citys[i].sbk2);
	        			cv.put("SBK3", citys[i].sbk3);
	        			cv.put("IBK1", citys[i].ibk1);
	        			cv.put("IBK2", citys[i].ibk2);
	        			cv.put("IBK3", citys[i].ibk3);

		    			if(citys[i].cityUpdateState == 2){
		    				dbHelp.update(cv, "CMC_CityCode=?", new String[]{citys[i].cityCode});
		    			}
		    			else if(citys[i].cityUpdateState == 1){
		    				// An "added" city that already exists is updated instead of inserted,
		    				// so there are no duplicate rows. Only truly new cities are named in
		    				// the toast. For example, A (added, absent), B (added, present) and C
		    				// (updated) produce a toast naming only A.
		    				if (dbHelp.readSingleCityFromDB(citys[i].cityCode) == null) {
								dbHelp.insert("", cv);
								sb.append(citys[i].cityName).append(" ");
							} else {
								dbHelp.update(cv, "CMC_CityCode=?",
										new String[] { citys[i].cityCode });
							}
		    			}
	        			
	    			}
            }
			
			if(sb.length() > 0){
				String info = "新增城市：" + sb.toString();
				// The toast is posted through the handler rather than shown here directly.
				Message msg = loginHandler.obtainMessage(MSG_WHAT_SHOW_ADDCITY, info);
				loginHandler.sendMessage(msg);
			}

			dbHelp.close();
	
	}	
	
	/**
	 * The handler is created when the field is initialised, so its messages run on the thread that
	 * constructs the activity. The map-index checker and the city dialogs post their results here.
	 */
	private Handler loginHandler = new Handler(){
		 
		public void handleMessage(android.os.Message msg) {
			
			switch(msg.what){
			case MSG_WHAT_USER_LOGIN:
				userLogin();
				break ;
			case MSG_WHAT_CITY_ACCESS:
					accessCity();
				break ;		
			// map index check failed
			case Constant.WHAT_MSG_CITY_INDEX_ERROR:
				// A null message skips the toast, but cleanup and the return to the city list
				// still happen.
				String err = (String) msg.obj ;
				if(err != null)  Toast.makeText(MainActivity.this, err, Toast.LENGTH_SHORT).show();
				afterInitCityConfigErrorRaise();
				break ;
			// stored city range differs from the server's
			case Constant.WHAT_MSG_CITY_PARAM_DIFFERENT:
				Bundle bundle = msg.peekData();
				// The bundle must hold an int array under "CITY_CONFIG" with at least four bounds,
				// in the order read by the static handleCityConfigDifferent.
				int[] cityChangedInfo = bundle.getIntArray("CITY_CONFIG");
				handleCityConfigDifferent(cityChangedInfo);
				break;
			// map index and cache are ready
			case Constant.WHAT_MSG_DONE_CITY_INDEX:
				afterSuccessPrepareAllWorkDo();
				break ;
			case MSG_WHAT_UPDATE_DIALOG:
				// "Update" starts the download with mustUpdateClient still false, so a failure
				// resumes startup. "Later" continues as if no update were offered.
				CommonUtil.showChooiceDialg(
						MainActivity.this, 
						"版本更新", 
						"发现有更新的版本"+systemCheckConfig.getNewClientVersion()+",是否需要升级?", 
						"更新", 
						"下次再说", 
						null, 
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								
								startClientDownLoad();
								
							}
						},
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								afterVersionCheckup();
							}
						}						
						);
				
				break ;
			case MSG_WHAT_SHOW_ADDCITY:
				Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break ;
			}
			
		}
		
	};
	 

	@Override
	public void onConfigFinish(int configAction, Config[] configObjs) {
		
		switch(configAction){
		case ACTION_CONFIG_SYSTEM_CHECK_UP:
			// Only the first config object is used.
			systemCheckConfig = (SystemCheckConfig)configObjs[0];						
			// A value of 1 offers an optional update, -1 forces one, and any other value means no
			// client update.
			if(systemCheckConfig.getUpdateClient() == 1){
				loginHandler.sendEmptyMessage(MSG_WHAT_UPDATE_DIALOG);
			}
			else if(systemCheckConfig.getUpdateClient() == -1){
				mustUpdateClient = true ;
				startClientDownLoad();
			}
			else{
				afterVersionCheckup();
			}
			break ;			
		}
		
	}
	
	
	private void afterVersionCheckup(){
		
		// This is reached when no update is needed, when the user postpones the update, and when
		// an optional download fails.
		if(systemCheckConfig.getUpdateCity() == 1){
			updateDatabase(systemCheckConfig);
		}
		
    	String user = SNSData4User.getSNSSelfUser().getName();
    	String password = SNSData4User.getSNSSelfUser().getPassword();
    	// An empty name or password leads to login; saved credentials go straight to city access.
    	if("".equals(user) || "".equals(password)){
    		loginHandler.sendEmptyMessage(MSG_WHAT_USER_LOGIN);
    	}
    	else{	
    		loginHandler.sendEmptyMessage(MSG_WHAT_CITY_ACCESS);
    	}
    	
		
	}
	
	/**
	 * The login screen uses the same request code 1, so onActivityResult tells the two apart by
	 * result code.
	 */
	private void startClientDownLoad(){
		Intent intent = new Intent(MainActivity.this, ClientUpdateActivity.class);
		intent.putExtra("CLIENT_URL", systemCheckConfig.getNewClientUrl());
		intent.putExtra("CLIENT_TIP", systemCheckConfig.getNewClientTips());
		intent.putExtra("UPDATE_MUST", mustUpdateClient);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * The selected city's map data and index are removed so they are rebuilt on the next open,
	 * then the city list is shown.
	 */
	private void afterInitCityConfigErrorRaise(){
		if(progress!=null){
			progress.dismiss();
		}
    	MapUtil.deleteMapDataAndIndex(selectedCity);
    	dbHelp.openDataBase();
    	cityConfigs = dbHelp.readCityFromDB();
    	dbHelp.close();
    	showCityListPage();
		
	}
	
	
	
	/**
	 * The first back press asks for confirmation, and confirming kills the whole process. Repeated
	 * key events and all other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (event.getRepeatCount() == 0) {
				
				CommonUtil.showConfirmDialg(MainActivity.this, getString(R.string.quit),getString(R.string.question), new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Process.killProcess(Process.myPid());
					}
				}, null);
				
				result = true;

			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		}
		default: {
			result = super.onKeyDown(keyCode, event);
		}
		}
		return result;
	}


	@Override
	public void onActionDone(int action, SNSView view) {		
		// Both login failure and login success lead to city access, so the map can open without a
		// logged-in user.
		if(action == ERROR_USER_LOGIN){
			loginHandler.sendEmptyMessage(MSG_WHAT_CITY_ACCESS);
		}
		else if(action == ACTION_DONE_USER_REG_OR_LOGIN){
			loginHandler.sendEmptyMessage(MSG_WHAT_CITY_ACCESS);
		}
		else if(action == ACTION_DONE_SHOW_REG_LOGIN_PAGE){
			Intent intent = new Intent(MainActivity.this, SNSActivity4UserRegOrLogin.class);
			startActivityForResult(intent, 1);
		}
	}
	
	private void accessCity(){

		
		String defaultCityCode = SNSData4User.getSNSSelfUser().getLastCityCode();	
		
		dbHelp.openDataBase();
		// the last city may have been deleted by the city-list update
		selectedCity = "".equals(defaultCityCode) ? null : dbHelp.readSingleCityFromDB(defaultCityCode);
    	if(selectedCity == null){
    		cityConfigs = dbHelp.readCityFromDB();		
    		showCityListPage();
    	}
    	else{   		 	
     		checkCityIndexAndData(selectedCity);
    	}
    	
    	dbHelp.close();
		
	}
	
	private void checkCityIndexAndData(CityConfig cityConfig){
		// Any earlier wait dialog is dismissed so only one is ever showing. The checker reports
		// back to loginHandler with a done, index-error or bounds-differ message.
		if(progress!=null){
			progress.dismiss();
		}
	  	progress = CommonUtil.showWaitingDialg(this, getString(R.string.loadmap), getString(R.string.wait));
	  	MapCacheAndIndexManager mapCIManager = new MapCacheAndIndexManager();
	  	mapCIManager.checkMapIndexCacheFile(loginHandler, cityConfig); 
		
	}
	
	private void afterSuccessPrepareAllWorkDo(){
		if(progress!=null){
			progress.dismiss();
		}
		openCityMap(this, selectedCity);
	}

	/**
	 * Makes city the current one and opens its map as the root screen; shared with
	 * BusinessCitySelectActivity. A root map that is already running takes the intent in
	 * onNewIntent (singleTop), where bring2front moves it to the city.
	 */
	static void openCityMap(Activity activity, CityConfig city){
    	// The static current city is set before the map parameters and global data are reset, and
    	// then the intent reads its start point.
    	CityConfig.CITY_CONFIG = city;
    	SNSData4User.getSNSSelfUser().setLastCityCode(CityConfig.CITY_CONFIG.cityCode);
    	MapUtil.resetMapParams();
    	BusinessUtil.RESET_GLOBAL_DATA(null);
     	
		Intent intent = new Intent(activity, com.valvaria.activity.MapShowActivity.class);
		intent.setAction("com.valvaria.citymap.bring2front");
		// The start point is divided by 2 to the power of the zoom level, using integer division.
		// For example, initX 8000 at level 2 gives 2000.
		intent.putExtra("X", CityConfig.CITY_CONFIG.initX / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
		intent.putExtra("Y", CityConfig.CITY_CONFIG.initY / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
		intent.putExtra("Root", true);
		intent.putExtra("WhichView", MoveViewListener.RIGHT_VIEW);
		intent.putExtra("ANIMATION", false);		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// Finishing the caller means back on the map never returns to the splash or list screen.
		activity.finish();
	}
	
	/**
	 * cityConfigs must already be loaded from the database; both callers do this first.
	 */
	private void showCityListPage(){

    	ConfigList cts = new ConfigList();
    	cts.setConfigs(cityConfigs);		
    	Intent intent = new Intent(this, BusinessCitySelectActivity.class);
    	intent.putExtra("DATA", cts);
    	
    	startActivity(intent);
    	
    	finish();
	}
	
	private void handleCityConfigDifferent(final int[] newCityConfig){
		// The recheck reruns the index and cache check for the same selected city.
		handleCityConfigDifferent(this, selectedCity, newCityConfig, loginHandler, new Runnable() {
			public void run() {
				checkCityIndexAndData(selectedCity);
			}
		});
	}

	/**
	 * Asks whether to rebuild the map data of a city whose stored bounds differ; shared with
	 * BusinessCitySelectActivity. Yes deletes the data and runs recheck; no keeps the stored
	 * bounds and sends 3 to handler.
	 */
	static void handleCityConfigDifferent(Activity activity, final CityConfig selectedCity, final int[] newCityConfig, final Handler loginHandler, final Runnable recheck){
		 
		final int newMinX = newCityConfig[0];
		final int newMinY = newCityConfig[1];
		final int newMaxX = newCityConfig[2];
		final int newMaxY = newCityConfig[3]; 
		
		CommonUtil.showConfirmDialg(activity, activity.getString(R.string.map_update), selectedCity.cityName+activity.getString(R.string.map_update_hint), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// "Yes" deletes the stored data, clears the error flag and reruns the check
				// through recheck.
				MapUtil.deleteMapDataAndIndex(selectedCity);
				MapUtil.isMapError = false;
				recheck.run();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				// "No" sets the map error flag and copies the four server bounds into the
				// in-memory selectedCity only, not the database. It then reports the index as done
				// so the map opens.
				MapUtil.isMapError = true;
				
				selectedCity.minX = newMinX;
				selectedCity.minY = newMinY;
				selectedCity.maxX = newMaxX;
				selectedCity.maxY = newMaxY;
				loginHandler.sendEmptyMessage(Constant.WHAT_MSG_DONE_CITY_INDEX);
			}
		});
		
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// When a forced update fails to download, the process is killed; an optional one resumes
		// startup. Any other result code not tested here does nothing.
		if(resultCode == Constant.RESULT_CODE_CLIENT_DOWNLOAD_FAILED){
			
			if(mustUpdateClient){
				Process.killProcess(Process.myPid());
			}
			else{
				afterVersionCheckup();
			}
			
		}
		else if(resultCode == Constant.RESULT_CODE_REG_LOGIN_FINISH || resultCode == Constant.RESULT_CODE_REG_LOGIN_CANCEL){
			// Both a finished and a cancelled login lead to city access.
			loginHandler.sendEmptyMessage(MSG_WHAT_CITY_ACCESS);
		}		
	}
	
	
}
