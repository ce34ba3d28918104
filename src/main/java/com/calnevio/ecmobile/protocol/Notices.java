/*
 * Converts one notice between JSON and the HOMESNOTICES table: id, url, short_title, title and
 * add_time.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONObject;

//公告信息
@Table(name = "HOMESNOTICES")
public class Notices extends Model {

	/**
	 * Read from the JSON key id but stored in column noticesid; optInt leaves 0 when the key is
	 * missing.
	 */
	@Column(name = "noticesid")
	public int id;
	@Column(name = "url")
	public String url;

	/**
	 * 短标题
	 */
	@Column(name = "short_title")
	public String short_title;

	@Column(name = "title")
	public String title;

	@Column(name = "add_time")
	// 创建公告时间
	public String add_time;

	public void fromJson(JSONObject jsonObject) throws Exception {
		if (jsonObject != null) {

			id = jsonObject.optInt("id");

			url = jsonObject.optString("url");

			short_title = jsonObject.optString("short_title");

			title = jsonObject.optString("title");

			add_time = jsonObject.optString("add_time");
		}
	}

	/**
	 * id is always written. Null String fields are dropped by put, so a notice filled by fromJson,
	 * where optString gives empty strings, writes all five keys.
	 */
	public JSONObject toJson() throws Exception {

		JSONObject obj = new JSONObject();

		JSONArray array = new JSONArray();

		obj.put("id", id);

		obj.put("url", url);

		obj.put("title", title);

		obj.put("short_title", short_title);

		obj.put("add_time", add_time);

		return obj;
	}

}
