/*
 * Reads one order of an order list reply, nesting its ORDER_INFO and one ORDER_GOODS_LIST per
 * goods line. Amounts and status stay the strings sent, so any check on order_status compares
 * against the displayed text.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One order of the /order/list reply. order_status is the text shown ("等待付款", "等待收货", …).
 */
@Table(name = "GOODORDER")
public class GOODORDER extends Model {
	@Column(name = "order_sn")
	public String order_sn;
	@Column(name = "order_status")
	public String order_status;
	@Column(name = "consignee")
	public String consignee;
	@Column(name = "tel")
	public String tel;
	@Column(name = "address")
	public String address;
	@Column(name = "total_fee")
	public String total_fee;
	@Column(name = "order_info")
	public ORDER_INFO order_info;
	@Column(name = "goods_list")
	public ArrayList<ORDER_GOODS_LIST> goods_list = new ArrayList<ORDER_GOODS_LIST>();

	/**
	 * order_info is always a new ORDER_INFO, with order_id 0 and null strings when the key is
	 * absent. Goods lines are appended, so a new instance holds just this order's lines.
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			order_sn = json.optString("order_sn");
			order_status = json.optString("order_status");
			consignee = json.optString("consignee");
			tel = json.optString("tel");
			address = json.optString("address");
			total_fee = json.optString("total_fee");
			ORDER_INFO info = new ORDER_INFO();
			info.fromJson(json.optJSONObject("order_info"));
			order_info = info;
			JSONArray array = json.optJSONArray("goods_list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					ORDER_GOODS_LIST goods = new ORDER_GOODS_LIST();
					goods.fromJson(array.optJSONObject(i));
					goods_list.add(goods);
				}
			}
		}
	}
}
