/*
 * Carries an order's identity and amount both ways, read from a reply and written back under the
 * same three keys.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order an order row or a /flow/done reply refers to. order_amount is a plain number or
 * "¥n元".
 */
@Table(name = "ORDER_INFO")
public class ORDER_INFO extends Model {
	@Column(name = "order_id")
	public int order_id;
	@Column(name = "order_sn")
	public String order_sn;
	@Column(name = "order_amount")
	public String order_amount;

	/**
	 * order_id is 0 when its key is absent, and the strings are "".
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			order_id = json.optInt("order_id");
			order_sn = json.optString("order_sn");
			order_amount = json.optString("order_amount");
		}
	}

	/**
	 * order_id is always written; a null order_sn or order_amount drops its key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("order_id", order_id);
		json.put("order_sn", order_sn);
		json.put("order_amount", order_amount);
		return json;
	}
}
