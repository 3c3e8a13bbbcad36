/*
 * Runs the bus-related map queries (line search, station search, nearby stations, transfer
 * targets, transfer plans, line and station details, and input suggestions) against a remote JSON
 * service. Each query puts its parameters into a JSONObject and adds the city code from CityConfig
 * or from the caller. The URL is the request name, then the CONSTANT_URL() suffix, then the
 * URL-encoded JSON. The reply is fetched with getDataFromSer and mapped into value objects. The
 * asynchronous methods report through the inherited dataListener on a new worker thread, and only
 * while the inherited flag is still true; the two suggestion methods block and return an array or
 * null.
 */
package com.valvaria.service;

import com.valvaria.listener.BusinessDataListener;
import com.valvaria.util.MyJSONObject;
import com.valvaria.vo.BusinessBusLineData;
import com.valvaria.vo.BusinessBusLineRoot;
import com.valvaria.vo.BusinessBusStationData;
import com.valvaria.vo.BusinessBusTransferTargetData;
import com.valvaria.vo.BusinessBusTransforData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.BusinessTargetData;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.CityMapDataList;
import com.valvaria.vo.StationInLine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据的请求统一走主接口,根据REQ请求进行分类处理
 * 
 * 和公交有关的查询
 */
public class BusSearchJSONService extends BusinessService {

	/**
	 * The listener goes to the superclass and is read later as the inherited dataListener field,
	 * which receives every result and error from the thread-based searches below.
	 */
	public BusSearchJSONService(BusinessDataListener dataListener) {
		super(dataListener);
	}

