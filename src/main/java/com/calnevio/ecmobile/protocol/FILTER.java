/*
 * Carries the goods search conditions both ways: toJson builds the filter object of a request and
 * fromJson restores one.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The goods search conditions. A null field means "any" and is left out of the JSON, so a key
 * that is absent reads back as null.
 */
@Table(name = "FILTER")
public class FILTER extends Model {

	@Column(name = "keywords")
	public String keywords;

	@Column(name = "category_id")
	public String category_id;

	@Column(name = "price_range")
	public String price_range;

	@Column(name = "brand_id")
	public String brand_id;

	/** "", sale_desc, price_asc or price_desc */
	@Column(name = "sort_by")
	public String sort_by;

	/** "collects DESC" (most collected) or "promotion" (goods on promotion) */
	@Column(name = "intro")
	public String intro;

	/**
	 * The null fallback, where the other readers get "", keeps "any" apart from an empty string:
	 * an empty keywords string is sent as "" and reads back as "".
	 */
	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			keywords = jsonObject.optString("keywords", null);
			category_id = jsonObject.optString("category_id", null);
			price_range = jsonObject.optString("price_range", null);
			brand_id = jsonObject.optString("brand_id", null);
			sort_by = jsonObject.optString("sort_by", null);
			intro = jsonObject.optString("intro", null);
		}
	}

	/**
	 * With every field null the result is the empty object {}.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("keywords", keywords);
		json.put("category_id", category_id);
		json.put("price_range", price_range);
		json.put("brand_id", brand_id);
		json.put("sort_by", sort_by);
		json.put("intro", intro);
		return json;
	}
}
