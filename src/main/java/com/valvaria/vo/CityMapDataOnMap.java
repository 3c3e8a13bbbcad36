/*
 * The contract for an item drawn on the map: a unique id, map x and y, a name, and a flag for
 * whether it lies within the map.
 */
package com.valvaria.vo;

public interface CityMapDataOnMap {
	// 唯一编号
	public int getId();

	public void setId(int id);

	// 地图坐标
	public int getX();

	public void setX(int x);

	public int getY();

	public void setY(int y);

	// 是否在地图中
	public boolean isInMap();

	public void setInMap(boolean isInMap);

	// 名称
	public String getName();

	public void setName(String name);
}
