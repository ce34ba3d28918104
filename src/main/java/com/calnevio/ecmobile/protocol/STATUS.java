/*
 * Holds the status object that heads each reply; fromJson fills it from a reply and toJson writes
 * the same three keys back.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "status" part of every reply: succeed is 1 on success, otherwise error_code and error_desc
 * tell what went wrong.
 */
@Table(name = "STATUS")
public class STATUS extends Model {

	@Column(name = "succeed")
	public int succeed;

	@Column(name = "error_code")
	public int error_code;

	@Column(name = "error_desc")
	public String error_desc;

	/**
	 * A null argument (no "status" in the reply) leaves succeed 0.
	 */
	public void fromJson(JSONObject jsonObject) {
		// Fields are not reset on a null argument, so an instance reused after an earlier reply
		// keeps that reply's values; missing keys give 0, 0 and an empty string.
		if (jsonObject != null) {
			succeed = jsonObject.optInt("succeed");
			error_code = jsonObject.optInt("error_code");
			error_desc = jsonObject.optString("error_desc");
		}
	}

	/**
	 * An error_desc left null drops its key from the output, while both ints are always written.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("succeed", succeed);
		json.put("error_code", error_code);
		json.put("error_desc", error_desc);
		return json;
	}
}
