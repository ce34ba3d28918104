// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout and the user's orders (table "orders"), with the shop's tables "shippings"
 * {shipping_id, shipping_name, shipping_fee} and "payments" {pay_id, pay_name}.
 */
public class OrderArea implements Area {
	private static final List<String> STATUS = Arrays.asList("await_pay", "await_ship", "shipped", "finished", "canceled");
	/** The texts the app shows and tests ("等待付款" pays, "等待收货" confirms receipt). */
	private static final List<String> STATUS_TEXT = Arrays.asList("等待付款", "等待发货", "等待收货", "已完成", "已取消");

	public void register() {
		Api.on("/flow/checkOrder", this::checkOrder);
		Api.on("/flow/done", this::done);
		Api.on("/order/list", this::list);
		Api.on("/order/affirmReceived", this::affirmReceived);
		Api.on("/order/cancel", this::cancel);
	}

	/**
	 * json {session, flow_type} → data {consignee (the default address, {} when there is none),
	 * goods_list [GOODS_LIST], shipping_list [{shipping_id, shipping_name, shipping_fee}], payment_list}.
	 */
	JSONObject checkOrder(Req req) throws JSONException {
		int uid = req.needUser().getInt("id");
		JSONArray lines = new JSONArray();
		for (JSONObject it : items(uid, req.json.optInt("flow_type"))) {
			double price = it.getDouble("price");
			int n = it.getInt("goods_number");
			lines.put(new JSONObject().put("goods_id", Api.s(it, "goods_id")).put("goods_name", Api.s(it, "goods_name"))
					.put("goods_price", Api.money(price)).put("goods_number", String.valueOf(n))
					.put("subtotal", Api.num(price * n)).put("img", Api.photo(Api.s(it, "img"))));
		}
		JSONArray shippings = new JSONArray();
		for (JSONObject s : Store.rows(Store.table("shippings"))) {
			shippings.put(new JSONObject().put("shipping_id", Api.s(s, "shipping_id"))
					.put("shipping_name", Api.s(s, "shipping_name")).put("shipping_fee", Api.num(s.getDouble("shipping_fee"))));
		}
		JSONObject a = defaultAddress(uid);
		return Api.ok(new JSONObject().put("consignee", a == null ? new JSONObject() : consignee(a))
				.put("goods_list", lines).put("shipping_list", shippings).put("payment_list", Store.table("payments")));
	}

	/**
	 * json {session, flow_type, pay_id, shipping_id} → data {order_id, order_sn, order_info
	 * {order_id, order_sn, order_amount}}. The order waits for payment; the cart (or the pending
	 * group buys) it was made of is emptied.
	 */
	JSONObject done(Req req) throws JSONException {
		int uid = req.needUser().getInt("id");
		int flowType = req.json.optInt("flow_type");
		List<JSONObject> items = items(uid, flowType);
		JSONObject a = defaultAddress(uid);
		if (a == null) {
			throw new Api.Fail(10011, "请先选择收货地址");
		}
		JSONObject ship = Store.find(Store.table("shippings"), "shipping_id", Api.s(req.json, "shipping_id"));
		if (ship == null) {
			throw new Api.Fail(10012, "请选择配送方式");
		}
		if (Store.find(Store.table("payments"), "pay_id", Api.s(req.json, "pay_id")) == null) {
			throw new Api.Fail(10013, "请选择支付方式");
		}
		double amount = ship.getDouble("shipping_fee");
		for (JSONObject it : items) {
			amount += it.getDouble("price") * it.getInt("goods_number");
		}
		JSONArray orders = Store.table("orders");
		int id = 0;
		for (JSONObject o : Store.rows(orders)) {
			id = Math.max(id, o.getInt("order_id"));
		}
		id++;
		String sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", id);
		orders.put(new JSONObject().put("order_id", id).put("order_sn", sn).put("uid", uid).put("status", "await_pay")
				.put("order_amount", amount).put("shipping_fee", ship.getDouble("shipping_fee"))
				.put("goods", new JSONArray(items)).put("consignee", consignee(a))
				.put("add_time", Api.now()));
		JSONArray used = flowType == -1 ? Store.table("group_pending") : Store.cart;
		for (int i = used.length() - 1; i >= 0; i--) {
			if (used.getJSONObject(i).getInt("uid") == uid) {
				used.remove(i);
			}
		}
		JSONObject info = new JSONObject().put("order_id", id).put("order_sn", sn).put("order_amount", Api.num(amount));
		return Api.ok(new JSONObject().put("order_id", id).put("order_sn", sn).put("order_info", info));
	}

