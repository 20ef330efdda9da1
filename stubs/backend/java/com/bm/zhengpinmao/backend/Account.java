// Backend replacement for tests and the start: members, verification codes, profile, addresses,
// ask-to-buy posts, complaints, suggestions and image uploads.
package com.bm.zhengpinmao.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import com.google.gson.JsonObject;

final class Account {

	private static final Random RANDOM = new Random();

	static void register(Map<String, Backend.Handler> h) {
		h.put("login", Account::login);
		h.put("obtainVCode", Account::obtainVCode);
		h.put("checkVCode", Account::checkVCode);
		h.put("regMember", Account::regMember);
		h.put("register", Account::registerPlain);
		h.put("findPassword", Account::findPassword);
		h.put("updatePassword", Account::updatePassword);
		h.put("updateMember", Account::updateMember);
		h.put("updateIcon", Account::updateIcon);
		h.put("checkThirdLogin", Account::checkThirdLogin);
		h.put("thirdLogin", Account::thirdLogin);
		h.put("addSuggestFeedBack", Account::suggestion);
		h.put("complaint", Account::complaint);
		h.put("getAddress", Account::addresses);
		h.put("getDefaultAddress", Account::defaultAddress);
		h.put("addAddress", Account::addAddress);
		h.put("alterAdress", Account::alterAddress);
		h.put("deleteAddress", Account::deleteAddress);
		h.put("buyList", Account::buyList);
		h.put("feedBackList", Account::myNotes);
		h.put("getBuy", Account::note);
		h.put("buy", Account::addNote);
		h.put("updateFeedBack", Account::updateNote);
		h.put("deleteFeedBack", Account::deleteNote);
		h.put("buy/uploadImg", Account::upload);
	}

	static JsonObject withMember(Store.Member m) {
		JsonObject data = new JsonObject();
		data.add("member", Req.tree(m));
		return Req.ok(data);
	}

	// ---- log in, register, passwords ----

	/** name = phone. Wrong phone or password: "0"/PARAM_ERROR; banned member: "0"/USER_IS_FORBID (UserLoginActivity). */
	static JsonObject login(Req r) {
		String phone = r.str("name"), password = r.str("password");
		if (phone == null || password == null) return Req.fail("PARAM_NULL");
		Store.Member m = r.s.memberByPhone(phone);
		if (m == null || !password.equals(m.password)) return Req.fail("PARAM_ERROR");
		if (m.banned) return Req.fail("USER_IS_FORBID");
		return withMember(m);
	}

	/** Issues a 6-digit code and returns it (the app compares it itself). type=fp: password recovery, else registration. */
	static JsonObject obtainVCode(Req r) {
		String phone = r.str("phone");
		if (phone == null) return Req.fail("PARAM_NULL");
		boolean recovery = "fp".equals(r.str("type"));
		Store.Member m = r.s.memberByPhone(phone);
		if (recovery && m == null) return Req.fail("param_not_exist");
		if (!recovery && m != null) return Req.fail("PARAM_EXISTPARAM_EXIST");
		Store.VCode v = new Store.VCode();
		v.code = String.format("%06d", RANDOM.nextInt(1000000));
		v.type = recovery ? "fp" : "reg";
		r.s.vcodes.put(phone, v);
		JsonObject data = new JsonObject();
		data.addProperty("vCode", v.code);
		data.addProperty("phone", phone);
		return Req.ok(data);
	}

	static JsonObject checkVCode(Req r) {
		String phone = r.str("phone");
		Store.VCode v = phone == null ? null : r.s.vcodes.get(phone);
		if (v == null || !v.code.equals(r.str("vCode"))) return Req.fail("Code_or_mobile_error");
		v.checked = true;
		JsonObject data = new JsonObject();
		data.addProperty("phone", phone);
		return Req.ok(data);
	}

	static JsonObject regMember(Req r) {
		String phone = r.str("phone"), name = r.str("name"), password = r.str("password");
		if (phone == null || name == null || password == null) return Req.fail("PARAM_NULL");
		if (r.s.memberByPhone(phone) != null) return Req.fail("PARAM_EXIST");
		Store.VCode v = r.s.vcodes.get(phone);
		if (v == null || !"reg".equals(v.type) || !v.code.equals(r.str("vCode"))) return Req.fail("Code_or_mobile_error");
		r.s.vcodes.remove(phone);
		return withMember(newMember(r.s, phone, name, password));
	}

