/*
 * Base for SNS services: a CityMapService that keeps the listener which receives each request's
 * result or error.
 */
package com.valvaria.sns;

import com.valvaria.service.CityMapService;

/**
 * SNS的服务抽象类
 * 
 */
public class SNSService extends CityMapService {
	protected SNSListener4Data snsListener = null;

	public SNSService(SNSListener4Data snsListener) {
		super();
		this.snsListener = snsListener;
	}

}
