/*
 * Parses the notices reply: the status goes into its STATUS, then each object of "data" becomes a
 * Notices appended to the list.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 首页公告返回 (/home/notices): status and the notices of "data"
 *
 */
@Table(name = "homenoticesdataRsoponse")
public class homenoticesdataRsoponse extends Model {

	@Column(name = "status")
	public STATUS status = new STATUS();

	@Column(name = "data")
	public ArrayList<Notices> data = new ArrayList<Notices>();

	public void fromJson(JSONObject jsonObject) throws Exception {
		if (jsonObject != null) {
			status.fromJson(jsonObject.optJSONObject("status"));
			// No "data" array leaves the list empty. A non-object element makes getJSONObject
			// throw through the throws clause, with the earlier notices already added. The list is
			// never cleared, so parse each instance once.
			JSONArray array = jsonObject.optJSONArray("data");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					Notices notices = new Notices();
					notices.fromJson(array.getJSONObject(i));
					data.add(notices);
				}
			}
		}
	}
}
