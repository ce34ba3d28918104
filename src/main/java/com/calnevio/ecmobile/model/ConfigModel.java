/*
 * Requests /config with no body and, once a reply succeeds, publishes this model as the static
 * instance. Nothing here parses the reply; the listeners receive the raw JSON either way.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

/**
 * Loads the shop configuration (/config). getInstance() stays null until a reply succeeds, so a
 * caller can simply try again later.
 */
public class ConfigModel extends BaseModel
{
	private static ConfigModel instance;

	public ConfigModel(Context aContext)
	{
		super(aContext);
	}

	public static ConfigModel getInstance()
	{
		return instance;
	}

	public void getConfig()
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				ConfigModel.this.callback(url, jo, status);
				if (jo == null)
				{
					return;
				}
				STATUS mySta = new STATUS();
				mySta.fromJson(jo.optJSONObject("status"));
				if (mySta.succeed == 1)
				{
					// The last model whose reply succeeded becomes the instance, and a later
					// failure leaves the earlier one in place.
					instance = ConfigModel.this;
				}
				ConfigModel.this.tell(url, jo, status);
			}
		};
		cb.url("/config").type(JSONObject.class);
		aq.ajax(cb);
	}
}
