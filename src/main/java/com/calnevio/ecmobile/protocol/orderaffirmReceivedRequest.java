/*
 * Holds a session and an order id and maps them to and from a JSON object under the keys "session"
 * and "order_id".
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 确认收货
 *
 */
@Table(name="orderaffirmReceivedRequest")
public class orderaffirmReceivedRequest extends Model {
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
			// optInt gives 0 when "order_id" is absent or not a number, so a missing id reads back
			// as 0.
			order_id=localJSONObject.optInt("order_id");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray arr = new JSONArray();
		// A null session is left out, but order_id is always written, as 0 if never set.
		if (session != null) {
			localItemObject.put("session", session.toJson());
		}
		localItemObject.put("order_id", order_id);
		return localItemObject;
	}

}
