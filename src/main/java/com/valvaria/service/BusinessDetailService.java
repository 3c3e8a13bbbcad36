/*
 * Fetches entity and company details, a page of an entity's companies, and per-user extra counts
 * for either one from the city map server. Each start and requie method starts a thread that
 * builds the request URL, calls getDataFromSer and reports through the inherited listener. The two
 * info methods make their calls in a fixed order on the same thread: first the base record, then
 * the extra data from getECExtraData. A listener therefore sees the base callback before the
 * EXTRA_FINISH one. getECExtraData is the shared synchronous helper and calls no listener itself.
 */
package com.valvaria.service;

import android.os.Bundle;

import com.valvaria.listener.BusinessDataListener;
import com.valvaria.util.MyJSONObject;
import com.valvaria.vo.BusinessCompanyData;
import com.valvaria.vo.BusinessEntityData;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.CityMapDataList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDetailService extends BusinessService {

	public BusinessDetailService(BusinessDataListener dataListener) {
		super(dataListener);
	}

	/**
	 * When code and status are both 1, delivers a one-element list as BUSINESS_DATA_TYPE_ENTITY
	 * and then ENTITY_EXTRA_FINISH. Every failure is reported as ERROR_BUSINESS_ENTITY_BASEINFO,
	 * and a status other than 1 is treated as no result.
	 */
	public void startEntityInfoService(final int entityId, final int userId) {
		Thread thread = new Thread() {
			public void run() {
				try {
					String url = "http://mapi.citymap.example//?REQ=L_I_OwnerInfo" + CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("oID", entityId);
					jsonUrl.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);
					try {
						url = url + URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The reply only leads to a callback if flag is still true once it arrives.
					flag = true;
					MyJSONObject ownInfoJSON = getDataFromSer(url);
					if (flag) {
						if (ownInfoJSON != null) {
							int code = ownInfoJSON.getInt("code");
							if (code == 1) {
								int status = ownInfoJSON.getInt("status");
								if (status == 1) {
									BusinessEntityData entity = new BusinessEntityData();
									MyJSONObject detail = ownInfoJSON.getJSONObject("owner");
									entity.setId(detail.getInt("OwnerID"));
									entity.setX(detail.getInt("X"));
									entity.setY(detail.getInt("Y"));
									entity.setName(detail.getString("OCName"));
									entity.setPhone(detail.getString("Telephone"));
									entity.setAddress(detail.getString("Address"));
									BusinessEntityData[] entityList = { entity };
									CityMapDataList dataList = new CityMapDataList();
									dataList.setCityMapDataList(entityList);
									dataListener.onDataFinish2(BusinessDataListener.BUSINESS_DATA_TYPE_ENTITY, dataList, null);
									
									// Passing companyId 0 leaves nCid out of the request. A failed
									// extra lookup still fires ENTITY_EXTRA_FINISH, with a null
									// bundle.
									Bundle bundle = getECExtraData(entityId, 0, CityConfig.CITY_CONFIG.cityCode, userId);
									dataListener.onDataFinish2(BusinessDataListener.ENTITY_EXTRA_FINISH, null, bundle);
								} else {
									dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_ENTITY_BASEINFO, "没有查询到你所需要的结果...");
								}
							} else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_ENTITY_BASEINFO, ownInfoJSON.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_ENTITY_BASEINFO, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// This branch can only run before the base callback, because getECExtraData
					// catches its own parse errors.
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_ENTITY_BASEINFO, "数据解析出错,请重试...");
				}
			}
		};
		thread.start();
	}

	// 分页查询某实体下的公司
	public void startCompanyListService(final int entityId, final int pageIndex, final int pageSize) {
		// Requests page pageIndex of size pageSize. A companyNums of 0 yields an empty array,
		// which is still delivered as BUSINESS_DATA_TYPE_COMPANY_LIST rather than as an error.
		Thread thread = new Thread() {
			public void run() {
				try {
					String url = "http://mapi.citymap.example//?REQ=L_I_OWNERCOMPANYS_PAGE" + CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("oID", entityId);
					jsonUrl.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);
					jsonUrl.put("pageIndex", pageIndex);
					jsonUrl.put("pageSize", pageSize);
					try {
						url = url + URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					flag = true;
					MyJSONObject companyListJSON = getDataFromSer(url);
					if (flag) {
						if (companyListJSON != null) {
							int code = companyListJSON.getInt("code");
							if (code == 1) {
								int companyNums = companyListJSON.getInt("companyNums");
								JSONArray cArray = companyNums > 0 ? companyListJSON.getJSONArray("companys") : null;
								// For example, companyNums 5 with 3 array entries builds 3
								// records. The companys array is not read when companyNums is 0,
								// so its absence does no harm in that case.
								int count = cArray != null ? Math.min(companyNums, cArray.length()) : 0;
								BusinessCompanyData[] companyDatas = new BusinessCompanyData[count];
								if (count > 0) {
									for (int i = 0; i < count; i++) {
										BusinessCompanyData company = new BusinessCompanyData();
										JSONObject singleCompanyJO = cArray.getJSONObject(i);
										company.setId(singleCompanyJO.getInt("CompanyID"));
										company.setName(singleCompanyJO.getString("OCName"));
										company.setAddress(singleCompanyJO.getString("Address"));
										company.setX(singleCompanyJO.getInt("X"));
										company.setY(singleCompanyJO.getInt("Y"));
										companyDatas[i] = company;
									}
								}
								CityMapDataList mapData = new CityMapDataList();
								// totalNums is read after the records are built, so if it is
								// missing the built page is discarded through the JSONException
								// branch.
								mapData.totalNum = companyListJSON.getInt("totalNums");
								mapData.setCityMapDataList(companyDatas);
								dataListener.onDataFinish2(BusinessDataListener.BUSINESS_DATA_TYPE_COMPANY_LIST, mapData, null);
							} else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, companyListJSON.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "数据解析出错,请重试...");
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Follows the same steps as startEntityInfoService for a company: it sends cID, reports
	 * BUSINESS_DATA_TYPE_COMPANY and then COMPANY_EXTRA_FINISH, and reports errors as
	 * ERROR_BUSINESS_COMPANY_BASEINFO.
	 */
	public void startCompanyInfoService(final int companyId, final int userId) {
		Thread thread = new Thread() {
			public void run() {
				try {
					String url = "http://mapi.citymap.example//?REQ=L_I_CompanyInfo" + CONSTANT_URL();
					JSONObject jsonUrl = new JSONObject();
					jsonUrl.put("cID", companyId);
					jsonUrl.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);
					try {
						url = url + URLEncoder.encode(jsonUrl.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					flag = true;
					MyJSONObject companyInfoJSON = getDataFromSer(url);
					if (flag) {
						if (companyInfoJSON != null) {
							int code = companyInfoJSON.getInt("code");
							if (code == 1) {
								int status = companyInfoJSON.getInt("status");
								if (status == 1) {
									BusinessCompanyData company = new BusinessCompanyData();
									MyJSONObject companyJO = companyInfoJSON.getJSONObject("company");
									company.setId(companyJO.getInt("CompanyID"));
									company.setX(companyJO.getInt("X"));
									company.setY(companyJO.getInt("Y"));
									company.setName(companyJO.getString("OCName"));
									company.setPhone(companyJO.getString("Telephone"));
									company.setAddress(companyJO.getString("Address"));
									BusinessCompanyData[] companyList = { company };
									CityMapDataList dataList = new CityMapDataList();
									dataList.setCityMapDataList(companyList);
									dataListener.onDataFinish2(BusinessDataListener.BUSINESS_DATA_TYPE_COMPANY, dataList, null);
									// Passing entityId 0 leaves nOid out, so only the company id
									// is sent.
									Bundle bundle = getECExtraData(0, companyId, CityConfig.CITY_CONFIG.cityCode, userId);
									dataListener.onDataFinish2(BusinessDataListener.COMPANY_EXTRA_FINISH, null, bundle);
								} else {
									dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMPANY_BASEINFO,"没有查询到你所需要的结果...");
								}
							} else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMPANY_BASEINFO, companyInfoJSON.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMPANY_BASEINFO, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMPANY_BASEINFO, "数据解析出错,请重试...");
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Fetches only the extra data for an entity and does not check flag. The listener gets
	 * ENTITY_EXTRA_FINISH with a null bundle when the lookup fails.
	 */
	public void requieEntityExtraData(final int entityId, final String cityCode, final int userId) {
		Thread thread = new Thread() {
			public void run() {
				Bundle bundle = getECExtraData(entityId, 0, cityCode, userId);
				dataListener.onDataFinish2(BusinessDataListener.ENTITY_EXTRA_FINISH, null, bundle);
			}
		};
		thread.start();
	}

	/**
	 * Company counterpart of requieEntityExtraData, reporting COMPANY_EXTRA_FINISH.
	 */
	public void requieCompanyExtraData(final int companyId, final String cityCode, final int userId) {
		Thread thread = new Thread() {
			public void run() {
				Bundle bundle = getECExtraData(0, companyId, cityCode, userId);
				dataListener.onDataFinish2(BusinessDataListener.COMPANY_EXTRA_FINISH, null, bundle);
			}
		};
		thread.start();
	}

	/**
	 * Blocks for one request and returns a Bundle with FavId, LordName and CheckNums, taken from
	 * nFid, sUserName and nums. It returns null when there is no reply, the code is not 1 or a
	 * field fails to parse.
	 */
	private Bundle getECExtraData(int entityId, int companyId, String cityCode, int userId) {
		Bundle bundle = null;
		try {
			String url = "http://mapi.citymap.example//?REQ=U_L_OwnerNums" + CONSTANT_URL();
			JSONObject jsonUrl = new JSONObject();
			jsonUrl.put("nUid", userId);
			// Ids that are not positive are left out, which is how callers pass 0 to choose entity
			// or company. nUid is sent even when userId is 0.
			if (entityId > 0)
				jsonUrl.put("nOid", entityId);
			if (companyId > 0)
				jsonUrl.put("nCid", companyId);
			jsonUrl.put("sCityCode", cityCode);
			try {
				url = url + URLEncoder.encode(jsonUrl.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MyJSONObject ecExtraJSON = getDataFromSer(url);
			if (ecExtraJSON != null) {
				int code = ecExtraJSON.getInt("code");
				if (code == 1) {
					int favId = ecExtraJSON.getInt("nFid");
					String lordName = ecExtraJSON.getString("sUserName");
					int nums = ecExtraJSON.getInt("nums");
					// The bundle is created only after all three fields have parsed, so a partial
					// reply yields null rather than a half-filled bundle.
					bundle = new Bundle();
					bundle.putInt("FavId", favId);
					bundle.putString("LordName", lordName);
					bundle.putInt("CheckNums", nums);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

}
