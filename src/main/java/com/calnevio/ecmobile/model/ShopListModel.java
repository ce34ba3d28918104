/*
 * Builds a searchMerchantRequest from the filter and a page number and posts it to
 * /merchant/search. On success the handler puts a new list in simpleshopList: a fresh list for
 * page 1, or a copy of the current list with the new rows appended for later pages. The listeners
 * are told of every non-null reply. The static list and PAGE_COUNT are shared by all instances.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.MERCHANTS;
import com.calnevio.ecmobile.protocol.MERCHANTS_FILTER;
import com.calnevio.ecmobile.protocol.PAGINATION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.searchMerchantRequest;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches merchants (/merchant/search). Like GoodsListModel, the result list is static and
 * shared: a first page replaces it with a new list, a further page with a longer new list.
 */
public class ShopListModel extends BaseModel
{
	public static ArrayList<MERCHANTS> simpleshopList = new ArrayList<MERCHANTS>();
	/** Merchants per page. Static: a screen that changes it changes it for all. */
	public static int PAGE_COUNT = 10;

	public ShopListModel(Context aContext)
	{
		super(aContext);
	}

	public void fetchPreSearch(MERCHANTS_FILTER filter)
	{
		search(filter, 1);
	}

	public void fetchPreSearchMore(MERCHANTS_FILTER filter)
	{
		// Whole pages held plus one: 20 merchants with PAGE_COUNT 10 ask for page 3, and an empty
		// list asks for page 1.
		search(filter, simpleshopList.size() / PAGE_COUNT + 1);
	}

	private void search(MERCHANTS_FILTER filter, final int page)
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				ShopListModel.this.callback(url, jo, status);
				if (jo == null)
					return;
				STATUS mySta = new STATUS();
				mySta.fromJson(jo.optJSONObject("status"));
				if (mySta.succeed == 1)
				{
					// The copy is made when the reply arrives, so rows that another instance
					// stored in the meantime are kept.
					ArrayList<MERCHANTS> list = page == 1 ? new ArrayList<MERCHANTS>()
							: new ArrayList<MERCHANTS>(simpleshopList);
					JSONArray data = jo.optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++)
					{
						MERCHANTS merchant = new MERCHANTS();
						merchant.fromJson(data.optJSONObject(i));
						list.add(merchant);
					}
					// A failed reply leaves the list as it was.
					simpleshopList = list;
				}
				ShopListModel.this.tell(url, jo, status);
			}
		};
		try
		{
			searchMerchantRequest request = new searchMerchantRequest();
			request.filter = filter;
			request.pagination = new PAGINATION();
			request.pagination.page = page;
			request.pagination.count = PAGE_COUNT;
			postJson(cb, "/merchant/search", request.toJson());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
