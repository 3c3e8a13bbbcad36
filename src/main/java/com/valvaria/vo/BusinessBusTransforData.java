/*
 * Describes one transfer route answer: the areas and nearby stations at both ends, the transfer
 * count and walking distances, a subway flag, the raw JSON text, and the ordered legs of the trip.
 * Each leg is a TransforNodeList that records its boarding and alighting stations, the stations
 * and vehicles it passes, its track points and its leg type.
 */
package com.valvaria.vo;

/***
 * 换乘导航数据
 * */

public class BusinessBusTransforData extends BusinessData {
	private static final long serialVersionUID = 1L;
	/** 起点所在区域 */
	private BusinessTargetData fromArea;
	/** 终点所在区域 */
	private BusinessTargetData toArea;
	/** 起点周边公交站点 */
	private BusinessBusStationData startStation;
	/** 终点周边公交站点 */
	private BusinessBusStationData stopStation;
	/** 换乘次数 */
	private int transferLength;
	/** 步行距离 */
	private int walkLength;
	/** 起点步行距离 */
	private int startWalkLength;
	/** 终点步行距离 */
	private int stopWalkLength;
	/** 换乘线路 */
	private TransforNodeList transferNodeList[];
	/** 原始json数据 */
	private String json;
	/** 是否是纯地铁线路 */
	private int isSubway;

	/** 是否是纯地铁线路 */
	public int getIsSubway() {
		return isSubway;
	}

	/** 是否是纯地铁线路 */
	public void setIsSubway(int isSubway) {
		this.isSubway = isSubway;
	}
	
	/** 获得原始json数据 */
	public String getJson() {
		return json;
	}

	/** 设置原始json数据 */
	public void setJson(String json) {
		this.json = json;
	}

	/** 获得起点所在区域 */
	public BusinessTargetData getFromArea() {
		return fromArea;
	}

	/** 设置起点所在区域 */
	public void setFromArea(BusinessTargetData fromArea) {
		this.fromArea = fromArea;
	}

	/** 获得终点所在区域 */
	public BusinessTargetData getToArea() {
		return toArea;
	}

	/** 设置终点所在区域 */
	public void setToArea(BusinessTargetData toArea) {
		this.toArea = toArea;
	}

	/** 获得起点周边公交站点 */
	public BusinessBusStationData getStartStation() {
		return startStation;
	}

	/** 设置起点周边公交站点 */
	public void setStartStation(BusinessBusStationData startStation) {
		this.startStation = startStation;
	}

	/** 获得终点周边公交站点 */
	public BusinessBusStationData getStopStation() {
		return stopStation;
	}

	/** 设置终点周边公交站点 */
	public void setStopStation(BusinessBusStationData stopStation) {
		this.stopStation = stopStation;
	}

	/** 获得换乘次数 */
	public int getTransferLength() {
		return transferLength;
	}

	/** 设置换乘次数 */
	public void setTransferLength(int transferLength) {
		this.transferLength = transferLength;
	}

	/** 获得步行距离 */
	public int getWalkLength() {
		return walkLength;
	}

	/** 设置步行距离 */
	public void setWalkLength(int walkLength) {
		this.walkLength = walkLength;
	}

	/** 获得起点步行距离 */
	public int getStartWalkLength() {
		return startWalkLength;
	}

	/** 设置起点步行距离 */
	public void setStartWalkLength(int startWalkLength) {
		this.startWalkLength = startWalkLength;
	}

	/** 获得终点步行距离 */
	public int getStopWalkLength() {
		return stopWalkLength;
	}

	/** 设置终点步行距离 */
	public void setStopWalkLength(int stopWalkLength) {
		this.stopWalkLength = stopWalkLength;
	}

	/** 获得换乘线路 */
	public TransforNodeList[] getTransferNodeList() {
		return transferNodeList;
	}

	/** 设置换乘线路 */
	public void setTransferNodeList(TransforNodeList[] transforNodeList) {
		transferNodeList = transforNodeList;
	}

	/**
	 * TransforNodeList is a non-static inner class, so each leg must be created from an existing
	 * BusinessBusTransforData; its fields are public and are written directly rather than through
	 * setters.
	 */
	public class TransforNodeList extends BusinessData {
		private static final long serialVersionUID = 1L;
		/**
		 * These four constants are the values nodeLineType may take, 0 to 3.
		 */
		public static final int startNodeLine = 0;
		public static final int endNodeLine = 1;
		public static final int midNodeLine = 2;
		public static final int onlyNodeLine = 3;
		/** 上车点 */
		public BusinessBusStationData fromStation = new BusinessBusStationData();
		/** 下车点 */
		public BusinessBusStationData toStation = new BusinessBusStationData();
		/** 经过的站点列表 */
		public BusinessBusStationData passStation[];
		/** 交通方式 */
		public BusinessData passVehicle[];
		/** 轨迹数据 */
		public int track[][];
		/** 线路名称 */
		public String schemeName;
		/** 0步行1公交2地铁 */
		public String NodeType = "";
		/** 经过站点数 */
		public int passStationNum = 0;
		/** 经过路程距离 */
		public int passLen = 0;
		/** 0起始线,1结束线,2中间线,3接续线 */
		public int nodeLineType = midNodeLine;
	}

}