	/** The second registration step (UserRegisterFinishActivity): the phone was proven in the first. */
	static JsonObject registerPlain(Req r) {
		String phone = r.str("phone"), name = r.str("name"), password = r.str("password");
		if (phone == null || name == null || password == null) return Req.fail("PARAM_NULL");
		if (r.s.memberByPhone(phone) != null) return Req.fail("PARAM_EXIST");
		return withMember(newMember(r.s, phone, name, password));
	}

	static Store.Member newMember(Store s, String phone, String name, String password) {
		Store.Member m = new Store.Member();
		m.id = s.newId();
		m.phone = phone;
		m.name = name;
		m.password = password;
		s.members.add(m);
		return m;
	}

	/** Needs a recovery code that checkVCode accepted for this phone. */
	static JsonObject findPassword(Req r) {
		String phone = r.str("phone"), password = r.str("password");
		if (phone == null || password == null) return Req.fail("PARAM_NULL");
		Store.Member m = r.s.memberByPhone(phone);
		if (m == null) return Req.fail("param_not_exist");
		Store.VCode v = r.s.vcodes.get(phone);
		if (v == null || !v.checked || !"fp".equals(v.type)) return Req.fail("Code_or_mobile_error");
		r.s.vcodes.remove(phone);
		m.password = password;
		return Req.ok();
	}

	/** A wrong old password is refused with msg "password is error" (AlterUserPwdActivity). */
	static JsonObject updatePassword(Req r) {
		Store.Member m = r.member("id");
		if (m == null) return Req.fail("param_not_exist");
		if (r.str("newPassword") == null) return Req.fail("PARAM_NULL");
		if (!m.password.equals(r.str("password"))) return Req.fail("password is error");
		m.password = r.str("newPassword");
		return Req.ok();
	}

	static JsonObject updateMember(Req r) {
		Store.Member m = r.member("id");
		if (m == null) return Req.fail("param_not_exist");
		if (r.str("name") != null) m.name = r.str("name");
		if (r.str("email") != null) m.email = r.str("email");
		return withMember(m);
	}

	static JsonObject updateIcon(Req r) {
		Store.Member m = r.member("id");
		if (m == null) return Req.fail("param_not_exist");
		if (r.str("icon") == null) return Req.fail("PARAM_NULL");
		m.icon = r.str("icon");
		return withMember(m);
	}

	/** "0" means: no member has this third-party id yet (the app then goes to registration). */
	static JsonObject checkThirdLogin(Req r) {
		String thirdId = r.str("thirdId");
		for (Store.Member m : r.s.members) {
			if (thirdId != null && thirdId.equals(m.thirdId)) return m.banned ? Req.fail("USER_IS_FORBID") : withMember(m);
		}
		return Req.fail("param_not_exist");
	}

	/** Registers a third-party user, or links the id to the member who has the phone. */
	static JsonObject thirdLogin(Req r) {
		String thirdId = r.str("thirdId"), phone = r.str("phone");
		if (thirdId == null) return Req.fail("PARAM_NULL");
		for (Store.Member m : r.s.members) if (thirdId.equals(m.thirdId)) return withMember(m);
		Store.Member m = phone == null ? null : r.s.memberByPhone(phone);
		if (m == null) {
			m = newMember(r.s, phone, r.str("name"), null);
			m.icon = r.str("userPhoto");
		}
		m.thirdId = thirdId;
		return withMember(m);
	}

	// ---- suggestions and complaints ----

	static JsonObject suggestion(Req r) {
		if (r.str("content") == null) return Req.fail("PARAM_NULL");
		Store.Suggestion x = new Store.Suggestion();
		x.memberid = r.str("memberid");
		x.email = r.str("email");
		x.content = r.str("content");
		r.s.suggestions.add(x);
		return Req.ok();
	}

