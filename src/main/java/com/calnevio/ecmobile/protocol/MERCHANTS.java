/*
 * Copies a merchant record between server JSON and a table row: fromJson reads twenty-one string
 * fields and toJson writes nineteen of them, leaving out area_name and juli.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城商家的信息
 */
@Table(name = "MERCHANTS")
public class MERCHANTS extends Model {

	@Column(name = "merchant_id ")
	public String merchant_id; // 商铺Id  商铺的id

	@Column(name = "cat_id")
	public String cat_id; // 商铺所属分类Id

	@Column(name = "merchant_name")
	public String merchant_name; // 商铺的名字

	@Column(name = "city_id")
	public String city_id; // 所属城市

	@Column(name = "area_name")
	public String area_name;
	
	@Column(name = "area_id")
	public String area_id; // 所属商圈

	@Column(name = "district_id")
	public String district_id; // 所属地区

	@Column(name = "metro_id")
	public String metro_id; // 地铁商圈id

	@Column(name = "metro_name")
	public String metro_name; // 地铁商圈名字

	@Column(name = "address")
	public String address; // 商家地址

	@Column(name = "is_promote")
	public String is_promote;// 正在特价销售数量
	
	@Column(name = "is_group")
	public String is_group;/* 正在团购销售数量*/
	
	@Column(name = "opening_time")
	public String opening_time; // 营业时间

	@Column(name = "merchant_description")
	public String merchant_description; // 商铺简介

	@Column(name = "lat")
	public String lat; // 维度

	@Column(name = "lng")
	public String lng; // 经度

	@Column(name = "logo_url")
	public String logo_url; // 宣传图
	
	@Column(name = "cat_name")
	public String cat_name; // 所属分类名称
	
	@Column(name = "region_name ")
	public String region_name; // 直辖市区名称
	
	/**
	 * Read by fromJson but not written by toJson, the same as area_name.
	 */
	@Column(name = "juli")
	public String juli;
	
	/**
	 * 是否有效 0 无效 ，1，有效
	 */
	@Column(name = "is_active")
	public String is_active; 

	/**
	 * A null json leaves every field unchanged. A present object overwrites all twenty-one fields,
	 * and missing keys become empty strings through optString, so the fields are non-null
	 * afterwards.
	 */
	public void fromJson(JSONObject json) {

		if (json != null) {
			merchant_id = json.optString("merchant_id");

			cat_id = json.optString("cat_id");

			merchant_name = json.optString("merchant_name");

			city_id = json.optString("city_id");

			area_name = json.optString("area_name");
			
			area_id = json.optString("area_id");

			district_id = json.optString("district_id");

			metro_id = json.optString("metro_id");

			metro_name = json.optString("metro_name");

			address = json.optString("address");

			opening_time = json.optString("opening_time");

			merchant_description = json.optString("merchant_description");

			lat = json.optString("lat");
			
			lng = json.optString("lng");

			logo_url = json.optString("logo_url");

			cat_name = json.optString("cat_name");

			region_name = json.optString("region_name");
			
			// Kept as the raw string, so values other than 0 and 1 pass through unchecked.
			is_active = json.optString("is_active");

			is_group = json.optString("is_group");

			is_promote = json.optString("is_promote");
			
			juli = json.optString("juli");

		}

	}

	/**
	 * Fields still null, as on an object never filled, are dropped by put rather than written;
	 * after fromJson they are strings and always appear. A round trip through toJson and fromJson
	 * turns area_name and juli into empty strings.
	 */
	public JSONObject toJson() throws JSONException {

		JSONObject json = new JSONObject();

		json.put("merchant_id", merchant_id);

		json.put("cat_id", cat_id);
		
		json.put("merchant_name", merchant_name);
		
		json.put("city_id", city_id);
		
		json.put("area_id", area_id);
		
		json.put("district_id", district_id);

		json.put("metro_id", metro_id);
		
		json.put("metro_name", metro_name);
		
		json.put("address", address);
		
		json.put("opening_time", opening_time);

		json.put("merchant_description", merchant_description);
		
		json.put("lat", lat);
		
		json.put("lng", lng);
		
		json.put("logo_url", logo_url);
		
		json.put("cat_name", cat_name);
		
		json.put("region_name", region_name);
		
		json.put("is_active", is_active);
		
		json.put("is_group", is_group);
		
		json.put("is_promote", is_promote);

		return json;

	}

}
