// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything the server holds, in memory: the tables of seed.json (each a JSONArray of rows) and
 * what requests add to them. Tests read and change these fields directly.
 */
public class Store {
	/** All tables by name, as loaded from seed.json and changed since. */
	public static JSONObject db;
	public static JSONArray users, sessions, goods, categories, brands, players, cart, collects;
	public static JSONObject config, app;

	/** Loads seed.json afresh, dropping every change. */
	public static synchronized void reset() {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			users = table("users");
			sessions = table("sessions");
			goods = table("goods");
			categories = table("categories");
			brands = table("brands");
			players = table("players");
			cart = table("cart");
			collects = table("collects");
			config = db.getJSONObject("config");
			app = db.getJSONObject("app");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The table of that name, made empty when the seed has none. */
	public static JSONArray table(String name) throws JSONException {
		if (!db.has(name)) {
			db.put(name, new JSONArray());
		}
		return db.getJSONArray(name);
	}

	/** The table's rows, for looping and sorting. */
	public static List<JSONObject> rows(JSONArray table) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < table.length(); i++) {
			list.add(table.optJSONObject(i));
		}
		return list;
	}

	/** The first row whose key holds the value (compared as text), or null. */
	public static JSONObject find(JSONArray table, String key, Object value) {
		for (JSONObject row : rows(table)) {
			if (Api.s(row, key).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose key holds the value (compared as text). */
	public static List<JSONObject> where(JSONArray table, String key, Object value) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : rows(table)) {
			if (Api.s(row, key).equals(String.valueOf(value))) {
				list.add(row);
			}
		}
		return list;
	}

	/** Signs the user in with a new session and returns its sid. */
	public static String signIn(JSONObject user) throws JSONException {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(new JSONObject().put("uid", user.getInt("id")).put("sid", sid));
		return sid;
	}
}
