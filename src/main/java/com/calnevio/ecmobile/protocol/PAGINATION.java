/*
 * Carries the page request of a list call both ways under the keys page and count.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page a list request asks for: page counts from 1, count is the page size.
 */
@Table(name = "PAGINATION")
public class PAGINATION extends Model {

	/**
	 * Starts at 0 on a new instance, so it has to be set to 1 before the first request.
	 */
	@Column(name = "page")
	public int page;

	@Column(name = "count")
	public int count;

	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			page = jsonObject.optInt("page");
			count = jsonObject.optInt("count");
		}
	}

	/**
	 * Both ints are always written, so an unset PAGINATION sends page 0 and count 0.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("page", page);
		json.put("count", count);
		return json;
	}
}
