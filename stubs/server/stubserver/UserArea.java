// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/** Signing in and the signed-in user's details. */
public class UserArea implements Area {
	public void register() {
		Api.on("/user/signin", this::signin);
		Api.on("/user/info", this::info);
	}

	/** json {name (the mobile number), password} → data {session {uid, sid}, user}. */
	JSONObject signin(Req req) throws JSONException {
		JSONObject u = Store.find(Store.users, "name", Api.s(req.json, "name"));
		if (u == null || !Api.s(u, "password").equals(Api.s(req.json, "password"))) {
			throw new Api.Fail(11001, "用户名或密码错误");
		}
		JSONObject session = new JSONObject().put("uid", u.getInt("id")).put("sid", Store.signIn(u));
		return Api.ok(new JSONObject().put("session", session).put("user", user(u)));
	}

	JSONObject info(Req req) throws JSONException {
		return Api.ok(user(req.needUser()));
	}

	/** USER {id, name, email, rank_level, collection_num (the user's favourite goods, as text)}. */
	static JSONObject user(JSONObject u) throws JSONException {
		return new JSONObject().put("id", u.getInt("id")).put("name", u.getString("name"))
				.put("email", Api.s(u, "email")).put("rank_level", u.optInt("rank_level"))
				.put("collection_num", String.valueOf(Store.where(Store.collects, "uid", u.getInt("id")).size()));
	}
}
