/*
 * Maps the profile object onto a database row that mixes string fields with one int.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import org.json.JSONObject;

/**
 * The signed-in user's profile as /user/info (and sign-in) return it.
 */
@Table(name = "USER")
public class USER extends Model {

	@Column(name = "name")
	public String name;

	@Column(name = "email")
	public String email;

	/** 会员等级 */
	@Column(name = "rank_level")
	public int rank_level;

	/** 收藏数, a String because it goes straight into setText */
	@Column(name = "collection_num")
	public String collection_num;

	/**
	 * optInt gives 0 for an absent rank_level and the strings become empty; a null object leaves
	 * the previous values, which on a new instance are null and 0.
	 */
	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			name = jsonObject.optString("name");
			email = jsonObject.optString("email");
			rank_level = jsonObject.optInt("rank_level");
			collection_num = jsonObject.optString("collection_num");
		}
	}
}
