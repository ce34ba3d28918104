/*
 * Holds an order check result: an amount, type and user id plus a list of CARD_BAG entries.
 * fromJson fills the text fields and builds the list from the card_bag array, passing each element
 * to CARD_BAG.fromJson. toJson reverses this by nesting each entry's JSON in a new array.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CHECK_ORDER")
public class CHECK_ORDER extends Model {
	@Column(name = "order_amount")
	public String order_amount;
	@Column(name = "type")
	public String type;
	@Column(name = "user_id")
	public String user_id;
	@Column(name = "card_bag")
	public ArrayList<CARD_BAG> card_bag = new ArrayList<CARD_BAG>();

	public void fromJson(JSONObject json) {
		if (json != null) {
			order_amount = json.optString("order_amount");
			type = json.optString("type");
			user_id = json.optString("user_id");
			JSONArray arrayjson = json.optJSONArray("card_bag");
			if (arrayjson != null) {
				for (int i = 0; i < arrayjson.length(); i++) {
					CARD_BAG card = new CARD_BAG();
					// For an element that is not an object, optJSONObject gives null;
					// CARD_BAG.fromJson then leaves that entry's fields null, but the entry is
					// still added.
					card.fromJson(arrayjson.optJSONObject(i));
					card_bag.add(card);
				}
			}
		}
	}

	public JSONObject toJson() 
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_amount", order_amount);
			obj.put("type", type);
			obj.put("user_id", user_id);
			JSONArray array = new JSONArray();
			for (int i = 0; i < card_bag.size(); i++) {
				array.put(card_bag.get(i).toJson());
			}
			obj.put("card_bag", array);
			return obj;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
