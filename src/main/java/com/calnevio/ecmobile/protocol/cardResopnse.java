/*
 * Parses the card list reply: the status goes into its STATUS, and each element of the "data"
 * array becomes a CARD appended to cardList.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 卡包列表返回 (/card/list): status and the cards of "data"
 *
 */
@Table(name = "cardResopnse")
public class cardResopnse extends Model {

	@Column(name = "status")
	public STATUS status = new STATUS();

	@Column(name = "data")
	public ArrayList<CARD> cardList = new ArrayList<CARD>();

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			status.fromJson(jsonObject.optJSONObject("status"));
			// A missing "data" leaves the list empty. getJSONObject throws JSONException on an
			// element that is not an object, and the cards before it stay added. cardList is never
			// cleared, so parse each instance only once.
			JSONArray array = jsonObject.optJSONArray("data");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					CARD card = new CARD();
					card.fromJson(array.getJSONObject(i));
					cardList.add(card);
				}
			}
		}
	}
}
