/*
 * Holds a provider, which can only be set, and a message, which can be read and set. It extends
 * SNSData, not BusinessData.
 */
package com.valvaria.vo;

import com.valvaria.sns.SNSData;

/**
 * 挖宝结果
 */
public class BusinessGiftData extends SNSData {
	private static final long serialVersionUID = 1L;

	private String provider;
	private String msg;

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
