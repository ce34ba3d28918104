/*
 * Holds one picture's three urls, read from and written to JSON under the same keys.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture in three sizes: thumb (large), small and the original url.
 */
@Table(name = "PHOTO")
public class PHOTO extends Model {

	@Column(name = "small")
	public String small;

	@Column(name = "thumb")
	public String thumb;

	@Column(name = "url")
	public String url;

	/**
	 * A null object leaves all three urls null, which is what the other types get for a missing
	 * img; absent keys inside a present object become "".
	 */
	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			small = jsonObject.optString("small");
			thumb = jsonObject.optString("thumb");
			url = jsonObject.optString("url");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("small", small);
		json.put("thumb", thumb);
		json.put("url", url);
		return json;
	}
}
