/*
 * Builds the JSON body for a merchant request from a session, a pay type and a city id.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="selfpaymerchantRequest")
public  class selfpaymerchantRequest extends Model{
	/**
	 * session【是】	SESSION	
pay_type	【是】	String	支付类型itemCode
city_id	【是】	String	当前回话由于区分平台
	 */
	
	@Column(name="session")
	public SESSION session;
	@Column(name="pay_type")
	 public String pay_type;
	@Column(name="city_id")
	 public String city_id;

	public JSONObject toJson(){
		JSONObject obj =new JSONObject();
		// Only JSONException is caught: the error is printed and the partly filled object is
		// returned, while a null session throws out of the method.
		try {
			obj.put("session", session.toJson());
			obj.put("pay_type", pay_type);
			obj.put("city_id", city_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
