// Backend replacement for tests and the start: the in-memory store, seeded from backend-data.json.
package com.bm.zhengpinmao.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * Everything the backend holds. The lists are public so that tests can read what the app stored.
 * Field names of the records equal the app's bean field names wherever a record is sent as is.
 * Image fields hold full URLs (seed image names are turned into URLs on the server when loaded).
 */
public final class Store {

	public static final class Area { public int id; public String name; public int parent; }
	public static final class City { public String id; public String name; public boolean hot; }
	public static final class Category { public int id; public String name; }
	public static final class Brand { public int id; public String brandName; }
	public static final class Circle { public int id; public String name; public String cityId; }
	public static final class ShopType { public int id; public String type_name; }

	public static final class Shop {
		public int id; public String name; public String cityId; public int circleId; public String area;
		public String address; public String telephone; public String phone; public String email;
		public String logo; public String busspic; public int identify; public int level;
		public double longitude; public double latitude; public double expresscharge; public int reachDay;
		public String announcement; public String attention; public List<ShopType> types = new ArrayList<ShopType>();
	}

	public static final class Module {
		public int moduleId; public String moduleDetail; public int supplyCount; public int saledCount;
		public double localPrice; public double remotePrice;
	}

	public static final class Product {
		public int id; public int shopId; public String title; public int brandId; public int categoryId; public int typeId;
		public String productCode; public String description; public List<String> imgs = new ArrayList<String>();
		public int issale; public double expresscharge; public List<Module> modules = new ArrayList<Module>();
	}

	/** A coupon a shop hands out; quantity is how many are left to claim. Dates are yyyy-MM-dd. */
	public static final class Coupon {
		public int id; public int shopId; public double discount; public double condition; public int quantity;
		public String createDate; public String expiryDate; public String code;
	}

	/** A coupon claimed by a member; its id is the coupon id the app sends back with an order. */
	public static final class MemberCoupon { public int id; public int memberId; public int couponId; public int used; }

	/** An ad (type "1" home / "2" product's shops / "3" shop list) or a promotion. linkType 1 = product or shop, 2 = web page. */
	public static final class Ad {
		public int id; public String type; public String cityId; public String imgsrc; public int linkType;
		public int productid; public int bussid; public String linkSrc; public String title;
	}

	public static final class Member {
		public int id; public String phone; public String password; public String name; public String email;
		public String icon; public String thirdId; public boolean banned;
	}

	public static final class Address {
		public int id; public int memberId; public int areaId; public String areaName; public String receiveName;
		public String receivePhone; public String receiveAddress; public String postalCode; public int isDefault;
	}

	public static final class CartItem { public int id; public int memberId; public int productId; public int moduleId; public int count; }

	public static final class OrderLine {
		public int id; public int productId; public int moduleId; public String module; public String productTitle;
		public String img; public double price; public int count; public int couponId = -1;
	}

	/** payStatus: 1 to pay, 2 paid, 3 paid and reviewed, 4 cancelled, 5 cash on delivery, 6 received, 7 COD cancelled, 8 shipped, 9 shipped and reviewed. */
	public static final class Order {
		public int id; public String orderNumber; public int memberId; public int shopId; public int payStatus;
		public String createDate; public String payDate; public double sumPrice; public double expressFee;
		public double freePrice; public double payPrice; public int count; public int addressId;
		public Address address; public List<OrderLine> items = new ArrayList<OrderLine>();
		public boolean deleted; public String tn;
	}

	public static final class Favourite { public int id; public int memberId; public String kind; public int targetId; }

	/** A product review; field names are the app's Comment bean. */
	public static final class Comment {
		public int id; public int parentid; public int memberid; public String content; public String createdate;
		public String username; public String icon; public String orderNumber;
	}

	/** An ask-to-buy post; field names are the app's MyNoteBean (nickname and icon are taken from the poster). */
	public static final class Note {
		public int id; public String memberid; public String title; public String content; public String username;
		public String phone; public String areaname; public String createdate;
		public String img1; public String img2; public String img3; public String img4; public String img5;
	}

	public static final class Complaint {
		public String memberId; public String title; public String content; public String email;
		public String username; public String phone;
		public String img1; public String img2; public String img3; public String img4; public String img5;
	}

	public static final class Suggestion { public String memberid; public String email; public String content; }

	public static final class VCode { public String code; public String type; public boolean checked; }

	public static final class Version { public String versionCode; public String title; public String file; }

	public static final class Upload { public String name; public String contentType; public byte[] bytes; }

