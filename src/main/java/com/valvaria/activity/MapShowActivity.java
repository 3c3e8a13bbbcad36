/*
 * Runs the main city map screen: a MapView shows map tiles, and a tap on the map is routed by the
 * current click mode to an info bubble, a treasure dig, a route or round-search point, a location
 * share or a favourite. Tiles are read locally and downloaded on two long-lived HandlerThreads.
 * Their static handlers report back through localStateChange, loadMapStateChange and
 * loadHotEleStateChange, which chain the steps: local read, then server download, then hot
 * elements. The static action field holds the click mode; menus, activity results and the intent's
 * ACTION extra set it, and returnNormalIntentAndAction resets it. Much state sits in shared
 * statics such as zoom level, city config, bubble data and the business cache, so the root
 * instance saves them and restoreParam rebuilds them. The inner GPSManger registers location
 * providers and stores each fix in GPSInfo.
 */
package com.valvaria.activity;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.listener.DownLoadListener;
import com.valvaria.listener.GoogleMapListener;
import com.valvaria.listener.LocalLoadStateListener;
import com.valvaria.listener.MapViewOnTouchListener;
import com.valvaria.service.BusinessBlurSearchService;
import com.valvaria.service.CityMapService;
import com.valvaria.service.DownLoadServiceHandler;
import com.valvaria.service.GoogleMapService;
import com.valvaria.service.ReadMapServiceHandler;
import com.valvaria.sns.SNSAction4FavAdd;
import com.valvaria.sns.SNSActivity4UserCenter;
import com.valvaria.sns.SNSActivity4UserFavList;
import com.valvaria.sns.SNSData;
import com.valvaria.sns.SNSData4EShop;
import com.valvaria.sns.SNSData4User;
import com.valvaria.sns.SNSListener4Data;
import com.valvaria.sns.SNSService4User;
import com.valvaria.util.BusinessUtil;
import com.valvaria.util.CityConfigDBHelp;
import com.valvaria.util.CommonUtil;
import com.valvaria.util.Constant;
import com.valvaria.util.MapSwitcher;
import com.valvaria.util.MapUtil;
import com.valvaria.util.MyNumber;
import com.valvaria.util.SearchHistoryProvider;
import com.valvaria.util.WindowParams;
import com.valvaria.view.Bubble;
import com.valvaria.view.BusSearchTabActivity;
import com.valvaria.view.MapView;
import com.valvaria.view.MapView.MapViewSizeChangeListener;
import com.valvaria.view.MoveView;
import com.valvaria.view.MoveView.MoveViewListener;
import com.valvaria.view.RoundSearchActivity;
import com.valvaria.vo.BusinessBlurSearchData;
import com.valvaria.vo.BusinessBusLineRoot;
import com.valvaria.vo.BusinessBusStationData;
import com.valvaria.vo.BusinessBusTransferTargetData;
import com.valvaria.vo.BusinessBusTransforData;
import com.valvaria.vo.BusinessCompanyData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.BusinessEntityData;
import com.valvaria.vo.BusinessGiftData;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.CityMapDataList;
import com.valvaria.vo.CityMapDataOnMap;
import com.valvaria.vo.ConfigList;
import com.valvaria.vo.GPSInfo;
import com.valvaria.vo.HotEntity;
import com.valvaria.vo.LoginConfig;
import com.valvaria.vo.MapObject;

import java.util.Set;

