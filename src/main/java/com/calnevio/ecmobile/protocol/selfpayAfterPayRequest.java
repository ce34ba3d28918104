/*
 * Builds the JSON body of a card payment from the card number, card password, order amount,
 * balance and session; it only serializes.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="selfpayAfterPayRequest")
public class selfpayAfterPayRequest extends Model{
	@Column(name="card_sn")
	public String card_sn;
	@Column(name="card_pwd")
	public String card_pwd;
	@Column(name="order_amount")
	public String order_amount;
	@Column(name="balance")
	public String balance;
	@Column(name="session")
	public SESSION session;
	
	 public JSONObject toJson() throws JSONException {
	        JSONObject json = new JSONObject();
	         // Amounts are passed through as the strings they were set to, with no parsing or
	         // formatting.
	         json.put("order_amount", order_amount);
	         json.put("card_sn", card_sn);
	         json.put("card_pwd", card_pwd);
	         json.put("balance",balance);
	         // session must be non-null here, as it is used without a check.
	         json.put("session", session.toJson());
	        return json;
	    }
}
