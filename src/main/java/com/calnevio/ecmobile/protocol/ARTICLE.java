/*
 * Holds one article record with a short title, id and title, stored in the ARTICLE table and
 * converted to and from JSON under the keys short_title, id and title.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ARTICLE")
public class ARTICLE extends Model 
{
	@Column(name = "short_title")
	public String short_title;
	/**
	 * The JSON key id is kept in the column ARTICLE_id, so table queries must use that column
	 * name.
	 */
	@Column(name = "ARTICLE_id")
	public String id;
	@Column(name = "title")
	public String title;

	/**
	 * A null object leaves every field unchanged, and a missing key becomes an empty string.
	 */
	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			
			short_title = jsonObject.optString("short_title");
			id = jsonObject.optString("id");
			title = jsonObject.optString("title");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		
		json.put("short_title", short_title);
		json.put("id", id);
		json.put("title", title);
		return json;
	}
}
