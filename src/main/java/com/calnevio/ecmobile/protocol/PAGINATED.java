/*
 * Reads the paging summary of a list reply as three ints, each 0 when its key is absent.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * The "paginated" part of a list reply: more is 1 while further pages exist.
 */
@Table(name = "PAGINATED")
public class PAGINATED extends Model {

	@Column(name = "total")
	public int total;

	@Column(name = "count")
	public int count;

	/**
	 * A missing paginated object leaves more at 0, so a loop that fetches while more is 1 stops.
	 */
	@Column(name = "more")
	public int more;

	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			total = jsonObject.optInt("total");
			count = jsonObject.optInt("count");
			more = jsonObject.optInt("more");
		}
	}
}
