/*
 * Holds one self service payment code record, stored in the CODE_PAY table and converted to and
 * from JSON under keys that match its column names. fromJson and toJson cover the same eight
 * fields, including city_id, which the key list above leaves out.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CODE_PAY")
public class CODE_PAY extends Model {
	// "code_id" //自服务付款码id
	// "code" //付款码
	// "city_name" //地区名称
	// "pay_type" //付款码类型
	// "merch_id" //商家id
	// "merch_name" //商家名称
	// "is_default" //是否默认查询付款码

	@Column(name = "code_id")
	public String code_id;
	@Column(name = "code")
	public String code;
	@Column(name = "city_name")
	public String city_name;
	@Column(name = "pay_type")
	public String pay_type;
	@Column(name = "merch_id")
	public String merch_id;
	@Column(name = "merch_name")
	public String merch_name;
	/**
	 * is_default is kept as a String, so callers compare its text rather than a boolean.
	 */
	@Column(name = "is_default")
	public String is_default;
	@Column(name = "city_id")
	public String city_id;
	
	/**
	 * A null object leaves every field unchanged, and any missing key becomes an empty string.
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			code_id = json.optString("code_id");
			code = json.optString("code");
			city_name = json.optString("city_name");
			pay_type = json.optString("pay_type");
			merch_id = json.optString("merch_id");
			merch_name = json.optString("merch_name");
			is_default = json.optString("is_default");
			city_id=json.optString("city_id");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("code_id", code_id);
		json.put("code", code);
		json.put("city_name", city_name);
		json.put("pay_type", pay_type);
		json.put("merch_id", merch_id);
		json.put("merch_name", merch_name);
		json.put("is_default", is_default);
		json.put("city_id", city_id);
		return json;
	}
}
