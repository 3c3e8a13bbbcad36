// Stands in for the account and social calls (api.mapservice.example, re-key login on api.citymap, check-ins on
// sns.example, U_L_OwnerNums on mapi.citymap): users, session keys, favourites, check-ins and digs, in memory.
package stubs;

import com.valvaria.util.CommonUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Social {
	static final class User {
		int id, sex, age, level, score;
		String name, pwd, nick, city, email, qq, imei, key, lastLogin;
	}

	static final class Check {
		int user, oid, cid, type;
		String words, date, city;
	}

	static final class Fav {
		int id, user, type, typeId, x, y;
		String city, title, content;
	}

	static final class Treasure {
		int id, x, y;
		String prize, by;
		boolean dug;
	}

	static final class Dig {
		int id, user;
		Treasure t;
		String date;
	}

	private static final String KEY_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private final SecureRandom rnd = new SecureRandom();
	private final StubServer srv;
	final Map<Integer, User> users = new LinkedHashMap<>();
	private final List<String> reserved = new ArrayList<>(), tips = new ArrayList<>();
	private final List<Check> checks = new ArrayList<>();
	private final List<Fav> favs = new ArrayList<>();
	private final List<Treasure> treasures = new ArrayList<>();
	private final List<Dig> digs = new ArrayList<>();
	private int nextUser, nextFav = 9001, nextDig = 8001;

	Social(StubServer srv, List<String[]> rows) {
		this.srv = srv;
		for (String[] r : rows)
			switch (r[0]) {
			case "U": {
				User u = new User();
				u.id = Integer.parseInt(r[1]);
				u.name = r[2];
				u.pwd = CommonUtil.MD5Encryption(r[3]);
				u.nick = r[4];
				u.sex = Integer.parseInt(r[5]);
				u.age = Integer.parseInt(r[6]);
				u.city = r[7];
				u.email = r[8];
				u.qq = r[9];
				u.level = Integer.parseInt(r[10]);
				u.score = Integer.parseInt(r[11]);
				u.imei = r[12];
				u.lastLogin = now();
				users.put(u.id, u);
				nextUser = Math.max(nextUser, u.id + 1);
				break;
			}
			case "R":
				reserved.add(r[1].toLowerCase(Locale.ROOT));
				break;
			case "I":
				tips.add(r[1]);
				break;
			case "K": {
				Check c = new Check();
				c.user = Integer.parseInt(r[1]);
				c.oid = Integer.parseInt(r[2]);
				c.cid = Integer.parseInt(r[3]);
				c.type = Integer.parseInt(r[4]);
				c.words = r[5];
				c.date = r[6];
				c.city = srv.cityCode();
				checks.add(c);
				break;
			}
			case "T": {
				Treasure t = new Treasure();
				t.id = Integer.parseInt(r[1]);
				t.x = Integer.parseInt(r[2]);
				t.y = Integer.parseInt(r[3]);
				t.prize = r[4];
				t.by = r[5];
				treasures.add(t);
				break;
			}
			default:
				break;
			}
	}

	void expireKeys() {
		for (User u : users.values())
			u.key = null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private String newKey() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 16; i++)
			b.append(KEY_CHARS.charAt(rnd.nextInt(KEY_CHARS.length())));
		return b.toString();
	}

	private User byName(String name) {
		for (User u : users.values())
			if (u.name.equalsIgnoreCase(name))
				return u;
		return null;
	}

	/**
	 * The user named by p's idKey when vkey is resKey + Encode(the user's last issued key, resKey);
	 * null otherwise.
	 */
	private User auth(Map<String, Object> p, String idKey, Map<String, String> q) {
		User u = users.get(Json.i(p, idKey));
		String v = q.getOrDefault("vkey", "");
		if (u == null || u.key == null || v.length() % 2 != 0)
			return null;
		char[] half = v.substring(0, v.length() / 2).toCharArray();
		CommonUtil.Encode(u.key.toCharArray(), half);
		return String.valueOf(half).equals(v.substring(v.length() / 2)) ? u : null;
	}

	private static Map<String, Object> user(User u) {
		return Json.obj("uID", u.id, "age", u.age, "city", u.city, "email", u.email, "exp", 0, "nickName", u.nick, "qq", u.qq,
				"sex", u.sex, "uName", u.name, "userLevel", u.level, "score", u.score, "lastLoginDate", u.lastLogin);
	}

	private Places.Place place(Check c) {
		return srv.places.all.get(c.cid > 0 ? c.cid : c.oid);
	}

	private static boolean at(Check c, int oid, int cid) {
		return cid > 0 ? c.cid == cid : c.cid == 0 && c.oid == oid;
	}

	/** Check-ins at a place (a building when cid is 0), newest first. */
	private List<Check> checksAt(int oid, int cid) {
		List<Check> l = new ArrayList<>();
		for (int i = checks.size() - 1; i >= 0; i--)
			if (at(checks.get(i), oid, cid))
				l.add(checks.get(i));
		return l;
	}

	/** The lord of a place: the user with most check-ins of type 7 there (the first to get there on a tie). */
	private User lord(int oid, int cid) {
		Map<Integer, Integer> n = new LinkedHashMap<>();
		for (Check c : checks)
			if (c.type == 7 && at(c, oid, cid))
				n.merge(c.user, 1, Integer::sum);
		int best = 0;
		User lord = null;
		for (Map.Entry<Integer, Integer> e : n.entrySet())
			if (e.getValue() > best) {
				best = e.getValue();
				lord = users.get(e.getKey());
			}
		return lord;
	}

	private String lordWords(User lord, int oid, int cid) {
		for (Check c : checksAt(oid, cid))
			if (c.user == lord.id && c.type == 7)
				return c.words;
		return "";
	}

	private Fav fav(int user, int type, int typeId, int x, int y, String content) {
		for (Fav f : favs)
			if (f.user == user && f.type == type && (type == 3 ? f.content.equals(content) : type == 6 ? f.x == x && f.y == y : f.typeId == typeId))
				return f;
		return null;
	}

	private static Map<String, Object> status(int s, String msg) {
		return Json.obj("code", 1, "status", s, "codeMsg", msg);
	}

	Map<String, Object> call(String host, String req, Map<String, Object> p, Map<String, String> q) {
		User u = null;
		String idKey = req.equals("U_P_CHANGEPWD") || req.equals("U_P_SETUSERINFO") || req.equals("U_L_CHECKIN") ? "uID"
				: req.equals("U_L_DIGCROWY") ? "nUId"
				: Arrays.asList("U_L_FOOTS", "U_L_DIGCROWYLIST", "U_L_DIGCROWYDELETE", "U_P_PERSONINFO", "U_L_FAVCOLLECTADD",
						"U_L_FAVCOLLECTDELETE", "U_L_FAVCOLLECTLIST").contains(req) ? "nUid" : null;
		if (idKey != null && (u = auth(p, idKey, q)) == null)
			return Json.obj("code", -2, "codeMsg", "登录已超时,请重新登录");
		switch (req) {
		case "U_P_FINDUSER":
			for (User f : users.values())
				if (!f.imei.isEmpty() && f.imei.equals(Json.s(p, "imei")))
					return Json.obj("code", 1, "status", 1, "user", Json.obj("uName", f.name, "pwd", f.pwd));
			return status(0, "该手机没有绑定帐户");
		case "U_P_NEWUSERNAME": {
			String n;
			do
				n = "u" + (100000 + rnd.nextInt(900000));
			while (byName(n) != null);
			return Json.obj("code", 1, "status", 1, "userName", n);
		}
		case "U_P_LOGIN": {
			User f = byName(Json.s(p, "uName"));
			if (f == null || !f.pwd.equals(Json.s(p, "pwd")))
				return Json.obj("code", 1, "userStatus", f == null ? -1 : 0, "codeMsg", f == null ? "用户不存在" : "密码错误");
			f.key = newKey();
			Map<String, Object> r = Json.obj("code", 1, "userStatus", 1, "sKey", f.key);
			if (!host.equals("api.citymap.example")) {
				Map<String, Object> o = user(f);
				o.put("thirdBind", new ArrayList<>());
				r.put("user", o);
				f.lastLogin = now();
			}
			return r;
		}
		case "U_P_REG": {
			String n = Json.s(p, "uName");
			boolean bad = !n.matches("[A-Za-z0-9]{2,12}");
			for (String w : reserved)
				bad |= n.toLowerCase(Locale.ROOT).contains(w);
			if (bad || byName(n) != null)
				return status(bad ? -1 : -2, bad ? "用户名不合法" : "用户名已存在");
			User f = new User();
			f.id = nextUser++;
			f.name = n;
			f.pwd = Json.s(p, "pwd");
			f.nick = Json.s(p, "nickName").isEmpty() ? n : Json.s(p, "nickName");
			f.city = f.email = f.qq = "";
			f.level = 1;
			f.imei = Json.s(p, "imei");
			for (User o : users.values())
				if (o.imei.equals(f.imei))
					o.imei = "";
			f.key = newKey();
			f.lastLogin = now();
			users.put(f.id, f);
			return Json.obj("code", 1, "status", 1, "sKey", f.key, "user", user(f));
		}
		case "S_0_INIT": {
			User f = users.get(Json.i(p, "uID"));
			List<Object> t = new ArrayList<>();
			for (String s : tips)
				t.add(Json.obj("tip", s));
			return Json.obj("code", 1, "mSG", f == null ? "欢迎使用城市地图!" : "欢迎你," + f.nick + "!" + (f.city.isEmpty() ? "" : "你的城市:" + f.city),
					"type", 1, "checkInTipNums", t.size(), "checkInTips", t);
		}
		case "U_P_CHANGEPWD":
			if (!u.pwd.equals(Json.s(p, "oldPwd")))
				return status(0, "原密码错误");
			u.pwd = Json.s(p, "pwd");
			return status(1, "");
		case "U_P_SETUSERINFO":
			u.sex = Json.i(p, "sex");
			u.age = Json.i(p, "age");
			u.qq = Json.s(p, "qq");
			u.email = Json.s(p, "email");
			u.city = Json.s(p, "city");
			u.nick = Json.s(p, "nickName");
			return status(1, "");
		case "U_L_DIGCROWY": {
			int x = Json.i(p, "nX"), y = Json.i(p, "nY");
			Treasure best = null;
			for (Treasure t : treasures)
				if (!t.dug && Math.hypot(t.x - x, t.y - y) <= 256 && (best == null || Math.hypot(t.x - x, t.y - y) < Math.hypot(best.x - x, best.y - y)))
					best = t;
			if (best == null)
				return Json.obj("code", 1, "status", 0, "msg", "这里什么也没有,换个地方再挖挖看吧!");
			best.dug = true;
			Dig d = new Dig();
			d.id = nextDig++;
			d.user = u.id;
			d.t = best;
			d.date = now();
			digs.add(d);
			return Json.obj("code", 1, "status", 1, "msg", "恭喜你挖到了" + best.prize + "!由" + best.by + "提供。", "prizeInfo",
					Json.obj("W_ID", best.id, "W_PrizeName", best.prize, "W_OfferCompany", best.by));
		}
		case "U_L_DIGCROWYLIST": {
			List<Dig> mine = new ArrayList<>();
			for (int i = digs.size() - 1; i >= 0; i--)
				if (digs.get(i).user == u.id)
					mine.add(digs.get(i));
			List<Object> rows = new ArrayList<>();
			for (Dig d : StubServer.page(mine, Json.i(p, "pageIndex"), Json.i(p, "pageSize")))
				rows.add(Json.obj("sDid", d.id, "sName", d.t.prize, "sContent", "由" + d.t.by + "提供", "sTime", d.date));
			return Json.obj("code", 1, "nums", mine.size(), "list", rows);
		}
		case "U_L_DIGCROWYDELETE": {
			Set<String> ids = new HashSet<>(Arrays.asList(Json.s(p, "sDid").split("\\|")));
			final int id = u.id;
			boolean gone = digs.removeIf(d -> d.user == id && ids.contains(String.valueOf(d.id)));
			return status(gone ? 1 : 0, gone ? "" : "没有找到要删除的宝贝");
		}
		case "U_L_FOOTS": {
			List<Check> mine = new ArrayList<>();
			for (int i = checks.size() - 1; i >= 0; i--)
				if (checks.get(i).user == u.id)
					mine.add(checks.get(i));
			List<Object> rows = new ArrayList<>();
			for (Check c : StubServer.page(mine, Json.i(p, "pageIndex"), Json.i(p, "pageSize"))) {
				Places.Place a = place(c);
				rows.add(Json.obj("nCid", c.cid, "nOid", a.entity() ? a.id : a.owner, "X", a.x, "Y", a.y, "sName", a.name,
						"sCityCode", c.city, "sCityName", srv.cityName(c.city), "sNickName", u.nick, "sContent", c.words,
						"sDate", c.date, "nType", c.type));
			}
			return Json.obj("code", 1, "nRecordCount", mine.size(), "list", rows);
		}
		case "U_P_PERSONINFO": {
			Check last = null;
			int n = 0;
			for (Check c : checks)
				if (c.user == u.id) {
					last = c;
					n++;
				}
			int dug = 0;
			for (Dig d : digs)
				dug += d.user == u.id ? 1 : 0;
			Map<String, Object> r = Json.obj("code", 1, "nScore", u.score, "nLevel", u.level, "Fnums", n, "Dnums", dug, "sContent", "");
			if (last != null) {
				Places.Place a = place(last);
				r.putAll(Json.obj("sContent", a.name, "nType", a.entity() ? 0 : 1, "ID", a.id, "X", a.x, "Y", a.y, "sCityCode", last.city));
			}
			return r;
		}
		case "U_L_FAVCOLLECTADD": {
			int type = Json.i(p, "nType"), typeId = Json.i(p, "nTypeID"), x = Json.i(p, "X"), y = Json.i(p, "Y");
			if (fav(u.id, type, typeId, x, y, Json.s(p, "sContent")) != null)
				return Json.obj("code", 1, "status", -1, "nFid", 0, "codeMsg", "收藏重复");
			Fav f = new Fav();
			f.id = nextFav++;
			f.user = u.id;
			f.type = type;
			f.typeId = typeId;
			f.x = x;
			f.y = y;
			f.city = Json.s(p, "sCityCode");
			f.title = Json.s(p, "sTitle");
			f.content = Json.s(p, "sContent");
			favs.add(f);
			return Json.obj("code", 1, "status", 1, "nFid", f.id);
		}
		case "U_L_FAVCOLLECTDELETE": {
			final int id = u.id;
			return status(favs.removeIf(f -> f.user == id && f.id == Json.i(p, "nFid")) ? 1 : 0, "");
		}
		case "U_L_ISFAVCOLLECT": {
			Fav f = fav(Json.i(p, "nUid"), Json.i(p, "nType"), Json.i(p, "nTypeId"), 0, 0, "");
			return Json.obj("code", 1, "status", f == null ? 0 : 1, "nFid", f == null ? 0 : f.id);
		}
		case "U_L_FAVCOLLECTLIST": {
			List<Object> rows = new ArrayList<>();
			for (Fav f : favs)
				if (f.user == u.id)
					rows.add(Json.obj("nFid", f.id, "nTypeId", f.typeId, "sCityCode", f.city, "sCityName", srv.cityName(f.city),
							"sTitle", f.title, "sContent", f.content, "nType", f.type, "x", f.x, "y", f.y));
			return Json.obj("code", 1, "nums", rows.size(), "list", rows);
		}
		case "U_L_CHECKIN": {
			int oid = Json.i(p, "oID"), cid = Json.i(p, "cID");
			Places.Place a = cid > 0 ? srv.places.company(cid) : srv.places.entity(oid);
			if (a == null)
				return status(-1, "该签到位置不存在");
			Check c = new Check();
			c.user = u.id;
			c.oid = cid > 0 ? 0 : oid;
			c.cid = Math.max(cid, 0);
			c.type = Json.i(p, "type");
			c.words = Json.s(p, "msg");
			c.date = now();
			c.city = Json.s(p, "sCityCode");
			checks.add(c);
			int n = 0;
			for (Check k : checksAt(c.oid, c.cid))
				n += k.user == u.id ? 1 : 0;
			User lord = lord(c.oid, c.cid);
			return Json.obj("code", 1, "status", 1, "oID", a.id, "prompt", "这是你第" + n + "次来到" + a.name + "。"
					+ (lord == u ? "你是这里的楼主!" : lord != null ? "这里的楼主是" + lord.name + "。" : ""));
		}
		case "U_L_WHOCOMEPASS":
		case "U_L_OWNERNUMS": {
			int oid = Json.i(p, "nOid"), cid = Json.i(p, "nCid");
			List<Check> l = checksAt(oid, cid);
			User lord = lord(oid, cid);
			if (req.equals("U_L_OWNERNUMS")) {
				Fav f = fav(Json.i(p, "nUid"), cid > 0 ? 5 : 4, cid > 0 ? cid : oid, 0, 0, "");
				return Json.obj("code", 1, "nFid", f == null ? 0 : f.id, "sUserName", lord == null ? "" : lord.name, "nums", l.size());
			}
			List<Object> rows = new ArrayList<>();
			for (Check c : StubServer.page(l, Json.i(p, "pageIndex"), Json.i(p, "pageSize")))
				rows.add(Json.obj("U_UserName", users.get(c.user).name, "CCM_Content", c.words, "SUBACTL_DATE", c.date, "SUBACTL_Type", c.type));
			return Json.obj("code", 1, "nums", l.size(), "list", rows, "sName", lord == null ? "" : lord.name, "sContent",
					lord == null ? "" : lordWords(lord, oid, cid));
		}
		default:
			return null;
		}
	}
}
