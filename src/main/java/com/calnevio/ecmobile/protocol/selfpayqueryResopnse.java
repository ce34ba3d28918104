/*
 * Copies a query result's string fields from a JSON object; it has no toJson.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name="selfpayqueryResopnse")
public class selfpayqueryResopnse extends Model{
	/**
	 * 
	busi_id	【否】	String	密文
	cstm_name	【否】	String	消费者识别号
	type:1充值 2消费
	 */

     public  String busi_id;
     public  String cstm_name;
     public  String cstm_addr;
     public  String chnl_date;
     public  String balance_amt;
     public  String merch_id;
     public  String city;
     public  String type;
     public  String tot_amt;
     public  String first;
     
    /**
     * Null input leaves every field unchanged; otherwise each key absent from obj becomes an empty
     * string rather than null.
     */
    public void fromJson(JSONObject obj){
    	if(obj!=null){
    		busi_id =obj.optString("busi_id");
    		cstm_name =obj.optString("cstm_name");
    		cstm_addr =obj.optString("cstm_addr");
    		chnl_date =obj.optString("chnl_date");
    		balance_amt =obj.optString("balance_amt");
    		merch_id =obj.optString("merch_id");
    		city =obj.optString("city");
    		type =obj.optString("type");
    		tot_amt =obj.optString("tot_amt");
    		first =obj.optString("first");
    	}
    }
}
