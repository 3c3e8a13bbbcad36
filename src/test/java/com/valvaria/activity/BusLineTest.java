/*
 * Checks the bus line search from the bus search's second tab. "7" is typed and searched, and the
 * one matching line opens its detail with six stations. The down button reverses the station
 * order, and the down list's 武林广场北 row then shows that station on the map. Finally the map is
 * drawn until the line's yellow shows up between two stations.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import com.valvaria.view.BusSearchTabActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job: a line by name from the bus search's second tab, its stations up and down, one of them on the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusLineTest {
	@Test
	public void lineSearchAndDetail() throws Exception {
		Phone phone = BusTransferTest.toMap();
		phone.click(R.id.mapshowBusSearchBt);
		BusSearchTabActivity bs = phone.until(BusSearchTabActivity.class);
		// Tab index 1 is the line search; the station search is index 2 in BusStationTest.
		bs.getTabWidget().getChildTabViewAt(1).performClick();
		((EditText) bs.findViewById(R.id.Et_busSearch_route)).getText().append("7");
		phone.click(R.id.iv_busSearch_route_search);
		phone.until(BusinessBusLineListActivity.class);
		// The screen's full text: the typed "7", the search button, then the one line found and
		// its direction.
		assertEquals(List.of("7", "搜索", "7路", "黄龙>南山路"), Phone.texts(phone.top().getWindow().getDecorView()));
		((ListView) phone.top().findViewById(R.id.bus_line_list)).performItemClick(null, 0, 302);
		phone.until(BusinessBusLineDetailActivity.class);
		phone.until("the line's stations", () -> phone.describe().contains("共6站"));
		assertEquals("BusinessBusLineDetailActivity [7路, 共6站, 上行, 下行, 黄龙>南山路, 收藏, 1、, 黄龙, 2、, 体育场路, 3、, 延安路, "
				+ "4、, 武林广场北, 5、, 凤起路, 6、, 南山路]", phone.describe());
		// After the switch the stations run from 南山路 to 黄龙.
		phone.click(R.id.btn_bus_line_detail_down);
		// In the down order, row position 2 is the third station, 武林广场北, which is the one clicked
		// next.
		assertTrue(phone.describe(), phone.describe().contains("南山路>黄龙, 收藏, 1、, 南山路, 2、, 凤起路, 3、, 武林广场北"));
		((ListView) phone.top().findViewById(R.id.bus_line_detail_listview)).performItemClick(null, 2, 5009);
		OnMap.atPoint(phone);
		// The map now shows only the station's name with the map buttons.
		assertEquals("MapShowActivity [武林广场北, 返回, 定位, 缩小, 放大]", phone.describe());
		// the line is drawn (yellow) between 武林广场北 and 凤起路
		BusTransferTest.untilMapColour(phone, "the line drawn (yellow) between 武林广场北 and 凤起路", 20625, 26400,
				c -> Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 80);
	}
}
