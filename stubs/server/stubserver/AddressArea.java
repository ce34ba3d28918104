// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A user's addresses and the address regions (table "regions" {id, name, parent_id}). */
public class AddressArea implements Area {
	private static final String[] FIELDS = { "consignee", "tel", "mobile", "email", "zipcode", "address",
			"country", "province", "city", "district" };

	public void register() {
		Api.on("/address/list", this::list);
		Api.on("/address/info", this::info);
		Api.on("/address/add", this::add);
		Api.on("/address/update", this::update);
		Api.on("/address/delete", this::delete);
		Api.on("/address/setDefault", this::setDefault);
		Api.on("/region", this::region);
	}

	/** json {session} → data [ADDRESS], in the order they were added. */
	JSONObject list(Req req) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject row : Store.where(Store.table("addresses"), "uid", req.needUser().getInt("id"))) {
			data.put(address(row));
		}
		return Api.ok(data);
	}

	/** json {session, address_id} → data ADDRESS. */
	JSONObject info(Req req) throws JSONException {
		return Api.ok(address(own(req)));
	}

	/** json {session, address: {consignee, tel, email, zipcode, address, country, province, city, district}}. */
	JSONObject add(Req req) throws JSONException {
		JSONObject user = req.needUser();
		JSONArray table = Store.table("addresses");
		int id = 0;
		for (JSONObject row : Store.rows(table)) {
			id = Math.max(id, row.getInt("address_id"));
		}
		JSONObject row = new JSONObject().put("address_id", id + 1).put("uid", user.getInt("id"));
		// A user's first address (or one added while none is default) becomes the default.
		row.put("default_address", Store.find(mine(user), "default_address", 1) == null ? 1 : 0);
		table.put(fill(row, req.json.optJSONObject("address")));
		return Api.ok(null);
	}

	/** json {session, address_id, address: {…as add}}. */
	JSONObject update(Req req) throws JSONException {
		fill(own(req), req.json.optJSONObject("address"));
		return Api.ok(null);
	}

	/** json {session, address_id}. */
	JSONObject delete(Req req) throws JSONException {
		JSONObject row = own(req);
		JSONArray table = Store.table("addresses");
		for (int i = 0; i < table.length(); i++) {
			if (table.getJSONObject(i) == row) {
				table.remove(i);
			}
		}
		return Api.ok(null);
	}

	/** json {session, address_id}: that address becomes the user's one default. */
	JSONObject setDefault(Req req) throws JSONException {
		JSONObject row = own(req);
		for (JSONObject other : Store.rows(mine(req.needUser()))) {
			other.put("default_address", other == row ? 1 : 0);
		}
		return Api.ok(null);
	}

	/** json {parent_id} → data {regions: [{id, name, parent_id}]}, in the table's order. */
	JSONObject region(Req req) throws JSONException {
		JSONArray regions = new JSONArray();
		for (JSONObject r : Store.where(Store.table("regions"), "parent_id", Api.s(req.json, "parent_id"))) {
			regions.put(new JSONObject().put("id", r.getInt("id")).put("name", r.getString("name"))
					.put("parent_id", r.getInt("parent_id")));
		}
		return Api.ok(new JSONObject().put("regions", regions));
	}

	/** The signed-in user's address that json.address_id names; otherwise the request fails. */
	private static JSONObject own(Req req) throws JSONException {
		JSONObject row = Store.find(mine(req.needUser()), "address_id", Api.s(req.json, "address_id"));
		if (row == null) {
			throw new Api.Fail(8, "地址不存在");
		}
		return row;
	}

	private static JSONArray mine(JSONObject user) throws JSONException {
		return new JSONArray(Store.where(Store.table("addresses"), "uid", user.getInt("id")));
	}

	/** Copies the sent fields into the row and names its regions. */
	private static JSONObject fill(JSONObject row, JSONObject sent) throws JSONException {
		for (String key : FIELDS) {
			row.put(key, Api.s(sent, key));
		}
		for (String key : new String[] { "province", "city", "district" }) {
			JSONObject region = Store.find(Store.table("regions"), "id", row.getString(key));
			row.put(key + "_name", region == null ? "" : region.getString("name"));
		}
		return row;
	}

	/** ADDRESS as the app reads it: the row with its address_id as "id". */
	private static JSONObject address(JSONObject row) throws JSONException {
		JSONObject a = new JSONObject().put("id", row.getInt("address_id"));
		for (String key : FIELDS) {
			a.put(key, Api.s(row, key));
		}
		for (String key : new String[] { "province_name", "city_name", "district_name" }) {
			a.put(key, Api.s(row, key));
		}
		return a.put("default_address", row.optInt("default_address"));
	}
}
