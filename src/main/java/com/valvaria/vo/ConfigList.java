/*
 * Wraps an array of CityConfig. The array is handed out as the same reference that was set, and it
 * may be null.
 */
package com.valvaria.vo;

/**
 * 城市配置列表
 */
public class ConfigList extends Config {
	private static final long serialVersionUID = 1L;

	private CityConfig[] configs;

	public CityConfig[] getConfigs() {
		return configs;
	}

	public void setConfigs(CityConfig[] configs) {
		this.configs = configs;
	}
}
