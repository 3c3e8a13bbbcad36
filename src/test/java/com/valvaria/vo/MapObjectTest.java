/*
 * Pins the equality that MapObject gives tile lists and queues: tiles with the same id and
 * position stay equal whatever their index and map coordinates, and tiles with id -1 differ when
 * their position does.
 */
package com.valvaria.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Test;

public class MapObjectTest {

	private static MapObject tile(int id, int px, int py, int col, int row) {
		MapObject mo = new MapObject();
		mo.setId(id);
		mo.setPosition(new int[] { px, py });
		mo.setIndex(new int[] { col, row });
		mo.setMap_x(col * 256);
		mo.setMap_y(row * 256);
		return mo;
	}

	@Test
	public void listFindsTileAfterItsSlotMoved() {
		ArrayList<MapObject> mapList = new ArrayList<MapObject>();
		mapList.add(tile(7, 3, 4, 0, 0));
		mapList.add(tile(8, 4, 4, 1, 0));
		MapObject queued = tile(8, 4, 4, 1, 0);
		// 地图平移时index被原地修改
		mapList.get(1).getIndex()[0] = 2;
		mapList.get(1).setMap_x(512);
		// The index array was changed in place after the tile was added, so equals and hashCode
		// must ignore it or the tile could no longer be found.
		assertEquals(1, mapList.indexOf(queued));
		assertEquals(mapList.get(1).hashCode(), queued.hashCode());
	}

	@Test
	public void removeByEqualTileRemovesQueuedOne() {
		Vector<MapObject> queue = new Vector<MapObject>();
		MapObject queued = tile(8, 4, 4, 1, 0);
		queue.add(queued);
		queue.add(tile(9, 5, 4, 2, 0));
		// A tile with another index but the same id and position removes the queued one.
		assertTrue(queue.remove(tile(8, 4, 4, 0, 1)));
		assertEquals(1, queue.size());
		assertEquals(9, queue.get(0).getId());
	}

	@Test
	public void tilesOutsideCityDifferByPosition() {
		ArrayList<MapObject> mapList = new ArrayList<MapObject>();
		mapList.add(tile(-1, 0, 0, 0, 0));
		assertNotEquals(tile(-1, 0, 0, 0, 0), tile(-1, 0, 1, 0, 0));
		assertEquals(-1, mapList.indexOf(tile(-1, 1, 0, 0, 0)));
		// An id -1 tile with a different index still matches, so for these tiles only the position
		// tells them apart.
		assertEquals(0, mapList.indexOf(tile(-1, 0, 0, 2, 2)));
	}
}
