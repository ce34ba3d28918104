/*
 * Reads one paid order of a list reply; the time, ids and amount stay the strings sent.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One paid life-payment order of the self-pay order list.
 */
@Table(name = "ORDERS")
public class ORDERS extends Model {
	@Column(name = "order_time")
	public String order_time;
	@Column(name = "busi_id")
	public String busi_id;
	@Column(name = "total_fee")
	public String total_fee;
	@Column(name = "merch_name")
	public String merch_name;

	/**
	 * Declares JSONException, so callers must catch it, though the opt reads here fall back to ""
	 * rather than throwing.
	 */
	public void fromJson(JSONObject json) throws JSONException {
		if (json != null) {
			order_time = json.optString("order_time");
			busi_id = json.optString("busi_id");
			total_fee = json.optString("total_fee");
			merch_name = json.optString("merch_name");
		}
	}
}
