/*
 * Keeps a square grid of map tiles, WindowParams.MATRIX on each side, in the shared list
 * MapUtil.mapList, and moves it one tile at a time as the view travels. initiMapCenter builds the
 * whole grid around the tile holding a given world pixel and sets the view offset
 * MapUtil.ME_X/ME_Y. checkOrientation turns such an offset into one of eight directions or the
 * centre value, and resetMapCenter takes that direction, shifts the grid and fills the edge it
 * leaves empty. Each tile has a grid index (its cell in the window) and a position (its world tile
 * coordinates). setNewMapProperty derives a tile's position, id and file name from the centre tile
 * by the difference in index. resetMapCenter works on the centre tile and list that initiMapCenter
 * leaves behind.
 */
package com.valvaria.util;

import android.util.Log;

import com.valvaria.service.MapCacheAndIndexManager;
import com.valvaria.vo.MapObject;

import java.util.ArrayList;

/**
 * Holds no state of its own; every change goes to MapUtil's static list and offsets, so all calls
 * act on the same grid.
 */
public class MapSwitcher {
	
	private static MapSwitcher MAPSWITCHER = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MapSwitcher getInstance(){
		if(MAPSWITCHER == null){
			MAPSWITCHER = new MapSwitcher();
		}
		return MAPSWITCHER;
	}
	
	/**初始化地图中心*/
	public MapObject initiMapCenter(int map_x, int map_y){
		// Integer division truncates toward zero, so negative coordinates off a tile edge are moved
		// down one tile and the remainder is flipped. For example, -300 gives -300/256 = -1 and
		// remainder 44, which becomes tile -2 with offset 212, since -2*256 + 212 = -300.
		int ini_x = map_x/WindowParams.WIDTH_MAP_CELL;
		int ini_y = map_y/WindowParams.HEIGHT_MAP_CELL;
		
		// Math.abs turns the negative remainder Java gives for a negative coordinate into a
		// distance, which the two checks below turn into the offset from the tile's left or top
		// edge.
		int residue_x = Math.abs(map_x%WindowParams.WIDTH_MAP_CELL);
		int residue_y = Math.abs(map_y%WindowParams.HEIGHT_MAP_CELL);
		
		// Non-negative coordinates and exact multiples of the cell size skip the adjustment; -512
		// with 256-pixel cells already gives tile -2 and offset 0.
		if(map_x < 0 && residue_x != 0){
			ini_x = ini_x -1;
			residue_x = WindowParams.WIDTH_MAP_CELL -residue_x;
		}
		if(map_y < 0 && residue_y != 0){
			ini_y = ini_y -1;
			residue_y = WindowParams.HEIGHT_MAP_CELL - residue_y;
		}
		
		// Places the target pixel at the screen centre: the grid's left edge lies MATRIX/2 whole
		// cells plus the in-tile offset left of the target, and half the screen is taken off that
		// span. For example, MATRIX 3, 256-pixel cells, offset 100 and a 480-pixel screen give
		// -(256 + 100 - 240) = -116.
		MapUtil.ME_X = -(WindowParams.MATRIX/2 * WindowParams.WIDTH_MAP_CELL + residue_x - WindowParams.SCREEN_WIDTH/2);
        MapUtil.ME_Y = -(WindowParams.MATRIX/2 * WindowParams.HEIGHT_MAP_CELL + residue_y - WindowParams.SCREEN_HEIGHT/2);
        
        // The centre tile is built by hand rather than by setNewMapProperty, because that method
        // needs an existing centre to measure from.
        MapObject mo = new MapObject();
		mo.setFileName(ini_x + "," +ini_y +".png");
		mo.setCenter(true);
		mo.setUseful(true);
		mo.setLoaded(false);
		mo.setNeedDownLoad(false);
		
		// Every tile starts with MapUtil.getBG() as its image and with loaded set to false.
		mo.setBitmap(MapUtil.getBG());
		
		// Copied into a new array rather than passing WindowParams.CENTER_INDEX itself, since
		// resetMapCenter writes into the arrays getIndex returns.
		int [] center_index = new int[2];
		center_index[0] = WindowParams.CENTER_INDEX[0];
		center_index[1] = WindowParams.CENTER_INDEX[1];
		mo.setIndex(center_index);
		
		// Pixel position of the tile inside the grid, its index times the cell size; it does not
		// depend on the world coordinate passed in.
		mo.setMap_x(mo.getIndex()[0] * WindowParams.WIDTH_MAP_CELL);
		mo.setMap_y(mo.getIndex()[1] * WindowParams.HEIGHT_MAP_CELL);
		
		int[] int_pos = new int[2];
		int_pos[0] = ini_x;
		int_pos[1] = ini_y;
		mo.setPosition(int_pos);
		
		// The id is stored whatever it is, including -1, which resetMapCenter treats as a tile
		// absent from the index file.
		int id = MapCacheAndIndexManager.getNumInIndexFile(mo.getPosition());
		mo.setId(id);
		
		/**清空原有地图块，以新的中心地图重建*/
		MapUtil.mapList.removeAll(MapUtil.mapList);
		// The list is emptied just above by removing it from itself, so the centre ends up at list
		// index 0, before the other tiles.
		MapUtil.mapList.add(mo);
		// colX counts 0..MATRIX-1 and wraps, so it always equals i % MATRIX, while rowY is i /
		// MATRIX; with MATRIX 3, i = 4 gives cell (1, 1).
		int colX = 0;
		int size = WindowParams.MATRIX * WindowParams.MATRIX;
			for(int i=0; i < size ; i++){
				if(colX + 1 > WindowParams.MATRIX){
					colX = 0;
				}
				
				int rowY = i / WindowParams.MATRIX;
				int[] index = new int[2];
				index[0] = colX;
				index[1] = rowY;
				// The cell already filled by the centre is skipped, leaving MATRIX*MATRIX - 1 new
				// tiles, and colX still advances so the next cell is right.
				if(index[0] == WindowParams.CENTER_INDEX[0] && index[1] == WindowParams.CENTER_INDEX[1]){
					colX ++;
				}else{
					MapObject newMo = new MapObject();
					newMo.setIndex(index);
					// Fills in position, id, file name and image relative to the centre tile mo.
					setNewMapProperty(newMo, mo);
					MapUtil.mapList.add(newMo);
					colX ++;
				}
			}
		// Runs only after the whole grid is rebuilt, so it sees the complete new list.
		MapUtil.mapInScreen();
		return mo;
	}
	
