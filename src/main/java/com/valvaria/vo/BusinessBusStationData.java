/*
 * Carries the bus routes found by a station query as one array of BusRoute items, null until set.
 */
package com.valvaria.vo;

/**
 * 公交路线查询
 * */
public class BusinessBusStationData extends BusinessData {
	private static final long serialVersionUID = 1L;

	/**
	 * BusRoute is a non-static inner class, so each one must be created from an existing
	 * BusinessBusStationData.
	 */
	public class BusRoute extends BusinessData {
		private static final long serialVersionUID = 1L;
	}

	private BusRoute busRoutes[];

	public BusRoute[] getBusRoutes() {
		return busRoutes;
	}

	public void setBusRoutes(BusRoute[] busRoutes) {
		this.busRoutes = busRoutes;
	}

}
