/*
 * Adds no members; every subclass gets its id, coordinates, map flag and name from CityMapData.
 */
package com.valvaria.vo;

/**
 * 业务数据基类,查询结果和地图标注共用
 */
public class BusinessData extends CityMapData {
	private static final long serialVersionUID = 1L;
}
