/*
 * A user favorite saved on the device; it adds nothing to BusinessData but a serial version.
 */
package com.valvaria.vo;

/***
 * 保存到本地的用户收藏点对应的数据结构
 * 
 * */
public class BusinessFavoriteData extends BusinessData {

	private static final long serialVersionUID = 1L;

}
