// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** One request: its path, its fields (query string and form), the form field json, cookies. */
public class Req {
	public final String path;
	/** Query-string and form fields (the form wins). */
	public final Map<String, String> fields = new HashMap<>();
	/** The field "json" parsed; empty when there is none. */
	public final JSONObject json;
	public final Map<String, String> cookies = new HashMap<>();
	/** Set-Cookie values to send with the reply. */
	public final List<String> setCookies = new ArrayList<>();

	Req(HttpExchange ex) throws Exception {
		parse(ex.getRequestURI().getRawQuery());
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		path = fields.getOrDefault("url", "");
		String j = fields.get("json");
		json = j == null || !j.trim().startsWith("{") ? new JSONObject() : new JSONObject(j);
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String c : header.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0) {
					cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
				}
			}
		}
	}

	private void parse(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public void setCookie(String name, String value) {
		setCookies.add(name + "=" + value + "; Path=/");
	}

	/** The user whose signed-in session json.session {uid, sid} names, or null. */
	public JSONObject user() {
		JSONObject session = json.optJSONObject("session");
		String uid = Api.s(session, "uid");
		String sid = Api.s(session, "sid");
		JSONObject signedIn = Store.find(Store.sessions, "sid", sid);
		if (sid.isEmpty() || signedIn == null || !uid.equals(Api.s(signedIn, "uid"))) {
			return null;
		}
		return Store.find(Store.users, "id", uid);
	}

	/** The signed-in user; otherwise the request fails with "请先登录". */
	public JSONObject needUser() {
		JSONObject u = user();
		if (u == null) {
			throw new Api.Fail(Api.NOT_SIGNED_IN, "请先登录");
		}
		return u;
	}
}
