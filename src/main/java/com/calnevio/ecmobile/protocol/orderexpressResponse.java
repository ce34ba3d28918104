/*
 * Maps a reply holding a STATUS and an ORDER_EXPRESS_DATA block to and from JSON under the keys
 * "status" and "data".
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 快递信息查询返回
 *
 */
@Table(name="orderexpressResponse")
public class orderexpressResponse extends Model {
	@Column(name="status")
	public STATUS status;
	@Column(name="data")
	public ORDER_EXPRESS_DATA data;
	public void fromJson(JSONObject localJSONObject)
			throws JSONException {
		if (localJSONObject != null) {
			STATUS status = new STATUS();
			status.fromJson(localJSONObject.optJSONObject("status"));
			this.status = status;
			// For non-null input, data is rebuilt even when the reply has no "data" key, so data
			// is never null after such a parse.
			ORDER_EXPRESS_DATA data=new ORDER_EXPRESS_DATA();
			data.fromJson(localJSONObject.optJSONObject("data"));
			this.data=data;
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray arr = new JSONArray();
		if (status != null) {
			localItemObject.put("status", status.toJson());
		}
		// Each part is written only when set, so an object never parsed gives an empty JSON
		// object.
		if (data != null) {
			localItemObject.put("data", data.toJson());
		}
		return localItemObject;
	}

}
