/*
 * Stand-in for the hotel app's own server: accounts. Phone or card sign-in (person or company
 * account) checked against the stored users, SMS codes for registering and resetting a
 * password, the profile, sign-out, binding WeChat to the signed-in account, Alipay sign-in of
 * an Alipay user bound at a password sign-in.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class AccountApi {

	private final Store store;

	AccountApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Protocol.Handler> paths) {
		paths.put("/user/union/authphone", this::authPhone);
		paths.put("/user/union/show", this::show);
		paths.put("/user/union/modify", this::modify);
		paths.put("/user/union/logout", this::logout);
		paths.put("/user/union/sendpwdmsg", this::sendCode);
		paths.put("/user/union/register", this::registerUser);
		paths.put("/user/union/modifyforgetmsg", this::resetPassword);
		paths.put("/user/union/modifypwd", this::changePassword);
		paths.put("/user/v1/authwx", this::weixin);
		paths.put("/user/union/getAlipayLoginSign", this::alipaySign);
		paths.put("/user/union/alipayLogin", this::alipayLogin);
		paths.put("/userhome/v1/userabout", this::about);
	}

	private static boolean phoneLike(String phone) {
		return phone.matches("1\\d{10}");
	}

	/**
	 * UserAuthResult: a user token for a phone or card number and its password, on the right
	 * tab (is_enterprise 1 for a company account); type "9" signs in with the phone's SMS code
	 * and the account holder's name instead. A sent alipayUserId is bound to the account. A wrong
	 * phone or password is a plain failure with its message (stats 12 to 14 mean an ended session).
	 */
	private Object authPhone(Protocol.Request r) {
		String login = r.param("username");
		JSONObject user = store.userByLogin(login);
		if ("9".equals(r.param("type"))) {
			if (user == null) {
				return Protocol.fail("该手机号未注册");
			}
			if (!r.param("gstname").isEmpty() && !r.param("gstname").equals(user.getString("name"))) {
				return Protocol.fail("姓名与账户不符");
			}
			if (!store.takeSmsCode(login, r.param("code"))) {
				return Protocol.fail("验证码错误");
			}
		} else {
			if (user == null || !user.getString("password").equals(r.param("password"))) {
				return Protocol.fail("用户名或密码错误");
			}
			boolean company = "1".equals(r.param("is_enterprise"));
			if (company != (user.getIntValue("is_enterprise") == 1)) {
				return Protocol.fail(company ? "该账号不是企业账号，请使用个人登录" : "企业账号请使用企业登录");
			}
			if (!r.param("alipayUserId").isEmpty()) {
				user.put("alipayUserId", r.param("alipayUserId"));
			}
		}
		JSONObject result = new JSONObject(true);
		result.put("token", store.newUserToken(user));
		result.put("uid", user.getString("uid"));
		return Protocol.answer(1, "登录成功", result);
	}

	/** User: the signed-in user's profile. */
	private Object show(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONObject result = new JSONObject(true);
		for (String key : new String[] { "uid", "userId", "name", "phone", "email", "idcard", "cardno",
				"pointTotal", "vipName", "is_enterprise" }) {
			result.put(key, user.get(key));
		}
		return Protocol.ok(result);
	}

	/**
	 * Changes the name (nick), the phone (unused by another account) and the ID card (set once),
	 * each one that is sent (the profile screen sends them together); nothing changes unless all
	 * are valid.
	 */
	private Object modify(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		boolean nick = r.params.containsKey("nick");
		boolean phone = r.params.containsKey("phone");
		boolean idcard = r.params.containsKey("idcard");
		if (!nick && !phone && !idcard) {
			return Protocol.fail("没有要修改的内容");
		}
		if (nick && r.param("nick").isEmpty()) {
			return Protocol.fail("姓名不能为空");
		}
		if (phone) {
			JSONObject other = store.userByLogin(r.param("phone"));
			if (!phoneLike(r.param("phone"))) {
				return Protocol.fail("请输入正确的手机号");
			}
			if (other != null && other != user) {
				return Protocol.fail("该手机号已被其他账号使用");
			}
		}
		if (idcard) {
			if (!user.getString("idcard").isEmpty()) {
				return Protocol.fail("身份证号已设置，不能修改");
			}
			if (!r.param("idcard").matches("\\d{17}[\\dXx]")) {
				return Protocol.fail("请输入正确的身份证号");
			}
		}
		if (nick) {
			user.put("name", r.param("nick"));
		}
		if (phone) {
			user.put("phone", r.param("phone"));
		}
		if (idcard) {
			user.put("idcard", r.param("idcard").toUpperCase());
		}
		return Protocol.answer(1, "修改成功", null);
	}

	/** Ends the token's session; the app takes only msg "success" as signed out. */
	private Object logout(Protocol.Request r) throws Protocol.Refusal {
		r.requireUser();
		store.signOut(r.token);
		return Protocol.answer(1, "success", null);
	}

	/**
	 * Sends a six-digit code to the phone (kept as its last code): act "0" registers (a new
	 * phone), "9" resets a password (a registered phone).
	 */
	private Object sendCode(Protocol.Request r) {
		String phone = r.param("phone");
		if (!phoneLike(phone)) {
			return Protocol.fail("请输入正确的手机号");
		}
		boolean known = store.userByLogin(phone) != null;
		if ("0".equals(r.param("act")) && known) {
			return Protocol.fail("该手机号已注册");
		}
		if ("9".equals(r.param("act")) && !known) {
			return Protocol.fail("该手机号未注册");
		}
		store.newSmsCode(phone);
		return Protocol.answer(1, "验证码已发送", null);
	}

	/**
	 * RegisterResult (read whole by view.UserRegisterActivity): a new member with the next card
	 * number. Stat 3 when the phone is registered already (the screen closes), 2 for an input
	 * the user can correct.
	 */
	private Object registerUser(Protocol.Request r) {
		String phone = r.param("phone");
		if (store.userByLogin(phone) != null) {
			return Protocol.answer(3, "该手机号已注册，请直接登录", null);
		}
		if (!phoneLike(phone)) {
			return Protocol.answer(2, "请输入正确的手机号", null);
		}
		if (r.param("nick").isEmpty()) {
			return Protocol.answer(2, "请填写姓名", null);
		}
		if (r.param("password").length() < 6) {
			return Protocol.answer(2, "密码至少6位", null);
		}
		if (!store.takeSmsCode(phone, r.param("vcode"))) {
			return Protocol.answer(2, "验证码错误", null);
		}
		int n = store.nextSerial();
		// The data's members hold some of these numbers (U1001, U2001).
		for (int i = 0; i < store.users.size(); i++) {
			if (("U" + n).equals(store.users.getJSONObject(i).getString("userId"))) {
				n = store.nextSerial();
				i = -1;
			}
		}
		JSONObject user = new JSONObject(true);
		user.put("userId", "U" + n);
		user.put("uid", String.valueOf(n));
		user.put("phone", phone);
		user.put("password", r.param("password"));
		user.put("name", r.param("nick"));
		user.put("gender", r.param("gender"));
		user.put("cardno", store.site.getString("cardPrefix") + String.format("%05d", n));
		user.put("email", "");
		user.put("idcard", "");
		user.put("vipName", store.site.getString("newMemberTier"));
		user.put("pointTotal", "0");
		user.put("is_enterprise", 0);
		user.put("favorites", new JSONArray());
		user.put("corporations", new JSONObject());
		user.put("activitiesSeen", new JSONArray());
		store.users.add(user);
		JSONObject result = new JSONObject(true);
		result.put("cardno", user.getString("cardno"));
		result.put("password", user.getString("password"));
		return Protocol.answer(1, "注册成功", result);
	}

	/** A new password for the phone, with its last SMS code and (when sent) the holder's name. */
	private Object resetPassword(Protocol.Request r) {
		String phone = r.param("phone");
		JSONObject user = store.userByLogin(phone);
		if (user == null) {
			return Protocol.fail("该手机号未注册");
		}
		if (r.param("code").isEmpty()) {
			return Protocol.fail("请输入验证码");
		}
		if (!r.param("name").isEmpty() && !r.param("name").equals(user.getString("name"))) {
			return Protocol.fail("姓名与账户不符");
		}
		if (r.param("newpwd").length() < 6) {
			return Protocol.fail("密码至少6位");
		}
		if (!store.takeSmsCode(phone, r.param("code"))) {
			return Protocol.fail("验证码错误");
		}
		user.put("password", r.param("newpwd"));
		return Protocol.answer(1, "密码已重置", null);
	}

	/** The signed-in user's new password, given the old one and the card number (or phone). */
	private Object changePassword(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		String card = r.param("cardno");
		if (!card.equals(user.getString("cardno")) && !card.equals(user.getString("phone"))) {
			return Protocol.fail("卡号与当前账户不符");
		}
		if (!r.param("oldpwd").equals(user.getString("password"))) {
			return Protocol.fail("原密码错误");
		}
		if (r.param("newpwd").length() < 6) {
			return Protocol.fail("密码至少6位");
		}
		user.put("password", r.param("newpwd"));
		return Protocol.answer(1, "密码修改成功", null);
	}

	/**
	 * UserAuthResult: binds the WeChat authorization code to the signed-in account and answers
	 * its token; without a signed-in account or a code, refused.
	 */
	private Object weixin(Protocol.Request r) {
		JSONObject user = r.user();
		if (user == null) {
			return Protocol.fail("请先登录后再绑定微信");
		}
		if (r.param("code").isEmpty()) {
			return Protocol.fail("微信授权失败");
		}
		user.put("weixinCode", r.param("code"));
		JSONObject result = new JSONObject(true);
		result.put("token", r.token);
		result.put("uid", user.getString("uid"));
		return Protocol.ok(result);
	}

	/** AlipayLoginSignResult: the auth request for this sign-in attempt. */
	private Object alipaySign(Protocol.Request r) {
		JSONObject alipay = store.site.getJSONObject("alipay");
		JSONObject result = new JSONObject();
		result.put("content", "apiname=com.alipay.account.auth&app_id=" + alipay.getString("appId")
				+ "&biz_type=openservice&pid=" + alipay.getString("pid")
				+ "&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=" + store.nextSerial()
				+ "&auth_type=AUTHACCOUNT&sign_type=RSA");
		return Protocol.ok(result);
	}

	/**
	 * AlipayAuthResult: an Alipay user bound to an account (a password sign-in that carried its
	 * alipayUserId) gets isBindAliPay 1 and a token; one not bound yet gets isBindAliPay 0.
	 */
	private Object alipayLogin(Protocol.Request r) {
		if (r.param("userId").isEmpty() || r.param("authcode").isEmpty()) {
			return Protocol.fail("支付宝授权失败");
		}
		JSONObject result = new JSONObject(true);
		result.put("isBindAliPay", 0);
		for (int i = 0; i < store.users.size(); i++) {
			JSONObject user = store.users.getJSONObject(i);
			if (r.param("userId").equals(user.getString("alipayUserId"))) {
				result.put("isBindAliPay", 1);
				result.put("token", store.newUserToken(user));
			}
		}
		return Protocol.ok(result);
	}

	/** MoreBean (read whole by view.MoreActivity): the "more" rows in their groups. */
	private Object about(Protocol.Request r) {
		JSONArray groups = new JSONArray();
		JSONArray source = store.site.getJSONArray("about");
		for (int g = 0; g < source.size(); g++) {
			JSONArray group = new JSONArray();
			JSONArray items = source.getJSONArray(g);
			for (int i = 0; i < items.size(); i++) {
				JSONObject s = items.getJSONObject(i);
				JSONObject item = new JSONObject(true);
				item.put("name", s.getString("name"));
				item.put("type", s.getString("type"));
				item.put("logo", store.img(s.getString("logo")));
				if (s.containsKey("path")) {
					item.put("param", store.base + s.getString("path"));
				}
				if ("share".equals(s.getString("type"))) {
					String link = store.base + "/web/promotion";
					JSONObject weixin = new JSONObject(true);
					weixin.put("title", s.getString("shareTitle"));
					weixin.put("data", s.getString("shareText"));
					weixin.put("url", link);
					item.put("weixin", weixin);
					item.put("sms", s.getString("shareText") + " " + link);
					item.put("weibo", s.getString("shareText") + " " + link);
				}
				group.add(item);
			}
			groups.add(group);
		}
		JSONObject result = new JSONObject();
		result.put("items", groups);
		return Protocol.ok(result);
	}
}
