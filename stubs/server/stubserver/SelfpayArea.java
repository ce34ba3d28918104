// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Life payments: cities, categories, payees, bills, top-ups, saved numbers and paid orders.
 * Tables: selfpay_cities {region_id, region_name, types[]}, selfpay_merchs {city_id, pay_type,
 * merch_code, merch_name}, selfpay_bills {pay_type, merch, busi_id, cstm_name, cstm_addr, tot_amt
 * (owed) or balance_amt (a phone's balance)}, selfpay_pending (a user's order from check_order),
 * selfpay_codes (saved numbers) and selfpay_orders (paid orders).
 */
public class SelfpayArea implements Area {
	/** The fee that every payment adds to the order amount. */
	static final double FEE = 2;

	public void register() {
		Api.on("/selfpay/city", this::city);
		Api.on("/selfpay/type", this::type);
		Api.on("/selfpay/merch", this::merch);
		Api.on("/selfpay/after_query", req -> query(req, false));
		Api.on("/selfpay/before_query", req -> query(req, true));
		Api.on("/selfpay/check_order", this::checkOrder);
		Api.on("/selfpay/after_pay", this::pay);
		Api.on("/selfpay/before_pay", this::pay);
		Api.on("/selfpay/code_list", this::codeList);
		Api.on("/selfpay/code_delete", this::codeDelete);
		Api.on("/selfpay/order_list", this::orderList);
	}

	/** data [{region_id, region_name}]: the cities served. */
	JSONObject city(Req req) throws JSONException {
		req.needUser();
		JSONArray data = new JSONArray();
		for (JSONObject c : Store.rows(Store.table("selfpay_cities"))) {
			data.put(new JSONObject().put("region_id", Api.s(c, "region_id")).put("region_name", Api.s(c, "region_name")));
		}
		return Api.ok(data);
	}

	/** json {city_id} → data ["water", "cmcc", …]: the categories of that city. */
	JSONObject type(Req req) throws JSONException {
		req.needUser();
		JSONObject c = Store.find(Store.table("selfpay_cities"), "region_id", Api.s(req.json, "city_id"));
		return Api.ok(c == null ? new JSONArray() : c.getJSONArray("types"));
	}

	/** json {pay_type, city_id} → data [{merch_name, merch_code}]: the payees. */
	JSONObject merch(Req req) throws JSONException {
		req.needUser();
		JSONArray data = new JSONArray();
		for (JSONObject m : Store.where(Store.table("selfpay_merchs"), "city_id", Api.s(req.json, "city_id"))) {
			if (Api.s(m, "pay_type").equals(Api.s(req.json, "pay_type"))) {
				data.put(new JSONObject().put("merch_name", Api.s(m, "merch_name")).put("merch_code", Api.s(m, "merch_code")));
			}
		}
		return Api.ok(data);
	}

	/**
	 * json {pay_type, city_id, merch, busi_id} (and tot_amt, the top-up, for a phone) → data {busi_id,
	 * cstm_name, cstm_addr, chnl_date, balance_amt, merch_id, city, type, tot_amt, first ("0" when
	 * the user has not saved this number)}.
	 */
	JSONObject query(Req req, boolean phone) throws JSONException {
		JSONObject u = req.needUser();
		String type = Api.s(req.json, "pay_type"), merch = Api.s(req.json, "merch"), busi = Api.s(req.json, "busi_id");
		JSONObject bill = bill(type, merch, busi);
		if (bill == null) {
			throw new Api.Fail(13001, phone ? "没有这个号码" : "缴费号不存在");
		}
		double amount = phone ? Double.parseDouble(Api.s(req.json, "tot_amt")) : bill.optDouble("tot_amt");
		if (amount <= 0) {
			throw new Api.Fail(13002, "该户号暂无欠费");
		}
		return Api.ok(new JSONObject().put("busi_id", busi).put("cstm_name", Api.s(bill, "cstm_name"))
				.put("cstm_addr", Api.s(bill, "cstm_addr")).put("chnl_date", new SimpleDateFormat("yyyyMMdd").format(new Date()))
				.put("balance_amt", Api.num(bill.optDouble("balance_amt", 0))).put("merch_id", merch)
				.put("city", Api.s(req.json, "city_id")).put("type", type).put("tot_amt", Api.num(amount))
				.put("first", code(u, type, merch, busi) == null ? "0" : "1"));
	}

	/**
	 * json {pay_type, city_id, merch, busi_id, cstm_name, tot_amt, is_save} → the user's pending
	 * order (one at a time), the number saved when is_save is "1"; data {order_amount, type,
	 * user_id, card_bag [{card_sn, balance}] (the user's bound cards)}.
	 */
	JSONObject checkOrder(Req req) throws JSONException {
		JSONObject u = req.needUser();
		JSONObject j = req.json;
		String type = Api.s(j, "pay_type"), merch = Api.s(j, "merch"), busi = Api.s(j, "busi_id");
		if (bill(type, merch, busi) == null) {
			throw new Api.Fail(13001, "缴费号不存在");
		}
		double amount = Double.parseDouble(Api.s(j, "tot_amt"));
		JSONArray pending = Store.table("selfpay_pending");
		remove(pending, Store.find(pending, "uid", u.getInt("id")));
		pending.put(new JSONObject().put("uid", u.getInt("id")).put("pay_type", type).put("city_id", Api.s(j, "city_id"))
				.put("merch", merch).put("busi_id", busi).put("tot_amt", amount));
		JSONArray codes = Store.table("selfpay_codes");
		if (Api.s(j, "is_save").equals("1") && code(u, type, merch, busi) == null) {
			int id = 1;
			for (JSONObject c : Store.rows(codes)) {
				id = Math.max(id, c.getInt("code_id") + 1);
			}
			codes.put(new JSONObject().put("code_id", id).put("uid", u.getInt("id")).put("code", busi)
					.put("city_id", Api.s(j, "city_id")).put("pay_type", type).put("merch_id", merch).put("is_default", "0"));
		}
		JSONArray bag = new JSONArray();
		for (JSONObject b : Store.where(Store.table("card_binds"), "uid", u.getInt("id"))) {
			JSONObject card = Store.find(Store.table("cards"), "card_no", Api.s(b, "card_no"));
			bag.put(new JSONObject().put("card_sn", Api.s(b, "card_no")).put("balance", Api.num(card.optDouble("balance"))));
		}
		return Api.ok(new JSONObject().put("order_amount", Api.num(amount)).put("type", type)
				.put("user_id", u.getString("id")).put("card_bag", bag));
	}

	/**
	 * json {order_amount, card_sn, card_pwd, balance} pays the user's pending order and the fee
	 * from the card: the bill is settled or the phone topped up, a card log and a paid order are
	 * written. A payment taken is answered succeed 0 with 13004, as the app expects.
	 */
	JSONObject pay(Req req) throws JSONException {
		JSONObject u = req.needUser();
		JSONArray pending = Store.table("selfpay_pending");
		JSONObject order = Store.find(pending, "uid", u.getInt("id"));
		if (order == null) {
			throw new Api.Fail(13005, "订单不存在,请重新查询");
		}
		JSONObject card = Store.find(Store.table("cards"), "card_no", Api.s(req.json, "card_sn"));
		if (card == null || !Api.s(card, "password").equals(Api.s(req.json, "card_pwd"))) {
			throw new Api.Fail(13003, "卡号或密码错误");
		}
		double amount = order.getDouble("tot_amt"), total = amount + FEE;
		if (card.getDouble("balance") < total) {
			throw new Api.Fail(13006, "卡里余额不足");
		}
		card.put("balance", Double.parseDouble(Api.num(card.getDouble("balance") - total)));
		JSONObject bill = bill(Api.s(order, "pay_type"), Api.s(order, "merch"), Api.s(order, "busi_id"));
		if (bill.has("balance_amt")) {
			bill.put("balance_amt", Double.parseDouble(Api.num(bill.getDouble("balance_amt") + amount)));
		} else {
			bill.put("tot_amt", 0);
		}
		String time = Api.now();
		String merchName = Api.s(Store.find(Store.table("selfpay_merchs"), "merch_code", Api.s(order, "merch")), "merch_name");
		Store.table("card_logs").put(new JSONObject().put("card_no", Api.s(card, "card_no")).put("time", time)
				.put("amount", -total).put("merch", merchName));
		Store.table("selfpay_orders").put(new JSONObject().put("uid", u.getInt("id")).put("order_time", time)
				.put("busi_id", Api.s(order, "busi_id")).put("total_fee", total).put("merch_name", merchName)
				.put("card_no", Api.s(card, "card_no")));
		remove(pending, order);
		return Api.fail(13004, "缴费成功");
	}

	/** data {amount, codes [{code_id, code, city_name, pay_type, merch_id, merch_name, is_default, city_id}]}. */
	JSONObject codeList(Req req) throws JSONException {
		JSONObject u = req.needUser();
		JSONArray codes = new JSONArray();
		for (JSONObject c : Store.where(Store.table("selfpay_codes"), "uid", u.getInt("id"))) {
			JSONObject city = Store.find(Store.table("selfpay_cities"), "region_id", Api.s(c, "city_id"));
			JSONObject m = Store.find(Store.table("selfpay_merchs"), "merch_code", Api.s(c, "merch_id"));
			codes.put(new JSONObject().put("code_id", Api.s(c, "code_id")).put("code", Api.s(c, "code"))
					.put("city_name", Api.s(city, "region_name")).put("pay_type", Api.s(c, "pay_type"))
					.put("merch_id", Api.s(c, "merch_id")).put("merch_name", Api.s(m, "merch_name"))
					.put("is_default", Api.s(c, "is_default")).put("city_id", Api.s(c, "city_id")));
		}
		return Api.ok(new JSONObject().put("amount", String.valueOf(codes.length())).put("codes", codes));
	}

	/** json {code_id}: removes one of the user's saved numbers. */
	JSONObject codeDelete(Req req) throws JSONException {
		JSONObject u = req.needUser();
		JSONArray codes = Store.table("selfpay_codes");
		JSONObject c = Store.find(codes, "code_id", Api.s(req.json, "code_id"));
		if (c == null || c.getInt("uid") != u.getInt("id")) {
			throw new Api.Fail(13007, "缴费号不存在");
		}
		remove(codes, c);
		return Api.ok(null);
	}

	/** data {amount, orders [{order_time, busi_id, total_fee ("50.00元"), merch_name}]}, newest first. */
	JSONObject orderList(Req req) throws JSONException {
		JSONObject u = req.needUser();
		List<JSONObject> rows = new ArrayList<>(Store.where(Store.table("selfpay_orders"), "uid", u.getInt("id")));
		Collections.reverse(rows);
		JSONArray orders = new JSONArray();
		for (JSONObject o : rows) {
			orders.put(new JSONObject().put("order_time", Api.s(o, "order_time")).put("busi_id", Api.s(o, "busi_id"))
					.put("total_fee", Api.num(o.getDouble("total_fee")) + "元").put("merch_name", Api.s(o, "merch_name")));
		}
		return Api.ok(new JSONObject().put("amount", String.valueOf(orders.length())).put("orders", orders));
	}

	/** The bill or phone account of that category, payee and number, or null. */
	static JSONObject bill(String type, String merch, String busi) throws JSONException {
		for (JSONObject b : Store.where(Store.table("selfpay_bills"), "busi_id", busi)) {
			if (Api.s(b, "pay_type").equals(type) && Api.s(b, "merch").equals(merch)) {
				return b;
			}
		}
		return null;
	}

	/** The user's saved number of that category and payee, or null. */
	static JSONObject code(JSONObject u, String type, String merch, String busi) throws JSONException {
		for (JSONObject c : Store.where(Store.table("selfpay_codes"), "uid", u.getInt("id"))) {
			if (Api.s(c, "code").equals(busi) && Api.s(c, "pay_type").equals(type) && Api.s(c, "merch_id").equals(merch)) {
				return c;
			}
		}
		return null;
	}

	static void remove(JSONArray table, JSONObject row) {
		for (int i = 0; i < table.length(); i++) {
			if (table.optJSONObject(i) == row) {
				table.remove(i);
				return;
			}
		}
	}
}
