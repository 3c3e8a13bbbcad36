/*
 * Process-wide static caches for map, station, line-position and transfer-scheme data, a history
 * type and two search-mode constants. RESET_GLOBAL_DATA clears the caches and installs a new map
 * list, and HAVE_CACHE_DATA reports whether any cache is set.
 */
package com.valvaria.util;

import com.valvaria.vo.BusinessBusTransforData;
import com.valvaria.vo.CityMapDataList;
import com.valvaria.vo.StationInLine;

public class BusinessUtil {

	public static CityMapDataList CACHE_LIST= null;     			    //缓存的定位地图包
	public static StationInLine[] BUSINESS_DATA_STATIONS = null;		//缓存的实体列表
	public static int[][] BUSINESS_DATA_LINEPOS = null;				//缓存的站点坐标列表
	public static BusinessBusTransforData CURRENT_SCHEME = null;		//当前换乘方案

	public static int historyType = 0; 								//0:无数据	1:公交搜索		2:标签搜索

	public static final int BLURSEARCH=2;
	public static final int ROUNDSEARCH=1;
	
	/**
	 * 重置全局变量
	 */
	public static void RESET_GLOBAL_DATA(CityMapDataList bdList){
		BusinessUtil.CACHE_LIST = null;
		BusinessUtil.BUSINESS_DATA_STATIONS = null;
		BusinessUtil.BUSINESS_DATA_LINEPOS = null;
		BusinessUtil.CURRENT_SCHEME = null;
		// Because this is assigned last, passing null leaves all four caches empty and
		// HAVE_CACHE_DATA false.
		BusinessUtil.CACHE_LIST = bdList;
	}

	public static boolean HAVE_CACHE_DATA() {
		return CACHE_LIST!=null||
				BUSINESS_DATA_LINEPOS!=null||
				BUSINESS_DATA_STATIONS!=null||
				CURRENT_SCHEME!=null;
	}



}
