/*
 * Groups hot company and hot bus results as two public arrays, null until assigned.
 */
package com.valvaria.vo;

/***
 * 热点公交,公司,类目查询返回的结构体
 * ***/
public class HotElements {
	public HotEntity hotCompanys[];
	public HotBus hotBuses[];
}
