/*
 * Reads one favourite entry of a reply, keeping the price and count as the strings the server
 * sends.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * One favourite goods of the user; rec_id identifies the favourite record.
 */
@Table(name = "COLLECT_LIST")
public class COLLECT_LIST extends Model {
	@Column(name = "rec_id")
	public String rec_id;
	@Column(name = "goods_id")
	public String goods_id;
	@Column(name = "name")
	public String name;
	@Column(name = "shop_price")
	public String shop_price;
	@Column(name = "selled_count")
	public String selled_count;
	@Column(name = "img")
	public PHOTO img;

	/**
	 * img is always replaced by a new PHOTO, so it is never null after a non-null object; without
	 * an img key, its urls are null.
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			rec_id = json.optString("rec_id");
			goods_id = json.optString("goods_id");
			name = json.optString("name");
			shop_price = json.optString("shop_price");
			selled_count = json.optString("selled_count");
			PHOTO photo = new PHOTO();
			photo.fromJson(json.optJSONObject("img"));
			img = photo;
		}
	}
}
