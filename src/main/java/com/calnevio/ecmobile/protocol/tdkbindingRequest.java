/*
 * Holds a session and a CARD_ADD for a card binding request and maps them to and from JSON under
 * "session" and "card_add".
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name="tdkbindingRequest")

public class tdkbindingRequest extends Model{

	@Column(name="session")
	public SESSION session;
	/**
	 * The column is named "card", while the JSON key read and written is "card_add".
	 */
	@Column(name="card")
	public CARD_ADD card_add;
	
	/**
	 * Reads the card from the "card_add" key, as toJson writes it; session and card are always
	 * rebuilt for non-null input.
	 */
	public void  fromJson(JSONObject obj) throws Exception{
		if(obj!=null){
			SESSION session =new SESSION();
			session.fromJson(obj.optJSONObject("session"));
			this.session = session;
			CARD_ADD card =new CARD_ADD();
			card.fromJson(obj.optJSONObject("card_add"));
			this.card_add=card;
		}
	}
	/**
	 * Each part is skipped when null, so an object filled by fromJson from non-null input always
	 * writes both keys.
	 */
	public JSONObject toJson() throws Exception{
        JSONObject json = new JSONObject();
        if (session != null) {
            json.put("session", session.toJson());
        }
        if (card_add != null) {
            json.put("card_add", card_add.toJson());
        }
       
        return json;
    }
}
