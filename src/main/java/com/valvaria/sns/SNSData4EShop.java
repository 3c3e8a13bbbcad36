/*
 * Holds only the category code of an e-shop mark, which can be read through getType.
 */
package com.valvaria.sns;

/**
 * 电子商铺标注,type 0其他,1娱乐,2金融,3酒店,4餐饮
 */
public class SNSData4EShop extends SNSData {
	private static final long serialVersionUID = 1L;

	private int type;

	public int getType() {
		return type;
	}
}
