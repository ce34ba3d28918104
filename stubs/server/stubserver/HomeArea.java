// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The shop's configuration, the app's latest version and the home page's banners. */
public class HomeArea implements Area {
	public void register() {
		Api.on("/config", this::config);
		Api.on("/check_app", this::checkApp);
		Api.on("/home/data", this::homeData);
	}

	JSONObject config(Req req) throws JSONException {
		return Api.ok(Store.config);
	}

	/** json {version} → data {version (the latest), ljdz (its download url; "" when the client has it)}. */
	JSONObject checkApp(Req req) throws JSONException {
		String latest = Store.app.getString("version");
		boolean older = compare(Api.s(req.json, "version"), latest) < 0;
		return Api.ok(new JSONObject().put("version", latest)
				.put("ljdz", older ? Store.app.getString("download_url") : ""));
	}

	/** Compares dotted version numbers part by part ("2.1" < "2.10"); a missing part counts as 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** data {player: [PLAYER {action, action_id, url, photo}]}. */
	JSONObject homeData(Req req) throws JSONException {
		JSONArray players = new JSONArray();
		for (JSONObject p : Store.rows(Store.players)) {
			players.put(new JSONObject().put("action", Api.s(p, "action")).put("action_id", Api.s(p, "action_id"))
					.put("url", Api.s(p, "url")).put("photo", Api.photo(p.getString("img"))));
		}
		return Api.ok(new JSONObject().put("player", players));
	}
}
