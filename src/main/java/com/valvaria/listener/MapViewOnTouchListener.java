/*
 * Adds two map-reload notifications to the component touch callbacks.
 */
package com.valvaria.listener;

public interface MapViewOnTouchListener extends ComponentOnTouchListener {

	void afterMapReLoadDo();

	void onMapNeedReLoadFromLocal();

}
