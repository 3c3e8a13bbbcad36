/*
 * Holds a title, a value and a type string for a transfer's start or end area. All three can be
 * set here, but none can be read back.
 */
package com.valvaria.vo;

/**
 * 换乘的起点/终点区域
 */
public class BusinessTargetData extends BusinessData {
	private static final long serialVersionUID = 1L;

	private String title;
	private String value;
	private String type;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}
}
