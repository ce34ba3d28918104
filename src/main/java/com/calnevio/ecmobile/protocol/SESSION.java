/*
 * Carries the uid and sid of the signed-in user: fromJson reads them from a reply and toJson
 * writes them into requests. The static instance is created on first use and kept for the life of
 * the process. Requests that hold it therefore serialize whatever uid and sid it has when their
 * toJson runs.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's uid and sid. getInstance() is the one shared session that requests send;
 * other instances only appear when a request is parsed back.
 */
@Table(name = "SESSION")
public class SESSION extends Model {

	/**
	 * Set lazily by getInstance and never cleared here.
	 */
	private static SESSION instance;

	@Column(name = "uid")
	public String uid;

	@Column(name = "sid")
	public String sid;

	public static SESSION getInstance() {
		if (instance == null) {
			instance = new SESSION();
		}
		return instance;
	}

	/**
	 * Overwrites both fields; a missing key gives an empty string rather than null, and toJson
	 * then sends that empty string under its key.
	 */
	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			uid = jsonObject.optString("uid");
			sid = jsonObject.optString("sid");
		}
	}

	/**
	 * A null uid or sid leaves its key out (signed out).
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uid", uid);
		json.put("sid", sid);
		return json;
	}
}
