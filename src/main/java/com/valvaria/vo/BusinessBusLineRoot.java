/*
 * Adds a start station and an end station to BusinessData's fields, for one bus line row. Both are
 * read and set as plain strings.
 */
package com.valvaria.vo;

/**
 * 公交线路列表项
 */
public class BusinessBusLineRoot extends BusinessData {
	private static final long serialVersionUID = 1L;

	private String startStation;
	private String endStation;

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
