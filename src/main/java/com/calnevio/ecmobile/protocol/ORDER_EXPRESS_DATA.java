/*
 * Converts the delivery trace both ways, handing each step to EXPRESS.fromJson and EXPRESS.toJson
 * in list order.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of an /order/express reply: the delivery trace, one EXPRESS step each.
 */
@Table(name = "ORDER_EXPRESS_DATA")
public class ORDER_EXPRESS_DATA extends Model {
	@Column(name = "content")
	public ArrayList<EXPRESS> content = new ArrayList<EXPRESS>();

	/**
	 * Steps are appended, so a new instance holds only this reply's steps, and a missing content
	 * array leaves it empty.
	 */
	public void fromJson(JSONObject json) throws JSONException {
		if (json != null) {
			JSONArray array = json.optJSONArray("content");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					EXPRESS express = new EXPRESS();
					express.fromJson(array.optJSONObject(i));
					content.add(express);
				}
			}
		}
	}

	/**
	 * content is always written, as [] when there are no steps; a step whose toJson throws aborts
	 * the whole conversion.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		for (int i = 0; i < content.size(); i++) {
			array.put(content.get(i).toJson());
		}
		json.put("content", array);
		return json;
	}
}
