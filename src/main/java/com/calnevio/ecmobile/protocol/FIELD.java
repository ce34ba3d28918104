/*
 * Serialises one sign-up field for a request; the class has no reader and only goes out as JSON.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An extra sign-up field (id, name, value) sent with /user/signup.
 */
@Table(name = "FIELD")
public class FIELD extends Model {

	@Column(name = "field_id")
	public String id;

	@Column(name = "name")
	public String name;

	@Column(name = "value")
	public String value;

	/**
	 * id is stored in the column field_id but sent as id, and a null member drops its key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("name", name);
		json.put("value", value);
		return json;
	}
}
