/*
 * Reads a merchant's name and code from a JSON object.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name="selfpaymerchResponse")
public class selfpaymerchResponse extends Model{
	@Column(name="merch_name")
	public String merch_name;
	@Column(name="merch_code")
	public String merch_code;
	
	/**
	 * json must be non-null; a missing key becomes an empty string via optString.
	 */
	public void fromJson(JSONObject json){
		merch_name =json.optString("merch_name");
		merch_code =json.optString("merch_code");
	}
}
