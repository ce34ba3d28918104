/*
 * Builds the JSON body of a query from a session and string fields for pay type, city, merchant,
 * business id, mobile and two amounts; it only serializes and has no fromJson.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="selfbeforeQuery")
public class selfbeforeQuery extends Model{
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
	@Column(name="mobile")
	 public String mobile;
	@Column(name="tot_amt")
	 public String tot_amt;
	@Column(name="tot_amt1")
	 public String tot_amt1;

	 public JSONObject toJson() throws JSONException {
	        JSONObject json = new JSONObject();
	         // session must be set before calling, since it is used without a null check.
	         json.put("session", session.toJson());
	         // For the string fields, a null value makes put drop that key, so unset fields are
	         // simply missing from the JSON.
	         json.put("pay_type", pay_type);
	         json.put("city_id", city_id);
	         json.put("merch",merch);
	         json.put("busi_id",busi_id);
	         json.put("mobile",mobile);
	         json.put("tot_amt",tot_amt);
	         json.put("tot_amt1",tot_amt1);
	        return json;
	    }
}
