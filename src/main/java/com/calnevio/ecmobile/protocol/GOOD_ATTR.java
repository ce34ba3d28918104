/*
 * Reads one chosen attribute of a goods line as a name and value pair.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * A goods attribute: name is the attribute, value the chosen value (e.g. 颜色 / 红色).
 */
@Table(name = "GOOD_ATTR")
public class GOOD_ATTR extends Model {
	@Column(name = "name")
	public String name;
	@Column(name = "value")
	public String value;

	/**
	 * A null object is ignored; absent keys become "".
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			name = json.optString("name");
			value = json.optString("value");
		}
	}
}
