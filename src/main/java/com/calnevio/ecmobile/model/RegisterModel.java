/*
 * Builds the signup body from the name, password, email, the extra FIELD values and the SMS code,
 * attaches the given cookies to the request, and posts it. The reply is passed on unparsed: the
 * listeners get every non-null reply, success or failure, and check its status themselves.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.FIELD;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new user (/user/signup). The SMS code is checked against the session that
 * /user/mobile_send opened, so that reply's cookies go with the request. Listeners hear of
 * failures too.
 */
public class RegisterModel extends BaseModel
{
	public RegisterModel(Context aContext)
	{
		super(aContext);
	}

	public void signup(String name, String password, String email, ArrayList<FIELD> fields,
			String code, List<Cookie> cookies)
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				RegisterModel.this.callback(url, jo, status);
				if (jo == null)
				{
					return;
				}
				RegisterModel.this.tell(url, jo, status);
			}
		};
		try
		{
			JSONObject request = new JSONObject();
			request.put("name", name);
			request.put("password", password);
			request.put("email", email);
			JSONArray fieldArray = new JSONArray();
			// Each FIELD becomes one JSON object in field, and an empty list sends an empty array.
			for (int i = 0; i < fields.size(); i++)
			{
				fieldArray.put(fields.get(i).toJson());
			}
			request.put("field", fieldArray);
			request.put("verifycode", code);
			for (int i = 0; i < cookies.size(); i++)
			{
				// Only the name and value are carried over; the cookie's domain, path and expiry
				// are not.
				cb.cookie(cookies.get(i).getName(), cookies.get(i).getValue());
			}
			postJson(cb, "/user/signup", request);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
