/*
 * Wraps an array of CityMapData items plus a public totalNum count, and can hand the array back
 * typed as BusinessData[] for local map rendering.
 */
package com.valvaria.vo;

import java.io.Serializable;

public class CityMapDataList implements Serializable{

	private static final long serialVersionUID = 1L;
	private CityMapData cityMapDataList[];
	public int totalNum;
	public CityMapData[] getCityMapDataList(){
		return this.cityMapDataList;
	}
	
	 /**
	   * 转换成基础数据集合，可以供地图本地渲染使用
	   */
	public BusinessData[] getBusinessDataList(){
		// The instanceof test checks the array's runtime type; a null array fails it, so the
		// method then returns null.
		if(this.cityMapDataList instanceof BusinessData[]){
			return  (BusinessData[])this.cityMapDataList;
		}
		
		return null;
	}
	
	
	public void setCityMapDataList(CityMapData[] cityMapDataList){
		this.cityMapDataList = cityMapDataList;
	}
}
