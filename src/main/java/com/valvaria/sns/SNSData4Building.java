/*
 * Plain holder of a check-in place's city code, city name and type code. Each value is read and
 * set through its own getter and setter, with no checking of any kind.
 */
package com.valvaria.sns;

/**
 * 签到的地点,type 1为楼宇,2为公司
 */
public class SNSData4Building extends SNSData {
	private static final long serialVersionUID = 1L;

	private String cityCode;
	private String cityName;
	/**
	 * Stored exactly as given: setType accepts any int, and no range check is made here.
	 */
	private int type;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