	/**
	 *  用于地图换地图功能
	 *  方向: 0左 1右 2上 3下 4左上 5右上 6左下 7右下
	 * @param orientation
	 */
	public MapObject resetMapCenter(int orientation){
		// Each branch follows the same steps: check that the world tile one step beyond the grid's
		// edge in that direction is in the index file, returning null with nothing changed if it
		// is not; pass the centre flag to the neighbouring tile; move the view offset by one cell;
		// shift every tile's index one cell away from that direction and drop those pushed out;
		// then append new tiles for the emptied row, column or both. An orientation matching no
		// branch, such as the centre value, also returns null with nothing changed.
		MapObject newCenterMap = null;
		MapObject centerMap = MapUtil.getCenterMap();
		
		if(orientation == Constant.ORIENTATION_LEFT){//向左移动地图
			// getBoundaryPos gives the world tile on the grid's left edge in the centre's row; one
			// less is the first tile beyond it.
			int []leftBouMap_pos = getBoundaryPos(centerMap, orientation);
			leftBouMap_pos[0] = leftBouMap_pos[0] - 1;
			// Only this one tile is checked; the rest of the new column gets its ids in
			// setNewMapProperty, which may be -1.
			int posIndex = MapCacheAndIndexManager.getNumInIndexFile(leftBouMap_pos);
			if(posIndex != -1){
				int size = WindowParams.MATRIX;
				
				ArrayList<MapObject> mapList = MapUtil.mapList;
				int listSize = mapList.size();
				
				for(int i=0; i < listSize; i++){
					MapObject tm = mapList.get(i);
					// The new centre is the tile one cell left of the old centre in the same row;
					// if none matches, newCenterMap stays null and setNewMapProperty skips the new
					// tiles, leaving them with only an index.
					if(centerMap.getIndex()[0] -1 == tm.getIndex()[0] && centerMap.getIndex()[1] == tm.getIndex()[1]){
						newCenterMap = tm;
						newCenterMap.setCenter(true);
						centerMap.setCenter(false);
						break;
					}
				}
				//更新
				MapUtil.ME_X = MapUtil.ME_X - WindowParams.WIDTH_MAP_CELL;
				// After the offset moves by one cell width, every index x grows by 1 so the new
				// centre takes the old centre's cell; tiles already in the last column would leave
				// the grid and are removed.
				for(int i=0; i < listSize; i++){
					MapObject mo = mapList.get(i);
					if(mo.getIndex()[0] + 1 >= size){
						// Removal shifts later elements down, so i and listSize step back to visit
						// the element that moved into slot i.
						mapList.remove(i);
						i --;
						listSize --;
					}else{
						// Writes into the index array in place, then recomputes map_x and map_y
						// from it.
						mo.getIndex()[0] = mo.getIndex()[0] + 1;
						mo.setMap_x(mo.getIndex()[0] * WindowParams.WIDTH_MAP_CELL);
						mo.setMap_y(mo.getIndex()[1] * WindowParams.HEIGHT_MAP_CELL);
					}
				}
				//补充
				for(int j=0; j < size; j++){
					MapObject newMap = new MapObject();
					
					int[] newIndex = new int[2];
					newIndex[0] = 0;
					newIndex[1] = j;
					
					newMap.setIndex(newIndex);
					
					setNewMapProperty(newMap, newCenterMap);
					
					mapList.add(newMap);
				}
			}else{
				return null;
			}
		}else if(orientation == Constant.ORIENTATION_RIGHT){
			// Mirror of the left case: the checked tile is one beyond the right edge, and the
			// neighbour to the right becomes the centre.
			int []rightBouMap_pos = getBoundaryPos(centerMap, orientation);
			rightBouMap_pos[0] = rightBouMap_pos[0] + 1;
			int posIndex = MapCacheAndIndexManager.getNumInIndexFile(rightBouMap_pos);
			if(posIndex != -1){
				int size = WindowParams.MATRIX;
				
				ArrayList<MapObject> mapList = MapUtil.mapList;
				int listSize = mapList.size();
				
				for(int i=0; i < listSize; i++){
					MapObject tm = mapList.get(i);
					if(centerMap.getIndex()[0] + 1 == tm.getIndex()[0] && centerMap.getIndex()[1] == tm.getIndex()[1]){
						newCenterMap = tm;
						newCenterMap.setCenter(true);
						centerMap.setCenter(false);
						break;
					}
				}
				//更新
				MapUtil.ME_X = MapUtil.ME_X + WindowParams.WIDTH_MAP_CELL;
				// ME_X grows by a cell width here, the opposite sign of the left case; indices
				// move left, column 0 is dropped and column size-1 is refilled.
				for(int i=0; i < listSize; i++){
					MapObject mo = mapList.get(i);
					if(mo.getIndex()[0] - 1 < 0){
						mapList.remove(i);
						i --;
						listSize --;
					}else{
						mo.getIndex()[0] = mo.getIndex()[0] - 1;
						mo.setMap_x(mo.getIndex()[0] * WindowParams.WIDTH_MAP_CELL);
						mo.setMap_y(mo.getIndex()[1] * WindowParams.HEIGHT_MAP_CELL);
					}
				}
				//补充
				for(int j=0; j < size; j++){
					MapObject newMap = new MapObject();
					
					int[] newIndex = new int[2];
					newIndex[0] = size -1;
					newIndex[1] = j;
					
					newMap.setIndex(newIndex);
					
					setNewMapProperty(newMap, newCenterMap);
					
					mapList.add(newMap);
				}
			}else{
				return null;
			}
		}else if(orientation == Constant.ORIENTATION_TOP){
			// Same steps on the y axis: indices move down one row, row size-1 is dropped and row 0
			// is refilled.
			int []topBouMap_pos = getBoundaryPos(centerMap, orientation);
			topBouMap_pos[1] = topBouMap_pos[1] - 1;
			int posIndex = MapCacheAndIndexManager.getNumInIndexFile(topBouMap_pos);
			if(posIndex != -1){
				int size = WindowParams.MATRIX;
				
				ArrayList<MapObject> mapList = MapUtil.mapList;
				int listSize = mapList.size();
				
				for(int i=0; i < listSize; i++){
					MapObject tm = mapList.get(i);
					if(centerMap.getIndex()[0] == tm.getIndex()[0] && centerMap.getIndex()[1] -1 == tm.getIndex()[1]){
						newCenterMap = tm;
						newCenterMap.setCenter(true);
						centerMap.setCenter(false);
						break;
					}
				}
				//更新
				MapUtil.ME_Y = MapUtil.ME_Y - WindowParams.HEIGHT_MAP_CELL;
				for(int i=0; i < listSize; i++){
					MapObject mo = mapList.get(i);
					if(mo.getIndex()[1] + 1 >= size){
						mapList.remove(i);
						i --;
						listSize --;
					}else{
						mo.getIndex()[1] = mo.getIndex()[1] + 1;
						mo.setMap_x(mo.getIndex()[0] * WindowParams.WIDTH_MAP_CELL);
						mo.setMap_y(mo.getIndex()[1] * WindowParams.HEIGHT_MAP_CELL);
					}
				}
				//补充
				for(int j=0; j < size; j++){
					MapObject newMap = new MapObject();
					
					int[] newIndex = new int[2];
					newIndex[0] = j;
					newIndex[1] = 0;
					
					newMap.setIndex(newIndex);
					
					setNewMapProperty(newMap, newCenterMap);
					
					mapList.add(newMap);
				}
			}else{
				return null;
			}
		}else if(orientation == Constant.ORIENTATION_BOTTOM){
			// Indices move up one row, row 0 is dropped and row size-1 is refilled.
			int []bottomBouMap_pos = getBoundaryPos(centerMap, orientation);
			bottomBouMap_pos[1] = bottomBouMap_pos[1] + 1;
			int posIndex = MapCacheAndIndexManager.getNumInIndexFile(bottomBouMap_pos);
			if(posIndex != -1){
				int size = WindowParams.MATRIX;
				
				ArrayList<MapObject> mapList = MapUtil.mapList;
				int listSize = mapList.size();
				
				for(int i=0; i < listSize; i++){
					MapObject tm = mapList.get(i);
					if(centerMap.getIndex()[0] == tm.getIndex()[0] && centerMap.getIndex()[1] +1 == tm.getIndex()[1]){
						newCenterMap = tm;
						newCenterMap.setCenter(true);
						centerMap.setCenter(false);
						break;
					}
				}
				//更新
				MapUtil.ME_Y = MapUtil.ME_Y + WindowParams.HEIGHT_MAP_CELL;
				for(int i=0; i < listSize; i++){
					MapObject mo = mapList.get(i);
					if(mo.getIndex()[1] -1 < 0){
						mapList.remove(i);
						i --;
						listSize --;
					}else{
						mo.getIndex()[1] = mo.getIndex()[1] - 1;
						mo.setMap_x(mo.getIndex()[0] * WindowParams.WIDTH_MAP_CELL);
						mo.setMap_y(mo.getIndex()[1] * WindowParams.HEIGHT_MAP_CELL);
					}
				}
				//补充
				for(int j=0; j < size; j++){
					MapObject newMap = new MapObject();
					
					int[] newIndex = new int[2];
					newIndex[0] = j;
					newIndex[1] = size-1;
					
					newMap.setIndex(newIndex);
					
					setNewMapProperty(newMap, newCenterMap);
					
					mapList.add(newMap);
				}
			}else{
				return null;
			}
		}else if(orientation == Constant.ORIENTATION_LEFTTOP){//向左上滑动地图
			Log.w("left top==","left top==");
			// Diagonal moves shift both axes at once and drop any tile that leaves the grid on
			// either axis, an L of 2*MATRIX - 1 tiles; with MATRIX 3 that is 5 tiles, leaving 4.
			int []leftTopBouMap_pos = getBoundaryPos(centerMap, orientation);
			// The checked tile is the one diagonally beyond the grid's corner.
			leftTopBouMap_pos[0] = leftTopBouMap_pos[0] - 1;
			leftTopBouMap_pos[1] = leftTopBouMap_pos[1] - 1;
			int posIndex = MapCacheAndIndexManager.getNumInIndexFile(leftTopBouMap_pos);
			if(posIndex != -1){
				int size = WindowParams.MATRIX;
				
				ArrayList<MapObject> mapList = MapUtil.mapList;
				int listSize = mapList.size();
				
				for(int i=0; i < listSize; i++){
					MapObject tm = mapList.get(i);
					if(centerMap.getIndex()[0] -1 == tm.getIndex()[0] && centerMap.getIndex()[1] -1 == tm.getIndex()[1]){
						newCenterMap = tm;
						newCenterMap.setCenter(true);
						centerMap.setCenter(false);
						break;
					}
				}
				//更新
				MapUtil.ME_X = MapUtil.ME_X - WindowParams.WIDTH_MAP_CELL;
				MapUtil.ME_Y = MapUtil.ME_Y - WindowParams.HEIGHT_MAP_CELL;
				for(int i=0; i < listSize; i++){
					MapObject mo = mapList.get(i);
					if(mo.getIndex()[0] +1 >= size || mo.getIndex()[1] + 1 >= size){
						mapList.remove(i);
						i --;
						listSize --;
					}else{
						mo.getIndex()[0] = mo.getIndex()[0] + 1;
						mo.getIndex()[1] = mo.getIndex()[1] + 1;
						mo.setMap_x(mo.getIndex()[0] * WindowParams.WIDTH_MAP_CELL);
						mo.setMap_y(mo.getIndex()[1] * WindowParams.HEIGHT_MAP_CELL);
					}
				}
				//补充新初始位置
				for(int j=0; j < size-1; j++){
					MapObject newMap = new MapObject();
					
					int[] newIndex = new int[2];
					newIndex[0] = j+1;
					newIndex[1] = 0;
					
					newMap.setIndex(newIndex);
					
					setNewMapProperty(newMap, newCenterMap);
					
					mapList.add(newMap);
				}
				
				for(int j=0; j < size-1; j++){
					MapObject newMap = new MapObject();
					
					int[] newIndex = new int[2];
					newIndex[0] = 0;
					newIndex[1] = j+1;
					
					newMap.setIndex(newIndex);
					
					setNewMapProperty(newMap, newCenterMap);
					
					mapList.add(newMap);
				}
				
				MapObject newMap = new MapObject();
				
				int[] newIndex = new int[2];
				newIndex[0] = 0;
				newIndex[1] = 0;
				
				newMap.setIndex(newIndex);
				
				setNewMapProperty(newMap, newCenterMap);
				
				mapList.add(newMap);
			}else{
				return null;
			}
		}else if(orientation == Constant.ORIENTATION_LEFTBOTTOM){
			Log.w("left Bottom==","left Bottom==");
			int []leftBottomBouMap_pos = getBoundaryPos(centerMap, orientation);
			leftBottomBouMap_pos[0] = leftBottomBouMap_pos[0] - 1;
			leftBottomBouMap_pos[1] = leftBottomBouMap_pos[1] + 1;
			int posIndex = MapCacheAndIndexManager.getNumInIndexFile(leftBottomBouMap_pos);
			if(posIndex != -1){
				int size = WindowParams.MATRIX;
				
				ArrayList<MapObject> mapList = MapUtil.mapList;
				int listSize = mapList.size();
				
				for(int i=0; i < listSize; i++){
					MapObject tm = mapList.get(i);
					if(centerMap.getIndex()[0] -1 == tm.getIndex()[0] && centerMap.getIndex()[1] +1 == tm.getIndex()[1]){
						newCenterMap = tm;
						newCenterMap.setCenter(true);
						centerMap.setCenter(false);
						break;
					}
				}
				//更新
				MapUtil.ME_X = MapUtil.ME_X - WindowParams.WIDTH_MAP_CELL;
				MapUtil.ME_Y = MapUtil.ME_Y + WindowParams.HEIGHT_MAP_CELL;
				for(int i=0; i < listSize; i++){
					MapObject mo = mapList.get(i);
					if(mo.getIndex()[0] +1 >= size || mo.getIndex()[1] - 1 < 0){
						mapList.remove(i);
						i --;
						listSize --;
					}else{
						mo.getIndex()[0] = mo.getIndex()[0] + 1;
						mo.getIndex()[1] = mo.getIndex()[1] - 1;
						mo.setMap_x(mo.getIndex()[0] * WindowParams.WIDTH_MAP_CELL);
						mo.setMap_y(mo.getIndex()[1] * WindowParams.HEIGHT_MAP_CELL);
					}
				}
				//补充新初始位置
				for(int j=0; j < size-1; j++){
					MapObject newMap = new MapObject();
					
					int[] newIndex = new int[2];
					newIndex[0] = j+1;
					newIndex[1] = size-1;
					
					newMap.setIndex(newIndex);
					
					setNewMapProperty(newMap, newCenterMap);
					
					mapList.add(newMap);
				}
				
				for(int j=0; j < size-1; j++){
					MapObject newMap = new MapObject();
					
					int[] newIndex = new int[2];
					newIndex[0] = 0;
					newIndex[1] = j;
					
					newMap.setIndex(newIndex);
					
					setNewMapProperty(newMap, newCenterMap);
					
					mapList.add(newMap);
				}
				
				MapObject newMap = new MapObject();
				
				int[] newIndex = new int[2];
				newIndex[0] = 0;
				newIndex[1] = size-1;
				
				newMap.setIndex(newIndex);
				
				setNewMapProperty(newMap, newCenterMap);
				
				mapList.add(newMap);
			}else{
				return null;
			}
		}else if(orientation == Constant.ORIENTATION_RIGHTTOP){
			Log.w("right top==","right top==");
			int []rightTopBouMap_pos = getBoundaryPos(centerMap, orientation);
			rightTopBouMap_pos[0] = rightTopBouMap_pos[0] + 1;
			rightTopBouMap_pos[1] = rightTopBouMap_pos[1] - 1;
			int posIndex = MapCacheAndIndexManager.getNumInIndexFile(rightTopBouMap_pos);
			if(posIndex != -1){
				int size = WindowParams.MATRIX;
				
				ArrayList<MapObject> mapList = MapUtil.mapList;
				int listSize = mapList.size();
				
				for(int i=0; i < listSize; i++){
					MapObject tm = mapList.get(i);
					if(centerMap.getIndex()[0] +1 == tm.getIndex()[0] && centerMap.getIndex()[1] -1 == tm.getIndex()[1]){
						newCenterMap = tm;
						newCenterMap.setCenter(true);
						centerMap.setCenter(false);
						break;
					}
				}
				//更新
				MapUtil.ME_X = MapUtil.ME_X + WindowParams.WIDTH_MAP_CELL;
				MapUtil.ME_Y = MapUtil.ME_Y - WindowParams.HEIGHT_MAP_CELL;
				for(int i=0; i < listSize; i++){
					MapObject mo = mapList.get(i);
					if(mo.getIndex()[0] -1 < 0 || mo.getIndex()[1] + 1 >= size){
						mapList.remove(i);
						i --;
						listSize --;
					}else{
						mo.getIndex()[0] = mo.getIndex()[0] - 1;
						mo.getIndex()[1] = mo.getIndex()[1] + 1;
						mo.setMap_x(mo.getIndex()[0] * WindowParams.WIDTH_MAP_CELL);
						mo.setMap_y(mo.getIndex()[1] * WindowParams.HEIGHT_MAP_CELL);
					}
				}
				//补充新初始位置
				for(int j=0; j < size-1; j++){
					MapObject newMap = new MapObject();
					
					int[] newIndex = new int[2];
					newIndex[0] = j;
					newIndex[1] = 0;
					
					newMap.setIndex(newIndex);
					
					setNewMapProperty(newMap, newCenterMap);
					
					mapList.add(newMap);
				}
				
				for(int j=0; j < size-1; j++){
					MapObject newMap = new MapObject();
					
					int[] newIndex = new int[2];
					newIndex[0] = size-1;
					newIndex[1] = j+1;
					
					newMap.setIndex(newIndex);
					
					setNewMapProperty(newMap, newCenterMap);
					
					mapList.add(newMap);
				}
				
				MapObject newMap = new MapObject();
				
				int[] newIndex = new int[2];
				newIndex[0] = size-1;
				newIndex[1] = 0;
				
				newMap.setIndex(newIndex);
				
				setNewMapProperty(newMap, newCenterMap);
				
				mapList.add(newMap);
			}else{
				return null;
			}
		}else if(orientation == Constant.ORIENTATION_RIGHTBOTTOM){
			Log.w("right bottom==","right bottom==");
			int []rightBottomBouMap_pos = getBoundaryPos(centerMap, orientation);
			rightBottomBouMap_pos[0] = rightBottomBouMap_pos[0] + 1;
			rightBottomBouMap_pos[1] = rightBottomBouMap_pos[1] + 1;
			int posIndex = MapCacheAndIndexManager.getNumInIndexFile(rightBottomBouMap_pos);
			if(posIndex != -1){
				int size = WindowParams.MATRIX;
				
				ArrayList<MapObject> mapList = MapUtil.mapList;
				int listSize = mapList.size();
				
				for(int i=0; i < listSize; i++){
					MapObject tm = mapList.get(i);
					if(centerMap.getIndex()[0] + 1 == tm.getIndex()[0] && centerMap.getIndex()[1] + 1 == tm.getIndex()[1]){
						newCenterMap = tm;
						newCenterMap.setCenter(true);
						centerMap.setCenter(false);
						break;
					}
				}
				//更新
				MapUtil.ME_X = MapUtil.ME_X + WindowParams.WIDTH_MAP_CELL;
				MapUtil.ME_Y = MapUtil.ME_Y + WindowParams.HEIGHT_MAP_CELL;
				for(int i=0; i < listSize; i++){
					MapObject mo = mapList.get(i);
					if(mo.getIndex()[0] -1 < 0 || mo.getIndex()[1] - 1 < 0){
						mapList.remove(i);
						i --;
						listSize --;
					}else{
						mo.getIndex()[0] = mo.getIndex()[0] - 1;
						mo.getIndex()[1] = mo.getIndex()[1] - 1;
						mo.setMap_x(mo.getIndex()[0] * WindowParams.WIDTH_MAP_CELL);
						mo.setMap_y(mo.getIndex()[1] * WindowParams.HEIGHT_MAP_CELL);
					}
				}
				//补充新初始位置
				for(int j=0; j < size-1; j++){
					MapObject newMap = new MapObject();
					
					int[] newIndex = new int[2];
					newIndex[0] = j;
					newIndex[1] = size-1;
					
					newMap.setIndex(newIndex);
					
					setNewMapProperty(newMap, newCenterMap);
					
					mapList.add(newMap);
				}
				
				for(int j=0; j < size-1; j++){
					MapObject newMap = new MapObject();
					
					int[] newIndex = new int[2];
					newIndex[0] = size-1;
					newIndex[1] = j;
					
					newMap.setIndex(newIndex);
					
					setNewMapProperty(newMap, newCenterMap);
					
					mapList.add(newMap);
				}
				
				MapObject newMap = new MapObject();
				
				int[] newIndex = new int[2];
				newIndex[0] = size-1;
				newIndex[1] = size-1;
				
				newMap.setIndex(newIndex);
				
				setNewMapProperty(newMap, newCenterMap);
				
				mapList.add(newMap);
			}else{
				return null;
			}
		}
		// Null when the move was refused, the orientation matched no branch, or no neighbouring
		// tile was found; otherwise the tile now flagged as centre.
		return newCenterMap;
	}
	
