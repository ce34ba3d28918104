/*
 * Parses a reply carrying a status, an "amount" string and a "codes" array of CODE_PAY entries; it
 * has no toJson.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 生成支付码接口返回
 *
 */
@Table(name="paycodeResponse")
public class paycodeResponse extends Model {
	@Column(name="status")
	public STATUS status;
	@Column(name="amount")
	public String amount;
	/**
	 * The column is named "data" but holds the entries parsed from "data"."codes".
	 */
	@Column(name="data")
	public ArrayList<CODE_PAY> paycode;
	public void fromJson(JSONObject json) throws JSONException{
		if(json!=null){
			// Each non-null parse starts a new list, so codes from an earlier parse are dropped.
			paycode =new ArrayList<CODE_PAY>();
			STATUS status =new STATUS();
			status.fromJson(json.optJSONObject("status"));
			this.status=status;
			
			// The reply must carry a "data" object with a "codes" array, since neither is checked
			// for null before use.
			JSONObject jsondata =json.optJSONObject("data");
			amount=jsondata.optString("amount");
			JSONArray jsonarray =jsondata.optJSONArray("codes");
			for(int i=0;i<jsonarray.length();i++){
				CODE_PAY pay =new CODE_PAY();
				pay.fromJson(jsonarray.optJSONObject(i));
				paycode.add(pay);
			}
		}
	}
}
