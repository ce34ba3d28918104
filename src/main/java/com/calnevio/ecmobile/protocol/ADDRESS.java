/*
 * Holds one delivery address, mapped to the ADDRESS table through its annotations. It can be read
 * from a server reply and written back as JSON under the same key names.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delivery address. country, province, city and district are region ids; the *_name fields
 * are their names as the server returns them.
 */
@Table(name = "ADDRESS")
public class ADDRESS extends Model {

	/**
	 * Stored in the column ADDRESS_id, but read and written under the JSON key id.
	 */
	@Column(name = "ADDRESS_id")
	public int id;

	@Column(name = "consignee")
	public String consignee;

	@Column(name = "tel")
	public String tel;

	@Column(name = "mobile")
	public String mobile;

	@Column(name = "email")
	public String email;

	@Column(name = "zipcode")
	public String zipcode;

	@Column(name = "address")
	public String address;

	@Column(name = "country")
	public String country;

	@Column(name = "province")
	public String province;

	@Column(name = "city")
	public String city;

	@Column(name = "district")
	public String district;

	@Column(name = "province_name")
	public String province_name;

	@Column(name = "city_name")
	public String city_name;

	@Column(name = "district_name")
	public String district_name;

	/** 1 for the user's default address, else 0 */
	@Column(name = "default_address")
	public int default_address;

	/**
	 * A null object changes nothing. Each absent string key becomes "" and each absent int 0, so
	 * after a non-null fromJson no string field is null.
	 */
	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			id = jsonObject.optInt("id");
			consignee = jsonObject.optString("consignee");
			tel = jsonObject.optString("tel");
			mobile = jsonObject.optString("mobile");
			email = jsonObject.optString("email");
			zipcode = jsonObject.optString("zipcode");
			address = jsonObject.optString("address");
			country = jsonObject.optString("country");
			province = jsonObject.optString("province");
			city = jsonObject.optString("city");
			district = jsonObject.optString("district");
			province_name = jsonObject.optString("province_name");
			city_name = jsonObject.optString("city_name");
			district_name = jsonObject.optString("district_name");
			default_address = jsonObject.optInt("default_address");
		}
	}

	/**
	 * Null fields are left out.
	 */
	public JSONObject toJson() throws JSONException {
		// id and default_address are ints and always written. A string field is written only when
		// non-null, so an ADDRESS filled by fromJson writes every key, while a new ADDRESS writes
		// only those two.
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("consignee", consignee);
		json.put("tel", tel);
		json.put("mobile", mobile);
		json.put("email", email);
		json.put("zipcode", zipcode);
		json.put("address", address);
		json.put("country", country);
		json.put("province", province);
		json.put("city", city);
		json.put("district", district);
		json.put("province_name", province_name);
		json.put("city_name", city_name);
		json.put("district_name", district_name);
		json.put("default_address", default_address);
		return json;
	}
}
