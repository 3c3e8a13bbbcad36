/*
 * Adds an address and a phone number to BusinessData's fields, for a company's details. Both are
 * stored as given, without any checks.
 */
package com.valvaria.vo;

/**
 * 公司详情
 */
public class BusinessCompanyData extends BusinessData {
	private static final long serialVersionUID = 1L;

	private String address;
	private String phone;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
