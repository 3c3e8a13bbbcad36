/*
 * Adds a type code and an address to BusinessData's id, coordinates, map flag and name, for one
 * row of a blurred search result.
 */
package com.valvaria.vo;

/**
 * 模糊查询结果项,type 1为楼宇,2为公司
 */
public class BusinessBlurSearchData extends BusinessData {
	private static final long serialVersionUID = 1L;

	private int type;
	private String address;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
