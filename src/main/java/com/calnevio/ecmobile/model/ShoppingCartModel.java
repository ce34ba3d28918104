/*
 * Sends the cart and checkout requests and keeps the last reply of each kind in public fields for
 * screens to read. Every public request method builds a map of values and hands it to send. send
 * adds the shared session and posts the JSON. When a reply's status succeeded, read copies its
 * data into the fields before listeners are told through OnMessageResponse. checkOrder must run
 * before flowDone on the same instance, because flowDone resends the flow_type that checkOrder
 * stored.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.ADDRESS;
import com.calnevio.ecmobile.protocol.GOODS_LIST;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.SHIPPING;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart (/cart/list, /cart/update, /cart/delete) and checkout (/flow/checkOrder, /flow/done).
 * The cart badge count is kept on one shared instance, getInstance(), whichever instance got the
 * reply.
 */
public class ShoppingCartModel extends BaseModel
{
	private static ShoppingCartModel instance;

	/** Number of items in the cart (the badge); read and written through getInstance(). */
	public int goods_num;
	/** The cart lines and their total (plain decimal, e.g. "25.00") from the last /cart/list. */
	public ArrayList<GOODS_LIST> goods_list = new ArrayList<GOODS_LIST>();
	public String goods_amount = "0";

	/** From the last /flow/checkOrder: the default address, the lines, shipping and payment. */
	public ADDRESS address = new ADDRESS();
	public ArrayList<GOODS_LIST> balance_goods_list = new ArrayList<GOODS_LIST>();
	public ArrayList<SHIPPING> shipping_list = new ArrayList<SHIPPING>();
	public ArrayList<JSONObject> payment_list = new ArrayList<JSONObject>();
	/** 0 checks out the cart, -1 the pending group buy; /flow/done sends the last one checked. */
	private int flow_type;

	public ShoppingCartModel(Context aContext)
	{
		super(aContext);
		// Only the first constructed instance is kept, so screens that build their own model still
		// share one badge count through getInstance().
		if (instance == null)
			instance = this;
	}

	public static ShoppingCartModel getInstance()
	{
		// When no instance was ever constructed, one is made with a null Context and kept as the
		// shared instance.
		if (instance == null)
			instance = new ShoppingCartModel(null);
		return instance;
	}

	public void homeCartList()
	{
		send("/cart/list", new HashMap<String, Object>());
	}

	public void cartUpdate(int rec_id, int new_number)
	{
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("rec_id", rec_id);
		request.put("new_number", new_number);
		send("/cart/update", request);
	}

	public void cartDelete(int rec_id)
	{
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("rec_id", rec_id);
		send("/cart/delete", request);
	}

	/**
	 * The value is stored so the following flowDone on this instance sends the same one; a
	 * flowDone without an earlier checkOrder sends 0.
	 */
	public void checkOrder(int flow_type)
	{
		this.flow_type = flow_type;
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("flow_type", flow_type);
		send("/flow/checkOrder", request);
	}

	/**
	 * Places the order checked last. The five optional values are sent only when given.
	 */
	public void flowDone(String pay_id, String shipping_id, String bonus, String integral,
			String inv_type, String inv_payee, String inv_content)
	{
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("flow_type", flow_type);
		request.put("pay_id", pay_id);
		request.put("shipping_id", shipping_id);
		request.put("bonus", bonus);
		request.put("integral", integral);
		request.put("inv_type", inv_type);
		request.put("inv_payee", inv_payee);
		request.put("inv_content", inv_content);
		send("/flow/done", request);
	}

	/** Sends session plus the given values (null values left out) as the json form field. */
	private void send(String path, Map<String, Object> values)
	{
		// Listeners are reached only for non-null replies; a reply whose status is not 1 still
		// reaches OnMessageResponse but leaves the fields unchanged.
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				// BaseModel's callback runs first, for every reply including a null one.
				ShoppingCartModel.this.callback(url, jo, status);
				if (jo == null)
					return;
				try
				{
					STATUS mySta = new STATUS();
					mySta.fromJson(jo.optJSONObject("status"));
					if (mySta.succeed == 1)
						read(url, jo);
					ShoppingCartModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		try
		{
			JSONObject request = new JSONObject();
			// Every request carries the shared session, and the caller's values are added after
			// it.
			request.put("session", SESSION.getInstance().toJson());
			for (Map.Entry<String, Object> entry : values.entrySet())
				request.put(entry.getKey(), entry.getValue());
			postJson(cb, path, request);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void read(String url, JSONObject jo)
	{
		JSONObject data = jo.optJSONObject("data");
		// The reply url is matched by its ending. /cart/update and /cart/delete replies match no
		// branch, so the fields keep the last /cart/list values until the list is fetched again.
		if (url.endsWith("/cart/list") && data != null)
		{
			// The list is replaced, not cleared, so anything still holding the old list keeps the
			// old lines until it is given the new one.
			goods_list = goodsList(data.optJSONArray("goods_list"));
			// An absent total falls back to "0", and an absent goods_num to 0 through optInt.
			goods_amount = data.optString("goods_amount", "0");
			getInstance().goods_num = data.optInt("goods_num");
		}
		else if (url.endsWith("/flow/checkOrder") && data != null)
		{
			// A fresh ADDRESS is made so a reply without consignee leaves it empty rather than
			// keeping the previous address.
			address = new ADDRESS();
			address.fromJson(data.optJSONObject("consignee"));
			balance_goods_list = goodsList(data.optJSONArray("goods_list"));
			shipping_list = new ArrayList<SHIPPING>();
			JSONArray array = data.optJSONArray("shipping_list");
			for (int i = 0; array != null && i < array.length(); i++)
			{
				SHIPPING shipping = new SHIPPING();
				shipping.fromJson(array.optJSONObject(i));
				shipping_list.add(shipping);
			}
			payment_list = new ArrayList<JSONObject>();
			array = data.optJSONArray("payment_list");
			// optJSONObject gives null for an element that is not an object, so payment_list may
			// hold null entries.
			for (int i = 0; array != null && i < array.length(); i++)
				payment_list.add(array.optJSONObject(i));
		}
		else if (url.endsWith("/flow/done") && flow_type == 0)
		{
			// the server has emptied the cart
			goods_list = new ArrayList<GOODS_LIST>();
			goods_amount = "0";
			getInstance().goods_num = 0;
		}
	}

	private ArrayList<GOODS_LIST> goodsList(JSONArray array)
	{
		ArrayList<GOODS_LIST> list = new ArrayList<GOODS_LIST>();
		// A null array gives an empty list. An element that is not an object still adds a
		// GOODS_LIST whose fields stay null, since fromJson ignores null.
		for (int i = 0; array != null && i < array.length(); i++)
		{
			GOODS_LIST goods = new GOODS_LIST();
			goods.fromJson(array.optJSONObject(i));
			list.add(goods);
		}
		return list;
	}
}
