// Backend replacement for tests and the start: cart, coupons, orders (totals, payment states, cash on
// delivery, cancel, delete, receipt) and the reviews written for an order's items.
package com.bm.zhengpinmao.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Trade {

	static void register(Map<String, Backend.Handler> h) {
		h.put("findShoppingCart", Trade::cart);
		h.put("addShoppingCart", Trade::addToCart);
		h.put("updateShoppingcart", Trade::updateCart);
		h.put("deleteShoppingcart", Trade::deleteFromCart);
		h.put("addMemberCoupon", Trade::claimCoupon);
		h.put("getMineCouponList", Trade::myCoupons);
		h.put("getCanUseCoupon", Trade::usableCoupons);
		h.put("submitOrder", Trade::submitOrder);
		h.put("getOutAmount", Trade::outAmount);
		h.put("cashOnDelivery", r -> change(r, "orderNumbers", 1, 5));
		h.put("deliveryConfirmation", r -> change(r, "orderNumbers", 5, 6));
		h.put("unionPay", Trade::unionPay);
		h.put("getMineOrderList", Trade::myOrders);
		h.put("cancelOrder", Trade::cancelOrder);
		h.put("deleteOrder", Trade::deleteOrder);
		h.put("addCommentFeedBack", Trade::review);
	}

	// ---- cart ----

	/** bean.ShoppingCardItem */
	static JsonObject cartItem(Store s, Store.CartItem c) {
		Store.Product p = s.product(c.productId);
		Store.Module md = Store.module(p, c.moduleId);
		Store.Shop sh = s.shop(p.shopId);
		Store.Brand b = s.brand(p.brandId);
		JsonObject o = new JsonObject();
		o.addProperty("id", c.id);
		o.addProperty("memberId", c.memberId);
		o.addProperty("productId", p.id);
		o.addProperty("title", p.title);
		o.addProperty("brandName", b == null ? null : b.brandName);
		o.addProperty("img1", p.imgs.isEmpty() ? null : p.imgs.get(0));
		o.addProperty("isSale", p.issale);
		o.addProperty("expressCharge", p.expresscharge);
		o.addProperty("moduleId", md.moduleId);
		o.addProperty("moduleDetail", md.moduleDetail);
		o.addProperty("price", md.localPrice);
		o.addProperty("count", c.count);
		o.addProperty("busId", sh.id);
		o.addProperty("bussName", sh.name);
		o.addProperty("telephone", sh.telephone);
		return o;
	}

	static JsonObject cart(Req r) {
		Store.Member m = r.member("memberId");
		if (m == null) return Req.fail("param_not_exist");
		List<Store.CartItem> l = new ArrayList<Store.CartItem>();
		for (Store.CartItem c : r.s.cart) if (c.memberId == m.id) l.add(c);
		l.sort(Comparator.comparingInt((Store.CartItem c) -> -c.id));
		JsonObject answer = Req.ok();
		Req.data(answer).add("shopCartList", Req.arr(r.page(answer, l), c -> cartItem(r.s, c)));
		return answer;
	}

	/** The same product and spec again adds to the count; more than the stock is refused with msg "outSupply". */
	static JsonObject addToCart(Req r) {
		Store.Member m = r.member("memberId");
		Store.Product p = r.s.product(r.num("productId", -1));
		if (m == null || p == null) return Req.fail("param_not_exist");
		Store.Module md = Store.module(p, r.num("moduleId", -1));
		if (md == null) return Req.fail("param_not_exist");
		int count = r.num("count", 1);
		if (p.issale != 1 || count < 1) return Req.fail("PARAM_ILLEGAL");
		Store.CartItem item = null;
		for (Store.CartItem c : r.s.cart) if (c.memberId == m.id && c.productId == p.id && c.moduleId == md.moduleId) item = c;
		if ((item == null ? 0 : item.count) + count > md.supplyCount) return Req.fail("outSupply");
		if (item == null) {
			item = new Store.CartItem();
			item.id = r.s.newId();
			item.memberId = m.id;
			item.productId = p.id;
			item.moduleId = md.moduleId;
			r.s.cart.add(item);
		}
		item.count += count;
		return Req.ok();
	}

	static JsonObject updateCart(Req r) {
		Store.CartItem item = null;
		for (Store.CartItem c : r.s.cart) if (c.id == r.num("cartId", -1)) item = c;
		if (item == null) return Req.fail("param_not_exist");
		int count = r.num("count", 0);
		if (count < 1) return Req.fail("PARAM_ILLEGAL");
		if (count > Store.module(r.s.product(item.productId), item.moduleId).supplyCount) return Req.fail("outSupply");
		item.count = count;
		return Req.ok();
	}

	static JsonObject deleteFromCart(Req r) {
		List<Integer> ids = r.nums("cartIds");
		if (!r.s.cart.removeIf(c -> ids.contains(c.id))) return Req.fail("param_not_exist");
		return Req.ok();
	}

	// ---- coupons ----

	/** bean.Coupon; status "0" unused, "1" used, "2" expired. */
	static JsonObject coupon(Store s, Store.Coupon c, int id, int used) {
		Store.Shop sh = s.shop(c.shopId);
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("discount", c.discount);
		o.addProperty("condition", c.condition);
		o.addProperty("quantity", c.quantity);
		o.addProperty("used", used);
		o.addProperty("createDate", c.createDate);
		o.addProperty("expiryDate", c.expiryDate);
		o.addProperty("status", used == 1 ? "1" : expired(c) ? "2" : "0");
		o.addProperty("bussId", c.shopId);
		o.addProperty("bussName", sh == null ? null : sh.name);
		o.addProperty("code", c.code);
		return o;
	}

	static boolean expired(Store.Coupon c) { return c.expiryDate.compareTo(Store.today()) < 0; }

	/** One of each coupon per member: already claimed "PARAM_EXIST", none left "PARAM_EMPTY", expired "Code_delay". */
	static JsonObject claimCoupon(Req r) {
		Store.Member m = r.member("memberId");
		Store.Coupon c = r.s.coupon(r.num("couponId", -1));
		if (m == null || c == null) return Req.fail("param_not_exist");
		if (expired(c)) return Req.fail("Code_delay");
		for (Store.MemberCoupon mc : r.s.memberCoupons) if (mc.memberId == m.id && mc.couponId == c.id) return Req.fail("PARAM_EXIST");
		if (c.quantity <= 0) return Req.fail("PARAM_EMPTY");
		c.quantity--;
		Store.MemberCoupon mc = new Store.MemberCoupon();
		mc.id = r.s.newId();
		mc.memberId = m.id;
		mc.couponId = c.id;
		r.s.memberCoupons.add(mc);
		return Req.ok();
	}

	/** status 0 unused, 1 used, 2 expired; grouped by shop (bean.CouponBean), each coupon's id is the claimed coupon's id. */
	static JsonObject myCoupons(Req r) {
		Store.Member m = r.member("memberId");
		if (m == null) return Req.fail("param_not_exist");
		String status = String.valueOf(r.num("status", 0));
		List<Store.MemberCoupon> l = new ArrayList<Store.MemberCoupon>();
		for (Store.MemberCoupon mc : r.s.memberCoupons) {
			if (mc.memberId == m.id && coupon(r.s, r.s.coupon(mc.couponId), mc.id, mc.used).get("status").getAsString().equals(status)) l.add(mc);
		}
		l.sort(Comparator.comparingInt((Store.MemberCoupon mc) -> r.s.coupon(mc.couponId).shopId).thenComparingInt(mc -> mc.id));
		JsonObject answer = Req.ok();
		Map<Integer, JsonObject> groups = new LinkedHashMap<Integer, JsonObject>();
		for (Store.MemberCoupon mc : r.page(answer, l)) {
			Store.Coupon c = r.s.coupon(mc.couponId);
			JsonObject g = groups.get(c.shopId);
			if (g == null) {
				g = new JsonObject();
				g.addProperty("bussId", String.valueOf(c.shopId));
				g.addProperty("bussName", r.s.shop(c.shopId).name);
				g.add("couponList", new JsonArray());
				groups.put(c.shopId, g);
			}
			g.getAsJsonArray("couponList").add(coupon(r.s, c, mc.id, mc.used));
		}
		Req.data(answer).add("couponOfBussManList", Req.arr(new ArrayList<JsonObject>(groups.values()), g -> g));
		return answer;
	}

	/** The member's unused, unexpired coupons of the shop (bussId) whose condition sumPrice meets. */
	static JsonObject usableCoupons(Req r) {
		Store.Member m = r.member("memberId");
		if (m == null) return Req.fail("param_not_exist");
		int shop = r.num("bussId", -1);
		double sum = r.dbl("sumPrice", 0);
		JsonArray l = new JsonArray();
		for (Store.MemberCoupon mc : r.s.memberCoupons) {
			Store.Coupon c = r.s.coupon(mc.couponId);
			if (mc.memberId == m.id && mc.used == 0 && !expired(c) && c.shopId == shop && c.condition <= sum) l.add(coupon(r.s, c, mc.id, 0));
		}
		JsonObject data = new JsonObject();
		data.add("couponList", l);
		return Req.ok(data);
	}

	static Store.MemberCoupon memberCoupon(Store s, int id) {
		for (Store.MemberCoupon mc : s.memberCoupons) if (mc.id == id) return mc;
		return null;
	}

	// ---- orders ----

	/** Fills an order's lines, number, totals and address from its items (productId, moduleId, count, couponId). */
	static void fill(Store s, Store.Order o, String date) {
		o.createDate = date;
		double sum = 0, express = 0, free = 0;
		int count = 0;
		for (Store.OrderLine l : o.items) {
			Store.Product p = s.product(l.productId);
			Store.Module md = Store.module(p, l.moduleId);
			if (l.id == 0) l.id = s.newId();
			o.shopId = p.shopId;
			l.productTitle = p.title;
			l.module = md.moduleDetail;
			l.price = md.localPrice;
			l.img = p.imgs.isEmpty() ? null : p.imgs.get(0);
			sum += l.price * l.count;
			express += p.expresscharge * l.count;
			count += l.count;
			Store.MemberCoupon mc = l.couponId > 0 ? memberCoupon(s, l.couponId) : null;
			if (mc != null) free += s.coupon(mc.couponId).discount;
		}
		o.sumPrice = Req.money(sum);
		o.expressFee = Req.money(express);
		o.freePrice = Req.money(free);
		o.payPrice = Req.money(Math.max(sum + express - free, 0));
		o.count = count;
		if (o.orderNumber == null) o.orderNumber = date.replaceAll("\\D", "") + String.format("%04d", o.id % 10000);
		Store.Address a = s.address(o.addressId);
		if (a != null) {
			o.address = new Store.Address();
			o.address.id = a.id; o.address.memberId = a.memberId; o.address.areaId = a.areaId; o.address.areaName = a.areaName;
			o.address.receiveName = a.receiveName; o.address.receivePhone = a.receivePhone;
			o.address.receiveAddress = a.receiveAddress; o.address.postalCode = a.postalCode; o.address.isDefault = a.isDefault;
		}
	}

	/** bean.Order with its items (bean.OrderItem) and address (as bean.ShopAddress and bean.ReceiveAddress). */
	static JsonObject order(Store s, Store.Order o) {
		Store.Shop sh = s.shop(o.shopId);
		JsonObject j = new JsonObject();
		j.addProperty("id", o.id);
		j.addProperty("orderNumber", o.orderNumber);
		j.addProperty("payStatus", o.payStatus);
		j.addProperty("createDate", o.createDate);
		j.addProperty("create_date", o.createDate);
		j.addProperty("payDate", o.payDate);
		j.addProperty("sumPrice", o.sumPrice);
		j.addProperty("expressFee", o.expressFee);
		j.addProperty("freePrice", o.freePrice);
		j.addProperty("payPrice", o.payPrice);
		j.addProperty("outAmount", o.payPrice);
		j.addProperty("count", o.count);
		j.addProperty("bussId", String.valueOf(sh.id));
		j.addProperty("bussName", sh.name);
		j.addProperty("bussPhone", sh.telephone);
		JsonArray items = new JsonArray();
		for (Store.OrderLine l : o.items) {
			JsonObject i = new JsonObject();
			i.addProperty("id", l.id);
			i.addProperty("order_id", o.id);
			i.addProperty("productId", String.valueOf(l.productId));
			i.addProperty("productTitle", l.productTitle);
			i.addProperty("productPrice", String.valueOf(l.price));
			i.addProperty("module", l.module);
			i.addProperty("img", l.img);
			i.addProperty("count", l.count);
			i.addProperty("couponId", l.couponId);
			i.addProperty("expressFee", Req.money(s.product(l.productId).expresscharge * l.count));
			i.addProperty("create_date", o.createDate);
			i.addProperty("bussId", String.valueOf(sh.id));
			i.addProperty("bussName", sh.name);
			items.add(i);
		}
		j.add("orderList", items);
		if (o.address != null) {
			JsonObject a = new JsonObject();
			a.addProperty("id", String.valueOf(o.address.id));
			a.addProperty("memberId", String.valueOf(o.address.memberId));
			a.addProperty("areaId", String.valueOf(o.address.areaId));
			a.addProperty("areaName", o.address.areaName);
			a.addProperty("receiveName", o.address.receiveName);
			a.addProperty("receivePhone", o.address.receivePhone);
			a.addProperty("receiveAddress", o.address.receiveAddress);
			a.addProperty("postalCode", o.address.postalCode);
			a.addProperty("isDefault", o.address.isDefault == 1);
			j.add("shopAddress", a);
			j.add("receive_address", Req.tree(o.address));
		}
		return j;
	}

	/**
	 * ids, module, count, couponId (-1 = none; else a claimed coupon's id): comma-joined, one entry per item;
	 * receiveId; scIds = cart items to remove. One order per shop, to pay (payStatus 1); stock is taken and
	 * the coupons are marked used. A coupon's condition is met by the goods total of the whole submission, the
	 * sumPrice that SubmitOrderActivity hands getCanUseCoupon. Refusals: "outSupply" (stock), PARAM_ILLEGAL (not
	 * on sale, bad coupon).
	 */
	static JsonObject submitOrder(Req r) {
		Store s = r.s;
		Store.Member m = r.member("memberId");
		if (m == null) return Req.fail("param_not_exist");
		List<Integer> ids = r.nums("ids"), modules = r.nums("module"), counts = r.nums("count"), coupons = r.nums("couponId");
		if (ids.isEmpty() || modules.size() != ids.size() || counts.size() != ids.size()) return Req.fail("PARAM_ERROR");
		Store.Address a = s.address(r.num("receiveId", -1));
		if (a == null || a.memberId != m.id) return Req.fail("param_not_exist");
		Map<Integer, Store.Order> byShop = new LinkedHashMap<Integer, Store.Order>();
		Map<Store.Module, Integer> taken = new HashMap<Store.Module, Integer>();
		double goods = 0;
		List<Store.MemberCoupon> used = new ArrayList<Store.MemberCoupon>();
		for (int i = 0; i < ids.size(); i++) {
			Store.Product p = s.product(ids.get(i));
			Store.Module md = p == null ? null : Store.module(p, modules.get(i));
			if (md == null) return Req.fail("param_not_exist");
			if (p.issale != 1 || counts.get(i) < 1) return Req.fail("PARAM_ILLEGAL");
			taken.merge(md, counts.get(i), Integer::sum);
			if (taken.get(md) > md.supplyCount) return Req.fail("outSupply");
			goods += md.localPrice * counts.get(i);
			Store.Order o = byShop.get(p.shopId);
			if (o == null) {
				o = new Store.Order();
				o.id = s.newId();
				o.memberId = m.id;
				o.payStatus = 1;
				o.addressId = a.id;
				byShop.put(p.shopId, o);
			}
			Store.OrderLine l = new Store.OrderLine();
			l.productId = p.id;
			l.moduleId = md.moduleId;
			l.count = counts.get(i);
			l.couponId = i < coupons.size() ? coupons.get(i) : -1;
			if (l.couponId > 0) {
				Store.MemberCoupon mc = memberCoupon(s, l.couponId);
				if (mc == null || mc.memberId != m.id || mc.used != 0 || used.contains(mc) || expired(s.coupon(mc.couponId))
						|| s.coupon(mc.couponId).shopId != p.shopId) return Req.fail("PARAM_ILLEGAL");
				used.add(mc);
			}
			o.items.add(l);
		}
		for (Store.MemberCoupon mc : used) {
			Store.Coupon c = s.coupon(mc.couponId);
			if (goods < c.condition) return Req.fail("PARAM_ILLEGAL");
		}
		String now = Store.now();
		JsonArray out = new JsonArray();
		for (Store.Order o : byShop.values()) {
			fill(s, o, now);
			s.orders.add(o);
			for (Store.OrderLine l : o.items) {
				Store.Module md = Store.module(s.product(l.productId), l.moduleId);
				md.supplyCount -= l.count;
				md.saledCount += l.count;
				Store.MemberCoupon mc = l.couponId > 0 ? memberCoupon(s, l.couponId) : null;
				if (mc != null) mc.used = 1;
			}
			out.add(order(s, o));
		}
		List<Integer> cartIds = r.nums("scIds");
		s.cart.removeIf(c -> c.memberId == m.id && cartIds.contains(c.id));
		JsonObject data = new JsonObject();
		data.add("orderList", out);
		return Req.ok(data);
	}

	/** The orders named by a comma-joined parameter; null when any is unknown. */
	static List<Store.Order> orders(Req r, String key) {
		List<Store.Order> l = new ArrayList<Store.Order>();
		String v = r.str(key);
		if (v == null) return null;
		for (String n : v.split("[,|]")) {
			if (n.trim().length() == 0) continue;
			Store.Order o = r.s.order(n.trim());
			if (o == null) return null;
			l.add(o);
		}
		return l.isEmpty() ? null : l;
	}

	/** Totals to pay for the orders (orderNumbers): sumPayPrice, sumSumPrice (goods), sumFreePrice (coupons). */
	static JsonObject outAmount(Req r) {
		List<Store.Order> l = orders(r, "orderNumbers");
		if (l == null) return Req.fail("param_not_exist");
		double pay = 0, sum = 0, free = 0;
		for (Store.Order o : l) { pay += o.payPrice; sum += o.sumPrice; free += o.freePrice; }
		JsonObject data = new JsonObject();
		data.addProperty("sumPayPrice", Req.money(pay));
		data.addProperty("sumSumPrice", Req.money(sum));
		data.addProperty("sumFreePrice", Req.money(free));
		data.add("addItemList", new JsonArray());
		data.add("outAmount", Req.arr(l, o -> order(r.s, o)));
		return Req.ok(data);
	}

	/** Moves every named order from one payStatus to the next; refused (PARAM_ILLEGAL) unless all are in the first. */
	static JsonObject change(Req r, String key, int from, int to) {
		List<Store.Order> l = orders(r, key);
		if (l == null) return Req.fail("param_not_exist");
		for (Store.Order o : l) if (o.payStatus != from) return Req.fail("PARAM_ILLEGAL");
		for (Store.Order o : l) {
			o.payStatus = to;
			if (to != 5) o.payDate = Store.now();
		}
		return Req.ok();
	}

	/** A UnionPay trade number for orders to pay (orderNumber, comma-joined) whose total is txnAmt fen. */
	static JsonObject unionPay(Req r) {
		List<Store.Order> l = orders(r, "orderNumber");
		if (l == null) return Req.fail("param_not_exist");
		double pay = 0;
		for (Store.Order o : l) {
			if (o.payStatus != 1) return Req.fail("PARAM_ILLEGAL");
			pay += o.payPrice;
		}
		if (Math.round(pay * 100) != r.num("txnAmt", -1)) return Req.fail("PARAM_ERROR");
		String tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + r.s.newId();
		for (Store.Order o : l) o.tn = tn;
		JsonObject union = new JsonObject();
		union.addProperty("tn", tn);
		JsonObject data = new JsonObject();
		data.add("unionInfo", union);
		return Req.ok(data);
	}

	/** type 1 all, 2 to pay (payStatus 1), 3 to review (2, 6, 8); newest first. */
	static JsonObject myOrders(Req r) {
		Store.Member m = r.member("memberId");
		if (m == null) return Req.fail("param_not_exist");
		int type = r.num("type", 1);
		List<Store.Order> l = new ArrayList<Store.Order>();
		for (Store.Order o : r.s.orders) {
			if (o.deleted || o.memberId != m.id) continue;
			if (type == 2 && o.payStatus != 1) continue;
			if (type == 3 && o.payStatus != 2 && o.payStatus != 6 && o.payStatus != 8) continue;
			l.add(o);
		}
		l.sort(Comparator.comparingInt((Store.Order o) -> -o.id));
		JsonObject answer = Req.ok();
		Req.data(answer).add("orderList", Req.arr(r.page(answer, l), o -> order(r.s, o)));
		return answer;
	}

	/** orderId: to pay (1) becomes cancelled (4), cash on delivery (5) becomes 7; the stock and coupons come back. */
	static JsonObject cancelOrder(Req r) {
		Store.Order o = null;
		for (Store.Order x : r.s.orders) if (!x.deleted && x.id == r.num("orderId", -1)) o = x;
		if (o == null) return Req.fail("param_not_exist");
		if (o.payStatus != 1 && o.payStatus != 5) return Req.fail("PARAM_ILLEGAL");
		o.payStatus = o.payStatus == 1 ? 4 : 7;
		for (Store.OrderLine l : o.items) {
			Store.Module md = Store.module(r.s.product(l.productId), l.moduleId);
			md.supplyCount += l.count;
			md.saledCount -= l.count;
			Store.MemberCoupon mc = l.couponId > 0 ? memberCoupon(r.s, l.couponId) : null;
			if (mc != null) mc.used = 0;
		}
		return Req.ok();
	}

	/** Only finished or failed orders can be deleted (not 1 to pay, not 5 awaiting delivery). */
	static JsonObject deleteOrder(Req r) {
		Store.Order o = r.s.order(r.str("orderNumber") == null ? "" : r.str("orderNumber"));
		if (o == null) return Req.fail("param_not_exist");
		if (o.payStatus == 1 || o.payStatus == 5) return Req.fail("PARAM_ILLEGAL");
		o.deleted = true;
		return Req.ok();
	}

	/**
	 * str = "memberId:M,productId:P,content:TEXT∈⊙" per item, order = order number. The order must await review
	 * (2, 6 or 8); it becomes reviewed (3, or 9 for 8) and the reviews are listed for the products.
	 */
	static JsonObject review(Req r) {
		Store.Order o = r.s.order(r.str("order") == null ? "" : r.str("order"));
		String str = r.p.get("str");
		if (o == null) return Req.fail("param_not_exist");
		if (str == null) return Req.fail("PARAM_NULL");
		if (o.payStatus != 2 && o.payStatus != 6 && o.payStatus != 8) return Req.fail("PARAM_ILLEGAL");
		List<Store.Comment> made = new ArrayList<Store.Comment>();
		for (String rec : str.split("∈⊙")) {
			if (rec.trim().length() == 0) continue;
			int p = rec.indexOf(",productId:"), c = rec.indexOf(",content:", Math.max(p, 0));
			if (!rec.startsWith("memberId:") || p < 0 || c < 0) return Req.fail("PARAM_ERROR");
			Store.Member m = r.s.member(num(rec.substring(9, p)));
			if (m == null || m.id != o.memberId) return Req.fail("PARAM_ILLEGAL");
			Store.Comment x = new Store.Comment();
			x.parentid = num(rec.substring(p + 11, c));
			x.memberid = m.id;
			x.content = rec.substring(c + 9);
			x.username = m.name;
			x.icon = m.icon;
			x.orderNumber = o.orderNumber;
			made.add(x);
		}
		if (made.isEmpty()) return Req.fail("PARAM_NULL");
		for (Store.Comment x : made) {
			x.id = r.s.newId();
			x.createdate = Store.now();
			r.s.comments.add(x);
		}
		o.payStatus = o.payStatus == 8 ? 9 : 3;
		return Req.ok();
	}

	private static int num(String v) {
		try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return -1; }
	}
}
