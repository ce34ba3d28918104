/*
 * Reads one line of a cart or checkout reply, with its picture and the attributes chosen for it.
 * ShoppingCartModel builds these from both /cart/list and /flow/checkOrder replies.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One line of the cart or of an order being checked out. goods_price reads like "¥12.50元",
 * goods_number is an integer string and subtotal a plain decimal.
 */
@Table(name = "GOODS_LIST")
public class GOODS_LIST extends Model {
	/**
	 * rec_id is a string here while cartUpdate and cartDelete take an int, so it has to be parsed
	 * before either call.
	 */
	@Column(name = "rec_id")
	public String rec_id;
	@Column(name = "goods_id")
	public String goods_id;
	@Column(name = "goods_name")
	public String goods_name;
	@Column(name = "goods_price")
	public String goods_price;
	/**
	 * Parsed as an integer to show or change the quantity; it is "" when the key is absent, which
	 * does not parse.
	 */
	@Column(name = "goods_number")
	public String goods_number;
	@Column(name = "subtotal")
	public String subtotal;
	@Column(name = "img")
	public PHOTO img;
	@Column(name = "goods_attr")
	public ArrayList<GOOD_ATTR> goods_attr = new ArrayList<GOOD_ATTR>();

	/**
	 * img is always a new PHOTO. Attributes are appended in reply order, and a missing goods_attr
	 * array leaves the list empty.
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			rec_id = json.optString("rec_id");
			goods_id = json.optString("goods_id");
			goods_name = json.optString("goods_name");
			goods_price = json.optString("goods_price");
			goods_number = json.optString("goods_number");
			subtotal = json.optString("subtotal");
			PHOTO photo = new PHOTO();
			photo.fromJson(json.optJSONObject("img"));
			img = photo;
			JSONArray array = json.optJSONArray("goods_attr");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					GOOD_ATTR attr = new GOOD_ATTR();
					attr.fromJson(array.optJSONObject(i));
					goods_attr.add(attr);
				}
			}
		}
	}
}
