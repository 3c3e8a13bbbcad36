/*
 * An empty serializable base that CityConfig and SystemCheckConfig extend.
 */
package com.valvaria.vo;

import java.io.Serializable;

/**
 * 配置参数<br>
 */
public class Config implements Serializable {
	private static final long serialVersionUID = 1L;

	public Config() {
	}
}
