/*
 * Defines the callbacks through which business services return results, with each result tagged by
 * an integer type code from the constants here. Success codes are positive and error codes are
 * negative. A finished request is reported through onDataFinish2 with its type code, and a failed
 * one through onDataError with an error code and a message. The business services call these
 * callbacks from their own background threads. The type codes are not declared in numeric order,
 * so a new code must be checked against every existing value to keep each one distinct.
 */
package com.valvaria.listener;

import android.os.Bundle;

import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityMapDataList;

public interface BusinessDataListener {

	/**
	 * 业务数据类型：未定义
	 */
	static final int BUSINESS_DATA_TYPE_UNDEFINED = -1;
	/**
	 * 业务数据类型：模糊查询cityMapDataList
	 */
	static final int BUSINESS_DATA_TYPE_BLURSEARCH = 4000;
	/**
	 * 业务数据类型：单个实体entity
	 */
	static final int BUSINESS_DATA_TYPE_ENTITY = 4001;
	/**
	 * 业务数据类型：单个公司company
	 */
	static final int BUSINESS_DATA_TYPE_COMPANY = 4002;
	/**
	 * 业务数据类型：增加收藏
	 */
	static final int BUSINESS_DATA_TYPE_ADD_FAVORITE = 4004;
	/**
	 * 业务数据类型：取消收藏
	 */
	static final int BUSINESS_DATA_TYPE_DEL_FAVORITE = 4005;
	/**
	 * 业务数据类型：某实体下的公司列表，返回CityMapDataList
	 */
	static final int BUSINESS_DATA_TYPE_COMPANY_LIST = 4006;

	/**
	 * 业务数据类型：公交查询，车站
	 */
	static final int BUS_SEARCH_STATION = 4007;
	/**
	 * 业务数据类型：公交查询， 查询附近公交车
	 */
	static final int BUS_SEARCH_CENTER = 4009;
	/**
	 * 业务数据类型：公交查询，任意两点查询公交车
	 */
	static final int BUS_SEARCH_TWO_POINT = 4010;
	/**
	 * 业务数据类型：公交查询，不规定查询路线，根据当前位置，查询附近公交车路线
	 */
	static final int BUS_SEARCH_ROUND = 4011;
	/**
	 * 业务数据类型：查询附近
	 */
	static final int ROUND_SEARCH = 4012;
	/**
	 * 业务数据类型：查询附近，中心点
	 */
	static final int ROUND_SEARCH_CENTER = 4013;
	/**
	 * 业务数据类型：公交查询，单个车站busPointSingle
	 */
	static final int BUS_SEARCH_SINGLE_STATION = 4014;
	/**
	 * 业务数据类型：公交查询，公交车route线路信息
	 */
	static final int BUS_SEARCH_ROUTE = 4008;
	/**
	 * 业务数据类型：公交查询，公交车route单线路信息
	 */
	static final int BUS_SEARCH_ROUTE_DETAIL = 4015;
	/**
	 * 业务数据类型：单个实体的扩展信息，返回null和Bundle
	 */
	static final int ENTITY_EXTRA_FINISH = 4016;
	/**
	 * 业务数据类型：单个公司的扩展信息，返回null和Bundle
	 */
	static final int COMPANY_EXTRA_FINISH = 4017;
	
	
	/**
	 * 业务数据类型错误：公共错误
	 */
	static final int ERROR_BUSINESS_COMMON = -4000;
	/**
	 * 业务数据类型错误：单个实体基本信息错误
	 */
	static final int ERROR_BUSINESS_ENTITY_BASEINFO = -4001;
	/**
	 * 业务数据类型错误：单个公司基本信息错误
	 */
	static final int ERROR_BUSINESS_COMPANY_BASEINFO = -4002;

	/**
	 * errorID is one of the negative ERROR_ codes. errorMessage is text for the user, either a
	 * fixed message or the server's codeMsg.
	 */
	public void onDataError(int errorID, String errorMessage);
	
	public void onDataFinish(int dataType, BusinessData[] responseData);
	
	/**
	 * For list types, dataList holds the records and bundle is null. For ENTITY_EXTRA_FINISH and
	 * COMPANY_EXTRA_FINISH, dataList is null and bundle is null when the extra lookup failed.
	 */
	public void onDataFinish2(int dataType, CityMapDataList dataList, Bundle bundle);

}
