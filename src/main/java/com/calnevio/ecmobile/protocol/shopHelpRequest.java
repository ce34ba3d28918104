/*
 * An empty request: fromJson reads nothing and toJson always returns an empty JSON object.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 商家 帮助信息
 *
 */
@Table(name="shopHelpRequest")
public class shopHelpRequest extends Model {

	/**
	 * Accepts any input, including null, and changes nothing.
	 */
	public void fromJson(JSONObject localJSONObject) throws JSONException {

	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray arr = new JSONArray();
		return localItemObject;
	}

}
