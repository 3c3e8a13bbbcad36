/*
 * Keeps the shared state of a tiled city map as static fields: the loaded tiles in mapList, the
 * scroll offset ME_X/ME_Y, decoded icon bitmaps, and one off-screen bitmap of MATRIX by MATRIX
 * cells that the view shows. reDrawBigBitMap paints every tile onto that bitmap and then adds
 * overlays in a fixed order: hot bus stops, search marks, a static line with numbered stations, a
 * bus transfer scheme and the GPS position. Data points are stored at level 0, divided by
 * 2^ZOOM_MAP_LEVEL to get current-level pixels, then shifted by the left-top tile origin of the
 * centre tile to get canvas pixels. Hit testing runs the same steps, reusing the icon sizes to
 * build boxes. createBigMapCache must run before getBigMapCanvas returns a canvas, and the
 * init*Pic methods must run before their icons can be drawn.
 */
package com.valvaria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;

import com.valvaria.activity.R;
import com.valvaria.sns.SNSData4EShop;
import com.valvaria.vo.BusinessBlurSearchData;
import com.valvaria.vo.BusinessBusStationData;
import com.valvaria.vo.BusinessBusTransforData;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.CityMapDataOnMap;
import com.valvaria.vo.GPSInfo;
import com.valvaria.vo.HotBus;
import com.valvaria.vo.HotElements;
import com.valvaria.vo.HotEntity;
import com.valvaria.vo.MapObject;

import java.io.File;
import java.util.ArrayList;

public class MapUtil {

	/**
	 * Tiles currently loaded around the centre tile; drawing, hit testing and getCenterMap all
	 * iterate this list in order.
	 */
	public static ArrayList<MapObject> mapList = new ArrayList<MapObject>();
	/**
	 * Scroll offsets of the screen inside the big canvas; every reader takes Math.abs, so only the
	 * magnitude matters.
	 */
	public static int ME_X = 0;
	public static int ME_Y = 0;

	/**
	 * Root directory for per-city cache files and the package file; if it is never set, Java
	 * string concatenation puts the literal text "null" at the start of the paths.
	 */
	public static String PATH_HOME;

	/**
	 * Hot bus stop icon, loaded by initUsefulPic; its size also sets the bus hit box in
	 * searchHotData.
	 */
	private static Bitmap BUS = null;
	public static Bitmap BOTTOM_MENU_BG = null;

	/**
	 * Default mark icon; its width and height are used to anchor and hit-test every mark type.
	 */
	private static Bitmap MARK_OTHER = null;

	private static Bitmap MARK_FUNNY = null;

	private static Bitmap MARK_FUNANCE = null;

	private static Bitmap MARK_EAT = null;

	private static Bitmap MARK_HOTEL = null;

	private static Bitmap MAN = null;

	/**
	 * Transfer scheme icons: start, end and bus change points. drawBusTransforScheme reads their
	 * sizes without a null check, so initTransferPic must have run first.
	 */
	private static Bitmap transfer_start = null;
	private static Bitmap transfer_end = null;
	private static Bitmap transfer_bus = null;

	public static boolean isMapError = false;

	/**
	 * Placeholder painted in place of any tile whose bitmap is not loaded yet.
	 */
	private static Bitmap BACKGROUPMAP = null;

	/**
	 * Off-screen canvas bitmap; created once and never replaced, so the canvas bound to it stays
	 * valid.
	 */
	private static Bitmap BIGMAP_CACHE = null;

	public static Bitmap getBigMapCache() {
		return BIGMAP_CACHE;
	}

	/**
	 * Allocates the bitmap only on the first call. Size is MATRIX cells per side, e.g. MATRIX 3
	 * and 256-pixel cells give 768 by 768; RGB_565 has no alpha and uses 2 bytes per pixel.
	 */
	public static void createBigMapCache() {

		if (BIGMAP_CACHE == null)
			BIGMAP_CACHE = Bitmap.createBitmap(WindowParams.MATRIX * WindowParams.WIDTH_MAP_CELL, WindowParams.MATRIX * WindowParams.HEIGHT_MAP_CELL,
			Bitmap.Config.RGB_565);
	}

	/**
	 * Returns null until createBigMapCache has run; after that one Canvas is bound to the cache
	 * and reused on every call.
	 */
	public static Canvas getBigMapCanvas() {
		Bitmap bm = getBigMapCache();
		if (bm == null) {
			return null;
		}

		if (BIGMAP_CANVAS == null) {
			BIGMAP_CANVAS = new Canvas();
			BIGMAP_CANVAS.setBitmap(bm);
		}
		return BIGMAP_CANVAS;
	}

	private static Canvas BIGMAP_CANVAS = null;

	/**
	 * Builds PATH_HOME/cityCode/cache.index; deleteMapDataAndIndex uses this path and the matching
	 * cache.dat path.
	 */
	public static String getMapIndexFilePath(String cityCode) {
		return PATH_HOME + "/" + cityCode + "/" + "cache.index";
	}

	public static String getMapDataFilePath(String cityCode) {
		return PATH_HOME + "/" + cityCode + "/" + "cache.dat";
	}

	public static String getSoftewarePath() {
		return PATH_HOME + "/" + "CityMap.apk";
	}

