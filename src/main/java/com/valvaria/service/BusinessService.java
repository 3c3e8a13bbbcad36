/*
 * Holds the listener that subclasses call with search results or error messages.
 */
package com.valvaria.service;

import com.valvaria.listener.BusinessDataListener;

public class BusinessService extends CityMapService {

	protected BusinessDataListener dataListener;

	public BusinessService(BusinessDataListener dataListener) {
		this.dataListener = dataListener;
	}
}
