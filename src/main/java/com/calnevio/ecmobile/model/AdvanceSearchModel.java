/*
 * Asks for the brands or the category tree and parses either reply in one shared handler, which
 * tells them apart by whether the URL ends with /brand. Each request gets its own handler from
 * replyHandler, so requests in flight share nothing but the two list fields.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.BRAND;
import com.calnevio.ecmobile.protocol.CATEGORY;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The choices of the goods filter: brands (/brand, of one category or of all) and the category
 * tree (/category). A failed reply empties the list it was for.
 */
public class AdvanceSearchModel extends BaseModel
{
	public ArrayList<BRAND> brandList = new ArrayList<BRAND>();
	public ArrayList<CATEGORY> categoryArrayList = new ArrayList<CATEGORY>();

	public AdvanceSearchModel(Context aContext)
	{
		super(aContext);
	}

	/** category_id null asks for the brands of all categories. */
	public void getAllBrand(String category_id)
	{
		BeeCallback<JSONObject> cb = replyHandler();
		try
		{
			JSONObject request = new JSONObject();
			// JSONObject.put with a null value removes the key, so for all categories the body is
			// an empty object.
			request.put("category_id", category_id);
			postJson(cb, "/brand", request);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void getCategory()
	{
		BeeCallback<JSONObject> cb = replyHandler();
		// The category tree is fetched with no request body, only the URL and the JSON reply type.
		cb.url("/category").type(JSONObject.class);
		aq.ajax(cb);
	}

	private BeeCallback<JSONObject> replyHandler()
	{
		return new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				AdvanceSearchModel.this.callback(url, jo, status);
				if (jo == null)
					return;
				STATUS mySta = new STATUS();
				mySta.fromJson(jo.optJSONObject("status"));
				// A failed status is treated like an empty data array, so the list below is still
				// replaced, by an empty one, and the listeners are told either way.
				JSONArray data = mySta.succeed == 1 ? jo.optJSONArray("data") : null;
				if (url.endsWith("/brand"))
				{
					brandList = new ArrayList<BRAND>();
					for (int i = 0; data != null && i < data.length(); i++)
					{
						BRAND brand = new BRAND();
						brand.fromJson(data.optJSONObject(i));
						brandList.add(brand);
					}
				}
				else
				{
					categoryArrayList = new ArrayList<CATEGORY>();
					for (int i = 0; data != null && i < data.length(); i++)
					{
						CATEGORY category = new CATEGORY();
						category.fromJson(data.optJSONObject(i));
						categoryArrayList.add(category);
					}
				}
				AdvanceSearchModel.this.tell(url, jo, status);
			}
		};
	}
}
