/*
 * Holds the full detail of one merchant and converts it both ways. fromJSON copies twenty string
 * fields and the pictures array from server JSON, and toJson writes the same keys back, so a
 * toJson result can be fed to fromJSON again.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MERCHANTDETAIL")
public class MERCHANTDETAIL extends Model {
	
	@Column(name = "merchant_id") // --商家id1
	public String merchant_id;
	
	@Column(name = "cat_id") // --商家所属的分类id2
	public String cat_id ;
	
	@Column(name = "merchant_name") // --商家名字3
	public String merchant_name;

	@Column(name = "collected") // --是否收藏 1收藏 0未收藏4
	public String collected;
	
	@Column(name = "content") // --描述 5
	public String content;
	
	@Column(name = "city_id") // --市id6
	public String city_id;
	
	@Column(name = "area_id") // --商圈id7
	public String area_id;
	
	@Column(name = "district_id") // --地区id8
	public String district_id;
	
	@Column(name = "metro_id") // --商圈id9
	public String metro_id;
	
	@Column(name = "address") // --地址10
	public String address;
	
	@Column(name = "opening_time") // --开始时间11
	public String opening_time;
	
	@Column(name = "logo_url") // --商店图片12
	public String logo_url;

	@Column(name = "lat") // --维度13
	public String lat;

	@Column(name = "lng") // --经度14
	public String lng;

	@Column(name = "rec_id") // --是否为推荐的店铺（1,2）15
	public String rec_id;

	@Column(name = "merchant_description") // --商家描述16
	public String merchant_description;

	@Column(name = "cat_name") // --商铺类名17
	public String cat_name;

	@Column(name = "region_name") // --直辖市区名称18
	public String region_name;

	@Column(name = "metro_name") // --直辖市区名称19
	public String metro_name;

	@Column(name = "phone") // --电话20
	public String phone;
	
	/**
	 * Filled from the JSON key pictures, not photo, and written back under pictures.
	 */
	@Column(name = "photo") // --照片地址
	public ArrayList<PHOTO> photo = new ArrayList<PHOTO>();

	
	
	/**
	 * A null json leaves all fields as they were; absent keys become empty strings through
	 * optString.
	 */
	public void fromJSON(JSONObject json) throws JSONException{
		if(json !=null){

			merchant_id = json.optString("merchant_id");
			
			cat_id = json.optString("cat_id");
			
			merchant_name = json.optString("merchant_name");
			
			collected = json.optString("collected");
			
			content = json.optString("content");
			
			city_id = json.optString("city_id");
			
			area_id = json.optString("area_id");
			
			district_id = json.optString("district_id");
			
			metro_id = json.optString("metro_id");
			
			address = json.optString("address");
			
			opening_time = json.optString("opening_time");
			
			logo_url = json.optString("logo_url");
			
			lat = json.optString("lat");
			
			lng = json.optString("lng");
			
			rec_id = json.optString("rec_id");
			
			merchant_description = json.optString("merchant_description");
			
			cat_name = json.optString("cat_name");
			
			region_name = json.optString("region_name");
			
			metro_name = json.optString("metro_name");
			
			phone = json.optString("phone");


			JSONArray jsonarray = json.optJSONArray("pictures");

			// Entries are appended without clearing photo first, so a second fromJSON call adds to
			// the earlier pictures. optJSONObject yields null for an element that is not an
			// object, and that null is still passed to a new PHOTO, which is added.
			if (jsonarray != null) {
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobj = jsonarray.optJSONObject(i);
					PHOTO pho = new PHOTO();
					pho.fromJson(jsonobj);
					photo.add(pho);
				}
			}
			
		}
	}
	
	
	/**
	 * A null String field makes put drop the key, so only set fields appear. pictures is always
	 * written, as an empty array when photo has no entries; each entry comes from PHOTO.toJson, so
	 * two photos give a two-element array.
	 */
	public JSONObject toJson() throws JSONException{

		JSONObject obj = new JSONObject();

		obj.put("merchant_id", merchant_id);

		obj.put("cat_id", cat_id);

		obj.put("merchant_name", merchant_name);

		obj.put("collected", collected);

		obj.put("content", content);

		obj.put("city_id", city_id);

		obj.put("area_id", area_id);
		
		obj.put("district_id", district_id);
		
		obj.put("metro_id", metro_id);

		obj.put("address", address);

		obj.put("opening_time", opening_time);

		obj.put("logo_url", logo_url);

		obj.put("lat", lat);

		obj.put("lng", lng);
		
		obj.put("rec_id", rec_id);
		
		obj.put("merchant_description", merchant_description);
		
		obj.put("cat_name", cat_name);
		
		obj.put("region_name", region_name);

		obj.put("metro_name", metro_name);

		obj.put("phone", phone);

		JSONArray jsonArray = new JSONArray();

		if (photo.size() > 0) {
			for (int i = 0; i < photo.size(); i++) {
				jsonArray.put(photo.get(i).toJson());
			}
		}

		obj.put("pictures", jsonArray);
		
		return obj;
	}
}
