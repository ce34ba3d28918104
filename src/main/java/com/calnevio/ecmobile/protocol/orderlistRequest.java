/*
 * Holds a session, a type string and a PAGINATION block for a list request, mapping them to and
 * from JSON under "session", "type" and "pagination".
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 订单列表
 *
 */
@Table(name="orderlistRequest")
public class orderlistRequest extends Model {
	@Column(name="session")
	public SESSION session;
	@Column(name="type")
	public String type;
	@Column(name="pagination")
	public PAGINATION pagination;

	public void fromJson(JSONObject localJSONObject)
			throws JSONException {
		if (localJSONObject != null) {
			SESSION session = new SESSION();
			session.fromJson(localJSONObject.optJSONObject("session"));
			this.session = session;
			// optString gives an empty string when "type" is absent, so after parsing non-null
			// input type is never null.
			type=localJSONObject.optString("type");
			PAGINATION pagination = new PAGINATION();
			pagination.fromJson(localJSONObject.optJSONObject("pagination"));
			this.pagination = pagination;
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray arr = new JSONArray();
		if (session != null) {
			localItemObject.put("session", session.toJson());
		}
		// type is not null-checked; org.json's put removes the key when given a null value, so an
		// unset type leaves "type" out of the result.
		localItemObject.put("type", type);
		if (pagination != null) {
			localItemObject.put("pagination", pagination.toJson());
		}
		return localItemObject;
	}

}