	/**
	 * 重新加载地图信息
	 * @param newMap
	 * @param newCenterMap
	 */
	private void setNewMapProperty(MapObject newMap, MapObject newCenterMap){
		// Does nothing when no centre is given, so a tile passed here with a null centre keeps
		// only the index it was created with.
		if(newCenterMap != null){
			newMap.setCenter(false);
			newMap.setUseful(true);
			newMap.setLoaded(false);
			newMap.setNeedDownLoad(false);
			
			newMap.setMap_x(newMap.getIndex()[0] * WindowParams.WIDTH_MAP_CELL);
			newMap.setMap_y(newMap.getIndex()[1] * WindowParams.HEIGHT_MAP_CELL);
			
			//更新position
			int firstPos = newCenterMap.getPosition()[0] + (newMap.getIndex()[0] - newCenterMap.getIndex()[0]);
			int secondPos = newCenterMap.getPosition()[1] + (newMap.getIndex()[1] - newCenterMap.getIndex()[1]);
			
			int []newPos = new int[2];
			newPos[0] = firstPos;
			newPos[1] = secondPos;
			newMap.setPosition(newPos);
			//取id
			int mapId = MapCacheAndIndexManager.getNumInIndexFile(newMap.getPosition());
			newMap.setId(mapId);
			
			newMap.setFileName(String.valueOf(newMap.getPosition()[0]) + "," +String.valueOf(newMap.getPosition()[1] +".png"));
			
			//添加背景图
			newMap.setBitmap(MapUtil.getBG());
		}
	}
	
