/*
 * Holds only the id of one specification value, read from the "id" key.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * One value of a goods specification; id is sent to /cart/create.
 */
@Table(name = "SPECIFICATION_VALUE")
public class SPECIFICATION_VALUE extends Model {
	@Column(name = "id")
	public String id;

	/**
	 * An absent key gives an empty id; a null object leaves id null.
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			id = json.optString("id");
		}
	}
}
