/*
 * Posts the name and password to /user/signin without a session. On a reply whose status is 1 and
 * that carries data, it builds new SESSION and USER objects from that data, then tells listeners.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.USER;
import com.androidquery.callback.AjaxStatus;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a user in (/user/signin) with the name (the mobile number sign-up registers) and the
 * password. A successful reply fills session and user. Listeners hear of failures too.
 */
public class SigninModel extends BaseModel
{
	/** the new session's uid and sid, set by a successful reply */
	public SESSION session = null;
	/**
	 * Built from the user object of the same reply as session.
	 */
	public USER user = null;

	public SigninModel(Context aContext)
	{
		super(aContext);
	}

	public void signin(String name, String password)
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				// Runs for every reply, but a null reply returns before tell, so listeners hear
				// nothing of it.
				SigninModel.this.callback(url, jo, status);
				if (jo == null)
				{
					return;
				}
				STATUS mySta = new STATUS();
				mySta.fromJson(jo.optJSONObject("status"));
				JSONObject data = jo.optJSONObject("data");
				// A failed sign-in leaves session and user as they were, which is null on a fresh
				// model.
				if (mySta.succeed == 1 && data != null)
				{
					session = new SESSION();
					session.fromJson(data.optJSONObject("session"));
					user = new USER();
					user.fromJson(data.optJSONObject("user"));
				}
				SigninModel.this.tell(url, jo, status);
			}
		};
		try
		{
			JSONObject request = new JSONObject();
			request.put("name", name);
			request.put("password", password);
			postJson(cb, "/user/signin", request);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
