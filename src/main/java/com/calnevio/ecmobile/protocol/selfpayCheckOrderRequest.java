package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="selfpayCheckOrderRequest")
public class selfpayCheckOrderRequest extends Model{
	/**
	 * session【是】	SESSION	
pay_type	【是】	String	支付类型itemCode
city_id	【是】	String	当前回话由于区分平台
merch 	【是】	String	商户号，类目号
busi_id	【否】	String	商机码/离线受理流水号
cstm_name	【是】	String	消费者识别号
tot_amt	【否】	String	交易金额（仅当有商机码不需要）
is_save	【否】	String	是否保存信息（仅当有商机码且没有消费者识别码时需要）（"Y"/"N"）
	 */
	@Column(name="session")
	 public SESSION session;
	@Column(name="pay_type")
	 public String pay_type;
	@Column(name="city_id")
	 public String city_id;
	@Column(name="merch")
	 public String merch;
	@Column(name="busi_id")
	 public String busi_id;
	@Column(name="cstm_name")
	 public String cstm_name;
	@Column(name="tot_amt")
	 public String tot_amt;
	@Column(name="is_save")
	 public String is_save;

	 /**
	  * A JSONException is printed and the partly filled object returned; an unset session throws
	  * NullPointerException, which is not caught.
	  */
	 public JSONObject toJson(){
	        JSONObject json = new JSONObject();
	        try {
				json.put("session", session.toJson());
				
				 json.put("pay_type", pay_type);
		         json.put("city_id", city_id);
		         json.put("merch",merch);
		         // busi_id, tot_amt and is_save are optional per the list above; left null, put
		         // drops their keys.
		         json.put("busi_id",busi_id);
		         json.put("cstm_name",cstm_name);
		         json.put("tot_amt",tot_amt);
		         json.put("is_save",is_save);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	       return json;
	}
}
