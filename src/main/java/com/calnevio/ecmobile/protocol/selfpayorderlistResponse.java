package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name="selfpayorderlistResponse")
public class selfpayorderlistResponse extends Model{
	/**
	 * status【是】	STATUS	
	data	【是】	DATA_SEL	
		amount	String	
		orders	【是】	ORDERS[]	

	 */
	 public STATUS status;
	 public String amount;
	 public ArrayList<ORDERS> ordersList = new ArrayList<ORDERS>();
	 
	 
	 /**
	  * Orders are appended to the existing list. A reply without "data" (an error) gives only its
	  * status.
	  */
	 public void fromJson(JSONObject json){
		 if(json!=null){
			 try {
				STATUS status =new STATUS();
				status.fromJson(json.optJSONObject("status"));
				this.status=status;
				
				JSONObject jsondata =json.optJSONObject("data");
				if(jsondata==null){
					return;
				}
				amount=jsondata.optString("amount");
				JSONArray arrayjson =jsondata.optJSONArray("orders");
				if(arrayjson!=null){
					for(int i=0;i<arrayjson.length();i++){
						ORDERS orders =new ORDERS();
						orders.fromJson(arrayjson.optJSONObject(i));
						ordersList.add(orders);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
	 }
}
