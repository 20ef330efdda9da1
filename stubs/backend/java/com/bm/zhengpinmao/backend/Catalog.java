// Backend replacement for tests and the start: cities, categories, ads and promotions, product and shop
// search, product and shop pages, reviews list, favourites, version check and the ads' web pages.
package com.bm.zhengpinmao.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Catalog {

	static void register(Map<String, Backend.Handler> h) {
		h.put("hotCityList", Catalog::hotCities);
		h.put("findFirstMes", Catalog::firstMes);
		h.put("getAllAdvertisements", r -> ads(r, r.s.ads, "advertisementList"));
		h.put("promotionList", r -> ads(r, r.s.promotions, "promotionList"));
		h.put("findProductList", Catalog::search);
		h.put("findProductDetail", Catalog::productDetail);
		h.put("findSameProBuslist", Catalog::sellers);
		h.put("findbusTypePdList", Catalog::shopProducts);
		h.put("findBusDetail", Catalog::shopDetail);
		h.put("getCommentFeedBacksByProductId", Catalog::comments);
		h.put("addcancleMyStore", Catalog::toggleFavourite);
		h.put("getStoreList", Catalog::favourites);
		h.put("cancelStore", Catalog::cancelFavourites);
		h.put("checkVersion", Catalog::checkVersion);
	}

	// ---- cities, categories, ads ----

	static JsonObject hotCities(Req r) {
		List<Store.City> l = new ArrayList<Store.City>();
		for (Store.City c : r.s.cities) if (c.hot) l.add(c);
		JsonObject data = new JsonObject();
		data.add("hotcities", Req.arr(l));
		return Req.ok(data);
	}

	/**
	 * The city a call is about: areaName / areaname (name, with or without 市) first, else areaId.
	 * null = none given (no filter); "?" = a city the store does not know (nothing matches).
	 */
	static String city(Req r) {
		String name = r.str("areaName") != null ? r.str("areaName") : r.str("areaname");
		String key = name != null ? name : r.str("areaId");
		if (key == null) return null;
		Store.City c = r.s.city(key);
		return c == null ? "?" : c.id;
	}

	static boolean inCity(String city, String cityId) { return city == null || city.equals(cityId); }

	/** Categories and brands, and the city's market circles (note the app's name "bandList"). */
	static JsonObject firstMes(Req r) {
		String city = city(r);
		List<Store.Circle> circles = new ArrayList<Store.Circle>();
		for (Store.Circle c : r.s.circles) if (inCity(city, c.cityId)) circles.add(c);
		JsonObject data = new JsonObject();
		data.add("categoryList", Req.arr(r.s.categories));
		data.add("bandList", Req.arr(r.s.brands));
		data.add("circleList", Req.arr(circles));
		return Req.ok(data);
	}

	/** Ads of a placement type (default "1") or promotions, for the city, paged. */
	static JsonObject ads(Req r, List<Store.Ad> from, String field) {
		String city = city(r), type = r.str("type");
		List<Store.Ad> l = new ArrayList<Store.Ad>();
		for (Store.Ad a : from) {
			if (inCity(city, a.cityId) && (from == r.s.promotions || a.type.equals(type == null ? "1" : type))) l.add(a);
		}
		JsonObject answer = Req.ok();
		JsonArray items = Req.arr(r.page(answer, l));
		Req.data(answer).add(field, items);
		if (from == r.s.ads) Req.data(answer).add("adverList", items);
		return answer;
	}

	/** The small web page an ad of linkType 2 links to. */
	static String page(Store s, String url) {
		List<Store.Ad> all = new ArrayList<Store.Ad>(s.ads);
		all.addAll(s.promotions);
		for (Store.Ad a : all) {
			if (url.equals(a.linkSrc)) {
				return "<html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h2>"
						+ a.title + "</h2><img src=\"" + a.imgsrc + "\"/></body></html>";
			}
		}
		return null;
	}

	// ---- JSON of products and shops ----

	static double minLocal(Store.Product p) {
		double v = Double.MAX_VALUE;
		for (Store.Module m : p.modules) v = Math.min(v, m.localPrice);
		return p.modules.isEmpty() ? 0 : v;
	}

	static double minRemote(Store.Product p) {
		double v = Double.MAX_VALUE;
		for (Store.Module m : p.modules) v = Math.min(v, m.remotePrice);
		return p.modules.isEmpty() ? 0 : v;
	}

	static int sold(Store.Product p) {
		int n = 0;
		for (Store.Module m : p.modules) n += m.saledCount;
		return n;
	}

	static boolean stored(Store s, Store.Member m, String kind, int target) { return favourite(s, m, kind, target) != null; }

	static Store.Favourite favourite(Store s, Store.Member m, String kind, int target) {
		if (m == null) return null;
		for (Store.Favourite f : s.favourites) if (f.memberId == m.id && f.kind.equals(kind) && f.targetId == target) return f;
		return null;
	}

	/** The caller's position from longitude/latitude, or null. */
	static double[] here(Req r) {
		double lng = r.dbl("longitude", Double.NaN), lat = r.dbl("latitude", Double.NaN);
		return Double.isNaN(lng) || Double.isNaN(lat) ? null : new double[] { lat, lng };
	}

	static double km(double[] here, Store.Shop sh) {
		if (here == null) return 0;
		double dLat = Math.toRadians(sh.latitude - here[0]), dLng = Math.toRadians(sh.longitude - here[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(here[0])) * Math.cos(Math.toRadians(sh.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** bean.BusinessMan */
	static JsonObject shop(Store s, Store.Shop sh, Store.Member m, double[] here) {
		JsonObject o = new JsonObject();
		o.addProperty("id", sh.id);
		o.addProperty("busId", String.valueOf(sh.id));
		o.addProperty("bussid", String.valueOf(sh.id));
		o.addProperty("name", sh.name);
		o.addProperty("busspic", sh.busspic);
		o.addProperty("logo", sh.logo);
		o.addProperty("phone", sh.phone);
		o.addProperty("telephone", sh.telephone);
		o.addProperty("address", sh.address);
		o.addProperty("email", sh.email);
		o.addProperty("area", sh.area);
		o.addProperty("attention", sh.attention);
		o.addProperty("announcement", sh.announcement);
		o.addProperty("identify", sh.identify);
		o.addProperty("level", sh.level);
		o.addProperty("reachDay", sh.reachDay);
		o.addProperty("expresscharge", sh.expresscharge);
		o.addProperty("longitude", sh.longitude);
		o.addProperty("latitude", sh.latitude);
		o.addProperty("count", productsOf(s, sh.id).size());
		o.addProperty("is_store", stored(s, m, "shop", sh.id) ? 1 : 0);
		if (here != null) o.addProperty("distance", String.format("%.1f", km(here, sh)));
		o.add("types", Req.arr(sh.types));
		return o;
	}

	/** bean.Product, with its modules and its shop. */
	static JsonObject product(Store s, Store.Product p, Store.Member m) {
		Store.Shop sh = s.shop(p.shopId);
		Store.Brand b = s.brand(p.brandId);
		Store.Category c = s.category(p.categoryId);
		Store.Circle ci = sh == null ? null : s.circle(sh.circleId);
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("title", p.title);
		o.addProperty("area", sh == null ? null : sh.area);
		o.addProperty("brandid", p.brandId);
		o.addProperty("brandName", b == null ? null : b.brandName);
		o.addProperty("categoryid", p.categoryId);
		o.addProperty("categoryName", c == null ? null : c.name);
		o.addProperty("circleid", ci == null ? 0 : ci.id);
		o.addProperty("circleName", ci == null ? null : ci.name);
		o.addProperty("productCode", p.productCode);
		o.addProperty("description", p.description);
		o.addProperty("expresscharge", p.expresscharge);
		o.addProperty("protypeid", p.typeId);
		for (int i = 0; i < p.imgs.size() && i < 5; i++) o.addProperty("img" + (i + 1), p.imgs.get(i));
		o.add("img", Req.arr(p.imgs));
		o.addProperty("minLocalPrice", minLocal(p));
		o.addProperty("minRemotePrice", minRemote(p));
		o.addProperty("sumSaled", sold(p));
		o.addProperty("issale", p.issale);
		o.addProperty("stored", stored(s, m, "product", p.id));
		JsonArray modules = new JsonArray();
		for (Store.Module md : p.modules) {
			JsonObject x = Req.tree(md);
			x.addProperty("productId", p.id);
			modules.add(x);
		}
		o.add("modules", modules);
		if (sh != null) {
			o.add("business", shop(s, sh, m, null));
			for (Store.ShopType t : sh.types) if (t.id == p.typeId) o.add("type", Req.tree(t));
		}
		return o;
	}

	/** bean.ProductBusiness: one shop's offer of a product (id = the product id). */
	static JsonObject offer(Store s, Store.Product p, Store.Member m, double[] here) {
		Store.Shop sh = s.shop(p.shopId);
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("bussid", String.valueOf(sh.id));
		o.addProperty("bussName", sh.name);
		o.addProperty("sumSaled", sold(p));
		o.addProperty("price", String.valueOf(minLocal(p)));
		o.addProperty("oldprice", String.valueOf(minRemote(p)));
		o.addProperty("minLocalPrice", minLocal(p));
		o.addProperty("minRemotePrice", minRemote(p));
		o.addProperty("expresscharge", p.expresscharge);
		o.addProperty("identify", sh.identify);
		o.addProperty("level", sh.level);
		o.addProperty("phone", sh.phone);
		o.addProperty("telephone", sh.telephone);
		o.addProperty("email", sh.email);
		o.addProperty("busspic", sh.busspic);
		o.addProperty("logo", sh.logo);
		o.addProperty("area", sh.area);
		o.addProperty("attention", sh.attention);
		o.addProperty("address", sh.address);
		o.addProperty("longitude", sh.longitude);
		o.addProperty("latitude", sh.latitude);
		o.addProperty("count", stock(p));
		o.addProperty("is_store", stored(s, m, "shop", sh.id) ? 1 : 0);
		if (here != null) o.addProperty("distance", String.format("%.1f", km(here, sh)));
		return o;
	}

	static int stock(Store.Product p) {
		int n = 0;
		for (Store.Module m : p.modules) n += m.supplyCount;
		return n;
	}

	static List<Store.Product> productsOf(Store s, int shopId) {
		List<Store.Product> l = new ArrayList<Store.Product>();
		for (Store.Product p : s.products) if (p.shopId == shopId) l.add(p);
		return l;
	}

	/**
	 * Product sort codes of the sort menus (ProductShopsListActivity, AllProductsActivity's link):
	 * 0 综合 (id), 1 price up, 2 price down, 3 sales up, 4 sales down, 5 reputation up, 6 reputation down, 7 nearest.
	 */
	static Comparator<Store.Product> order(Store s, int code, double[] here) {
		Comparator<Store.Product> c;
		switch (code) {
		case 1: c = Comparator.comparingDouble(Catalog::minLocal); break;
		case 2: c = Comparator.comparingDouble((Store.Product p) -> -minLocal(p)); break;
		case 3: c = Comparator.comparingInt(Catalog::sold); break;
		case 4: c = Comparator.comparingInt((Store.Product p) -> -sold(p)); break;
		case 5: c = Comparator.comparingInt((Store.Product p) -> s.shop(p.shopId).level); break;
		case 6: c = Comparator.comparingInt((Store.Product p) -> -s.shop(p.shopId).level); break;
		case 7: c = Comparator.comparingDouble((Store.Product p) -> km(here, s.shop(p.shopId))); break;
		default: c = (a, b) -> 0;
		}
		return c.thenComparingInt(p -> p.id);
	}

	static List<Store.Product> products(Store s, Predicate<Store.Product> keep) {
		List<Store.Product> l = new ArrayList<Store.Product>();
		for (Store.Product p : s.products) if (keep.test(p)) l.add(p);
		return l;
	}

	// ---- search ----

	/**
	 * type 1 product title, 3 brand name, 2 circle name, 0 category (pinId, else name), 4 shops (name; link 1 nearest,
	 * 2 reputation down, 3 reputation up). Products of the same title are listed once (the cheapest offer):
	 * findSameProBuslist then lists the shops that sell it.
	 */
	static JsonObject search(Req r) {
		String city = city(r), name = r.str("name");
		Store.Member m = r.member("memberId");
		int type = r.num("type", 1);
		JsonObject answer = Req.ok();
		if (type == 4) {
			List<Store.Shop> l = new ArrayList<Store.Shop>();
			for (Store.Shop sh : r.s.shops) if (inCity(city, sh.cityId) && Req.contains(sh.name, name)) l.add(sh);
			double[] here = here(r);
			int link = r.num("link", 0);
			Comparator<Store.Shop> c = link == 1 ? Comparator.comparingDouble((Store.Shop sh) -> km(here, sh))
					: link == 2 ? Comparator.comparingInt((Store.Shop sh) -> -sh.level)
					: link == 3 ? Comparator.comparingInt((Store.Shop sh) -> sh.level) : (a, b) -> 0;
			l.sort(c.thenComparingInt(sh -> sh.id));
			Req.data(answer).add("list", Req.arr(r.page(answer, l), sh -> shop(r.s, sh, m, here)));
			return answer;
		}
		int pin = r.num("pinId", 0);
		List<Store.Product> found = products(r.s, p -> {
			Store.Shop sh = r.s.shop(p.shopId);
			if (!inCity(city, sh.cityId)) return false;
			switch (type) {
			case 0:
				if (pin > 0) return p.categoryId == pin;
				Store.Category c = r.s.category(p.categoryId);
				return Req.contains(c == null ? null : c.name, name);
			case 2:
				Store.Circle ci = r.s.circle(sh.circleId);
				return Req.contains(ci == null ? null : ci.name, name);
			case 3:
				Store.Brand b = r.s.brand(p.brandId);
				return Req.contains(b == null ? null : b.brandName, name);
			default:
				return Req.contains(p.title, name);
			}
		});
		Map<String, Store.Product> once = new LinkedHashMap<String, Store.Product>();
		for (Store.Product p : found) {
			Store.Product seen = once.get(p.title);
			if (seen == null || minLocal(p) < minLocal(seen)) once.put(p.title, p);
		}
		List<Store.Product> l = new ArrayList<Store.Product>(once.values());
		l.sort(Comparator.comparingInt(p -> p.id));
		Req.data(answer).add("list", Req.arr(r.page(answer, l), p -> product(r.s, p, m)));
		return answer;
	}

	/** The shops of the city that sell a product of this title, sorted by the menu's code (type). */
	static JsonObject sellers(Req r) {
		String title = r.str("title"), city = city(r);
		if (title == null) return Req.fail("PARAM_NULL");
		double[] here = here(r);
		List<Store.Product> l = products(r.s, p -> p.title.equals(title) && inCity(city, r.s.shop(p.shopId).cityId));
		l.sort(order(r.s, r.num("type", 0), here));
		Store.Member m = r.member("memberId");
		JsonObject answer = Req.ok();
		Req.data(answer).add("productBussinessList", Req.arr(r.page(answer, l), p -> offer(r.s, p, m, here)));
		return answer;
	}

	// ---- product and shop pages ----

	static JsonObject productDetail(Req r) {
		Store.Product p = r.s.product(r.num("pId", -1));
		if (p == null) return Req.fail("param_not_exist");
		Store.Member m = r.member("memberId");
		List<Store.Product> others = products(r.s, x -> x.shopId == p.shopId && x.id != p.id);
		JsonObject data = new JsonObject();
		data.add("product", product(r.s, p, m));
		data.add("sameBusPDList", Req.arr(others.subList(0, Math.min(6, others.size())), x -> product(r.s, x, m)));
		return Req.ok(data);
	}

	/** One shop's products: type (typeId), title keyword, sort code (link), paged. */
	static JsonObject shopProducts(Req r) {
		int shopId = r.num("busId", -1), typeId = r.num("typeId", 0);
		String title = r.str("title");
		if (r.s.shop(shopId) == null) return Req.fail("param_not_exist");
		List<Store.Product> l = products(r.s, p -> p.shopId == shopId && (typeId <= 0 || p.typeId == typeId) && Req.contains(p.title, title));
		l.sort(order(r.s, r.num("link", 0), null));
		Store.Member m = r.member("memberId");
		JsonObject answer = Req.ok();
		Req.data(answer).add("myPdlist", Req.arr(r.page(answer, l), p -> product(r.s, p, m)));
		return answer;
	}

	/** The shop, its coupons that have not expired, its product types with up to 4 products each, favourite state. */
	static JsonObject shopDetail(Req r) {
		Store.Shop sh = r.s.shop(r.num("busId", -1));
		if (sh == null) return Req.fail("param_not_exist");
		Store.Member m = r.member("memberId");
		JsonObject data = new JsonObject();
		data.add("businessMan", shop(r.s, sh, m, null));
		data.addProperty("MyProductCount", productsOf(r.s, sh.id).size());
		data.addProperty("isStored", stored(r.s, m, "shop", sh.id));
		JsonArray coupons = new JsonArray();
		for (Store.Coupon c : r.s.coupons) {
			if (c.shopId == sh.id && c.expiryDate.compareTo(Store.today()) >= 0) coupons.add(Trade.coupon(r.s, c, c.id, 0));
		}
		data.add("couponList", coupons);
		JsonArray types = new JsonArray();
		for (Store.ShopType t : sh.types) {
			List<Store.Product> l = products(r.s, p -> p.shopId == sh.id && p.typeId == t.id);
			if (l.isEmpty()) continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", t.id);
			o.addProperty("busId", sh.id);
			o.addProperty("typeName", t.type_name);
			o.add("pDlist", Req.arr(l.subList(0, Math.min(4, l.size())), p -> product(r.s, p, m)));
			types.add(o);
		}
		data.add("typePdlist", types);
		return Req.ok(data);
	}

	/** A product's reviews (parentid = product id), newest first. */
	static JsonObject comments(Req r) {
		int product = r.num("parentid", -1);
		List<Store.Comment> l = new ArrayList<Store.Comment>();
		for (Store.Comment c : r.s.comments) if (c.parentid == product) l.add(c);
		l.sort(Comparator.comparingInt((Store.Comment c) -> -c.id));
		JsonObject answer = Req.ok();
		Req.data(answer).add("commentByProductId", Req.arr(r.page(answer, l)));
		return answer;
	}

	// ---- favourites ----

	/** bid names a shop, else pid/productId a product; stored = the state the app shows (true: remove, else add). */
	static JsonObject toggleFavourite(Req r) {
		Store.Member m = r.member("memberId");
		if (m == null) return Req.fail("param_not_exist");
		String kind = r.str("bid") != null ? "shop" : "product";
		int target = kind.equals("shop") ? r.num("bid", -1) : r.num("pid", r.num("productId", -1));
		if (kind.equals("shop") ? r.s.shop(target) == null : r.s.product(target) == null) return Req.fail("param_not_exist");
		Store.Favourite f = favourite(r.s, m, kind, target);
		if ("true".equals(r.str("stored"))) {
			if (f != null) r.s.favourites.remove(f);
		} else if (f == null) {
			f = new Store.Favourite();
			f.id = r.s.newId();
			f.memberId = m.id;
			f.kind = kind;
			f.targetId = target;
			r.s.favourites.add(f);
		}
		JsonObject data = new JsonObject();
		data.addProperty("isStored", stored(r.s, m, kind, target));
		return Req.ok(data);
	}

	/** type product -> productStoreList (bean.MyCollectionBean), shop -> shopStoreList (BusinessMan, id = the favourite's id). */
	static JsonObject favourites(Req r) {
		Store.Member m = r.member("memberId");
		if (m == null) return Req.fail("param_not_exist");
		String kind = "shop".equals(r.str("type")) ? "shop" : "product";
		List<Store.Favourite> l = new ArrayList<Store.Favourite>();
		for (Store.Favourite f : r.s.favourites) if (f.memberId == m.id && f.kind.equals(kind)) l.add(f);
		l.sort(Comparator.comparingInt((Store.Favourite f) -> -f.id));
		JsonObject answer = Req.ok();
		List<Store.Favourite> page = r.page(answer, l);
		if (kind.equals("shop")) {
			Req.data(answer).add("shopStoreList", Req.arr(page, f -> {
				JsonObject o = shop(r.s, r.s.shop(f.targetId), m, null);
				o.addProperty("id", f.id);
				return o;
			}));
		} else {
			Req.data(answer).add("productStoreList", Req.arr(page, f -> {
				Store.Product p = r.s.product(f.targetId);
				JsonObject o = new JsonObject();
				o.addProperty("id", f.id);
				o.addProperty("name", p.title);
				o.addProperty("price", String.valueOf(minLocal(p)));
				o.addProperty("memberId", String.valueOf(m.id));
				o.addProperty("img1", p.imgs.isEmpty() ? null : p.imgs.get(0));
				o.addProperty("productId", String.valueOf(p.id));
				o.addProperty("status", p.issale);
				return o;
			}));
		}
		return answer;
	}

	/** ids = favourite ids (of either kind). */
	static JsonObject cancelFavourites(Req r) {
		Store.Member m = r.member("memberId");
		List<Integer> ids = r.nums("ids");
		if (m == null) return Req.fail("param_not_exist");
		if (!r.s.favourites.removeIf(f -> f.memberId == m.id && ids.contains(f.id))) return Req.fail("param_not_exist");
		return Req.ok();
	}

	// ---- version ----

	/** "1" with the download URL when the held version is newer than versionCode (the app sends its versionName). */
	static JsonObject checkVersion(Req r) {
		Store.Version v = r.s.version;
		if (v == null || compare(v.versionCode, r.str("versionCode")) <= 0) return Req.fail("PARAM_EMPTY");
		String url = r.root + "/download/" + v.file;
		JsonObject versions = Req.tree(v);
		versions.remove("file");
		versions.addProperty("versionUrl", url);
		JsonObject data = new JsonObject();
		data.addProperty("versionUrl", url);
		data.add("versions", versions);
		return Req.ok(data);
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) return d;
		}
		return 0;
	}

	private static int part(String[] v, int i) {
		try { return i < v.length ? Integer.parseInt(v[i].replaceAll("\\D", "")) : 0; } catch (NumberFormatException e) { return 0; }
	}
}
