// A small working stand-in of the shop's API server, for tests and the start command.
package stubserver;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signing in and up, the signed-in user's details and passwords. An SMS code is kept in the table
 * "sms" {sid, kind ("signup" | "pwd"), mobile, code, reset_code, uid}, tied to the cookie SMS_COOKIE
 * that the sending reply sets; no SMS gateway runs here, so the text goes to the server's console.
 * The code is never answered: the server checks the code that the app sends back.
 */
public class UserArea implements Area {
	static final String SMS_COOKIE = "sms_sid";

	public void register() {
		Api.on("/user/signin", this::signin);
		Api.on("/user/info", this::info);
		Api.on("/token_aes", this::token);
		Api.on("/user/mobile_send", this::mobileSend);
		Api.on("/user/signup", this::signup);
		Api.on("/user/get_pwd_send", this::pwdSend);
		Api.on("/user/get_pwd_yz", this::pwdCheck);
		Api.on("/user/get_edit_pwd", this::pwdReset);
		Api.on("/user/edit_pwd", this::editPwd);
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

	/** → data {token}, good for one SMS request. */
	JSONObject token(Req req) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		Store.table("sms_tokens").put(new JSONObject().put("token", token));
		return Api.ok(new JSONObject().put("token", token));
	}

	/** json {token, mobile}: texts the sign-up code for a mobile not yet registered. */
	JSONObject mobileSend(Req req) throws JSONException {
		String mobile = Api.s(req.json, "mobile");
		useToken(Api.s(req.json, "token"));
		if (Store.find(Store.users, "name", mobile) != null) {
			throw new Api.Fail(11012, "该手机号已注册");
		}
		return sendCode(req, "signup", mobile, null);
	}

	/** json {name (the mobile), password, email, field, verifycode} with the cookie of mobile_send. */
	JSONObject signup(Req req) throws JSONException {
		String name = Api.s(req.json, "name");
		JSONObject sms = sms(req, "signup");
		if (sms == null || !Api.s(sms, "mobile").equals(name)
				|| !Api.s(sms, "code").equals(Api.s(req.json, "verifycode"))) {
			throw new Api.Fail(11012, "验证码错误");
		}
		if (Store.find(Store.users, "name", name) != null) {
			throw new Api.Fail(11012, "该手机号已注册");
		}
		int id = 0;
		for (JSONObject u : Store.rows(Store.users)) {
			id = Math.max(id, u.getInt("id"));
		}
		Store.users.put(new JSONObject().put("id", id + 1).put("name", name)
				.put("password", Api.s(req.json, "password")).put("email", Api.s(req.json, "email")).put("rank_level", 0));
		remove(Store.table("sms"), sms);
		return Api.ok(null);
	}

	/** form {mobile, token}: texts the code for resetting a registered user's password. */
	JSONObject pwdSend(Req req) throws JSONException {
		String mobile = req.fields.getOrDefault("mobile", "").trim();
		useToken(req.fields.getOrDefault("token", ""));
		JSONObject u = Store.find(Store.users, "name", mobile);
		if (u == null) {
			throw new Api.Fail(11013, "该手机号未注册");
		}
		return sendCode(req, "pwd", mobile, u.getInt("id"));
	}

	/** form {mobile, sms_verifycode} with the cookie of get_pwd_send → data {code, uid}, for get_edit_pwd. */
	JSONObject pwdCheck(Req req) throws JSONException {
		JSONObject sms = sms(req, "pwd");
		if (sms == null || !Api.s(sms, "mobile").equals(req.fields.getOrDefault("mobile", ""))
				|| !Api.s(sms, "code").equals(req.fields.getOrDefault("sms_verifycode", ""))) {
			throw new Api.Fail(11012, "验证码错误");
		}
		String code = UUID.randomUUID().toString().replace("-", "");
		sms.put("reset_code", code);
		return Api.ok(new JSONObject().put("code", code).put("uid", Api.s(sms, "uid")));
	}

	/** json {code, session {uid}, new_password, comfirm_password}: sets the password once per code. */
	JSONObject pwdReset(Req req) throws JSONException {
		JSONObject sms = Store.find(Store.table("sms"), "reset_code", Api.s(req.json, "code"));
		JSONObject session = req.json.optJSONObject("session");
		if (sms == null || Api.s(sms, "reset_code").isEmpty() || !Api.s(sms, "uid").equals(Api.s(session, "uid"))) {
			throw new Api.Fail(Api.NOT_SIGNED_IN, "验证已失效，请重新找回密码");
		}
		String pwd = newPassword(req);
		Store.find(Store.users, "id", Api.s(sms, "uid")).put("password", pwd);
		remove(Store.table("sms"), sms);
		return Api.ok(null);
	}

	/** json {session, old_password, new_password, comfirm_password}. */
	JSONObject editPwd(Req req) throws JSONException {
		JSONObject u = req.needUser();
		if (!Api.s(u, "password").equals(Api.s(req.json, "old_password"))) {
			throw new Api.Fail(11002, "旧密码错误");
		}
		u.put("password", newPassword(req));
		return Api.ok(null);
	}

	private static String newPassword(Req req) {
		String pwd = Api.s(req.json, "new_password");
		if (pwd.isEmpty() || !pwd.equals(Api.s(req.json, "comfirm_password"))) {
			throw new Api.Fail(11003, "两次密码不一致");
		}
		return pwd;
	}

	private static void useToken(String token) throws JSONException {
		JSONArray tokens = Store.table("sms_tokens");
		JSONObject row = Store.find(tokens, "token", token);
		if (token.isEmpty() || row == null) {
			throw new Api.Fail(11011, "数据有误");
		}
		remove(tokens, row);
	}

	/** Keeps a new code for the mobile under a new cookie; the reply carries no code. */
	private static JSONObject sendCode(Req req, String kind, String mobile, Integer uid) throws JSONException {
		if (!mobile.matches("1[3-9]\\d{9}")) {
			throw new Api.Fail(11010, "手机号无效");
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
		Store.table("sms").put(new JSONObject().put("sid", sid).put("kind", kind).put("mobile", mobile)
				.put("code", code).put("uid", uid == null ? "" : String.valueOf(uid)));
		req.setCookie(SMS_COOKIE, sid);
		System.out.println("SMS to " + mobile + ": " + code);
		return Api.ok(null);
	}

	/** The code row of this kind that the request's cookie names, or null. */
	private static JSONObject sms(Req req, String kind) throws JSONException {
		JSONObject row = Store.find(Store.table("sms"), "sid", req.cookies.getOrDefault(SMS_COOKIE, ""));
		return row != null && Api.s(row, "kind").equals(kind) ? row : null;
	}

	private static void remove(JSONArray table, JSONObject row) {
		for (int i = 0; i < table.length(); i++) {
			if (table.optJSONObject(i) == row) {
				table.remove(i);
				return;
			}
		}
	}
}
