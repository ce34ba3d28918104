// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The shop's configuration, the app's latest version, the home page's banners, news and articles. */
public class HomeArea implements Area {
	public void register() {
		Api.on("/config", this::config);
		Api.on("/check_app", this::checkApp);
		Api.on("/home/data", this::homeData);
		Api.on("/home/typenews", this::typeNews);
		Api.on("/article", this::article);
		Api.on("/home/notices", this::notices);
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

	/** data {player: [PLAYER {action, action_id, url, photo}]}; photo.small is a picture of its own. */
	JSONObject homeData(Req req) throws JSONException {
		JSONArray players = new JSONArray();
		for (JSONObject p : Store.rows(Store.players)) {
			players.put(new JSONObject().put("action", Api.s(p, "action")).put("action_id", Api.s(p, "action_id"))
					.put("url", Api.s(p, "url")).put("photo", Api.photo(p.getString("img"))
					.put("small", Api.photo(p.getString("img") + "_small").getString("small"))));
		}
		return Api.ok(new JSONObject().put("player", players));
	}

	/**
	 * The table "articles": {article_id, cat_id (8 notices, 13 merchant activities, 0 others),
	 * title, short_title, description, is_open, img, add_time, content (HTML)}.
	 * Plain field cat_id → data [the category's articles]: cat 13 as TYPENEWS {id (text), title,
	 * short_title, description, is_open, file_url}, any other as Notices.
	 */
	JSONObject typeNews(Req req) throws JSONException {
		String cat = req.fields.getOrDefault("cat_id", "");
		JSONArray data = new JSONArray();
		for (JSONObject a : Store.where(Store.table("articles"), "cat_id", cat)) {
			data.put(cat.equals("13") ? new JSONObject().put("id", Api.s(a, "article_id")).put("title", Api.s(a, "title"))
					.put("short_title", Api.s(a, "short_title")).put("description", Api.s(a, "description"))
					.put("is_open", Api.s(a, "is_open")).put("file_url", Api.photo(a.getString("img")).getString("url"))
					: notice(a));
		}
		return Api.ok(data);
	}

	/** Notices {id (a number), title, short_title, add_time}. */
	static JSONObject notice(JSONObject a) throws JSONException {
		return new JSONObject().put("id", a.getInt("article_id")).put("title", Api.s(a, "title"))
				.put("short_title", Api.s(a, "short_title")).put("add_time", Api.s(a, "add_time"));
	}

	/** Plain field article_id → data: the article's HTML as text. */
	JSONObject article(Req req) throws JSONException {
		JSONObject a = Store.find(Store.table("articles"), "article_id", req.fields.getOrDefault("article_id", ""));
		if (a == null) {
			throw new Api.Fail(404, "文章不存在");
		}
		return Api.ok(a.getString("content"));
	}

	/** data [Notices]: the notices (cat 8). */
	JSONObject notices(Req req) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject a : Store.where(Store.table("articles"), "cat_id", 8)) {
			data.put(notice(a));
		}
		return Api.ok(data);
	}
}
