/*
 * Holds one card_sn and balance pair, read by fromJson and written by toJson; CHECK_ORDER builds a
 * list of these from its card_bag array.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CARD_BAG")
public class CARD_BAG extends Model {

	/**
	 * These fields have no Column annotation, so they are not mapped to table columns.
	 */
	public String card_sn;
	public String balance;

	public void fromJson(JSONObject json) 
	{
		if (json != null) {
			card_sn = json.optString("card_sn");
			balance = json.optString("balance");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("card_sn", card_sn);
		json.put("balance", balance);
		return json;
	}
}
