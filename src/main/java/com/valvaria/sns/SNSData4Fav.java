/*
 * Holder of one favourite. It keeps the id it belongs to, the city's code and name, a content text
 * and a type code. Every value is read and written through its own getter and setter pair, and
 * nothing is checked, converted or derived on the way in or out.
 */
package com.valvaria.sns;

/**
 * 收藏
 */
public class SNSData4Fav extends SNSData {
	private static final long serialVersionUID = 1L;

	private int belongId;
	private String cityCode;
	private String cityName;
	private String content;
	private int type;

	public int getBelongId() {
		return belongId;
	}

	public void setBelongId(int belongId) {
		this.belongId = belongId;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
