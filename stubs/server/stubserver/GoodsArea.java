// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Goods: search, categories, brands, the detail and the user's favourite goods. */
public class GoodsArea implements Area {
	public void register() {
		Api.on("/search", this::search);
		Api.on("/category", this::category);
		Api.on("/brand", this::brand);
		Api.on("/goods", this::goods);
		Api.on("/goods/desc", this::desc);
		Api.on("/user/collect/create", this::collectCreate);
		Api.on("/user/collect/list", this::collectList);
		Api.on("/user/collect/delete", this::collectDelete);
	}

	/** The top categories with their children, after a first "全部分类" entry with none. */
	JSONObject category(Req req) throws JSONException {
		JSONArray data = new JSONArray().put(new JSONObject().put("id", "").put("name", "全部分类").put("children", new JSONArray()));
		for (JSONObject top : Store.where(Store.categories, "parent_id", 0)) {
			JSONArray children = new JSONArray();
			for (JSONObject c : Store.where(Store.categories, "parent_id", top.getInt("id"))) {
				children.put(new JSONObject().put("id", Api.s(c, "id")).put("name", c.getString("name")));
			}
			data.put(new JSONObject().put("id", Api.s(top, "id")).put("name", top.getString("name")).put("children", children));
		}
		return Api.ok(data);
	}

	/**
	 * json {category_id (absent or "" for all)} → data [BRAND]: first "全部品牌" (brand_id ""), then
	 * the brands that have goods in the category or its children.
	 */
	JSONObject brand(Req req) throws JSONException {
		String category = Api.s(req.json, "category_id");
		JSONArray data = new JSONArray().put(new JSONObject().put("brand_id", "").put("brand_name", "全部品牌"));
		for (JSONObject b : Store.rows(Store.brands)) {
			for (JSONObject g : Store.where(Store.goods, "brand_id", b.getInt("brand_id"))) {
				if (inCategory(g, category)) {
					data.put(new JSONObject().put("brand_id", Api.s(b, "brand_id")).put("brand_name", b.getString("brand_name")));
					break;
				}
			}
		}
		return Api.ok(data);
	}

	/** True when category is "" or the goods' category or that category's parent. */
	static boolean inCategory(JSONObject g, String category) {
		JSONObject cat = Store.find(Store.categories, "id", Api.s(g, "category_id"));
		return category.isEmpty() || category.equals(Api.s(g, "category_id")) || category.equals(Api.s(cat, "parent_id"));
	}

	static JSONObject find(JSONObject json) {
		JSONObject g = Store.find(Store.goods, "goods_id", Api.s(json, "goods_id"));
		if (g == null) {
			throw new Api.Fail(10001, "商品不存在");
		}
		return g;
	}

	/**
	 * json {session?, goods_id} → data GOODS: prices as "¥n元", the promotion, pictures,
	 * specification, and collected "1" with the favourite's rec_id when the user has it.
	 */
	JSONObject goods(Req req) throws JSONException {
		JSONObject g = find(req.json);
		JSONObject u = req.user();
		JSONObject collect = null;
		for (JSONObject c : u == null ? new ArrayList<JSONObject>() : Store.where(Store.collects, "uid", u.getInt("id"))) {
			if (Api.s(c, "goods_id").equals(Api.s(g, "goods_id"))) {
				collect = c;
			}
		}
		JSONObject item = item(g);
		return Api.ok(new JSONObject().put("goods_id", item.get("goods_id")).put("goods_name", item.get("name"))
				.put("shop_price", item.get("shop_price")).put("market_price", item.get("market_price"))
				.put("promote_price", item.get("promote_price")).put("promote_start_date", item.get("promote_start_date"))
				.put("promote_end_date", item.get("promote_end_date")).put("selled_count", item.get("selled_count"))
				.put("collected", collect == null ? "0" : "1").put("rec_id", Api.s(collect, "rec_id"))
				.put("pictures", new JSONArray().put(item.get("img")))
				.put("specification", g.has("specification") ? g.getJSONArray("specification") : new JSONArray()));
	}

	/** json {goods_id} → data: the description as HTML. */
	JSONObject desc(Req req) throws JSONException {
		JSONObject g = find(req.json);
		return Api.ok("<h3>" + g.getString("name") + "</h3><p>" + Api.s(g, "desc") + "</p>");
	}

	/** json {session, goods_id} → data {rec_id}; the goods counts one favourite more. */
	JSONObject collectCreate(Req req) throws JSONException {
		int uid = req.needUser().getInt("id");
		JSONObject g = find(req.json);
		int rec = 0;
		for (JSONObject c : Store.rows(Store.collects)) {
			if (c.getInt("uid") == uid && Api.s(c, "goods_id").equals(Api.s(g, "goods_id"))) {
				throw new Api.Fail(10008, "您已收藏过此商品");
			}
			rec = Math.max(rec, c.getInt("rec_id"));
		}
		Store.collects.put(new JSONObject().put("rec_id", rec + 1).put("uid", uid).put("goods_id", g.getInt("goods_id")));
		g.put("collects", g.optInt("collects") + 1);
		return Api.ok(new JSONObject().put("rec_id", String.valueOf(rec + 1)));
	}

	/** json {session, pagination} → data [COLLECT_LIST], the newest first. */
	JSONObject collectList(Req req) throws JSONException {
		List<JSONObject> mine = Store.where(Store.collects, "uid", req.needUser().getInt("id"));
		mine.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("rec_id")).reversed());
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : mine) {
			JSONObject item = item(Store.find(Store.goods, "goods_id", c.getInt("goods_id")));
			rows.add(new JSONObject().put("rec_id", Api.s(c, "rec_id")).put("goods_id", item.get("goods_id"))
					.put("name", item.get("name")).put("shop_price", item.get("shop_price"))
					.put("selled_count", item.get("selled_count")).put("img", item.get("img")));
		}
		return Api.page(rows, req.json.optJSONObject("pagination"));
	}

	/** json {session, rec_id}: removes the user's favourite; the goods counts one fewer. */
	JSONObject collectDelete(Req req) throws JSONException {
		int uid = req.needUser().getInt("id");
		for (int i = 0; i < Store.collects.length(); i++) {
			JSONObject c = Store.collects.getJSONObject(i);
			if (c.getInt("uid") == uid && Api.s(c, "rec_id").equals(Api.s(req.json, "rec_id"))) {
				Store.collects.remove(i);
				JSONObject g = Store.find(Store.goods, "goods_id", c.getInt("goods_id"));
				g.put("collects", Math.max(0, g.optInt("collects") - 1));
				return Api.ok(null);
			}
		}
		throw new Api.Fail(10009, "收藏不存在");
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
			double price = g.getDouble("shop_price");
			if (g.getString("name").toLowerCase(Locale.ROOT).contains(keywords) && inCategory(g, category)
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
