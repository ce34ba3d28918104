/*
 * Sends a request to whatever URL is held in the static url field, with optional params, while a
 * "hold on" progress dialog is shown. On a successful reply it stores the response's data in the
 * static str field. The two getInfomation variants match except that the second attaches the given
 * cookies when the URL ends in /user/get_pwd_yz. Because url and str are static, every instance
 * shares them: url must be set before a call, and str holds the data from the latest successful
 * reply of any instance.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.BeeFramework.view.MyProgressDialog;
import com.calnevio.R;
import com.calnevio.ecmobile.protocol.defaultResponse;
import com.androidquery.callback.AjaxStatus;

import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultModel extends BaseModel
{
	public BeeCallback<JSONObject> cb = null;
	public Map<String, Object> params = null;
	/**
	 * Must be non-null before getInfomation(List) runs, since that method calls endsWith on it.
	 */
	public static String url = null;
	/**
	 * Filled from the static defaultResponse.data, not from the resopnse instance, and only on
	 * success, so a failed reply leaves the previous value in place.
	 */
	public static String str = null;
	public defaultResponse resopnse = null;

	public DefaultModel(Context aContext)
	{
	super(aContext);
	}
	
	public void getInfomation()
	{
		cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				DefaultModel.this.callback(url, jo, status);
				resopnse = new defaultResponse();
				
				try
				{
					resopnse.fromJson(jo);
					
					if (jo != null && resopnse.status.succeed == 1)
					{
						str = defaultResponse.data;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Listeners are notified in a separate try, so they still hear back when parsing
				// threw, with jo possibly null.
				try
				{
					DefaultModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}	
			}
		};
		
		// The dialog is handed to aq.progress so it is tied to this request.
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources()
				.getString(R.string.hold_on));
		
		// Params are optional; leave them null to send none.
		if(params == null)
			cb.url(url).type(JSONObject.class);
		else
			cb.url(url).type(JSONObject.class).params(params);
		
		aq.progress(pd.mDialog).ajax(cb);
	}
	
	public void getInfomation(List<Cookie> cookies)
	{
		cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				DefaultModel.this.callback(url, jo, status);
				resopnse = new defaultResponse();
				
				try
				{
					resopnse.fromJson(jo);
					
					if (jo != null && resopnse.status.succeed == 1)
					{	
						str = defaultResponse.data;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					DefaultModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources()
				.getString(R.string.hold_on));
		
		if(params == null)
			cb.url(url).type(JSONObject.class);
		else
			cb.url(url).type(JSONObject.class).params(params);
		
		// the password verification request needs the caller's session cookies
		if(url.endsWith("/user/get_pwd_yz")){
			// The cookie list must be non-null when the URL matches; for any other URL the list is
			// ignored.
			for(int i=0;i<cookies.size();i++){
				Cookie cookie = cookies.get(i);
				cb.cookie(cookie.getName(), cookie.getValue());	
			}
		}

		aq.progress(pd.mDialog).ajax(cb);
	}
}
