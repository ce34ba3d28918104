package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class todapayRequest extends Model{
	/**
	 * session	【是】	SESSION	
	card_pay	【是】	CARD_PAY	


	 */
	public SESSION session;
	public CARD_PAY card_pay;
	
	/**
	 * Both session and card_pay must be set; neither is null-checked before toJson.
	 */
	public JSONObject toJosn() throws JSONException{
		JSONObject json =new JSONObject();
		json.put("session", session.toJson());
		json.put("card_pay", card_pay.toJson());
		return json;
	}
}
