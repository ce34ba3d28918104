/*
 * Gives each model an AQuery bound to a context and a list of BusinessResponse listeners. postJson
 * wraps a request in the form field json and sends it through AQuery; callback gives the shared
 * failure toast, and tell hands a reply to every listener in registration order.
 */
package com.calnevio.BeeFramework.model;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.calnevio.ecmobile.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the models: holds the AQuery that sends the requests and the listeners that are told
 * of each reply.
 */
public class BaseModel
{
	protected Context mContext;
	protected AQuery aq;
	protected ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();

	public BaseModel()
	{
		// Delegates with null, so the model falls back to MyUtils.context, which EcmobileApp sets
		// at start.
		this(null);
	}

	/**
	 * A null context (e.g. a fragment not yet attached) falls back to the application context.
	 */
	public BaseModel(Context context)
	{
		mContext = context != null ? context : MyUtils.context;
		aq = new AQuery(mContext);
	}

	/** Adds a listener; one that is already registered is not added twice. */
	public void addResponseListener(BusinessResponse listener)
	{
		// contains uses equals, so without this check a listener added twice would be told each
		// reply twice.
		if (!businessResponseArrayList.contains(listener))
		{
			businessResponseArrayList.add(listener);
		}
	}

	/** Common first step of every model callback: a failed request (no reply) is toasted. */
	public void callback(String url, JSONObject jo, AjaxStatus status)
	{
		if (jo == null)
		{
			MyUtils.showShort("网络连接失败，请检查网络");
		}
	}

	/** Passes the reply to every listener. */
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		// A JSONException from one listener ends the loop, so the listeners after it miss that
		// reply.
		for (int i = 0; i < businessResponseArrayList.size(); i++)
		{
			businessResponseArrayList.get(i).OnMessageResponse(url, jo, status);
		}
	}

	/** Passes the reply to every listener; a listener's JSONException is printed, not thrown. */
	protected void tell(String url, JSONObject jo, AjaxStatus status)
	{
		try
		{
			OnMessageResponse(url, jo, status);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/** Sends the request as the form field "json" to the path; the callback gets the reply. */
	protected void postJson(BeeCallback<JSONObject> cb, String path, JSONObject request)
	{
		Map<String, String> params = new HashMap<String, String>();
		// The whole request object becomes one string parameter, e.g. {"a":1} is posted as
		// json={"a":1}.
		params.put("json", request.toString());
		// url on a BeeCallback puts the API base in front of a relative path; type makes AQuery
		// parse the reply as a JSONObject.
		cb.url(path).type(JSONObject.class).params(params);
		// The request runs asynchronously and AQuery invokes the callback later.
		aq.ajax(cb);
	}
}
