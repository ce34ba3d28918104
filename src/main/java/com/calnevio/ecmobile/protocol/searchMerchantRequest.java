/*
 * Holds a PAGINATION and a MERCHANTS_FILTER for a merchant search and maps them to and from JSON
 * under "pagination" and "merchants_filter".
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 搜索商家
 *
 */
@Table(name="searchMerchantRequest")
public class searchMerchantRequest extends Model {
	@Column(name="pagination")
	public PAGINATION pagination;
	/**
	 * The column is named "filter", but in JSON this block lives under "merchants_filter".
	 */
	@Column(name="filter")
	public MERCHANTS_FILTER filter;

	public void fromJson(JSONObject localJSONObject)
			throws JSONException {
		if (localJSONObject != null) {
			PAGINATION pagination = new PAGINATION();
			pagination.fromJson(localJSONObject.optJSONObject("pagination"));
			this.pagination = pagination;
			MERCHANTS_FILTER filter = new MERCHANTS_FILTER();
			// This reads the same "merchants_filter" key that toJson writes, so a round trip keeps
			// the filter.
			filter.fromJson(localJSONObject.optJSONObject("merchants_filter"));
			this.filter = filter;
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray arr = new JSONArray();
		if (pagination != null) {
			localItemObject.put("pagination", pagination.toJson());
		}
		// A null pagination or filter is left out of the result.
		if (filter != null) {
			localItemObject.put("merchants_filter", filter.toJson());
		}
		return localItemObject;
	}

}
