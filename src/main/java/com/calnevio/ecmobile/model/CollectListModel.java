/*
 * Asks for one page of favourite goods at a time and merges the reply into collectList: page 1
 * clears the list first, and later pages append to it. Each successful reply refreshes paginated,
 * and the listeners hear of every non-null reply, failed or not.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.COLLECT_LIST;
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
 * The user's favourite goods (/user/collect/list), a page at a time.
 */
public class CollectListModel extends BaseModel
{
	public static final int PAGE_COUNT = 10;
	public ArrayList<COLLECT_LIST> collectList = new ArrayList<COLLECT_LIST>();
	public PAGINATED paginated = new PAGINATED();

	public CollectListModel(Context aContext)
	{
		super(aContext);
	}

	public void getCollectList()
	{
		list(1);
	}

	public void getCollectListMore()
	{
		// The next page number comes from how many rows are held: with 20 rows and PAGE_COUNT 10
		// it asks for page 3, and with no rows it asks for page 1.
		list(collectList.size() / PAGE_COUNT + 1);
	}

	private void list(final int page)
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				CollectListModel.this.callback(url, jo, status);
				if (jo == null)
					return;
				STATUS mySta = new STATUS();
				mySta.fromJson(jo.optJSONObject("status"));
				if (mySta.succeed == 1)
				{
					// page is captured from the request, so only a successful reply to a
					// first-page request clears the list, and the old rows stay on screen until
					// then.
					if (page == 1)
						collectList.clear();
					JSONArray data = jo.optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++)
					{
						COLLECT_LIST goods = new COLLECT_LIST();
						goods.fromJson(data.optJSONObject(i));
						collectList.add(goods);
					}
					// A new PAGINATED each time, so a reply without paginated leaves default
					// values rather than the previous page's.
					paginated = new PAGINATED();
					paginated.fromJson(jo.optJSONObject("paginated"));
				}
				CollectListModel.this.tell(url, jo, status);
			}
		};
		try
		{
			PAGINATION pagination = new PAGINATION();
			pagination.page = page;
			pagination.count = PAGE_COUNT;
			JSONObject request = new JSONObject();
			request.put("session", SESSION.getInstance().toJson());
			request.put("pagination", pagination.toJson());
			postJson(cb, "/user/collect/list", request);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
