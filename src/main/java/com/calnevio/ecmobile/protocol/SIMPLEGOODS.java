/*
 * Maps one goods entry of a search reply onto a row with id, name, price text and a nested PHOTO
 * built from the "img" object.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * One goods row of a /search reply.
 */
@Table(name = "SIMPLEGOODS")
public class SIMPLEGOODS extends Model {
	@Column(name = "goods_id")
	public String goods_id;
	@Column(name = "name")
	public String name;
	@Column(name = "shop_price")
	public String shop_price;
	@Column(name = "img")
	public PHOTO img;

	/**
	 * img is always set, even when the key is absent, because the list rows read it unchecked.
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			goods_id = json.optString("goods_id");
			name = json.optString("name");
			shop_price = json.optString("shop_price");
			// A new PHOTO is made on every call, so a reparse never reuses the previous picture
			// object; a missing "img" passes null to PHOTO.fromJson.
			PHOTO photo = new PHOTO();
			photo.fromJson(json.optJSONObject("img"));
			img = photo;
		}
	}
}
