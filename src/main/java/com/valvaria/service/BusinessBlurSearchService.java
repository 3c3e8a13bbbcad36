/*
 * Runs fuzzy keyword searches against the city map server. Each request URL is built from a fixed
 * endpoint, the shared CONSTANT_URL() suffix and a URL-encoded JSON object of parameters, and
 * getDataFromSer parses the reply into a MyJSONObject. searchBlur runs on its own thread and
 * reports through the inherited listener. searchBlurSuggestion blocks the caller and returns its
 * result directly.
 */
package com.valvaria.service;

import com.valvaria.listener.BusinessDataListener;
import com.valvaria.util.MyJSONObject;
import com.valvaria.vo.BusinessBlurSearchData;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.CityMapDataList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessBlurSearchService extends BusinessService {

	public BusinessBlurSearchService(BusinessDataListener dataListener) {
		super(dataListener);
	}

	/**
	 * Reports at most one callback: BUSINESS_DATA_TYPE_BLURSEARCH with the page, or
	 * ERROR_BUSINESS_COMMON with a message. index and size are sent unchanged as pageIndex and
	 * pageSize.
	 */
	public void searchBlur(final String key, final int index, final int size) {
		Thread thread = new Thread() {
			public void run() {
				try {
					String url = "http://mapi.citymap.example//?REQ=L_S_FUZZYSEARCH_PAGE" + CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("sKeyWords", key);
					jsonUrl.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);
					jsonUrl.put("pageSize", size);
					jsonUrl.put("pageIndex", index);
					try {
						// UTF-8 is required on every Java platform, so the encoded parameters are
						// always appended.
						url = url + URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// flag is set before the blocking request and read after it. If flag is false
					// when the reply returns, the thread ends without any callback.
					flag = true;
					MyJSONObject fuzzyJSON = getDataFromSer(url);
					if (flag) {
						if (fuzzyJSON != null) {
							int code = fuzzyJSON.getInt("code");
							if (code == 1) {
								int searchNums = fuzzyJSON.getInt("searchNums");
								int totalNums = fuzzyJSON.getInt("totalNums");
								if (searchNums > 0) {
									JSONArray jArray = fuzzyJSON.getJSONArray("search");
									ArrayList<BusinessBlurSearchData> al = new ArrayList<BusinessBlurSearchData>();
									// Reads no more entries than both the reported count and the
									// array hold. For example, searchNums 10 with 8 array entries
									// reads 8.
									int count = Math.min(searchNums, jArray.length());
									for (int i = 0; i < count; i++) {
										MyJSONObject mJson = (MyJSONObject) jArray.getJSONObject(i);
										int type = mJson.getInt("RecordType");
										BusinessBlurSearchData singleData = null;
										// RecordType 1 takes its id from OwnerID and type 2 from
										// CompanyID. Any other type is skipped, so the list can be
										// shorter than count.
										if (type == 1) {
											singleData = new BusinessBlurSearchData();
											singleData.setId(mJson.getInt("OwnerID"));
										} else if (type == 2) {
											singleData = new BusinessBlurSearchData();
											singleData.setId(mJson.getInt("CompanyID"));
										} else {
											continue;
										}
										singleData.setType(type);
										singleData.setX(mJson.getInt("X"));
										singleData.setY(mJson.getInt("Y"));
										singleData.setName(mJson.getString("OCName"));
										singleData.setAddress(mJson.getString("Address"));
										al.add(singleData);
									}
									BusinessBlurSearchData[] bbsd_array = new BusinessBlurSearchData[al.size()];
									for (int j = 0; j < al.size(); j++) {
										bbsd_array[j] = al.get(j);
									}
									CityMapDataList dataList = new CityMapDataList();
									// totalNum carries the server's totalNums, which can exceed
									// the length of this page.
									dataList.totalNum = totalNums;
									dataList.setCityMapDataList(bbsd_array);
									dataListener.onDataFinish2(BusinessDataListener.BUSINESS_DATA_TYPE_BLURSEARCH,
											dataList, null);
								} else {
									// A successful reply with zero matches is reported as an
									// error, not as an empty list.
									dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "没有查询到你所需要的结果...");
								}
							} else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON,
										fuzzyJSON.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any missing or mistyped field abandons the whole page, so no partial list is
					// delivered.
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "数据解析出错,请重试...");
				}
			}
		};
		thread.start();
	}

	/**
	 * Blocks the calling thread for the request and returns the Value strings of up to
	 * min(searchNums, array length) suggestions. It returns null when there is no reply, the code
	 * is not 1, there are zero matches or a field fails to parse. Unlike searchBlur, it takes the
	 * city code as an argument and does not check flag.
	 */
	public String[] searchBlurSuggestion(String key, String cityCode) {
		try {
			String url = "http://mapi.citymap.example//?REQ=L_S_FuzzySuggest" + CONSTANT_URL();
			JSONObject jsonUrl = new JSONObject();
			jsonUrl.put("sKeyWords", key);
			jsonUrl.put("sCityCode", cityCode);
			try {
				url = url + URLEncoder.encode(jsonUrl.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MyJSONObject fuzzyJSON = getDataFromSer(url);
			if (fuzzyJSON != null) {
				int code = fuzzyJSON.getInt("code");
				if (code == 1) {
					int searchNums = fuzzyJSON.getInt("searchNums");
					if (searchNums > 0) {
						JSONArray jArray = fuzzyJSON.getJSONArray("search");
						int count = Math.min(searchNums, jArray.length());
						String[] res = new String[count];
						for (int i = 0; i < count; i++) {
							MyJSONObject mJson = (MyJSONObject) jArray.getJSONObject(i);
							res[i] = mJson.getString("Value");
						}
						return res;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
