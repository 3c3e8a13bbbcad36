/*
 * Holds one advertisement returned by the ad service: the decoded banner image, the URI to open, a
 * company id and a jump type. SNSService4Ad fills these fields from its JSON reply.
 */
package com.valvaria.sns;

import android.graphics.Bitmap;

/**
 * 广告画面的数据对象类
 * 
 */
public class SNSData4Ad  extends SNSData{
	private static final long serialVersionUID = 1L;
	private int jumpType;
	private Bitmap bitmap;
	private String webUri;
	private int companyId;
	
	public SNSData4Ad() {
		super();
	}
	
	/**
	 * Sets every field at once; SNSService4Ad uses the empty constructor and the setters instead.
	 */
	public SNSData4Ad(int jumpType, Bitmap bitmap, String webUri, int companyId) {
		super();
		this.jumpType = jumpType;
		this.bitmap = bitmap;
		this.webUri = webUri;
		this.companyId = companyId;
	}
	
	public int getJumpType() {
		return jumpType;
	}
	public void setJumpType(int jumpType) {
		this.jumpType = jumpType;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public String getWebUri() {
		return webUri;
	}
	public void setWebUri(String webUri) {
		this.webUri = webUri;
	}
	public int getCompanyId() {
		return companyId;
	}
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
}