	static JsonObject complaint(Req r) {
		if (r.str("title") == null || r.str("content") == null) return Req.fail("PARAM_NULL");
		Store.Complaint c = new Store.Complaint();
		c.memberId = r.str("memberId");
		c.title = r.str("title");
		c.content = r.str("content");
		c.email = r.str("email");
		c.username = r.str("username");
		c.phone = r.str("phone");
		c.img1 = r.str("img1"); c.img2 = r.str("img2"); c.img3 = r.str("img3"); c.img4 = r.str("img4"); c.img5 = r.str("img5");
		r.s.complaints.add(c);
		return Req.ok();
	}

	// ---- addresses ----

	static List<Store.Address> addressesOf(Store s, int memberId) {
		List<Store.Address> l = new ArrayList<Store.Address>();
		for (Store.Address a : s.addresses) if (a.memberId == memberId) l.add(a);
		l.sort(Comparator.comparingInt((Store.Address a) -> -a.isDefault).thenComparingInt(a -> a.id));
		return l;
	}

	static JsonObject addresses(Req r) {
		Store.Member m = r.member("memberId");
		if (m == null) return Req.fail("param_not_exist");
		JsonObject answer = Req.ok();
		Req.data(answer).add("shopAddressList", Req.arr(r.page(answer, addressesOf(r.s, m.id))));
		return answer;
	}

	/** The default address, else the first; data without shopAddress when the member has none. */
	static JsonObject defaultAddress(Req r) {
		Store.Member m = r.member("memberId");
		if (m == null) return Req.fail("param_not_exist");
		List<Store.Address> l = addressesOf(r.s, m.id);
		JsonObject data = new JsonObject();
		if (!l.isEmpty()) data.add("shopAddress", Req.tree(l.get(0)));
		return Req.ok(data);
	}

	static JsonObject addAddress(Req r) {
		Store.Member m = r.member("memberId");
		if (m == null) return Req.fail("param_not_exist");
		if (r.str("receiveName") == null || r.str("receivePhone") == null || r.str("receiveAddress") == null) return Req.fail("PARAM_NULL");
		Store.Address a = new Store.Address();
		a.id = r.s.newId();
		a.memberId = m.id;
		a.isDefault = addressesOf(r.s, m.id).isEmpty() ? 1 : 0;
		fillAddress(r, a);
		r.s.addresses.add(a);
		JsonObject data = new JsonObject();
		data.add("shopAddress", Req.tree(a));
		return Req.ok(data);
	}

	static JsonObject alterAddress(Req r) {
		Store.Address a = r.s.address(r.num("id", -1));
		if (a == null) return Req.fail("param_not_exist");
		fillAddress(r, a);
		JsonObject data = new JsonObject();
		data.add("shopAddress", Req.tree(a));
		return Req.ok(data);
	}

	private static void fillAddress(Req r, Store.Address a) {
		if (r.str("receiveName") != null) a.receiveName = r.str("receiveName");
		if (r.str("receivePhone") != null) a.receivePhone = r.str("receivePhone");
		if (r.str("receiveAddress") != null) a.receiveAddress = r.str("receiveAddress");
		if (r.str("postalCode") != null) a.postalCode = r.str("postalCode");
		if (r.num("areaId", 0) > 0) {
			a.areaId = r.num("areaId", 0);
			a.areaName = r.s.areaName(a.areaId);
		}
	}

	static JsonObject deleteAddress(Req r) {
		Store.Address a = r.s.address(r.num("receiveId", -1));
		if (a == null || a.memberId != r.num("memberId", -1)) return Req.fail("param_not_exist");
		r.s.addresses.remove(a);
		List<Store.Address> rest = addressesOf(r.s, a.memberId);
		if (a.isDefault == 1 && !rest.isEmpty()) rest.get(0).isDefault = 1;
		return Req.ok();
	}

	// ---- ask-to-buy posts ----

	static JsonObject noteJson(Store s, Store.Note n) {
		JsonObject o = Req.tree(n);
		Store.Member m = n.memberid == null ? null : s.member(parse(n.memberid));
		if (m != null) {
			o.addProperty("nickname", m.name);
			if (m.icon != null) o.addProperty("icon", m.icon);
		}
		return o;
	}

	private static int parse(String v) {
		try { return Integer.parseInt(v); } catch (NumberFormatException e) { return -1; }
	}

