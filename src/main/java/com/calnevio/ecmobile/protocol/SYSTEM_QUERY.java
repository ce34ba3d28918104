/*
 * Maps one transaction record onto a row. Date, time and money all stay strings, exactly as the
 * server formats them, with no parsing or conversion.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * One card transaction from /card/system_query.
 */
@Table(name = "SYSTEM_QUERY")
public class SYSTEM_QUERY extends Model {

	@Column(name = "date")
	public String date;

	@Column(name = "time")
	public String time;

	@Column(name = "money")
	public String money;

	/** 商户名称 */
	@Column(name = "merch")
	public String merch;

	/**
	 * Each absent key becomes an empty string, so a partial record still yields four non-null
	 * fields.
	 */
	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			date = jsonObject.optString("date");
			time = jsonObject.optString("time");
			money = jsonObject.optString("money");
			merch = jsonObject.optString("merch");
		}
	}
}
