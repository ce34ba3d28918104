// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Merchants, their categories, cities, business areas and metro lines, and favourite shops. */
public class MerchantArea implements Area {
	public void register() {
		Api.on("/merchant/city", this::city);
		Api.on("/merchant/city_name", this::cityName);
		Api.on("/merchant/category", this::category);
		Api.on("/merchant/metro", this::metro);
		Api.on("/merchant/search", this::search);
		Api.on("/merchant/merchant", this::merchant);
		Api.on("/user/collect_merchant/create", this::collectCreate);
		Api.on("/user/collect_merchant/delete", this::collectDelete);
		Api.on("/user/collect_merchant/list", this::collectList);
	}

	/**
	 * form parent_id (none: the opened cities) → data {level (of the rows: 1 city, 2 business area,
	 * 3 district), more (1 when there are rows), regions [{id, name, parent_id}]}.
	 */
	JSONObject city(Req req) throws JSONException {
		String parentId = req.fields.getOrDefault("parent_id", "").trim();
		JSONObject parent = Store.find(Store.table("cities"), "id", parentId);
		int level = parentId.isEmpty() ? 1 : (parent == null ? 1 : parent.getInt("level")) + 1;
		JSONArray regions = new JSONArray();
		for (JSONObject c : Store.where(Store.table("cities"), "parent_id", parentId.isEmpty() ? "0" : parentId)) {
			regions.put(region(c));
		}
		return Api.ok(new JSONObject().put("level", level).put("more", regions.length() > 0 ? 1 : 0)
				.put("regions", regions));
	}

	/** form region_name → data {regions [{id, name, parent_id}]}: the opened city of that name, or none. */
	JSONObject cityName(Req req) throws JSONException {
		JSONArray regions = new JSONArray();
		for (JSONObject c : Store.where(Store.table("cities"), "name", req.fields.getOrDefault("region_name", "").trim())) {
			if (c.getInt("level") == 1) {
				regions.put(region(c));
			}
		}
		return Api.ok(new JSONObject().put("regions", regions));
	}

	private static JSONObject region(JSONObject c) throws JSONException {
		return new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
				.put("parent_id", Api.s(c, "parent_id"));
	}

