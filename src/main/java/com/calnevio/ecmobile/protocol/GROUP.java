/*
 * Represents a group-buy item. fromjson copies the server fields and an img object into the
 * fields, and toJson writes them back under the same keys, with the photo nested through
 * PHOTO.toJson.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "groupbuy")
public class GROUP extends Model {

	@Column(name = "name")
	public String name;// --团购标题

	@Column(name = "img")
	public PHOTO photo;

	@Column(name = "market_price")
	public String market_price;// --最新现货价

	@Column(name = "goods_id")
	public String goods_id; // -- 商品id

	@Column(name = "shop_price")
	public String shop_price;// -- 商城价：商家售价

	@Column(name = "promote_price")
	public String promote_price;// -- 团购商品前的其它团购价格。

	@Column(name = "promote_start_date")
	public String promote_start_date; // -- 团购开始时间

	@Column(name = "promote_end_date")
	public String promote_end_date; // --团购结束时间

	@Column(name = "selled_count")
	public String selled_count; // --进行团购商品录入订单的总产品数

	public void fromjson(JSONObject obj) throws JSONException {

		if (obj != null) {

			name = obj.optString("name");

			market_price = obj.optString("market_price");

			goods_id = obj.optString("goods_id");

			shop_price = obj.optString("shop_price");

			promote_price = obj.optString("promote_price");

			promote_start_date = obj.optString("promote_start_date");

			promote_end_date = obj.optString("promote_end_date");

			selled_count = obj.optString("selled_count");

			// A new PHOTO is built and assigned on every call, even when img is absent, so photo
			// is never null after fromjson runs with a non-null obj.
			PHOTO photo = new PHOTO();
			photo.fromJson(obj.optJSONObject("img"));
			this.photo = photo;

		}

	}

	public JSONObject toJson() {

		JSONObject json = new JSONObject();

		// A JSONException is only printed, so the caller gets whatever keys were put before the
		// failure; a null String field makes put drop that key rather than write it.
		try {
			json.put("name", name);
			json.put("market_price", market_price);
			json.put("goods_id", goods_id);
			json.put("shop_price", shop_price);
			json.put("promote_price", promote_price);
			json.put("promote_start_date", promote_start_date);
			json.put("promote_end_date", promote_end_date);
			json.put("selled_count", selled_count);
			// photo must be non-null here, which a prior fromjson call guarantees.
			json.put("img", photo.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;

	}

}
