/*
 * Adds to BusinessData a two-level int array of outline points, kept as the same array reference
 * that was set.
 */
package com.valvaria.vo;

/**
 * 热点楼宇/公司,xy为轮廓点(0级像素)
 */
public class HotEntity extends BusinessData {
	private static final long serialVersionUID = 1L;

	private int[][] xy;

	public int[][] getXy() {
		return xy;
	}

	public void setXy(int[][] xy) {
		this.xy = xy;
	}
}
