/*
 * Holds a card's status and balance from a query result, kept in the CARD_QUERY table.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "CARD_QUERY")
public class CARD_QUERY extends Model {
	@Column(name = "card_sn")
	public String card_sn;
	@Column(name = "status")
	public String status;
	@Column(name = "balance")
	public String balance;

	/**
	 * Only balance and status are read, so card_sn keeps its earlier value; callers must use the
	 * lower case j in fromjson.
	 */
	public void fromjson(JSONObject json) {
		if (json != null) {
			balance = json.optString("balance");
			status = json.optString("status");
		}
	}
}
