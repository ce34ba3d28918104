/*
 * Reads one goods line of an order list entry, keeping every value as the string sent and its
 * picture as a PHOTO. GOODORDER creates one per element of its goods_list.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * One goods line inside an order of the order list.
 */
@Table(name = "ORDER_GOODS_LIST")
public class ORDER_GOODS_LIST extends Model {
	@Column(name = "goods_id")
	public String goods_id;
	@Column(name = "name")
	public String name;
	@Column(name = "formated_shop_price")
	public String formated_shop_price;
	@Column(name = "goods_number")
	public String goods_number;
	@Column(name = "img")
	public PHOTO img;

	/**
	 * img is always a new PHOTO, with null urls when the key is absent; every absent string key
	 * becomes "".
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			goods_id = json.optString("goods_id");
			name = json.optString("name");
			formated_shop_price = json.optString("formated_shop_price");
			goods_number = json.optString("goods_number");
			PHOTO photo = new PHOTO();
			photo.fromJson(json.optJSONObject("img"));
			img = photo;
		}
	}
}
