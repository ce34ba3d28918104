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
			double price = g.getDouble("shop_price");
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
}
