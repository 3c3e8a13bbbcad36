/*
 * Holder of one check-in or watch record: the place (an SNSData4Building), a message text, the
 * time as a string and a type code. Each value is set and read as is, and the time is stored
 * exactly as it was given.
 */
package com.valvaria.sns;

/**
 * 签到/围观记录,type 7为签到
 */
public class SNSData4Check extends SNSData {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setBuild is called; callers must handle a record that has no place.
	 */
	private SNSData4Building build;
	private String message;
	private String time;
	private int type;

	public SNSData4Building getBuild() {
		return build;
	}

	public void setBuild(SNSData4Building build) {
		this.build = build;
	}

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
