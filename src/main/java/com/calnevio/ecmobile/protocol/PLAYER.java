/*
 * Converts one home banner both ways, nesting its picture as a PHOTO under the key photo.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One home banner: its picture and what a tap opens (action with action_id, or url).
 */
@Table(name = "PLAYER")
public class PLAYER extends Model {

	@Column(name = "action")
	public String action;

	@Column(name = "action_id")
	public String action_id;

	@Column(name = "url")
	public String url;

	@Column(name = "photo")
	public PHOTO photo;

	/**
	 * photo is always a new PHOTO, empty when the key is absent.
	 */
	public void fromJson(JSONObject jsonObject) {
		// A null object leaves every field, photo included, null.
		if (jsonObject != null) {
			action = jsonObject.optString("action");
			action_id = jsonObject.optString("action_id");
			url = jsonObject.optString("url");
			photo = new PHOTO();
			photo.fromJson(jsonObject.optJSONObject("photo"));
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("action", action);
		json.put("action_id", action_id);
		json.put("url", url);
		// photo is null when fromJson was never given a non-null object; the key is then left out
		// rather than calling toJson on null.
		if (photo != null) {
			json.put("photo", photo.toJson());
		}
		return json;
	}
}
