/*
 * Reads a category tree from JSON, building one CATEGORY per child recursively so any depth is
 * kept.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A goods category with its child categories.
 */
@Table(name = "CATEGORY")
public class CATEGORY extends Model {
	@Column(name = "id")
	public String id;
	@Column(name = "name")
	public String name;
	@Column(name = "children")
	public ArrayList<CATEGORY> children = new ArrayList<CATEGORY>();

	/**
	 * Children are appended to the existing list, so a new instance ends up with exactly the
	 * reply's children, and a missing children array leaves it empty.
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			id = json.optString("id");
			name = json.optString("name");
			JSONArray array = json.optJSONArray("children");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					CATEGORY child = new CATEGORY();
					child.fromJson(array.optJSONObject(i));
					children.add(child);
				}
			}
		}
	}
}
