/*
 * Reads and writes a reply made of a single STATUS kept under the "status" key.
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
@Table(name="orderaffirmReceivedResponse")
public class orderaffirmReceivedResponse extends Model {
	@Column(name="status")
	public STATUS status;
	
	public void fromJson(JSONObject localJSONObject)
			throws JSONException {
		// Null input leaves status unchanged; any other input replaces it with a new STATUS, even
		// when the key is absent.
		if (localJSONObject != null) {
			STATUS status = new STATUS();
			status.fromJson(localJSONObject.optJSONObject("status"));
			this.status = status;
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray arr = new JSONArray();
		// An unset status yields an empty JSON object.
		if (status != null) {
			localItemObject.put("status", status.toJson());
		}
		return localItemObject;
	}

}
