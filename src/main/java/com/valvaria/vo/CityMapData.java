/*
 * Base holder shared by the map's data objects. It keeps an id, x and y coordinates, whether the
 * item is in the map, and a name. It implements Serializable and CityMapDataOnMap, and its values
 * are plain fields behind getters and setters with no checks, so subclasses inherit all of them
 * unchanged.
 */
package com.valvaria.vo;

import java.io.Serializable;

/**
 * 地图数据基类:编号,坐标(0级像素),是否在地图中,名称
 */
public class CityMapData implements Serializable, CityMapDataOnMap {
	private static final long serialVersionUID = 1L;

	private int id;
	private int x;
	private int y;
	private boolean inMap;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public boolean isInMap() {
		return inMap;
	}

	public void setInMap(boolean inMap) {
		this.inMap = inMap;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
