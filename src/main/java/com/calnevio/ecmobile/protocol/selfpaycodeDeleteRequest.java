/*
 * Serializes a delete request from the code_id field and the shared session.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class selfpaycodeDeleteRequest extends Model{
	public SESSION session;
	public String code_id;
	
	public JSONObject toJson() throws JSONException{
		JSONObject json =new JSONObject();
		// The session comes from SESSION.getInstance(); the session field is ignored.
		json.put("session", SESSION.getInstance().toJson());
		json.put("code_id", code_id);
		return json;
	}
}
