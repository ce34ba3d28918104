/*
 * Maps one card record between server JSON and the card table: fromJson copies six keys into the
 * fields, and toJson writes the same six keys back out.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "card")
public class CARD extends Model {

	@Column(name = "card_sn")
	public String card_sn;
	@Column(name = "card_pwd")
	public String card_pwd;
	@Column(name = "balance")
	public String balance;
	/**
	 * The JSON key id is kept in column card_id and read with optInt, so a missing or non-numeric
	 * id becomes 0.
	 */
	@Column(name = "card_id")
	public int id;
	@Column(name = "status")
	public String status;
	@Column(name = "validity")
	public String validity;
	
	/**
	 * There is no null check, so a null object throws on the first optString call.
	 */
	public void fromJson(JSONObject jsonObject) {
		card_sn = jsonObject.optString("card_sn");
		card_pwd = jsonObject.optString("card_pwd");
		balance = jsonObject.optString("balance");
		id = jsonObject.optInt("id");
		validity = jsonObject.optString("validity");
		status = jsonObject.optString("status");
	}

	public JSONObject toJson() throws Exception {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("card_sn", card_sn);
		jsonObj.put("card_pwd", card_pwd);
		jsonObj.put("balance", balance);
		jsonObj.put("id", id);
		jsonObj.put("validity", validity);
		jsonObj.put("status", status);
		return jsonObj;
	}
}
