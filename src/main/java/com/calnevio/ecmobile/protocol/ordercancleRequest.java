/*
 * Carries a session and the id of the order to cancel, converting both to and from JSON under
 * "session" and "order_id".
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 取消订单
 *
 */
@Table(name="ordercancleRequest")
public class ordercancleRequest extends Model {
	@Column(name="session")
	public SESSION session;
	@Column(name="order_id")
	public int order_id;

	public void fromJson(JSONObject localJSONObject)
			throws JSONException {
		if (localJSONObject != null) {
			SESSION session = new SESSION();
			session.fromJson(localJSONObject.optJSONObject("session"));
			this.session = session;
			// An absent or non-numeric "order_id" becomes 0 through optInt.
			order_id=localJSONObject.optInt("order_id");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray arr = new JSONArray();
		// Only session is guarded; order_id is written even when it holds its default 0.
		if (session != null) {
			localItemObject.put("session", session.toJson());
		}
		localItemObject.put("order_id", order_id);
		return localItemObject;
	}

}
