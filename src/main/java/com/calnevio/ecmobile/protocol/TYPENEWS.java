/*
 * Maps one article object onto a database row of six string fields, filled by fromJosn; the JSON
 * key "id" goes into the typenews_id column.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * A merchant activity article from /home/typenews. is_open is "1" while the activity runs and
 * "0" once it has ended.
 */
@Table(name = "TYPENEWS")
public class TYPENEWS extends Model {

	@Column(name = "typenews_id")
	public String id;

	@Column(name = "title")
	public String title;

	@Column(name = "short_title")
	public String short_title;

	@Column(name = "description")
	public String description;

	@Column(name = "is_open")
	public String is_open;

	@Column(name = "file_url")
	public String file_url;

	/**
	 * Every absent key gives an empty string, so an omitted is_open is then neither "1" nor "0"; a
	 * null object leaves all fields untouched.
	 */
	public void fromJosn(JSONObject jsonObject) {
		if (jsonObject != null) {
			id = jsonObject.optString("id");
			title = jsonObject.optString("title");
			short_title = jsonObject.optString("short_title");
			description = jsonObject.optString("description");
			is_open = jsonObject.optString("is_open");
			file_url = jsonObject.optString("file_url");
		}
	}
}
