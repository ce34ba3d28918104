/*
 * Fetches home notices from /home/notices and, on a successful reply, replaces the contents of
 * array before notifying listeners. The Context constructor records each new instance in a static
 * field, and getInstance returns the most recent one. The no-argument constructor does not record
 * itself, so getInstance returns null until an instance has been built with a Context.
 */
package com.calnevio.ecmobile.model;

import android.content.Context;

import com.calnevio.BeeFramework.model.BaseModel;
import com.calnevio.BeeFramework.model.BeeCallback;
import com.calnevio.ecmobile.protocol.Notices;
import com.calnevio.ecmobile.protocol.homenoticesdataRsoponse;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeNoticesModel extends BaseModel{
	public Notices notices;
	public ArrayList<Notices> array = new ArrayList<Notices>();
	BeeCallback<JSONObject> cb = null;

	
	private static HomeNoticesModel instance;
	/**
	 * Does not call super(context) with a context and does not set instance.
	 */
	public HomeNoticesModel(){
		
	}
	public HomeNoticesModel(Context context)
	{
		super(context);
		instance=this;
	}
	public static HomeNoticesModel getInstance(){
		return instance;
	}
	public void getNotices(){
		cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status){
				HomeNoticesModel.this.callback(url, jo, status);
				homenoticesdataRsoponse response = new homenoticesdataRsoponse();
				try {
					
					response.fromJson(jo);
					// fromJson runs before this null check; any exception it throws is caught
					// below and nothing is updated.
					if (jo != null){
						if (response.status.succeed == 1){
							array.clear();
							ArrayList<Notices> arrayItem = response.data;
							if(arrayItem!=null && arrayItem.size()>0)
								array.addAll(arrayItem);
							// Listeners are notified only on success; other replies leave array
							// unchanged and silent.
							HomeNoticesModel.this.OnMessageResponse(url, jo, status);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		cb.url("/home/notices").type(JSONObject.class);
		aq.ajax(cb);
	}
}
