/*
 * Stand-in for the hotel app's own server: the wallet. Each user's bills (money in and out of
 * the balance) are kept in the store; the balance is their sum. Also the balance help text and
 * the bank cards a user paid with before.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;

final class WalletApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Billing.direction: money in, money out. */
	private static final String IN = "101";
	private static final String OUT = "102";

	private final Store store;

	WalletApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Protocol.Handler> paths) {
		paths.put("/user/union/balanceamount", this::amount);
		paths.put("/user/union/balancenotice", this::notice);
		paths.put("/user/union/balancelist", this::list);
		paths.put("/user/union/getUnionpayCardnoHistory", this::cards);
	}

	/** The user's bills, oldest first (a new list is kept for a user who has none). */
	private static JSONArray bills(Store store, JSONObject user) {
		JSONObject all = store.wallet.getJSONObject("bills");
		JSONArray bills = all.getJSONArray(user.getString("userId"));
		if (bills == null) {
			bills = new JSONArray();
			all.put(user.getString("userId"), bills);
		}
		return bills;
	}

	/** The user's balance in yuan: the sum of their bills. */
	static long balance(Store store, JSONObject user) {
		long sum = 0;
		JSONArray bills = bills(store, user);
		for (int i = 0; i < bills.size(); i++) {
			sum += bills.getJSONObject(i).getLongValue("amount");
		}
		return sum;
	}

	/**
	 * Books a bill now: a positive amount (yuan) goes into the balance, a negative one (an order
	 * paid by balance) comes out of it. orderId is the order's number, "" for none.
	 */
	static JSONObject addBill(Store store, JSONObject user, long amount, String title, String orderId) {
		JSONObject bill = new JSONObject(true);
		bill.put("time", LocalDateTime.now().format(TIME));
		bill.put("amount", amount);
		bill.put("title", title);
		bill.put("orderId", orderId == null ? "" : orderId);
		bills(store, user).add(bill);
		return bill;
	}

	/** The signed-in user, when the card number sent is theirs. */
	private static JSONObject owner(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		if (!r.param("cardNo").equals(user.getString("cardno"))) {
			throw new Protocol.Refusal(0, "卡号与当前账户不符");
		}
		return user;
	}

	/** BalanceAmountModel: the balance as a whole number of yuan. */
	private Object amount(Protocol.Request r) throws Protocol.Refusal {
		JSONObject result = new JSONObject();
		result.put("amountLefts", String.valueOf(balance(store, owner(r))));
		return Protocol.ok(result);
	}

	/** BalanceHelpModel: the help text of the balance screen. */
	private Object notice(Protocol.Request r) throws Protocol.Refusal {
		r.requireUser();
		JSONObject result = new JSONObject();
		result.put("notice", store.wallet.getString("notice"));
		return Protocol.ok(result);
	}

	/**
	 * One page (pageIndex from 1, pageSize rows) of the user's bills, newest first, all or only
	 * those of one direction ("101" in, "102" out); each with the balance after it.
	 */
	private Object list(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = owner(r);
		String direction = r.param("direction");
		int size = Math.max(1, (int) r.number("pageSize", 15));
		int index = Math.max(1, (int) r.number("pageIndex", 1));
		JSONArray bills = bills(store, user);
		JSONArray picked = new JSONArray();
		long left = 0;
		for (int i = 0; i < bills.size(); i++) {
			JSONObject b = bills.getJSONObject(i);
			long amount = b.getLongValue("amount");
			left += amount;
			String dir = amount < 0 ? OUT : IN;
			if (direction.isEmpty() || direction.equals(dir)) {
				picked.add(0, billing(user, b, dir, left));
			}
		}
		JSONArray page = new JSONArray();
		for (int i = (index - 1) * size; i < picked.size() && i < index * size; i++) {
			page.add(picked.get(i));
		}
		JSONObject result = new JSONObject(true);
		result.put("contentList", page);
		result.put("pageIndex", String.valueOf(index));
		result.put("pageSize", String.valueOf(size));
		result.put("pageCount", String.valueOf((picked.size() + size - 1) / size));
		result.put("totalCount", String.valueOf(picked.size()));
		return Protocol.ok(result);
	}

	/** A bill as the app's Billing: amounts without sign, the time in epoch milliseconds. */
	private JSONObject billing(JSONObject user, JSONObject bill, String direction, long left) {
		String orderId = bill.getString("orderId");
		String innerId = "";
		for (int i = 0; i < store.orders.size() && !orderId.isEmpty(); i++) {
			if (orderId.equals(store.orders.getJSONObject(i).getString("orderId"))) {
				innerId = store.orders.getJSONObject(i).getString("innerId");
			}
		}
		long time = LocalDateTime.parse(bill.getString("time"), TIME).atZone(ZoneId.systemDefault())
				.toInstant().toEpochMilli();
		JSONObject b = new JSONObject(true);
		b.put("amAccountID", "A" + user.getString("cardno"));
		b.put("customerID", user.getString("userId"));
		b.put("cardNO", user.getString("cardno"));
		b.put("direction", direction);
		b.put("amounts", String.valueOf(Math.abs(bill.getLongValue("amount"))));
		b.put("amountLefts", String.valueOf(left));
		b.put("source", bill.getString("title"));
		b.put("status", "1");
		b.put("createTime", String.valueOf(time));
		b.put("orderID", orderId);
		b.put("innerId", innerId);
		return b;
	}

	/** BankCardResult: the cards the user paid with before, the last used first. */
	private Object cards(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONArray cards = store.wallet.getJSONObject("cards").getJSONArray(user.getString("userId"));
		JSONObject result = new JSONObject();
		result.put("history", cards == null ? new JSONArray() : cards);
		return Protocol.ok(result);
	}
}
