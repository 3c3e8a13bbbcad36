/*
 * Common base for the SNS data objects, adding nothing to CityMapData.
 */
package com.valvaria.sns;

import com.valvaria.vo.CityMapData;

/**
 * SNS项目的区域基础对象类,用于保存区域类的数据信息
 * 
 *
 */
public class SNSData extends CityMapData{
	private static final long serialVersionUID = 1L;

	public SNSData() {
		super();
	}
	
	
}
