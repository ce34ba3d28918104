/*
 * Reads the detail of one goods from a reply. It takes the plain fields as strings, then one PHOTO
 * per picture and one SPECIFICATION per specification entry, in reply order. Prices and dates are
 * kept unparsed, so any comparison or formatting has to parse the strings first.
 */
package com.calnevio.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The detail of one goods (/goods). collected is "1" when the signed-in user has it among the
 * favourites, rec_id is then that favourite record.
 */
@Table(name = "GOODS")
public class GOODS extends Model {
	@Column(name = "goods_id")
	public String goods_id;
	@Column(name = "goods_name")
	public String goods_name;
	@Column(name = "shop_price")
	public String shop_price;
	@Column(name = "market_price")
	public String market_price;
	@Column(name = "promote_price")
	public String promote_price;
	@Column(name = "promote_start_date")
	public String promote_start_date;
	@Column(name = "promote_end_date")
	public String promote_end_date;
	@Column(name = "selled_count")
	public String selled_count;
	/**
	 * collected is a string and is "" when the key is absent, so a check should compare it with
	 * "1" rather than parse it.
	 */
	@Column(name = "collected")
	public String collected;
	@Column(name = "rec_id")
	public String rec_id;
	@Column(name = "pictures")
	public ArrayList<PHOTO> pictures = new ArrayList<PHOTO>();
	@Column(name = "specification")
	public ArrayList<SPECIFICATION> specification = new ArrayList<SPECIFICATION>();

	/**
	 * Both lists are appended to, so a second call on the same instance adds the pictures and
	 * specifications again; a new GOODS per reply avoids that. Missing arrays leave the lists
	 * empty, and a non-object picture still adds a PHOTO with null urls.
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			goods_id = json.optString("goods_id");
			goods_name = json.optString("goods_name");
			shop_price = json.optString("shop_price");
			market_price = json.optString("market_price");
			promote_price = json.optString("promote_price");
			promote_start_date = json.optString("promote_start_date");
			promote_end_date = json.optString("promote_end_date");
			selled_count = json.optString("selled_count");
			collected = json.optString("collected");
			rec_id = json.optString("rec_id");
			JSONArray array = json.optJSONArray("pictures");
			for (int i = 0; array != null && i < array.length(); i++) {
				PHOTO photo = new PHOTO();
				photo.fromJson(array.optJSONObject(i));
				pictures.add(photo);
			}
			array = json.optJSONArray("specification");
			for (int i = 0; array != null && i < array.length(); i++) {
				SPECIFICATION spec = new SPECIFICATION();
				spec.fromJson(array.optJSONObject(i));
				specification.add(spec);
			}
		}
	}
}
