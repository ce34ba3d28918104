/*
 * Shows the user's saved payment codes and lets them add, query or delete one. getCodeList sends
 * the session as a json parameter to /selfpay/code_list through one shared DefaultModel, and it
 * runs on create and again on every resume. A DELETE message on mHandler with a code id sends
 * /selfpay/code_delete, and a successful delete fetches the list again. Both requests set the
 * static DefaultModel.url before getInfomation, and OnMessageResponse tells the replies apart by
 * URL suffix.
 */
package com.calnevio.ecmobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevio.BeeFramework.activity.BaseActivity;
import com.calnevio.BeeFramework.model.BusinessResponse;
import com.calnevio.R;
import com.calnevio.ecmobile.MyUtils;
import com.calnevio.ecmobile.adapter.LifePayment01Adapter;
import com.calnevio.ecmobile.model.DefaultModel;
import com.calnevio.ecmobile.protocol.CODE_PAY;
import com.calnevio.ecmobile.protocol.SESSION;
import com.calnevio.ecmobile.protocol.STATUS;
import com.calnevio.ecmobile.protocol.paycodeResponse;
import com.calnevio.ecmobile.protocol.selfpaycodeDeleteRequest;
import com.calnevio.ecmobile.protocol.userinfoRequest;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LifePayment01Activity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	/**
	 * mHandler deletes a code when a message with this what arrives, reading the message's obj as
	 * the code id.
	 */
	private static final int DELETE = 1;
	private TextView life_add;
	private TextView life_query;
	private ListView life_list;
	public ArrayList<CODE_PAY> paycode = new ArrayList<CODE_PAY>();
	private LifePayment01Adapter adapter = null;
	paycodeResponse response = null;
	private DefaultModel loadModel;

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == DELETE){
				// delete casts obj to String, so the sender must put the code id in as a String.
				delete(msg.obj);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_pay);
		try {
			initView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() throws JSONException {

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyUtils.startForIntent(LifePayment01Activity.this,
						EcmobileMainActivity.class);
			}
		});
		life_add = (TextView) findViewById(R.id.life_add);
		life_query = (TextView) findViewById(R.id.life_query);
		life_add.setOnClickListener(this);
		life_query.setOnClickListener(this);
		life_list = (ListView) findViewById(R.id.life_list);
		getCodeList();

	}

	void delete(Object obj){
		try {
			// loadModel is created by getCodeList during initView, so it exists before any row can
			// ask for a delete.
			DefaultModel.url = "/selfpay/code_delete";
			selfpaycodeDeleteRequest self = new selfpaycodeDeleteRequest();
			self.session = SESSION.getInstance();
			self.code_id = (String)obj;

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("json", self.toJson().toString());
			loadModel.params = map;
			loadModel.getInfomation();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS mysta = new STATUS();
		mysta.fromJson(jo.optJSONObject("status"));

		if (mysta.succeed == 1) {
			if (url.endsWith("/selfpay/code_list")) {
				// The old list is emptied before being swapped for the parsed one, so the adapter
				// shows no stale rows from it.
				paycode.clear();
				response = null;
				response = new paycodeResponse();
				response.fromJson(jo);

				 // On the first reply the adapter is built on this list; later replies hand it the
				 // new list and notify it.
				 paycode = response.paycode;

				if (adapter == null) {
					adapter = new LifePayment01Adapter(this, paycode);
					adapter.mHandler = mHandler;
					life_list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetInvalidated();
					adapter.paycode = paycode;
					adapter.notifyDataSetChanged();
				}

			}else if(url.endsWith("/selfpay/code_delete")){
				MyUtils.showShort("删除成功");
				// Fetching the list again is what removes the deleted row from the screen.
				getCodeList();
			}
		} else {

			MyUtils.showShort(mysta.error_desc);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		MyUtils.startForIntent(this, EcmobileMainActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.life_add:
			MyUtils.startForIntent(this, LifePaymentActivity.class);
			break;
		case R.id.life_query:
			MyUtils.startForIntent(this, LifepaymentQueryActivity.class);
			break;
		default:
			break;
		}
	}

	void getCodeList() {
		try {
			// Created lazily, so one model with one listener serves both the list and delete
			// requests.
			if (loadModel == null) {
				loadModel = new DefaultModel(this);
				loadModel.addResponseListener(this);
			}
			userinfoRequest userinfo = new userinfoRequest();
			HashMap<String, Object> map = new HashMap<String, Object>();
			userinfo.session = SESSION.getInstance();
			map.put("json", userinfo.toJson().toString());
			loadModel.params = map;
			// The URL is a static field on DefaultModel, so it has to be set right before each
			// getInfomation call, after any other request has changed it.
			DefaultModel.url = "/selfpay/code_list";
			loadModel.getInfomation();
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched again on each return to this screen, so codes added or changed
		// elsewhere show up.
		getCodeList();
	}
}
