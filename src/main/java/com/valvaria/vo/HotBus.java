/*
 * The item type for hot bus results; it adds nothing beyond BusinessData.
 */
package com.valvaria.vo;

/***
 * 热点公交,类目查询返回的结构体
 * ***/
public class HotBus extends BusinessData{
	private static final long serialVersionUID = 1L;
}
