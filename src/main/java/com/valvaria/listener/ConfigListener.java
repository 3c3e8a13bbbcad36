/*
 * Callbacks for a configuration check: success passes an action code and the fetched Config array,
 * and failure passes an error code.
 */
package com.valvaria.listener;

import com.valvaria.vo.Config;

public interface ConfigListener {

	static final int ACTION_CONFIG_SYSTEM_CHECK_UP = 1000;
	static final int ERROR_CONFIG_SYSTEM_CHECK_UP = -1000;
	static final int ACTION_CONFIG_CLIENT_MUST_UPDATE = 1001;

	public void onConfigFinish(int actionCode, Config[] configs);

	public void onConfigError(int errorCode);

}
