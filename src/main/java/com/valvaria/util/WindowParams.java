/*
 * Holds screen size and map tile grid values as static fields. setWindowParams, called once the
 * screen size is known, picks an odd tile count MATRIX so a square grid of 256-pixel tiles spans
 * the longer side, then sets the center tile index and the most negative x and y offsets at which
 * the grid still covers the screen.
 */
package com.valvaria.util;

/**
 * 屏幕参数
 */
public class WindowParams {
	public static final int WIDTH_MAP_CELL = 256;
	public static final int HEIGHT_MAP_CELL = 256;
	public static int ZOOM_MAP_LEVEL = Constant.INITIAL_LEVEL;
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT =0;
	public static int MATRIX = 0;
	public static int FONT_DISTANT = 4;
	/**
	 * 瓦片滑动到不需要seleton的时候，x坐标，包括
	 */
	public static int POS_RIGHT_X_CRITCAL = 0;
	public static int POS_LEFT_X_CRITCAL = 0;
	public static int POS_TOP_Y_CRITCAL = 0;
	public static int POS_BOTTOM_Y_CRITCAL = 0;
	public static int[] CENTER_INDEX = null;
	public static String IMEI = null;
	public static String IMSI = "";
	public static String GOOGLE_AD_ID = "YOUR_ADMOB_ID";//Google adview ID
	
	/**
	 * 计算相应的矩阵参数
	 */
	public static void setWindowParams(int width,int height){
		SCREEN_WIDTH = width;
		SCREEN_HEIGHT = height;
		
		int maxPixel = SCREEN_HEIGHT > SCREEN_WIDTH ? SCREEN_HEIGHT : SCREEN_WIDTH;
		
		int turnMatrix = 1;
		// Example: 480x800 gives maxPixel 800; the loop stops at 4, the odd step makes 5, 800 >
		// 1024 fails, so MATRIX is 5, center {2,2}, right limit -800 and bottom limit -480.
		while(maxPixel - (WIDTH_MAP_CELL * turnMatrix) > 0){
			turnMatrix ++;
		}
		if(turnMatrix % 2 == 0){//控制为奇数
			turnMatrix++;
		}
		
		//多移动一格
		if(maxPixel>(turnMatrix-1)*WIDTH_MAP_CELL){
			turnMatrix =turnMatrix+2;
		}
		
		MATRIX = turnMatrix;
		CENTER_INDEX = new int[]{MATRIX/2,MATRIX/2};
		POS_RIGHT_X_CRITCAL  = - (MATRIX * WIDTH_MAP_CELL-SCREEN_WIDTH);
		POS_BOTTOM_Y_CRITCAL = - (MATRIX * HEIGHT_MAP_CELL-SCREEN_HEIGHT);
		
	}
	
	public static int getStanderFontSize(){
		return 18;
	}
	
	public static int getSmallFontSize(){
		return 16;
	}
	
	public static int getSuperFontSize(){
		return 20;
	}
	
	public static int getStanderFontSize4Paint(){
		// Reads SCREEN_HEIGHT, so before setWindowParams runs it is 0 and the smaller size is
		// returned.
		return SCREEN_HEIGHT <= 480 ? 16 : 20;
	}
	
	public static int getSmallFontSize4Paint(){
		return SCREEN_HEIGHT <= 480 ? 14 : 18;
	}
}