	/**
	 * B_S_NoSearch 根据 关键字 查询 公交线路
	 */
	public void searchBusLineByKey(final String key) {

		// Each call starts its own thread, so the caller returns at once and onDataFinish or
		// onDataError is invoked on that worker thread, not the caller's.
		new Thread() {
			public void run() {

				try {
					// The encoded JSON parameters are appended directly after whatever
					// CONSTANT_URL() returns, so the parameter string must be the last part of the
					// URL.
					String url = "http://mapi.busmap.example//?req=B_S_NoSearch" + CONSTANT_URL();

					JSONObject jsonObj = new JSONObject();// 组装请求Server的参数

					jsonObj.put("sKeywords", key);
					jsonObj.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);

					// UTF-8 is a charset every Java platform must support, so this catch does not
					// fire in practice; if it did, the request would go out without its JSON
					// parameters.
					try {
						url += URLEncoder.encode(jsonObj.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// flag is an inherited field shared by every search on this service; it is set
					// just before the fetch, and if it is false when the fetch returns, neither a
					// result nor an error is reported.
					flag = true;
					MyJSONObject data = getDataFromSer(url);

					if (flag) {
						if (data != null) {
							// A code of 1 means success; any other code passes the server's own
							// codeMsg text to onDataError.
							int code = data.getInt("code");

							if (code == 1) {
								int busNum = data.getInt("busNums");

								if (busNum > 0) {
									JSONArray busArray = data.getJSONArray("bus");

									// The count is clamped to the shorter of the reported busNums
									// and the real array. For example, busNums 5 with a 3-entry
									// array yields 3 lines, and busNums 2 with 4 entries yields
									// only the first 2.
									int count = Math.min(busNum, busArray.length());
									BusinessBusLineRoot[] busData = new BusinessBusLineRoot[count];

									for (int i = 0; i < count; i++) {

										busData[i] = new BusinessBusLineRoot();

										JSONObject busObj = (JSONObject) busArray.get(i);

										busData[i].setName(busObj.getString("VehicleName"));
										busData[i].setId(busObj.getInt("VehicleID"));
										busData[i].setStartStation(busObj.getString("StartStation"));
										busData[i].setEndStation(busObj.getString("EndStation"));
									}
									// On success the whole array is delivered under
									// BUS_SEARCH_ROUTE; an empty result never reaches here because
									// busNum must be above zero.
									dataListener.onDataFinish(BusinessDataListener.BUS_SEARCH_ROUTE, busData);
								} else {
									dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "没有查询到你所需要的结果...");
								}
							} else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, data.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					// Any missing key or wrong-typed field in the reply raises JSONException, and
					// the whole search is reported as a parse error with no partial results.
					e.printStackTrace();
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "数据解析出错,请重试...");
				}
			};
		}.start();
	}

	/**
	 * B_S_TargetSearch 公交换乘里用到的 TargetSearch..搜索接口
	 * 
	 * @param target
	 *            -必填
	 */
	public void bus_Search_TargetSearch(final String target) {
		// Same worker-thread and flag pattern as the line search, for the targets a user can pick
		// as a transfer start or end point.
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://mapi.busmap.example//?req=B_S_TargetSearch" + CONSTANT_URL();

					JSONObject jsonObj = new JSONObject();

					jsonObj.put("s", target);
					jsonObj.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);

					try {
						url += URLEncoder.encode(jsonObj.toString(), "UTF-8");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					flag = true;

					MyJSONObject data = getDataFromSer(url);

					if (flag) {
						if (data != null) {
							int code = data.getInt("code");

							if (code == 1) {
								// Here targetNums only gates the empty case; the array size comes
								// from the real array length. So targetNums 1 with 3 entries still
								// yields 3 targets.
								int targetNums = data.getInt("targetNums");
								if (targetNums > 0) {

									JSONArray targetArray = data.getJSONArray("target");
									BusinessData[] target = new BusinessData[targetArray.length()];
									for (int i = 0; i < targetArray.length(); i++) {
										JSONObject place = (JSONObject) targetArray.get(i);
										target[i] = new BusinessData();
										target[i].setId(place.getInt("ID"));
										target[i].setName(place.getString("Value"));
										// X and Y are read with getInt, so a coordinate sent as a
										// non-numeric string fails the whole reply as a parse
										// error.
										target[i].setX(place.getInt("X"));
										target[i].setY(place.getInt("Y"));
									}

									// All targets are wrapped in one
									// BusinessBusTransferTargetData, so the listener always
									// receives a one-element array for BUS_SEARCH_CENTER.
									BusinessBusTransferTargetData busChange = new BusinessBusTransferTargetData();
									busChange.setTarget(target);

									BusinessBusTransferTargetData[] bd = { busChange };

									dataListener.onDataFinish(BusinessDataListener.BUS_SEARCH_CENTER, bd);
								} else {
									dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "没有查询到你所需要的结果...");
								}
							} else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, data.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "连接服务器失败,请重试...");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "数据解析出错,请重试...");
				}
			}
		}.start();
	}

	/**
	 * B_S_Transfor 公交换乘搜索
	 * 
	 */
	public void bus_Search_TransforSearch(final int startId, final int startType, final String startName,
			final int startX, final int startY, final int endId, final int endType, final String endName,
			final int endX, final int endY) {
		// Sends a full description of both endpoints and receives one or more candidate transfer
		// plans.
		new Thread() {
			public void run() {
				try {
					String url = "http://mapi.busmap.example//?req=B_S_Transfor" + CONSTANT_URL();

					JSONObject jsonObj = new JSONObject();

					// The start and end points each send id, type, name and x/y coordinates, under
					// keys prefixed s and e respectively.
					jsonObj.put("sID", startId);
					jsonObj.put("sType", startType);
					jsonObj.put("sName", startName);
					jsonObj.put("sX", startX);
					jsonObj.put("sY", startY);
					jsonObj.put("eID", endId);
					jsonObj.put("eType", endType);
					jsonObj.put("eName", endName);
					jsonObj.put("eX", endX);
					jsonObj.put("eY", endY);
					jsonObj.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);

					try {
						url += URLEncoder.encode(jsonObj.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					flag = true;
					MyJSONObject data = getDataFromSer(url);

					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) {
								int transferNum = data.getInt("transferNum");
								if (transferNum > 0) {
									JSONArray transfor = data.getJSONArray("transferData");
									// Each entry in transferData becomes one
									// BusinessBusTransforData. The count in transferNum only gates
									// the empty case.
									BusinessBusTransforData[] transData = new BusinessBusTransforData[transfor.length()];

									for (int i = 0; i < transfor.length(); i++) {
										transData[i] = new BusinessBusTransforData();
										JSONObject trans = (JSONObject) transfor.get(i);
										// The raw JSON text of each plan is kept on the object
										// before the parsed fields are filled in.
										transData[i].setJson(trans.toString());
										// Each plan is fully parsed before the next one. A
										// JSONException in any plan aborts the whole search with
										// the parse error message.
										packageJSONData(transData[i], trans);
									}
									dataListener.onDataFinish(BusinessDataListener.BUS_SEARCH_TWO_POINT, transData);
								} else {
									dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "没有查询到你所需要的结果...");
								}
							} else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, data.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "数据解析出错,请重试...");
				}
			};
		}.start();
	}

	/**
	 * B_S_Transfor 组装公交换乘搜索接口
	 * 
	 * @param transforData
	 *            - 包装的对象
	 * @param object
	 *            - 获取的JSON对象
	 * @throws JSONException
	 */
	public void packageJSONData(BusinessBusTransforData transforData, JSONObject object) throws JSONException {
		// The four endpoint objects below are set before the branch, because the branch reads
		// their ids and coordinates back through the getters.
		JSONArray nodelist = object.getJSONArray("TransferNodeList");

		JSONObject fromAreaJS = object.getJSONObject("FromArea");
		BusinessTargetData fromAreaTarget = new BusinessTargetData();
		packagingJSONData2TargetData(fromAreaTarget, fromAreaJS);

		transforData.setFromArea(fromAreaTarget);

		JSONObject toAreaJS = object.getJSONObject("ToArea");
		BusinessTargetData toAreaTarget = new BusinessTargetData();
		packagingJSONData2TargetData(toAreaTarget, toAreaJS);
		transforData.setToArea(toAreaTarget);

		JSONObject startStationJS = object.getJSONObject("StartStation");
		BusinessBusStationData startStationData = new BusinessBusStationData();
		packagingJSONData2BusStation(startStationData, startStationJS);
		transforData.setStartStation(startStationData);

		JSONObject stopStationJS = object.getJSONObject("StopStation");
		BusinessBusStationData stopStationData = new BusinessBusStationData();
		packagingJSONData2BusStation(stopStationData, stopStationJS);
		transforData.setStopStation(stopStationData);

		// These lengths and the IsSubway value are copied as integers without conversion.
		transforData.setTransferLength(object.getInt("TransferLength"));
		transforData.setWalkLength(object.getInt("WalkLength"));
		transforData.setStartWalkLength(object.getInt("StartWalkLength"));
		transforData.setStopWalkLength(object.getInt("StopWalkLength"));
		transforData.setIsSubway(object.getInt("IsSubway"));

		BusinessBusTransforData.TransforNodeList[] nodelistData = null;

		// The branch adds synthetic walking legs when the origin area differs from the boarding
		// station (compared by id) or the destination area differs from the alighting station. Let
		// n be the number of server nodes. If both differ, the array has n+2 slots and the walks
		// sit at indices n and n+1. For example, 3 nodes give 5 slots, where slots 0 to 2 come
		// from the server and slots 3 and 4 are the walk in and the walk out.
		if ((transforData.getFromArea().getId() != transforData.getStartStation().getId())
				&& (transforData.getToArea().getId() != transforData.getStopStation().getId())) {

			nodelistData = new BusinessBusTransforData.TransforNodeList[nodelist.length() + 2];

			// 步行到上车站
			nodelistData[nodelistData.length - 2] = transforData.new TransforNodeList();
			// A walking leg's track is two [x, y] points: from the origin area to the boarding
			// station.
			nodelistData[nodelistData.length - 2].track = new int[2][2];
			nodelistData[nodelistData.length - 2].track[0][0] = (transforData.getFromArea().getX());
			nodelistData[nodelistData.length - 2].track[0][1] = (transforData.getFromArea().getY());
			nodelistData[nodelistData.length - 2].track[1][0] = (transforData.getStartStation().getX());
			nodelistData[nodelistData.length - 2].track[1][1] = (transforData.getStartStation().getY());
			nodelistData[nodelistData.length - 2].NodeType = "WalkTransfer";// "WalkTransfer"
																			// 表示是步行
			nodelistData[nodelistData.length - 2].nodeLineType = BusinessBusTransforData.TransforNodeList.startNodeLine; // 表示是步行开始
			// 由下车站步行至目的地
			nodelistData[nodelistData.length - 1] = transforData.new TransforNodeList();
			// A two-point track from the alighting station to the destination area.
			nodelistData[nodelistData.length - 1].track = new int[2][2];
			nodelistData[nodelistData.length - 1].track[0][0] = (transforData.getStopStation().getX());
			nodelistData[nodelistData.length - 1].track[0][1] = (transforData.getStopStation().getY());
			nodelistData[nodelistData.length - 1].track[1][0] = (transforData.getToArea().getX());
			nodelistData[nodelistData.length - 1].track[1][1] = (transforData.getToArea().getY());
			nodelistData[nodelistData.length - 1].NodeType = "WalkTransfer";// "WalkTransfer"
																			// 表示是步行
			nodelistData[nodelistData.length - 1].nodeLineType = BusinessBusTransforData.TransforNodeList.endNodeLine; // 表示是步行结束

		} else if ((transforData.getFromArea().getId() == transforData.getStartStation().getId())
				&& (transforData.getToArea().getId() != transforData.getStopStation().getId())) {
			// Only the destination side needs a walk, so there are n+1 slots and the walk-out leg
			// takes the last one. For n = 2, slots 0 and 1 are server nodes and slot 2 is the
			// walk.
			nodelistData = new BusinessBusTransforData.TransforNodeList[nodelist.length() + 1];
			// 由下车站步行至目的地
			nodelistData[nodelistData.length - 1] = transforData.new TransforNodeList();
			nodelistData[nodelistData.length - 1].track = new int[2][2];
			nodelistData[nodelistData.length - 1].track[0][0] = (transforData.getStopStation().getX());
			nodelistData[nodelistData.length - 1].track[0][1] = (transforData.getStopStation().getY());
			nodelistData[nodelistData.length - 1].track[1][0] = (transforData.getToArea().getX());
			nodelistData[nodelistData.length - 1].track[1][1] = (transforData.getToArea().getY());
			nodelistData[nodelistData.length - 1].NodeType = "WalkTransfer";// "WalkTransfer"
																			// 表示是步行
			nodelistData[nodelistData.length - 1].nodeLineType = BusinessBusTransforData.TransforNodeList.endNodeLine; // 表示是步行结束

			// Slot 0 is created early only to carry the startNodeLine marker; the server-node loop
			// below keeps this object because it only creates nodes for empty slots.
			nodelistData[0] = transforData.new TransforNodeList();
			nodelistData[0].nodeLineType = BusinessBusTransforData.TransforNodeList.startNodeLine; // 0表示是步行开始

		} else if ((transforData.getFromArea().getId() != transforData.getStartStation().getId())
				&& (transforData.getToArea().getId() == transforData.getStopStation().getId())) {
			// Only the origin side needs a walk: n+1 slots, with the walk to the boarding station
			// in the last slot, marked startNodeLine even though it is placed last.
			nodelistData = new BusinessBusTransforData.TransforNodeList[nodelist.length() + 1];
			// 步行到上车站
			nodelistData[nodelistData.length - 1] = transforData.new TransforNodeList();
			nodelistData[nodelistData.length - 1].track = new int[2][2];
			nodelistData[nodelistData.length - 1].track[0][0] = (transforData.getFromArea().getX());
			nodelistData[nodelistData.length - 1].track[0][1] = (transforData.getFromArea().getY());
			nodelistData[nodelistData.length - 1].track[1][0] = (transforData.getStartStation().getX());
			nodelistData[nodelistData.length - 1].track[1][1] = (transforData.getStartStation().getY());
			nodelistData[nodelistData.length - 1].NodeType = "WalkTransfer";// "WalkTransfer"
																			// 表示是步行
			nodelistData[nodelistData.length - 1].nodeLineType = BusinessBusTransforData.TransforNodeList.startNodeLine; // 表示是步行开始

			// The slot just before the walk is pre-created with endNodeLine and is later filled by
			// the loop. For n = 2, slot 2 is the walk, slot 1 is pre-marked endNodeLine, and slots
			// 0 and 1 get the server data.
			nodelistData[nodelistData.length - 2] = transforData.new TransforNodeList();
			nodelistData[nodelistData.length - 2].nodeLineType = BusinessBusTransforData.TransforNodeList.endNodeLine; // 1表示是步行结束

		} else {
			// Both ends coincide with stations, so no walk is added and the array has exactly n
			// slots. A single node is marked onlyNodeLine; otherwise only the first and last nodes
			// get start and end markers, and the middle nodes keep the default.
			nodelistData = new BusinessBusTransforData.TransforNodeList[nodelist.length()];
			if (nodelistData.length == 1) {
				nodelistData[0] = transforData.new TransforNodeList();
				nodelistData[0].nodeLineType = BusinessBusTransforData.TransforNodeList.onlyNodeLine; // 表示是换乘公交
			} else {
				nodelistData[0] = transforData.new TransforNodeList();
				nodelistData[0].nodeLineType = BusinessBusTransforData.TransforNodeList.startNodeLine; // 表示是步行开始
				nodelistData[nodelistData.length - 1] = transforData.new TransforNodeList();
				nodelistData[nodelistData.length - 1].nodeLineType = BusinessBusTransforData.TransforNodeList.endNodeLine; // 表示是步行结束
			}
		}

		// Server nodes always fill slots 0 to n-1 in reply order. Slots at index n and above are
		// only the synthetic walks set up above, and this loop never touches them.
		for (int i = 0; i < nodelist.length(); i++) {
			if (nodelistData[i] == null) {
				nodelistData[i] = transforData.new TransforNodeList();

			}

			JSONObject tempJson = new JSONObject();
			JSONObject jsonData = (JSONObject) nodelist.get(i);

			tempJson = jsonData.getJSONObject("FromStation");
			// The station data is written into the node's existing fromStation and toStation
			// objects rather than into new ones.
			packagingJSONData2BusStation(nodelistData[i].fromStation, tempJson);

			tempJson = jsonData.getJSONObject("ToStation");

			packagingJSONData2BusStation(nodelistData[i].toStation, tempJson);

			nodelistData[i].NodeType = jsonData.getString("NodeType");

			nodelistData[i].passStationNum = jsonData.getInt("PassStationCount");
			nodelistData[i].passLen = jsonData.getInt("PassLength");
			// Vehicle legs carry their candidate lines, the stations passed and a parsed track.
			// Walking legs skip all three keys, so the reply may omit them for walks.
			if (!nodelistData[i].NodeType.equals("WalkTransfer")) {

				JSONArray jsonArray = jsonData.getJSONArray("PassVehicle");
				BusinessData[] bus = new BusinessData[jsonArray.length()];

				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject tempJson1 = (JSONObject) jsonArray.get(j);
					bus[j] = new BusinessData();
					bus[j].setId(tempJson1.getInt("VehicleID"));
					bus[j].setName(tempJson1.getString("VehicleName"));
				}

				nodelistData[i].passVehicle = bus;

				// The passed stations use the same StationID, StationName, PositionX, PositionY
				// shape as the other stations in the reply.
				jsonArray = jsonData.getJSONArray("BestVehiclePassStation");
				BusinessBusStationData[] bestVehicle = new BusinessBusStationData[jsonArray.length()];

				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject tempJson1 = (JSONObject) jsonArray.get(j);

					bestVehicle[j] = new BusinessBusStationData();
					packagingJSONData2BusStation(bestVehicle[j], tempJson1);
				}

				nodelistData[i].passStation = bestVehicle;

				// BestTrack 为 "x1,y1,x2,y2,..." 形式的坐标串
				String[] temp = jsonData.getString("BestTrack").split(",");
				// Coordinates are taken in pairs, and an odd trailing value is dropped. For
				// example, "10,20,30,40,50" splits into 5 strings and gives 2 points, (10,20) and
				// (30,40).
				int[][] track = new int[temp.length / 2][2];
				for (int j = 0; j < temp.length / 2; j++) {
					// A non-integer coordinate throws NumberFormatException, which the
					// JSONException handlers of the callers do not catch.
					track[j][0] = Integer.parseInt(temp[j * 2]);
					track[j][1] = Integer.parseInt(temp[j * 2 + 1]);
				}

				nodelistData[i].track = track;

			} else {
				// A walk of zero length gets no track and no vehicle or station data. Any other
				// walk gets a straight two-point track between its own from and to stations.
				if (nodelistData[i].passLen == 0) {
					nodelistData[i].passVehicle = null;
					nodelistData[i].passStation = null;
					nodelistData[i].track = null;
				} else {
					nodelistData[i].track = new int[2][2];
					nodelistData[i].track[0][0] = nodelistData[i].fromStation.getX();
					nodelistData[i].track[0][1] = nodelistData[i].fromStation.getY();
					nodelistData[i].track[1][0] = nodelistData[i].toStation.getX();
					nodelistData[i].track[1][1] = nodelistData[i].toStation.getY();
				}
			}
		}

		// The node list is attached last, after every slot has been built.
		transforData.setTransferNodeList(nodelistData);
	}

	/**
	 * B_S_StationSearch 根据 公交站 关键字 搜索公交站列表
	 * 
	 * @param keyWord
	 *            - 搜索关键字
	 */
	public void searchBusStationByKey(final String keyWord) {
		new Thread() {
			@Override
			public void run() {
				// Here the URL is built before the try block, unlike the line and target searches.
				String url = "http://mapi.busmap.example//API.ashx?req=B_S_StationSearch" + CONSTANT_URL();

				try {
					JSONObject jsonObj = new JSONObject();

					jsonObj.put("sKeyWords", keyWord);
					jsonObj.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);

					try {
						url += URLEncoder.encode(jsonObj.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					flag = true;
					MyJSONObject data = getDataFromSer(url);

					if (flag) {
						if (data != null) {
							int code = (Integer) data.get("code");
							if (code == 1) {
								int stationNum = data.getInt("stationNum");

								// stationNum only gates the empty case; the real station array
								// length sets how many stations are built.
								if (stationNum > 0) {
									JSONArray stationA = data.getJSONArray("station");

									BusinessBusStationData[] stationData = new BusinessBusStationData[stationA.length()];

									for (int i = 0; i < stationA.length(); i++) {
										JSONObject busStation = (JSONObject) stationA.get(i);

										stationData[i] = new BusinessBusStationData();

										stationData[i].setId(busStation.getInt("StationID"));
										stationData[i].setName(busStation.getString("StationName"));
										stationData[i].setX(busStation.getInt("PositionX"));
										stationData[i].setY(busStation.getInt("PositionY"));

										// Each station carries the lines that serve it, built as
										// BusRoute inner instances of that specific station
										// object.
										JSONArray busArray = busStation.getJSONArray("bus");

										BusinessBusStationData.BusRoute[] routeData = new BusinessBusStationData.BusRoute[busArray
												.length()];

										for (int j = 0; j < busArray.length(); j++) {
											routeData[j] = stationData[i].new BusRoute();
											JSONObject busDetail = (JSONObject) busArray.get(j);
											routeData[j].setId(busDetail.getInt("VehicleID"));
											routeData[j].setName(busDetail.getString("VehicleName"));
										}

										stationData[i].setBusRoutes(routeData);

									}
									// All stations are delivered together under
									// BUS_SEARCH_STATION.
									dataListener.onDataFinish(BusinessDataListener.BUS_SEARCH_STATION, stationData);
								} else {
									dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "没有查询到你所需要的结果...");
								}
							} else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, data.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "连接服务器失败,请重试...");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "数据解析出错,请重试...");
				}
			}
		}.start();
	}

	/**
	 * B_S_Around 搜索某个坐标 周边的站点
	 * 
	 * @param x
	 *            - 当前定位的X
	 * @param y
	 *            - 当前定位的Y
	 */
	public void searchRoundBus(final int x, final int y) {
		new Thread() {
			@Override
			public void run() {
				// Returns the stations around the given coordinates; the point is sent as the
				// integers sX and sY.
				String url = "http://mapi.busmap.example//API.ashx?req=B_S_Around" + CONSTANT_URL();

				try {
					JSONObject jsonObj = new JSONObject();

					jsonObj.put("sX", x);
					jsonObj.put("sY", y);
					jsonObj.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);

					try {
						url += URLEncoder.encode(jsonObj.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					flag = true;
					MyJSONObject data = getDataFromSer(url);

					if (flag) {
						if (data != null) {
							int code = (Integer) data.get("code");

							if (code == 1) {
								int stationNum = data.getInt("stationNum");
								if (stationNum > 0) {
									JSONArray stationA = data.getJSONArray("station");

									BusinessBusStationData[] stationData = new BusinessBusStationData[stationA.length()];

									for (int i = 0; i < stationA.length(); i++) {
										JSONObject stationJS = stationA.getJSONObject(i);
										stationData[i] = new BusinessBusStationData();
										stationData[i].setId(stationJS.getInt("StationID"));
										stationData[i].setName(stationJS.getString("StationName"));
										stationData[i].setX(stationJS.getInt("PositionX"));
										stationData[i].setY(stationJS.getInt("PositionY"));

										JSONArray busArray = stationJS.getJSONArray("bus");
										// The route array is attached to the station first and
										// then filled entry by entry in the loop that follows.
										BusinessBusStationData.BusRoute[] routeData = new BusinessBusStationData.BusRoute[busArray
												.length()];
										stationData[i].setBusRoutes(routeData);

										for (int j = 0; j < busArray.length(); j++) {
											JSONObject busRoutJS = busArray.getJSONObject(j);
											routeData[j] = stationData[i].new BusRoute();
											routeData[j].setId(busRoutJS.getInt("VehicleID"));
											routeData[j].setName(busRoutJS.getString("VehicleName"));
										}
									}

									// Unlike the other searches, nearby stations are wrapped in a
									// CityMapDataList and reported through onDataFinish2 with a
									// null third argument.
									CityMapDataList dataList = new CityMapDataList();
									dataList.setCityMapDataList(stationData);

									dataListener.onDataFinish2(BusinessDataListener.BUS_SEARCH_ROUND, dataList, null);
								} else {
									dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "没有查询到你所需要的结果...");
								}
							} else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, data.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "连接服务器失败,请重试...");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "数据解析出错,请重试...");
				}
			}
		}.start();
	}

	/**
	 * B_S_TargetSuggest 公交换乘目标联想
	 * 
	 * @param key
	 *            -搜索关键字
	 * @param cityCode
	 *            -城市编码
	 */
	public BusinessData[] busExchangeSuggestion(String key, String cityCode) {
		// Runs synchronously on the caller's thread, does not use the listener or the flag, and
		// takes the city code as an argument instead of from CityConfig. It returns null when the
		// fetch fails, the code is not 1, the count is zero, or parsing fails.
		try {
			String url = "http://mapi.busmap.example//?REQ=B_S_TargetSuggest" + CONSTANT_URL();

			JSONObject jsonUrl = new JSONObject();

			jsonUrl.put("s", key);
			jsonUrl.put("sCityCode", cityCode);

			try {
				url += URLEncoder.encode(jsonUrl.toString(), "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			MyJSONObject data = getDataFromSer(url);

			if (data != null && data.getInt("code") == 1) {
				int searchNums = data.getInt("targetNums");
				if (searchNums > 0) {
					JSONArray jArray = data.getJSONArray("target");
					// As in the line search, the count is clamped to the shorter of targetNums and
					// the array, so a larger reported count cannot index past the end.
					int count = Math.min(searchNums, jArray.length());
					BusinessData[] res = new BusinessData[count];
					for (int i = 0; i < count; i++) {
						BusinessData singleData = new BusinessData();
						MyJSONObject mJson = (MyJSONObject) jArray.getJSONObject(i);
						// Only the name and coordinates are filled; unlike the thread-based target
						// search, the ID field is not read.
						singleData.setName(mJson.getString("Value"));
						singleData.setX(mJson.getInt("X"));
						singleData.setY(mJson.getInt("Y"));
						res[i] = singleData;
					}
					return res;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * B_S_StationSuggest 搜索公交站点浮层
	 * 
	 * @param key
	 *            -搜索关键字
	 * @param cityCode
	 *            -城市编码
	 */
	public BusinessData[] busStationSuggestion(String key, String cityCode) {
		// Same synchronous, null-on-failure contract as the target suggestion, but for station
		// names.
		try {
			String url = "http://mapi.busmap.example//?REQ=B_S_StationSuggest" + CONSTANT_URL();

			JSONObject jsonUrl = new JSONObject();

			jsonUrl.put("sKeyWords", key);
			jsonUrl.put("sCityCode", cityCode);

			try {
				url += URLEncoder.encode(jsonUrl.toString(), "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			MyJSONObject data = getDataFromSer(url);

			if (data != null && data.getInt("code") == 1) {
				int searchNums = data.getInt("stationNum");
				if (searchNums > 0) {
					JSONArray jArray = data.getJSONArray("station");
					// The count is clamped to the shorter of stationNum and the array, for example
					// 10 reported with 4 present gives 4 names.
					int count = Math.min(searchNums, jArray.length());
					BusinessData[] res = new BusinessData[count];
					for (int i = 0; i < count; i++) {
						BusinessData singleData = new BusinessData();
						MyJSONObject mJson = (MyJSONObject) jArray.getJSONObject(i);
						// Only the station name is kept; id and coordinates in the reply are
						// ignored.
						singleData.setName(mJson.getString("StationName"));
						res[i] = singleData;
					}
					return res;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * B_I_NoInfo 显示公交线路详情
	 */
	public void searchBusLineById(final int sId) {
		// Loads one line's full detail: both directions' stations, both directions' coordinate
		// tracks, and the line's basic info.
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://mapi.busmap.example//?req=B_I_NoInfo" + CONSTANT_URL();

					JSONObject jsonObj = new JSONObject();

					jsonObj.put("bID", sId);
					jsonObj.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);

					try {
						url += URLEncoder.encode(jsonObj.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					flag = true;
					MyJSONObject data = getDataFromSer(url);

					if (flag) {
						if (data != null) {
							int code = data.getInt("code");
							if (code == 1) {
								// Besides code 1, status must be 1; any other status is reported
								// with the no-results message.
								int status = (Integer) data.get("status");

								if (status == 1) {
									BusinessBusLineData busLineData = new BusinessBusLineData();
									JSONObject bus = data.getJSONObject("bus");
									JSONArray busUpStation = bus.getJSONArray("BusUp");
									JSONArray busDownStation = bus.getJSONArray("BusDown");

									// An empty up or down station list leaves that setter
									// uncalled, so the matching field keeps whatever default
									// BusinessBusLineData has.
									if (busUpStation.length() > 0) {
										StationInLine[] upStations = new StationInLine[busUpStation.length()];
										for (int i = 0; i < busUpStation.length(); i++) {
											upStations[i] = new StationInLine();
											JSONObject busUp = (JSONObject) busUpStation.get(i);
											upStations[i].setId(busUp.getInt("StationID"));
											upStations[i].setName(busUp.getString("StationName"));
											upStations[i].setX(busUp.getInt("PositionX"));
											upStations[i].setY(busUp.getInt("PositionY"));
										}
										busLineData.setUpStations(upStations);
									}

									if (busDownStation.length() > 0) {
										StationInLine[] downStations = new StationInLine[busDownStation.length()];

										for (int i = 0; i < busDownStation.length(); i++) {
											downStations[i] = new StationInLine();
											JSONObject busDown = (JSONObject) busDownStation.get(i);
											downStations[i].setId(busDown.getInt("StationID"));
											downStations[i].setName(busDown.getString("StationName"));
											downStations[i].setX(busDown.getInt("PositionX"));
											downStations[i].setY(busDown.getInt("PositionY"));
										}

										busLineData.setDownStations(downStations);
									}

									// UpCoord and DownCoord are flat comma-separated x,y lists,
									// turned into pairs with the same rule as BestTrack: "1,2,3,4"
									// gives (1,2) and (3,4), and an odd last value is dropped.
									String[] upPosXY = bus.getString("UpCoord").split(",");
									int[][] upPos = new int[upPosXY.length / 2][2];
									for (int i = 0; i < upPosXY.length / 2; i++) {
										upPos[i][0] = Integer.parseInt(upPosXY[i * 2]);
										upPos[i][1] = Integer.parseInt(upPosXY[i * 2 + 1]);
									}

									busLineData.setUpPos(upPos);

									String[] downPosXY = bus.getString("DownCoord").split(",");
									int[][] downPos = new int[downPosXY.length / 2][2];
									for (int i = 0; i < downPosXY.length / 2; i++) {
										downPos[i][0] = Integer.parseInt(downPosXY[i * 2]);
										downPos[i][1] = Integer.parseInt(downPosXY[i * 2 + 1]);
									}

									busLineData.setDownPos(downPos);

									JSONArray lineJSArray = bus.getJSONArray("LineInfo");
									// An empty LineInfo array makes getJSONObject(0) throw
									// JSONException, so the whole detail is reported as a parse
									// error even if the stations parsed.
									JSONObject lineInfoJS = lineJSArray.getJSONObject(0);

									busLineData.setId(lineInfoJS.getInt("VehicleID"));
									busLineData.setName(lineInfoJS.getString("VehicleName"));
									busLineData.setStartStation(lineInfoJS.getString("StartStation"));
									busLineData.setEndStation(lineInfoJS.getString("EndStation"));

									// 只取 LineInfo 中的第零条线路信息
									BusinessBusLineData[] bd = { busLineData };

									// The single line is delivered as a one-element array under
									// BUS_SEARCH_ROUTE_DETAIL.
									dataListener.onDataFinish(BusinessDataListener.BUS_SEARCH_ROUTE_DETAIL, bd);

								} else {
									dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "没有查询到你所需要的结果...");
								}
							} else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, data.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "数据解析出错,请重试...");
				}
			};
		}.start();
	}

	/**
	 * B_I_StationInfo 根据ID获取 公交站详情
	 */
	public void searchBusStationById(final int sId) {
		// Loads one station's detail and the lines passing it, on a worker thread like the other
		// searches.
		new Thread() {
			@Override
			public void run() {
				String url = "http://mapi.busmap.example//API.ashx?req=B_I_StationInfo" + CONSTANT_URL();

				try {
					JSONObject jsonObj = new JSONObject();

					jsonObj.put("sID", sId);
					jsonObj.put("sCityCode", CityConfig.CITY_CONFIG.cityCode);

					try {
						url += URLEncoder.encode(jsonObj.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					flag = true;
					MyJSONObject data = getDataFromSer(url);

					if (flag) {
						if (data != null) {
							int code = (Integer) data.get("code");

							if (code == 1) {
								// As in the line detail, a status other than 1 is reported as no
								// results, even when code is 1.
								int status = data.getInt("status");
								if (status == 1) {
									JSONObject stationJS = data.getJSONObject("station");
									BusinessBusStationData stationData = new BusinessBusStationData();

									// The detail reply uses MBS_-prefixed keys and logical X/Y,
									// not the StationID/PositionX shape, so
									// packagingJSONData2BusStation cannot read it.
									stationData.setId(stationJS.getInt("MBS_ID"));

									stationData.setName(stationJS.getString("MBS_StationName"));

									stationData.setX(stationJS.getInt("MBS_LogicalX"));

									stationData.setY(stationJS.getInt("MBS_LogicalY"));

									JSONArray passBus = stationJS.getJSONArray("passBus");

									BusinessBusStationData.BusRoute[] routeData = new BusinessBusStationData.BusRoute[passBus
											.length()];

									for (int m = 0; m < passBus.length(); m++) {
										JSONObject busRouteJS = passBus.getJSONObject(m);

										routeData[m] = stationData.new BusRoute();

										routeData[m].setId(busRouteJS.getInt("VehicleID"));

										routeData[m].setName(busRouteJS.getString("VehicleName"));
									}

									stationData.setBusRoutes(routeData);

									BusinessBusStationData[] stations = { stationData };

									// The station is delivered as a one-element array under
									// BUS_SEARCH_SINGLE_STATION.
									dataListener.onDataFinish(BusinessDataListener.BUS_SEARCH_SINGLE_STATION, stations);

								} else {
									dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "没有查询到你所需要的结果...");
								}
							} else {
								dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, data.getString("codeMsg"));
							}
						} else {
							dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "连接服务器失败,请重试...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dataListener.onDataError(BusinessDataListener.ERROR_BUSINESS_COMMON, "数据解析出错,请重试...");
				}
			}
		}.start();
	}

	/**
	 * 读取 ID, Title, Value, Type, PositionX, PositionY 字段组装目标点
	 * 
	 * @param target
	 * @param obj
	 * @throws JSONException
	 */
	private void packagingJSONData2TargetData(BusinessTargetData target, JSONObject obj) throws JSONException {
		// Fields are set in this order; if a key is missing, the JSONException leaves the earlier
		// setters applied, so the target is partly filled when the error reaches the caller.
		target.setId(obj.getInt("ID"));
		target.setTitle(obj.getString("Title"));
		target.setValue(obj.getString("Value"));
		target.setType(obj.getString("Type"));
		target.setX(obj.getInt("PositionX"));
		target.setY(obj.getInt("PositionY"));
	}

	/**
	 * 读取 StationID, StationName, PositionX, PositionY 字段组装公交站
	 * 
	 * @param stationData
	 * @param obj
	 * @throws JSONException
	 */
	private void packagingJSONData2BusStation(BusinessBusStationData stationData, JSONObject obj) throws JSONException {
		// This shared station shape is used for plan endpoints, node from/to stations and passed
		// stations. A missing key throws after the earlier fields are already set.
		stationData.setId(obj.getInt("StationID"));
		stationData.setName(obj.getString("StationName"));
		stationData.setX(obj.getInt("PositionX"));
		stationData.setY(obj.getInt("PositionY"));
	}

}
