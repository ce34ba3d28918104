// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** Goods search. */
public class GoodsArea implements Area {
	public void register() {
		Api.on("/search", this::search);
	}

	/**
	 * json {filter {keywords, category_id (a top category takes in its children), brand_id,
	 * price_range "min-max" (either may be left out), sort_by, intro}, pagination} → data [goods item].
	 */
	JSONObject search(Req req) throws JSONException {
		JSONObject f = req.json.optJSONObject("filter");
		String keywords = Api.s(f, "keywords").toLowerCase(Locale.ROOT);
		String category = Api.s(f, "category_id");
		String brand = Api.s(f, "brand_id");
		String intro = Api.s(f, "intro");
		String[] range = Api.s(f, "price_range").split("-", -1);
		double min = range[0].isEmpty() ? 0 : Double.parseDouble(range[0]);
		double max = range.length < 2 || range[1].isEmpty() ? 0 : Double.parseDouble(range[1]);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject g : Store.rows(Store.goods)) {
			JSONObject cat = Store.find(Store.categories, "id", Api.s(g, "category_id"));
			double price = g.getDouble("shop_price");
			if (g.getString("name").toLowerCase(Locale.ROOT).contains(keywords)
					&& (category.isEmpty() || category.equals(Api.s(g, "category_id")) || category.equals(Api.s(cat, "parent_id")))
					&& (brand.isEmpty() || brand.equals(Api.s(g, "brand_id")))
					&& price >= min && (max <= 0 || price <= max)
					&& (!intro.equals("promotion") || g.has("promote_price"))) {
				found.add(g);
			}
		}
		String sort = Api.s(f, "sort_by");
		Comparator<JSONObject> order;
		if (sort.equals("sale_desc")) {
			order = Comparator.comparingInt((JSONObject g) -> g.optInt("selled_count")).reversed();
		} else if (sort.equals("price_asc")) {
			order = Comparator.comparingDouble((JSONObject g) -> g.optDouble("shop_price"));
		} else if (sort.equals("price_desc")) {
			order = Comparator.comparingDouble((JSONObject g) -> g.optDouble("shop_price")).reversed();
		} else if (intro.equals("collects DESC")) {
			order = Comparator.comparingInt((JSONObject g) -> g.optInt("collects")).reversed();
		} else {
			order = Comparator.comparing((JSONObject g) -> Api.s(g, "add_time")).reversed();
		}
		found.sort(order);
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject g : found) {
			items.add(item(g));
		}
		return Api.page(items, req.json.optJSONObject("pagination"));
	}

	/**
	 * A goods item as lists show it (SIMPLEGOODS, and GROUP for goods on promotion): goods_id,
	 * name, prices as "¥n元", the promotion's dates, selled_count, img.
	 */
	static JSONObject item(JSONObject g) throws JSONException {
		return new JSONObject().put("goods_id", Api.s(g, "goods_id")).put("name", g.getString("name"))
				.put("shop_price", Api.money(g.getDouble("shop_price")))
				.put("market_price", Api.money(g.getDouble("market_price")))
				.put("promote_price", g.has("promote_price") ? Api.money(g.getDouble("promote_price")) : "")
				.put("promote_start_date", Api.s(g, "promote_start_date"))
				.put("promote_end_date", Api.s(g, "promote_end_date"))
				.put("selled_count", Api.s(g, "selled_count")).put("img", Api.photo(g.getString("img")));
	}
}
