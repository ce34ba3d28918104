/*
 * Loads the self-pay order list for the current session and shows it in a ListView. initView posts
 * the session to /selfpay/order_list through DefaultModel and registers this activity as the
 * listener. OnMessageResponse parses the reply into orders, appends them to ordersList and sets a
 * new LifepaymentQueryAdapter over that list.
 */
package com.calnevio.ecmobile.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.LifepaymentQueryAdapter;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.ORDERS;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.selfpayorderlistResponse;
import com.calnevio.ecmobile.protocol.userinfoRequest;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LifepaymentQueryActivity extends BaseActivity implements BusinessResponse{
	private ListView life_pay_query_lv;
	/**
	 * Orders accumulate across replies, because each reply is appended rather than replacing the
	 * list.
	 */
	public ArrayList<ORDERS> ordersList =new ArrayList<ORDERS>();
	private LifepaymentQueryAdapter adapter;
	private DefaultModel loadModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_pay_query);
		try {
			initView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}


	private void initView() throws JSONException {
		MyUtils.back(this);
		life_pay_query_lv = (ListView) findViewById(R.id.life_pay_query_lv);
		loadModel = new DefaultModel(this);
		 // The static url is set before the request is built, because the model reads it when the
		 // request is sent.
		 DefaultModel.url="/selfpay/order_list";
		 userinfoRequest userinfo = new userinfoRequest();
		 userinfo.session=SESSION.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		 map.put("json", userinfo.toJson().toString());
	     loadModel.params = map;
	     loadModel.getInfomation();
	     loadModel.addResponseListener(this);
		
	}


	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Any reply from this url is parsed and appended; its status object is not read here.
		if(url.endsWith("/selfpay/order_list")){
			selfpayorderlistResponse response = new selfpayorderlistResponse();
			response.fromJson(jo);
			ordersList.addAll(response.ordersList);
		    adapter = new LifepaymentQueryAdapter(LifepaymentQueryActivity.this,ordersList);
			life_pay_query_lv.setAdapter(adapter);
		}
	}

}
