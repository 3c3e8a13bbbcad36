// Stands in for the bus server at mapi.busmap.example: line and station searches, details and suggestions,
// start/end look-up and transfer planning (direct or one change) over the sample's lines and stations.
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Buses {
	static final class Station {
		int id, x, y;
		String name;
		final List<Line> lines = new ArrayList<>();
	}

	static final class Line {
		int id;
		String name;
		final List<Station> st = new ArrayList<>();
		/** The up-direction polyline: the stations with a corner between two far apart on both axes. */
		final List<int[]> pts = new ArrayList<>();
		/** Index in pts of each station. */
		final List<Integer> at = new ArrayList<>();
	}

	final Map<Integer, Station> stations = new LinkedHashMap<>();
	final Map<Integer, Line> lines = new LinkedHashMap<>();
	private final StubServer srv;

	Buses(StubServer srv, List<String[]> rows) {
		this.srv = srv;
		for (String[] r : rows)
			if (r[0].equals("S")) {
				Station s = new Station();
				s.id = Integer.parseInt(r[1]);
				s.name = r[2];
				s.x = Integer.parseInt(r[3]);
				s.y = Integer.parseInt(r[4]);
				stations.put(s.id, s);
			} else if (r[0].equals("L")) {
				Line l = new Line();
				l.id = Integer.parseInt(r[1]);
				l.name = r[2];
				for (String id : r[3].split(",")) {
					Station s = stations.get(Integer.parseInt(id));
					if (!l.st.isEmpty()) {
						Station b = l.st.get(l.st.size() - 1);
						if (Math.abs(s.x - b.x) > 200 && Math.abs(s.y - b.y) > 200)
							l.pts.add(new int[] { s.x, b.y });
					}
					l.at.add(l.pts.size());
					l.pts.add(new int[] { s.x, s.y });
					l.st.add(s);
					s.lines.add(l);
				}
				lines.put(l.id, l);
			}
	}

	static Map<String, Object> st(Station s) {
		return Json.obj("StationID", s.id, "StationName", s.name, "PositionX", s.x, "PositionY", s.y);
	}

	private static List<Object> vehicles(List<Line> ls) {
		List<Object> l = new ArrayList<>();
		for (Line b : ls)
			l.add(Json.obj("VehicleID", b.id, "VehicleName", b.name));
		return l;
	}

	private static Map<String, Object> lineRow(Line l) {
		return Json.obj("VehicleID", l.id, "VehicleName", l.name, "StartStation", l.st.get(0).name, "EndStation",
				l.st.get(l.st.size() - 1).name);
	}

	private List<Station> named(String kw) {
		List<Station> l = new ArrayList<>();
		for (Station s : stations.values())
			if (s.name.contains(kw.trim()))
				l.add(s);
		return l;
	}

	private Map<String, Object> stationList(List<Station> l) {
		List<Object> rows = new ArrayList<>();
		for (Station s : l) {
			Map<String, Object> o = st(s);
			o.put("bus", vehicles(s.lines));
			rows.add(o);
		}
		return Json.obj("code", 1, "stationNum", rows.size(), "station", rows);
	}

	/** Places, then stations, whose name matches, as {ID, Value, X, Y}. */
	private Map<String, Object> targets(String s) {
		List<Object> rows = new ArrayList<>();
		for (Places.Place p : srv.places.find(s, true))
			rows.add(Json.obj("ID", p.id, "Value", p.name, "X", p.x, "Y", p.y));
		for (Station t : named(s))
			rows.add(Json.obj("ID", t.id, "Value", t.name, "X", t.x, "Y", t.y));
		if (rows.size() > 30)
			rows = rows.subList(0, 30);
		return Json.obj("code", 1, "targetNums", rows.size(), "target", rows);
	}

	/** The points of a line from station index i to j (either direction), as "x,y,x,y". */
	private static String track(Line l, int i, int j) {
		List<int[]> p = new ArrayList<>(l.pts.subList(l.at.get(Math.min(i, j)), l.at.get(Math.max(i, j)) + 1));
		if (i > j)
			Collections.reverse(p);
		StringBuilder b = new StringBuilder();
		for (int[] q : p)
			b.append(b.length() == 0 ? "" : ",").append(q[0]).append(',').append(q[1]);
		return b.toString();
	}

	private int trackLength(Line l, int i, int j) {
		int m = 0;
		for (int k = l.at.get(Math.min(i, j)); k < l.at.get(Math.max(i, j)); k++)
			m += srv.metres(l.pts.get(k)[0], l.pts.get(k)[1], l.pts.get(k + 1)[0], l.pts.get(k + 1)[1]);
		return m;
	}

	/** Stations within the given metres of a point, nearest first, at most max (the nearest one when none is that close). */
	private List<Station> near(int x, int y, int metres, int max) {
		List<Station> l = new ArrayList<>(stations.values());
		l.sort(Comparator.comparingInt(s -> srv.metres(x, y, s.x, s.y)));
		int n = 0;
		while (n < l.size() && n < max && srv.metres(x, y, l.get(n).x, l.get(n).y) <= metres)
			n++;
		return l.subList(0, Math.max(n, Math.min(1, l.size())));
	}

	private Map<String, Object> ride(Line l, Station a, Station b, String type) {
		int i = l.st.indexOf(a), j = l.st.indexOf(b);
		List<Line> alt = new ArrayList<>();
		alt.add(l);
		for (Line o : a.lines)
			if (o != l && o.st.contains(b))
				alt.add(o);
		List<Object> pass = new ArrayList<>();
		for (int k = i; k != j + Integer.signum(j - i); k += Integer.signum(j - i))
			pass.add(st(l.st.get(k)));
		return Json.obj("FromStation", st(a), "ToStation", st(b), "NodeType", type, "PassStationCount", Math.abs(j - i),
				"PassLength", trackLength(l, i, j), "PassVehicle", vehicles(alt), "BestVehiclePassStation", pass,
				"BestTrack", track(l, i, j));
	}

	private Map<String, Object> area(Map<String, Object> p, String k) {
		String name = Json.s(p, k + "Name");
		Object id = p.get(k + "ID");
		return Json.obj("ID", id instanceof Number ? id : 0, "Title", name, "Value", name, "Type", Json.s(p, k + "Type"),
				"PositionX", Json.i(p, k + "X"), "PositionY", Json.i(p, k + "Y"));
	}

	/** Schemes from (sX, sY) to (eX, eY): walk to a near station, one line or two sharing (or close) stations, walk on. */
	private Map<String, Object> transfer(Map<String, Object> p) {
		int sx = Json.i(p, "sX"), sy = Json.i(p, "sY"), ex = Json.i(p, "eX"), ey = Json.i(p, "eY"), direct = srv.metres(sx, sy, ex, ey);
		Map<String, Object[]> best = new LinkedHashMap<>(); // lines used -> {length, legs, start, stop, start walk, stop walk, walk}
		for (Station a : near(sx, sy, 400, 6))
			for (Station b : near(ex, ey, 400, 6)) {
				if (a == b)
					continue;
				int sw = srv.metres(sx, sy, a.x, a.y), ew = srv.metres(b.x, b.y, ex, ey);
				for (Line l1 : a.lines) {
					if (l1.st.contains(b))
						keep(best, "" + l1.id, List.of(ride(l1, a, b, "NoTransfer")), a, b, sw, ew, 0, direct);
					for (Line l2 : b.lines)
						if (!l1.st.contains(b) && !l2.st.contains(a))
							for (Station t1 : l1.st)
								for (Station t2 : l2.st) {
									int w = t1 == t2 ? 0 : srv.metres(t1.x, t1.y, t2.x, t2.y);
									if (t1 == a || t2 == b || w > 300)
										continue;
									List<Map<String, Object>> legs = new ArrayList<>();
									legs.add(ride(l1, a, t1, "BusTransfer"));
									if (w > 0)
										legs.add(Json.obj("FromStation", st(t1), "ToStation", st(t2), "NodeType", "WalkTransfer",
												"PassStationCount", 0, "PassLength", w));
									legs.add(ride(l2, t2, b, "BusTransfer"));
									keep(best, l1.id + "-" + l2.id, legs, a, b, sw, ew, w, direct);
								}
				}
			}
		List<Object[]> l = new ArrayList<>(best.values());
		l.sort(Comparator.comparingInt(o -> (Integer) o[0]));
		List<Object> schemes = new ArrayList<>();
		for (Object[] o : l.subList(0, Math.min(5, l.size())))
			schemes.add(Json.obj("FromArea", area(p, "s"), "ToArea", area(p, "e"), "StartStation", st((Station) o[2]),
					"StopStation", st((Station) o[3]), "TransferLength", o[0], "WalkLength", (Integer) o[4] + (Integer) o[5] + (Integer) o[6],
					"StartWalkLength", o[4], "StopWalkLength", o[5], "IsSubway", 0, "TransferNodeList", o[1]));
		return Json.obj("code", 1, "transferNum", schemes.size(), "transferData", schemes);
	}

	/**
	 * Keeps, for each line or pair of lines, the scheme with least walking (then the shortest), if that walking is
	 * shorter than walking all the way.
	 */
	private static void keep(Map<String, Object[]> best, String key, List<Map<String, Object>> legs, Station a, Station b, int sw, int ew, int w, int direct) {
		if (sw + ew + w >= direct)
			return;
		int len = sw + ew;
		for (Map<String, Object> leg : legs)
			len += (Integer) leg.get("PassLength");
		Object[] old = best.get(key);
		int oldWalk = old == null ? 0 : (Integer) old[4] + (Integer) old[5] + (Integer) old[6];
		if (old == null || oldWalk > sw + ew + w || oldWalk == sw + ew + w && (Integer) old[0] > len)
			best.put(key, new Object[] { len, legs, a, b, sw, ew, w });
	}

	Map<String, Object> call(String req, Map<String, Object> p) {
		switch (req) {
		case "B_S_NOSEARCH": {
			List<Object> rows = new ArrayList<>();
			String kw = Json.s(p, "sKeywords").trim().toLowerCase(Locale.ROOT);
			for (Line l : lines.values())
				if (l.name.toLowerCase(Locale.ROOT).contains(kw))
					rows.add(lineRow(l));
			return Json.obj("code", 1, "busNums", rows.size(), "bus", rows);
		}
		case "B_S_TARGETSEARCH":
		case "B_S_TARGETSUGGEST":
			return targets(Json.s(p, "s"));
		case "B_S_STATIONSEARCH":
			return stationList(named(Json.s(p, "sKeyWords")));
		case "B_S_STATIONSUGGEST": {
			List<Object> rows = new ArrayList<>();
			for (Station s : named(Json.s(p, "sKeyWords")))
				rows.add(Json.obj("StationName", s.name));
			return Json.obj("code", 1, "stationNum", rows.size(), "station", rows);
		}
		case "B_S_AROUND": {
			int x = Json.i(p, "sX"), y = Json.i(p, "sY");
			List<Station> l = near(x, y, 500, 10);
			return stationList(srv.metres(x, y, l.get(0).x, l.get(0).y) <= 500 ? l : List.of());
		}
		case "B_I_NOINFO": {
			Line l = lines.get(Json.i(p, "bID"));
			if (l == null)
				return Json.obj("code", 1, "status", 0, "codeMsg", "没有该线路");
			List<Object> up = new ArrayList<>(), down = new ArrayList<>();
			for (Station s : l.st)
				up.add(st(s));
			for (int k = l.st.size() - 1; k >= 0; k--)
				down.add(st(l.st.get(k)));
			int n = l.st.size() - 1;
			return Json.obj("code", 1, "status", 1, "bus", Json.obj("BusUp", up, "BusDown", down, "UpCoord", track(l, 0, n),
					"DownCoord", track(l, n, 0), "LineInfo", List.of(lineRow(l))));
		}
		case "B_I_STATIONINFO": {
			Station s = stations.get(Json.i(p, "sID"));
			return s == null ? Json.obj("code", 1, "status", 0, "codeMsg", "没有该站点")
					: Json.obj("code", 1, "status", 1, "station", Json.obj("MBS_ID", s.id, "MBS_StationName", s.name,
							"MBS_LogicalX", s.x, "MBS_LogicalY", s.y, "passBus", vehicles(s.lines)));
		}
		case "B_S_TRANSFOR":
			return transfer(p);
		default:
			return null;
		}
	}
}
