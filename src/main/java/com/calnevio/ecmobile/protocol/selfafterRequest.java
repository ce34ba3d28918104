package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class selfafterRequest extends Model{
	/**
	 * 
	session【是】	SESSION	
	pay_type	【是】	String	支付类型itemCode
	city_id	【是】	String	当前回话由于区分平台
	merch 	【是】	String	商户号
	busi_id	【是】	String	商机码/离线受理流水号
	 */

	 public SESSION session;
	 public String pay_type;
	 public String city_id;
	 public String merch;
	 public String busi_id;
	
	 /**
	  * session must be set first, as it is dereferenced without a check; null string fields drop
	  * their keys.
	  */
	 public JSONObject toJson() throws JSONException {
	        JSONObject json = new JSONObject();
	         json.put("session", session.toJson());
	         json.put("pay_type", pay_type);
	         json.put("city_id", city_id);
	         json.put("merch",merch);
	         json.put("busi_id",busi_id);
	       
	        return json;
	    }
}
