// Backend replacement for tests and the start: one call's parameters and the answer envelope (bean.BaseData).
package com.bm.zhengpinmao.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A call: its parameters (query and form), uploaded files, the store, and helpers to answer. */
final class Req {

	static final Gson GSON = new Gson();

	final Map<String, String> p = new HashMap<String, String>();
	final Map<String, Store.Upload> files = new HashMap<String, Store.Upload>();
	final String root;
	Store s;

	Req(String root) { this.root = root; }

	/** The parameter, trimmed, or null when absent or empty. */
	String str(String key) {
		String v = p.get(key);
		if (v == null) return null;
		v = v.trim();
		return v.length() == 0 || v.equals("null") ? null : v;
	}

	int num(String key, int def) {
		try { return Integer.parseInt(str(key)); } catch (RuntimeException e) { return def; }
	}

	double dbl(String key, double def) {
		try { return Double.parseDouble(str(key)); } catch (RuntimeException e) { return def; }
	}

	/** Comma-joined numbers; an unparsable entry becomes -1. */
	List<Integer> nums(String key) {
		List<Integer> l = new ArrayList<Integer>();
		String v = str(key);
		if (v == null) return l;
		for (String x : v.split(",")) {
			if (x.trim().length() == 0) continue;
			try { l.add(Integer.parseInt(x.trim())); } catch (NumberFormatException e) { l.add(-1); }
		}
		return l;
	}

	/** The member named by the parameter, or null. */
	Store.Member member(String key) { return s.member(num(key, -1)); }

	// ---- answers ----

	static JsonObject ok(JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "1");
		o.addProperty("msg", "OK");
		o.add("data", data == null ? new JsonObject() : data);
		return o;
	}

	static JsonObject ok() { return ok(null); }

	/** A refusal: status "0" and a msg code the app understands (see ConvertErrorMsg and the callers). */
	static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "0");
		o.addProperty("msg", msg);
		o.add("data", new JsonObject());
		return o;
	}

	static JsonObject data(JsonObject answer) { return answer.getAsJsonObject("data"); }

	/** Pages the list by pageNo/pageSize (defaults 1 and 10), adds "page" to the answer and returns the page's items. */
	<T> List<T> page(JsonObject answer, List<T> all) {
		int no = Math.max(num("pageNo", 1), 1);
		int size = Math.max(num("pageSize", 10), 1);
		long total = all.size();
		long from = Math.min((long) (no - 1) * size, total);
		long to = Math.min(from + size, total);
		JsonObject page = new JsonObject();
		page.addProperty("pageCount", (int) ((total + size - 1) / size));
		page.addProperty("pageNo", no);
		page.addProperty("pageSize", size);
		page.addProperty("totalCount", (int) total);
		answer.add("page", page);
		data(answer).addProperty("total", (int) total);
		return new ArrayList<T>(all.subList((int) from, (int) to));
	}

	static <T> JsonArray arr(List<T> items, Function<T, JsonElement> f) {
		JsonArray a = new JsonArray();
		for (T t : items) a.add(f.apply(t));
		return a;
	}

	static JsonArray arr(List<?> items) { return GSON.toJsonTree(items).getAsJsonArray(); }

	static JsonObject tree(Object o) { return GSON.toJsonTree(o).getAsJsonObject(); }

	static double money(double v) { return Math.round(v * 100) / 100.0; }

	static boolean contains(String text, String key) {
		return key == null || (text != null && text.toLowerCase().contains(key.toLowerCase()));
	}
}
