/*
 * Maps one shipping option of a checkout reply onto a database row; every field, the fee included,
 * stays a string exactly as sent.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * A shipping method offered by /flow/checkOrder.
 */
@Table(name = "SHIPPING")
public class SHIPPING extends Model {
	@Column(name = "shipping_id")
	public String shipping_id;
	@Column(name = "shipping_name")
	public String shipping_name;
	@Column(name = "shipping_fee")
	public String shipping_fee;

	/**
	 * A missing key gives an empty string; a null json leaves the fields as they were.
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			shipping_id = json.optString("shipping_id");
			shipping_name = json.optString("shipping_name");
			shipping_fee = json.optString("shipping_fee");
		}
	}
}