	/**
	 * Returns the world tile on the grid's edge or corner in the given direction: the centre
	 * position moved MATRIX/2 tiles on each axis involved. For example, MATRIX 5 and centre (10,
	 * 5) give (8, 5) for left and (12, 3) for right-top. Each call returns a new array, which
	 * resetMapCenter moves one tile further; an orientation with no branch gives null.
	 */
	public int[] getBoundaryPos(MapObject centerMap, int orientation){
		int step = WindowParams.MATRIX / 2;
		int[] centerPos = centerMap.getPosition();
		int [] res = new int[2];
		if(orientation == Constant.ORIENTATION_LEFT){//面向左
			res[0] = centerPos[0] - step;
			res[1] = centerPos[1];
		}else if(orientation == Constant.ORIENTATION_RIGHT){//面向右
			res[0] = centerPos[0] + step;
			res[1] = centerPos[1];
		}else if(orientation == Constant.ORIENTATION_TOP){//面向上
			res[0] = centerPos[0];
			res[1] = centerPos[1] - step;
		}else if(orientation == Constant.ORIENTATION_BOTTOM){//面向下
			res[0] = centerPos[0];
			res[1] = centerPos[1] + step;
		}else if(orientation == Constant.ORIENTATION_LEFTTOP){//面向左上
			res[0] = centerPos[0] - step;
			res[1] = centerPos[1] - step;
		}else if(orientation == Constant.ORIENTATION_LEFTBOTTOM){//面向左下
			res[0] = centerPos[0] - step;
			res[1] = centerPos[1] + step;
		}else if(orientation == Constant.ORIENTATION_RIGHTTOP){//面向右上
			res[0] = centerPos[0] + step;
			res[1] = centerPos[1] - step;
		}else if(orientation == Constant.ORIENTATION_RIGHTBOTTOM){//面向右下
			res[0] = centerPos[0] + step;
			res[1] = centerPos[1] + step;
		}else{
			res = null;
		}
		return res;
	}
	
	
	/**判断我的位置在中心地图中的哪个方位，返回8表示无需切换*/
	public static int checkOrientation(float me_x, float me_y){
		// A straight direction needs the other coordinate strictly between its pair of thresholds,
		// so the corner tests only run after all four straight tests fail. An x below
		// POS_RIGHT_X_CRITCAL means right, an x above POS_LEFT_X_CRITCAL means left, and a y above
		// POS_TOP_Y_CRITCAL means top. A value equal to a threshold passes none of the strict
		// tests on that axis.
		if(me_x < WindowParams.POS_RIGHT_X_CRITCAL && WindowParams.POS_TOP_Y_CRITCAL > me_y
				 && me_y > WindowParams.POS_BOTTOM_Y_CRITCAL){
			 return Constant.ORIENTATION_RIGHT;
		 }else if(me_x > WindowParams.POS_LEFT_X_CRITCAL && WindowParams.POS_TOP_Y_CRITCAL > me_y
				 && me_y > WindowParams.POS_BOTTOM_Y_CRITCAL){
			 return Constant.ORIENTATION_LEFT;
		 }else if(me_y > WindowParams.POS_TOP_Y_CRITCAL && me_x < WindowParams.POS_LEFT_X_CRITCAL && me_x > WindowParams.POS_RIGHT_X_CRITCAL){
			 return Constant.ORIENTATION_TOP;
		 }else if(me_y < WindowParams.POS_BOTTOM_Y_CRITCAL && me_x < WindowParams.POS_LEFT_X_CRITCAL && me_x > WindowParams.POS_RIGHT_X_CRITCAL){
			 return Constant.ORIENTATION_BOTTOM;
		 }else if(me_x > WindowParams.POS_LEFT_X_CRITCAL && me_y > WindowParams.POS_TOP_Y_CRITCAL){
			 return Constant.ORIENTATION_LEFTTOP;
		 }else if(me_x > WindowParams.POS_LEFT_X_CRITCAL && me_y < WindowParams.POS_BOTTOM_Y_CRITCAL){
			 return Constant.ORIENTATION_LEFTBOTTOM;
		 }else if(me_y > WindowParams.POS_TOP_Y_CRITCAL && me_x < WindowParams.POS_RIGHT_X_CRITCAL){
			 return Constant.ORIENTATION_RIGHTTOP;
		 }else if(me_y < WindowParams.POS_BOTTOM_Y_CRITCAL && me_x < WindowParams.POS_RIGHT_X_CRITCAL){
			 return Constant.ORIENTATION_RIGHTBOTTOM;
		 }else{
			 return Constant.ORIENTATION_CENTER;
		 }
	}
}
