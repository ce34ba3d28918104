/*
 * Holds a card password change: card id, card number, current password, new password and its
 * confirmation, plus a person ID. The data is stored in the card_psw table and converted to and
 * from JSON.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "card_psw")
public class CARD_PSW extends Model { 
	@Column(name = "card_id")
	public int card_id;
	@Column(name = "card_pwd")
	public String card_pwd;
	@Column(name = "card_sn")
	public String card_sn;
	@Column(name = "new_password")
	public String new_password;
	@Column(name = "confirm_password")
	public String confirm_password;
	/**
	 * personID travels under the JSON key ID and is stored in column personid, so all three names
	 * must stay in step.
	 */
	@Column(name = "personid")
	public String personID;
	
	public void fromJson(JSONObject obj)
	{
		if (obj != null) {
			// optInt turns a missing or non-numeric card_id into 0.
			card_id=obj.optInt("card_id");
			card_pwd=obj.optString("card_pwd");
			card_sn=obj.optString("card_sn");
			new_password=obj.optString("new_password");
			confirm_password=obj.optString("confirm_password");
			personID=obj.optString("ID");
		}
	}

	public JSONObject toJson() throws Exception
	{
		JSONObject obj=new JSONObject();
		obj.put("card_id",card_id);
		obj.put("card_sn",card_sn);
		obj.put("card_pwd",card_pwd);
		obj.put("new_password",new_password);
		obj.put("confirm_password",confirm_password);
		obj.put("ID",personID);
		return obj;
	}
}
