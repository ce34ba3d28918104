/*
 * Maps one region object of the reply onto a database row holding its id, name and parent_id.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * A region (province, city or district) of the address picker.
 */
@Table(name = "REGIONS")
public class REGIONS extends Model {

	@Column(name = "region_id")
	public String id;

	@Column(name = "name")
	public String name;

	@Column(name = "parent_id")
	public String parent_id;

	/**
	 * The JSON key "id" is stored in the region_id column, so the key, the field and the column
	 * all differ; absent keys give empty strings.
	 */
	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			id = jsonObject.optString("id");
			name = jsonObject.optString("name");
			parent_id = jsonObject.optString("parent_id");
		}
	}
}
