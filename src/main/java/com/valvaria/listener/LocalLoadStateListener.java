/*
 * A single load-state callback for a MapObject, plus a negative read-error state.
 */
package com.valvaria.listener;

import com.valvaria.vo.MapObject;

public interface LocalLoadStateListener {

	static final int ERROR_STATE_READ_MAP = -105;

	public void localStateChange(int state, MapObject mapObject);

}
