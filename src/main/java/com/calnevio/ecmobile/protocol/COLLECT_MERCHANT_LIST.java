/*
 * Holds one favourite merchant entry (merchant id, name, thumbnail and rec_id), stored in a table
 * and converted to and from JSON under the same keys.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "COLLECT_MERCHANT_LIST")
public class COLLECT_MERCHANT_LIST extends Model {
	@Column(name = "merchant_id")
	public String merchant_id;
	@Column(name = "name")
	public String name;
	@Column(name = "thumb")
	public String thumb;
	@Column(name = "rec_id")
	public String rec_id;

	public void fromJson(JSONObject json) {
		if (json != null) {
			merchant_id = json.optString("merchant_id");
			name = json.optString("name");
			thumb = json.optString("thumb");
			rec_id = json.optString("rec_id");
		}
	}

	/**
	 * Each field is written only when it is not null, so an instance that was never filled gives
	 * an empty object and a partly filled one leaves out the missing keys.
	 */
	public JSONObject toJson() throws Exception {
		JSONObject json = new JSONObject();
		if (name != null) {
			json.put("name", name);
		}
		if (rec_id != null) {
			json.put("rec_id", rec_id);
		}
		if (thumb != null) {
			json.put("thumb", thumb);
		}
		if (merchant_id != null) {
			json.put("merchant_id", merchant_id);
		}

		return json;
	}
}
