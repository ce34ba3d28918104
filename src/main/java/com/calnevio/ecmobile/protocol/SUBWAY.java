/*
 * Maps an id/name pair onto a database row; the JSON key "id" lands in the subway_id column.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * An id and a name: a metro line (/merchant/metro) or a merchant category (/merchant/category).
 */
@Table(name = "SUBWAY")
public class SUBWAY extends Model {

	@Column(name = "subway_id")
	public String id;

	@Column(name = "name")
	public String name;

	/**
	 * Missing keys give empty strings; a null object changes nothing.
	 */
	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			id = jsonObject.optString("id");
			name = jsonObject.optString("name");
		}
	}
}
