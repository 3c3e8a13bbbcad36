/*
 * Feeds one fixed transfer scheme through the JSON parser with different area IDs. Each resulting
 * step is read back as its line kind, node type and track. The scheme rides from A to B, walks to
 * B2 and rides on to C. The area IDs decide whether a walk from the start area and a walk to the
 * end area are appended after the transfers.
 */
package com.valvaria.service;

import static org.junit.Assert.assertEquals;

import com.valvaria.vo.BusinessBusTransforData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A B_S_Transfor scheme parsed into steps: each step's kind of line (0 start, 1 end, 2 middle) picks the flag drawn
 * at its track's first or last point, and the tracks are the route drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class BusSearchJSONServiceTest {
	/**
	 * B2 lies 20 px right of B, so the walk between them matches its PassLength of 20.
	 */
	private static final String A = "{StationID:1,StationName:'A',PositionX:200,PositionY:100}",
			B = "{StationID:2,StationName:'B',PositionX:500,PositionY:500}",
			B2 = "{StationID:4,StationName:'B2',PositionX:520,PositionY:500}",
			C = "{StationID:3,StationName:'C',PositionX:900,PositionY:800}";

	/**
	 * A fromAreaId equal to A's StationID (1), or a toAreaId equal to C's (3), makes that end the
	 * station itself. Otherwise the areas keep their own points, 100,100 and 900,900.
	 */
	private static List<String> steps(int fromAreaId, int toAreaId) throws Exception {
		JSONObject scheme = new JSONObject("{FromArea:{ID:" + fromAreaId + ",Title:'',Value:'',Type:'',PositionX:100,PositionY:100},"
				+ "ToArea:{ID:" + toAreaId + ",Title:'',Value:'',Type:'',PositionX:900,PositionY:900},StartStation:" + A + ",StopStation:" + C
				+ ",TransferLength:1500,WalkLength:220,StartWalkLength:100,StopWalkLength:100,IsSubway:0,TransferNodeList:["
				+ "{FromStation:" + A + ",ToStation:" + B + ",NodeType:'BusTransfer',PassStationCount:1,PassLength:700,"
				+ "PassVehicle:[{VehicleID:301,VehicleName:'1路'}],BestVehiclePassStation:[" + A + "," + B + "],BestTrack:'200,100,500,100,500,500'},"
				+ "{FromStation:" + B + ",ToStation:" + B2 + ",NodeType:'WalkTransfer',PassStationCount:0,PassLength:20},"
				+ "{FromStation:" + B2 + ",ToStation:" + C + ",NodeType:'BusTransfer',PassStationCount:1,PassLength:500,"
				+ "PassVehicle:[{VehicleID:304,VehicleName:'28路'}],BestVehiclePassStation:[" + B2 + "," + C + "],BestTrack:'520,500,900,800'}]}");
		BusinessBusTransforData data = new BusinessBusTransforData();
		new BusSearchJSONService(null).packageJSONData(data, scheme);
		List<String> l = new ArrayList<String>();
		for (BusinessBusTransforData.TransforNodeList n : data.getTransferNodeList())
			l.add(n.nodeLineType + " " + n.NodeType + " " + Arrays.deepToString(n.track));
		return l;
	}

	@Test
	public void walksToAndFromTheStationsAreAddedAndFlagged() throws Exception {
		// With both IDs 0, every ride is a middle (2). The two added walks follow the transfers:
		// area 100,100 to A flagged 0, and C to area 900,900 flagged 1.
		assertEquals(List.of("2 BusTransfer [[200, 100], [500, 100], [500, 500]]", "2 WalkTransfer [[500, 500], [520, 500]]",
				"2 BusTransfer [[520, 500], [900, 800]]", "0 WalkTransfer [[100, 100], [200, 100]]",
				"1 WalkTransfer [[900, 800], [900, 900]]"), steps(0, 0));
	}

	@Test
	public void aStartAtTheStationFlagsTheFirstRide() throws Exception {
		// Starting at station 1 drops the start walk, so the first ride takes flag 0 instead.
		assertEquals(List.of("0 BusTransfer [[200, 100], [500, 100], [500, 500]]", "2 WalkTransfer [[500, 500], [520, 500]]",
				"2 BusTransfer [[520, 500], [900, 800]]", "1 WalkTransfer [[900, 800], [900, 900]]"), steps(1, 0));
	}

	@Test
	public void anEndAtTheStationFlagsTheLastRide() throws Exception {
		// Ending at station 3 drops the end walk and flags the last ride 1. With both ends at
		// stations, only the three transfer steps remain.
		assertEquals(List.of("2 BusTransfer [[200, 100], [500, 100], [500, 500]]", "2 WalkTransfer [[500, 500], [520, 500]]",
				"1 BusTransfer [[520, 500], [900, 800]]", "0 WalkTransfer [[100, 100], [200, 100]]"), steps(0, 3));
		assertEquals(List.of("0 BusTransfer [[200, 100], [500, 100], [500, 500]]", "2 WalkTransfer [[500, 500], [520, 500]]",
				"1 BusTransfer [[520, 500], [900, 800]]"), steps(1, 3));
	}
}
