// Stands in for the place servers at mapi.citymap.example and api.citymap.example: keyword, suggestion,
// round and name searches, building and company details, over the sample's buildings and companies.
package stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Places {
	static final class Place {
		int id, owner, x, y;
		String name, cat, phone, addr;

		boolean entity() {
			return owner == 0;
		}
	}

	/** Buildings (OwnerID) and companies (CompanyID) by id; the id ranges do not overlap. */
	final Map<Integer, Place> all = new LinkedHashMap<>();
	private final StubServer srv;

	Places(StubServer srv, List<String[]> rows) {
		this.srv = srv;
		for (String[] r : rows) {
			Place p = new Place();
			if (r[0].equals("O")) {
				p.name = r[2];
				p.x = Integer.parseInt(r[3]);
				p.y = Integer.parseInt(r[4]);
				p.cat = r[5];
				p.phone = r[6];
				p.addr = r[7];
			} else if (r[0].equals("C")) {
				Place o = all.get(Integer.parseInt(r[2]));
				p.owner = o.id;
				p.name = r[3];
				p.cat = r[4];
				p.phone = r[5];
				p.addr = o.addr + o.name;
				p.x = o.x + 24 * (int) all.values().stream().filter(c -> c.owner == o.id).count() + 24;
				p.y = o.y + 16;
			} else
				continue;
			p.id = Integer.parseInt(r[1]);
			all.put(p.id, p);
		}
	}

	/** Places whose name (and, unless names only, address or category) contains every word of the keywords. */
	List<Place> find(String keywords, boolean names) {
		List<Place> l = new ArrayList<>();
		for (Place p : all.values()) {
			String text = (names ? p.name : p.name + " " + p.addr + " " + p.cat).toLowerCase(Locale.ROOT);
			boolean ok = true;
			for (String w : keywords.trim().toLowerCase(Locale.ROOT).split("\\s+"))
				ok &= text.contains(w);
			if (ok)
				l.add(p);
		}
		return l;
	}

	Place entity(int id) {
		Place p = all.get(id);
		return p != null && p.entity() ? p : null;
	}

	Place company(int id) {
		Place p = all.get(id);
		return p != null && !p.entity() ? p : null;
	}

	private static Map<String, Object> row(Place p) {
		return Json.obj("RecordType", p.entity() ? 1 : 2, p.entity() ? "OwnerID" : "CompanyID", p.id, "X", p.x, "Y", p.y,
				"OCName", p.name, "Address", p.addr);
	}

	private static Map<String, Object> detail(Place p) {
		return Json.obj(p.entity() ? "OwnerID" : "CompanyID", p.id, "X", p.x, "Y", p.y, "OCName", p.name, "Telephone",
				p.phone, "Address", p.addr);
	}

	Map<String, Object> call(String host, String req, Map<String, Object> p) {
		switch (req) {
		case "L_S_FUZZYSEARCH_PAGE":
		case "L_S_FUZZYAROUNDSEARCH_PAGE": {
			List<Place> l = find(Json.s(p, "sKeyWords"), false);
			if (req.equals("L_S_FUZZYAROUNDSEARCH_PAGE")) {
				int x = Json.i(p, "x"), y = Json.i(p, "y");
				l.removeIf(a -> srv.metres(x, y, a.x, a.y) > 1000);
				l.sort(Comparator.comparingInt(a -> srv.metres(x, y, a.x, a.y)));
			}
			List<Object> rows = new ArrayList<>();
			for (Place a : StubServer.page(l, Json.i(p, "pageIndex"), Json.i(p, "pageSize")))
				rows.add(row(a));
			return Json.obj("code", 1, "searchNums", rows.size(), "totalNums", l.size(), "search", rows);
		}
		case "L_S_FUZZYSUGGEST": {
			LinkedHashSet<String> names = new LinkedHashSet<>();
			for (Place a : find(Json.s(p, "sKeyWords"), false))
				if (names.size() < 10)
					names.add(a.name);
			List<Object> rows = new ArrayList<>();
			for (String n : names)
				rows.add(Json.obj("Value", n));
			return Json.obj("code", 1, "searchNums", rows.size(), "search", rows);
		}
		case "B_S_TARGETSEARCH":
			if (!host.equals("api.citymap.example"))
				return null;
			List<Object> rows = new ArrayList<>();
			for (Place a : find(Json.s(p, "s"), true))
				if (rows.size() < 30)
					rows.add(Json.obj("ID", a.id, "Value", a.name, "X", a.x, "Y", a.y));
			return Json.obj("code", 1, "targetNums", rows.size(), "target", rows);
		case "L_I_OWNERINFO":
		case "L_I_COMPANYINFO": {
			boolean own = req.equals("L_I_OWNERINFO");
			Place a = own ? entity(Json.i(p, "oID")) : company(Json.i(p, "cID"));
			return a == null ? Json.obj("code", 1, "status", 0, "codeMsg", "没有找到该地点")
					: Json.obj("code", 1, "status", 1, own ? "owner" : "company", detail(a));
		}
		case "L_I_OWNERCOMPANYS_PAGE": {
			List<Place> l = new ArrayList<>();
			for (Place a : all.values())
				if (a.owner != 0 && a.owner == Json.i(p, "oID"))
					l.add(a);
			List<Object> cs = new ArrayList<>();
			for (Place a : StubServer.page(l, Json.i(p, "pageIndex"), Json.i(p, "pageSize")))
				cs.add(Json.obj("CompanyID", a.id, "OCName", a.name, "Address", a.addr, "X", a.x, "Y", a.y));
			return Json.obj("code", 1, "companyNums", cs.size(), "companys", cs, "totalNums", l.size());
		}
		default:
			return null;
		}
	}
}
