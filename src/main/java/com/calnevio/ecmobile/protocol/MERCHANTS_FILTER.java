/*
 * Holds merchant search criteria and converts them to and from JSON: a keyword, a category,
 * location ids, min and max lat and lng, a sort key and the current position.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家筛选
 */
@Table(name = "MERCHANTS_FILTER")
public class MERCHANTS_FILTER extends Model {

	@Column(name = "keywords")
	public String keywords;// --搜索关键字

	@Column(name = "category_id")
	public String category_id;

	@Column(name = "city_id")
	public String city_id;

	@Column(name = "area_id")
	public String area_id;

	@Column(name = "district_id")
	public String district_id;

	@Column(name = "metro_id")
	public String metro_id;

	@Column(name = "min_lat")
	public String min_lat;

	@Column(name = "max_lat")
	public String max_lat;

	@Column(name = "min_lng")
	public String min_lng;

	@Column(name = "max_lng")
	public String max_lng;

	@Column(name = "sort_by")
	public String sort_by;
	
	/**
	 * fromJson never sets now_lat or now_lng, so the caller must assign them before toJson if they
	 * are to be sent.
	 */
	@Column(name = "now_lat")
	public String now_lat;

	@Column(name = "now_lng")
	public String now_lng;

	/**
	 * Reads eleven of the thirteen fields; missing keys become empty strings, which toJson then
	 * sends as they are.
	 */
	public void fromJson(JSONObject json) {

		if (json != null) {
			
			keywords = json.optString("keywords");

			category_id = json.optString("category_id");

			city_id = json.optString("city_id");

			area_id = json.optString("area_id");

			district_id = json.optString("district_id");

			metro_id = json.optString("metro_id");

			min_lat = json.optString("min_lat");

			max_lat = json.optString("max_lat");

			min_lng = json.optString("min_lng");

			max_lng = json.optString("max_lng");

			sort_by = json.optString("sort_by");

		}
	}

	/**
	 * Null fields are dropped by put, so an unfilled filter produces only the keys that were
	 * assigned; setting only keywords and now_lat yields an object with just those two keys.
	 */
	public JSONObject toJson() throws JSONException {

		JSONObject json = new JSONObject();

		json.put("keywords", keywords);

		json.put("category_id", category_id);

		json.put("city_id", city_id);

		json.put("area_id", area_id);

		json.put("district_id", district_id);

		json.put("metro_id", metro_id);

		json.put("min_lat", min_lat);

		json.put("max_lat", max_lat);
		
		json.put("min_lng", min_lng);

		json.put("max_lng", max_lng);

		json.put("sort_by", sort_by);

		json.put("now_lat", now_lat);

		json.put("now_lng", now_lng);

		return json;
	}
}
