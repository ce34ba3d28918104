/*
 * Sends the merchant-favourites requests through one send method, whose handler touches
 * collectList only when it was given a page number above 0. Each body starts from session(), a
 * fresh object holding the current SESSION, and then gets the request's own key. Every non-null
 * reply replaces mystatus, so after create or delete a listener reads the outcome from it. A list
 * reply that succeeds also clears (page 1) or extends collectList and replaces paginated.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.COLLECT_MERCHANT_LIST;
import com.calnevio.ecmobile.protocol.PAGINATED;
import com.calnevio.ecmobile.protocol.PAGINATION;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's favourite merchants: the list (/user/collect_merchant/list, a page at a time),
 * adding and removing one. mystatus is the status of the last reply.
 */
public class CollectShopListModel extends BaseModel
{
	public static final int PAGE_COUNT = 10;
	public ArrayList<COLLECT_MERCHANT_LIST> collectList = new ArrayList<COLLECT_MERCHANT_LIST>();
	public PAGINATED paginated = new PAGINATED();
	public STATUS mystatus = new STATUS();

	public CollectShopListModel(Context aContext)
	{
		super(aContext);
	}

	public void getCollectList()
	{
		list(1);
	}

	public void getCollectListMore()
	{
		// With 30 merchants held and PAGE_COUNT 10, this asks for page 4.
		list(collectList.size() / PAGE_COUNT + 1);
	}

	private void list(int page)
	{
		try
		{
			PAGINATION pagination = new PAGINATION();
			pagination.page = page;
			pagination.count = PAGE_COUNT;
			// JSONObject.put returns the same object, so the pagination lands in the body that
			// session() created.
			send("/user/collect_merchant/list", session().put("pagination", pagination.toJson()), page);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void collectCreate(int merchant_id)
	{
		try
		{
			// Page 0 leaves the list and paginated as they are when the reply comes.
			send("/user/collect_merchant/create", session().put("merchant_id", merchant_id), 0);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void collectDelete(String rec_id)
	{
		try
		{
			send("/user/collect_merchant/delete", session().put("rec_id", rec_id), 0);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private JSONObject session() throws JSONException
	{
		return new JSONObject().put("session", SESSION.getInstance().toJson());
	}

	/** page is the list page asked for, 0 for the other requests. */
	private void send(String path, JSONObject request, final int page)
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				CollectShopListModel.this.callback(url, jo, status);
				if (jo == null)
					return;
				// Replaced for every non-null reply, list or not, so it reflects only the last
				// reply to arrive.
				mystatus = new STATUS();
				mystatus.fromJson(jo.optJSONObject("status"));
				if (mystatus.succeed == 1 && page > 0)
				{
					if (page == 1)
						collectList.clear();
					JSONArray data = jo.optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++)
					{
						COLLECT_MERCHANT_LIST merchant = new COLLECT_MERCHANT_LIST();
						merchant.fromJson(data.optJSONObject(i));
						collectList.add(merchant);
					}
					paginated = new PAGINATED();
					paginated.fromJson(jo.optJSONObject("paginated"));
				}
				CollectShopListModel.this.tell(url, jo, status);
			}
		};
		postJson(cb, path, request);
	}
}
