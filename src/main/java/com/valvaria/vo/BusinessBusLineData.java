/*
 * Holds the result of a bus line query: the point tracks and station lists for the up and down
 * directions of one line, plus its first and last station names. Each setter stores the given
 * array as is and each getter returns that same array, so editing a returned array changes this
 * object.
 */
package com.valvaria.vo;

/**
 * 公交路线查询，返回的json数据项对应的类
 */
public class BusinessBusLineData extends BusinessData {
	private static final long serialVersionUID = 1L;
	// 上行线路经过的点
	private int upPos[][];// 上行线路
	// 下行线路经过的点
	private int downPos[][];// 下行线路
	// 上行站点信息
	private StationInLine upStations[];// 上行站点
	// 下行站点信息
	private StationInLine downStations[];// 下行站点

	/**
	 * The start and end names are kept on their own; nothing here ties them to the first or last
	 * entries of the station arrays.
	 */
	private String startStation;// 首末站
	private String endStation;

	public int[][] getUpPos() {
		return upPos;
	}

	public void setUpPos(int[][] upPos) {
		this.upPos = upPos;
	}

	public int[][] getDownPos() {
		return downPos;
	}

	public void setDownPos(int[][] downPos) {
		this.downPos = downPos;
	}

	public StationInLine[] getUpStations() {
		return upStations;
	}

	public void setUpStations(StationInLine[] upStations) {
		this.upStations = upStations;
	}

	public StationInLine[] getDownStations() {
		return downStations;
	}

	public void setDownStations(StationInLine[] downStations) {
		this.downStations = downStations;
	}

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

}