	private static JsonObject notes(Req r, String field, java.util.function.Predicate<Store.Note> keep) {
		List<Store.Note> l = new ArrayList<Store.Note>();
		for (Store.Note n : r.s.notes) if (keep.test(n)) l.add(n);
		l.sort(Comparator.comparingInt((Store.Note n) -> -n.id));
		JsonObject answer = Req.ok();
		Req.data(answer).add(field, Req.arr(r.page(answer, l), n -> noteJson(r.s, n)));
		return answer;
	}

	/** The city's posts (areaname), newest first. */
	static JsonObject buyList(Req r) {
		String city = r.str("areaname");
		return notes(r, "rows", n -> city == null || (n.areaname != null && Store.bare(n.areaname).equals(Store.bare(city))));
	}

	static JsonObject myNotes(Req r) {
		String member = r.str("memberid");
		if (member == null) return Req.fail("PARAM_NULL");
		return notes(r, "feedlist", n -> member.equals(n.memberid));
	}

	static JsonObject note(Req r) {
		Store.Note n = r.s.note(r.num("id", -1));
		if (n == null) return Req.fail("param_not_exist");
		JsonObject data = new JsonObject();
		data.add("content", noteJson(r.s, n));
		return Req.ok(data);
	}

	static JsonObject addNote(Req r) {
		if (r.str("title") == null || r.str("content") == null) return Req.fail("PARAM_NULL");
		Store.Note n = new Store.Note();
		n.id = r.s.newId();
		n.memberid = r.str("memberId");
		n.createdate = Store.now();
		fillNote(r, n);
		r.s.notes.add(n);
		JsonObject data = new JsonObject();
		data.add("content", noteJson(r.s, n));
		return Req.ok(data);
	}

	/** Only the poster may change a post; new images replace the slots they name. */
	static JsonObject updateNote(Req r) {
		Store.Note n = r.s.note(r.num("id", -1));
		if (n == null) return Req.fail("param_not_exist");
		if (n.memberid == null || !n.memberid.equals(r.str("memberId"))) return Req.fail("PARAM_ILLEGAL");
		fillNote(r, n);
		JsonObject data = new JsonObject();
		data.add("content", noteJson(r.s, n));
		return Req.ok(data);
	}

	private static void fillNote(Req r, Store.Note n) {
		if (r.str("title") != null) n.title = r.str("title");
		if (r.str("content") != null) n.content = r.str("content");
		if (r.str("username") != null) n.username = r.str("username");
		if (r.str("phone") != null) n.phone = r.str("phone");
		if (r.str("areaname") != null) n.areaname = r.str("areaname");
		if (r.str("img1") != null) n.img1 = r.str("img1");
		if (r.str("img2") != null) n.img2 = r.str("img2");
		if (r.str("img3") != null) n.img3 = r.str("img3");
		if (r.str("img4") != null) n.img4 = r.str("img4");
		if (r.str("img5") != null) n.img5 = r.str("img5");
	}

	static JsonObject deleteNote(Req r) {
		Store.Note n = r.s.note(r.num("id", -1));
		if (n == null) return Req.fail("param_not_exist");
		r.s.notes.remove(n);
		return Req.ok();
	}

	// ---- image upload (multipart, parts img1..img5) ----

	/** Answers bean.ImageUrls: {"status":"1","urls":{"img1":url,...},"img1":url,...}. */
	static JsonObject upload(Req r) {
		if (r.files.isEmpty()) {
			JsonObject o = Req.fail("PARAM_NULL");
			o.add("urls", new JsonObject());
			return o;
		}
		JsonObject answer = Req.ok();
		JsonObject urls = new JsonObject();
		for (Map.Entry<String, Store.Upload> e : new TreeMap<String, Store.Upload>(r.files).entrySet()) {
			Store.Upload up = e.getValue();
			up.name = "up" + r.s.newId();
			r.s.uploads.put(up.name, up);
			String url = r.root + "/img/" + up.name + (up.contentType.contains("jpeg") ? ".jpg" : ".png");
			urls.addProperty(e.getKey(), url);
			answer.addProperty(e.getKey(), url);
		}
		answer.add("urls", urls);
		return answer;
	}
}
