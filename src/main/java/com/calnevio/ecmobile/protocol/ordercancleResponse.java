/*
 * Maps the cancel reply, which holds only a STATUS under "status", to and from JSON.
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
@Table(name="ordercancleResponse")
public class ordercancleResponse extends Model {
	@Column(name="status")
	public STATUS status;
	
	public void fromJson(JSONObject localJSONObject)
			throws JSONException {
		// For non-null input a fresh STATUS always replaces the old one; null input changes
		// nothing.
		if (localJSONObject != null) {
			STATUS status = new STATUS();
			status.fromJson(localJSONObject.optJSONObject("status"));
			this.status = status;
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray arr = new JSONArray();
		// Leaving status unset makes toJson return an empty object.
		if (status != null) {
			localItemObject.put("status", status.toJson());
		}
		return localItemObject;
	}

}
