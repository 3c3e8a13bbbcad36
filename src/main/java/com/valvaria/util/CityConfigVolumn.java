/*
 * Defines string names for a city map's configuration fields, and through BaseColumns also
 * inherits the _ID and _COUNT names. Each constant's value is the same text as its identifier, so
 * changing a value renames the key everywhere it is stored or read.
 */
package com.valvaria.util;

import android.provider.BaseColumns;

/**
 * 城市地图配置的相关字段名。
 */
public class CityConfigVolumn implements BaseColumns {
	/**
	 * Keys must stay distinct from each other and from the inherited _ID and _COUNT, or two
	 * constants would name the same field.
	 */
	public static final String CMC_ID = "CMC_ID";// 当前城市的ID
	public static final String CMC_PID = "CMC_PID";// 当前城市的父城市ID
	public static final String CMC_CityName = "CMC_CityName";// 当前城市的名称
	public static final String CMC_CityCode = "CMC_CityCode";// 当前城市的地图编号
	public static final String CMC_PicWidth = "CMC_PicWidth";// 城市地图的图片宽度
	public static final String CMC_PicHeight = "CMC_PicHeight";// 城市地图的图片高度
	public static final String CMC_CenterX = "CMC_CenterX";// 城市地图的中心点比例X
	public static final String CMC_CenterY = "CMC_CenterY";// 城市地图的中心点比例Y
	public static final String CMC_Range = "CMC_Range";// 城市地图的半径
	public static final String CMC_StartX = "CMC_StartX";// 城市地图的最左边比例X
	public static final String CMC_StartY = "CMC_StartY";// 城市地图的最上面比例Y
	public static final String CMC_Level = "CMC_Level";// 城市地图的最大级别
	public static final String CMC_ServerPort = "CMC_ServerPort";// 所在服务器端口
	public static final String CMC_ServerIP = "CMC_ServerIP";// 所在服务器
	public static final String CMC_EditionNum = "CMC_EditionNum";// 城市版本号
	public static final String CMC_EndX = "CMC_EndX";// 城市的最右边地理坐标X
	public static final String CMC_EndY = "CMC_EndY";// 城市的最下边地理坐标Y
	/**
	 * The IBK and SBK names are kept as given; their comments mark them as reserved, with no
	 * defined meaning yet.
	 */
	public static final String IBK1 = "IBK1";// 保留字段
	public static final String IBK2 = "IBK2";// 保留字段
	public static final String IBK3 = "IBK3";// 保留字段
	public static final String SBK1 = "SBK1";// 保留字段
	public static final String SBK2 = "SBK2";// 保留字段
	public static final String SBK3 = "SBK3";// 保留字段

	/**
	 * The longitude/latitude ratio keys here and the coordinate ratio keys from CMC_XLng onward
	 * are separate groups, and each group has its own pair of intercept keys.
	 */
	public static final String CMC_LngX = "CMC_LngX";// 经度比例X
	public static final String CMC_LngY = "CMC_LngY";// 经度比例Y
	public static final String CMC_LatX = "CMC_LatX";// 纬度比例X
	public static final String CMC_LatY = "CMC_LatY";// 纬度比例Y

	public static final String CMC_LngIntercept = "CMC_LngIntercept";// 经度偏移度
	public static final String CMC_LatIntercept = "CMC_LatIntercept";// 纬度偏移度

	public static final String CMC_XLng = "CMC_XLng";// 坐标与经度比例X
	public static final String CMC_YLng = "CMC_YLng";// 坐标与经度比例Y
	public static final String CMC_XLat = "CMC_XLat";// 坐标与纬度比例X
	public static final String CMC_YLat = "CMC_YLat";// 坐标与纬度比例Y
	public static final String CMC_XIntercept = "CMC_XIntercept";// 坐标偏移度x
	public static final String CMC_YIntercept = "CMC_YIntercept";// 坐标偏移度y

	/**
	 * These three keys drop the CMC_ prefix and have no comment, but each value still matches its
	 * constant name.
	 */
	public static final String DownloadRes = "DownloadRes";
	public static final String OnlineRes = "OnlineRes";
	public static final String EShop = "EShop";
}
