/*
 * Builds a request body that holds only the session, for endpoints that need nothing else.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 只带会话的请求 (/user/info, /card/list, …)
 *
 */
@Table(name = "userinfoRequest")
public class userinfoRequest extends Model {

	@Column(name = "session")
	public SESSION session;

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// A null session yields an empty JSON object.
		if (session != null) {
			json.put("session", session.toJson());
		}
		return json;
	}
}
