/*
 * Builds a searchRequest from the filter and a page number and posts it to /search. On success the
 * handler parses the goods and swaps simplegoodsList for a new list. Because the list and
 * PAGE_COUNT are static, every instance reads and writes the same data, so the last reply to
 * succeed decides what all goods screens see.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.FILTER;
import com.calnevio.ecmobile.protocol.PAGINATION;
import com.calnevio.ecmobile.protocol.SIMPLEGOODS;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.searchRequest;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches goods (/search). The result list is static and shared by every screen that lists
 * goods; a first page puts a new list in its place, a further page a new list with the new rows
 * appended, so an adapter still holding the old list is not changed behind its back.
 */
public class GoodsListModel extends BaseModel
{
	public static ArrayList<SIMPLEGOODS> simplegoodsList = new ArrayList<SIMPLEGOODS>();
	/** Goods per page. Static: a screen that changes it changes it for all. */
	public static int PAGE_COUNT = 10;

	public GoodsListModel(Context aContext)
	{
		super(aContext);
	}

	public void fetchPreSearch(FILTER filter)
	{
		search(filter, 1);
	}

	public void fetchPreSearchMore(FILTER filter)
	{
		// Rounds the row count up to whole pages and asks for the next one: 20 rows with
		// PAGE_COUNT 10 gives (20 + 9) / 10 + 1 = 3, 25 rows gives 4, and no rows gives 1.
		search(filter, (simplegoodsList.size() + PAGE_COUNT - 1) / PAGE_COUNT + 1);
	}

	private void search(FILTER filter, final int page)
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				GoodsListModel.this.callback(url, jo, status);
				if (jo == null)
					return;
				STATUS mySta = new STATUS();
				mySta.fromJson(jo.optJSONObject("status"));
				if (mySta.succeed == 1)
				{
					// A later page copies the static list as it is when the reply arrives, and
					// appends to the copy.
					ArrayList<SIMPLEGOODS> list = page == 1 ? new ArrayList<SIMPLEGOODS>()
							: new ArrayList<SIMPLEGOODS>(simplegoodsList);
					JSONArray data = jo.optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++)
					{
						SIMPLEGOODS goods = new SIMPLEGOODS();
						goods.fromJson(data.optJSONObject(i));
						list.add(goods);
					}
					// A failed reply leaves the list untouched and still reaches the listeners.
					simplegoodsList = list;
				}
				GoodsListModel.this.tell(url, jo, status);
			}
		};
		try
		{
			searchRequest request = new searchRequest();
			request.filter = filter;
			request.pagination = new PAGINATION();
			request.pagination.page = page;
			request.pagination.count = PAGE_COUNT;
			postJson(cb, "/search", request.toJson());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
