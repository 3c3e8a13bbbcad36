// Stands in for the JSON library of the app's servers: reads the request's p and writes the one
// UTF-8 JSON object of each reply (whole numbers as integer literals, doubles always with a '.').
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** An object of key, value pairs, in order. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	static Object parse(String s) {
		Json j = new Json(s);
		Object v = j.value();
		j.ws();
		if (j.i != s.length())
			throw new IllegalArgumentException("trailing text at " + j.i);
		return v;
	}

	static int i(Map<String, Object> m, String k) {
		Object v = m.get(k);
		if (v instanceof Number)
			return ((Number) v).intValue();
		try {
			return v instanceof String ? (int) Double.parseDouble((String) v) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String s(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : String.valueOf(v);
	}

	private void ws() {
		while (i < s.length() && s.charAt(i) <= ' ')
			i++;
	}

	private Object value() {
		ws();
		if (i >= s.length())
			throw new IllegalArgumentException("unexpected end");
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++;
			ws();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			do {
				ws();
				String k = (String) value();
				ws();
				expect(':');
				m.put(k, value());
				ws();
			} while (s.charAt(i++) == ',');
			if (s.charAt(i - 1) != '}')
				throw new IllegalArgumentException("bad object at " + i);
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i++;
			ws();
			if (s.charAt(i) == ']') {
				i++;
				return l;
			}
			do {
				l.add(value());
				ws();
			} while (s.charAt(i++) == ',');
			if (s.charAt(i - 1) != ']')
				throw new IllegalArgumentException("bad array at " + i);
			return l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			i++;
			for (char d; (d = s.charAt(i++)) != '"';) {
				if (d == '\\') {
					d = s.charAt(i++);
					switch (d) {
					case 'n': d = '\n'; break;
					case 't': d = '\t'; break;
					case 'r': d = '\r'; break;
					case 'b': d = '\b'; break;
					case 'f': d = '\f'; break;
					case 'u': d = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
					default: break;
					}
				}
				b.append(d);
			}
			return b.toString();
		}
		int st = i;
		while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0)
			i++;
		String w = s.substring(st, i);
		switch (w) {
		case "true": return Boolean.TRUE;
		case "false": return Boolean.FALSE;
		case "null": return null;
		default:
			return w.matches("-?\\d{1,18}") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
		}
	}

	private void expect(char c) {
		if (s.charAt(i++) != c)
			throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
	}

	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder b, Object o) {
		if (o == null || o instanceof Boolean || o instanceof Integer || o instanceof Long) {
			b.append(o);
		} else if (o instanceof Number) {
			b.append(Double.toString(((Number) o).doubleValue()));
		} else if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				if (b.charAt(b.length() - 1) != '{')
					b.append(',');
				write(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			for (Object e : (List<Object>) o) {
				if (b.charAt(b.length() - 1) != '[')
					b.append(',');
				write(b, e);
			}
			b.append(']');
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < ' ')
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}
}
