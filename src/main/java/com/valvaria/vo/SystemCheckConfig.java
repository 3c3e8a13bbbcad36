/*
 * Holds the reply of a system check: flags telling whether city data and the client need updating,
 * the full list of city configurations, and a new client release's version, download address and
 * tips, plus the new city metadata version. It is a plain bean with private fields and matching
 * getters and setters, null or zero until set.
 */
package com.valvaria.vo;

/**
 * 接口系统查询<br>
 */
public class SystemCheckConfig extends Config {
	private static final long serialVersionUID = 1L;

	public SystemCheckConfig() {

	}

	// 是否更新城市：0不用更新，1有更新
	private int updateCity;
	// 是否更新版本：0不用更新，1有更新
	private int updateClient;
	// 所有城市的配置信息
	private CityConfig[] cityConfigs;
	// 每次升级时的提示语
	private String newClientTips[];
	// 新的软件版本号
	private String newClientVersion;
	// 新的软件部署地址
	private String newClientUrl;
	// 新的城市元信息版本号
	private String newCityVersion;

	/**
	 * The field comment gives 0 for no update and 1 for an update, but the setter accepts any int,
	 * so callers should test for 1.
	 */
	public int getUpdateCity() {
		return updateCity;
	}

	public void setUpdateCity(int updateCity) {
		this.updateCity = updateCity;
	}

	public int getUpdateClient() {
		return updateClient;
	}

	public void setUpdateClient(int updateClient) {
		this.updateClient = updateClient;
	}

	/**
	 * Each entry is a full CityConfig; the same array given to the setter is returned here, not a
	 * copy.
	 */
	public CityConfig[] getCityConfigs() {
		return cityConfigs;
	}

	public void setCityConfigs(CityConfig[] cityConfigs) {
		this.cityConfigs = cityConfigs;
	}

	public String[] getNewClientTips() {
		return newClientTips;
	}

	public void setNewClientTips(String[] newClientTips) {
		this.newClientTips = newClientTips;
	}

	public String getNewClientVersion() {
		return newClientVersion;
	}

	public void setNewClientVersion(String newClientVersion) {
		this.newClientVersion = newClientVersion;
	}

	public String getNewClientUrl() {
		return newClientUrl;
	}

	public void setNewClientUrl(String newClientUrl) {
		this.newClientUrl = newClientUrl;
	}

	public String getNewCityVersion() {
		return newCityVersion;
	}

	public void setNewCityVersion(String newCityVersion) {
		this.newCityVersion = newCityVersion;
	}

}