	/** data [{id, name}]: the merchant categories. */
	JSONObject category(Req req) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject c : Store.rows(Store.table("merchant_categories"))) {
			data.put(new JSONObject().put("id", Api.s(c, "id")).put("name", c.getString("name")));
		}
		return Api.ok(data);
	}

	/** form region_id (a city) → data [{id, name, metro [{id, name}]}]: the city's metro lines. */
	JSONObject metro(Req req) throws JSONException {
		String cityId = req.fields.getOrDefault("region_id", "").trim();
		JSONObject city = Store.find(Store.table("cities"), "id", cityId);
		if (city == null) {
			throw new Api.Fail(404, "该城市还没开通");
		}
		JSONArray lines = new JSONArray();
		for (JSONObject m : Store.where(Store.table("metros"), "city_id", cityId)) {
			lines.put(new JSONObject().put("id", Api.s(m, "id")).put("name", m.getString("name")));
		}
		return Api.ok(new JSONArray().put(new JSONObject().put("id", cityId).put("name", city.getString("name"))
				.put("metro", lines)));
	}

	/**
	 * json {merchants_filter {keywords, category_id, city_id, area_id, district_id, metro_id ("" or
	 * absent: any), sort_by ("collects DESC": most favourites first; "a.juli_jy": nearest to
	 * now_lat/now_lng first), now_lat, now_lng}, pagination} → data [merchant], juli (km) when the
	 * position is given.
	 */
	JSONObject search(Req req) throws JSONException {
		JSONObject f = req.json.optJSONObject("merchants_filter");
		String keywords = Api.s(f, "keywords").toLowerCase(Locale.ROOT);
		String[] keys = { "cat_id", "city_id", "area_id", "district_id", "metro_id" };
		String[] wanted = { Api.s(f, "category_id"), Api.s(f, "city_id"), Api.s(f, "area_id"),
				Api.s(f, "district_id"), Api.s(f, "metro_id") };
		boolean located = !Api.s(f, "now_lat").isEmpty() && !Api.s(f, "now_lng").isEmpty();
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject m : Store.rows(Store.table("merchants"))) {
			boolean match = m.getString("merchant_name").toLowerCase(Locale.ROOT).contains(keywords);
			for (int i = 0; i < keys.length; i++) {
				match &= wanted[i].isEmpty() || wanted[i].equals(Api.s(m, keys[i]));
			}
			if (match) {
				JSONObject row = merchantRow(m);
				if (located) {
					row.put("juli", Api.num(km(Double.parseDouble(Api.s(f, "now_lat")),
							Double.parseDouble(Api.s(f, "now_lng")), m.getDouble("lat"), m.getDouble("lng"))));
				}
				found.add(row);
			}
		}
		String sort = Api.s(f, "sort_by");
		if (sort.equals("collects DESC")) {
			found.sort(Comparator.comparingInt((JSONObject m) ->
					Store.where(Store.db.optJSONArray("merchant_collects"), "merchant_id", Api.s(m, "merchant_id")).size()).reversed());
		} else if (sort.equals("a.juli_jy") && located) {
			found.sort(Comparator.comparingDouble((JSONObject m) -> Double.parseDouble(Api.s(m, "juli"))));
		}
		return Api.page(found, req.json.optJSONObject("pagination"));
	}

	/** The distance in km between two points (haversine). */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** A merchant as the lists show it (MERCHANTS). */
	static JSONObject merchantRow(JSONObject m) throws JSONException {
		JSONArray cities = Store.table("cities");
		return new JSONObject().put("merchant_id", Api.s(m, "merchant_id")).put("cat_id", Api.s(m, "cat_id"))
				.put("merchant_name", m.getString("merchant_name")).put("city_id", Api.s(m, "city_id"))
				.put("area_id", Api.s(m, "area_id")).put("district_id", Api.s(m, "district_id"))
				.put("metro_id", Api.s(m, "metro_id"))
				.put("area_name", Api.s(Store.find(cities, "id", Api.s(m, "area_id")), "name"))
				.put("region_name", Api.s(Store.find(cities, "id", Api.s(m, "district_id")), "name"))
				.put("metro_name", Api.s(Store.find(Store.table("metros"), "id", Api.s(m, "metro_id")), "name"))
				.put("cat_name", Api.s(Store.find(Store.table("merchant_categories"), "id", Api.s(m, "cat_id")), "name"))
				.put("address", Api.s(m, "address")).put("opening_time", Api.s(m, "opening_time"))
				.put("merchant_description", Api.s(m, "description")).put("lat", Api.s(m, "lat"))
				.put("lng", Api.s(m, "lng")).put("logo_url", Api.photo(m.getString("logo")).getString("thumb"))
				.put("is_active", "1");
	}

	/**
	 * json {session?, merchant_id} → data: the merchant with phone, content (HTML), pictures, and
	 * collected "1"/"0" with the favourite's rec_id for the signed-in user.
	 */
	JSONObject merchant(Req req) throws JSONException {
		JSONObject m = Store.find(Store.table("merchants"), "merchant_id", Api.s(req.json, "merchant_id"));
		if (m == null) {
			throw new Api.Fail(404, "商户不存在");
		}
		JSONObject detail = merchantRow(m).put("phone", Api.s(m, "phone")).put("content", Api.s(m, "content"));
		JSONArray pictures = new JSONArray();
		for (int i = 0; i < m.getJSONArray("pictures").length(); i++) {
			pictures.put(Api.photo(m.getJSONArray("pictures").getString(i)));
		}
		JSONObject collect = collectOf(req.user(), Api.s(m, "merchant_id"));
		return Api.ok(detail.put("pictures", pictures).put("collected", collect == null ? "0" : "1")
				.put("rec_id", collect == null ? "" : Api.s(collect, "rec_id")));
	}

	/** The user's favourite record of the merchant, or null. */
	private static JSONObject collectOf(JSONObject user, String merchantId) throws JSONException {
		if (user == null) {
			return null;
		}
		for (JSONObject c : Store.where(Store.table("merchant_collects"), "uid", Api.s(user, "id"))) {
			if (Api.s(c, "merchant_id").equals(merchantId)) {
				return c;
			}
		}
		return null;
	}

	/** json {session, merchant_id} → data {rec_id}: the merchant becomes a favourite of the user. */
	JSONObject collectCreate(Req req) throws JSONException {
		JSONObject user = req.needUser();
		String merchantId = Api.s(req.json, "merchant_id");
		if (Store.find(Store.table("merchants"), "merchant_id", merchantId) == null) {
			throw new Api.Fail(404, "商户不存在");
		}
		if (collectOf(user, merchantId) != null) {
			throw new Api.Fail(10007, "您已收藏过此商家");
		}
		JSONArray collects = Store.table("merchant_collects");
		int recId = 1;
		for (JSONObject c : Store.rows(collects)) {
			recId = Math.max(recId, c.getInt("rec_id") + 1);
		}
		collects.put(new JSONObject().put("rec_id", recId).put("uid", user.getInt("id"))
				.put("merchant_id", Integer.parseInt(merchantId)));
		return Api.ok(new JSONObject().put("rec_id", String.valueOf(recId)));
	}

	/** json {session, rec_id}: removes the user's favourite. */
	JSONObject collectDelete(Req req) throws JSONException {
		JSONObject user = req.needUser();
		JSONArray collects = Store.table("merchant_collects");
		for (int i = 0; i < collects.length(); i++) {
			JSONObject c = collects.getJSONObject(i);
			if (Api.s(c, "rec_id").equals(Api.s(req.json, "rec_id")) && Api.s(c, "uid").equals(Api.s(user, "id"))) {
				collects.remove(i);
				return Api.ok(null);
			}
		}
		throw new Api.Fail(404, "收藏不存在");
	}

	/** json {session, pagination} → data [{merchant_id, name, thumb, rec_id}]: the user's favourite shops. */
	JSONObject collectList(Req req) throws JSONException {
		JSONObject user = req.needUser();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : Store.where(Store.table("merchant_collects"), "uid", Api.s(user, "id"))) {
			JSONObject m = Store.find(Store.table("merchants"), "merchant_id", Api.s(c, "merchant_id"));
			rows.add(new JSONObject().put("merchant_id", Api.s(m, "merchant_id")).put("name", m.getString("merchant_name"))
					.put("thumb", Api.photo(m.getString("logo")).getString("thumb")).put("rec_id", Api.s(c, "rec_id")));
		}
		return Api.page(rows, req.json.optJSONObject("pagination"));
	}
}