	public List<Area> areas = new ArrayList<Area>();
	public List<City> cities = new ArrayList<City>();
	public List<Category> categories = new ArrayList<Category>();
	public List<Brand> brands = new ArrayList<Brand>();
	public List<Circle> circles = new ArrayList<Circle>();
	public List<Shop> shops = new ArrayList<Shop>();
	public List<Product> products = new ArrayList<Product>();
	public List<Coupon> coupons = new ArrayList<Coupon>();
	public List<MemberCoupon> memberCoupons = new ArrayList<MemberCoupon>();
	public List<Ad> ads = new ArrayList<Ad>();
	public List<Ad> promotions = new ArrayList<Ad>();
	public List<Member> members = new ArrayList<Member>();
	public List<Address> addresses = new ArrayList<Address>();
	public List<CartItem> cart = new ArrayList<CartItem>();
	public List<Order> orders = new ArrayList<Order>();
	public List<Favourite> favourites = new ArrayList<Favourite>();
	public List<Comment> comments = new ArrayList<Comment>();
	public List<Note> notes = new ArrayList<Note>();
	public List<Complaint> complaints = new ArrayList<Complaint>();
	public List<Suggestion> suggestions = new ArrayList<Suggestion>();
	public Map<String, VCode> vcodes = new HashMap<String, VCode>();
	public Map<String, Upload> uploads = new HashMap<String, Upload>();
	public Version version;

	private int nextId = 1000;

	static Store load(String json, String root) {
		Store s = new Gson().fromJson(json, Store.class);
		for (Shop sh : s.shops) {
			sh.logo = url(root, sh.logo);
			sh.busspic = url(root, sh.busspic);
		}
		for (Product p : s.products) {
			for (int i = 0; i < p.imgs.size(); i++) p.imgs.set(i, url(root, p.imgs.get(i)));
		}
		for (List<Ad> l : List.of(s.ads, s.promotions)) {
			for (Ad a : l) {
				a.imgsrc = url(root, a.imgsrc);
				if (a.linkSrc != null) a.linkSrc = root + "/page/" + a.linkSrc + ".html";
			}
		}
		for (Member m : s.members) m.icon = url(root, m.icon);
		for (Note n : s.notes) {
			n.img1 = url(root, n.img1); n.img2 = url(root, n.img2); n.img3 = url(root, n.img3);
			n.img4 = url(root, n.img4); n.img5 = url(root, n.img5);
		}
		for (Comment c : s.comments) {
			Member m = s.member(c.memberid);
			if (m != null) { c.username = m.name; c.icon = m.icon; }
		}
		for (Address a : s.addresses) a.areaName = s.areaName(a.areaId);
		for (Order o : s.orders) Trade.fill(s, o, o.createDate);
		return s;
	}

	static String url(String root, String name) {
		if (name == null || name.length() == 0 || name.startsWith("http")) return name;
		return root + "/img/" + name + ".png";
	}

	int newId() { return nextId++; }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

	/** "浙江省杭州市西湖区" for a district id of the address picker; "" when the id is unknown. */
	String areaName(int id) {
		String name = "";
		for (Area a = area(id); a != null; a = a.parent == a.id ? null : area(a.parent)) {
			if (!name.startsWith(a.name)) name = a.name + name;
		}
		return name;
	}

	Area area(int id) { for (Area a : areas) if (a.id == id) return a; return null; }

	/** A city by id, or by name with or without its trailing 市. */
	City city(String idOrName) {
		if (idOrName == null || idOrName.length() == 0) return null;
		for (City c : cities) if (c.id.equals(idOrName) || bare(c.name).equals(bare(idOrName))) return c;
		return null;
	}

	static String bare(String cityName) { return cityName.endsWith("市") ? cityName.substring(0, cityName.length() - 1) : cityName; }

	Member member(int id) { for (Member m : members) if (m.id == id) return m; return null; }
	Member memberByPhone(String phone) { for (Member m : members) if (m.phone != null && m.phone.equals(phone)) return m; return null; }
	Shop shop(int id) { for (Shop s : shops) if (s.id == id) return s; return null; }
	Product product(int id) { for (Product p : products) if (p.id == id) return p; return null; }
	Category category(int id) { for (Category c : categories) if (c.id == id) return c; return null; }
	Brand brand(int id) { for (Brand b : brands) if (b.id == id) return b; return null; }
	Circle circle(int id) { for (Circle c : circles) if (c.id == id) return c; return null; }
	Coupon coupon(int id) { for (Coupon c : coupons) if (c.id == id) return c; return null; }
	Address address(int id) { for (Address a : addresses) if (a.id == id) return a; return null; }
	Note note(int id) { for (Note n : notes) if (n.id == id) return n; return null; }
	Order order(String number) { for (Order o : orders) if (!o.deleted && o.orderNumber.equals(number)) return o; return null; }

	static Module module(Product p, int moduleId) { for (Module m : p.modules) if (m.moduleId == moduleId) return m; return null; }
}
