/*
 * Holds the state of one map tile: its bitmap, file name and hot elements, record id, grid slot,
 * pixel and tile coordinates, and a set of status flags. Everything is a plain field with no
 * checks. equals and hashCode use only id and position, so two objects for the same tile are equal
 * even when their slot, bitmap or flags differ, which lets a tile be found again in a hash
 * collection after it has moved.
 */
package com.valvaria.vo;

import java.util.Arrays;

import android.graphics.Bitmap;

/**
 * 地图块.index为九宫格中的位置(会被原地修改),position为当前级别下的块坐标,
 * id为索引文件中的记录号(城市外为-1).同一块以id和position判定,与index无关.
 */
public class MapObject {
	private Bitmap bitmap;
	private String fileName;
	private HotElements hotElements;
	private int id;
	/**
	 * The same array reference that was set is kept, so changing the caller's array changes this
	 * tile's slot as well.
	 */
	private int[] index;
	private int map_x;
	private int map_y;
	/**
	 * Part of equals and hashCode. If this array changes while the tile is in a HashSet or
	 * HashMap, it can no longer be found there.
	 */
	private int[] position;
	private boolean center;
	private boolean inScreen;
	private boolean loaded;
	private boolean needDownLoad;
	private boolean useful;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public HotElements getHotElements() {
		return hotElements;
	}

	public void setHotElements(HotElements hotElements) {
		this.hotElements = hotElements;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int[] getIndex() {
		return index;
	}

	public void setIndex(int[] index) {
		this.index = index;
	}

	public int getMap_x() {
		return map_x;
	}

	public void setMap_x(int map_x) {
		this.map_x = map_x;
	}

	public int getMap_y() {
		return map_y;
	}

	public void setMap_y(int map_y) {
		this.map_y = map_y;
	}

	public int[] getPosition() {
		return position;
	}

	public void setPosition(int[] position) {
		this.position = position;
	}

	public boolean isCenter() {
		return center;
	}

	public void setCenter(boolean center) {
		this.center = center;
	}

	public boolean isInScreen() {
		return inScreen;
	}

	public void setInScreen(boolean inScreen) {
		this.inScreen = inScreen;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isNeedDownLoad() {
		return needDownLoad;
	}

	public void setNeedDownLoad(boolean needDownLoad) {
		this.needDownLoad = needDownLoad;
	}

	public void setUseful(boolean useful) {
		this.useful = useful;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof MapObject))
			return false;
		MapObject mo = (MapObject) o;
		// Arrays.equals compares contents, so {3, 4} equals a separate {3, 4}, and two null
		// positions also count as equal.
		return id == mo.id && Arrays.equals(position, mo.position);
	}

	@Override
	public int hashCode() {
		// Matches equals. id 3 with position {1, 2} gives 31 * 3 + Arrays.hashCode({1, 2}) = 93 +
		// 994 = 1087.
		return 31 * id + Arrays.hashCode(position);
	}
}
