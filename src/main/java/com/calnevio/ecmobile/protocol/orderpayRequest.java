/*
 * Holds a session and the order id for a payment request, converting both to and from JSON under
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
 * 订单支付
 *
 */
@Table(name="orderpayRequest")
public class orderpayRequest extends Model {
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
			// optInt turns a missing or non-numeric "order_id" into 0.
			order_id=localJSONObject.optInt("order_id");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray arr = new JSONArray();
		// A null session is skipped; order_id is always written, defaulting to 0.
		if (session != null) {
			localItemObject.put("session", session.toJson());
		}
		localItemObject.put("order_id", order_id);
		return localItemObject;
	}

}
