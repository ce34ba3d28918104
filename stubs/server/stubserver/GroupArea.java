// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group buys (table groups {id, goods_id, group_name, price, start_date, end_date, valid_goods,
 * restrict_amount, img, desc}) and joining one, which leaves it as the user's pending group-buy
 * order in group_pending for the checkout (flow_type -1).
 */
public class GroupArea implements Area {
	public void register() {
		Api.on("/group", this::list);
		Api.on("/group_view", this::view);
		Api.on("/group_view/desc", this::desc);
		Api.on("group_buy", this::buy);
	}

	static JSONArray groups() throws JSONException {
		return Store.table("groups");
	}

	static JSONObject find(Req req) {
		try {
			JSONObject g = Store.find(groups(), "id", Api.s(req.json, "group_id"));
			if (g != null) {
				return g;
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		throw new Api.Fail(10001, "团购不存在");
	}

	/** json {page, count} (at the top level) → data [MYGroup]. */
	JSONObject list(Req req) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : Store.rows(groups())) {
			JSONObject goods = Store.find(Store.goods, "goods_id", g.getInt("goods_id"));
			rows.add(new JSONObject().put("id", g.getInt("id")).put("goods_id", g.getInt("goods_id"))
					.put("group_name", g.getString("group_name")).put("goods_name", goods.getString("name"))
					.put("goods_thumb", Api.photo(g.getString("img")).getString("thumb"))
					.put("formated_cur_price", Api.money(g.getDouble("price")))
					.put("formated_start_date", g.getString("start_date")).put("formated_end_date", g.getString("end_date")));
		}
		return Api.page(rows, req.json);
	}

	/** json {group_id} → data GROUP_VIEW; status is "2" once it has ended, else "1". */
	JSONObject view(Req req) throws JSONException {
		JSONObject g = find(req);
		JSONObject img = Api.photo(g.getString("img"));
		return Api.ok(new JSONObject().put("id", Api.s(g, "id")).put("goods_id", Api.s(g, "goods_id"))
				.put("group_name", g.getString("group_name"))
				.put("status", Api.now().compareTo(g.getString("end_date")) > 0 ? "2" : "1")
				.put("formated_cur_price", Api.money(g.getDouble("price"))).put("valid_goods", Api.s(g, "valid_goods"))
				.put("restrict_amount", Api.s(g, "restrict_amount"))
				.put("formated_start_date", g.getString("start_date")).put("formated_end_date", g.getString("end_date"))
				.put("img", img).put("pictures", new JSONArray().put(img)).put("specification", new JSONArray()));
	}

	/** json {group_id} → data: the description as HTML. */
	JSONObject desc(Req req) throws JSONException {
		JSONObject g = find(req);
		return Api.ok("<h3>" + g.getString("group_name") + "</h3><p>" + Api.s(g, "desc") + "</p>");
	}

	/**
	 * json {session, group_id, specification} → status. While the group buy runs, one piece of it
	 * becomes the user's pending group-buy order, in place of any earlier one.
	 */
	JSONObject buy(Req req) throws JSONException {
		int uid = req.needUser().getInt("id");
		JSONObject g = find(req);
		if (Api.now().compareTo(g.getString("start_date")) < 0) {
			throw new Api.Fail(10010, "活动未开始");
		}
		if (Api.now().compareTo(g.getString("end_date")) > 0) {
			throw new Api.Fail(10011, "活动已结束");
		}
		JSONArray pending = Store.table("group_pending");
		int rec = 0;
		for (int i = pending.length() - 1; i >= 0; i--) {
			rec = Math.max(rec, pending.getJSONObject(i).getInt("rec_id"));
			if (pending.getJSONObject(i).getInt("uid") == uid) {
				pending.remove(i);
			}
		}
		JSONObject goods = Store.find(Store.goods, "goods_id", g.getInt("goods_id"));
		pending.put(new JSONObject().put("rec_id", rec + 1).put("uid", uid).put("group_id", g.getInt("id"))
				.put("goods_id", g.getInt("goods_id")).put("goods_name", goods.getString("name"))
				.put("price", g.getDouble("price")).put("goods_number", 1).put("img", g.getString("img")));
		return Api.ok(null);
	}
}
