/*
 * Describes one city's map service: its name and codes, server host and port, initial center, tile
 * size and grid bounds, scale, coordinate conversion parameters, service version, online resource
 * path and offline download state. Instances are plain public-field beans; SystemCheckConfig
 * carries a list of them, and one can be kept in the shared CITY_CONFIG.
 */
package com.valvaria.vo;

/**
 * 城市信息<br>
 */
public class CityConfig extends Config {
	private static final long serialVersionUID = 1L;

	/**
	 * A shared static slot for the current city; nothing in this class assigns it, so it stays
	 * null until other code sets it, and any code may replace it.
	 */
	public static  CityConfig  CITY_CONFIG;  

	/**
	 * Builds a fresh instance with fixed Hangzhou defaults on every call and leaves CITY_CONFIG
	 * untouched; fields not set here, such as the download and update state, keep Java defaults (0
	 * or null).
	 */
	public static CityConfig getDefaultCityConfig(){
		CityConfig cc = new CityConfig();
		cc.areaCode = 3;
		cc.id = 2;
		cc.cityCode = "hz";
		cc.cityName = "杭州";
		cc.cityIP = "mobile.citymap.example";
		cc.cityPort=80;
		cc.initX = 20000;
		cc.initY = 25234;
		cc.imgW = 256;
		cc.imgH = 256;
		cc.minX = -56;
		cc.minY = 0;
		cc.maxX = 195;
		cc.maxY = 139;
		cc.level = 1;
		cc.scope = 100000;
		cc.latIntercept = 30.3073432717024;
		cc.latX = 1.78231258078266e-06;
		cc.latY = -2.8682952975948e-06;
		cc.lngIntercept = 120.034830485314;
		cc.lngX = 2.01621022428023e-06;
		cc.lngY = 3.13861747203907e-06;
		cc.xIntercept = -38513958.3045431;
		cc.xLat = 275264.595248471;
		cc.xLng = 251355.878289814;
		cc.yIntercept =-13301359.5055786;
		cc.yLat = -177884.845775d;
		cc.yLng = 155726.709423179;
		cc.version = "1.0";
		cc.onLineRes = "http://mobile.citymap.example//hz/resource/";
		return cc;
	}
	
	// 城市名称
	public String cityName;
	// 城市编号,如舟山zhoushan
	public String cityCode;
	// 城市地区编号
	public int areaCode;
	// 城市id号
	public int id;
	// 服务ip
	public String cityIP;
	// 服务端口号
	public int cityPort;
	// 中心点x
	public int initX;
	// 中心点y
	public int initY;
	// 图幅宽度
	public int imgW;
	// 图幅高度
	public int imgH;
	// x的最小图幅号
	public int minX;
	// y的最小图幅号
	public int minY;
	// x的最大图幅号
	public int maxX;
	// y的最大图幅号
	public int maxY;
	// 地图等级
	public int level;
	// 比例尺分母
	public int scope;
	// 坐标换算参数
	public double xIntercept;
	public double yIntercept;
	public double lngX;
	public double lngY;
	public double latX;
	public double latY;
	public double xLat;
	public double yLat;
	public double xLng;
	public double yLng;
	public double latIntercept;
	public double lngIntercept;
	// 当前职能服务版本号
	public String version;
	// 在线服务器资源目录
	public String onLineRes;
	// 构造
	public CityConfig() {

	}

	/**
	 * Returns the city name, so a list of configs displays as city names; it gives null if
	 * cityName is unset.
	 */
	@Override
	public String toString() {
		return cityName;
	}

	// 离线地图下载状态
	public int downloadState;
	// 城市地图更新状态
	public int cityUpdateState;
	// 离线地图下载完成时间字符串
	public String downloadRes;
	// 离线地图默认下载点数
	public int ibk1;
	public int ibk2;
	public int ibk3;
	public String sbk1;
	public String sbk2;
	public String sbk3;
	// 电子商店是否可用
	public int eShop;
	// 数据文件大小,单位B
	public long dataFileSize;
}