public class MapShowActivity extends BusinessActivity implements
		LocalLoadStateListener, DownLoadListener, MoveViewListener,
		MapViewOnTouchListener, MapViewSizeChangeListener, OnClickListener,
		SNSListener4Data {
	/**
	 * Search-row states. getLLByState records the one it builds in backKeyState, and onKeyDown
	 * picks what the back key does from it.
	 */
	public static final int MAPSHOWLLSTATENOMAL = 1;
	public static final int MAPSHOWLLSTATEBUSSEARCH = 2;
	public static final int MAPSHOWLLSTATEROUNDSEARCH = 3;
	/**
	 * Data of the bubble now shown. showBubbles and getBubbleDataFromIntent set it and
	 * hiddenBubble clears it. It is static, so it outlives this instance, and onStart shows it
	 * again after the screen returns.
	 */
	public static CityMapDataOnMap bubbleData;
	/**
	 * Both handlers are static and created only while null, so they bind to the reused loader
	 * threads once per process; onStart points their callbacks at the current instance.
	 */
	private static DownLoadServiceHandler mDownLoadServiceHandler;
	private static ReadMapServiceHandler readMapHandler;
	public boolean mControlerExist = true;
	/**
	 * Current click mode, tested in onMyTouchUp and onMyTouchMove. It is static, so a mode set by
	 * one instance is seen by the next until locateMap reads the intent's ACTION extra or
	 * returnNormalIntentAndAction resets it.
	 */
	private static int action = Constant.ACTION_MAP_CLICK_NORMAL;

	private FrameLayout mapLay;
	private FrameLayout eShopLay;
	private FrameLayout moveLay;

	private MapView mapView;
	private AbsoluteLayout absLayout;
	private LinearLayout mapshowLL;
	private FrameLayout mMapshowBack;
	private Button mBtnBack;
	private Button mapPointSelect;
	private Button addFavPointBtn;

	private ImageView locate;
	private ImageView zoomIn;
	private ImageView zoomOut;
	private ImageView btShowList;
	private ImageView btClean;

	private GPSManger gpsManager;
	/**
	 * True for the top-level map, from the intent's "Root" extra. A non-root map hides the search
	 * row and page switch and shows a back button instead.
	 */
	private boolean root;
	/**
	 * LEFT_VIEW shows the shop layer and RIGHT_VIEW the map layer; the options menu is built only
	 * for RIGHT_VIEW.
	 */
	private int whichView;
	private Bubble bubble;
	private HandlerThread mDownloadThread;
	private HandlerThread mReadMapThread;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the root instance saves state, and restoreParam reads back exactly these four keys.
		if (root) {
			outState.putBoolean("Root", root);
			outState.putSerializable("City", CityConfig.CITY_CONFIG);
			outState.putString("Path", MapUtil.PATH_HOME);
			outState.putSerializable("User", SNSData4User.getSNSSelfUser());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Rebuilds the process-wide statics for a root map recreated from saved state, then replaces
	 * the intent so the rest of onCreate runs as a fresh root start. It must run before onCreate
	 * reads the intent.
	 */
	private void restoreParam(Bundle savedInstanceState) {
		if (savedInstanceState.getBoolean("Root")) {
			SNSData4User.setSNSSelfUser((SNSData4User) savedInstanceState
					.getSerializable("User"));
			// The saved user comes back marked logged out, so onCreate's root branch asks for a
			// login again unless it shows the new-user screen.
			SNSData4User.getSNSSelfUser().setLogin(false);
			CityMapService.apnType = CommonUtil.getCurrentUsedAPNType(this);
			MapUtil.initUsefulPic(this);
			TelephonyManager telMgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			WindowParams.IMEI = telMgr.getDeviceId();
			// The subscriber id is read only while the SIM is ready; otherwise WindowParams.IMSI
			// keeps whatever it held before.
			if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
				WindowParams.IMSI = telMgr.getSubscriberId();
			}

			MapUtil.PATH_HOME = savedInstanceState.getString("Path");
			CityConfig.CITY_CONFIG = (CityConfig) savedInstanceState
					.getSerializable("City");
			int[] screenSize = CommonUtil.getScreenSize(this);
			// Screen size is set before the map cache is created and before the zoom level is used
			// below, matching the order of a fresh start.
			WindowParams.setWindowParams(screenSize[0], screenSize[1]);
			MapUtil.createBigMapCache();

			Intent intent = new Intent();
			// The city's start point is divided by 2 to the power of the zoom level. For example,
			// initX 8000 at level 2 becomes 8000 / 4 = 2000. The cast turns Math.pow's double into
			// an int divisor.
			intent.putExtra("X"
					, CityConfig.CITY_CONFIG.initX
					/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			intent.putExtra("Y",
					CityConfig.CITY_CONFIG.initY
							/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			intent.putExtra("Root", true);
			intent.putExtra("WhichView", RIGHT_VIEW);
			// ANIMATION false makes locateMap set the centre and read tiles at once instead of
			// posting an animated move.
			intent.putExtra("ANIMATION", false);
			// An empty action keeps onCreate from running any of the round-search, start-here or
			// arrive-here branches for the rebuilt intent.
			intent.setAction("");
			this.setIntent(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// CityMapActivity finishes a non-root map recreated after the process died; it sets up nothing.
		if (isFinishing())
			return;
		// Runs before getIntent below, so root and the position extras come from the rebuilt
		// intent when state was restored.
		if (savedInstanceState != null) {
			restoreParam(savedInstanceState);
		}
		this.setContentView(R.layout.mapshow);
		Intent intent = getIntent();
		root = intent.getBooleanExtra("Root", false);
		mapView = (MapView) this.findViewById(R.id.mapview);
		// Touch events come back through the onMyTouch methods. Size changes come back through
		// mapViewSizeChanged, which re-centres after rotation.
		mapView.setMvOnTouchListenr(this);
		mapView.mapViewSizeChangeListener = this;

		// 复用进程中已存在的加载线程
		Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
		// The load threads outlive this activity, so an earlier instance may already have started
		// them; they are found by name.
		Thread[] threadArray = threadSet
				.toArray(new Thread[threadSet.size()]);
		// Threads are matched by exact name and the last match wins; each found thread is cast to
		// HandlerThread.
		for (int i = 0; i < threadArray.length; i++) {
			if (threadArray[i].getName().equals("mapapp_load_map")) {
				mDownloadThread = (HandlerThread) threadArray[i];
			}
			if (threadArray[i].getName().equals("mapapp_read_map")) {
				mReadMapThread = (HandlerThread) threadArray[i];
			}
		}

		// A thread is created and started only if none with its name is running. A later instance
		// reuses it, and no code here stops it, so it lives until the process ends.
		if (mDownloadThread == null) {
			mDownloadThread = new HandlerThread("mapapp_load_map");
			mDownloadThread.start();
		}
		if (mReadMapThread == null) {
			mReadMapThread = new HandlerThread("mapapp_read_map");
			mReadMapThread.start();
		}
		if (readMapHandler == null) {
			readMapHandler = new ReadMapServiceHandler(
					mReadMapThread.getLooper(), this);
		}
		if (mDownLoadServiceHandler == null) {
			mDownLoadServiceHandler = new DownLoadServiceHandler(
					mDownloadThread.getLooper(), this);
		}
		// Created here because onStart calls opeanLocationService on it, and the root branch below
		// calls aimPoint.
		gpsManager = new GPSManger();

		absLayout = (AbsoluteLayout) this.findViewById(R.id.abslayout);
		locate = (ImageView) this.findViewById(R.id.myPositionBt);
		zoomIn = (ImageView) this.findViewById(R.id.zoomInBt);
		zoomOut = (ImageView) this.findViewById(R.id.zoomOutBt);
		locate.setOnClickListener(this);
		zoomIn.setOnClickListener(this);
		zoomOut.setOnClickListener(this);
		btShowList = (ImageView) this.findViewById(R.id.showListBt);
		btClean = (ImageView) this.findViewById(R.id.cleanListBt);
		btShowList.setOnClickListener(this);
		btClean.setOnClickListener(this);
		mapshowLL = (LinearLayout) this.findViewById(R.id.mapshowLL);
		mapshowLL.setBackgroundColor(Color.WHITE);

		// The search row starts in the normal state, which sets backKeyState for onKeyDown.
		mapshowLL.addView(getLLByState(MAPSHOWLLSTATENOMAL));

		mMapshowBack = (FrameLayout) this.findViewById(R.id.mapshowback);
		mBtnBack = (Button) this.findViewById(R.id.btn_mapshow_back);
		mBtnBack.setOnClickListener(this);
		bubble = new Bubble(this, this);
		bubble.setVisibility(View.INVISIBLE);
		absLayout.addView(bubble.getBubbleView());
		mapLay = (FrameLayout) this.findViewById(R.id.mapLay);
		eShopLay = (FrameLayout) this.findViewById(R.id.eShopLay);
		moveLay = (FrameLayout) this.findViewById(R.id.moveLay);
		moveLay.setVisibility(View.INVISIBLE);

		// With no extra the map page is shown; LEFT_VIEW starts on the shop page with the map
		// layer hidden.
		whichView = intent.getIntExtra("WhichView", RIGHT_VIEW);
		if (whichView == LEFT_VIEW) {
			mapLay.setVisibility(View.INVISIBLE);
		} else {
			eShopLay.setVisibility(View.INVISIBLE);
		}

		// The root map starts a cell-tower location lookup and wires the page-switch handles. It
		// then compares the stored client version with the literal it writes: if the stored value
		// is missing or lower, it stores the literal and shows NewUserActivity; otherwise it
		// prompts a login when the user is not logged in.
		if (root) {
			gpsManager.aimPoint(GPSManger.TYPE_TOWER);
			pageMoveMaker();
			SharedPreferences sp = this.getSharedPreferences("userconfig",
					MODE_PRIVATE);
			String clientVersion = sp.getString("clientversion", "");
			if ("".equals(clientVersion)
					|| Float.valueOf(clientVersion) < Float.valueOf("3.2")) {
				sp.edit().putString("clientversion", "3.2").commit();
				Intent in = new Intent(this, NewUserActivity.class);
				startActivity(in);
			} else {
				if (!SNSData4User.getSNSSelfUser().isLogin()) {
					userLogin(false);
				}
			}
		} else {
			// A non-root map shows no search row and no page-switch handles, only the back button.
			mapshowLL.setVisibility(View.GONE);
			findViewById(R.id.moveToShop).setVisibility(View.INVISIBLE);
			findViewById(R.id.moveToMap).setVisibility(View.INVISIBLE);
			mMapshowBack.setVisibility(View.VISIBLE);
		}

		// *********************** 地图移动到新的坐标 &&|| 气泡展现目的地图数据
		if ("RoundSearchTarget".equals(intent.getAction())) {
			System.out.println("RoundSearchTarget======");
			Intent nIntent = new Intent(this, RoundSearchActivity.class);
			CityMapDataOnMap data = getBubbleDataFromIntent();
			nIntent.putExtra("map_x", data.getX());
			nIntent.putExtra("map_y", data.getY());
			nIntent.putExtra("centerName", data.getName());
			this.startActivityForResult(nIntent, Constant.REQUEST_ROUND_SEARCH);
		} else if ("startHere".equals(intent.getAction())) {
			Intent nIntent = new Intent(this, BusSearchTabActivity.class);
			CityMapDataOnMap bData = getBubbleDataFromIntent();
			nIntent.putExtra("dataType", "fromHere");
			nIntent.putExtra("map_x", bData.getX());
			nIntent.putExtra("map_y", bData.getY());
			nIntent.putExtra("fromName", bData.getName());

			nIntent.putExtra("fromId", bData.getId());

			// Clears BusSearchTabActivity's start mark before it opens with this point as the
			// start; the arrive branch below clears the arrive mark the same way.
			BusSearchTabActivity.cleanMarkStartAttribute();
			this.startActivityForResult(nIntent, Constant.REQUEST_BUS_EXCHANGE_SEARCH);
		}else if("arriveHere".equals(intent.getAction())){
			Intent nIntent = new Intent(this, BusSearchTabActivity.class);
			CityMapDataOnMap bData = getBubbleDataFromIntent();
			nIntent.putExtra("dataType", "toHere");
			nIntent.putExtra("map_x", bData.getX());
			nIntent.putExtra("map_y", bData.getY());
			nIntent.putExtra("toName", bData.getName());

			nIntent.putExtra("toId", bData.getId());

			BusSearchTabActivity.cleanMarkArriveAttribute();
			this.startActivityForResult(nIntent, Constant.REQUEST_BUS_EXCHANGE_SEARCH);
		}

		// Runs for every start, after any follow-up screen has been launched, so the map still
		// moves to the intent's position and shows its bubble.
		locateMap();
	}

	/**
	 * onConfigurationChanged stores the old centre in REUSE_INIT_X and REUSE_INIT_Y. When those
	 * extras are absent, Integer.MAX_VALUE makes jumpMoveMapToNewPos do nothing.
	 */
	@Override
	public void mapViewSizeChanged(int w, int h, int oldw, int oldh) {
		Intent intent = this.getIntent();
		jumpMoveMapToNewPos(intent.getIntExtra("REUSE_INIT_X",
				Integer.MAX_VALUE), intent.getIntExtra("REUSE_INIT_Y",
				Integer.MAX_VALUE), true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The handlers may have been built by an earlier instance, so their callbacks are
		// re-pointed here before any tile work is queued.
		readMapHandler.setCallBack(this);
		mDownLoadServiceHandler.setCallBack(this);

		gpsManager.opeanLocationService();
		// When all four business caches are null, there is no search overlay, and the map is
		// cleared and both list buttons are hidden. Otherwise the mark pictures are loaded and the
		// buttons are set up for the cached overlay.
		if (BusinessUtil.BUSINESS_DATA_LINEPOS == null
				&& BusinessUtil.CACHE_LIST == null
				&& BusinessUtil.BUSINESS_DATA_STATIONS == null
				&& BusinessUtil.CURRENT_SCHEME == null) {
			cleanCacheWithMisuc();
		} else {
			MapUtil.initMarkPic(this);
			initShowAndCleanBtn();
		}
		mapView.repaint(true);

		setZoomControlClickable();
		// Re-shows the bubble kept in the static bubbleData; a null value hides the bubble
		// instead.
		showBubbles(bubbleData);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Location updates stop while the screen is hidden; onStart registers them again.
		gpsManager.cancelGPS();
		removeUselessDataFromIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent replaces the old one, so onDataFinish2 reads this search's query from
		// getIntent.
		this.setIntent(intent);
		// Both search actions save the query to recent suggestions, show a progress dialog and
		// start a blur search. The result returns through onDataFinish2 as
		// BUSINESS_DATA_TYPE_BLURSEARCH.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String key = intent.getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, "com.valvaria.util.SearchHistoryProvider", SearchHistoryProvider.MODE);
			suggestions.saveRecentQuery(key, null);
			service = new BusinessBlurSearchService(this);
			progress = CommonUtil.showDownLoadingDailog(this,
					R.string.searching, R.string.wait, this);
			((BusinessBlurSearchService) service).searchBlur(key, 1, 10);
		} else if ("com.valvaria.citymap.suggestion".equals(intent.getAction())) {
			String key;
			// A suggestion carries its text as the intent data string when present, otherwise as
			// the QUERY extra.
			if (intent.getDataString() != null) {
				key = intent.getDataString();
			} else {
				key = intent.getStringExtra(SearchManager.QUERY);
			}
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, "com.valvaria.util.SearchHistoryProvider", SearchHistoryProvider.MODE);
			suggestions.saveRecentQuery(key, null);
			service = new BusinessBlurSearchService(this);
			progress = CommonUtil.showDownLoadingDailog(this,
					R.string.searching, R.string.wait, this);
			((BusinessBlurSearchService) service).searchBlur(key, 1, 10);
		} else if ("com.valvaria.citymap.bring2front".equals(intent.getAction())) {
			// Bringing the map to the front applies the new intent's ACTION, position and bubble,
			// just as onCreate does.
			locateMap();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the bus and round-search screens only switch the click mode; the next tap
		// on the map then places the selection button for that mode.
		if (requestCode == Constant.REQUEST_BUS_EXCHANGE_SEARCH) {
			if (resultCode == Constant.RESULT_BUS_EXCHANGE_ARRIVE_HERE_AIM) {
				action = Constant.ACTION_MAP_CLICK_ARRIVEHERE_AIM;
			} else if (resultCode == Constant.RESULT_BUS_EXCHANGE_START_HERE_AIM) {
				action = Constant.ACTION_MAP_CLICK_STARTHERE_AIM;
			}
		} else if (requestCode == Constant.REQUEST_ROUND_SEARCH) {
			if (resultCode == 1010) {
				action = Constant.ACTION_MAP_CLICK_ROUNDSEARCH_AIM;
			}
		}
	}

	@Override
	public void onSwitchedView(int switchedView) {
		moveLay.setVisibility(View.INVISIBLE);
		whichView = switchedView;
		if (switchedView == LEFT_VIEW) {
			eShopLay.setVisibility(View.VISIBLE);
			mapLay.setVisibility(View.INVISIBLE);
		} else if (switchedView == RIGHT_VIEW) {
			eShopLay.setVisibility(View.INVISIBLE);
			mapLay.setVisibility(View.VISIBLE);
		}
	}

	private void pageMoveMaker() {
		moveView = (MoveView) this.findViewById(R.id.moveView);
		moveView.setMoveViewListener(this);
		this.findViewById(R.id.moveToShop).setOnTouchListener(
				moveViewTouchListener);
		this.findViewById(R.id.moveToMap).setOnTouchListener(
				moveViewTouchListener);
		// Both handles start GONE, so this wiring has an effect only if other code makes them
		// visible.
		this.findViewById(R.id.moveToShop).setVisibility(View.GONE);
		this.findViewById(R.id.moveToMap).setVisibility(View.GONE);
	}

	private MoveView moveView;
	private int backKeyState = MAPSHOWLLSTATENOMAL;
	/**
	 * Drives the page-switch swipe. On ACTION_DOWN it creates two screen-size RGB_565 bitmaps if
	 * either is missing, draws the current map and shop layers into them, tells MoveView which
	 * page it starts from, and hides both live layers behind moveLay. Every event, the down event
	 * included, is then passed to moveView. Returning true keeps the rest of the gesture on this
	 * listener.
	 */
	private View.OnTouchListener moveViewTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (moveView.getLeftBitMap() == null
						|| moveView.getRightBitMap() == null) {
					moveView.setLeftBitMap(Bitmap.createBitmap(
							WindowParams.SCREEN_WIDTH,
							WindowParams.SCREEN_HEIGHT, Bitmap.Config.RGB_565));
					moveView.setRightBitMap(Bitmap.createBitmap(
							WindowParams.SCREEN_WIDTH,
							WindowParams.SCREEN_HEIGHT, Bitmap.Config.RGB_565));
				}
				mapLay.draw(new Canvas(moveView.getRightBitMap()));
				eShopLay.draw(new Canvas(moveView.getLeftBitMap()));

				if (v.getId() == R.id.moveToShop) {
					moveView.snapShot(RIGHT_VIEW);
				} else if (v.getId() == R.id.moveToMap) {
					moveView.snapShot(LEFT_VIEW);
				}
				mapLay.setVisibility(View.INVISIBLE);
				eShopLay.setVisibility(View.INVISIBLE);
				moveLay.setVisibility(View.VISIBLE);
			}
			moveView.dispatchTouchEvent(event);
			return true;
		}
	};

	/**
	 * Created on the activity's main thread, so the delayed messages posted from the SNS callbacks
	 * touch the bubble, the dig animation and the dialogs on that thread.
	 */
	private Handler mapShowHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Constant.WHAT_MSG_DONE_MAPMOVE) { // 地图重新加载之后的时间出现气泡
				bubble.setVisibility(View.VISIBLE);
			} else if (msg.what == ACTION_DONE_GET_GIFT) {
				stopDigAnimation();
				BusinessGiftData gift = (BusinessGiftData) msg.peekData()
						.getSerializable("DATA");
				String hint = gift.getMsg();
				showDigContinueConfirm(hint);
			} else if (msg.what == STATE_ERROR_DIG) {
				stopDigAnimation();
				String hint = (String) msg.obj;
				showDigContinueConfirm(hint);
			}
		}
	};

	private void initShowAndCleanBtn() {
		// The list button appears only when a cached list exists; the clean button appears for any
		// root map that reaches this method.
		if (root) {
			if (BusinessUtil.CACHE_LIST != null) {
				btShowList.setVisibility(View.VISIBLE);
			}
			btClean.setVisibility(View.VISIBLE);
		} else {
			btShowList.setVisibility(View.INVISIBLE);
			btClean.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Inflates a new search row each time and records its state for the back key; the row's three
	 * controls send clicks to onClick.
	 */
	private View getLLByState(int type) {
		backKeyState = type;
		View view = LayoutInflater.from(this).inflate(R.layout.mapshow_ll,
				null);
		EditText et = (EditText) view.findViewById(R.id.mapshowBlurSearchEt);
		et.setOnClickListener(this);

		ImageView busSearch = (ImageView) view
				.findViewById(R.id.mapshowBusSearchBt);
		busSearch.setOnClickListener(this);

		ImageView roundSearch = (ImageView) view
				.findViewById(R.id.mapshowRoundSearch);
		roundSearch.setOnClickListener(this);

		return view;
	}

	private void setZoomControlClickable() {
		// Zoom level 1 greys the zoom-in icon and level 4 greys the zoom-out icon, matching the
		// bounds zoomIn and zoomOut enforce.
		if (WindowParams.ZOOM_MAP_LEVEL == 1) {
			zoomIn.setImageResource(R.drawable.btn_zoomctrl_in_un);
		} else if (WindowParams.ZOOM_MAP_LEVEL == 4) {
			zoomOut.setImageResource(R.drawable.btn_zoomctrl_out_un);
		} else {
			zoomIn.setImageResource(R.drawable.btn_zoomctrl_in_sel);
			zoomOut.setImageResource(R.drawable.btn_zoomctrl_out_sel);
		}
	}

	/**
	 * Moves one level out, at most to level 4, and halves the screen centre's map coordinates to
	 * keep the same spot centred. For example, centre (1001, 600) at level 2 becomes (500, 300) at
	 * level 3, because integer division drops the odd pixel. Tiles are then read again for the new
	 * centre.
	 */
	protected void zoomOut() {
		if (WindowParams.ZOOM_MAP_LEVEL == 4)
			return;
		int[] absXY = MapUtil.getScreenCenterPixelInAbsMap();
		int mapX = absXY[0];
		int mapY = absXY[1];
		WindowParams.ZOOM_MAP_LEVEL++;
		mapX /= 2;
		mapY /= 2;
		setZoomControlClickable();
		MapSwitcher.getInstance().initiMapCenter(mapX, mapY);
		startReadMap();
	}

	/**
	 * Moves one level in, at least to level 1, and doubles the centre coordinates. For example,
	 * (500, 300) at level 3 becomes (1000, 600) at level 2.
	 */
	protected void zoomIn() {
		if (WindowParams.ZOOM_MAP_LEVEL == 1)
			return;
		int[] absXY = MapUtil.getScreenCenterPixelInAbsMap();
		int mapX = absXY[0];
		int mapY = absXY[1];
		WindowParams.ZOOM_MAP_LEVEL--;
		mapX *= 2;
		mapY *= 2;
		setZoomControlClickable();
		MapSwitcher.getInstance().initiMapCenter(mapX, mapY);
		startReadMap();
	}

	private void locateMap() {
		Intent intent = this.getIntent();
		// The ACTION extra overwrites the static click mode each time, and a missing extra resets
		// it to normal.
		action = intent.getIntExtra("ACTION", Constant.ACTION_MAP_CLICK_NORMAL);
		// A missing X or Y stays Integer.MAX_VALUE, which jumpMoveMapToNewPos treats as "do not
		// move".
		int initX = intent.getIntExtra("X", Integer.MAX_VALUE);
		int initY = intent.getIntExtra("Y", Integer.MAX_VALUE);
		boolean animation = intent.getBooleanExtra("ANIMATION", true);
		showBubbles(getBubbleDataFromIntent());
		jumpMoveMapToNewPos(initX, initY, animation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { // 按下退出键
			// 处理额外event,让退出键有多功能的实现
			if (action != Constant.ACTION_MAP_CLICK_NORMAL) {
				returnNormalIntentAndAction();
			} else {
				if (backKeyState == MAPSHOWLLSTATENOMAL) {
					if (root) {
						quitSystem();
					} else {
						finish();
					}
				} else if (backKeyState == MAPSHOWLLSTATEBUSSEARCH) {
					consumed = super.onKeyDown(keyCode, event);
				} else {
					mapshowLL.removeAllViews();
					mapshowLL.addView(getLLByState(MAPSHOWLLSTATENOMAL));
				}
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every open. Item ids 2, 3, 5, 7, 4, 9 and 11 must match the cases
		// in onOptionsItemSelected.
		menu.clear();
		if (whichView == RIGHT_VIEW) {
			if (root) {
				menu.add(
						Menu.NONE,
						2,
						Menu.NONE,
						getString(R.string.dig_title))
						.setIcon(R.drawable.menu_dig);
				menu.add(Menu.NONE, 3, Menu.NONE,
						"个人中心").setIcon(
						R.drawable.menu_user_center);
				menu.add(Menu.NONE, 5, Menu.NONE,
						"我的收藏").setIcon(
						R.drawable.menu_fav);
				menu.add(Menu.NONE, 7, Menu.NONE,
						"分享位置").setIcon(
						R.drawable.menu_share);
				menu.add(Menu.NONE, 4, Menu.NONE,
						"城市切换").setIcon(
						R.drawable.menu_change_city);
				menu.add(Menu.NONE, 9, Menu.NONE,
						"版本信息").setIcon(
						R.drawable.menu_version);
			} else {
				menu.add(Menu.NONE, 11, Menu.NONE, "后退");
			}
			return true;
		} else {
			return super.onPrepareOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Dig mode is read before returnNormalIntentAndAction resets it, so choosing the dig item
		// while digging turns dig mode off instead of on again.
		boolean digging = action == Constant.ACTION_MAP_CLICK_DIG;
		returnNormalIntentAndAction();
		switch (item.getItemId()) {
		case 2: {
			// Dig, user centre and favourites need a login; without one, userLogin(true) runs in
			// place of the action.
			if (!SNSData4User.getSNSSelfUser().isLogin()) {
				userLogin(true);
			} else {
				if (!digging) {
					Toast.makeText(this, "请点击地图进行挖宝活动!", Toast.LENGTH_LONG).show();
					action = Constant.ACTION_MAP_CLICK_DIG;
				} else {
					action = Constant.ACTION_MAP_CLICK_NORMAL;
					Toast.makeText(this, "您已退出挖宝活动!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		case 3: {
			if (!SNSData4User.getSNSSelfUser().isLogin()) {
				userLogin(true);
			} else {
				Intent intent = new Intent(this, SNSActivity4UserCenter.class);
				startActivity(intent);
			}
			break;
		}
		case 5: {
			if (!SNSData4User.getSNSSelfUser().isLogin()) {
				userLogin(true);
			} else {
				Intent intent = new Intent(this, SNSActivity4UserFavList.class);
				startActivity(intent);
			}
			break;
		}

		case 7: {
			// Share mode: the next tap on the map places the selection button, and its click sends
			// the location by text.
			action = Constant.ACTION_MAP_CLICK_SHARE_POS_SMS;
			Toast.makeText(this, "请在地图上点击，选择要分享的位置...", Toast.LENGTH_SHORT).show();
			break;
		}

		case 4: {
			// The city list is read and the database closed before the selection screen starts;
			// the list travels in a ConfigList as the "DATA" extra.
			CityConfigDBHelp dbHelp = new CityConfigDBHelp(this);
			dbHelp.openDataBase();
			CityConfig[] citys = dbHelp.readCityFromDB();
			dbHelp.close();
			ConfigList cl = new ConfigList();
			cl.setConfigs(citys);
			Intent intent = new Intent(this, BusinessCitySelectActivity.class);
			intent.putExtra("DATA", cl);
			startActivity(intent);
			break;
		}
		case 9: { // 使用帮助
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		}
		case 11: {
			finish();
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Queues every tile in MapUtil.mapList that is not loaded and not already queued into the
	 * shared LOCALLIST. Any pending READ_MAP is dropped before one is sent, so repeated calls
	 * merge into one read on the read-map thread, and the outcome returns through
	 * localStateChange.
	 */
	private void startReadMap() {
		for (int i = 0; i < MapUtil.mapList.size(); i++) {
			MapObject mo = MapUtil.mapList.get(i);
			if (!ReadMapServiceHandler.LOCALLIST.contains(mo)
					&& !mo.isLoaded()) {
				ReadMapServiceHandler.LOCALLIST.add(mo);
			}
		}
		readMapHandler.removeMessages(ReadMapServiceHandler.READ_MAP);
		readMapHandler.sendEmptyMessage(ReadMapServiceHandler.READ_MAP);
	}

	private void startDownLoadHot() {
		// No hot elements are fetched at zoom level 4 or while the map is in an error state.
		if (WindowParams.ZOOM_MAP_LEVEL == 4
				|| MapUtil.isMapError)
			return;
		boolean haveHotToLoad = false;
		// The hot list is rebuilt from scratch on each call. The contains check only stops a tile
		// that appears twice in mapList from being queued twice.
		DownLoadServiceHandler.HOTLIST.clear();
		for (int i = 0; i < MapUtil.mapList.size(); i++) {
			MapObject mo = MapUtil.mapList.get(i);
			if (!DownLoadServiceHandler.HOTLIST.contains(mo)
					&& mo.getHotElements() == null && mo.isInScreen()) {
				haveHotToLoad = true;
				DownLoadServiceHandler.HOTLIST.add(mo);
			}
		}
		if (haveHotToLoad) {
			mDownLoadServiceHandler.removeMessages(DownLoadServiceHandler.LOAD_HOT);
			System.out.println("send message to start hot down load");
			mDownLoadServiceHandler.sendEmptyMessage(DownLoadServiceHandler.LOAD_HOT);
		}
		return;
	}

	/**
	 * Queues the on-screen tiles that need downloading and returns whether any were queued. When
	 * there are any, the hot list and pending LOAD_HOT messages are dropped so map tiles download
	 * first; a finished tile download then starts hot loading.
	 */
	private boolean startLoadingFromServ() {
		if (MapUtil.isMapError)
			return false;
		boolean haveMapToLoad = false;
		DownLoadServiceHandler.DOWNLOADLIST.clear();
		for (int i = 0; i < MapUtil.mapList.size(); i++) {
			MapObject mo = MapUtil.mapList.get(i);
			if (!DownLoadServiceHandler.DOWNLOADLIST.contains(mo)
					&& mo.isNeedDownLoad() && mo.isInScreen()) {
				DownLoadServiceHandler.DOWNLOADLIST.addElement(mo);
				haveMapToLoad = true;
			}
		}
		if (haveMapToLoad) {
			DownLoadServiceHandler.HOTLIST.clear();
			mDownLoadServiceHandler.removeMessages(DownLoadServiceHandler.LOAD_HOT);
			mDownLoadServiceHandler.removeMessages(DownLoadServiceHandler.LOAD_MAP);
			mDownLoadServiceHandler.sendEmptyMessage(DownLoadServiceHandler.LOAD_MAP);
		}
		return haveMapToLoad;
	}

	/**
	 * Callback from the read-map handler. When all local reads finish, the map repaints and server
	 * download starts; hot elements load at once only when no tile needs downloading. A read error
	 * only repaints.
	 */
	public void localStateChange(int state, MapObject loadedMap) {
		switch (state) {
		case Constant.STATE_LOCALMAP_ALL_FINISH:
			mapView.repaint(false);
			boolean haveMapToLoad = startLoadingFromServ();
			if (!haveMapToLoad) {
				System.out.println("all READED~~~~~~~");
				startDownLoadHot();
			}
			break;
		case Constant.STATE_LOCALMAP_ALL_CANCEL:
		case Constant.STATE_LOCALMAP_LOAD_NULL:
		case Constant.STATE_LOCALMAP_NEED_HTTP:
			break;
		case ERROR_STATE_READ_MAP:
			mapView.repaint(false);
			break;
		}
	}

	public void loadHotEleStateChange(int state, MapObject loadedMap) {
		switch (state) {
		// Each tile whose hot elements arrive repaints the map; the finished and cancelled states
		// need no action here.
		case Constant.STATE_HTTPHOT_SINGLE_FINISH:
			mapView.repaint(false);
			break;
		case Constant.STATE_HTTPHOT_ALL_FINISH:
		case Constant.STATE_HTTPHOT_ALL_CANCEL:
			break;
		}
	}

	public void loadMapStateChange(int state, MapObject loadedMap) {
		switch (state) {
		case Constant.STATE_HTTPMAP_SINGLE_FINISH:
			// A finished tile repaints only while it is still in mapList, so tiles that scrolled
			// out cause no redraw.
			if (MapUtil.mapList.contains(loadedMap)) {
				mapView.repaint(false);
			}
			break;
		case Constant.STATE_HTTPMAP_ALL_FINISH:
			// Hot elements are requested only once all tile downloads finish, which keeps the two
			// kinds of download apart on the download thread.
			System.out.println("all DOWNLOADED then start down load hot");
			startDownLoadHot();
			break;
		case Constant.STATE_HTTPMAP_ALL_CANCEL:
			break;
		case Constant.STATE_HTTPMAP_OPER_FAILD:
			mapView.repaint(false);
			break;
		}
	}

	public void onMyTouchLongClick(int x, int y, View view) {
		initAddFavResource(x, y);
	}

	/**
	 * Any touch on the map first hides the bubble and the add-favourite button.
	 */
	public void onMyTouchDown(int x, int y, View view) {
		hiddenBubble();
		hiddenFavBt();
	}

	/**
	 * Set once the user accepts the first dig confirmation; later digs on this instance skip the
	 * dialog.
	 */
	private boolean digHint = false;

	/**
	 * In a point-selection mode the tap only places the selection button. Its new listener keeps
	 * this tap's x and y, and its click resets the mode before starting the next screen. In normal
	 * mode the tap looks for a hot element. A tap on the bubble opens details or checks in.
	 */
	public void onMyTouchUp(final int x, final int y, View view) {
		if (view == mapView) {
			if (action == Constant.ACTION_MAP_CLICK_DIG) {// 挖宝
				if (!digHint) {
					CommonUtil.showConfirmDialg(this, getString(R.string.dig_title), getString(R.string.dig_confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									digHint = true;
									startToDigAtPos(x, y);
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining the first confirmation leaves dig mode, so the
									// next tap acts normally.
									action = Constant.ACTION_MAP_CLICK_NORMAL;
								}
							});
				} else {
					startToDigAtPos(x, y);
				}
			} else if (action == Constant.ACTION_MAP_CLICK_ARRIVEHERE_AIM) {// 到这里去
				initAimPointResource(x, y);
				mapPointSelect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						returnNormalIntentAndAction();
						// Tap coordinates at the current level are scaled by 2 to the power of the
						// level for the bus search. For example, (300, 150) at level 2 is sent as
						// (1200, 600).
						int[] point_xy = MapUtil
								.getCurrentLevelMapXYFromClick(x, y);
						Intent intent = new Intent(MapShowActivity.this,
								BusSearchTabActivity.class);
						intent.putExtra("map_x", point_xy[0]
								* (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
						intent.putExtra("map_y", point_xy[1]
								* (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
						intent.putExtra("dataType", "arrive");
						startActivityForResult(intent, Constant.REQUEST_BUS_EXCHANGE_SEARCH);
					}
				});
			} else if (action == Constant.ACTION_MAP_CLICK_STARTHERE_AIM) { // 从这里出发
				initAimPointResource(x, y);
				mapPointSelect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						returnNormalIntentAndAction();
						int[] point_xy = MapUtil
								.getCurrentLevelMapXYFromClick(x, y);
						Intent intent = new Intent(MapShowActivity.this,
								BusSearchTabActivity.class);
						intent.putExtra("map_x", point_xy[0]
								* (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
						intent.putExtra("map_y", point_xy[1]
								* (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
						intent.putExtra("dataType", "start");
						startActivityForResult(intent, Constant.REQUEST_BUS_EXCHANGE_SEARCH);
					}
				});
			} else if (action == Constant.ACTION_MAP_CLICK_ROUNDSEARCH_AIM) {
				initAimPointResource(x, y);
				mapPointSelect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						returnNormalIntentAndAction();
						// Round search takes level-0 coordinates straight from the tap, so no
						// scaling is applied.
						int[] point_xy = MapUtil.get0LevelXYFromClick(x, y);
						Intent intent = new Intent(MapShowActivity.this,
								RoundSearchActivity.class);
						intent.putExtra("map_x", point_xy[0]);
						intent.putExtra("map_y", point_xy[1]);
						intent.putExtra("centerName",
								getString(R.string.pointOnMap));
						startActivityForResult(intent, Constant.REQUEST_ROUND_SEARCH);
					}
				});
			} else if (action == Constant.ACTION_MAP_CLICK_SHARE_POS_SMS) {
				initAimPointResource(x, y);
				mapPointSelect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						returnNormalIntentAndAction();
						int[] absXY = MapUtil.get0LevelXYFromClick(x, y);
						// The shared address carries the tapped level-0 coordinates, the city code
						// and the current zoom level. The text is sent with ACTION_SEND as plain
						// text.
						String url = "http://mobile.citymap.example/CityData/Pic.aspx?x="
								+ absXY[0] + "&y=" + absXY[1] + "&citycode="
								+ CityConfig.CITY_CONFIG.cityCode + "&level="
								+ WindowParams.ZOOM_MAP_LEVEL;
						String sms = getString(R.string.send_client_msg_iamhere1)
								+ url + getString(R.string.send_client_msg_iamhere2);
						Uri smsToUri = Uri.parse("smsto://");
						Intent mIntent = new Intent(android.content.Intent.ACTION_SEND,
								smsToUri);
						mIntent.setType("text/plain");
						mIntent.putExtra("android.intent.extra.TEXT", sms);
						startActivity(mIntent);
					}
				});
			} else {
				onMyTouchHotEle(x, y);
			}
		} else if (view == bubble.getBubbleView()) {
			int type = bubble.getType();
			// An undefined bubble type ignores the tap.
			if (type == BUSINESS_DATA_TYPE_UNDEFINED)
				return;
			// The bubble view's tag is an Integer. Tag 1 opens a detail screen by data
			// type (4001 entity, 4007 station, 4002 company); any other tag checks in at the
			// place.
			int tag = (Integer) view.getTag();
			if (tag == Bubble.TAG_SHOW_DETAIL) {
				if (type == BUSINESS_DATA_TYPE_ENTITY) {
					BusinessData eData = (BusinessData) bubble.getCityMapData();
					Intent intent = new Intent(this,
							BusinessEntityDetailActivity.class);
					intent.putExtra("DATA", eData);
					// Entities open with "Trusted" false and companies with "Trusted" true;
					// stations pass only their id and name.
					intent.putExtra("Trusted", false);
					startActivity(intent);
				} else if (type == BUS_SEARCH_STATION) {// 车站
					Intent intent = new Intent(this,
							BusinessBusStationDetailActivity.class);
					intent.putExtra("StationId", bubble.getCityMapData()
							.getId());
					intent.putExtra("StationName", bubble.getCityMapData()
							.getName());
					startActivity(intent);
				} else if (type == BUSINESS_DATA_TYPE_COMPANY) {// 公司
					BusinessData eData = (BusinessData) bubble.getCityMapData();
					Intent intent = new Intent(this,
							BusinessCompanyDetailActivity.class);
					intent.putExtra("DATA", eData);
					intent.putExtra("Trusted", true);
					startActivity(intent);
				}
			} else {
				snsCheck(bubble.getCityMapData());
			}
		}
	}

	/**
	 * The button is created once and re-added so its bottom centre sits on the tap: left = x -
	 * width / 2, top = y - height. For example, a 40x60 icon at (200, 300) goes to (180, 240). The
	 * click adds a favourite at level-0 coordinates after a login check, then removes the button.
	 */
	private void initAddFavResource(final int x, final int y) { // 添加收藏
		if (addFavPointBtn == null) {
			addFavPointBtn = new Button(this);
			addFavPointBtn.setBackgroundResource(R.drawable.fav_add_sel);
		}
		int tImgWidth = getResources()
				.getDrawable(R.drawable.fav_add_up).getIntrinsicWidth();
		int tImgHeight = getResources()
				.getDrawable(R.drawable.fav_add_up).getIntrinsicHeight();

		absLayout.removeView(addFavPointBtn);
		absLayout.addView(addFavPointBtn, new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, x
						- tImgWidth / 2, y - tImgHeight));
		addFavPointBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SNSData4User.getSNSSelfUser().isLogin()) {
					userLogin(true);
				} else {
					int[] point = MapUtil.get0LevelXYFromClick(x, y);
					SNSAction4FavAdd favAdd = new SNSAction4FavAdd(
							MapShowActivity.this, point[0], point[1]);
					favAdd.showByDialog();
					hiddenFavBt();
				}
			}
		});
	}

	/**
	 * Places the selection button with the same bottom-centre anchoring as the favourite button.
	 * Callers set its click listener afterwards, because the target screen depends on the mode.
	 */
	private void initAimPointResource(int x, int y) {
		if (mapPointSelect == null) {
			mapPointSelect = new Button(this);
			mapPointSelect.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.select_point_sel));
		}
		int tImgWidth = getResources().getDrawable(R.drawable.select_point_up)
				.getIntrinsicWidth();
		int tImgHeight = getResources()
				.getDrawable(R.drawable.select_point_up).getIntrinsicHeight();
		absLayout.removeView(mapPointSelect);
		absLayout.addView(mapPointSelect, new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, x
						- tImgWidth / 2, y - tImgHeight));
	}

	public void onMyTouchMove(int x, int y, View view) {
		// In dig mode x and y are added to the dig view's position, so here they act as a movement
		// offset that keeps the animation with the dragged map.
		if (action == Constant.ACTION_MAP_CLICK_DIG) {
			View v = absLayout.findViewById(Constant.ID_DIGVIEW);
			if (v != null) {
				v.setLayoutParams(new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						((AbsoluteLayout.LayoutParams) v.getLayoutParams()).x
								+ x, ((AbsoluteLayout.LayoutParams) v
								.getLayoutParams()).y
								+ y));
			}
		} else if (action == Constant.ACTION_MAP_CLICK_ARRIVEHERE_AIM
				|| action == Constant.ACTION_MAP_CLICK_STARTHERE_AIM
				|| action == Constant.ACTION_MAP_CLICK_ROUNDSEARCH_AIM
				|| action == Constant.ACTION_MAP_CLICK_SHARE_POS_SMS) {
			// Dragging in a point-selection mode removes the on-map buttons but keeps the fields,
			// so the next tap adds the same selection button again.
			absLayout.removeView(mapPointSelect);
			absLayout.removeView(addFavPointBtn);
		}
	}

	/**
	 * MapView callback; it queues a local read of the tiles now in mapList.
	 */
	public void onMapNeedReLoadFromLocal() {
		startReadMap();
	}

	@Override
	public void afterMapReLoadDo() {
		// The show is posted to the main-thread handler, and only when a bubble is current.
		if (bubbleData != null) {
			mapShowHandler.sendEmptyMessage(Constant.WHAT_MSG_DONE_MAPMOVE);
		}
	}

	private void onMyTouchHotEle(int x, int y) { // 当地图上没有相关兴趣点的时候对背景地图的点击事件处理
		// A hit centres the map on the tapped point with the animated move, which keeps the
		// bubble, drawn at the screen centre, over the point.
		int[] absXY = MapUtil.getCurrentLevelMapXYFromClick(x, y);
		CityMapDataOnMap clickedData = MapUtil.searchHotData(absXY);
		if (clickedData != null) {// 当数据等于null的时候，说明没有点击到兴趣点上面;否则显示气泡
			showBubbles(clickedData);
			mapView.postMoveScreenToNewCenterPos(absXY[0], absXY[1]);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mapshow_back:
			this.finish();
			break;
		case R.id.myPositionBt:
			showMyPosition();
			break;
		case R.id.showListBt: { // 显示当前的列表
			Intent intent = null;
			// The list screen is chosen by the runtime array type of the cached list. Blur-search
			// arrays go to the result or round-search screen according to historyType, both
			// transfer types share one screen, and any other type opens nothing. The button is
			// shown only when CACHE_LIST is set.
			if (BusinessUtil.CACHE_LIST.getCityMapDataList() instanceof BusinessBlurSearchData[]) {
				if (BusinessUtil.historyType == BusinessUtil.BLURSEARCH) {
					intent = new Intent(this, BusinessResultListActivity.class);
				} else if (BusinessUtil.historyType == BusinessUtil.ROUNDSEARCH) {
					intent = new Intent(this,
							BusinessRoundSearchActivity.class);
				}
			} else if (BusinessUtil.CACHE_LIST.getCityMapDataList() instanceof BusinessBusLineRoot[]) {
				intent = new Intent(this, BusinessBusLineListActivity.class);
				intent.putExtra("SELECTED_LINE", true);
			} else if (BusinessUtil.CACHE_LIST.getCityMapDataList() instanceof BusinessBusStationData[]) {
				intent = new Intent(this, BusinessBusStationListActivity.class);
			} else if (BusinessUtil.CACHE_LIST.getCityMapDataList() instanceof BusinessBusTransferTargetData[]) { // transfer
				intent = new Intent(this, BusinessBusTransforActivity.class);
			} else if (BusinessUtil.CACHE_LIST.getCityMapDataList() instanceof BusinessBusTransforData[]) { // transfer
				intent = new Intent(this, BusinessBusTransforActivity.class);
			}
			if (intent != null) {
				intent.putExtra("DATA", BusinessUtil.CACHE_LIST);
				startActivity(intent);
			}
			break;
		}
		case R.id.cleanListBt: {// 清除当前的列表
			// Clearing removes both bus-search marks and then resets the business cache, pictures
			// and buttons.
			BusSearchTabActivity.cleanMarkArriveAttribute();
			BusSearchTabActivity.cleanMarkStartAttribute();
			cleanCacheWithMisuc();
			break;
		}
		case R.id.zoomOutBt:
			zoomOut();
			break;
		case R.id.zoomInBt:
			zoomIn();
			break;
		case R.id.mapshowBusSearchBt: // 公交查询
		{
			returnNormalIntentAndAction();
			Intent intent2 = new Intent(this,
					BusSearchTabActivity.class);
			this.startActivityForResult(intent2, Constant.REQUEST_BUS_EXCHANGE_SEARCH);
			break;
		}

		case R.id.mapshowRoundSearch: // 周边查询
		{
			returnNormalIntentAndAction();
			Intent intent3 = new Intent(this,
					RoundSearchActivity.class);
			// With a verified fix inside the city, the current position is passed as the search
			// centre, scaled by 2 to the power of the level like the tap coordinates above.
			// Otherwise the screen opens without a centre.
			if (verifyGPSInfo()) {
				int[] res = MapUtil.convertLL2MapPixel(GPSInfo.getGPSInfo()
						.getLat(), GPSInfo.getGPSInfo().getLng());
				if (MapUtil.isInCity(res[0], res[1])) { // 在城市的有效区域内
					res[0] *= (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
					res[1] *= (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
					intent3.putExtra("map_x", res[0]);
					intent3.putExtra("map_y", res[1]);
					intent3.putExtra("centerName", getString(R.string.myPos));
				}
			}
			this.startActivityForResult(intent3, Constant.REQUEST_ROUND_SEARCH);
			break;
		}
		case R.id.mapshowBlurSearchEt: {
			returnNormalIntentAndAction();
			// The click mode is reset first, and then the platform search UI opens.
			this.onSearchRequested();
			break;
		}
		}
	}

	private void showBubbles(CityMapDataOnMap data) {
		// The bubble is drawn at the screen centre, because callers centre the map on the data's
		// point. A null value hides the bubble and clears bubbleData.
		if (data != null) {
			bubbleData = data;
			bubble.showText(data, WindowParams.SCREEN_WIDTH / 2,
					WindowParams.SCREEN_HEIGHT / 2);
			bubble.setVisibility(View.VISIBLE);
		} else {
			hiddenBubble();
		}
	}

	private void hiddenBubble() {
		// Clearing the static data as well keeps onStart from showing this bubble again.
		bubbleData = null;
		if (bubble != null) {
			bubble.setVisibility(View.INVISIBLE);
		}
	}

	private CityMapDataOnMap getBubbleDataFromIntent() {
		// bubbleData is overwritten on every call, with null when the intent has no DATA extra, so
		// an intent without data also clears an earlier bubble.
		CityMapDataOnMap cd = (CityMapDataOnMap) (this.getIntent()
				.getSerializableExtra("DATA"));
		if (cd != null) {
			bubbleData = cd;
		} else {
			bubbleData = null;
		}
		return bubbleData;
	}

	public void onDataError(int errorType, String msg) {
		super.onDataError(errorType, msg);
	}

	public void onDataFinish(int dataType, BusinessData[] bd) {
		super.onDataFinish(dataType, bd);
		Intent intent = null;
		// A station result opens the station list, with an empty list when bd is null. A favourite
		// result shows a message and passes the type to mapShowHandler.
		if (dataType == BUS_SEARCH_STATION) {
			CityMapDataList bdList = new CityMapDataList();
			if (bd != null) {
				bdList.setCityMapDataList(bd);
			}
			intent = new Intent(this, BusinessBusStationListActivity.class);
			intent.putExtra("DATA", bdList);
		} else if (dataType == BUSINESS_DATA_TYPE_ADD_FAVORITE) { // 收藏
			sendMsgToMainUIFromSubThread("添加收藏成功!");
			mapShowHandler.sendEmptyMessage(dataType);
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	public void onDataFinish2(int dataType, CityMapDataList dataList,
			Bundle extra) {
		super.onDataFinish2(dataType, dataList, extra);
		Intent intent = null;
		// Non-null results replace the global cache and mark it as a blur search, so the list
		// button later opens the result screen. The key comes from the intent onNewIntent stored:
		// the QUERY extra first, then the data string.
		if (dataType == BUSINESS_DATA_TYPE_BLURSEARCH) {
			if (dataList != null) {
				BusinessUtil.RESET_GLOBAL_DATA(dataList);
				BusinessUtil.historyType = BusinessUtil.BLURSEARCH;
			}
			intent = new Intent(this, BusinessResultListActivity.class);
			Intent in = getIntent();
			String key = in.getStringExtra(SearchManager.QUERY);
			if (TextUtils.isEmpty(key)) {
				key = in.getDataString();
			}
			intent.putExtra("DATA", dataList);
			intent.putExtra("key", key);
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The centre is taken at the current level using the old screen size and stored in the
		// intent before the size is updated. mapViewSizeChanged reads it back after the view
		// resizes and moves the map there.
		hiddenBubble();
		int[] xy = MapUtil.getCurrentLevelMapXYFromClick(
				WindowParams.SCREEN_WIDTH / 2, WindowParams.SCREEN_HEIGHT / 2);
		getIntent().putExtra("REUSE_INIT_X", xy[0]);
		getIntent().putExtra("REUSE_INIT_Y", xy[1]);
		int[] screenSize = CommonUtil.getScreenSize(this);
		WindowParams.setWindowParams(screenSize[0], screenSize[1]);
		super.onConfigurationChanged(newConfig);
	}

	private void returnNormalIntentAndAction() {
		// Removes the selection and favourite buttons and drops their fields, so the next
		// selection creates a new button, then resets the click mode.
		if (mapPointSelect != null)
			absLayout.removeView(mapPointSelect);
		mapPointSelect = null;
		hiddenFavBt();
		action = Constant.ACTION_MAP_CLICK_NORMAL;
	}

	private void hiddenFavBt() {
		if (addFavPointBtn != null) {
			absLayout.removeView(addFavPointBtn);
		}
		addFavPointBtn = null;
	}

	/**
	 * Handles location for the map screen. opeanLocationService and cancelGPS follow the
	 * activity's start and stop, aimPoint starts a one-off lookup, and every fix goes to the
	 * shared GPSInfo. It uses the outer activity's root flag, mapView and jumpMoveMapToNewPos.
	 */
	public class GPSManger implements LocationListener, GoogleMapListener {
		public static final short TYPE_SATELLITE = 0;
		public static final short TYPE_TOWER = 1;
		public static final short TYPE_WIFI = 2;
		public static final short TYPE_GOOGLE_NETWORK = 3;

		private LocationManager locationManager = null;

		/**
		 * Keeps the location-settings dialog to once per GPSManger, and so to once per activity
		 * instance.
		 */
		private boolean alert = false;

		public GPSManger() {
			locationManager = (LocationManager) MapShowActivity.this
					.getSystemService(Context.LOCATION_SERVICE);
		}

		public void cancelGPS() {
			locationManager.removeUpdates(GPSManger.this);
		}

		/**
		 * GPS is preferred when both providers are on; updates come at most every 5000 ms and 10
		 * m. With both providers off, only the root map offers the settings screen, and it
		 * registers nothing.
		 */
		public void opeanLocationService() {
			LocationManager alm = (LocationManager) MapShowActivity.this
					.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean netWork = alm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!gps && !netWork) {
				if (!alert && root) {
					alert = true;
					CommonUtil.showChooiceDialg(
							MapShowActivity.this,
							"设置",
							"你的卫星定位和网络定位都没开启,是否要设置?",
							"设置",
							"取消",
							null,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 打开系统定位设置
									Intent myIntent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(myIntent);
								}
							}, null);

				}
				return;
			} else if (gps) {
				regGPSProvider();
			} else if (netWork) {
				regNetWorkProvider();
			}
		}

		private void regGPSProvider() {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 5000, 10, GPSManger.this);
		}

		private void regNetWorkProvider() {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 5000, 10,
					GPSManger.this);
		}

		/**
		 * Returns true once a request is issued, which does not mean a position was obtained. For
		 * the tower type, a ready SIM's operator string is split into MCC and MNC, for example
		 * "12345" into 123 and 45. A SIM that is not ready falls back to Wi-Fi. Any exception,
		 * such as a substring on an operator string shorter than five characters, is printed and
		 * yields false.
		 */
		public boolean aimPoint(short serviceType) {
			try {
				if (serviceType == TYPE_SATELLITE) { // GPS satellite
					regGPSProvider();
					return true;
				} else if (serviceType == TYPE_GOOGLE_NETWORK) { // network
					// only(google
					// map)
					regNetWorkProvider();
					return true;
				} else if (serviceType == TYPE_TOWER) { // tower of Base
					// Station
					TelephonyManager tm = (TelephonyManager) MapShowActivity.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
						String networkOp = tm.getNetworkOperator();
						int mcc = MyNumber.IntegerValueOf(networkOp
								.substring(0, 3));
						int mnc = MyNumber.IntegerValueOf(networkOp
								.substring(3, 5));
						return requestLocationUpdatesByTower(
								tm.getCellLocation(), mcc, mnc);
					} else {
						return aimPoint(TYPE_WIFI);
					}
				} else if (serviceType == TYPE_WIFI) { // WIFI
					return requestLocationByWIFI();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * The result depends only on whether WifiManager returns connection info.
		 */
		private boolean requestLocationByWIFI() {
			WifiManager wifiMger = (WifiManager) MapShowActivity.this
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectedWifi = wifiMger.getConnectionInfo();
			if (connectedWifi == null) {
				return false;
			}

			return true;
		}

		/**
		 * A GSM cell's id and area code, with MCC and MNC, go to GoogleMapService with this object
		 * as listener, so the answer arrives through onGPSReceived. Any other cell type falls back
		 * to the Wi-Fi path.
		 */
		private boolean requestLocationUpdatesByTower(CellLocation cell,
				int mcc, int mnc) {
			GoogleMapService gmService = new GoogleMapService(this);
			boolean result;
			if (cell instanceof GsmCellLocation) {
				GsmCellLocation gsmCL = (GsmCellLocation) cell;
				int cid = gsmCL.getCid();
				int lac = gsmCL.getLac();
				gmService.requireLocaitonFromGoogleAPI(cid, lac, mcc, mnc,
						null);
				result = true;
			} else {
				result = aimPoint(TYPE_WIFI);
			}
			return result;
		}

		public void onLocationChanged(Location location) {
			// The provider's fix time is stored with the position, and the map repaints so the new
			// position can be drawn.
			long locationTime = location.getTime();
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			GPSInfo.getGPSInfo().setGPSInfo(lat, lng, locationTime);
			mapView.repaint(true);
		}

		/**
		 * Converts latitude and longitude to map pixels and centres the map there with animation,
		 * but only when the point lies inside the current city; otherwise it shows a message.
		 */
		private void localizeMap(double latitude, double longitude) {
			int[] res = MapUtil.convertLL2MapPixel(latitude, longitude);
			if (!MapUtil.isInCity(res[0], res[1])) { // 不在城市的有效区域内
				Toast.makeText(MapShowActivity.this,
						"你现在不在当前城市中,无法给你定位...", Toast.LENGTH_SHORT).show();
			} else {
				jumpMoveMapToNewPos(res[0], res[1], true);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle bundle) {
		}

		public void onErrorOccured(int errorType, String message) {
		}

		public void onGPSReceived(double latitude, double longitude) {
			// The tower lookup carries no fix time, so the current time is stored with it.
			GPSInfo.getGPSInfo().setGPSInfo(latitude, longitude, System.currentTimeMillis());
		}
	}

	@Override
	public void onSNSDataError(int errorType, String msg) {
		// Dig errors go to mapShowHandler with a 2000 ms delay, so the dig animation plays before
		// the dialog; other errors go through the base class's message helper.
		dissmissProgress();
		if (errorType == STATE_ERROR_DIG) {
			Message message = mapShowHandler.obtainMessage();
			message.obj = msg;
			message.what = STATE_ERROR_DIG;
			mapShowHandler.sendMessageDelayed(message, 2000);
		} else {
			sendMsgToMainUIFromSubThread(msg);
		}
	}

	@Override
	public void onSNSDataFinished(int dataType, SNSData[] snsData, Bundle extra) {
		dissmissProgress();
		// A found gift is passed as the first SNS item in the message's "DATA" bundle, which the
		// handler reads back, with the same 2000 ms delay as errors.
		if (dataType == ACTION_DONE_GET_GIFT) { // 挖宝成功
			Message message = mapShowHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putSerializable("DATA", snsData[0]);
			message.setData(bundle);
			message.what = ACTION_DONE_GET_GIFT;
			mapShowHandler.sendMessageDelayed(message, 2000);
		}
	}

	private void quitSystem() {
		// Confirming stores the user's last city code and then kills the whole process, which also
		// ends the reused loader threads.
		CommonUtil.showConfirmDialg(this, getString(R.string.quit),
				getString(R.string.question),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sp = MapShowActivity.this
								.getSharedPreferences("userconfig",
										MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("lastcitycode",
								SNSData4User.getSNSSelfUser().getLastCityCode());
						editor.commit();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}, null);
	}

	/** 地图移动到新的坐标 */
	private void jumpMoveMapToNewPos(int nextX, int nextY, boolean animation) {
		// Integer.MAX_VALUE in either coordinate means "no target", and nothing happens. An
		// animated move is posted to the view; otherwise the centre is set at once and the tiles
		// are read again.
		if (nextX != Integer.MAX_VALUE && nextY != Integer.MAX_VALUE) {
			if (animation) {
				mapView.postMoveScreenToNewCenterPos(nextX, nextY);
			} else {
				MapSwitcher.getInstance().initiMapCenter(nextX, nextY);
				startReadMap();
			}
		}
	}

	/** 显示当前位置 */
	private void showMyPosition() {
		// The position marker picture is loaded before anything is drawn. Without a verified fix,
		// only a message is shown.
		MapUtil.initManPic(this);
		hiddenBubble();
		if (verifyGPSInfo()) {
			gpsManager.localizeMap(GPSInfo.getGPSInfo().getLat(), GPSInfo
					.getGPSInfo().getLng());
		} else {
			Toast.makeText(this,
					"暂时没有获取到你的当前位置...", Toast.LENGTH_SHORT).show();
		}
	}

	/** 清除缓存 */
	private void cleanCacheWithMisuc() {
		// Leaves all four business caches null, which is the state onStart tests to decide whether
		// to clear the overlay again.
		BusinessUtil.RESET_GLOBAL_DATA(null);
		MapUtil.releaseHistoryListPic();
		btClean.setVisibility(View.GONE);
		btShowList.setVisibility(View.GONE);
		mapView.repaint(true);
	}

	/** 通用签到程序 */
	private void snsCheck(CityMapDataOnMap checkPlace) {
		// The place's class decides the check-in type: entity classes map to entity and company or
		// shop classes to company. LoginConfig and blur-search data choose by a field, where 1
		// means entity and any other value company. Any other class is passed on as undefined.
		if (!SNSData4User.getSNSSelfUser().isLogin()) {
			userLogin(true);
		} else {
			int placeType = BUSINESS_DATA_TYPE_UNDEFINED;
			if (checkPlace instanceof HotEntity
					|| checkPlace instanceof BusinessEntityData) {
				placeType = BUSINESS_DATA_TYPE_ENTITY;
			} else if (checkPlace instanceof BusinessCompanyData
					|| checkPlace instanceof SNSData4EShop) {
				placeType = BUSINESS_DATA_TYPE_COMPANY;
			} else if (checkPlace instanceof LoginConfig) {
				LoginConfig login = (LoginConfig) checkPlace;
				if (login.getJumpAimType() == 1) {
					placeType = BUSINESS_DATA_TYPE_ENTITY;
				} else {
					placeType = BUSINESS_DATA_TYPE_COMPANY;
				}
			} else if (checkPlace instanceof BusinessBlurSearchData) {
				int b_type = ((BusinessBlurSearchData) checkPlace).getType();
				if (b_type == 1) {
					placeType = BUSINESS_DATA_TYPE_ENTITY;
				} else {
					placeType = BUSINESS_DATA_TYPE_COMPANY;
				}
			}
			checkIn(checkPlace, placeType);
		}
	}

	private void showDigContinueConfirm(String hint) {
		View view = LayoutInflater.from(this).inflate(R.layout.dig_cimelia,
				null);
		final AlertDialog mDialog = new AlertDialog.Builder(this).setView(view)
				.setInverseBackgroundForced(true).setTitle("挖宝")
				.show();
		TextView tv = (TextView) view.findViewById(R.id.giftInfo);
		tv.setText(hint);
		Button continueDig = (Button) view.findViewById(R.id.continueDig);
		continueDig.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Continue returns to dig mode, which showDigAnimation had switched off; stop
				// keeps the normal mode.
				action = Constant.ACTION_MAP_CLICK_DIG;
				mDialog.dismiss();
			}
		});
		Button stopDig = (Button) view.findViewById(R.id.stopDig);
		stopDig.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				action = Constant.ACTION_MAP_CLICK_NORMAL;
				mDialog.dismiss();
			}
		});
	}

	private void startToDigAtPos(int x, int y) {
		// Digging needs a login; without one, the animation and gift request do not start.
		if (!SNSData4User.getSNSSelfUser().isLogin()) {
			userLogin(true);
		} else {
			showDigAnimation(x, y);
		}
	}

	/**
	 * The dig view is created once and reused. frameAnimation is set only by showDigAnimation, and
	 * stopDigAnimation reads it when a dig result arrives.
	 */
	private ImageView digView;
	private AnimationDrawable frameAnimation;

	private void stopDigAnimation() {
		// Stops and removes the animation only while it runs and is still attached, so a second
		// stop does nothing.
		if (frameAnimation.isRunning() && digView.getParent() != null) {
			frameAnimation.stop();
			absLayout.removeView(digView);
		}
	}

	private void showDigAnimation(int x, int y) {
		// A new dig starts only when no dig view is in the layout, so taps during a running dig
		// are ignored. The view is placed at (x - 100, y - 90) from the tap.
		View v = absLayout.findViewById(Constant.ID_DIGVIEW);
		if (v == null) {
			if (digView == null) {
				digView = new ImageView(this);
				digView.setId(Constant.ID_DIGVIEW);
			}
			absLayout.addView(digView, new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					x - 100, y - 90));
			digView.setBackgroundResource(R.drawable.dig);
			frameAnimation = (AnimationDrawable) digView.getBackground();
			frameAnimation.start();
			int[] xy = MapUtil.get0LevelXYFromClick(x, y);
			// The mode returns to normal right away, so the next tap does not dig until the user
			// picks continue in the result dialog.
			action = Constant.ACTION_MAP_CLICK_NORMAL;

			// SNS
			service = new SNSService4User(this); // 挖宝
			((SNSService4User) service).getGift(
					SNSData4User.getSNSSelfUser(),
					CityConfig.CITY_CONFIG.cityCode, xy[0], xy[1]);
		}
	}

	private void removeUselessDataFromIntent() {

	}

}
