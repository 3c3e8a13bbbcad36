/*
 * Checks the station search on the bus search's third tab. Typing "武林" brings up suggestions, and
 * choosing 武林广场北 and searching gives a one-row station list. That row's detail lists the lines
 * through the station, and its first line opens the line's detail. Back on the list, the row's
 * icon shows the station on the map, and the map bubble's name opens the same detail again.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;

import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.valvaria.view.BusSearchTabActivity;
import com.valvaria.view.Suggestion;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: a station by name from the bus search's third tab, the lines through it, it on the map and its detail from there. */
@RunWith(RobolectricTestRunner.class)
public class BusStationTest {
	@Test
	public void stationSearchAndDetail() throws Exception {
		Phone phone = BusTransferTest.toMap();
		phone.click(R.id.mapshowBusSearchBt);
		BusSearchTabActivity bs = phone.until(BusSearchTabActivity.class);
		bs.getTabWidget().getChildTabViewAt(2).performClick();
		EditText et = ((Suggestion) bs.findViewById(R.id.Et_busSearch_station)).getEditText();
		// The field is focused before typing, just as the user would focus it.
		et.requestFocus();
		et.getText().append("武林");
		AbsoluteLayout sl = (AbsoluteLayout) bs.findViewById(R.id.suggestionLayout);
		// More than one child means the suggestion ListView has been added; it is taken as child
		// 1.
		phone.until("suggestions", () -> sl.getChildCount() > 1);
		ListView suggestions = (ListView) sl.getChildAt(1);
		assertEquals(List.of("武林门", "武林广场北", "武林小广场"), Phone.texts(suggestions));
		// Position 1 in the suggestions is 武林广场北, matching the list checked just above.
		suggestions.performItemClick(null, 1, 1);
		phone.click(R.id.iv_busSearch_station_search);
		phone.until(BusinessBusStationListActivity.class);
		assertEquals("BusinessBusStationListActivity [武林广场北, 搜索, 地图, 武林广场北]", phone.describe());
		ListView stations = (ListView) phone.top().findViewById(R.id.bus_station_list);
		stations.performItemClick(null, 0, 0);
		phone.until(BusinessBusStationDetailActivity.class);
		assertEquals("BusinessBusStationDetailActivity [武林广场北, 收藏, 1、, 7路]", phone.describe());
		((ListView) phone.top().findViewById(R.id.bus_single_station_list)).performItemClick(null, 0, 302);
		phone.until(BusinessBusLineDetailActivity.class);
		phone.until("the line's stations", () -> phone.describe().contains("7路, 共6站, 上行, 下行, 黄龙>南山路"));
		// Two backs: from the line detail to the station detail, then back to the station list.
		phone.back();
		phone.back();
		// the row's icon shows the station on the map; its bubble opens the detail by id (B_I_StationInfo)
		stations.getChildAt(0).findViewById(R.id.bus_station_image_group).performClick();
		MapShowActivity map = OnMap.atPoint(phone);
		assertEquals("MapShowActivity [武林广场北, 返回, 定位, 缩小, 放大]", phone.describe());
		map.findViewById(R.id.bubbleName).performClick();
		phone.until(BusinessBusStationDetailActivity.class);
		// The lines are filled in after the screen opens, so the test waits for them before
		// checking the full text.
		phone.until("the lines through it", () -> phone.describe().contains("7路"));
		assertEquals("BusinessBusStationDetailActivity [武林广场北, 收藏, 1、, 7路]", phone.describe());
	}
}
