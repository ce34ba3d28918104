/*
 * Gathers the fields for a card payment request and turns five of them into JSON; it has no table
 * mapping.
 */
package com.calnevio.ecmobile.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CARD_PAY {

	public String card_sn;
	public String card_pwd;
	public String useMoney;
	public String order_sn;
	public String amount;
	/**
	 * toJson never writes thisUseMoney or position, so they stay on the client; thisUseMoney
	 * starts as an empty string, not null.
	 */
	public String thisUseMoney="";
	public int position;
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("card_sn", card_sn);
			json.put("card_pwd", card_pwd);
			json.put("useMoney", useMoney);
			json.put("order_sn", order_sn);
			json.put("amount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
