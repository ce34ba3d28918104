/*
 * Reads any reply's status into an instance field and its data into a class-wide string.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * Any reply read generically: its status, and its "data" as text in the static data (an object
 * or array as JSON text, a string as it is, null when there is no data).
 */
@Table(name = "defaultResponse")
public class defaultResponse extends Model {

	/** The data of the last reply parsed by any instance. */
	public static String data;

	@Column(name = "status")
	public STATUS status = new STATUS();

	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			status.fromJson(jsonObject.optJSONObject("status"));
			// isNull is true both for a missing key and for a JSON null, so either case yields
			// null instead of being turned into text by optString.
			data = jsonObject.isNull("data") ? null : jsonObject.optString("data");
		}
	}
}
