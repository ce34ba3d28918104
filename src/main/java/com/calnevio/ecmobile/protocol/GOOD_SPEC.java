/*
 * Holds one goods specification attribute (attr_type, name and value), stored in the GOOD_SPEC
 * table and copied to and from JSON under the same keys.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "GOOD_SPEC")
public class GOOD_SPEC extends Model 
{
	@Column(name = "attr_type")
	public String attr_type;
	@Column(name = "name")
	public String name;
	@Column(name = "value")
	public String value;
	
	/**
	 * A null object changes nothing, and missing keys become empty strings.
	 */
	public void fromJson(JSONObject obj)
	{
		if (obj != null) {
			attr_type = obj.optString("attr_type");
			name = obj.optString("name");
			value = obj.optString("value");
		}
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject json=new JSONObject();
		
		json.put("attr_type", attr_type);
		json.put("name", name);
		json.put("value", value);
		return json;
	}
}
