/*
 * Every request builds its body and passes it to send, whose shared handler refreshes local state
 * only on a successful status and tells the listeners of every non-null reply. The handler picks
 * the action by the URL's ending: /goods replaces goodDetail, /goods/desc sets goodsWeb, and the
 * collect calls flip goodDetail.collected. The collect calls change the current goodDetail in
 * place, so a later /goods reply overwrites their changes with the server's values.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.GOODS;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One goods: its detail (/goods) and description (/goods/desc), putting it in the cart
 * (/cart/create) and in or out of the favourites (/user/collect/create, /user/collect/delete).
 */
public class GoodDetailModel extends BaseModel
{
	public String goodId;
	public GOODS goodDetail = new GOODS();
	/** The description HTML. */
	public String goodsWeb;

	public GoodDetailModel(Context aContext)
	{
		super(aContext);
	}

	public void fetchGoodDetail(int goods_id)
	{
		try
		{
			send("/goods", session().put("goods_id", goods_id));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void goodsDesc(int goods_id)
	{
		try
		{
			// The description is requested without a session.
			send("/goods/desc", new JSONObject().put("goods_id", goods_id));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/** Adds number pieces of the goods with the chosen specification value ids to the cart. */
	public void cartCreate(int goods_id, ArrayList<Integer> spec, int number)
	{
		try
		{
			// new JSONArray(spec) turns the list of ids into a JSON array, for example [12, 15];
			// number is the piece count.
			send("/cart/create", session().put("goods_id", goods_id)
					.put("spec", new JSONArray(spec)).put("number", number));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void collectCreate(int goods_id)
	{
		try
		{
			send("/user/collect/create", session().put("goods_id", goods_id));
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
			send("/user/collect/delete", session().put("rec_id", rec_id));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private JSONObject session() throws JSONException
	{
		// A fresh object on each call, so each request's keys go into their own body.
		return new JSONObject().put("session", SESSION.getInstance().toJson());
	}

	private void send(String path, JSONObject request)
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				GoodDetailModel.this.callback(url, jo, status);
				if (jo == null)
					return;
				STATUS mySta = new STATUS();
				mySta.fromJson(jo.optJSONObject("status"));
				if (mySta.succeed == 1)
				{
					if (url.endsWith("/goods"))
					{
						goodDetail = new GOODS();
						goodDetail.fromJson(jo.optJSONObject("data"));
					}
					else if (url.endsWith("/goods/desc"))
					{
						// data is read as a plain string, not as an object.
						goodsWeb = jo.optString("data");
					}
					else if (url.endsWith("/user/collect/create"))
					{
						goodDetail.collected = "1";
						JSONObject data = jo.optJSONObject("data");
						// rec_id is kept so that a later collectDelete can name the favourite; a
						// reply without data sets it to null.
						goodDetail.rec_id = data == null ? null : data.optString("rec_id");
					}
					else if (url.endsWith("/user/collect/delete"))
					{
						// rec_id is left as it was.
						goodDetail.collected = "0";
					}
				}
				GoodDetailModel.this.tell(url, jo, status);
			}
		};
		postJson(cb, path, request);
	}
}
