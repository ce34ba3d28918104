/*
 * Loads merchant city entries from /merchant/city, with params the caller may set beforehand. On a
 * successful reply it replaces the contents of array, copies level and more, and then notifies
 * listeners. A reply that does not report success, or one whose handling throws, notifies no one
 * and leaves array, level and more as they were.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.MERCHANTBUSINESS;
import com.calnevio.ecmobile.protocol.merchantResponse;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FindBusinessModel extends BaseModel
{
	public MERCHANTBUSINESS business = null;
	public BeeCallback<JSONObject> cb = null;
	public HashMap<String,String> params = null;
	public ArrayList<MERCHANTBUSINESS> array = new ArrayList<MERCHANTBUSINESS>();
	/**
	 * Copied from static fields of merchantResponse, not from the parsed instance, so these
	 * reflect whatever that class last stored.
	 */
	public int level = 0;
	public int more = 0;
	public FindBusinessModel(Context aContext)
	{
		super(aContext);
	}
	
	public void getParentCity()
	{
		cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) 
			{
				FindBusinessModel.this.callback(url, jo, status);
				merchantResponse resopnse = new merchantResponse();
				
				try
				{
					if (jo != null)
					{
						resopnse.fromJson(jo);
					}
					if (resopnse.status.succeed == 1)
					{
						// Cleared only on success, so a failed reply keeps the previous list.
						array.clear();
						ArrayList<MERCHANTBUSINESS> allJson = resopnse.parentCityArray;
						level = merchantResponse.level;
						more = merchantResponse.more;
						if(allJson!=null&&allJson.size()>0){
						array.addAll(allJson);
						}
						FindBusinessModel.this.OnMessageResponse(url, jo, status);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		// A null params sends the request with no parameters.
		if(params == null){
			cb.url("/merchant/city").type(JSONObject.class);
		}else{
			cb.url("/merchant/city").type(JSONObject.class).params(params);
		}
		aq.ajax(cb);
	}
}
