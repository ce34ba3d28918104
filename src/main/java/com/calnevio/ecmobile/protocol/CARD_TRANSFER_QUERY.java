/*
 * Holds one card transfer log entry (transfer number, log text, log time and card number), read
 * from JSON by fromJson; it has no toJson and no column annotations.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;

import org.json.JSONObject;

public class CARD_TRANSFER_QUERY extends Model {
	public String transfer_sn;
	public String log_info;
	public String log_time;
	public String card_sn;

	public void fromJson(JSONObject json) {
		if (json == null)
			return;
		log_info = json.optString("log_info");
		log_time = json.optString("log_time");
		card_sn = json.optString("card_sn");
		transfer_sn = json.optString("transfer_sn");
	}
}
