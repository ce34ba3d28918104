/*
 * Models the detail view of one group-buy offer and fills it from a server JSON object. fromJson
 * copies scalar fields with optString, builds a PHOTO for img, and appends parsed PRICE_LADDER,
 * PHOTO, GOOD_ATTR and GOOD_SPEC entries to four lists.
 */
package com.calnevio.ecmobile.protocol;

import com.calnevio.ecmobile.model.PRICE_LADDER;
import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "GROUP_VIEW")
public class GROUP_VIEW extends Model {

	/**
	 * Filled from the JSON key id but stored in the GROUP_VIEW_ID column.
	 */
	@Column(name = "GROUP_VIEW_ID")
	public String id;

	@Column(name = "deposit")
	public String deposit;// -- 保证金

	@Column(name = "formated_deposit")
	public String formated_deposit; // --格式化的保证金（货币格式）。

	@Column(name = "gift_integral")
	public String gift_integral;// --赠送的积分数

	@Column(name = "status")
	public String status; // --状态 1-待审核，2-正常，3-已完成，4-已取消

	@Column(name = "formated_cur_price")
	public String formated_cur_price; // --格式化的团购商品的当前价格。

	@Column(name = "valid_goods")
	public String valid_goods; // --有效的团购订单商品数量。

	@Column(name = "restrict_amount")
	public String restrict_amount; // --限制的团购订单商品数量。

	@Column(name = "formated_trans_price")
	public String formated_trans_price; // --格式化的团购商品成交价格

	@Column(name = "trans_amount")
	public String trans_amount; // --成交的团购商品数量

	@Column(name = "group_name")
	public String group_name; // --团购标题

	public String formated_end_date; // --格式化的团购结束时间。

	public String formated_start_date; // --格式化的团购开始时间。
	@Column(name = "promote_start_date")
	public String promote_start_date; // --团购开始时间
	@Column(name = "promote_end_date")
	public String promote_end_date; // --团购结束时间
	
	@Column(name = "goods_id")
	public String goods_id; // --商品的id
	
	@Column(name = "price_ladder")
	public ArrayList<PRICE_LADDER> price_ladder = new ArrayList<PRICE_LADDER>(); /* 价格阶梯： price： 价格 amount： 该阶梯价对应的商品数量 */

	@Column(name = "properties")
	public ArrayList<GOOD_ATTR> properties = new ArrayList<GOOD_ATTR>(); /* 团购商品属性 name:属性string value :属性值。 */

	/* 团购商品的规格 */
	@Column(name = "specification")
	public ArrayList<GOOD_SPEC> specification = new ArrayList<GOOD_SPEC>(); 

	/**
	 * A null json leaves every field untouched; missing scalar keys become empty strings through
	 * optString.
	 */
	public void fromJson(JSONObject json) throws JSONException {

		if (json != null) {

			id = json.optString("id");

			deposit = json.optString("deposit");

			formated_deposit = json.optString("formated_deposit");

			gift_integral = json.optString("gift_integral");

			status = json.optString("status");

			formated_cur_price = json.optString("formated_cur_price");

			valid_goods = json.optString("valid_goods");

			restrict_amount = json.optString("restrict_amount");

			formated_trans_price = json.optString("formated_trans_price");

			trans_amount = json.optString("trans_amount");

			group_name = json.optString("group_name");

			formated_end_date = json.optString("formated_end_date");

			formated_start_date = json.optString("formated_start_date");

			promote_start_date = json.optString("promote_start_date");

			promote_end_date = json.optString("promote_end_date");

			goods_id = json.optString("goods_id");
			
			// img is replaced on every call by a fresh PHOTO, even when the img key is absent.
			PHOTO img = new PHOTO();
			
		    img.fromJson(json.optJSONObject("img"));
			
			
			this.img = img;
			
			// The four arrays are appended to and never cleared, so calling fromJson twice on one
			// object keeps the earlier entries and adds the new ones; a missing array leaves its
			// list as it was.
			JSONArray rankArray = json.optJSONArray("price_ladder");
			
			if(rankArray !=null){
				for (int i=0;i<rankArray.length();i++) {
					PRICE_LADDER rank = new PRICE_LADDER();
					// getJSONObject throws JSONException when an element is not an object, and the
					// exception leaves fromJson with the earlier fields and list entries already
					// set.
					rank.fromJson(rankArray.getJSONObject(i));
					price_ladder.add(rank);
				}
			}
			
			JSONArray picturesArray = json.optJSONArray("pictures");
			
			if(picturesArray != null){
				for (int i=0;i<picturesArray.length();i++) {
					PHOTO pho = new PHOTO();
					pho.fromJson(picturesArray.getJSONObject(i));
					pictures.add(pho);
				}
			}
			
			JSONArray propertiesArray = json.optJSONArray("properties");
			
			if(propertiesArray != null){
				for (int i=0;i<propertiesArray.length();i++) {
					GOOD_ATTR attr = new GOOD_ATTR();
					attr.fromJson(propertiesArray.getJSONObject(i));
					properties.add(attr);
				}
			}
			
			JSONArray specificationArray = json.optJSONArray("specification");
			
			if(specificationArray != null){
				for (int i=0;i<specificationArray.length();i++) {
					GOOD_SPEC spec = new GOOD_SPEC();
					spec.fromJson(specificationArray.getJSONObject(i));
					specification.add(spec);
				}
			}
			
			
		}

	}
	
	
	/**
	 * Initialised at declaration so fromJson can add to it without a null check.
	 */
	@Column(name = "pictures")
	public ArrayList<PHOTO> pictures = new ArrayList<PHOTO>(); /* 团购商品轮播图 */
	
	@Column(name = "img")
	public PHOTO img; /* 团购商品图片列表 */
	
}
