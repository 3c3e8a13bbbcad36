/*
 * Two state-change callbacks, each passing an integer state and the affected MapObject.
 */
package com.valvaria.listener;

import com.valvaria.vo.MapObject;

public interface DownLoadListener {

	static final int ERROR_HTTPMAP_DOWNLOAD = -106;

	public void loadMapStateChange(int state, MapObject mapObject);

	public void loadHotEleStateChange(int state, MapObject mapObject);

}
