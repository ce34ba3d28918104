/*
 * Maps one brand entry of a reply to its id and name, stored in the BRAND table.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "BRAND")
public class BRAND extends Model {
	@Column(name = "brand_id")
	public String brand_id;
	@Column(name = "brand_name")
	public String brand_name;

	/**
	 * A null object is ignored; absent keys become "".
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			brand_id = json.optString("brand_id");
			brand_name = json.optString("brand_name");
		}
	}
}
