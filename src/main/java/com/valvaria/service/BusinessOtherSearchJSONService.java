/*
 * Runs two keyword searches against the city-map server, each on a new thread, and reports the
 * outcome to the inherited listener. Each search builds a JSON parameter object holding the
 * current city code. It URL-encodes that object onto the CONSTANT_URL query and POSTs it through
 * getDataFromSer. A reply with code 1 and a positive count becomes value objects for the listener,
 * and anything else becomes onDataError. Callbacks run on the worker thread, and none is made when
 * unShowData clears the shared flag mid-request.
 */
package com.valvaria.service;

import com.valvaria.listener.BusinessDataListener;
import com.valvaria.util.MyJSONObject;
import com.valvaria.vo.BusinessBlurSearchData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.CityMapDataList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessOtherSearchJSONService extends BusinessService{

	public BusinessOtherSearchJSONService(BusinessDataListener dataListener) {
		super(dataListener);
	}

	/**
	 * Pages are chosen by index and size, sent as pageIndex and pageSize. The method returns at
	 * once, and the result arrives later through onDataFinish2 with ROUND_SEARCH or through
	 * onDataError.
	 */
	public void round_Search(final String sKeyWords, final int x, final int y, final int index, final int size) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://api.citymap.example//?req=L_S_FUZZYAROUNDSEARCH_PAGE" + CONSTANT_URL();
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("sKeyWords", sKeyWords);
					jsonObj.put("x", x);
					jsonObj.put("y", y);
					jsonObj.put("pageIndex", index);
					jsonObj.put("pageSize", size);
					jsonObj.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);
					try {
						// The encoded JSON becomes the value of the trailing p= parameter; every
						// Java runtime supports UTF-8, so the catch is not reached in practice.
						url += URLEncoder.encode(jsonObj.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Reset just before sending so an earlier unShowData does not silence this
					// search; only a call made while getDataFromSer blocks drops the reply.
					flag = true;
					MyJSONObject data = getDataFromSer(url);
					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) {
								// searchNums counts the rows in this reply and sizes the array,
								// while totalNums is stored separately as the list total.
								int searchNums = data.getInt("searchNums");
								if (searchNums > 0) {
									BusinessBlurSearchData[] searchData = new BusinessBlurSearchData[searchNums];
									JSONArray roundArray = data.getJSONArray("search");
									for (int i = 0; i < searchNums; i++) {
										searchData[i] = new BusinessBlurSearchData();
										JSONObject roundObj = (JSONObject) roundArray.get(i);
										searchData[i].setX(roundObj.getInt("X"));
										searchData[i].setY(roundObj.getInt("Y"));
										searchData[i].setType(roundObj.getInt("RecordType"));
										searchData[i].setAddress(roundObj.getString("Address"));
										// RecordType 1 takes its id from OwnerID and any other
										// type from CompanyID; the name comes from OCName either
										// way.
										if (roundObj.getInt("RecordType") == 1) {
											searchData[i].setId(roundObj.getInt("OwnerID"));
											searchData[i].setName(roundObj.getString("OCName"));
										} else {
											searchData[i].setId(roundObj.getInt("CompanyID"));
											searchData[i].setName(roundObj.getString("OCName"));
										}
									}
									CityMapDataList mapList = new CityMapDataList();
									mapList.setCityMapDataList(searchData);
									mapList.totalNum = data.getInt("totalNums");
									dataListener.onDataFinish2(BusinessDataListener.ROUND_SEARCH, mapList, null);
								} else {
									dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, ERROR_NULL);
								}
							} else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, data.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, ERROR_NET);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, ERROR_DATA);
				}
			}
		}.start();
	}

	/**
	 * Reports matches in the current city as BusinessData through onDataFinish with
	 * ROUND_SEARCH_CENTER, on its own thread like round_Search.
	 */
	public void target_Search(final String target) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://api.citymap.example//?req=B_S_TargetSearch" + CONSTANT_URL();
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("s", target);
					jsonObj.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);
					try {
						url += URLEncoder.encode(jsonObj.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					flag = true;
					MyJSONObject data = getDataFromSer(url);
					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) {
								int targetNums = data.getInt("targetNums");
								if (targetNums > 0) {
									JSONArray targetArray = data.getJSONArray("target");
									BusinessData[] targets = new BusinessData[targetNums];
									JSONObject place = null;
									for (int i = 0; i < targetArray.length(); i++) {
										place = (JSONObject) targetArray.get(i);
										targets[i] = new BusinessData();
										targets[i].setId(place.getInt("ID"));
										targets[i].setName(place.getString("Value"));
										targets[i].setX(place.getInt("X"));
										targets[i].setY(place.getInt("Y"));
									}
									dataListener.onDataFinish(BusinessDataListener.ROUND_SEARCH_CENTER, targets);
								} else {
									dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, ERROR_NULL);
								}
							}else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, data.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, ERROR_NET);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, ERROR_DATA);
				}
			}
		}.start();
	}
}
