/*
 * Holds one shipment tracking step, a time and a context text, stored in the EXPRESS table and
 * read from or written to JSON under those two keys.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "EXPRESS")
public class EXPRESS extends Model 
{
	@Column(name = "time")
	public String time;
	@Column(name = "context")
	public String context;
	
	/**
	 * A null object is ignored, and missing keys become empty strings.
	 */
	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			
			time = jsonObject.optString("time");
			context = jsonObject.optString("context");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		
		json.put("time", time);
		json.put("context", context);
		return json;
	}
}
