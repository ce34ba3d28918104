/*
 * Fills one group-buy record from JSON. The class has no table or column annotations and only a
 * FromJson method, so it only carries data read from a response.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;

import org.json.JSONObject;

/**
 * 我的团购记录
 */
public class MYGroup extends Model {
	
	public int id;/* 该团购活动信息的编号。*/
	
	public int goods_id; /*团购活动关联的商品ID*/
	
	public String group_name;/*团购活动的名字。*/
	
	public String goods_name; /*团购商品名称*/
	
	public String goods_thumb;/*团购商品缩略图。*/
	
	public String formated_cur_price; /*格式化的团购活动的当前价格。*/
	
	public String formated_start_date; /*格式化的团购开始时间。*/
	
	public String formated_end_date;/*格式化的团购结束时间。*/

	public void FromJson(JSONObject json) {
		if(json !=null){
			// optInt gives 0 for id and goods_id when a key is missing or not numeric.
			id =json.optInt("id");
			goods_id = json.optInt("goods_id");
			group_name = json.optString("group_name");
			goods_name = json.optString("goods_name");
			goods_thumb = json.optString("goods_thumb");
			formated_cur_price = json.optString("formated_cur_price");
			formated_start_date = json.optString("formated_start_date");
			formated_end_date = json.optString("formated_end_date");
		}
	}
}
