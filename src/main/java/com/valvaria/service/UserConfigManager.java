/*
 * Asks a remote config service on a background thread whether a newer client build or newer city
 * map data exist, and hands the parsed answer to a ConfigListener. checkClientNewVersion packs the
 * client and device details into JSON, URL-encodes it into the request's p parameter and fetches
 * the reply through getDataFromSer from ConfigService. A reply with code 1 becomes one
 * SystemCheckConfig holding the client-update fields and per-city CityConfig entries, delivered
 * through onConfigFinish. A null reply, any other code or a JSON error yields onConfigError
 * instead.
 */
package com.valvaria.service;

import com.valvaria.listener.ConfigListener;
import com.valvaria.util.MyJSONObject;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.SystemCheckConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigManager extends ConfigService{
	/**
	 * Must be non-null, because every outcome calls it without a check.
	 */
	private ConfigListener cListener;

	public UserConfigManager(ConfigListener cListener){
		this.cListener = cListener;
	}
	
	/**
	 * 检查更新
	 * @param cityVersion
	 */
	public void checkClientNewVersion(final String cityVersion,String imei,String imsi,String smsc,int width,int height){
		// The method returns at once; the request and parsing run in this new thread, so results
		// arrive later and the listener is called on this worker thread, not on the caller's.
		new Thread(){
			public void run() {
				try {
					// The fixed query parameters are repeated inside the JSON; only the JSON
					// appended after p= carries the caller's values.
					String url = "http://mapi.citymap.example//?REQ=S_0_newCHECKUPDATE"+"&operation="+"Aladdin2009AD"+"&version="+"3.2"+"&p=";
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("clientVersion", "3.2");
					jsonUrl.put("cityVersion", cityVersion);
					jsonUrl.put("operation", "Aladdin2009AD");
					jsonUrl.put("smsc", smsc);
					jsonUrl.put("imsi", imsi);
					jsonUrl.put("imei", imei);
					jsonUrl.put("w", width);
					jsonUrl.put("h", height);
					try {
						// Encoding turns the JSON into a valid query value, for example braces and
						// quotes become percent escapes; if the charset were unavailable, the
						// request would go out with an empty p.
						url += URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// get
					MyJSONObject data = getDataFromSer(url);
					// A null result means the fetch gave no usable reply, and it is reported as
					// the same error as a bad code.
					if (data != null) {
						int code = data.getInt("code");

						// Code 1 is the only value treated as success.
						if (code == 1) {
							SystemCheckConfig stemConfig = new SystemCheckConfig();
							// 客户端新版本URL
							String newVersionUrl = data
									.getString("NewVersionUrl");
							// The new-version URL is stored only when the reply supplies one.
							if (newVersionUrl != null) {
								stemConfig
										.setNewClientUrl(newVersionUrl);
							}
							// 客户端新版本更新信息
							JSONArray tipsArray = data.getJSONArray("newVersionTips");
							if (tipsArray != null) {
								int num = tipsArray.length();
								// The tips array is sized first and then each slot is filled from
								// that entry's "tip" field, so three entries give a three-element
								// array.
								stemConfig.setNewClientTips(new String[num]);
								for (int i = 0; i < num; i++) {
									JSONObject tip = tipsArray.getJSONObject(i);
									stemConfig
											.getNewClientTips()[i] = tip
											.getString("tip");
								}
							}
							stemConfig
									.setNewClientVersion(data
											.getString("NewClientVersion"));
							stemConfig
									.setUpdateClient(data
											.getInt("ClientUpdate"));
							stemConfig
									.setNewCityVersion(data
											.getString("NewCityVersion"));
							stemConfig
									.setUpdateCity(data
											.getInt("CityUpdate"));
							// 城市信息
							JSONArray cityArray = data
									.getJSONArray("CityUpdateList");
							if (cityArray != null) {
								int len = cityArray.length();
								CityConfig[] citys = new CityConfig[len];
								for (int i = 0; i < len; i++) {
									JSONObject jsonObj = cityArray.getJSONObject(i);
									CityConfig single = new CityConfig();
									single.cityUpdateState = jsonObj
											.getInt("CMC_CityUpdateState");
									// State 3 carries only a city code, while states 1 and 2 carry
									// a full CityInfo object; any other state leaves the
									// CityConfig at its defaults but still gives it a slot in the
									// array.
									if (single.cityUpdateState == 3) {
										single.cityCode = jsonObj
												.getString("CMC_CityCode");
									}
									if (single.cityUpdateState == 1
											|| single.cityUpdateState == 2) {
										JSONObject json = jsonObj
												.getJSONObject("CityInfo");
										// Each CMC_ key and each later key maps onto one
										// CityConfig field; a missing key throws JSONException,
										// which abandons the whole reply and reports the error.
										single.areaCode = json
												.getInt("CMC_PID");
										single.id = json
												.getInt("CMC_ID");
										single.cityCode = json
												.getString("CMC_CityCode");
										single.cityName = json
												.getString("CMC_CityName");
										single.cityIP = json
												.getString("CMC_ServerIP");
										single.cityPort = json
												.getInt("CMC_ServerPort");
										single.initX = json
												.getInt("CMC_CenterX");
										single.initY = json
												.getInt("CMC_CenterY");
										single.imgW = json
												.getInt("CMC_PicWidth");
										single.imgH = json
												.getInt("CMC_PicHeight");
										single.minX = json
												.getInt("CMC_StartX");
										single.maxX = json
												.getInt("CMC_EndX");
										single.minY = json
												.getInt("CMC_StartY");
										single.maxY = json
												.getInt("CMC_EndY");
										single.level = json
												.getInt("CMC_Level");
										single.scope = json
												.getInt("CMC_Range");
										single.latIntercept = json
												.getDouble("CMC_LatIntercept");
										single.latX = json
												.getDouble("CMC_LatX");
										single.latY = json
												.getDouble("CMC_LatY");
										single.lngIntercept = json
												.getDouble("CMC_LngIntercept");
										single.lngX = json
												.getDouble("CMC_LngX");
										single.lngY = json
												.getDouble("CMC_LngY");
										single.xIntercept = json
												.getDouble("CMC_XIntercept");
										single.xLat = json
												.getDouble("CMC_XLat");
										single.xLng = json
												.getDouble("CMC_XLng");
										single.yIntercept = json
												.getDouble("CMC_YIntercept");
										single.yLat = json
												.getDouble("CMC_YLat");
										single.yLng = json
												.getDouble("CMC_YLng");
										single.version = json
												.getString("CMC_EditionNum");
										single.onLineRes = json.getString("OnlineRes");
										single.downloadRes = json.getString("DownloadRes");
										single.eShop = json.getInt("EShop");
										single.sbk1 = json.getString("SBK1");
										single.sbk2 = json.getString("SBK2");
										single.sbk3 = json.getString("SBK3");
										single.ibk1 = json.getInt("IBK1");
										single.ibk2 = json.getInt("IBK2");
										single.ibk3 = json.getInt("IBK3");
									}

									citys[i] = single;
								}
								stemConfig.setCityConfigs(citys);
							}
							// The listener takes an array, so the single result is wrapped in a
							// one-element array.
							SystemCheckConfig[] configs = { stemConfig };
							cListener.onConfigFinish(ConfigListener.ACTION_CONFIG_SYSTEM_CHECK_UP,
									configs);
						} else {
							cListener
									.onConfigError(ConfigListener.ERROR_CONFIG_SYSTEM_CHECK_UP);
						}
					}else{
						cListener
						.onConfigError(ConfigListener.ERROR_CONFIG_SYSTEM_CHECK_UP);
					}
				} catch (JSONException e) {
					// A bad field anywhere discards everything parsed so far, so the listener
					// never receives a partial result.
					cListener
							.onConfigError(ConfigListener.ERROR_CONFIG_SYSTEM_CHECK_UP);
					e.printStackTrace();
				}
			}
		}.start();
	}
}
