// Stands in for every server the app calls (mapi/api.citymap, mapi.busmap, api.mapservice, sns,
// mobile.citymap, www.google.com/loc/json): one HTTP server on 127.0.0.1:80, routing and start-up checks.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
	private static StubServer running;
	private static final Pattern TILE = Pattern.compile("/([^/]+)/resource/(png/png|data/)(-?\\d+)/(-?\\d+),(-?\\d+)\\.(png|dat)");

	static final class City {
		String version;
		int state;
		Map<String, Object> info;
	}

	String latest, minimum;
	final List<String> versionTips = new ArrayList<>();
	final List<City> cities = new ArrayList<>();
	final List<String[]> towers = new ArrayList<>();
	String listVersion;
	boolean refuseMapFiles;
	Places places;
	Buses buses;
	Social social;
	private double latI, latX, latY, lngI, lngX, lngY, cosLat;

	/** Starts the server on 127.0.0.1:80, or returns the one already running. */
	public static synchronized StubServer start() {
		if (running != null)
			return running;
		System.setProperty("java.awt.headless", "true");
		StubServer s = new StubServer();
		s.reset();
		// a second class loader (another Robolectric sandbox) takes over the port the first one bound
		Object old = System.getProperties().get("stubs.http");
		HttpServer http;
		if (old instanceof HttpServer) {
			http = (HttpServer) old;
			http.removeContext("/");
		} else {
			try {
				http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			http.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stubs-http");
				t.setDaemon(true);
				return t;
			}));
			// the dispatcher thread takes its daemon status from the thread that starts it
			Thread d = new Thread(http::start);
			d.setDaemon(true);
			d.start();
			try {
				d.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			System.getProperties().put("stubs.http", http);
		}
		http.createContext("/", s::handle);
		running = s;
		return s;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub servers on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	/** Puts every list and all in-memory state (users, keys, favourites, check-ins, digs) back to the sample data. */
	public synchronized void reset() {
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				StubServer.class.getClassLoader().getResourceAsStream("stubs/sample.txt"), StandardCharsets.UTF_8))) {
			for (String l; (l = r.readLine()) != null;)
				if (!l.isEmpty() && !l.startsWith("#"))
					rows.add(l.split("\\|", -1));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		versionTips.clear();
		cities.clear();
		towers.clear();
		listVersion = "";
		refuseMapFiles = false;
		for (String[] r : rows) {
			if (r[0].equals("G")) {
				towers.add(r);
			} else if (r[0].equals("V")) {
				if (r[1].equals("latest"))
					latest = r[2];
				else if (r[1].equals("minimum"))
					minimum = r[2];
				else
					versionTips.add(r[2]);
			} else if (r[0].equals("city")) {
				City c = new City();
				c.version = r[1];
				c.state = 1;
				String[] k = { "CMC_CityCode", "CMC_CityName", "CMC_PID", "CMC_ID", "CMC_ServerIP", "CMC_ServerPort",
						"CMC_CenterX", "CMC_CenterY", "CMC_StartX", "CMC_EndX", "CMC_StartY", "CMC_EndY", "CMC_Level",
						"CMC_Range", "CMC_LatIntercept", "CMC_LatX", "CMC_LatY", "CMC_LngIntercept", "CMC_LngX", "CMC_LngY",
						"CMC_XIntercept", "CMC_XLat", "CMC_XLng", "CMC_YIntercept", "CMC_YLat", "CMC_YLng", "OnlineRes" };
				c.info = new LinkedHashMap<>();
				for (int i = 0; i < k.length; i++) {
					String v = r[i + 2];
					c.info.put(k[i], i < 2 || i == 4 || i == 26 ? v : i < 14 ? (Object) Integer.valueOf(v) : (Object) Double.valueOf(v));
				}
				c.info.put("CMC_PicWidth", 256);
				c.info.put("CMC_PicHeight", 256);
				c.info.put("CMC_EditionNum", c.version);
				for (String b : new String[] { "DownloadRes", "EShop", "SBK1", "SBK2", "SBK3", "IBK1", "IBK2", "IBK3" })
					c.info.put(b, b.startsWith("S") || b.startsWith("D") ? "" : (Object) 0);
				cities.add(c);
				if (compare(c.version, listVersion) > 0)
					listVersion = c.version;
			}
		}
		Map<String, Object> c = cities.get(0).info;
		latI = d(c, "CMC_LatIntercept");
		latX = d(c, "CMC_LatX");
		latY = d(c, "CMC_LatY");
		lngI = d(c, "CMC_LngIntercept");
		lngX = d(c, "CMC_LngX");
		lngY = d(c, "CMC_LngY");
		cosLat = Math.cos(Math.toRadians(lat(Json.i(c, "CMC_CenterX"), Json.i(c, "CMC_CenterY"))));
		places = new Places(this, rows);
		buses = new Buses(this, rows);
		social = new Social(this, rows);
	}

	/** Sets the server's latest and minimum client versions (S_0_newCHECKUPDATE). */
	public synchronized void setClientVersions(String latestVersion, String minimumVersion) {
		latest = latestVersion;
		minimum = minimumVersion;
	}

	/**
	 * Adds a city (a copy of the first city's map under a new code and name; an existing code is
	 * updated instead) at a new city-list version, which it returns.
	 */
	public synchronized String addCity(String code, String name) {
		City c = city(code);
		if (c == null) {
			c = new City();
			c.info = new LinkedHashMap<>(cities.get(0).info);
			c.info.put("CMC_ID", cities.size() + Json.i(cities.get(0).info, "CMC_ID"));
			c.info.put("CMC_CityCode", code);
			c.info.put("OnlineRes", "http://mobile.citymap.example//" + code + "/resource/");
			cities.add(c);
		}
		c.state = c.state == 0 || c.state == 3 ? 1 : 2;
		c.info.put("CMC_CityName", name);
		c.version = listVersion = nextVersion();
		c.info.put("CMC_EditionNum", c.version);
		return c.version;
	}

	/** Answers every map file (tile picture, hot data) with 503 while refuse holds: the tile server stopped. */
	public synchronized void refuseMapFiles(boolean refuse) {
		refuseMapFiles = refuse;
	}

	/** Deletes a city from the list at a new list version, which it returns. */
	public synchronized String removeCity(String code) {
		City c = city(code);
		c.state = 3;
		return c.version = listVersion = nextVersion();
	}

	/** Forgets every issued session key, so the calls that check vkey answer code -2. */
	public synchronized void expireSessions() {
		social.expireKeys();
	}

	private String nextVersion() {
		int dot = listVersion.lastIndexOf('.');
		return listVersion.substring(0, dot + 1) + (Integer.parseInt(listVersion.substring(dot + 1)) + 1);
	}

	City city(String code) {
		for (City c : cities)
			if (c.info.get("CMC_CityCode").equals(code))
				return c;
		return null;
	}

	String cityName(String code) {
		City c = city(code);
		return c == null ? "" : (String) c.info.get("CMC_CityName");
	}

	String cityCode() {
		return (String) cities.get(0).info.get("CMC_CityCode");
	}

	/** Dotted versions compared part by part ("" is lowest). */
	static int compare(String a, String b) {
		if (a.isEmpty() || b.isEmpty())
			return Boolean.compare(!a.isEmpty(), !b.isEmpty());
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(num(x, i), num(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int num(String[] v, int i) {
		return i < v.length && v[i].matches("\\d{1,9}") ? Integer.parseInt(v[i]) : 0;
	}

	private static double d(Map<String, Object> m, String k) {
		return ((Number) m.get(k)).doubleValue();
	}

	double lat(double x, double y) {
		return latI + latX * x + latY * y;
	}

	double lng(double x, double y) {
		return lngI + lngX * x + lngY * y;
	}

	/** Ground distance in metres between two level-0 pixels (the city's pixel to lat/lng factors, 111 km a degree). */
	int metres(double x1, double y1, double x2, double y2) {
		double dx = x2 - x1, dy = y2 - y1;
		return (int) Math.round(Math.hypot(latX * dx + latY * dy, (lngX * dx + lngY * dy) * cosLat) * 111000);
	}

	/** Items [(index-1)*size, index*size) of a list (index 1-based). */
	static <T> List<T> page(List<T> l, int index, int size) {
		if (size <= 0)
			size = 10;
		int from = Math.min(l.size(), Math.max(0, index - 1) * size);
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	private Map<String, Object> checkUpdate(Map<String, Object> p) {
		String cv = Json.s(p, "clientVersion"), have = Json.s(p, "cityVersion");
		List<Object> list = new ArrayList<>();
		for (City c : cities)
			if (have.isEmpty() ? c.state != 3 : compare(c.version, have) > 0)
				list.add(c.state == 3 ? Json.obj("CMC_CityUpdateState", 3, "CMC_CityCode", c.info.get("CMC_CityCode"))
						: Json.obj("CMC_CityUpdateState", have.isEmpty() ? 1 : c.state, "CMC_CityCode", c.info.get("CMC_CityCode"), "CityInfo", c.info));
		List<Object> tips = new ArrayList<>();
		for (String t : versionTips)
			tips.add(Json.obj("tip", t));
		return Json.obj("code", 1, "ClientUpdate", compare(cv, minimum) < 0 ? -1 : compare(cv, latest) < 0 ? 1 : 0,
				"NewClientVersion", latest, "NewVersionUrl", "http://mobile.citymap.example/download/CityMap_" + latest + ".apk",
				"newVersionTips", tips, "CityUpdate", list.isEmpty() ? 0 : 1, "NewCityVersion", listVersion, "CityUpdateList", list);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI u = ex.getRequestURI();
			// an origin-form target "//hz/..." parses as authority "hz": put it back into the path
			boolean abs = u.getScheme() != null;
			String host = abs ? u.getHost() : ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = (abs || u.getRawAuthority() == null ? "" : "/" + u.getRawAuthority()) + u.getRawPath();
			path = path.replaceAll("/+", "/");
			byte[] body = ex.getRequestBody().readAllBytes();
			Matcher m = TILE.matcher(path);
			if (m.matches()) {
				int l = Integer.parseInt(m.group(3)), x = Integer.parseInt(m.group(4)), y = Integer.parseInt(m.group(5));
				City c;
				synchronized (this) {
					c = city(m.group(1));
					if (refuseMapFiles) {
						send(ex, 503, "text/plain", new byte[0]);
						return;
					}
				}
				boolean in = c != null && c.state != 3 && l >= 1 && l <= 4 && x >= Json.i(c.info, "CMC_StartX") >> (l - 1)
						&& x <= Json.i(c.info, "CMC_EndX") >> (l - 1) && y >= Json.i(c.info, "CMC_StartY") >> (l - 1)
						&& y <= Json.i(c.info, "CMC_EndY") >> (l - 1);
				boolean png = m.group(6).equals("png");
				byte[] b = new byte[0];
				if (in && png)
					b = MapData.tile(l, x, y);
				else if (in)
					synchronized (this) {
						b = MapData.hot(this, l, x, y);
					}
				send(ex, in ? 200 : 404, png ? "image/png" : "application/octet-stream", b);
				return;
			}
			if (path.startsWith("/download/")) {
				send(ex, 200, "application/vnd.android.package-archive", MapData.apk(path));
				return;
			}
			if (path.equals("/loc/json")) {
				Map<String, Object> r;
				synchronized (this) {
					r = MapData.tower(this, new String(body, StandardCharsets.UTF_8));
				}
				send(ex, r == null ? 400 : 200, "application/json", (r == null ? "{}" : Json.write(r)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> q = params(u.getRawQuery(), true);
			if (!q.containsKey("p") && body.length > 0)
				q.putAll(params(new String(body, StandardCharsets.UTF_8), false));
			String req = q.getOrDefault("req", "").toUpperCase(Locale.ROOT);
			Map<String, Object> r;
			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> p = q.containsKey("p") ? (Map<String, Object>) Json.parse(q.get("p")) : new HashMap<>();
				synchronized (this) {
					r = req.equals("S_0_NEWCHECKUPDATE") ? checkUpdate(p) : social.call(host, req, p, q);
					if (r == null)
						r = places.call(host, req, p);
					if (r == null)
						r = buses.call(req, p);
				}
				if (r == null)
					r = Json.obj("code", 0, "codeMsg", "未知的请求" + req);
			} catch (RuntimeException e) {
				r = Json.obj("code", 0, "codeMsg", "请求参数有误");
			}
			send(ex, 200, "application/json; charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	/** Query or form parameters, names in lower case; vkey is kept as sent (the app does not encode it). */
	private static Map<String, String> params(String s, boolean query) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				String k = (e < 0 ? kv : kv.substring(0, e)).toLowerCase(Locale.ROOT), v = e < 0 ? "" : kv.substring(e + 1);
				try {
					m.put(k, query && k.equals("vkey") ? v : URLDecoder.decode(v, StandardCharsets.UTF_8));
				} catch (IllegalArgumentException x) {
					m.put(k, v);
				}
			}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
