// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prepaid cards: binding, balances, passwords, transactions, transfers, card purchase and paying shop orders.
 * Tables: cards {card_no, password, id_number, balance, status, valid_date}, card_binds {id, uid, card_no},
 * card_logs {card_no, time, amount, merch}, card_transfers {transfer_id, uid, card_sn, transfer_sn, amount,
 * balance (the source card's after it), time}, gouka (card-purchase applications, kept as /gouka_list sends them).
 */
public class CardArea implements Area {
	static final String[] PAY_TYPES = { "现金", "支票", "网银", "其他" };
	static final String[] FACES = { "100", "200", "500", "1000", "5000" };

	public void register() {
		Api.on("/card/list", this::list);
		Api.on("/card/add", this::add);
		Api.on("/card/delete", this::delete);
		Api.on("/card/query", this::query);
		Api.on("/card/update_pwd", this::updatePwd);
		Api.on("/card/system_query", this::systemQuery);
		Api.on("/card/transfer", this::transfer);
		Api.on("/card/transfer_query", this::transferQuery);
		Api.on("/gouka", this::gouka);
		Api.on("/gouka_list", this::goukaList);
		Api.on("/tongda_pay", this::tongdaPay);
	}

	/**
	 * A balance as the app reads it: the plain number and one unit character, e.g. "80元", "120.5元", and
	 * "0元" for an empty card (ToDaKaPayActivity tells "0元" apart).
	 */
	static String yuan(double v) {
		return new BigDecimal(Api.num(v)).stripTrailingZeros().toPlainString() + "元";
	}

	/** Money in cents, so sums compare exactly. */
	static long cents(double v) {
		return Math.round(v * 100);
	}

	/** The card of that number whose password matches; otherwise the request fails. */
	static JSONObject card(String sn, String pwd) {
		JSONObject c = Store.find(Store.db.optJSONArray("cards"), "card_no", sn);
		if (c == null) {
			throw new Api.Fail(14001, "卡号" + sn + "不存在");
		}
		if (!Api.s(c, "password").equals(pwd)) {
			throw new Api.Fail(14002, "卡号或密码错误");
		}
		return c;
	}

	static void log(String cardNo, String time, double amount, String merch) throws JSONException {
		Store.table("card_logs").put(new JSONObject().put("card_no", cardNo).put("time", time)
				.put("amount", amount).put("merch", merch));
	}

	/** Binds the card to the user; fails when any user has it bound. */
	static void bind(JSONObject user, String cardNo) throws JSONException {
		JSONArray binds = Store.table("card_binds");
		if (Store.find(binds, "card_no", cardNo) != null) {
			throw new Api.Fail(14003, "该卡已被绑定");
		}
		int id = 0;
		for (JSONObject b : Store.rows(binds)) {
			id = Math.max(id, b.optInt("id"));
		}
		binds.put(new JSONObject().put("id", id + 1).put("uid", user.getInt("id")).put("card_no", cardNo));
	}

	/** json {session} → data [{id (of the binding), card_sn, status, validity}]. */
	JSONObject list(Req req) throws JSONException {
		JSONObject u = req.needUser();
		JSONArray data = new JSONArray();
		for (JSONObject b : Store.where(Store.table("card_binds"), "uid", u.getInt("id"))) {
			JSONObject c = Store.find(Store.table("cards"), "card_no", Api.s(b, "card_no"));
			data.put(new JSONObject().put("id", b.optInt("id")).put("card_sn", Api.s(c, "card_no"))
					.put("status", Api.s(c, "status")).put("validity", Api.s(c, "valid_date")));
		}
		return Api.ok(data);
	}

	/** json {session, card_add {card_sn, card_pwd}}: binds the card. */
	JSONObject add(Req req) throws JSONException {
		JSONObject u = req.needUser();
		JSONObject a = req.json.optJSONObject("card_add");
		bind(u, Api.s(card(Api.s(a, "card_sn"), Api.s(a, "card_pwd")), "card_no"));
		return Api.ok(null);
	}

	/** json {session, card_id}: unbinds the user's card. */
	JSONObject delete(Req req) throws JSONException {
		JSONObject u = req.needUser();
		JSONArray binds = Store.table("card_binds");
		for (int i = 0; i < binds.length(); i++) {
			JSONObject b = binds.getJSONObject(i);
			if (Api.s(b, "id").equals(Api.s(req.json, "card_id")) && b.getInt("uid") == u.getInt("id")) {
				binds.remove(i);
				return Api.ok(null);
			}
		}
		throw new Api.Fail(14004, "没有这张绑定的卡");
	}

	/**
	 * json {session, card_sn, card_pwd, add_card} → data {balance (yuan), status}. add_card "1" also binds
	 * the card when nobody has it bound; "0" and "" only query.
	 */
	JSONObject query(Req req) throws JSONException {
		JSONObject u = req.needUser();
		JSONObject c = card(Api.s(req.json, "card_sn"), Api.s(req.json, "card_pwd"));
		if (Api.s(req.json, "add_card").equals("1") && Store.find(Store.table("card_binds"), "card_no", Api.s(c, "card_no")) == null) {
			bind(u, Api.s(c, "card_no"));
		}
		return Api.ok(new JSONObject().put("balance", yuan(c.getDouble("balance"))).put("status", Api.s(c, "status")));
	}

	/** json {session, card_pwd {card_sn, card_pwd (old), new_password, confirm_password, ID}}. */
	JSONObject updatePwd(Req req) throws JSONException {
		req.needUser();
		JSONObject p = req.json.optJSONObject("card_pwd");
		JSONObject c = card(Api.s(p, "card_sn"), Api.s(p, "card_pwd"));
		if (!Api.s(c, "id_number").equalsIgnoreCase(Api.s(p, "ID"))) {
			throw new Api.Fail(14005, "身份证号与持卡人不符");
		}
		String pwd = Api.s(p, "new_password");
		if (pwd.length() != 6 || !pwd.equals(Api.s(p, "confirm_password"))) {
			throw new Api.Fail(14006, "新密码必须为6位且两次一致");
		}
		c.put("password", pwd);
		return Api.ok(null);
	}

	/** json {session, card_sn, card_pwd} → data {detail [{date, time, money, merch}]}, newest first. */
	JSONObject systemQuery(Req req) throws JSONException {
		req.needUser();
		JSONObject c = card(Api.s(req.json, "card_sn"), Api.s(req.json, "card_pwd"));
		List<JSONObject> logs = Store.where(Store.table("card_logs"), "card_no", Api.s(c, "card_no"));
		logs.sort(Comparator.comparing((JSONObject l) -> Api.s(l, "time")).reversed());
		JSONArray detail = new JSONArray();
		for (JSONObject l : logs) {
			String t = Api.s(l, "time");
			detail.put(new JSONObject().put("date", t.substring(0, 10)).put("time", t.substring(11))
					.put("money", Api.num(l.getDouble("amount"))).put("merch", Api.s(l, "merch")));
		}
		return Api.ok(new JSONObject().put("detail", detail));
	}

	/** json {session, card_sn, card_pwd, transfer_sn, transfer_money} → data {card_sn, balance}. */
	JSONObject transfer(Req req) throws JSONException {
		JSONObject u = req.needUser();
		JSONObject from = card(Api.s(req.json, "card_sn"), Api.s(req.json, "card_pwd"));
		JSONObject to = Store.find(Store.table("cards"), "card_no", Api.s(req.json, "transfer_sn"));
		if (to == null) {
			throw new Api.Fail(14007, "转入卡号不存在");
		}
		if (to == from) {
			throw new Api.Fail(14007, "转出卡和转入卡不能为同一张卡");
		}
		long money;
		try {
			money = cents(Double.parseDouble(Api.s(req.json, "transfer_money")));
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (money <= 0) {
			throw new Api.Fail(14008, "请输入有效金额");
		}
		if (cents(from.getDouble("balance")) < money) {
			throw new Api.Fail(14009, "余额不足");
		}
		double amount = money / 100.0;
		double balance = (cents(from.getDouble("balance")) - money) / 100.0;
		from.put("balance", balance);
		to.put("balance", (cents(to.getDouble("balance")) + money) / 100.0);
		String time = Api.now();
		log(Api.s(from, "card_no"), time, -amount, "转账转出");
		log(Api.s(to, "card_no"), time, amount, "转账转入");
		JSONArray transfers = Store.table("card_transfers");
		transfers.put(new JSONObject().put("transfer_id", transfers.length() + 1).put("uid", u.getInt("id"))
				.put("card_sn", Api.s(from, "card_no")).put("transfer_sn", Api.s(to, "card_no"))
				.put("amount", amount).put("balance", balance).put("time", time));
		return Api.ok(new JSONObject().put("card_sn", Api.s(from, "card_no")).put("balance", yuan(balance)));
	}

	/**
	 * json {session, start_date, end_date} (yyyy-MM-dd, inclusive; both "" for all) → data {detail
	 * [{transfer_sn, log_info "转账:n元，余额m元", log_time, card_sn}]}: the user's transfers, newest first.
	 */
	JSONObject transferQuery(Req req) throws JSONException {
		JSONObject u = req.needUser();
		String start = Api.s(req.json, "start_date");
		String end = Api.s(req.json, "end_date");
		List<JSONObject> rows = Store.where(Store.table("card_transfers"), "uid", u.getInt("id"));
		rows.sort(Comparator.comparing((JSONObject t) -> Api.s(t, "time")).reversed());
		JSONArray detail = new JSONArray();
		for (JSONObject t : rows) {
			String day = Api.s(t, "time").substring(0, 10);
			if ((start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
				detail.put(new JSONObject().put("transfer_sn", Api.s(t, "transfer_sn")).put("card_sn", Api.s(t, "card_sn"))
						.put("log_time", Api.s(t, "time"))
						.put("log_info", "转账:" + Api.num(t.getDouble("amount")) + "元，余额" + Api.num(t.getDouble("balance")) + "元"));
			}
		}
		return Api.ok(new JSONObject().put("detail", detail));
	}

	/** json {gouka {mc, fptt, lxfs, fkfs "0".."3", bz, mz {"100": n, …}, uid}} (no session): stores the application. */
	JSONObject gouka(Req req) throws JSONException {
		JSONObject g = req.json.optJSONObject("gouka");
		JSONObject mz = g == null ? null : g.optJSONObject("mz");
		JSONObject number = new JSONObject();
		int cards = 0;
		for (String face : FACES) {
			int n = mz == null ? 0 : mz.optInt(face);
			number.put(face, Math.max(0, n));
			cards += Math.max(0, n);
		}
		if (Api.s(g, "mc").isEmpty() || Api.s(g, "fptt").isEmpty() || Api.s(g, "lxfs").isEmpty()) {
			throw new Api.Fail(14010, "填写不能为空");
		}
		if (cards == 0) {
			throw new Api.Fail(14011, "请填写有效购买数量");
		}
		int fkfs = g.optInt("fkfs", -1);
		if (fkfs < 0 || fkfs > 3) {
			throw new Api.Fail(14012, "付款方式有误");
		}
		JSONArray table = Store.table("gouka");
		table.put(new JSONObject().put("gouka_id", table.length() + 1).put("user_id", Api.s(g, "uid"))
				.put("gouka_name", Api.s(g, "mc")).put("fapiao_name", Api.s(g, "fptt")).put("tel", Api.s(g, "lxfs"))
				.put("pay_type", PAY_TYPES[fkfs]).put("status", "未处理").put("bz", Api.s(g, "bz"))
				.put("ip_address", "127.0.0.1").put("add_time", Api.now()).put("number", number));
		return Api.ok(null);
	}

	/** json {session} → data {amount, lists [application]}: the user's applications, newest first. */
	JSONObject goukaList(Req req) throws JSONException {
		JSONObject u = req.needUser();
		List<JSONObject> rows = Store.where(Store.table("gouka"), "user_id", u.getInt("id"));
		rows.sort(Comparator.comparing((JSONObject g) -> Api.s(g, "add_time")).reversed());
		return Api.ok(new JSONObject().put("amount", rows.size()).put("lists", new JSONArray(rows)));
	}

	/**
	 * json {session, card_pay {card_sn "A,B", card_pwd (the first card's), useMoney "30,70", order_sn, amount}}:
	 * takes each card's share, logs it, and moves the user's order from await_pay to await_ship.
	 */
	JSONObject tongdaPay(Req req) throws JSONException {
		JSONObject u = req.needUser();
		JSONObject p = req.json.optJSONObject("card_pay");
		JSONObject order = Store.find(Store.table("orders"), "order_sn", Api.s(p, "order_sn"));
		if (order == null || order.getInt("uid") != u.getInt("id")) {
			throw new Api.Fail(14013, "订单不存在");
		}
		if (!Api.s(order, "status").equals("await_pay")) {
			throw new Api.Fail(14014, "订单已支付");
		}
		String[] sns = Api.s(p, "card_sn").split(",");
		String[] uses = Api.s(p, "useMoney").split(",");
		if (sns.length != uses.length) {
			throw new Api.Fail(14015, "支付数据有误");
		}
		List<JSONObject> cards = new ArrayList<>();
		long[] shares = new long[sns.length];
		long sum = 0;
		for (int i = 0; i < sns.length; i++) {
			JSONObject c = i == 0 ? card(sns[0], Api.s(p, "card_pwd")) : Store.find(Store.table("cards"), "card_no", sns[i]);
			if (c == null || cards.contains(c)) {
				throw new Api.Fail(14001, "卡号" + sns[i] + "不存在");
			}
			try {
				shares[i] = cents(Double.parseDouble(uses[i]));
			} catch (NumberFormatException e) {
				shares[i] = 0;
			}
			if (shares[i] <= 0) {
				throw new Api.Fail(14015, "支付数据有误");
			}
			if (cents(c.getDouble("balance")) < shares[i]) {
				throw new Api.Fail(14009, "卡号" + sns[i] + "余额不足");
			}
			cards.add(c);
			sum += shares[i];
		}
		if (sum != cents(order.getDouble("order_amount"))) {
			throw new Api.Fail(14016, "支付金额与订单金额不符");
		}
		String time = Api.now();
		for (int i = 0; i < cards.size(); i++) {
			JSONObject c = cards.get(i);
			c.put("balance", (cents(c.getDouble("balance")) - shares[i]) / 100.0);
			log(Api.s(c, "card_no"), time, -shares[i] / 100.0, Api.s(Store.config, "shop_name"));
		}
		order.put("status", "await_ship");
		return Api.ok(null);
	}
}
