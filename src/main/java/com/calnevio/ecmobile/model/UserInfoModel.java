/*
 * Posts two independent requests and keeps their results. getUserInfo sends the shared session and
 * stores the returned profile in user. getLastVersion sends this app's version name and stores the
 * reply's link in the static ljdz. Both callbacks tell listeners after any non-null reply, whether
 * or not its status succeeded, and say nothing for a null one.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.USER;
import com.calnevio.ecmobile.protocol.userinfoRequest;
import com.androidquery.callback.AjaxStatus;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the signed-in user's profile (/user/info) and checks for a newer app version
 * (/check_app). Listeners hear of failures too.
 */
public class UserInfoModel extends BaseModel
{
	/** set by a successful /user/info reply, null before */
	public USER user = null;
	/** download link of a newer version, "" when this one is current */
	public static String ljdz = "";

	public UserInfoModel(Context aContext)
	{
		super(aContext);
	}

	public void getUserInfo()
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				UserInfoModel.this.callback(url, jo, status);
				if (jo == null)
				{
					return;
				}
				STATUS mySta = new STATUS();
				mySta.fromJson(jo.optJSONObject("status"));
				// On failure the previous user stays, so listeners have to check the reply status
				// rather than rely on user.
				if (mySta.succeed == 1)
				{
					USER u = new USER();
					// The whole data object is the profile here, while sign-in nests the user
					// under data.
					u.fromJson(jo.optJSONObject("data"));
					user = u;
				}
				tell(url, jo, status);
			}
		};
		userinfoRequest request = new userinfoRequest();
		request.session = SESSION.getInstance();
		try
		{
			postJson(cb, "/user/info", request.toJson());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void getLastVersion()
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				UserInfoModel.this.callback(url, jo, status);
				if (jo == null)
				{
					return;
				}
				STATUS mySta = new STATUS();
				mySta.fromJson(jo.optJSONObject("status"));
				// Reset before reading, so a failed or data-less reply reports no newer version
				// instead of keeping an earlier link.
				ljdz = "";
				JSONObject data = jo.optJSONObject("data");
				if (mySta.succeed == 1 && data != null)
				{
					// optString yields "" when the key is absent, which also reads as no newer
					// version.
					ljdz = data.optString("ljdz");
				}
				tell(url, jo, status);
			}
		};
		JSONObject request = new JSONObject();
		try
		{
			request.put("version", MyUtils.getVersionName(mContext));
			postJson(cb, "/check_app", request);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
