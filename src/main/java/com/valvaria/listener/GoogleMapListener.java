/*
 * Callbacks that deliver either a latitude/longitude fix or an error ID with its message.
 */
package com.valvaria.listener;

public interface GoogleMapListener {

	public void onGPSReceived(double latitude, double longitude);

	public void onErrorOccured(int errorID, String errorMsg);

}
