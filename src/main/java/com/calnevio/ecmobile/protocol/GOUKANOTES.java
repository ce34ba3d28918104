/*
 * Parses one order record from JSON into public fields and builds allMoney, a readable summary of
 * how many items of each of five fixed amounts the record holds.
 */
package com.calnevio.ecmobile.protocol;

import com.calnevio.ecmobile.MyUtils;

import org.json.JSONObject;

public class GOUKANOTES {

	
	public String gouka_id;
	
	public String gouka_name;
	
	public String fapiao_name;
	
	public String tel;
	
	public String pay_type;
	
	public String status;
	
	public String bz;
	
	public String ip_address;
	
	private JSONObject number;
	
	public String add_time;
	
	public String user_id;
	
	/**
	 * Starts empty because fromJosn appends to it, and becomes null when the input has no number
	 * object.
	 */
	public String allMoney = "";
	
	public void fromJosn(JSONObject json) {
		
		if (json != null) {
			
			gouka_id = json.optString("gouka_id");
			
			gouka_name = json.optString("gouka_name");
			
			fapiao_name = json.optString("fapiao_name");
			
			tel = json.optString("tel");
			
			pay_type = json.optString("pay_type");
			
			bz = json.optString("bz");
			
			ip_address = json.optString("ip_address");
			
			status = json.optString("status");
			
			add_time = json.optString("add_time");
			
			number = json.optJSONObject("number");
			
			// Each of the keys 100, 200, 500, 1000 and 5000 is read with optInt, which gives 0
			// when the key is missing or not numeric. Only counts above 0 are appended, in that
			// fixed order; for number {"100":2,"500":1}, allMoney ends as "100元[2张] 500元[1张] ",
			// trailing space included.
			if(number ==null){
				allMoney = null;
			}else{
				int n_number = number.optInt("100");
				
				if(!MyUtils.isEmpty(n_number+"")){
					if(n_number>0){
						allMoney = allMoney+("100元["+n_number+"张] ");
					}
				}
				
				n_number = number.optInt("200");
				
				if(!MyUtils.isEmpty(n_number+"")){
					if(n_number>0){
						allMoney = allMoney+("200元["+n_number+"张] ");
					}
				}
				
				n_number = number.optInt("500");
				
				if(!MyUtils.isEmpty(n_number+"")){
					if(n_number>0){
						allMoney = allMoney+("500元["+n_number+"张] ");
					}
				}
				
				n_number = number.optInt("1000");
				
				if(!MyUtils.isEmpty(n_number+"")){
					if(n_number>0){
						allMoney = allMoney+("1000元["+n_number+"张] ");
					}
				}
				
				n_number = number.optInt("5000");
				
				if(!MyUtils.isEmpty(n_number+"")){
					if(n_number>0){
						allMoney = allMoney+("5000元["+n_number+"张] ");
					}
				}
			}
			
			user_id = json.optString("user_id");
		}
	}
}
