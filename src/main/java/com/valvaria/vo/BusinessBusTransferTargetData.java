/*
 * Holds the candidate places for a bus transfer query: start places, end places and targets, each
 * as a generic BusinessData array. The setters keep the given arrays and the getters return them
 * unchanged, null until set.
 */
package com.valvaria.vo;

/***
 * 公交换乘导航查询需要用到的data数据结构
 * */
public class BusinessBusTransferTargetData extends BusinessData {
	private static final long serialVersionUID = 1L;
	/** 起点名称 */
	private BusinessData startPlace[];
	/** 终点名称 */
	private BusinessData endPlace[];
	/** 目标点 */
	private BusinessData target[];

	public BusinessData[] getStartPlace() {
		return startPlace;
	}

	public void setStartPlace(BusinessData[] startPlace) {
		this.startPlace = startPlace;
	}

	public BusinessData[] getEndPlace() {
		return endPlace;
	}

	public void setEndPlace(BusinessData[] endPlace) {
		this.endPlace = endPlace;
	}

	public BusinessData[] getTarget() {
		return target;
	}

	public void setTarget(BusinessData[] target) {
		this.target = target;
	}
}
