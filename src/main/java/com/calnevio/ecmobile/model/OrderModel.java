/*
 * Sends order requests built from protocol request objects that carry the current SESSION. A list
 * reply that succeeds clears order_list for page 1 or appends to it for later pages, and replaces
 * paginated. Confirm and cancel replies go straight to the listeners through statusCallback, with
 * no check of their status and no change to order_list. Each request has its own callback,
 * including its captured page.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.GOODORDER;
import com.calnevio.ecmobile.protocol.PAGINATED;
import com.calnevio.ecmobile.protocol.PAGINATION;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.orderaffirmReceivedRequest;
import com.calnevio.ecmobile.protocol.ordercancleRequest;
import com.calnevio.ecmobile.protocol.orderlistRequest;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's orders (/order/list, a page at a time), confirming receipt and cancelling.
 */
public class OrderModel extends BaseModel
{
	public static final int PAGE_COUNT = 10;
	public ArrayList<GOODORDER> order_list = new ArrayList<GOODORDER>();
	public PAGINATED paginated = new PAGINATED();

	public OrderModel(Context aContext)
	{
		super(aContext);
	}

	/** First page of the orders of the given type ("" for all, "await_pay", …). */
	public void getOrder(String type)
	{
		list(type, 1);
	}

	public void getOrderMore(String type)
	{
		// Asks for the page after the rows held: 20 orders with PAGE_COUNT 10 ask for page 3. The
		// rows are counted regardless of type, so the caller passes the same type as for the first
		// page.
		list(type, order_list.size() / PAGE_COUNT + 1);
	}

	private void list(String type, final int page)
	{
		orderlistRequest request = new orderlistRequest();
		request.session = SESSION.getInstance();
		request.type = type;
		request.pagination = new PAGINATION();
		request.pagination.page = page;
		request.pagination.count = PAGE_COUNT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				OrderModel.this.callback(url, jo, status);
				if (jo == null)
					return;
				STATUS mySta = new STATUS();
				mySta.fromJson(jo.optJSONObject("status"));
				if (mySta.succeed == 1)
				{
					// The list is cleared only after a successful reply, so a failed refresh keeps
					// the old orders.
					if (page == 1)
						order_list.clear();
					JSONArray data = jo.optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++)
					{
						GOODORDER order = new GOODORDER();
						order.fromJson(data.optJSONObject(i));
						order_list.add(order);
					}
					// A new PAGINATED each time, so a reply without paginated falls back to
					// default values.
					paginated = new PAGINATED();
					paginated.fromJson(jo.optJSONObject("paginated"));
				}
				tell(url, jo, status);
			}
		};
		try
		{
			postJson(cb, "/order/list", request.toJson());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void affirmReceived(int order_id)
	{
		orderaffirmReceivedRequest request = new orderaffirmReceivedRequest();
		request.session = SESSION.getInstance();
		request.order_id = order_id;
		try
		{
			postJson(statusCallback(), "/order/affirmReceived", request.toJson());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void orderCancle(int order_id)
	{
		ordercancleRequest request = new ordercancleRequest();
		request.session = SESSION.getInstance();
		request.order_id = order_id;
		try
		{
			postJson(statusCallback(), "/order/cancel", request.toJson());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/** A callback for replies that carry only a status. */
	private BeeCallback<JSONObject> statusCallback()
	{
		return new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				// The listeners get every non-null reply and read its status themselves; the order
				// list is not refreshed, so a screen that wants the changed state calls getOrder
				// again.
				OrderModel.this.callback(url, jo, status);
				if (jo != null)
					tell(url, jo, status);
			}
		};
	}
}
