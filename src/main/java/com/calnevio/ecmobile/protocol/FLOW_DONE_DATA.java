/*
 * Holds the result of placing an order: an ORDER_INFO object, the order number and the numeric
 * order id. fromJson hands the nested order_info object to ORDER_INFO.fromJson, and toJson nests
 * ORDER_INFO's toJson output back under the same key.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "FLOW_DONE_DATA")
public class FLOW_DONE_DATA extends Model 
{
	@Column(name = "order_info")
	public ORDER_INFO order_info;
	@Column(name = "order_sn")
	public String order_sn;
	@Column(name = "order_id")
	public int order_id;
	
	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			// Each call creates a new ORDER_INFO and assigns it only after ORDER_INFO.fromJson
			// returns, replacing any earlier one.
			ORDER_INFO info = new ORDER_INFO();
			info.fromJson(jsonObject.optJSONObject("order_info"));
			order_info = info;
			order_sn = jsonObject.optString("order_sn");
			order_id = jsonObject.optInt("order_id");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		
		if (order_info != null)
			json.put("order_info", order_info.toJson());
		json.put("order_sn", order_sn);
		json.put("order_id", order_id);
		return json;
	}
}
