// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in user's cart. */
public class CartArea implements Area {
	public void register() {
		Api.on("/cart/list", this::list);
		Api.on("/cart/create", this::create);
		Api.on("/cart/update", this::update);
		Api.on("/cart/delete", this::delete);
	}

	/**
	 * json {session} → data {goods_list [GOODS_LIST], goods_num (items in all), goods_amount}.
	 * Without a signed-in session the cart is empty, so signed-out users see no error.
	 */
	JSONObject list(Req req) throws JSONException {
		JSONObject u = req.user();
		JSONArray lines = new JSONArray();
		int num = 0;
		double amount = 0;
		List<JSONObject> rows = u == null ? new ArrayList<JSONObject>() : Store.where(Store.cart, "uid", u.getInt("id"));
		for (JSONObject row : rows) {
			JSONObject g = Store.find(Store.goods, "goods_id", row.getInt("goods_id"));
			int n = row.getInt("goods_number");
			double price = price(g);
			lines.put(new JSONObject().put("rec_id", Api.s(row, "rec_id")).put("goods_id", Api.s(g, "goods_id"))
					.put("goods_name", g.getString("name")).put("goods_price", Api.money(price))
					.put("goods_number", String.valueOf(n)).put("subtotal", Api.num(price * n))
					.put("img", Api.photo(g.getString("img")))
					.put("goods_attr", row.optJSONArray("goods_attr") == null ? new JSONArray() : row.getJSONArray("goods_attr")));
			num += n;
			amount += price * n;
		}
		return Api.ok(new JSONObject().put("goods_list", lines).put("goods_num", num).put("goods_amount", Api.num(amount)));
	}

	/**
	 * json {session, goods_id, spec [value ids], number} → status. The spec ids become goods_attr
	 * {name, value} from the goods' specification [{name, value [{id, label}]}]; the same goods
	 * with the same attributes adds to its row.
	 */
	JSONObject create(Req req) throws JSONException {
		int uid = req.needUser().getInt("id");
		JSONObject g = Store.find(Store.goods, "goods_id", Api.s(req.json, "goods_id"));
		if (g == null) {
			throw new Api.Fail(10001, "商品不存在");
		}
		int number = req.json.optInt("number", 1);
		JSONArray attrs = new JSONArray();
		JSONArray ids = req.json.optJSONArray("spec");
		JSONArray specs = g.optJSONArray("specification");
		for (int i = 0; ids != null && specs != null && i < ids.length(); i++) {
			for (int k = 0; k < specs.length(); k++) {
				JSONObject v = Store.find(specs.getJSONObject(k).getJSONArray("value"), "id", ids.get(i));
				if (v != null) {
					attrs.put(new JSONObject().put("name", Api.s(specs.getJSONObject(k), "name")).put("value", Api.s(v, "label")));
				}
			}
		}
		JSONObject row = null;
		for (JSONObject r : Store.where(Store.cart, "uid", uid)) {
			if (Api.s(r, "goods_id").equals(Api.s(g, "goods_id")) && r.optJSONArray("goods_attr").toString().equals(attrs.toString())) {
				row = r;
			}
		}
		if (row != null) {
			setNumber(row, g, row.getInt("goods_number") + number);
			return Api.ok(null);
		}
		int rec = 0;
		for (JSONObject r : Store.rows(Store.cart)) {
			rec = Math.max(rec, r.getInt("rec_id"));
		}
		row = new JSONObject().put("rec_id", rec + 1).put("uid", uid).put("goods_id", g.getInt("goods_id")).put("goods_attr", attrs);
		setNumber(row, g, number);
		Store.cart.put(row);
		return Api.ok(null);
	}

	/** json {session, rec_id, new_number} → status; the count must be from 1 to the goods in stock. */
	JSONObject update(Req req) throws JSONException {
		JSONObject row = own(req);
		setNumber(row, Store.find(Store.goods, "goods_id", row.getInt("goods_id")), req.json.optInt("new_number"));
		return Api.ok(null);
	}

	/** json {session, rec_id} → status; the row leaves the cart. */
	JSONObject delete(Req req) throws JSONException {
		JSONObject row = own(req);
		Store.cart.remove(Store.rows(Store.cart).indexOf(row));
		return Api.ok(null);
	}

	/** The signed-in user's cart row that json.rec_id names. */
	private static JSONObject own(Req req) throws JSONException {
		int uid = req.needUser().getInt("id");
		JSONObject row = Store.find(Store.cart, "rec_id", Api.s(req.json, "rec_id"));
		if (row == null || row.getInt("uid") != uid) {
			throw new Api.Fail(10002, "购物车中没有这件商品");
		}
		return row;
	}

	/** The goods' line price: its promotion's while that runs, else the shop price. */
	static double price(JSONObject g) throws JSONException {
		String now = Api.now();
		return g.has("promote_price") && now.compareTo(g.getString("promote_start_date")) >= 0
				&& now.compareTo(g.getString("promote_end_date")) <= 0 ? g.getDouble("promote_price") : g.getDouble("shop_price");
	}

	private static void setNumber(JSONObject row, JSONObject g, int n) throws JSONException {
		if (n < 1) {
			throw new Api.Fail(10003, "数量不能小于1");
		}
		if (n > g.optInt("goods_number")) {
			throw new Api.Fail(10004, "库存不足");
		}
		row.put("goods_number", n);
	}
}