	/**
	 * 加载有用的图片
	 */
	public static final void initUsefulPic(Context context) {
		// Each bitmap is decoded only while its field is null, so repeated calls decode once; the
		// release method below clears the marks and transfer icons and they reload on the next
		// call.
		if (BACKGROUPMAP == null)
			BACKGROUPMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg);
		if (BUS == null)
			BUS = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus);

		if (BOTTOM_MENU_BG == null) {
			BOTTOM_MENU_BG = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottom);
		}
	}

	/**
	 * 加载标注
	 * 
	 * @param context
	 */
	public static final void initMarkPic(Context context) {
		if (MARK_OTHER == null)
			MARK_OTHER = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark);
		if (MARK_FUNNY == null)
			MARK_FUNNY = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_funny);
		if (MARK_FUNANCE == null)
			MARK_FUNANCE = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_funance);
		if (MARK_EAT == null)
			MARK_EAT = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_eat);
		if (MARK_HOTEL == null)
			MARK_HOTEL = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_hotel);

	}

	/**
	 * 加载换乘方案图标
	 * 
	 * @param context
	 */
	public static final void initTransferPic(Context context) {
		if (transfer_start == null) {
			transfer_start = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.transfer_start_mark_on_map);
		}
		if (transfer_end == null) {
			transfer_end = BitmapFactory.decodeResource(context.getResources(), R.drawable.transfer_end_mark_on_map);
		}
		if (transfer_bus == null) {
			transfer_bus = BitmapFactory.decodeResource(context.getResources(), R.drawable.transfer_bus_mark_on_map);
		}
	}

	/**
	 * 加载人图片
	 * 
	 * @param context
	 */
	public static final void initManPic(Context context) {
		if (MAN == null)
			MAN = BitmapFactory.decodeResource(context.getResources(), R.drawable.man);
	}

	/**
	 * 释放report list界面图
	 */
	public static final void releaseHistoryListPic() {
		// Clears the mark and transfer icons but keeps the background, bus and man bitmaps.
		// drawAllMark then skips marks silently, while drawBusTransforScheme needs initTransferPic
		// again before it can draw endpoint icons.
		MARK_OTHER = null;
		MARK_EAT = null;
		MARK_FUNANCE = null;
		MARK_FUNNY = null;
		MARK_HOTEL = null;

		transfer_start = null;
		transfer_end = null;
		transfer_bus = null;
	}

	public static final Bitmap getBG() {
		return BACKGROUPMAP;
	}

	public static final Bitmap getBusPic() {
		return BUS;
	}

	/**
	 * 判断map是否在ME为原点的矩形坐标系屏幕中
	 */
	public static final void mapInScreen() {
		// Sets each tile's inScreen flag by testing whether the tile rectangle and the screen
		// rectangle overlap, both measured from the big canvas origin. Example: a tile at x 256
		// with width 256 spans [256,512), and a screen with |ME_X| 100 and width 480 spans
		// [100,580). Since 256<580 and 100<512, the x test passes. The comparisons are strict, so
		// a tile that only touches the screen edge counts as off screen.
		int MinX1 = 0;
		int MaxX1 = 0;
		int MinY1 = 0;
		int MaxY1 = 0;
		int MinX2 = 0;
		int MaxX2 = 0;
		int MinY2 = 0;
		int MaxY2 = 0;
		for (int i = 0; i < mapList.size(); i++) {
			MapObject mo = mapList.get(i);
			//地图瓦片内部的由图片左上角为原点的坐标系
			MinX1 = mo.getMap_x();
			MaxX1 = MinX1 + WindowParams.WIDTH_MAP_CELL;
			MinY1 = mo.getMap_y();
			MaxY1 = MinY1 + WindowParams.HEIGHT_MAP_CELL;
            //屏幕中的由图片左上角为原点的坐标系
			MinX2 = Math.abs(ME_X);
			MaxX2 = MinX2 + WindowParams.SCREEN_WIDTH;
			MinY2 = Math.abs(ME_Y);
			MaxY2 = MinY2 + WindowParams.SCREEN_HEIGHT;
			//若两矩形有内部有相交的位置则视为交错，若交错则该图片要在屏幕中出现
			if (MinX1 < MaxX2 && MinX2 < MaxX1 && MinY1 < MaxY2 && MinY2 < MaxY1) {
				mo.setInScreen(true);
			} else {
				mo.setInScreen(false);
			}

		}

	}

	/**
	 * 重画整个大地图
	 */
	public static void reDrawBigBitMap() {
		// Returns without drawing when the cache bitmap does not exist. Tiles are painted first so
		// the overlays land on top, and each later overlay covers the earlier ones where they
		// overlap.
		Canvas myCanvas = MapUtil.getBigMapCanvas();
		if (myCanvas == null)
			return;

		for (int i = 0; i < mapList.size(); i++) {
			MapObject mo = mapList.get(i);
			Bitmap bm = mo.getBitmap();
			if (bm != null) {
				myCanvas.drawBitmap(mo.getBitmap(), mo.getMap_x(), mo.getMap_y(), null);
			} else {
				// Tiles still loading show the placeholder, so stale pixels from a previous
				// position are not left in the canvas.
				myCanvas.drawBitmap(BACKGROUPMAP, mo.getMap_x(), mo.getMap_y(), null);
			}

		}
		//画热门公交站
		if(WindowParams.ZOOM_MAP_LEVEL==1 || WindowParams.ZOOM_MAP_LEVEL==2)
			drawAllStationOnBigMap();
		//画地图标注
		drawAllMark();
		//画静态站点和站点间线路
		drawAllStaticStationAndLine();
		//画公交换乘方案
		drawBusTransforScheme();
		//gps开启状态下画人的位置
		drawManOnMapForGps();

	}

	/**
	 * 在整个大地图上重画某张地图
	 * 
	 * @param loadeMap
	 */
	public static void reDrawBigBitMap(MapObject loadeMap) {
		// Repaints one tile after it loads. Overlays already drawn inside that tile's area are
		// covered until the next full reDrawBigBitMap.
		Canvas myCanvas = MapUtil.getBigMapCanvas();
		Bitmap bm = loadeMap.getBitmap();
		if (bm != null) {
			myCanvas.drawBitmap(bm, loadeMap.getMap_x(), loadeMap.getMap_y(), null);
		}
	}

	/**
	 * 重新标注地图,只有BusinessBlurSearchData和SNSDataForEshop可以做标注
	 */

	public static void drawAllMark() {
		// Runs only when the cached list's runtime array type is BusinessBlurSearchData[] or
		// SNSData4EShop[]. instanceof checks the array's own type, so a CityMapDataOnMap[] array
		// holding such elements does not qualify.
		if (BusinessUtil.CACHE_LIST == null
				|| !(BusinessUtil.CACHE_LIST.getCityMapDataList() instanceof BusinessBlurSearchData[] || BusinessUtil.CACHE_LIST
						.getCityMapDataList() instanceof SNSData4EShop[]))
			return;
		int[] border = getBorder();
		if (border == null)
			return;
		Canvas myCanvas = getBigMapCanvas();

		CityMapDataOnMap[] dataList = (CityMapDataOnMap[]) BusinessUtil.CACHE_LIST.getCityMapDataList();
		// Sizes from MARK_OTHER anchor every mark type; they stay 0 if that icon is not loaded.
		int markW = 0;
		int markH = 0;
		if (MARK_OTHER != null) {
			markW = MARK_OTHER.getWidth();
			markH = MARK_OTHER.getHeight();
		}
		for (int i = 0; i < dataList.length; i++) {
			CityMapDataOnMap aData = dataList[i];
			// 获得针对0级地图的绝对坐标值
			int dataX = aData.getX() / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
			int dataY = aData.getY() / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);

			if (dataX < border[0] || dataY < border[1] || dataX > border[2] || dataY > border[3])
				continue;

			// searchHotData hit-tests only data flagged here; this method sets the flag but never
			// clears it for data outside the border.
			aData.setInMap(true);
			
			// 从针对0级地图的绝对坐标经过转至画在大的canvas中，获得坐标值，将标注放在此位置
			int[] pos = getBigMapPosPixelFromAbsMap(dataX, dataY);

			// Places the icon so its bottom-centre sits on the point, e.g. a 20-wide, 30-high mark
			// at (500,400) is drawn at (490,370).
			int x = pos[0] - markW / 2;
			int y = pos[1] - markH;

			if (aData instanceof SNSData4EShop) {
				SNSData4EShop snsBusinessData = (SNSData4EShop) aData;
				// Types 1 to 4 and 0 pick their own icons; any other type draws nothing and only
				// prints a line.
				if (snsBusinessData.getType() == 1) {
					if (MARK_FUNNY != null)
						myCanvas.drawBitmap(MARK_FUNNY, x, y, null);
				} else if (snsBusinessData.getType() == 2) {
					if (MARK_FUNANCE != null)
						myCanvas.drawBitmap(MARK_FUNANCE, x, y, null);
				} else if (snsBusinessData.getType() == 3) {
					if (MARK_HOTEL != null)
						myCanvas.drawBitmap(MARK_HOTEL, x, y, null);
				} else if (snsBusinessData.getType() == 4) {
					if (MARK_EAT != null)
						myCanvas.drawBitmap(MARK_EAT, x, y, null);
				} else if (snsBusinessData.getType() == 0) {
					if (MARK_OTHER != null)
						myCanvas.drawBitmap(MARK_OTHER, x, y, null);
				}else{
					System.out.println("other type==================");
				}
			} else {
				if (MARK_OTHER != null)
					myCanvas.drawBitmap(MARK_OTHER, x, y, null);
			}

		}

	}

	/**
	 * 画公交换乘方案
	 */
	public final static void drawBusTransforScheme() {
		// Draws the current transfer scheme in two passes over its nodes. The first pass draws
		// each node's track and its numbered pass stations; the second draws start, end and bus
		// icons so they sit above the lines. Returns early when there is no scheme or no centre
		// tile.
		if (BusinessUtil.CURRENT_SCHEME == null)
			return;
		int[] border = getBorder();
		if (border == null)
			return;
		int fontSize = WindowParams.getSmallFontSize4Paint();
		Canvas myCanvas = getBigMapCanvas();
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(4);
		// Running label number shared by all nodes. Stations outside the border still advance it,
		// so visible labels keep their place in the full order. An empty passStation array lowers
		// it by one, which shifts the next node's numbering down.
		int argeOnsreen = 0;
		// Zoom divisor for level-0 data, e.g. zoom 3 gives 8.
		int levelParam = (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
		// 画楼线
		BusinessBusTransforData scheme = BusinessUtil.CURRENT_SCHEME;
		for (int m = 0; m < scheme.getTransferNodeList().length; m++) {

			com.valvaria.vo.BusinessBusTransforData.TransforNodeList node = scheme.getTransferNodeList()[m];

			// The first bus segment is yellow and later ones red. Walk segments are green and
			// dashed, 10 on and 10 off with phase 2. Any other NodeType keeps the colour and dash
			// set by the previous node.
			if (node.NodeType.equals("BusTransfer") || node.NodeType.equals("NoTransfer")) {
				if (m == 0) // 第一段
					paint.setColor(Color.YELLOW);
				else
					// 其他段
					paint.setColor(Color.RED);
				// A previous walk node may have left the dash effect on the shared paint.
				paint.setPathEffect(null);// 去掉虚线
			} else if (node.NodeType.equals("WalkTransfer")) {
				paint.setColor(Color.GREEN);
				PathEffect effects = new DashPathEffect(new float[] { 10, 10 }, 2);
				paint.setPathEffect(effects);
			}

			if (node.track == null)
				continue;
			paint.setStyle(Paint.Style.STROKE);// 设为空心1
			int len = node.track.length;
			int[][] linPos = node.track;
			// Each track point draws lines to both neighbours, so a segment between two visible
			// points is drawn twice, once from each end.
			for (int i = 0; i < len; i++) {
				// 本点+前一个点+后一个点,都已经转成0级坐标了
				int preDataX = -1;
				int preDataY = -1;
				int nextDataX = -1;
				int nextDataY = -1;
				if (i != 0) {
					preDataX = linPos[i - 1][0] / levelParam;
					preDataY = linPos[i - 1][1] / levelParam;
				}
				int dataX = linPos[i][0] / levelParam;
				int dataY = linPos[i][1] / levelParam;
				if (i != (len - 1)) {
					nextDataX = linPos[i + 1][0] / levelParam;
					nextDataY = linPos[i + 1][1] / levelParam;

				}

				int[] pos = MapUtil.getBigMapPosPixelFromAbsMap(dataX, dataY);
				int[] nextPos = MapUtil.getBigMapPosPixelFromAbsMap(nextDataX, nextDataY);
				int[] prePos = MapUtil.getBigMapPosPixelFromAbsMap(preDataX, preDataY);
				// For a point outside the border, a segment to a visible neighbour is always
				// drawn. If both ends are outside, the segment is drawn only when isLineCrossRect
				// finds it crossing the canvas rectangle, from 0,0 to MATRIX cells, so lines
				// passing through the view are not lost.
				if (dataX < border[0] || dataY < border[1] || dataX > border[2] || dataY > border[3]) {
					// 当前点不在屏幕内
					if (nextDataX != -1 && nextDataY != -1) {
						if (nextDataX < border[0] || nextDataY < border[1] || nextDataX > border[2]
								|| nextDataY > border[3]) {
							// 下一个点不在屏幕内
							boolean isLineOnScreen = CommonUtil.isLineCrossRect(pos[0], pos[1], nextPos[0],
									nextPos[1], 0, 0, WindowParams.MATRIX * WindowParams.WIDTH_MAP_CELL, WindowParams.MATRIX * WindowParams.HEIGHT_MAP_CELL);
							if (isLineOnScreen) {
								// 在中间，要穿过屏幕
								myCanvas.drawLine(pos[0], pos[1], nextPos[0], nextPos[1], paint);
							}
						} else
							myCanvas.drawLine(pos[0], pos[1], nextPos[0], nextPos[1], paint);
					}

					if (preDataX != -1 && preDataY != -1) {
						// 判断与前一个点
						if (preDataX < border[0] || preDataY < border[1] || preDataX > border[2]
								|| preDataY > border[3]) {
							// 前一个点不在屏幕内
							boolean isLineOnScreen = CommonUtil.isLineCrossRect(pos[0], pos[1], prePos[0], prePos[1], 0,
									0, WindowParams.MATRIX * WindowParams.WIDTH_MAP_CELL, WindowParams.MATRIX * WindowParams.HEIGHT_MAP_CELL);
							if (isLineOnScreen) {
								// 在中间，要穿过屏幕
								myCanvas.drawLine(pos[0], pos[1], prePos[0], prePos[1], paint);
							}

						} else
							myCanvas.drawLine(pos[0], pos[1], prePos[0], prePos[1], paint);
					}
				} else {
					if (nextDataX != -1 && nextDataY != -1) {
						// 下一个点在屏幕内
						myCanvas.drawLine(pos[0], pos[1], nextPos[0], nextPos[1], paint);
					}

					if (preDataX != -1 && preDataY != -1) {
						// 在屏幕内,直接画线
						myCanvas.drawLine(pos[0], pos[1], prePos[0], prePos[1], paint);
					}
				}
			}
			/**
			 * 画中间站点
			 */
			if (node.passStation != null) {
				// Labels are drawn solid even after a dashed walk segment.
				paint.setPathEffect(null);// 去掉虚线
				if (node.passStation.length == 0)
					argeOnsreen--;
				for (int i = 0; i < node.passStation.length; i++) {
					// 画站点
					BusinessBusStationData station = node.passStation[i];
					int dataX = station.getX() / levelParam;
					int dataY = station.getY() / levelParam;
					if (dataX < border[0] || dataY < border[1] || dataX > border[2] || dataY > border[3]) {
						argeOnsreen++;
						continue;
					}
					int[] pos = MapUtil.getBigMapPosPixelFromAbsMap(dataX, dataY);

					// Width is estimated as one fontSize per character, minus t characters for the
					// number and dot. Example: fontSize 20 and "3.ABC" (length 5, t=1) give
					// nameWidth 80, a 100 by 30 box at pos offset by +5,-5, and text at x
					// rectLeft+10 with baseline rectTop+25. t becomes 2 once argeOnsreen reaches
					// 10, i.e. for labels numbered 11 and up.
					String name = (argeOnsreen + 1) + "." + station.getName();
					// 显示的字数
					int t = 1;
					if (argeOnsreen >= 10)
						t = 2;
					argeOnsreen++;
					int nameWidth = (name.length() - t) * fontSize;
					int roundRectWidth = nameWidth + fontSize;
					int roundRectHeight = fontSize + fontSize / 2;

					int rectLeft = pos[0] + fontSize / 4;
					int rectTop = pos[1] - fontSize / 4;
					RectF rect = new RectF(rectLeft, rectTop, rectLeft + roundRectWidth, rectTop + roundRectHeight);
					// Fill style is set because the track loop left the paint in STROKE.
					int rec_color = Color.rgb(252, 93, 4);
					paint.setColor(rec_color);
					paint.setStyle(Paint.Style.FILL);
					myCanvas.drawRoundRect(rect, 5, 5, paint);

					int text_color = Color.WHITE;
					paint.setColor(text_color);
					myCanvas.drawText(name, rectLeft + (roundRectWidth - nameWidth) / 2, rectTop + fontSize
							+ (roundRectHeight - fontSize) / 2, paint);
				}
			}
		}
		/**
		 * 画起飞降落点
		 */
		for (int m = 0; m < scheme.getTransferNodeList().length; m++) {
			com.valvaria.vo.BusinessBusTransforData.TransforNodeList node = scheme.getTransferNodeList()[m];
			int tStWidth = transfer_start.getWidth();
			int tStHeight = transfer_start.getHeight();
			int tEdWidth = transfer_end.getWidth();
			int tEdHeight = transfer_end.getHeight();
			int tBusWidth = transfer_bus.getWidth();
			int tBusHeight = transfer_bus.getHeight();
			if (node.track == null || node.track.length <= 0)
				continue;
			// A start node gets the start icon at its first track point and an end node the end
			// icon at its last point. A single-node route gets both icons, each checked against
			// the border on its own. Any other node gets the bus icon at its first point, marking
			// a change of bus.
			if (node.nodeLineType == BusinessBusTransforData.TransforNodeList.startNodeLine) {
				int x = node.track[0][0] / levelParam;
				int y = node.track[0][1] / levelParam;
				if (x < border[0] || y < border[1] || x > border[2] || y > border[3]) {
					continue;
				}
				int[] pos4Canvas = MapUtil.getBigMapPosPixelFromAbsMap(x, y);
				myCanvas.drawBitmap(transfer_start, pos4Canvas[0] - tStWidth / 2, pos4Canvas[1] - tStHeight, null);
			} else if (node.nodeLineType == BusinessBusTransforData.TransforNodeList.endNodeLine) {
				int x = node.track[node.track.length - 1][0] / levelParam;
				int y = node.track[node.track.length - 1][1] / levelParam;
				if (x < border[0] || y < border[1] || x > border[2] || y > border[3]) {
					continue;
				}
				int[] pos4Canvas = MapUtil.getBigMapPosPixelFromAbsMap(x, y);
				myCanvas.drawBitmap(transfer_end, pos4Canvas[0] - tEdWidth / 2, pos4Canvas[1] - tEdHeight, null);
			} else if (node.nodeLineType == BusinessBusTransforData.TransforNodeList.onlyNodeLine) {
				int x = node.track[0][0] / levelParam;
				int y = node.track[0][1] / levelParam;
				if (x >= border[0] && y >= border[1] && x <= border[2] && y <= border[3]) {
					int[] pos4Canvas = MapUtil.getBigMapPosPixelFromAbsMap(x, y);
					myCanvas.drawBitmap(transfer_start, pos4Canvas[0] - tStWidth / 2, pos4Canvas[1] - tStHeight, null);
				}
				int x1 = node.track[node.track.length - 1][0] / levelParam;
				int y1 = node.track[node.track.length - 1][1] / levelParam;
				if (x1 >= border[0] && y1 >= border[1] && x1 <= border[2] && y1 <= border[3]) {
					int[] pos4Canvas1 = MapUtil.getBigMapPosPixelFromAbsMap(x1, y1);
					myCanvas.drawBitmap(transfer_end, pos4Canvas1[0] - tEdWidth / 2, pos4Canvas1[1] - tEdHeight, null);
				}
			} else {
				if (node.track == null || node.track.length <= 0)
					continue;
				int x = node.track[0][0] / levelParam;
				int y = node.track[0][1] / levelParam;
				if (x < border[0] || y < border[1] || x > border[2] || y > border[3]) {
					continue;
				}
				int[] pos4Canvas = MapUtil.getBigMapPosPixelFromAbsMap(x, y);
				myCanvas.drawBitmap(transfer_bus, pos4Canvas[0] - tBusWidth / 2, pos4Canvas[1] - tBusHeight, null);
			}

		}
	}

	/**
	 * 重新画静态点
	 */

	public static void drawAllStaticStationAndLine() {
		// Draws the business line held in BUSINESS_DATA_LINEPOS as a yellow 4-pixel polyline,
		// using the same neighbour and border rules as the transfer track, then draws numbered
		// labels for BUSINESS_DATA_STATIONS. Only the stations array is checked for null; LINEPOS
		// is read as soon as the stations exist.
		if (BusinessUtil.BUSINESS_DATA_STATIONS == null)
			return;
		int[] border = getBorder();
		if (border == null)
			return;
		int fontSize = WindowParams.getSmallFontSize4Paint();
		Canvas myCanvas = getBigMapCanvas();
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		int levelParam = (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);

		paint.setStrokeWidth(4);
		paint.setColor(Color.YELLOW);
		// 画楼线

		int len = BusinessUtil.BUSINESS_DATA_LINEPOS.length;
		int[][] linPos = BusinessUtil.BUSINESS_DATA_LINEPOS;
		for (int i = 0; i < len; i++) {
			// 本点+前一个点+后一个点
			int preDataX = -1;
			int preDataY = -1;
			int nextDataX = -1;
			int nextDataY = -1;
			if (i != 0) {
				preDataX = linPos[i - 1][0] / levelParam;
				preDataY = linPos[i - 1][1] / levelParam;
			}
			int dataX = linPos[i][0] / levelParam;
			int dataY = linPos[i][1] / levelParam;
			if (i != (len - 1)) {
				nextDataX = linPos[i + 1][0] / levelParam;
				nextDataY = linPos[i + 1][1] / levelParam;

			}

			int[] pos = MapUtil.getBigMapPosPixelFromAbsMap(dataX, dataY);
			int[] nextPos = MapUtil.getBigMapPosPixelFromAbsMap(nextDataX, nextDataY);
			int[] prePos = MapUtil.getBigMapPosPixelFromAbsMap(preDataX, preDataY);
			if (dataX < border[0] || dataY < border[1] || dataX > border[2] || dataY > border[3]) {
				// 当前点不在屏幕内
				if (nextDataX != -1 && nextDataY != -1) {
					if (nextDataX < border[0] || nextDataY < border[1] || nextDataX > border[2] || nextDataY > border[3]) {
						// 下一个点不在屏幕内
						boolean isLineOnScreen = CommonUtil.isLineCrossRect(pos[0], pos[1], nextPos[0], nextPos[1],
								0,  0, WindowParams.MATRIX * WindowParams.WIDTH_MAP_CELL, WindowParams.MATRIX * WindowParams.HEIGHT_MAP_CELL);
						if (isLineOnScreen) {
							// 在中间，要穿过屏幕
							myCanvas.drawLine(pos[0], pos[1], nextPos[0], nextPos[1], paint);
						}
					} else
						myCanvas.drawLine(pos[0], pos[1], nextPos[0], nextPos[1], paint);
				}

				if (preDataX != -1 && preDataY != -1) {
					// 判断与前一个点
					if (preDataX < border[0] || preDataY < border[1] || preDataX > border[2] || preDataY > border[3]) {
						// 前一个点不在屏幕内
						boolean isLineOnScreen = CommonUtil.isLineCrossRect(pos[0], pos[1], prePos[0], prePos[1], 0,
								 0, WindowParams.MATRIX * WindowParams.WIDTH_MAP_CELL, WindowParams.MATRIX * WindowParams.HEIGHT_MAP_CELL);
						if (isLineOnScreen) {
							// 在中间，要穿过屏幕
							myCanvas.drawLine(pos[0], pos[1], prePos[0], prePos[1], paint);
						}
						
					} else
						myCanvas.drawLine(pos[0], pos[1], prePos[0], prePos[1], paint);
				}
			} else {
				if (nextDataX != -1 && nextDataY != -1) {
					// 下一个点在屏幕内
					myCanvas.drawLine(pos[0], pos[1], nextPos[0], nextPos[1], paint);
				}

				if (preDataX != -1 && preDataY != -1) {
					// 在屏幕内,直接画线
					myCanvas.drawLine(pos[0], pos[1], prePos[0], prePos[1], paint);
				}
			}

		}

		// Hairline stroke; the paint's style is still the default FILL, so the label boxes come
		// out filled.
		paint.setStrokeWidth(0);
		for (int i = 0; i < BusinessUtil.BUSINESS_DATA_STATIONS.length; i++) {
			// 画站点
			int dataX = BusinessUtil.BUSINESS_DATA_STATIONS[i].getX() / levelParam;
			int dataY = BusinessUtil.BUSINESS_DATA_STATIONS[i].getY() / levelParam;
			if (dataX < border[0] || dataY < border[1] || dataX > border[2] || dataY > border[3]) {
				continue;
			}
			int[] pos = MapUtil.getBigMapPosPixelFromAbsMap(dataX, dataY);

			// Numbers come from the array index, so stations outside the border still use up their
			// number; t becomes 2 from index 10, i.e. label 11.
			String name = (i + 1) + "." + BusinessUtil.BUSINESS_DATA_STATIONS[i].getName();
			// 显示的字数
			int t = 1;
			if (i >= 10)
				t = 2;
			int nameWidth = (name.length() - t) * fontSize;
			int roundRectWidth = nameWidth + fontSize;
			int roundRectHeight = fontSize + fontSize / 2;

			int rectLeft = pos[0] + fontSize / 4;
			int rectTop = pos[1] - fontSize / 4;
			RectF rect = new RectF(rectLeft, rectTop, rectLeft + roundRectWidth, rectTop + roundRectHeight);
			int rec_color = Color.rgb(252, 93, 4);
			paint.setColor(rec_color);
			myCanvas.drawRoundRect(rect, 5, 5, paint);

			int text_color = Color.WHITE;
			paint.setColor(text_color);
			myCanvas.drawText(name, rectLeft + (roundRectWidth - nameWidth) / 2,
					rectTop + fontSize + (roundRectHeight - fontSize) / 2, paint);

		}
	}

	/**
	 * gps开启状态下画人的位置
	 */

	public static void drawManOnMapForGps() {
		// 画人
		if (MAN == null)
			return;
		// The GPS latitude and longitude are converted to current-level pixels and checked against
		// the border before the conversion to canvas pixels; the man icon is drawn bottom-centred
		// on that point.
		int[] border = getBorder();
		if (border == null)
			return;
		int[] llPos = MapUtil.convertLL2MapPixel(GPSInfo.getGPSInfo().getLat(), GPSInfo.getGPSInfo().getLng());// 人的坐标
		if (llPos[0] < border[0] || llPos[1] < border[1] || llPos[0] > border[2] || llPos[1] > border[3]) {
			return;
		}
		Canvas myCanvas = getBigMapCanvas();
		int[] pos = getBigMapPosPixelFromAbsMap(llPos[0], llPos[1]);

		int x = pos[0] - MAN.getWidth() / 2;
		int y = pos[1] - MAN.getHeight();
		myCanvas.drawBitmap(MAN, x, y, null);
	}

	/**
	 * 根据current city config的边界判断是否在城市中
	 */
	public static boolean isInCity(int x, int y) {
		// 下面根据当前城市配置信息做筛选
		int Level0X = x * (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
		int Level0Y = y * (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
		int currentCityMinX = CityConfig.CITY_CONFIG.minX * 2 * WindowParams.WIDTH_MAP_CELL;
		int currentCityMinY = CityConfig.CITY_CONFIG.minY * 2 * WindowParams.HEIGHT_MAP_CELL;
		int currentCityMaxX = CityConfig.CITY_CONFIG.maxX * 2 * WindowParams.WIDTH_MAP_CELL;
		int currentCityMaxY = CityConfig.CITY_CONFIG.maxY * 2 * WindowParams.HEIGHT_MAP_CELL;
		if (Level0X < currentCityMinX || Level0Y < currentCityMinY || Level0X > currentCityMaxX
				|| Level0Y > currentCityMaxY)
			return false;
		return true;
	}

	/**
	 * 画界限时需要，得到四个点，所有的坐标是一共加载图片的坐标（即整个大图的左上角为坐标系原点）原始地图坐标系的格式
	 */

	public static int[] getBorder() {
		// 得到最中间的地图
		MapObject center = getCenterMap();
		if (center == null)
			return null;
		int[] leftTopBorder = MapSwitcher.getInstance().getBoundaryPos(center, Constant.ORIENTATION_LEFTTOP);
		int[] rightBottomBorder = MapSwitcher.getInstance().getBoundaryPos(center, Constant.ORIENTATION_RIGHTBOTTOM);
		int minX = leftTopBorder[0] * WindowParams.WIDTH_MAP_CELL;
		int minY = leftTopBorder[1] * WindowParams.HEIGHT_MAP_CELL;
		int maxX = (rightBottomBorder[0] + 1) * WindowParams.WIDTH_MAP_CELL;
		int maxY = (rightBottomBorder[1] + 1) * WindowParams.HEIGHT_MAP_CELL;
		return new int[] { minX, minY, maxX, maxY };
	}

	/**
	 * 画红色错误字符
	 */
	public static void drawErrorInfoOnMap(String info) {
		Canvas myCanvas = getBigMapCanvas();
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		myCanvas.drawText(info, Math.abs(ME_X) + WindowParams.SCREEN_WIDTH / 2, Math.abs(ME_Y)
				+ WindowParams.SCREEN_HEIGHT / 2, paint);
	}

	/**
	 * 画热门公交站
	 */

	public static void drawAllStationOnBigMap() {

		// Draws every hot bus stop of every loaded tile without a border test; the Canvas clips
		// anything that lands outside the bitmap.
		Canvas myCanvas = getBigMapCanvas();
		int busW = 0;
		int busH = 0;
		if (BUS != null) {
			busW = BUS.getWidth();
			busH = BUS.getHeight();
		}
		for (int i = 0; i < mapList.size(); i++) {
			MapObject mo = mapList.get(i);
			HotElements he = mo.getHotElements();
			if (he == null)
				continue;
			HotBus[] buses = he.hotBuses;
			if (buses == null)
				continue;
			for (int m = 0; m < buses.length; m++) {
				HotBus single_bus = buses[m]; // 里面的坐标为0级的坐标
				if (single_bus == null)
					continue;
				// 根据0级坐标转至0~7级的坐标
				int[] pos = getBigMapPosPixelFromAbsMap(single_bus.getX() / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL), single_bus.getY()
						/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
				int x = pos[0] - busW / 2;
				int y = pos[1] - busH;

				myCanvas.drawBitmap(getBusPic(), x, y, null);
			}

		}

	}

	/**
	 * 画某一单个地图内的所有公交站
	 */

	public static void drawSingleStationOnBigMap(MapObject mo) {
		// Same placement as drawAllStationOnBigMap but for one tile, used after that tile alone is
		// redrawn.
		Canvas myCanvas = getBigMapCanvas();
		HotElements he = mo.getHotElements();
		if (he == null)
			return;
		HotBus[] buses = he.hotBuses;
		if (buses == null)
			return;
		int busW = 0;
		int busH = 0;
		if (BUS != null) {
			busW = BUS.getWidth();
			busH = BUS.getHeight();
		}

		for (int m = 0; m < buses.length; m++) {
			HotBus single_bus = buses[m]; //里面的坐标为0级的坐标
			if (single_bus == null)
				continue;
			// 根据0级坐标转至0~7级的坐标
			int[] pos = getBigMapPosPixelFromAbsMap(single_bus.getX() / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL), single_bus.getY() / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL));
			int x = pos[0] - busW / 2;
			int y = pos[1] - busH;

			myCanvas.drawBitmap(getBusPic(), x, y, null);
		}
	}

	/**
	 * 用来获得处在正中间的地图
	 */
	public static MapObject getCenterMap() {
		// Returns the first tile flagged as centre. If none is flagged it returns the last tile in
		// the list, and an empty list gives null. A null entry reached before the centre also
		// gives null.
		MapObject mo = null;
		for (int i = 0; i < mapList.size(); i++) {
			mo = mapList.get(i);
			if (mo == null)
				return null;
			if (mo.isCenter()) {
				break;
			}
		}
		return mo;
	}

	/**
	 * 
	 * 当前地点绝对地点
	 */

	public static int[] getCurrentLevelMapXYFromClick(int x, int y) {
		// Turns a screen tap into a current-level absolute pixel: scroll offset plus tap plus the
		// left-top tile's origin. Example: ME_X -300, tap x 50, left-top tile 4, cell 256 gives
		// 300+50+1024 = 1374. Expects a centre tile to exist.
		MapObject center = getCenterMap();
		int[] pos = MapSwitcher.getInstance().getBoundaryPos(center, Constant.ORIENTATION_LEFTTOP);
		int mapX = Math.abs(ME_X) + x + pos[0] * WindowParams.WIDTH_MAP_CELL;
		int mapY = Math.abs(ME_Y) + y + pos[1] * WindowParams.HEIGHT_MAP_CELL;
		return new int[] { mapX, mapY };
	}

	/**
	 * 返回包含某一点的data，先判断标注点
	 */

	public static CityMapDataOnMap searchHotData(int[] absXY) {
		// 查找标注点
		if (BusinessUtil.CACHE_LIST != null) { // 说明这个时候有标注
			int markW = 0;
			int markH = 0;
			if (MARK_OTHER != null) {
				markW = MARK_OTHER.getWidth();
				markH = MARK_OTHER.getHeight();
			}
			CityMapDataOnMap[] dataList = (CityMapDataOnMap[]) BusinessUtil.CACHE_LIST.getCityMapDataList();
			if (dataList != null) {
				for (int k = 0; k < dataList.length; k++) {
					if (!dataList[k].isInMap())
						continue;
					// 获得针对0级地图的绝对坐标值
					int cx = dataList[k].getX() / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
					int cy = dataList[k].getY() / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
					// Corners run clockwise from top-left, forming the closed polygon
					// hotEntityContainPoint expects.
					int[][] single_bus_xy = new int[4][2];
					single_bus_xy[0][0] = cx - markW / 2;
					single_bus_xy[0][1] = cy - markH;
					single_bus_xy[1][0] = cx + markW / 2;
					single_bus_xy[1][1] = cy - markH;
					single_bus_xy[2][0] = cx + markW / 2;
					single_bus_xy[2][1] = cy;
					single_bus_xy[3][0] = cx - markW / 2;
					single_bus_xy[3][1] = cy;
					if (hotEntityContainPoint(absXY, single_bus_xy))
						return dataList[k];
				}
			}

		}
		// 查找公交站
		for (int k = 0; k < mapList.size(); k++) {
			MapObject mo = mapList.get(k);
			HotElements hes = mo.getHotElements();
			if (hes == null)
				continue;
			HotBus[] buses = hes.hotBuses;
			if (buses == null)
				continue;
			int busW = 0;
			int busH = 0;
			if (BUS != null) {
				busW = BUS.getWidth();
				busH = BUS.getHeight();
			}
			for (int i = 0; i < buses.length; i++) {
				HotBus bus = buses[i];
				if (bus == null)
					continue;
				// 获得针对0级地图的绝对坐标值
				int cx = bus.getX() / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
				int cy = bus.getY() / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
				int[][] single_bus_xy = new int[4][2];
				single_bus_xy[0][0] = cx - busW / 2;
				single_bus_xy[0][1] = cy - busH;
				single_bus_xy[1][0] = cx + busW / 2;
				single_bus_xy[1][1] = cy - busH;
				single_bus_xy[2][0] = cx + busW / 2;
				single_bus_xy[2][1] = cy;
				single_bus_xy[3][0] = cx - busW / 2;
				single_bus_xy[3][1] = cy;
				if (hotEntityContainPoint(absXY, single_bus_xy))
					return bus;
			}
		}

		// 查找店
		for (int k = 0; k < mapList.size(); k++) {
			MapObject mo = mapList.get(k);
			HotElements hes = mo.getHotElements();
			if (hes == null)
				continue;
			HotEntity[] hcs = hes.hotCompanys;
			if (hcs == null)
				continue;

			for (int i = 0; i < hcs.length; i++) {
				HotEntity single_hc = hcs[i];
				// Company outlines are stored as level-0 polygons; each vertex is scaled to the
				// current level before testing.
				int[][] single_hc_xy = new int[single_hc.getXy().length][2];

				for (int m = 0; m < single_hc.getXy().length; m++) {
					single_hc_xy[m][0] = single_hc.getXy()[m][0] / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
					single_hc_xy[m][1] = single_hc.getXy()[m][1] / (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
				}

				if (hotEntityContainPoint(absXY, single_hc_xy))
					return single_hc;
			}
		}

		return null;
	}

	/**
	 * 射线法，返回点是否在图形中
	 */

	public static boolean hotEntityContainPoint(int[] absXY, int[][] points) {

		// Counts how many polygon edges a ray going right from the point crosses; an odd count
		// means inside. Horizontal edges are skipped, and each edge covers y in [minY, maxY) so a
		// shared vertex is counted once. A point exactly on an edge's x returns true at once.
		// Example: square (0,0),(10,0),(10,10),(0,10) with point (5,5) crosses only the x=10 edge,
		// count 1, so inside. An empty array returns false.
		int px = absXY[0];
		int py = absXY[1];

		boolean inside = true;
		int crossNum = 0;
		for (int s = 0; s < points.length; s++) {
			int p1x = points[s][0];
			int p1y = points[s][1];
			int p2x = 0;
			int p2y = 0;

			if ((s + 1) == points.length) {
				p2x = points[0][0];
				p2y = points[0][1];
			} else {
				p2x = points[s + 1][0];
				p2y = points[s + 1][1];
			}

			if (p1y == p2y)
				continue;

			int maxY = (p1y > p2y) ? p1y : p2y;
			int minY = (p1y < p2y) ? p1y : p2y;

			if (py >= maxY || py < minY)
				continue;

			// The crossing x comes from integer division, so it is truncated toward zero before
			// the comparison.
			if (px < (((p2x - p1x) * (py - p1y)) / (p2y - p1y)) + p1x) {
				crossNum++;
			} else if (px == ((((p2x - p1x) * (py - p1y)) / (p2y - p1y)) + p1x))
				return inside;
		}
		if ((crossNum % 2) == 0)
			inside = false;
		return inside;
	}

	/**
	 * 得到最中间的点在地图中的绝对坐标,0级地图的绝对坐标
	 */

	public static int[] getScreenCenterPixelInAbsMap() {
		// Returns the screen centre in current-level absolute pixels, the same space as getBorder,
		// or null without a centre tile; no zoom scaling is applied here.
		MapObject centerMap = getCenterMap();
		if (centerMap == null)
			return null;
		int[] boundary = MapSwitcher.getInstance().getBoundaryPos(centerMap, Constant.ORIENTATION_LEFTTOP);
		int c_x = boundary[0] * WindowParams.WIDTH_MAP_CELL + WindowParams.SCREEN_WIDTH / 2 + Math.abs(ME_X);
		int c_y = boundary[1] * WindowParams.HEIGHT_MAP_CELL + WindowParams.SCREEN_HEIGHT / 2 + Math.abs(ME_Y);
		return new int[] { c_x, c_y };

	}

	/**
	 * 返回某一地理坐标在画布中的位置，这个位置只是相对图片左上角为原点
	 */
	public static int[] getBigMapPosPixelFromAbsMap(int x, int y) {
		// Subtracts the left-top tile origin so the result is a pixel in the big canvas. With no
		// centre tile, or a NullPointerException, the result is {0,0}.
		try {
			int sx = 0;
			int sy = 0;
			MapObject center = MapUtil.getCenterMap();
			if (center != null) {
				int[] border = MapSwitcher.getInstance().getBoundaryPos(center, Constant.ORIENTATION_LEFTTOP);
				sx = x - border[0] * WindowParams.WIDTH_MAP_CELL;
				sy = y - border[1] * WindowParams.HEIGHT_MAP_CELL;
			}
			return new int[] { sx, sy };
		} catch (NullPointerException e) {
			e.printStackTrace();
			return new int[2];
		}

	}

	/**
	 * 要不要重新加载全部地图，两点所在地图块的偏移都不超过MATRIX/2时就可以不加载全部地图
	 */

	public static boolean isReLoadAllMap(int[] curXYPixel, int nextXPixel, int nextYPixel) {
		// Compares tile indices of the two pixels; a jump of more than MATRIX/2 tiles on either
		// axis needs a full reload. Example: MATRIX 3 gives a limit of 1, so moving from tile 4 to
		// tile 6 returns true. A null current position always reloads.
		if (curXYPixel == null)
			return true;
		int curPosX = curXYPixel[0] / WindowParams.WIDTH_MAP_CELL;
		int curPosY = curXYPixel[1] / WindowParams.HEIGHT_MAP_CELL;
		int nextPosX = nextXPixel / WindowParams.WIDTH_MAP_CELL;
		int nextPosY = nextYPixel / WindowParams.HEIGHT_MAP_CELL;
		if (Math.abs(nextPosX - curPosX) > (WindowParams.MATRIX / 2) || Math.abs(nextPosY - curPosY) > (WindowParams.MATRIX / 2))
			return true;
		return false;
	}

	/**
	 * Only the zoom level is reset; tiles, offsets and the canvas keep their contents.
	 */
	public static void resetMapParams() {
		WindowParams.ZOOM_MAP_LEVEL = Constant.INITIAL_LEVEL;
	}

	public static int[] get0LevelXYFromClick(int x, int y) {
		// Scales the tap back to level 0, e.g. 1374 at zoom 2 gives 5496; detail finer than 2^zoom
		// pixels cannot be recovered.
		int[] absXY = getCurrentLevelMapXYFromClick(x, y); // 0-7级地图
		absXY[0] = absXY[0] * (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
		absXY[1] = absXY[1] * (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
		return absXY;
	}

	/**
	 * 将经纬度转成对应地图上x，y坐标值
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static int[] convertLL2MapPixel(double latitude, double longitude) {
		// Applies the city's linear transform from longitude and latitude to level-0 pixels,
		// truncates the result to int, then divides by 2^zoom. Example: a value of 8000.7 becomes
		// 8000, and at zoom 3 gives 1000.
		int nextX = 0;
		int nextY = 0;
		nextX = (int) (CityConfig.CITY_CONFIG.xLng * longitude + CityConfig.CITY_CONFIG.xLat * latitude + CityConfig.CITY_CONFIG.xIntercept)
				/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);

		nextY = (int) (CityConfig.CITY_CONFIG.yLng * longitude + CityConfig.CITY_CONFIG.yLat * latitude + CityConfig.CITY_CONFIG.yIntercept)
				/ (int) Math.pow(2, WindowParams.ZOOM_MAP_LEVEL);
		return new int[] { nextX, nextY };
	}

	/**
	 * 将城市地图数据和配置文件删除
	 * 
	 * @param city
	 */

	public static void deleteMapDataAndIndex(CityConfig city) {
		// File.delete returns false when a file is missing; the results are ignored, so deleting a
		// city with no cache does nothing.
		String mapIndexFilePath = getMapIndexFilePath(city.cityCode);
		String mapDataFilePath = getMapDataFilePath(city.cityCode);

		File indexFile = new File(mapIndexFilePath);
		File dataFile = new File(mapDataFilePath);
		indexFile.delete();
		dataFile.delete();
	}

}
