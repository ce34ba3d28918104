/*
 * Maps one price-ladder row, holding an amount, a price and its formatted text as strings, between
 * JSON and an ActiveAndroid table named PRICE_LADDER.
 */
package com.calnevio.ecmobile.model;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PRICE_LADDER")
public class PRICE_LADDER extends Model
{
	@Column(name = "amount")
	public String	amount;
	
	@Column(name = "price")
	public String	price;

	@Column(name = "formated_price")
	public String	formated_price;

	public void fromJson(JSONObject json)
	{
		// A null object leaves every field unchanged; missing keys become empty strings through
		// optString.
		if (json != null)
		{
			amount = json.optString("amount");
			price = json.optString("price");
			formated_price = json.optString("formated_price");
		}
	}
	
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		
		// org.json drops a key when it is put with a null value, so any unset field is left out of
		// the output.
		json.put("amount", amount);
		json.put("price", price);
		json.put("formated_price", formated_price);
		
		return json;
	}
}
