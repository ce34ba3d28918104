/*
 * Sends the group-buy requests through send, whose handler refreshes groupDetail or goodsWeb on a
 * successful status and then passes every non-null reply to OnMessageResponse rather than tell.
 * The handler tells the requests apart by the URL's ending, so the group_buy reply changes no
 * field here.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.GOOD_SPEC;
import com.calnevio.ecmobile.protocol.GROUP_VIEW;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group buy: its detail (/group_view), description (/group_view/desc) and joining it
 * (group_buy), which makes it the user's pending group-buy order for checkout.
 */
public class GroupDetailModel extends BaseModel
{
	public String group_id;
	public GROUP_VIEW groupDetail = new GROUP_VIEW();
	/** The description HTML. */
	public String goodsWeb;

	public GroupDetailModel(Context aContext)
	{
		super(aContext);
	}

	public void fetchGroupDetail(int group_id)
	{
		try
		{
			// No session goes with the detail or description request.
			send("/group_view", new JSONObject().put("group_id", group_id));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void goodsDesc(int group_id)
	{
		try
		{
			send("/group_view/desc", new JSONObject().put("group_id", group_id));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void groupBuy(int group_id, ArrayList<GOOD_SPEC> specification)
	{
		try
		{
			// Each GOOD_SPEC becomes one JSON object in the array, and an empty list sends an
			// empty array.
			JSONArray specs = new JSONArray();
			for (int i = 0; i < specification.size(); i++)
				specs.put(specification.get(i).toJson());
			send("group_buy", new JSONObject().put("session", SESSION.getInstance().toJson())
					.put("group_id", group_id).put("specification", specs));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void send(String path, JSONObject request)
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				GroupDetailModel.this.callback(url, jo, status);
				if (jo == null)
					return;
				try
				{
					STATUS mySta = new STATUS();
					mySta.fromJson(jo.optJSONObject("status"));
					if (mySta.succeed == 1 && url.endsWith("/group_view"))
					{
						// Parsed into a new object and only then assigned, so a parse that throws
						// leaves the old groupDetail in place.
						GROUP_VIEW detail = new GROUP_VIEW();
						detail.fromJson(jo.optJSONObject("data"));
						groupDetail = detail;
					}
					else if (mySta.succeed == 1 && url.endsWith("/group_view/desc"))
					{
						goodsWeb = jo.optString("data");
					}
					// Reached for failures too; a JSONException earlier in this block skips it and
					// is only printed.
					GroupDetailModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		postJson(cb, path, request);
	}
}
