/*
 * Stores a city's id and name as an ActiveAndroid table row, filled from one object of the
 * server's reply.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * A city served by life payments (/selfpay/city).
 */
@Table(name = "REGION")
public class REGION extends Model {

	@Column(name = "region_id")
	public String region_id;

	@Column(name = "region_name")
	public String region_name;

	/**
	 * A missing key becomes an empty string; a null object leaves both fields untouched, which on
	 * a fresh instance means null.
	 */
	public void fromjson(JSONObject jsonObject) {
		if (jsonObject != null) {
			region_id = jsonObject.optString("region_id");
			region_name = jsonObject.optString("region_name");
		}
	}
}
