package com.valvaria.service;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.valvaria.listener.BusinessDataListener;
import com.valvaria.vo.BusinessBusTransforData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.CityMapDataList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A transfer scheme on the map has its start flag (a node of line type 0, or 3 for a single ride) and its
 * end flag (1 or 3), whether its ends are places or bus stations (MapUtil.drawBusTransforScheme).
 */
@RunWith(RobolectricTestRunner.class)
public class RouteFlagsTest {
	private BusinessData[] got;

	@Test
	public void everySchemeHasStartAndEndFlags() throws Exception {
		stubs.StubServer.start();
		CityConfig.CITY_CONFIG = CityConfig.getDefaultCityConfig();
		BusinessDataListener l = new BusinessDataListener() {
			public void onDataError(int type, String msg) {
				got = new BusinessData[0];
			}

			public void onDataFinish(int type, BusinessData[] data) {
				got = data;
			}

			public void onDataFinish2(int type, CityMapDataList list, Bundle extra) {
			}
		};
		// from station 文化广场 / a place, to a place / station 城站
		for (int[] q : new int[][] { { 5003, 19950, 25300, 0, 20300, 25060 }, { 0, 20010, 25180, 5006, 22300, 25600 },
				{ 5003, 19950, 25300, 5006, 22300, 25600 }, { 0, 19820, 25420, 0, 22200, 26800 } }) {
			got = null;
			new BusSearchJSONService(l).bus_Search_TransforSearch(q[0], 0, "", q[1], q[2], q[3], 0, "", q[4], q[5]);
			while (got == null)
				Thread.sleep(20);
			assertTrue(got.length > 0);
			for (BusinessData d : got) {
				String types = "";
				for (BusinessBusTransforData.TransforNodeList n : ((BusinessBusTransforData) d).getTransferNodeList())
					types += n.nodeLineType;
				assertTrue(q[0] + "->" + q[3] + ": " + types, types.matches(".*[03].*") && types.matches(".*[13].*"));
			}
		}
	}
}
