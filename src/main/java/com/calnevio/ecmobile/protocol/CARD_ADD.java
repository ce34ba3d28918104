/*
 * Carries a card number and password between JSON and the card_add table, using the keys card_sn
 * and card_pwd in both directions.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "card_add")
public class CARD_ADD extends Model {
	
	@Column(name = "card_sn")
	public String card_sn;
	@Column(name = "card_pwd")
	public String card_pwd;
	
	/**
	 * A null object throws here, since there is no null check.
	 */
	public void fromJson(JSONObject jsonObject) {
		card_sn = jsonObject.optString("card_sn");
		card_pwd = jsonObject.optString("card_pwd");
	}

	public JSONObject toJson() throws Exception {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("card_sn", card_sn);
		jsonObj.put("card_pwd", card_pwd);
		return jsonObj;
	}
}
