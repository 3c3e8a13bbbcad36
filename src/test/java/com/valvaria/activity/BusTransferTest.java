/*
 * Checks the transfer search on the bus search's first tab. The first test gets a start from the
 * field's suggestions and an end through the choose dialog, opens a route's detail and checks the
 * start and end flags on the map. It then picks the end on the map, uses my position as the start,
 * swaps them, fills the end from a place's "到这里去" and checks that a start from the dialog keeps
 * that end. The second test loads eleven identical schemes straight into the route list. The
 * static helpers toMap and untilMapColour are also used by the other bus tests.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.valvaria.service.BusSearchJSONService;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.view.BusSearchTabActivity;
import com.valvaria.view.Suggestion;
import com.valvaria.vo.BusinessBusTransforData;
import com.valvaria.vo.CityMapDataList;

import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job: transfer routes from the bus search's first tab, typed, suggested, resolved, my position, map point, swapped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusTransferTest {
	/**
	 * Set at the start of each test; every private helper reads it.
	 */
	private Phone phone;

	@Test
	public void transferRoutes() throws Exception {
		phone = toMap();
		phone.click(R.id.mapshowBusSearchBt);
		BusSearchTabActivity bs = phone.until(BusSearchTabActivity.class);
		// the start from what the field suggests, the end typed and resolved with the choose dialog
		// a narrower lookup's rows come while the list shows: at each step the list counts the rows its adapter holds
		type(R.id.etBusSearchStart, "西湖");
		ListView shown = suggestions();
		// The row count with the wider text, before one more character makes the lookup narrower.
		int wide = shown.getCount();
		((Suggestion) bs.findViewById(R.id.etBusSearchStart)).getEditText().getText().append("文");
		phone.until("the narrower rows", () -> {
			// At every step the list must count what its adapter holds; the wait ends when the
			// narrower lookup has changed the count.
			assertEquals(shown.getAdapter().getCount(), shown.getCount());
			return shown.getCount() != wide;
		});
		pickSuggestion("西湖文化广场");
		type(R.id.etBusSearchEnd, "杭州东");
		// The end text was not resolved to one place, so searching brings up the dialog that asks
		// for the end.
		phone.click(R.id.iv_busSearch_change_search);
		phone.until("the end's choices", () -> texts().contains("选择终点"));
		choose("杭州东站");
		phone.until(BusinessBusTransforActivity.class);
		// Start, end, then each route's lines and its length.
		assertEquals(List.of("西湖文化广场", "杭州东站", "1路->28路", "约2.1公里"), texts());
		((ListView) phone.top().findViewById(R.id.lv_transfor_line)).performItemClick(null, 0, 0);
		phone.until(BusinessBusTransforDetailActivity.class);
		assertTrue(texts().toString(), texts().containsAll(List.of("步行56米到", "文化广场", "乘坐1路 ,经过3站,到达", "城站",
				"乘坐28路 ,经过3站,到达", "东站", "步行44米到达", "目的地")));
		// a step shows the route on the map: the start flag (green) over the start, the end flag (red) over the end
		step(0);
		untilMapColour(phone, "the start flag (green) over the start", 20010, 25180 - 40, c -> Color.green(c) > 150 && Color.red(c) < 100);
		phone.back();
		// Row 3 is the final walk to the destination, after the walk and the two rides, so the map
		// moves to the end.
		step(3);
		untilMapColour(phone, "the end flag (red) over the end", 23000, 27900 - 40, c -> Color.red(c) > 200 && Color.green(c) < 80);
		// Three backs: from the map to the transfer detail, to the route list, and then to the bus
		// search, where the "更多" button is.
		phone.back();
		phone.back();
		phone.back();
		// the end picked on the map ("更多", 1007), the start my position; a look at the station tab keeps them
		phone.click(R.id.BusSearchEndMore);
		phone.dialog().findViewById(R.id.tv_busSearch_mappos).performClick();
		phone.run(0);
		MapShowActivity map = phone.until(MapShowActivity.class);
		View mv = map.findViewById(R.id.mapview);
		// o is the level map point at the view's top-left. 19500 / l - o[0] turns the level-0 x
		// into a view pixel: with l = 2 and o[0] = 9700 it gives 50.
		int[] o = MapUtil.getCurrentLevelMapXYFromClick(0, 0);
		int l = 1 << WindowParams.ZOOM_MAP_LEVEL;
		map.onMyTouchUp(19500 / l - o[0], 24700 / l - o[1], mv);
		ViewGroup abs = (ViewGroup) map.findViewById(R.id.abslayout);
		// The view added to the map's layout last is tapped to take the point as the end.
		abs.getChildAt(abs.getChildCount() - 1).performClick();
		bs = phone.until(BusSearchTabActivity.class);
		bs.getTabWidget().getChildTabViewAt(2).performClick();
		type(R.id.Et_busSearch_station, "文化");
		phone.back();
		bs.getTabWidget().getChildTabViewAt(0).performClick();
		phone.click(R.id.BusSearchStartMore);
		phone.dialog().findViewById(R.id.tv_busSearch_mypos).performClick();
		// After the swap, the map point is the start and my position is the end, as the expected
		// texts show.
		phone.click(R.id.iv_exchange_start_end);
		phone.click(R.id.iv_busSearch_change_search);
		phone.until(BusinessBusTransforActivity.class);
		assertEquals(List.of("地图选点", "我的位置", "K56路", "约0.4公里", "K56路->1路", "约0.6公里", "K56路->7路", "约1.1公里"), texts());
		// "到这里去" on a place's detail (the map's bubble over 西湖文化广场) fills the end
		phone.back();
		phone.back();
		map = phone.top(MapShowActivity.class);
		phone.click(R.id.myPositionBt);
		// My position as a level-0 pixel, worked out from the current GPS fix.
		int[] man = MapUtil.convertLL2MapPixel(com.valvaria.vo.GPSInfo.getGPSInfo().getLat(), com.valvaria.vo.GPSInfo.getGPSInfo().getLng());
		// Waits for the map to be centred on my position and for every tile on screen to have its
		// places. It also waits for the building's x to fall between the view's left and right
		// edges, so the tap below lands on it.
		phone.until("the map at my position and its places", () -> Arrays.equals(man, OnMap.centre())
				&& Phone.tiles().stream().allMatch(mo -> !mo.isInScreen() || mo.getHotElements() != null)
				&& MapUtil.getCurrentLevelMapXYFromClick(0, 0)[0] < 20010 / l && 20010 / l < MapUtil.getCurrentLevelMapXYFromClick(mv.getWidth(), 0)[0]);
		o = MapUtil.getCurrentLevelMapXYFromClick(0, 0);
		map.onMyTouchUp(20010 / l - o[0], 25180 / l - o[1], mv);
		map.findViewById(R.id.bubbleName).performClick();
		phone.until(BusinessEntityDetailActivity.class);
		phone.until("the place's details", () -> texts().contains("地址:杭州市下城区中山北路1号"));
		// Opens the bus search with this place as the end, so only the start has to be typed.
		phone.click(R.id.arrivehere);
		phone.until(BusSearchTabActivity.class);
		type(R.id.etBusSearchStart, "东站");
		pickSuggestion("东站");
		phone.click(R.id.iv_busSearch_change_search);
		phone.until(BusinessBusTransforActivity.class);
		// Only the start and end are checked, since the routes depend on the server's answer.
		assertEquals(List.of("东站", "西湖文化广场"), texts().subList(0, 2));
		// a start resolved from the choose dialog keeps that end: no second choice of the end
		phone.back();
		((Suggestion) phone.top().findViewById(R.id.etBusSearchStart)).getEditText().getText().clear();
		type(R.id.etBusSearchStart, "杭州东");
		phone.click(R.id.iv_busSearch_change_search);
		phone.until("the start's choices", () -> texts().contains("选择起点"));
		choose("杭州东站");
		// Accepts either the routes or a second end dialog, so a repeated end choice fails on the
		// assertion below rather than timing out.
		phone.until("the routes", () -> phone.top() instanceof BusinessBusTransforActivity || texts().contains("选择终点"));
		assertEquals(List.of("杭州东站", "西湖文化广场"), texts().subList(0, 2));
	}

	/** The service hands over eleven schemes; each starts at its station with a walk of no length (no track). */
	@Test
	public void elevenSchemesStartingAtTheStation() throws Exception {
		phone = toMap();
		String at = "{StationID:5003,StationName:'文化广场',PositionX:19950,PositionY:25300}",
				east = "{StationID:5018,StationName:'东站',PositionX:23000,PositionY:27800}";
		// The scheme's first node is a walk from the station to itself with length 0 and no track.
		// A 28路 ride to 东站 follows, and the scheme ends with a 100-unit walk.
		JSONObject scheme = new JSONObject("{FromArea:{ID:5003,Title:'文化广场',Value:'文化广场',Type:'',PositionX:19950,PositionY:25300},"
				+ "ToArea:{ID:1016,Title:'杭州东站',Value:'杭州东站',Type:'',PositionX:23000,PositionY:27900},StartStation:" + at
				+ ",StopStation:" + east + ",TransferLength:5100,WalkLength:100,StartWalkLength:0,StopWalkLength:100,IsSubway:0,"
				+ "TransferNodeList:[{FromStation:" + at + ",ToStation:" + at + ",NodeType:'WalkTransfer',PassStationCount:0,PassLength:0},"
				+ "{FromStation:" + at + ",ToStation:" + east + ",NodeType:'BusTransfer',PassStationCount:6,PassLength:5000,"
				+ "PassVehicle:[{VehicleID:304,VehicleName:'28路'}],BestVehiclePassStation:[" + at + "," + east + "],BestTrack:'19950,25300,23000,27800'}]}");
		BusinessBusTransforData[] schemes = new BusinessBusTransforData[11];
		for (int i = 0; i < schemes.length; i++)
			new BusSearchJSONService(null).packageJSONData(schemes[i] = new BusinessBusTransforData(), scheme);
		CityMapDataList data = new CityMapDataList();
		data.setCityMapDataList(schemes);
		phone.top().startActivity(new Intent(phone.top(), BusinessBusTransforActivity.class).putExtra("DATA", data)
				.putExtra("start", "文化广场").putExtra("arrive", "杭州东站"));
		// the list shows the ten that have a badge
		ListView lv = (ListView) phone.until(BusinessBusTransforActivity.class).findViewById(R.id.lv_transfor_line);
		Phone.scrollToEnd(lv);
		// Scrolled to the end, the last visible position is 9, so ten rows are shown out of the
		// eleven schemes.
		assertEquals(9, lv.getLastVisiblePosition());
		// the first on the map, its end flag (red) over the end
		lv.performItemClick(null, 0, 0);
		phone.until(BusinessBusTransforDetailActivity.class);
		// Here row 2 is the one that ends at the destination, so the end flag should appear over
		// the end.
		step(2);
		untilMapColour(phone, "the end flag (red) over the end", 23000, 27900 - 40, c -> Color.red(c) > 200 && Color.green(c) < 80);
	}

	static Phone toMap() throws Exception {
		Phone phone = new Phone();
		phone.toMap(null);
		// Also waits for a position fix, since later steps use my position.
		phone.waitFix();
		return phone;
	}

	/** The user types text into a suggesting field (one commit, as an input method does) and waits for the lookup. */
	private void type(int suggestion, String text) {
		// The text is appended in one call, as a single commit. The wait ends only when a
		// suggestion list exists and has rows.
		EditText et = ((Suggestion) phone.top().findViewById(suggestion)).getEditText();
		et.requestFocus();
		et.getText().append(text);
		phone.until("suggestions", () -> suggestions() != null && suggestions().getCount() > 0);
	}

	/**
	 * Scans from the last child back, so the newest ListView is returned; null when there is none
	 * yet.
	 */
	private ListView suggestions() {
		AbsoluteLayout l = (AbsoluteLayout) phone.top().findViewById(R.id.suggestionLayout);
		for (int i = l.getChildCount() - 1; i >= 0; i--)
			if (l.getChildAt(i) instanceof ListView)
				return (ListView) l.getChildAt(i);
		return null;
	}

	private void pickSuggestion(String name) {
		ListView lv = suggestions();
		// The row is found by its exact text, so name must match a shown suggestion.
		lv.performItemClick(null, Phone.texts(lv).indexOf(name), 0);
		phone.run(0);
	}

	private void choose(String name) {
		// Clicks the first ListView found in the dialog's window, by the position of its text.
		ListView lv = find(phone.dialog().getWindow().getDecorView());
		lv.performItemClick(null, Phone.texts(lv).indexOf(name), 0);
		phone.run(0);
	}

	/**
	 * Depth-first search in child order that returns the first ListView found, or null if there is
	 * none.
	 */
	private static ListView find(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView lv = find(((ViewGroup) v).getChildAt(i));
			if (lv != null)
				return lv;
		}
		return null;
	}

	private List<String> texts() {
		// Reads the dialog's window while a dialog is showing, and otherwise the top activity's
		// window.
		return Phone.texts((phone.dialog() != null ? phone.dialog().getWindow() : phone.top().getWindow()).getDecorView());
	}

	/** Taps the transfer detail's row i and waits for the map to move to the row's point and for its tiles. */
	private void step(int i) {
		// The detail rows are the children of the first child of ll_transDetail_detail, in route
		// order.
		ViewGroup rows = (ViewGroup) ((ViewGroup) phone.top().findViewById(R.id.ll_transDetail_detail)).getChildAt(0);
		rows.getChildAt(i).performClick();
		OnMap.atPoint(phone);
	}

	/** Runs the phone until the colour the map shows at a level-0 point passes colour. */
	static void untilMapColour(Phone phone, String what, int x, int y, IntPredicate colour) {
		phone.until(what, () -> colour.test(mapPixel(phone, x, y)));
	}

	/** The colour the map shows at a level-0 point. */
	private static int mapPixel(Phone phone, int x, int y) {
		View mv = phone.top().findViewById(R.id.mapview);
		// Draws the whole map view into a new bitmap on each call, so each poll of untilMapColour
		// samples what the map shows at that moment.
		Bitmap b = Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888);
		mv.draw(new Canvas(b));
		int[] o = MapUtil.getCurrentLevelMapXYFromClick(0, 0);
		int l = 1 << WindowParams.ZOOM_MAP_LEVEL;
		// With l = 2 and o = {9900, 12400}, the point (20010, 25180) becomes pixel (105, 190). The
		// point must fall inside the view, or getPixel throws.
		return b.getPixel(x / l - o[0], y / l - o[1]);
	}
}
