/*
 * Holder of one gift list entry: a message text and a time. The time is stored as a plain string
 * and never parsed or checked here.
 */
package com.valvaria.sns;

/**
 * 礼物列表项
 */
public class SNSData4Gift extends SNSData {
	private static final long serialVersionUID = 1L;

	private String message;
	private String time;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
