/*
 * Parses one goods specification: its attr_type and a list of SPECIFICATION_VALUE built from the
 * "value" array. SINGLE_SELECT is the attr_type text to compare against.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A goods specification (e.g. colour) and its values.
 */
@Table(name = "SPECIFICATION")
public class SPECIFICATION extends Model {
	/** attr_type of a specification of which exactly one value is chosen. */
	public static String SINGLE_SELECT = "1";

	@Column(name = "attr_type")
	public String attr_type;
	@Column(name = "value")
	public ArrayList<SPECIFICATION_VALUE> value = new ArrayList<SPECIFICATION_VALUE>();

	public void fromJson(JSONObject json) {
		if (json != null) {
			attr_type = json.optString("attr_type");
			JSONArray array = json.optJSONArray("value");
			// A missing or non-array "value" leaves the list empty; an element that is not an
			// object still adds a value, whose id stays null.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					SPECIFICATION_VALUE specValue = new SPECIFICATION_VALUE();
					specValue.fromJson(array.optJSONObject(i));
					value.add(specValue);
				}
			}
		}
	}
}