	/** json {session, type ("" for all, or a status), pagination} → data [GOODORDER], newest first. */
	JSONObject list(Req req) throws JSONException {
		String type = Api.s(req.json, "type");
		List<JSONObject> mine = Store.where(Store.table("orders"), "uid", req.needUser().getInt("id"));
		mine.sort(Comparator.comparing((JSONObject o) -> Api.s(o, "add_time")).reversed());
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : mine) {
			if (type.isEmpty() || type.equals(Api.s(o, "status"))) {
				rows.add(order(o));
			}
		}
		return Api.page(rows, req.json.optJSONObject("pagination"));
	}

	/** json {session, order_id}: a shipped order is received and finished. */
	JSONObject affirmReceived(Req req) throws JSONException {
		move(req, "shipped", "finished", "该订单不能确认收货");
		return Api.ok(null);
	}

	/** json {session, order_id}: an unpaid order is cancelled. */
	JSONObject cancel(Req req) throws JSONException {
		move(req, "await_pay", "canceled", "该订单不能取消");
		return Api.ok(null);
	}

	private static void move(Req req, String from, String to, String refusal) throws JSONException {
		int uid = req.needUser().getInt("id");
		JSONObject o = Store.find(Store.table("orders"), "order_id", Api.s(req.json, "order_id"));
		if (o == null || o.getInt("uid") != uid) {
			throw new Api.Fail(10020, "订单不存在");
		}
		if (!from.equals(Api.s(o, "status"))) {
			throw new Api.Fail(10021, refusal);
		}
		o.put("status", to);
	}

	/**
	 * The goods that flow_type checks out, as order goods {goods_id, goods_name, goods_number,
	 * price, img}: the cart (0) or the user's pending group buys (-1). None is refused.
	 */
	private static List<JSONObject> items(int uid, int flowType) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		if (flowType == -1) {
			for (JSONObject p : Store.where(Store.table("group_pending"), "uid", uid)) {
				items.add(new JSONObject().put("goods_id", p.getInt("goods_id")).put("goods_name", Api.s(p, "goods_name"))
						.put("goods_number", p.getInt("goods_number")).put("price", p.getDouble("price")).put("img", Api.s(p, "img")));
			}
		} else {
			for (JSONObject c : Store.where(Store.cart, "uid", uid)) {
				JSONObject g = Store.find(Store.goods, "goods_id", c.getInt("goods_id"));
				items.add(new JSONObject().put("goods_id", g.getInt("goods_id")).put("goods_name", g.getString("name"))
						.put("goods_number", c.getInt("goods_number")).put("price", CartArea.price(g)).put("img", Api.s(g, "img")));
			}
		}
		if (items.isEmpty()) {
			throw new Api.Fail(10010, flowType == -1 ? "没有待结算的团购商品" : "购物车中没有商品");
		}
		return items;
	}

	private static JSONObject defaultAddress(int uid) throws JSONException {
		for (JSONObject a : Store.where(Store.table("addresses"), "uid", uid)) {
			if (a.optInt("default_address") == 1) {
				return a;
			}
		}
		return null;
	}

	private static JSONObject consignee(JSONObject a) throws JSONException {
		JSONObject c = new JSONObject();
		for (String key : new String[] { "consignee", "tel", "province_name", "city_name", "district_name", "address" }) {
			c.put(key, Api.s(a, key));
		}
		return c;
	}

	/** GOODORDER: the order as the order lists show it. */
	private static JSONObject order(JSONObject o) throws JSONException {
		JSONObject c = o.getJSONObject("consignee");
		JSONArray goods = new JSONArray();
		for (JSONObject g : Store.rows(o.getJSONArray("goods"))) {
			goods.put(new JSONObject().put("goods_id", Api.s(g, "goods_id")).put("name", Api.s(g, "goods_name"))
					.put("formated_shop_price", Api.money(g.getDouble("price"))).put("goods_number", Api.s(g, "goods_number"))
					.put("img", Api.photo(Api.s(g, "img"))));
		}
		double amount = o.getDouble("order_amount");
		return new JSONObject().put("order_sn", Api.s(o, "order_sn"))
				.put("order_status", STATUS_TEXT.get(STATUS.indexOf(Api.s(o, "status"))))
				.put("consignee", Api.s(c, "consignee")).put("tel", Api.s(c, "tel"))
				.put("address", Api.s(c, "province_name") + Api.s(c, "city_name") + Api.s(c, "district_name") + Api.s(c, "address"))
				.put("total_fee", Api.money(amount)).put("goods_list", goods)
				.put("order_info", new JSONObject().put("order_id", o.getInt("order_id")).put("order_sn", Api.s(o, "order_sn"))
						.put("order_amount", Api.num(amount)));
	}
}
