/*
 * Holds a PAGINATION and a FILTER for a product search and converts them to and from JSON under
 * "pagination" and "filter".
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 商品搜索
 *
 */
@Table(name="searchRequest")
public class searchRequest extends Model {
	@Column(name="pagination")
	public PAGINATION pagination;
	@Column(name="filter")
	public FILTER filter;

	public void fromJson(JSONObject localJSONObject)
			throws JSONException {
		if (localJSONObject != null) {
			PAGINATION pagination = new PAGINATION();
			pagination.fromJson(localJSONObject.optJSONObject("pagination"));
			this.pagination = pagination;
			// For non-null input both blocks are always rebuilt, even when their keys are absent.
			FILTER filter = new FILTER();
			filter.fromJson(localJSONObject.optJSONObject("filter"));
			this.filter = filter;
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray arr = new JSONArray();
		if (pagination != null) {
			localItemObject.put("pagination", pagination.toJson());
		}
		// Only parts that are set are written, so an unset request serializes to an empty object.
		if (filter != null) {
			localItemObject.put("filter", filter.toJson());
		}
		return localItemObject;
	}

}
