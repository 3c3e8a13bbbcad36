/*
 * One station entry of a bus line, used in BusinessBusLineData's up and down station arrays; it
 * has no fields of its own.
 */
package com.valvaria.vo;

/**
 * 公交路线查询，返回的json数据项对应的类
 */
public class StationInLine extends BusinessData {
	private static final long serialVersionUID = 1L;

}
