/*
 * Stand-in for the legacy program's own server: the /user/ paths. Personal and company sign-in
 * with password checks, SMS registration and password reset, Alipay binding, password change,
 * the coupons each user holds, coupon codes, the member check and the user-action log.
 */
package stubserver.jjzx;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class UserApi {

	/** The app's User.Status codes. */
	private static final String OK = "0";
	private static final String FAIL = "1";
	private static final String TAKEN_NAME = "2";
	private static final String BAD_NAME = "3";
	private static final String BAD_ID = "4";
	private static final String BAD_PHONE = "11";
	private static final String BAD_USER_NAME = "22";
	private static final String TAKEN_ID = "44";

	private final Store store;

	UserApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Wire.Route> paths) {
		paths.put("/user/login.json", new Wire.Route(r -> login(r, false), true));
		paths.put("/user/companyLogin.json", new Wire.Route(r -> login(r, true), true));
		paths.put("/user/register.json", new Wire.Route(this::signUp, true));
		paths.put("/user/findPassword.json", new Wire.Route(this::findPassword, true));
		paths.put("/user/isBindAlipay.json", new Wire.Route(this::isBindAlipay, true));
		paths.put("/user/alipayLogin.json", new Wire.Route(this::alipayLogin, true));
		paths.put("/user/registerBind.json", new Wire.Route(this::registerBind, true));
		paths.put("/user/updatePassword.json", new Wire.Route(this::updatePassword, true));
		paths.put("/user/getCoupons.json", new Wire.Route(this::coupons, true));
		paths.put("/user/getCouponDetail.json", new Wire.Route(this::couponDetail, false));
		paths.put("/user/addCoupon.json", new Wire.Route(this::addCoupon, true));
		paths.put("/user/isMember.json", new Wire.Route(this::isMember, false));
		paths.put("/user/userAction.json", new Wire.Route(this::userAction, false));
	}

	private static JSONObject status(String stauts) {
		JSONObject o = new JSONObject(true);
		o.put("Stauts", stauts);
		return o;
	}

	/** Signed in: the user's data with Stauts 0, and one more sign-in on record. */
	private JSONObject signedIn(JSONObject user) {
		Store.signedIn(user, store.nowText());
		return Wire.ok(Store.userView(user));
	}

	/** Personal accounts sign in on /user/login.json, company accounts on /user/companyLogin.json. */
	private Object login(Wire.Request r, boolean company) {
		JSONObject user = store.userByLogin(r.param("username"));
		if (user == null || user.getBooleanValue("company") != company
				|| !user.getString("password").equals(r.param("password"))) {
			return Wire.ok(status(FAIL));
		}
		action(r.param("actionType"), r.param("mac"), user.getString("GuestId"));
		return signedIn(user);
	}

	/** Checks the form's data, opens the account and texts its password (Stauts 0). */
	private Object signUp(Wire.Request r) {
		String mobile = r.param("mobile");
		String userName = r.param("name");
		String idNumber = r.param("cardIDNo").toUpperCase();
		String problem = newAccountProblem(r.param("realName"), mobile, idNumber);
		if (problem == null && !userName.matches("[A-Za-z0-9_]{4,20}")) {
			problem = BAD_USER_NAME;
		} else if (problem == null && store.userByLogin(userName) != null) {
			problem = TAKEN_NAME;
		}
		if (problem != null) {
			return Wire.ok(status(problem));
		}
		return Wire.ok(Store.userView(store.newUser(userName, r.param("realName"), mobile, idNumber)));
	}

	/** Why the data cannot open an account (a User.Status code), or null. */
	private String newAccountProblem(String realName, String mobile, String idNumber) {
		if (!Store.mobileOk(mobile)) {
			return BAD_PHONE;
		}
		if (Store.find(store.users, "TelMobile", mobile) != null) {
			return FAIL;
		}
		if (!realName.matches("[\\p{IsHan}A-Za-z·. ]{2,20}")) {
			return BAD_NAME;
		}
		if (!Store.idNumberOk(idNumber)) {
			return BAD_ID;
		}
		return Store.find(store.users, "cardIDNo", idNumber.toUpperCase()) != null ? TAKEN_ID : null;
	}

	/** Texts a new password to the account's mobile (Stauts 0), or Stauts 1 for an unknown one. */
	private Object findPassword(Wire.Request r) {
		JSONObject user = Store.find(store.users, "TelMobile", r.param("mobile"));
		if (user == null) {
			return Wire.ok(status(FAIL));
		}
		user.put("password", store.sendPassword(user.getString("TelMobile")));
		return Wire.ok(status(OK));
	}

	private Object isBindAlipay(Wire.Request r) {
		JSONObject user = Store.find(store.users, "alipay", r.param("openId"));
		return user == null ? Wire.ok(status(FAIL)) : signedIn(user);
	}

	/** Signs in with name and password and binds the Alipay id to that (personal) account. */
	private Object alipayLogin(Wire.Request r) {
		String openId = r.param("openId");
		JSONObject user = store.userByLogin(r.param("username"));
		if (openId.isEmpty() || user == null || user.getBooleanValue("company")
				|| !user.getString("password").equals(r.param("password"))) {
			return Wire.ok(status(FAIL));
		}
		bindAlipay(user, openId);
		return signedIn(user);
	}

	/** Opens an account bound to the Alipay id, texts its password and signs it in. */
	private Object registerBind(Wire.Request r) {
		String openId = r.param("openId");
		String mobile = r.param("mobile");
		String problem = openId.isEmpty() ? FAIL : newAccountProblem(r.param("name"), mobile, r.param("ctfid"));
		if (problem != null) {
			return Wire.ok(status(problem));
		}
		JSONObject user = store.newUser(mobile, r.param("name"), mobile, r.param("ctfid").toUpperCase());
		bindAlipay(user, openId);
		return signedIn(user);
	}

	private void bindAlipay(JSONObject user, String openId) {
		JSONObject old;
		while ((old = Store.find(store.users, "alipay", openId)) != null) {
			old.put("alipay", "");
		}
		user.put("alipay", openId);
	}

	/** Stauts 0 changed, 1 no such guest, 2 new password under 6 characters, 3 wrong old one. */
	private Object updatePassword(Wire.Request r) {
		JSONObject user = store.userByGuestId(r.param("guestid"));
		String stauts;
		if (user == null) {
			stauts = FAIL;
		} else if (r.param("newpassword").length() < 6) {
			stauts = "2";
		} else if (!user.getString("password").equals(r.param("oldpassword"))) {
			stauts = "3";
		} else {
			user.put("password", r.param("newpassword"));
			stauts = OK;
		}
		return Wire.ok(status(stauts));
	}

	/**
	 * The user's coupons still valid (Stauts 1): kcouponsv/kcouponscount what they are worth and
	 * how many, ycouponsv/ycouponsvcount the used ones. An unknown user gets Stauts 0.
	 */
	private Object coupons(Wire.Request r) {
		JSONObject user = store.userByLogin(r.param("username"));
		String mobile = r.param("mobile");
		JSONObject result = new JSONObject(true);
		JSONArray list = new JSONArray();
		float usable = 0;
		int usableCount = 0;
		float used = 0;
		int usedCount = 0;
		boolean known = user != null && (mobile.isEmpty() || mobile.equals(user.getString("TelMobile")));
		if (known) {
			JSONArray holdings = user.getJSONArray("coupons");
			for (int i = 0; i < holdings.size(); i++) {
				JSONObject held = holdings.getJSONObject(i);
				JSONObject type = store.couponType(held.getString("type"));
				used += type.getFloatValue("amount") * held.getIntValue("used");
				usedCount += held.getIntValue("used");
				if (held.getIntValue("count") > 0 && !store.expired(type)) {
					usable += type.getFloatValue("amount") * held.getIntValue("count");
					usableCount += held.getIntValue("count");
					list.add(coupon(type, held.getIntValue("count")));
				}
			}
		}
		result.put("Stauts", known ? 1 : 0);
		result.put("ycouponsv", used);
		result.put("ycouponsvcount", usedCount);
		result.put("kcouponsv", usable);
		result.put("kcouponscount", usableCount);
		result.put("couponsDt", list);
		JSONObject pageInfo = new JSONObject();
		pageInfo.put("allPage", list.isEmpty() ? 0 : 1);
		JSONArray pages = new JSONArray();
		pages.add(pageInfo);
		result.put("PageInfo", pages);
		return Wire.ok(result);
	}

	private static JSONObject coupon(JSONObject type, int count) {
		JSONObject o = new JSONObject(true);
		o.put("id", type.getString("id"));
		o.put("Title", type.getString("title"));
		o.put("Amount", type.getFloatValue("amount"));
		o.put("count", count);
		o.put("ResStarttime", type.getString("resStart") + " 00:00:00");
		o.put("ResEndTime", type.getString("resEnd") + " 23:59:59");
		o.put("EndTime", type.getString("end"));
		o.put("UseUnitId", type.getString("useUnitId"));
		o.put("UseFlag", "1");
		return o;
	}

	/** The coupon type's rules; AddDate and ordertimes are the asking user's own. */
	private Object couponDetail(Wire.Request r) throws Wire.Refusal {
		JSONObject type = store.couponType(r.param("couponsId"));
		if (type == null) {
			throw new Wire.Refusal(Wire.NOT_FOUND, "优惠券不存在");
		}
		JSONObject held = Store.holding(store.userByLogin(r.param("username")), type.getString("id"));
		int issued = 0;
		for (int i = 0; i < store.users.size(); i++) {
			JSONObject h = Store.holding(store.users.getJSONObject(i), type.getString("id"));
			issued += h == null ? 0 : h.getIntValue("count") + h.getIntValue("used");
		}
		JSONObject d = new JSONObject(true);
		d.put("LanguageNo", "zh_CN");
		d.put("ID", type.getString("id"));
		d.put("Title", type.getString("title"));
		d.put("CouponID", type.getString("id"));
		d.put("Amount", type.getDoubleValue("amount"));
		d.put("Description", type.getString("description"));
		d.put("UseUnitId", type.getString("useUnitId"));
		d.put("UseCity", type.getString("useCity"));
		d.put("UseRmName", type.getString("useRmName"));
		d.put("UseRmTpId", type.getString("useRmTpId"));
		d.put("AddDate", held == null ? "" : held.getString("addDate"));
		d.put("EndTime", type.getString("end"));
		d.put("ResStartTime", type.getString("resStart"));
		d.put("ResEndTime", type.getString("resEnd"));
		d.put("Circulation", type.getString("circulation"));
		d.put("resnum", String.valueOf(issued));
		d.put("getmaxtimes", type.getString("getMaxTimes"));
		d.put("HasExcludedDate", "0");
		d.put("DateAhead", type.getString("dateAhead"));
		d.put("ordertimes", held == null ? "0" : held.getString("used"));
		d.put("Type", type.getString("type"));
		d.put("Brand", type.getString("brand"));
		return Wire.ok(d);
	}

	/**
	 * Redeems a coupon code for the user (by mobile): Stauts 0 added, -1 no code, 1 unknown code,
	 * 2 expired, 3 invalid, 4 already used, 5 no such member.
	 */
	private Object addCoupon(Wire.Request r) {
		String no = r.param("couponsNo").toUpperCase();
		JSONObject user = store.userByLogin(r.param("username"));
		JSONObject code = Store.find(store.couponCodes, "no", no);
		JSONObject type = code == null ? null : store.couponType(code.getString("type"));
		String stauts;
		if (no.isEmpty()) {
			stauts = "-1";
		} else if (user == null) {
			stauts = "5";
		} else if (code == null) {
			stauts = "1";
		} else if (!code.getBooleanValue("valid")) {
			stauts = "3";
		} else if (code.getBooleanValue("used")) {
			stauts = "4";
		} else if (store.expired(type)) {
			stauts = "2";
		} else {
			JSONObject held = Store.holding(user, type.getString("id"));
			if (held == null) {
				held = new JSONObject(true);
				held.put("type", type.getString("id"));
				held.put("count", 0);
				held.put("used", 0);
				user.getJSONArray("coupons").add(held);
			}
			held.put("count", held.getIntValue("count") + code.getIntValue("count"));
			held.put("addDate", store.nowText());
			code.put("used", true);
			stauts = OK;
		}
		return Wire.ok(status(stauts));
	}

	/** Stauts 1: no account has the mobile, so a guest may book with it; 0: it is a member's. */
	private Object isMember(Wire.Request r) {
		return Wire.ok(status(Store.find(store.users, "TelMobile", r.param("mobile")) == null ? "1" : "0"));
	}

	private Object userAction(Wire.Request r) {
		action(r.param("actionType"), r.param("mac"), r.param("guestId"));
		return Wire.ok(null);
	}

	private void action(String type, String mac, String guestId) {
		JSONObject a = new JSONObject(true);
		a.put("actionType", type);
		a.put("mac", mac);
		a.put("guestId", guestId);
		a.put("time", store.nowText());
		store.actions.add(a);
	}
}
